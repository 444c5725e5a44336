package com.rentalio.kitaboocloud.datamodel;

/**
 * One user-generated item (highlight, pen mark, bookmark, ...) fetched from the server. Type is
 * "2" highlight, "3" pen, "4" bookmark, "5" fill-in text, "6" protractor; status is NEW, UPDATE or
 * DELETE; ugcData and metaData stay URL-encoded as received.
 */
public class UGCFetchResponseObject {

    private String mUGCID;
    private String mLocalID;
    private String mFolioID;
    private String mType;
    private String mUGCData;
    private String mMetaData;
    private String mStatus;
    private String mTimestamp;
    private String mImportant;
    private boolean mIsSubmited;

    public String getUGCID() {
        return mUGCID;
    }

    public void setUGCID(String ugcID) {
        mUGCID = ugcID;
    }

    public String getLocalID() {
        return mLocalID;
    }

    public void setLocalID(String localID) {
        mLocalID = localID;
    }

    public String getFolioID() {
        return mFolioID;
    }

    public void setFolioID(String folioID) {
        mFolioID = folioID;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getUGCData() {
        return mUGCData;
    }

    public void setUGCData(String ugcData) {
        mUGCData = ugcData;
    }

    public String getMetaData() {
        return mMetaData;
    }

    public void setMetaData(String metaData) {
        mMetaData = metaData;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }

    public String getImportant() {
        return mImportant;
    }

    public void setImportant(String important) {
        mImportant = important;
    }

    public boolean issubmited() {
        return mIsSubmited;
    }

    public void setSubmited(boolean submited) {
        mIsSubmited = submited;
    }
}
