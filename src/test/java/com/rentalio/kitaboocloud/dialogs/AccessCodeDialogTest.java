/*
 * Robolectric tests for the access-code dialog, opened from the login screen and from the shelf.
 * The submit helper types a code and presses the dialog's submit button. On the login screen, an
 * unknown code must show the invalid-code error and re-enable submit, while a valid one signs up a
 * guest and opens the shelf. On the shelf, a valid code adds a book to the user's books in the
 * database.
 */
package com.rentalio.kitaboocloud.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboocloud.SignedInShelf;
import com.rentalio.kitaboocloud.KitabooMobileActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.interfaces.IUser;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccessCodeDialogTest {

    @ClassRule
    public static LocalServer server = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Returns the same dialog so a caller can submit again on it after an error.
     */
    private static Dialog submit(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.edtaccesscode)).setText(code);
        dialog.findViewById(R.id.btnaccesscodesubmit).performClick();
        return dialog;
    }

    @Test
    public void codeOnLoginScreenSignsUpOrShowsItsError() throws Exception {
        SignedInShelf.loginScreen().findViewById(R.id.txtaccesscode).performClick();
        // ShadowDialog.getLatestDialog returns the dialog the tap just opened.
        final Dialog dialog = submit(ShadowDialog.getLatestDialog(), "NO-SUCH-CODE");
        final TextView error = (TextView) dialog.findViewById(R.id.txtaccesscodeerror);
        // Waits for both the visible error and the re-enabled button, so the next submit is not
        // pressed while the first request is still running.
        SignedInShelf.waitFor(() -> error.getVisibility() == View.VISIBLE && dialog.findViewById(R.id.btnaccesscodesubmit).isEnabled());
        assertEquals(dialog.getContext().getString(R.string.access_code_invalid), error.getText().toString());

        // Reuses the same dialog, which stays open after the refused code.
        submit(dialog, "TALES-GUEST");
        Intent shelf = ScreenWalker.nextStarted(10000);
        assertEquals(KitabooMobileActivity.class.getName(), shelf.getComponent().getClassName());
        IUser guest = DBController.getInstance(dialog.getContext()).getManager().getLogInUserVO();
        assertTrue(guest.getUserName().startsWith("guest"));
        // The server state for the new guest's user ID must list book 103 as its only book.
        assertTrue(LocalServer.call("GET", "test/state?userID=" + guest.getUserID()).contains("\"books\": [103]"));
    }

    @Test
    public void codeOnShelfAddsItsBooks() throws Exception {
        Intent shelf = SignedInShelf.signIn(SignedInShelf.loginScreen(), "bob", "bob-pass1");
        final Activity mobile = SignedInShelf.openShelf(shelf);
        final long bob = DBController.getInstance(mobile).getManager().getLogInUserVO().getUserID();
        // bob starts with two books; a valid code should bring the count to three.
        SignedInShelf.waitFor(() -> DBController.getInstance(mobile).getManager().getAllBooksByUserID(bob).size() == 2);
        mobile.findViewById(R.id.btnaccesscode).performClick();
        submit(ShadowDialog.getLatestDialog(), "GARDEN-2024");
        SignedInShelf.waitFor(() -> DBController.getInstance(mobile).getManager().getAllBooksByUserID(bob).size() == 3);
    }
}
