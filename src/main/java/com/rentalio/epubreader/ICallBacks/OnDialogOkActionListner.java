/*
 * Callback that receives the clicked View when a dialog's OK action fires.
 */
package com.rentalio.epubreader.ICallBacks;

import android.view.View;

public interface OnDialogOkActionListner {
    public void onOKClick(View view);
}
