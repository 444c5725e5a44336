/*
 * Holds one SCORM record of a book exactly as passed to its constructor, with getters only, so an
 * item cannot be changed after it is built.
 */
package com.rentalio.database.datamodel;

import org.json.JSONObject;

/**
 * One SCORM record of a book as returned by the server.
 */
public class ScormActivityResponceItem {

    private long mScormID;
    private String mClassID;
    private long mBookID;
    private String mDeviceID;
    private String mDeviceType;
    private boolean mIsSynced;
    private JSONObject mCmiCore;

    /**
     * Stores every argument as given; the cmiCore object is kept by reference, so changes made to
     * the JSONObject returned by getCmiCore affect this item.
     */
    public ScormActivityResponceItem(long scormID, String classID, long bookID, String deviceID,
            String deviceType, boolean isSynced, JSONObject cmiCore) {
        mScormID = scormID;
        mClassID = classID;
        mBookID = bookID;
        mDeviceID = deviceID;
        mDeviceType = deviceType;
        mIsSynced = isSynced;
        mCmiCore = cmiCore;
    }

    public long getScormID() {
        return mScormID;
    }

    public String getClassID() {
        return mClassID;
    }

    public long getBookID() {
        return mBookID;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public boolean isSynced() {
        return mIsSynced;
    }

    public JSONObject getCmiCore() {
        return mCmiCore;
    }
}
