package com.rentalio.kitaboocloud.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboocloud.Accounts;
import com.rentalio.kitaboocloud.NewLoginScreen;
import com.rentalio.kitaboocloud.R;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingTest {

    @ClassRule
    public static LocalServer server = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    @Test
    public void signOutFromShelfLogsOutAndReturnsToLogin() throws Exception {
        Activity mobile = Accounts.openShelf(Accounts.signIn(Accounts.loginScreen(), "alice", "alice-pass1")).get();
        mobile.findViewById(R.id.circleImageView1).performClick();
        Activity profile = ScreenWalker.open(ScreenWalker.nextStarted(0));
        profile.findViewById(R.id.btnSignOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent login = ScreenWalker.nextStarted(0);
        assertEquals(NewLoginScreen.class.getName(), login.getComponent().getClassName());
        assertFalse(DBController.getInstance(profile).getManager().isCheckLogin());
        ScreenWalker.open(login);
    }
}
