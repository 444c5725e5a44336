/*
 * Callbacks for the share and cancel clicks of a sticky note share setting.
 */
package com.rentalio.epubreader.ICallBacks;

/**
 * Package: com.rentalio.epubreader.ICallBacks
 */
public interface IStickyNoteShareSettingListener {
    void onStickyNoteShareSettingShareClick();
    void onStickyNoteShareSettingCancelClick();
}
