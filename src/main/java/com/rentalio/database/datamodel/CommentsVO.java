/*
 * Holds the author id, display name, text and timestamp of one comment; HighlightVO keeps a list
 * of these per highlight.
 */
package com.rentalio.database.datamodel;

/**
 * One comment on a shared highlight/note.
 */
public class CommentsVO {

    private long mUserID;
    private String mDisplayName;
    private String mCommentData;
    /**
     * Timestamp kept as an unparsed string.
     */
    private String mDateTime;

    public long getUserID() {
        return mUserID;
    }

    public void setUserID(long userID) {
        this.mUserID = userID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getCommentData() {
        return mCommentData;
    }

    public void setCommentData(String commentData) {
        this.mCommentData = commentData;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        this.mDateTime = dateTime;
    }
}
