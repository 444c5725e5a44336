/*
 * Robolectric test that an expired session is renewed while the shelf is open. It signs alice in,
 * opens the shelf and waits for her four books in the database. It then expires her tokens on the
 * server and taps refresh. The test passes once the stored token has changed and the progress
 * dialog is no longer showing.
 */
package com.rentalio.kitaboocloud.abstracts;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboocloud.SignedInShelf;
import com.rentalio.kitaboocloud.R;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @ClassRule
    public static LocalServer server = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    @Test
    public void expiredTokenIsRefreshedStoredAndRequestReplayed() throws Exception {
        final Activity mobile = SignedInShelf.openShelf(SignedInShelf.signIn(SignedInShelf.loginScreen(), "alice", "alice-pass1"));
        final long alice = DBController.getInstance(mobile).getManager().getLogInUserVO().getUserID();
        // Four is alice's book count at the server; waiting for it makes sure the first list
        // request has finished before the token is expired.
        SignedInShelf.waitFor(() -> DBController.getInstance(mobile).getManager().getAllBooksByUserID(alice).size() == 4);
        final String oldToken = DBController.getInstance(mobile).getManager().getLogInUserVO().getToken().trim();
        // Expiring after the shelf has loaded means the next request, not the sign-in, meets the
        // 103 answer.
        LocalServer.call("POST", "test/expireTokens?userName=alice");

        // the refresh asks for the book list; the 103 answer brings a new token and the list again
        mobile.findViewById(R.id.mobilerefresh).performClick();
        // Both conditions are needed: a new token alone could be stored before the replayed list
        // request has closed its dialog.
        SignedInShelf.waitFor(() -> !oldToken.equals(DBController.getInstance(mobile).getManager().getLogInUserVO().getToken().trim())
                        && !ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(oldToken, DBController.getInstance(mobile).getManager().getLogInUserVO().getToken().trim());
    }
}
