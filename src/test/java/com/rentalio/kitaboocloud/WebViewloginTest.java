/*
 * Robolectric tests for the web sign-in. The login screen's link opens a screen whose web view
 * loads the server's weblogin form. The test posts that form itself and gives the server's
 * redirect to the web view client, which either signs in and starts the shelf or shows a toast.
 * Results are read from started intents, the logged-in user in the database, the myPrefs store and
 * the latest toast.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewloginTest {

    @ClassRule
    public static LocalServer server = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    /** Opens the web sign-in from the login screen's link; the page it loads is the server's form. */
    private WebView openWebSignIn() throws Exception {
        LoginActivity login = SignedInShelf.loginScreen();
        login.findViewById(R.id.txtweblogin).performClick();
        Intent web = ScreenWalker.nextStarted(0);
        // The intent carries the form's address in its "path" extra, and the web view must load
        // that same address.
        assertEquals(LocalServer.ROOT + "weblogin", web.getStringExtra("path"));
        WebView view = (WebView) ScreenWalker.open(web).findViewById(R.id.loginwebviewID);
        assertEquals(LocalServer.ROOT + "weblogin", shadowOf(view).getLastLoadedUrl());
        return view;
    }

    /** Sends the form as the page would and hands the server's redirect to the web view. */
    private Intent submitForm(WebView view, String userName, String password) throws Exception {
        // The fields are joined into the body without URL encoding, so user names and passwords
        // passed here must not contain characters that need escaping.
        String redirect = SignedInShelf.post("weblogin", "application/x-www-form-urlencoded",
                "userName=" + userName + "&password=" + password);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);
        // Null when nothing starts within the 10000 allowance, which is how the refusal cases
        // below are detected.
        return ScreenWalker.nextStarted(10000);
    }

    @Test
    public void redirectWithTokenSignsInAndOpensShelf() throws Exception {
        WebView view = openWebSignIn();
        // Taken before submitting, so LOGIN_TIME >= before proves this sign-in wrote it.
        long before = System.currentTimeMillis();
        Intent shelf = submitForm(view, "bob", "bob-pass1");
        assertEquals(KitabooMobileActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals("bob", DBController.getInstance(view.getContext()).getManager().getLogInUserVO().getUserName());
        assertEquals(true, view.getContext().getSharedPreferences("myPrefs", 0).getLong("LOGIN_TIME", 0) >= before);
    }

    @Test
    public void badTokenAndDeviceLimitShowTheirMessages() throws Exception {
        WebView view = openWebSignIn();
        // A hand-built redirect claims success but carries an unknown token; no screen may start,
        // and the invalid-login toast must show.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                LocalServer.ROOT + "weblogin/result?status=success&token=unknown&userid=1001&bookshelfversion=2");
        assertNull(ScreenWalker.nextStarted(5000));
        assertEquals(view.getContext().getString(R.string.msg_invalid_login), ShadowToast.getTextOfLatestToast());

        // carol may use one device, and another one signed in first
        SignedInShelf.serverLogin("other-device", "carol", "carol-pass1");
        // The second device's sign-in is refused by the server, so nothing starts and the
        // device-limit toast is the latest one.
        assertNull(submitForm(view, "carol", "carol-pass1"));
        assertEquals(view.getContext().getString(R.string.msg_max_authorised_device), ShadowToast.getTextOfLatestToast());
    }
}
