package com.rentalio.kitaboocloud.views;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.LaunchActivity;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** A signed-in user's shelf, reached from the launcher as the app reaches it, for the download tests. */
public class ShelfSession {

    /** Signs the user in and stores them as the sign-in path does, then walks launcher -> splash -> shelf. */
    public static Activity openShelf(String user, String password, Class<? extends Activity> shelf) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        final LoginResponse[] login = new LoginResponse[1];
        KitabooServiceAPI.getObject().getServiceAdapter().login(user, password, new IServiceResponseListener() {
            public void requestCompleted(IServiceResponse response) { login[0] = (LoginResponse) response; }
            public void requestErrorOccured(ServiceException e) { }
        });
        waitFor(() -> login[0] != null);
        long time = System.currentTimeMillis();
        app.getSharedPreferences("myPrefs", 0).edit().putLong("LOGIN_TIME", time).commit();
        login[0].setLoginTime(time);
        UserController.getInstance(app).fillUserVOFromResponse(login[0].getUserVoFromResponse());
        DBController.getInstance(app).getManager().insertUser(login[0].getUserVoFromResponse());
        // a device always has the shelf's task on top; Robolectric has no tasks
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, shelf);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LaunchActivity.class.getName());
        Activity opened = ScreenWalker.open(next);
        while (!shelf.isInstance(opened)) {
            next = ScreenWalker.nextStarted(8000);
            assertNotNull("the app stopped before the shelf", next);
            opened = ScreenWalker.open(next);
        }
        final Activity activity = opened;
        waitFor(() -> !find(activity.getWindow().getDecorView(), BookCollectionBookView.class).isEmpty()
                || !find(activity.getWindow().getDecorView(), MobileBookView.class).isEmpty());
        idle(1000); // book list, settings and the help screen's start settle
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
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
    public static String answerAlert(int button) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert", dialog);
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
