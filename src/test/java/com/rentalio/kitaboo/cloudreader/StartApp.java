package com.rentalio.kitaboo.cloudreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rentalio.kitaboocloud.LoginActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the local server replacement, runs the app from LaunchActivity in
 * Robolectric, prints each screen it reaches and saves a screenshot of it under target/screens/. Not one
 * of the tests (its name keeps Surefire from picking it up unless asked for).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        String user = System.getProperty("start.user");
        for (int screen = 1; next != null; screen++) {
            Activity activity = ScreenWalker.open(next);
            if (activity instanceof LoginActivity && user != null) {
                // -Dstart.user and -Dstart.password sign in on the login screen, as a user would type them
                ((EditText) activity.findViewById(R.id.edtusername)).setText(user);
                ((EditText) activity.findViewById(R.id.edtpassword)).setText(System.getProperty("start.password", ""));
                activity.findViewById(R.id.btnlogin).performClick();
                user = null;
            }
            next = ScreenWalker.nextStarted(10000);
            File png = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            ScreenWalker.screenshot(activity, png);
            System.out.println("SCREEN " + screen + ": " + activity.getClass().getName() + " -> " + png);
        }
    }
}
