package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.LaunchActivity;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.views.BookCollectionBookView;
import com.rentalio.kitaboocloud.views.MobileBookView;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The app's start up to the login screen or a signed-in user's shelf, and the waits the tests share. */
public class SignedInShelf {

    private static ActivityController<? extends Activity> sShelf;

    /** Starts the app from the given intent (to LaunchActivity) and returns the intent of the screen the splash goes on to. */
    public static Intent start(Intent launch) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ScreenWalker.open(launch.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        return afterSplash(ScreenWalker.nextStarted(0));
    }

    /** Runs the splash screen the intent starts and returns the intent of the screen it goes on to. */
    public static Intent afterSplash(Intent splash) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        ScreenWalker.open(splash);
        Intent next = ScreenWalker.nextStarted(15000);
        assertNotNull("the splash screen went nowhere", next);
        return next;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static LoginActivity loginScreen() throws Exception {
        return (LoginActivity) ScreenWalker.open(start(launcher()));
    }

    /** Types the user name and password and presses Sign in; returns the next screen's intent (null if none). */
    public static Intent signIn(Activity login, String userName, String password) throws Exception {
        ((EditText) login.findViewById(R.id.edtusername)).setText(userName);
        ((EditText) login.findViewById(R.id.edtpassword)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        return ScreenWalker.nextStarted(10000);
    }

    /** Signs the user in at the server and stores them as the sign-in screen does on its answer. */
    public static void signIn(String userName, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginResponse login = (LoginResponse) call(l -> KitabooServiceAPI.getObject().getServiceAdapter()
                .login(userName, password, l));
        login.setPassword(password);
        long time = System.currentTimeMillis();
        login.setLoginTime(time);
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putLong("LOGIN_TIME", time).commit();
        UserController.getInstance(app).fillUserVOFromResponse(login.getUserVoFromResponse());
        DBController.getInstance(app).getManager().insertUser(login.getUserVoFromResponse());
    }

    /** Opens a shelf as the top activity of the running task (the shelf checks the top task on its settings reply). */
    public static Activity openShelf(Intent shelf) throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = shelf.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        sShelf = Robolectric.buildActivity(Class.forName(shelf.getComponent().getClassName()).asSubclass(Activity.class), shelf);
        return sShelf.setup().get();
    }

    /** Starts the app from the launcher and opens the shelf it reaches (the user is signed in). */
    public static Activity openShelf() throws Exception {
        return openShelf(start(launcher()));
    }

    /** The shelf opened last. */
    public static ActivityController<? extends Activity> shelf() {
        return sShelf;
    }

    /** Leaves the shelf opened last as the system would: it is destroyed. */
    public static void closeShelf() {
        sShelf.pause().stop().destroy();
    }

    /** Signs the user in, opens their shelf (of the given kind) from the launcher and waits until its books show and settle. */
    public static Activity open(String userName, String password, Class<? extends Activity> kind) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn(userName, password);
        Activity shelf = openShelf();
        assertTrue("opened " + shelf, kind.isInstance(shelf));
        View root = shelf.getWindow().getDecorView();
        waitFor(() -> !find(root, BookCollectionBookView.class).isEmpty() || !find(root, MobileBookView.class).isEmpty());
        idle(1000); // book list, settings and the help screen's start settle
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return shelf;
    }

    /** Alice's shelf (the phone shelf, Robolectric's default) on the server's first state. */
    public static Activity open() throws Exception {
        LocalServer.call("POST", "test/reset");
        return open("alice", "alice-pass1", KitabooMobileActivity.class);
    }

    /** Sends a request through the app's service adapter and waits for its answer; fails on an error answer. */
    public static IServiceResponse call(Consumer<IServiceResponseListener> request) throws Exception {
        final Object[] answer = new Object[1];
        request.accept(new IServiceResponseListener() {
            @Override
            public void requestCompleted(IServiceResponse response) {
                answer[0] = response;
            }

            @Override
            public void requestErrorOccured(ServiceException exception) {
                answer[0] = new AssertionError("request failed: " + (exception == null ? null : exception.getMessage()));
            }
        });
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError)
            throw (AssertionError) answer[0];
        return (IServiceResponse) answer[0];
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

    /** Runs the main looper's clock along with real time, so background threads answer too. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Runs the clock until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++)
            idle(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited in vain", condition.call());
    }

    /** The views of the given type under root, in layout order. */
    public static <T extends View> ArrayList<T> find(View root, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Waits for an alert, presses the given button and returns the alert's message. */
    public static String answerAlert(int button) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
