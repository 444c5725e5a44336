package com.rentalio.database.datamodel;

/**
 * One teacher annotation fetched from the server: a pen mark (type "3") or an activity input
 * (type "5") on a learner's book.
 */
public class FetchTeacherAnnotationVO {

    private String mType;
    private String mUGCID;
    private String mPageID;
    private String mFolioID;
    private String mTimestamp;
    private long mCreatedByID;
    private String mMetaData;
    private String mStatus;
    private String mUGCData;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getUGCID() {
        return mUGCID;
    }

    public void setUGCID(String ugcID) {
        this.mUGCID = ugcID;
    }

    public String getPageID() {
        return mPageID;
    }

    public void setPageID(String pageID) {
        this.mPageID = pageID;
    }

    public String getFolioID() {
        return mFolioID;
    }

    public void setFolioID(String folioID) {
        this.mFolioID = folioID;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    public long getCreatedByID() {
        return mCreatedByID;
    }

    public void setCreatedByID(long createdByID) {
        this.mCreatedByID = createdByID;
    }

    public String getMetaData() {
        return mMetaData;
    }

    public void setMetaData(String metaData) {
        this.mMetaData = metaData;
    }

    /** NEW, UPDATE or DELETE. */
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getUGCData() {
        return mUGCData;
    }

    public void setUGCData(String ugcData) {
        this.mUGCData = ugcData;
    }
}
