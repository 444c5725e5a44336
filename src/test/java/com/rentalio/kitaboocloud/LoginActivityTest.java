/*
 * Exercises the sign-in screen reached through the splash screen against the local test server.
 * One test signs in and checks what is stored and opened; one signs in with no Wi-Fi network; one
 * sends bad input and checks that each kind gets its own message. SignedInShelf types into the
 * fields, presses the button and waits up to 10 s for the next screen's intent, returning null
 * when none starts.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboocloud.interfaces.IUser;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @ClassRule
    public static LocalServer server = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    @Test
    public void signInStoresUserWithPasswordAndOpensShelf() throws Exception {
        LoginActivity login = SignedInShelf.loginScreen();
        // Taken before signing in, so a stored time at or after it shows the sign-in itself wrote
        // LOGIN_TIME.
        long before = System.currentTimeMillis();
        Intent shelf = SignedInShelf.signIn(login, "alice", "alice-pass1");
        assertEquals(KitabooMobileActivity.class.getName(), shelf.getComponent().getClassName());
        IUser user = DBController.getInstance(login).getManager().getLogInUserVO();
        assertEquals("alice", user.getUserName());
        // The password is kept as typed, which later sign-ins from the stored user rely on.
        assertEquals("alice-pass1", user.getPassword());
        assertTrue(login.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getLong("LOGIN_TIME", 0) >= before);

        final long userID = user.getUserID();
        // Opening the shelf from the returned intent starts the book load; the wait passes once
        // all four books are stored for this user.
        final Activity mobile = SignedInShelf.openShelf(shelf);
        SignedInShelf.waitFor(() -> DBController.getInstance(mobile).getManager().getAllBooksByUserID(userID).size() == 4);
    }

    @Test
    public void signInWorksOnADeviceWithoutWifi() throws Exception {
        LoginActivity login = SignedInShelf.loginScreen();
        // Removes the Wi-Fi network info, so sign-in must not depend on a Wi-Fi connection.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Intent shelf = SignedInShelf.signIn(login, "alice", "alice-pass1");
        assertEquals(KitabooMobileActivity.class.getName(), shelf.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordGetTheirMessages() throws Exception {
        LoginActivity login = SignedInShelf.loginScreen();
        // A user name made only of a space counts as empty: no screen starts and the field shows
        // its error.
        assertNull(SignedInShelf.signIn(login, " ", ""));
        assertEquals(login.getString(R.string.login_empty_username), ((EditText) login.findViewById(R.id.edtusername)).getError().toString());
        assertNull(SignedInShelf.signIn(login, "alice", ""));
        assertEquals(login.getString(R.string.alert_empty_password), ((EditText) login.findViewById(R.id.edtpassword)).getError().toString());

        assertNull(SignedInShelf.signIn(login, "alice", "wrong-pass"));
        assertEquals(login.getString(R.string.msg_invalid_login), ShadowToast.getTextOfLatestToast());
        // After a failed sign-in, the button is enabled again and no signed-in state is recorded,
        // so the user can simply retry.
        assertTrue(login.findViewById(R.id.btnlogin).isEnabled());
        assertFalse(DBController.getInstance(login).getManager().isCheckLogin());
    }
}
