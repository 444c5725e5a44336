/*
 * Adds to FetchedUGCVO the page id, creator, important flag and action-taken value of a shared
 * item, all kept as strings as received with no conversion here.
 */
package com.rentalio.database.datamodel;

/**
 * One shared highlight/note fetched from the collaboration service.
 */
public class FecthCollaborationDataVO extends FetchedUGCVO {

    /**
     * A string here, unlike the int page id in HighlightVO.
     */
    private String mPageID;
    /** JSON of the creator: {id, firstName, lastName, userName}. */
    private String mCreatedBy;
    /**
     * Both flags stay strings; nothing here turns them into booleans.
     */
    private String mImportant;
    private String mActionTaken;

    public String getPageID() {
        return mPageID;
    }

    public void setPageID(String pageID) {
        this.mPageID = pageID;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        this.mCreatedBy = createdBy;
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
}
