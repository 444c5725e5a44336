/*
 * Groups the SCORM records of one book under its book id; the list starts empty and grows in the
 * order addUGCItem is called.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * The SCORM records of one book as returned by the server.
 */
public class ScormActivityVO {

    private long mBookID;
    private ArrayList<ScormActivityResponceItem> mItems = new ArrayList<ScormActivityResponceItem>();

    public ScormActivityVO(long bookID) {
        mBookID = bookID;
    }

    public long getBookID() {
        return mBookID;
    }

    public void addUGCItem(ScormActivityResponceItem item) {
        mItems.add(item);
    }

    /**
     * Returns the live list, so callers can change it.
     */
    public ArrayList<ScormActivityResponceItem> getUGCItems() {
        return mItems;
    }
}
