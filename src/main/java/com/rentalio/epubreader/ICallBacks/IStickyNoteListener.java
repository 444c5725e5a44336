/*
 * Callbacks through which a sticky note dialog reports save, share, cancel and delete clicks to
 * its host.
 */
package com.rentalio.epubreader.ICallBacks;

import android.widget.RelativeLayout;

/**
 * Package: com.rentalio.epubreader.ICallBacks
 */
public interface IStickyNoteListener {
    void onStickyNoteDialogSaveClick(String noteText, boolean isPublic);
    /**
     * Share passes the note's RelativeLayout view along with the text.
     */
    void onStickyNoteDialogShareClick(String noteText, RelativeLayout rltStickyNoteView);
    void onStickyNoteDialogCancelClick();
    void onStickyNoteDialogDeleteClick();
}
