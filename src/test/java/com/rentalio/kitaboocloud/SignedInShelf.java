package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboocloud.utils.Utils;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Phone shelf (Robolectric's default): signs alice in as the sign-in screen stores a user and opens the shelf that the splash screen starts. */
public class SignedInShelf {

    public static Activity open() throws Exception {
        // AsyncTask's serial queue outlives the test under Robolectric and every shelf puts a 4.5 s wait in it
        // (startBackgroundSyncHandlerService): this test's tasks get threads of their own instead
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        LocalServer.call("POST", "test/reset");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        final IServiceResponse[] answer = new IServiceResponse[1];
        KitabooServiceAPI.getObject().getServiceAdapter().login("alice", "alice-pass1", new IServiceResponseListener() {
            @Override
            public void requestCompleted(IServiceResponse response) {
                answer[0] = response;
            }

            @Override
            public void requestErrorOccured(ServiceException exception) {
                throw new AssertionError("sign-in failed");
            }
        });
        waitFor(() -> answer[0] != null);
        LoginResponse login = (LoginResponse) answer[0];
        login.setPassword("alice-pass1");
        login.setLoginTime(System.currentTimeMillis());
        Utils.insertUserInDB(true, RuntimeEnvironment.getApplication(), login.getUserVoFromResponse());

        ScreenWalker.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Intent shelf = ScreenWalker.nextStarted(10000);
        assertNotNull("the splash screen started no shelf", shelf);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = shelf.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(shelf.getComponent().getClassName()).asSubclass(Activity.class), shelf);
        Activity activity = controller.setup().get();
        ListView list = activity.findViewById(R.id.mobile_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return activity;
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
