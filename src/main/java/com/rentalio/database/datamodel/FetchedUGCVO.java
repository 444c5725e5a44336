/*
 * Abstract base of UGC items fetched from the server, holding six string fields that subclasses
 * extend with type-specific ones. Every value is kept as a raw string, with no parsing or checks,
 * and is null until set.
 */
package com.rentalio.database.datamodel;

/**
 * What every UGC item fetched from the server carries: its server id, folio, timestamp, status,
 * data and metadata.
 */
public abstract class FetchedUGCVO {

    /**
     * A string here, whereas HighlightVO and BookMarkVO keep the UGC id as a long.
     */
    private String mUGCID;
    private String mFolioID;
    /**
     * Timestamp kept as an unparsed string.
     */
    private String mTimestamp;
    private String mStatus;
    private String mUGCData;
    private String mMetaData;

    public String getUGCID() {
        return mUGCID;
    }

    public void setUGCID(String ugcID) {
        this.mUGCID = ugcID;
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

    /** NEW, UPDATE or DELETE. */
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * Data and metadata are raw strings; parsing them is left to the caller.
     */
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
