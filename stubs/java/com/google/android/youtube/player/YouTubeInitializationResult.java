/*
 * Stand-in for the YouTube Android Player API, which is not served here: why the player could not start,
 * with a plain error dialog. Only the members the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, SERVICE_DISABLED, SERVICE_INVALID, NETWORK_ERROR, INTERNAL_ERROR, UNKNOWN_ERROR;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_DISABLED || this == SERVICE_INVALID;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return getErrorDialog(activity, requestCode, null);
    }

    /** The dialog's button cancels it, so a cancel listener always hears of its end. */
    public Dialog getErrorDialog(Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("The YouTube player is not available on this device.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                })
                .create();
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }
}
