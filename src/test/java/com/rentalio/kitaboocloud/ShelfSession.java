package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Signs a user in as the sign-in path stores one, and opens the shelf the splash screen starts. */
public class ShelfSession {

    private static ActivityController<? extends Activity> sShelf;

    /** Gives the server replacement its first state again; tests that change it call this first. */
    public static void resetServer() throws Exception {
        LocalServer.call("POST", "test/reset");
    }

    /** Signs the user in at the server and stores them as the signed-in user. */
    public static void signIn(String userName, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final IServiceResponse[] answer = new IServiceResponse[1];
        KitabooServiceAPI.getObject().getServiceAdapter().login(userName, password, new IServiceResponseListener() {
            @Override
            public void requestCompleted(IServiceResponse response) {
                answer[0] = response;
            }

            @Override
            public void requestErrorOccured(ServiceException exception) {
                throw new AssertionError("sign-in failed: " + exception.getMessage());
            }
        });
        waitFor(() -> answer[0] != null);
        LoginResponse login = (LoginResponse) answer[0];
        login.setPassword(password);
        login.setLoginTime(System.currentTimeMillis());
        DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().insertUser(login.getUserVoFromResponse());
    }

    /** Runs the splash screen and opens the shelf it starts, as the top activity of the task. */
    public static Activity openShelf(Intent splash) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        ScreenWalker.open(splash);
        Intent shelf = ScreenWalker.nextStarted(10000);
        assertNotNull("the splash screen started no shelf", shelf);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = shelf.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        sShelf = Robolectric.buildActivity(Class.forName(shelf.getComponent().getClassName()).asSubclass(Activity.class), shelf);
        return sShelf.setup().get();
    }

    /** Leaves the shelf opened last as the system would: it is destroyed. */
    public static void closeShelf() {
        sShelf.pause().stop().destroy();
    }

    public static Activity openShelf() throws Exception {
        return openShelf(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    /** Runs the main looper (service answers, posted work) until the condition holds, 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
