/*
 * Carries one page's tracking record as plain values on top of what PageCountsVO holds: the page's
 * display number, a date-time and an open timestamp, the chapter id and name, the time spent, and
 * counts of deleted important and normal highlights. Every time value and id is kept as a String
 * exactly as set, with no parsing or checks, so format rules belong to whoever fills or reads the
 * object. Fields start null or 0 until their setters run.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * One PageTracking row (time spent, UGC counters and resources opened on a page) as sent to the
 * analytics service.
 */
public class PageTrackingVO extends PageCountsVO {

    private String mDisplayNum;
    private String mDateTime;
    private String mChapterID;
    private String mChapterName;
    private String mOpenTimeStamp;
    private String mTimeSpent;
    /**
     * Deleted-highlight counters, kept apart for important and normal highlights; nothing here
     * keeps them non-negative.
     */
    private int mTotalImpHighlightDeleted;
    private int mTotalNormalHighlightDeleted;

    /** The folio (display number) of the page. */
    public String getDisplayNum() {
        return mDisplayNum;
    }

    public void setDisplayNum(String displayNum) {
        this.mDisplayNum = displayNum;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        this.mDateTime = dateTime;
    }

    public String getmChapterID() {
        return mChapterID;
    }

    public void setmChapterID(String chapterID) {
        this.mChapterID = chapterID;
    }

    public String getmChapterName() {
        return mChapterName;
    }

    public void setmChapterName(String chapterName) {
        this.mChapterName = chapterName;
    }

    public String getmOpenTimeStamp() {
        return mOpenTimeStamp;
    }

    public void setmOpenTimeStamp(String openTimeStamp) {
        this.mOpenTimeStamp = openTimeStamp;
    }

    public String getTimeSpent() {
        return mTimeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.mTimeSpent = timeSpent;
    }

    public int getTotalImpHighlightDeleted() {
        return mTotalImpHighlightDeleted;
    }

    public void setTotalImpHighlightDeleted(int count) {
        this.mTotalImpHighlightDeleted = count;
    }

    public int getTotalNormalHighlightDeleted() {
        return mTotalNormalHighlightDeleted;
    }

    public void setTotalNormalHighlightDeleted(int count) {
        this.mTotalNormalHighlightDeleted = count;
    }

    /**
     * Writes a field inherited from PageCountsVO; the caller's list itself is stored, so later
     * changes to it show here.
     */
    public void setResourcesOpened(ArrayList<LinkVO> resourcesOpened) {
        this.mResourcesOpened = resourcesOpened;
    }
}
