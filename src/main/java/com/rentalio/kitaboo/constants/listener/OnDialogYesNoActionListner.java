package com.rentalio.kitaboo.constants.listener;

/**
 * Answer of a yes/no alert shown by DialogUtils.showYesNoAlert. Both calls get back the object
 * that was passed to showYesNoAlert.
 */
public interface OnDialogYesNoActionListner {

    void onPostiveClick(Object obj);

    void onNegativeClick(Object obj);
}
