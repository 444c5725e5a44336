/*
 * Reads the extras, calls uploadProfilePic with the stored user token, and sends both listener
 * callbacks into finish. finish posts to the main looper, so the database write, the toast and the
 * status notice all run on the main thread. Each start ends with stopSelf for its own startId.
 * That only stops the service when it is the latest start, so an earlier upload finishing does not
 * cut off a later one still pending.
 */
package com.rentalio.services.background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.Map;

/**
 * Started service that sends the user's profile picture and/or names to the server. Extras:
 * "profilePicData" (Base64 PNG, absent when only the names change), "profilePicMessage" (text
 * shown when the upload fails without a field error), "firstName", "lastName" ("" keeps the
 * stored name). The result goes to UserVO.notifyProfilePicStatus on the main thread; on success
 * the new names are stored. The service stops itself once the answer is in.
 */
public class ProfilePicUploadService extends Service {

    /**
     * The listener callbacks may arrive off the main thread; this handler moves the UI and
     * user-object work back onto it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // With no intent there is nothing to send, so this start is ended at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        UserVO user = UserController.getInstance(this).getUserVO();
        final String imageData = intent.getStringExtra("profilePicData");
        final String failureMessage = intent.getStringExtra("profilePicMessage");
        // Missing names become "", so the upload never gets null names, and finish treats "" as
        // "keep the stored value".
        final String firstName = valueOf(intent.getStringExtra("firstName"));
        final String lastName = valueOf(intent.getStringExtra("lastName"));

        KitabooServiceAPI.getObject().getServiceAdapter().uploadProfilePic(imageData, user.getToken(),
                firstName, lastName, new IServiceResponseListener() {

                    @Override
                    public void requestCompleted(IServiceResponse response) {
                        // A null or unsuccessful response is a failure with no field error, so
                        // finish shows the failure message toast.
                        if (response != null && response.isSuccess())
                            finish(true, null, firstName, lastName, null, startId);
                        else
                            finish(false, null, null, null, failureMessage, startId);
                    }

                    @Override
                    public void requestErrorOccured(ServiceException exception) {
                        // Only the first invalidFields entry is passed on. The server's error
                        // format carries exactly one entry, so none is lost.
                        Map.Entry<String, Integer> entry = null;
                        if (exception != null && exception.getInvalidFields() != null
                                && !exception.getInvalidFields().isEmpty())
                            entry = exception.getInvalidFields().entrySet().iterator().next();
                        finish(false, entry, null, null, failureMessage, startId);
                    }
                });
        // Not sticky: if the process dies mid-upload, the system does not restart the service to
        // retry.
        return START_NOT_STICKY;
    }

    private void finish(final boolean success, final Map.Entry<String, Integer> entry, final String firstName,
                        final String lastName, final String failureMessage, final int startId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserVO user = UserController.getInstance(ProfilePicUploadService.this).getUserVO();
                // Names are written only on success, and only the non-empty ones. For example,
                // firstName "Ann" with lastName "" changes only the first name and keeps the
                // stored last name.
                if (success && (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName))) {
                    if (!TextUtils.isEmpty(firstName))
                        user.setFirstName(firstName);
                    if (!TextUtils.isEmpty(lastName))
                        user.setLastName(lastName);
                    user.setDisplayName(null);
                    DBController.getInstance(ProfilePicUploadService.this).getManager()
                            .updateUserDetailsFromProfileSettingServer(user.getUserID(), user);
                }
                // a failure with a field error is reported by the screens themselves
                if (!success && entry == null && !TextUtils.isEmpty(failureMessage))
                    DialogUtils.displayToast(ProfilePicUploadService.this, failureMessage, Toast.LENGTH_SHORT, Gravity.CENTER);
                // Listeners are notified on every outcome before the service stops for this start.
                user.notifyProfilePicStatus(success, entry);
                stopSelf(startId);
            }
        });
    }

    private static String valueOf(String text) {
        return text == null ? "" : text;
    }
}
