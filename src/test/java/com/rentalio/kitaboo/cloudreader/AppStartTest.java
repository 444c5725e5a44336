/*
 * Checks a first start with no signed-in user: the launcher activity must start the splash screen,
 * and the splash screen the login screen. ScreenWalker opens each activity and then runs the main
 * looper until the next one starts.
 */
package com.rentalio.kitaboo.cloudreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.rentalio.kitaboocloud.NewLoginScreen;
import com.rentalio.kitaboocloud.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithNoUserReachesLoginScreen() throws Exception {
        // Grants storage up front, as StartApp also does, so the start runs as it would once the
        // user has allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        ScreenWalker.open(launcher);

        // With 0 ms the loop in nextStarted runs once, so the launcher must start the splash
        // screen within one 50 ms idle step.
        Intent splash = ScreenWalker.nextStarted(0);
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        ScreenWalker.open(splash);

        // Gives the splash screen up to 10 s of looper time, 201 steps of 50 ms; null here means
        // it started nothing.
        Intent login = ScreenWalker.nextStarted(10000);
        assertNotNull("the splash screen went nowhere", login);
        assertEquals(NewLoginScreen.class.getName(), login.getComponent().getClassName());
        // Finding the password field shows the login layout was inflated.
        assertNotNull(ScreenWalker.open(login).findViewById(R.id.edtpassword));
    }
}
