/*
 * Holds one bookmark: local row id and server UGC id, numeric page id and string folio, title,
 * timestamp and chapter. Only the mode has a default ("N"); every other field is null or 0 until
 * it is set.
 */
package com.rentalio.database.datamodel;

/**
 * A bookmark of a user on a book page.
 */
public class BookMarkVO {

    /**
     * Local id and server id are both longs; their accessors use the names LocalID and UGCID.
     */
    private long mLocalID;
    private long mUgcID;
    private String mBookmarkTitle;
    /**
     * BookmarksView moves to a bookmark by its folio id, not by this page id.
     */
    private int mBookmarkPageID;
    private String mFolioID;
    /**
     * Timestamp kept as an unparsed string.
     */
    private String mDateTime;
    private int mChapterID;
    private String mChaptername;
    /**
     * Starts as "N", the same default HighlightVO uses.
     */
    private String mMode = "N";

    public long getLocalID() {
        return mLocalID;
    }

    public void setLocalID(long localID) {
        this.mLocalID = localID;
    }

    public long getUGCID() {
        return mUgcID;
    }

    public void setUGCID(long ugcID) {
        this.mUgcID = ugcID;
    }

    public String getBookmarkTitle() {
        return mBookmarkTitle;
    }

    public void setBookmarkTitle(String title) {
        this.mBookmarkTitle = title;
    }

    public int getBookmarkPageID() {
        return mBookmarkPageID;
    }

    public void setBookmarkPageID(int pageID) {
        this.mBookmarkPageID = pageID;
    }

    public String getFolioID() {
        return mFolioID;
    }

    public void setFolioID(String folioID) {
        this.mFolioID = folioID;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        this.mDateTime = dateTime;
    }

    public int getChapterID() {
        return mChapterID;
    }

    public void setChapterID(int chapterID) {
        this.mChapterID = chapterID;
    }

    /**
     * The accessors use the spelling Chaptername.
     */
    public String getChaptername() {
        return mChaptername;
    }

    public void setChaptername(String chapterName) {
        this.mChaptername = chapterName;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        this.mMode = mode;
    }
}
