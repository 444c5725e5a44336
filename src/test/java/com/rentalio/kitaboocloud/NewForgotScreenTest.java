/*
 * Walks the forgot-password screen, opened from the login screen's link, through three
 * submissions: an empty field, an address the server does not know, and a known address. The first
 * two fail with a field error and a toast. The known address brings a success dialog, and the
 * server records a password reset. Confirming the dialog moves on to the new login screen.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.EditText;

import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewForgotScreenTest {

    @ClassRule
    public static LocalServer server = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    @Test
    public void emptyUnknownAndKnownAddressGetTheirAnswers() throws Exception {
        SignedInShelf.loginScreen().findViewById(R.id.txtforgotpassword).performClick();
        NewForgotScreen forgot = (NewForgotScreen) ScreenWalker.open(ScreenWalker.nextStarted(0));
        EditText email = (EditText) forgot.findViewById(R.id.edtemailid);

        forgot.findViewById(R.id.btnaccesssubmit).performClick();
        // The error text is trimmed before comparing, so spacing around the message does not
        // matter.
        assertEquals(forgot.getString(R.string.alert_empty_mail_id), email.getError().toString().trim());

        email.setText("nobody@school.example");
        forgot.findViewById(R.id.btnaccesssubmit).performClick();
        // The request answers asynchronously, so the test waits for a toast to appear before
        // reading it.
        SignedInShelf.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(forgot.getString(R.string.forgot_email_send_fail_msg), ShadowToast.getTextOfLatestToast());

        email.setText("alice@school.example");
        forgot.findViewById(R.id.btnaccesssubmit).performClick();
        SignedInShelf.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(forgot.getString(R.string.forgot_email_send_success_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Checks the server's recorded state rather than only the dialog, so a success message
        // without a real request would fail.
        assertTrue(LocalServer.call("GET", "test/state?userName=alice").contains("\"passwordResets\": [{"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = ScreenWalker.nextStarted(0);
        // The positive button leads to the new login screen, not the one the test started from.
        assertEquals(NewLoginScreen.class.getName(), login.getComponent().getClassName());
    }
}
