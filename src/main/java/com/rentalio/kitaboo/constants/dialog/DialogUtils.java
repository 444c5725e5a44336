package com.rentalio.kitaboo.constants.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;

/**
 * Alerts and toasts shared by the shelves and the readers.
 */
public class DialogUtils {

    /** The alert shown last; a shelf dismisses it when it rebuilds its lists. */
    public static AlertDialog alertDialog;

    /**
     * Shows a toast. May be called from any thread: off the main thread it is posted to the main
     * looper.
     */
    public static void displayToast(final Context context, final String message, final int duration,
                                    final int gravity) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, message, duration, gravity);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, message, duration, gravity);
                }
            });
        }
    }

    private static void showToast(Context context, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Shows an alert with one OK button. The view is handed back to the listener's onOKClick;
     * the listener may be null. style 1 is the shelf look (light dialog theme), 0 the context's
     * own dialog theme (readers).
     */
    public static void showOKAlert(final View view, int style, Context context, String title, String message,
                                   final OnDialogOkActionListner listener) {
        AlertDialog.Builder builder = style == 1
                ? new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                : new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOKClick(view);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows an alert with Yes and No buttons. The payload is handed back to the listener's
     * onPostiveClick or onNegativeClick.
     */
    public static void showYesNoAlert(final Object payload, Context context, String title, String message,
                                      final OnDialogYesNoActionListner listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPostiveClick(payload);
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeClick(payload);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
