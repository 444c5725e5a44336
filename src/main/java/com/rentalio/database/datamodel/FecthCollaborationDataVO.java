package com.rentalio.database.datamodel;

/**
 * One shared highlight/note fetched from the collaboration service.
 */
public class FecthCollaborationDataVO {

    private String mUGCID;
    private String mStatus;
    private String mPageID;
    private String mFolioID;
    /** JSON of the creator: {id, firstName, lastName, userName}. */
    private String mCreatedBy;
    private String mTimestamp;
    private String mImportant;
    private String mActionTaken;
    private String mUGCData;
    private String mMetaData;

    public String getUGCID() {
        return mUGCID;
    }

    public void setUGCID(String ugcID) {
        this.mUGCID = ugcID;
    }

    /** NEW, UPDATE or DELETE. */
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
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

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        this.mCreatedBy = createdBy;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getImportant() {
        return mImportant;
    }

    public void setImportant(String important) {
        this.mImportant = important;
    }

    public String getActionTaken() {
        return mActionTaken;
    }

    public void setActionTaken(String actionTaken) {
        this.mActionTaken = actionTaken;
    }

    public String getUGCData() {
        return mUGCData;
    }

    public void setUGCData(String ugcData) {
        this.mUGCData = ugcData;
    }

    public String getMetaData() {
        return mMetaData;
    }

    public void setMetaData(String metaData) {
        this.mMetaData = metaData;
    }
}
