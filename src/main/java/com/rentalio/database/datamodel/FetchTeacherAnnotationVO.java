package com.rentalio.database.datamodel;

/**
 * One teacher annotation fetched from the server: a pen mark (type "3") or an activity input
 * (type "5") on a learner's book.
 */
public class FetchTeacherAnnotationVO extends FetchedUGCVO {

    private String mType;
    private String mPageID;
    private long mCreatedByID;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getPageID() {
        return mPageID;
    }

    public void setPageID(String pageID) {
        this.mPageID = pageID;
    }

    public long getCreatedByID() {
        return mCreatedByID;
    }

    public void setCreatedByID(long createdByID) {
        this.mCreatedByID = createdByID;
    }
}
