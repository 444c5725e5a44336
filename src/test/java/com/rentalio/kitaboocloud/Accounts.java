package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rentalio.kitaboo.cloudreader.LaunchActivity;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** Steps the account tests share: the app's start up to the login screen, typing, waiting for the server. */
public class Accounts {

    /** Starts the app as the launcher does and returns the intent of the screen the splash goes on to. */
    public static Intent start(Intent launch) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenWalker.open(launch.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        ScreenWalker.open(ScreenWalker.nextStarted(0));
        Intent next = ScreenWalker.nextStarted(15000);
        assertNotNull("the splash screen went nowhere", next);
        return next;
    }

    public static LoginActivity loginScreen() throws Exception {
        return (LoginActivity) ScreenWalker.open(start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
    }

    /** Types the user name and password and presses Sign in; returns the next screen's intent (null if none). */
    public static Intent signIn(Activity login, String userName, String password) throws Exception {
        ((EditText) login.findViewById(R.id.edtusername)).setText(userName);
        ((EditText) login.findViewById(R.id.edtpassword)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        return ScreenWalker.nextStarted(10000);
    }

    /** Posts a body to the local server; returns the redirect target if there is one, else the answer. */
    public static String post(String path, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalServer.ROOT + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        String location = connection.getHeaderField("Location");
        if (location != null)
            return location;
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /** Signs the user in at the server from the given device, as another copy of the app would; returns the token. */
    public static String serverLogin(String device, String userName, String password) throws Exception {
        String answer = post("services/api/reader/user/" + device + "/ANDROID/login", "application/json",
                new JSONObject().put("userName", userName).put("password", password).toString());
        return new JSONObject(answer).getString("userToken");
    }

    /** Opens a shelf as the top activity of the running task (the shelf checks the top task on its settings reply). */
    public static ActivityController<? extends Activity> openShelf(Intent shelf) throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = shelf.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(Class.forName(shelf.getComponent().getClassName()).asSubclass(Activity.class), shelf).setup();
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    public static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("waited in vain", true, condition.holds());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
