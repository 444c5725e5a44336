/*
 * Holds one SCORM activity result as mutable fields: SCO id, cmi.core JSON, class, book, device,
 * page and activity name, and a sync flag. Values are stored as set with no checks, and nothing
 * ties one field to another.
 */
package com.rentalio.database.datamodel;

import android.content.Context;

import org.json.JSONObject;

/**
 * One SCORM activity result (cmi.core data of a SCO) as saved to the server and kept in the
 * ActivityScorm table until it is synced.
 */
public class ScormVO {

    private long mSCO_ID;
    /**
     * Starts as an empty JSONObject, so the getter gives a usable object before any setter call;
     * setmCMICORE replaces it by reference and can set it to null.
     */
    private JSONObject mCMICORE = new JSONObject();
    private String mCLASS_ID;
    private long mBOOK_ID;
    private String mDEVICE_ID;
    private String mDEVICE_TYPE;
    /**
     * False until set, so a new object counts as not synced.
     */
    private boolean mIsSync;
    private String mPageID;
    private String mActivityName;

    /**
     * The context is not used; all other fields start at 0, null or false.
     */
    public ScormVO(Context context) {
    }

    public long getmSCO_ID() {
        return mSCO_ID;
    }

    public void setmSCO_ID(long scoID) {
        this.mSCO_ID = scoID;
    }

    public JSONObject getmCMICORE() {
        return mCMICORE;
    }

    public void setmCMICORE(JSONObject cmiCore) {
        this.mCMICORE = cmiCore;
    }

    public String getmCLASS_ID() {
        return mCLASS_ID;
    }

    public void setmCLASS_ID(String classID) {
        this.mCLASS_ID = classID;
    }

    public long getmBOOK_ID() {
        return mBOOK_ID;
    }

    public void setmBOOK_ID(long bookID) {
        this.mBOOK_ID = bookID;
    }

    public String getmDEVICE_ID() {
        return mDEVICE_ID;
    }

    public void setmDEVICE_ID(String deviceID) {
        this.mDEVICE_ID = deviceID;
    }

    public String getmDEVICE_TYPE() {
        return mDEVICE_TYPE;
    }

    public void setmDEVICE_TYPE(String deviceType) {
        this.mDEVICE_TYPE = deviceType;
    }

    public boolean ismIsSync() {
        return mIsSync;
    }

    public void setmIsSync(boolean isSync) {
        this.mIsSync = isSync;
    }

    public String getmPageID() {
        return mPageID;
    }

    public void setmPageID(String pageID) {
        this.mPageID = pageID;
    }

    public String getmActivityName() {
        return mActivityName;
    }

    public void setmActivityName(String activityName) {
        this.mActivityName = activityName;
    }
}
