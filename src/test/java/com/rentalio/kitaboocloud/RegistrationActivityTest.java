/*
 * Signs up new users from both login screens against the local test server, checking that each
 * opens its own registration activity. The shared helpers open the sign-up screen, fill all four
 * fields and submit, then confirm that the new user is stored as signed in. A successful
 * registration goes straight to the phone shelf. An address already taken stays on the screen with
 * the server's error shown in a toast.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IUser;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign up from both login screens: each opens its own registration screen with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @ClassRule
    public static LocalServer server = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Asserts both the target class and the isFromSignUp extra before opening, so a wrong screen
     * or a missing extra fails at the click, not later.
     */
    private static Activity openSignUp(LoginActivity login, Class<?> expected) throws Exception {
        login.findViewById(R.id.txtsignup).performClick();
        Intent registration = ScreenWalker.nextStarted(0);
        assertEquals(expected.getName(), registration.getComponent().getClassName());
        assertTrue(registration.getBooleanExtra("isFromSignUp", false));
        return ScreenWalker.open(registration);
    }

    /**
     * Puts the same value in both password fields so the confirmation always matches; returns the
     * next screen's intent after up to 10 s, or null when none starts.
     */
    private static Intent register(Activity screen, String name, String email, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.usernameedt)).setText(name);
        ((EditText) screen.findViewById(R.id.emailedt)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordedt)).setText(password);
        ((EditText) screen.findViewById(R.id.confermpasswordedt)).setText(password);
        screen.findViewById(R.id.btnsubmit).performClick();
        return ScreenWalker.nextStarted(10000);
    }

    /**
     * The stored user name is the email address, and a positive LOGIN_TIME shows the registration
     * also performed the sign-in.
     */
    private static void assertSignedIn(String email, String password) {
        IUser user = DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().getLogInUserVO();
        assertEquals(email, user.getUserName());
        assertEquals(password, user.getPassword());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).getLong("LOGIN_TIME", 0) > 0);
    }

    @Test
    public void newScreenRegistersAndSignsInOrShowsServerError() throws Exception {
        Activity screen = openSignUp(SignedInShelf.loginScreen(), NewRegistrationActivity.class);
        // This address already belongs to an existing user, so no screen starts.
        assertNull(register(screen, "Dana Field", "alice@school.example", "dana-pass1"));
        // The toast must equal the app's own message for the server's error code.
        assertEquals(Utils.getMessageForError(screen, 102), ShadowToast.getTextOfLatestToast());

        // The same screen is reused after the failure, which shows that a rejected attempt leaves
        // it usable.
        Intent shelf = register(screen, "Dana Field", "dana@school.example", "dana-pass1");
        assertEquals(KitabooMobileActivity.class.getName(), shelf.getComponent().getClassName());
        assertSignedIn("dana@school.example", "dana-pass1");
    }

    @Test
    public void oldScreenRegistersAndSignsIn() throws Exception {
        SignedInShelf.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // the login screen the splash opens when R.bool.LoginScreen_V2 is off
        LoginActivity login = (LoginActivity) ScreenWalker.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Activity screen = openSignUp(login, RegistrationActivity.class);
        Intent shelf = register(screen, "Eli Brook", "eli@school.example", "eli-pass12");
        assertEquals(KitabooMobileActivity.class.getName(), shelf.getComponent().getClassName());
        assertSignedIn("eli@school.example", "eli-pass12");
    }

    @Test
    public void signUpWithNoStoredShelfTypeOpensTheShelf() throws Exception {
        LoginActivity login = SignedInShelf.loginScreen();
        // Removes the stored shelf type, so registration must reach the phone shelf without it.
        login.getSharedPreferences("myPrefs", 0).edit().remove(Constants.BOOKSHELF_TYPE).commit();
        Activity screen = openSignUp(login, NewRegistrationActivity.class);
        Intent shelf = register(screen, "Fay Marsh", "fay@school.example", "fay-pass12");
        assertEquals(KitabooMobileActivity.class.getName(), shelf.getComponent().getClassName());
        assertSignedIn("fay@school.example", "fay-pass12");
    }
}
