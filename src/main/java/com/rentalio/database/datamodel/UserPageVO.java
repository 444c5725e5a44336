/*
 * Holds one page's state on top of PageCountsVO: folio id, chapter id and name, time spent, a
 * date-time, counts of deleted important and normal highlights, and the links on the page. Unlike
 * PageTrackingVO, the chapter id is an int and the time spent starts as "0" rather than null, so
 * copying between the two needs a conversion and, for the highlight counters, the differently
 * spelled accessor names.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * A page of the open book: ids, chapter, the time spent on it, the UGC counters and the
 * resources opened on it (page tracking), plus the links shown on it.
 */
public class UserPageVO extends PageCountsVO {

    private String mFolioID;
    private int mChapterID;
    private String mChapterName;
    /** Seconds spent on the page, as text. */
    private String mTimeSpent = "0";
    private String mDateTime;
    private int mTotalImpHighlightDeleted;
    private int mTotalNormalHighlightDeleted;
    /**
     * Starts empty so callers can add links at once; setLinkCollection swaps in the caller's list
     * itself.
     */
    private ArrayList<LinkVO> mLinkCollection = new ArrayList<LinkVO>();

    public String getFolioID() {
        return mFolioID;
    }

    public void setFolioID(String folioID) {
        this.mFolioID = folioID;
    }

    public int getChapterID() {
        return mChapterID;
    }

    public void setChapterID(int chapterID) {
        this.mChapterID = chapterID;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterName(String chapterName) {
        this.mChapterName = chapterName;
    }

    public String getTimeSpent() {
        return mTimeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.mTimeSpent = timeSpent;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        this.mDateTime = dateTime;
    }

    /**
     * Accessor names spell Hightlight while the field says Highlight; code mapping to
     * PageTrackingVO must use each class's own spelling.
     */
    public int getTotalImpHightlightDeleted() {
        return mTotalImpHighlightDeleted;
    }

    public void setTotalImpHightlightDeleted(int count) {
        this.mTotalImpHighlightDeleted = count;
    }

    public int getTotalNormalHightlightDeleted() {
        return mTotalNormalHighlightDeleted;
    }

    public void setTotalNormalHightlightDeleted(int count) {
        this.mTotalNormalHighlightDeleted = count;
    }

    public ArrayList<LinkVO> getLinkCollection() {
        return mLinkCollection;
    }

    public void setLinkCollection(ArrayList<LinkVO> linkCollection) {
        this.mLinkCollection = linkCollection;
    }
}
