/*
 * Robolectric tests that drive the splash screen's start paths against the local test server. The
 * paths are a deep link carrying a user token, a rejected token, the relogin timeout when the app
 * resumes, copying old storage data once storage is granted, and a first-launch setup that fails.
 * Sign-in goes through the SignedInShelf helpers, and ScreenWalker opens activities and reads the
 * next started intent. Tests check results through the database controller and the shared
 * preferences the app writes. The class-wide LocalServer rule is started once for all tests, while
 * the AppReset rule wraps every single test.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.utils.Utils;
import com.rentalio.services.exception.ServiceException;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * As a class rule, a single LocalServer serves every test in this class; tests reach it
     * through the SignedInShelf helpers and ScreenWalker.
     */
    @ClassRule
    public static LocalServer server = new LocalServer();
    /**
     * As a plain rule, AppReset runs around each test method rather than once per class.
     */
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Reads a named preferences file in private mode from the Robolectric application, so
     * assertions see the store the activities write to.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void deepLinkSignsInAndShelfTakesUpTheBook() throws Exception {
        // Signs in at the server first, so the deep link below carries a token the server
        // recognises.
        String token = SignedInShelf.serverLogin("null", "alice", "alice-pass1");
        // The link gives both the token and bookID 101; start returns the intent that the app
        // launches in response.
        Intent shelf = SignedInShelf.start(new Intent(Intent.ACTION_VIEW, Uri.parse("cloudreader://open?usertoken=" + token + "&bookID=101")));
        assertEquals(KitabooMobileActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals("101", shelf.getStringExtra(Constants.CUSTOME_BOOK_ID));
        assertEquals("alice", DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().getLogInUserVO().getUserName());
        // LOGIN_TIME is read with a default of 0, so a positive value proves the deep-link sign-in
        // stored it.
        assertTrue(prefs("myPrefs").getLong("LOGIN_TIME", 0) > 0);

        // the shelf finds the linked book among the user's books and takes it up once
        SignedInShelf.openShelf(shelf);
        // The flag in launchedfrombrowser defaults to true here, so the wait ends only once the
        // shelf has written it as false after taking up book 101.
        SignedInShelf.waitFor(() -> !prefs("launchedfrombrowser").getBoolean("firstlaunch", true));
    }

    @Test
    public void badDeepLinkTokenGoesToLoginScreen() throws Exception {
        // The server does not know the token "unknown", so the splash sends the user to the login
        // screen.
        Intent next = SignedInShelf.start(new Intent(Intent.ACTION_VIEW, Uri.parse("cloudreader://open?usertoken=unknown")));
        assertEquals(NewLoginScreen.class.getName(), next.getComponent().getClassName());
        // A null here means nothing else was started after the login screen.
        assertNull(ScreenWalker.nextStarted(0));
        assertFalse(DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().isCheckLogin());
    }

    @Test
    public void reloginTimeOverLogsOutAndSplashGoesOnToLogin() throws Exception {
        Intent shelf = SignedInShelf.signIn(SignedInShelf.loginScreen(), "carol", "carol-pass1");
        SignedInShelf.openShelf(shelf);
        ActivityController<? extends Activity> controller = SignedInShelf.shelf();
        // Waits until the shelf has written RELOGIN_TIME as 1; the timeout check on resume works
        // from that value.
        SignedInShelf.waitFor(() -> prefs("myPrefs").getLong("RELOGIN_TIME", 0) == 1);
        // two days later the app comes back from the background
        prefs("myPrefs").edit().putLong("LOGIN_TIME", System.currentTimeMillis() - 2 * 86400000L).commit();
        // LOGIN_TIME is now 2 * 86400000 = 172800000 ms in the past. Pausing and idling one second
        // lets the background steps finish before resume runs the check.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Discards any intent started while paused, so the next read returns only what resume
        // starts.
        ScreenWalker.nextStarted(0);
        controller.resume();

        // Resume finds the login too old, signs the user out and restarts the splash.
        Intent splash = ScreenWalker.nextStarted(0);
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().isCheckLogin());
        ScreenWalker.open(splash);
        // The splash moves on by itself without user input, so the login screen is read with a
        // 15000 allowance.
        Intent login = ScreenWalker.nextStarted(15000);
        assertEquals(NewLoginScreen.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void oldBookDataIsCopiedOnceStorageIsAllowed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The old data folder is Constants.OLDDATA plus the root folder name; the file is written
        // before the splash opens so the copy has something to move.
        File old = new File(Constants.OLDDATA + Constants.getROOTFOLDER());
        FileUtils.writeStringToFile(new File(old, "old.txt"), "old book data", "UTF-8");
        // first start: the app asks for storage and the user allows it while the splash shows
        SplashScreenActivity splash = (SplashScreenActivity) ScreenWalker.open(new Intent(app, SplashScreenActivity.class));
        // Grants the permissions on the shadow application before the result callback, so any
        // permission check made after the answer succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drops intents started while the splash opened, so the next read comes from the
        // permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Request code 1 together with the storage permission list, with every entry granted.
        splash.onRequestPermissionsResult(1, Constants.PERMISSIONS_STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(NewLoginScreen.class.getName(), ScreenWalker.nextStarted(15000).getComponent().getClassName());
        // The copy lands under the app's external files directory plus the root folder. The old
        // folder must then be gone, so the data was moved rather than duplicated.
        File copy = new File(app.getExternalFilesDir("") + "/" + Constants.getROOTFOLDER(), "old.txt");
        assertEquals("old book data", FileUtils.readFileToString(copy, "UTF-8"));
        assertFalse(old.exists());
    }

    @Test
    public void tokenRefusedWithoutInvalidFieldsGoesToLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SplashScreenActivity splash = (SplashScreenActivity) ScreenWalker.open(new Intent(app, SplashScreenActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the token check's answer: refused, with no invalid field named
        splash.requestErrorOccured(new ServiceException(103, "session expired", Constants.SERVICETYPES.VALID_USER_TOKEN,
                new HashMap<String, Integer>()));
        // The answer has code 103, the VALID_USER_TOKEN service type and an empty invalid-field
        // map; with no field named, the splash goes to login and finishes itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewLoginScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedFirstLaunchSetupStillTellsTheHandler() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The wrapper throws from getExternalFilesDir, so the first-launch setup fails as soon as
        // it asks for storage.
        Context noStorage = new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                throw new IllegalStateException("no storage");
            }
        };
        // A one-element array lets the anonymous handler record the message code; it stays null
        // until a message arrives.
        final Integer[] message = new Integer[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                message[0] = msg.what;
            }
        };
        // The call still reports a first launch, the handler still gets a message, and
        // islaunchfirsttime (read with default false) is not left true after the failure.
        assertTrue(Utils.islaunchedfirst(app.getAssets(), noStorage, handler));
        SignedInShelf.waitFor(() -> message[0] != null);
        assertFalse(prefs("myPrefs").getBoolean("islaunchfirsttime", false));
    }
}
