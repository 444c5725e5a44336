package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.database.datamodel.FetchedUGCVO;

/**
 * One user-generated item (highlight, pen mark, bookmark, ...) fetched from the server. Type is
 * "2" highlight, "3" pen, "4" bookmark, "5" fill-in text, "6" protractor; status is NEW, UPDATE or
 * DELETE; ugcData and metaData stay URL-encoded as received.
 */
public class UGCFetchResponseObject extends FetchedUGCVO {

    private String mLocalID;
    private String mType;
    private String mImportant;
    private boolean mIsSubmited;

    public String getLocalID() {
        return mLocalID;
    }

    public void setLocalID(String localID) {
        mLocalID = localID;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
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
