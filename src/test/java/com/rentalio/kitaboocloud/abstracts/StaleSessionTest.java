/*
 * Robolectric test that a shelf opened with a stale session still loads its books. It signs alice
 * in through the service adapter, stores the user as a signed-in app would, then expires her
 * tokens at the server. It then walks the launcher path to the shelf. The book collection must
 * reach four books, and the token now in the database must differ from the sign-in token and match
 * the one in UserController.
 */
package com.rentalio.kitaboocloud.abstracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LaunchActivity;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.utils.Utils;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The shelf's requests with a session the server has expired: each gets 103, BaseActivity trades the
 * token with refreshUserToken, stores the new one and replays the request by its type.
 */
@RunWith(RobolectricTestRunner.class)
public class StaleSessionTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    @Test
    public void shelfOpenedWithAnExpiredSessionRefreshesTheTokenAndStillGetsItsBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final UserVO[] signedIn = new UserVO[1];
        // Signs in straight through the service adapter rather than the login screen; only the
        // success path records the user, so an error leaves signedIn empty.
        KitabooServiceAPI.getObject().getServiceAdapter().login("alice", "alice-pass1", new IServiceResponseListener() {
            @Override
            public void requestCompleted(IServiceResponse response) {
                signedIn[0] = ((LoginResponse) response).getUserVoFromResponse();
            }

            @Override
            public void requestErrorOccured(ServiceException exception) {
            }
        });
        // Polls at most 500 times, idling the main looper and sleeping 10 ms each round, which is
        // about 5 seconds before the loop gives up.
        for (int i = 0; i < 500 && signedIn[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Utils.insertUserInDB(true, app, signedIn[0]);           // as BaseActivity.userUpdated stores a signed-in user
        // Expires the tokens after the user is stored, so the token in the database is already
        // stale when the shelf starts.
        LocalServer.call("POST", "test/expireTokens?userName=alice");

        // Opens the launcher activity and then whatever it starts; the shelf intent is read with a
        // 10000 allowance because the screen before it moves on without input.
        ScreenWalker.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LaunchActivity.class.getName()));
        ScreenWalker.open(ScreenWalker.nextStarted(0));
        Intent shelf = ScreenWalker.nextStarted(10000);
        // The activity manager shadow is given a single task whose top activity is the shelf,
        // before the shelf itself is opened.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = shelf.getComponent();                // what the device reports while the shelf is shown
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ScreenWalker.open(shelf);

        // Same bounded polling as the sign-in wait, this time until the book manager holds four
        // books.
        for (int i = 0; i < 500 && UserController.getInstance(app).getBookManager().getBookCollection().size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(4, UserController.getInstance(app).getBookManager().getBookCollection().size());
        String token = DBController.getInstance(app).getManager().getLogInUserVO().getToken().trim();
        // The stored token must differ from the sign-in token, and UserController must hold the
        // same new value as the database.
        assertNotEquals(signedIn[0].getToken(), token);
        assertEquals(token, UserController.getInstance(app).getUserVO().getToken());
    }
}
