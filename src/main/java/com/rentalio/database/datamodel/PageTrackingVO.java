package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * One PageTracking row (time spent, UGC counters and resources opened on a page) as sent to the
 * analytics service.
 */
public class PageTrackingVO {

    private int mPageID;
    private String mDisplayNum;
    private String mDateTime;
    private String mChapterID;
    private String mChapterName;
    private String mOpenTimeStamp;
    private String mTimeSpent;
    private int mTotalImpHighlightDeleted;
    private int mTotalNormalHighlightDeleted;
    private int mTotalImpHighlightCreated;
    private int mTotalImpHighlightsReceived;
    private int mTotalImpHighlightsShared;
    private int mTotalNormalHighlightCreated;
    private int mTotalHighlightsReceived;
    private int mTotalHighlightsShared;
    private int mTotalNotesCreated;
    private int mTotalNotesReceived;
    private int mTotalNotesShared;
    private int mTotalNotesDeleted;
    private ArrayList<LinkVO> mResourcesOpened = new ArrayList<LinkVO>();

    public int getPageID() {
        return mPageID;
    }

    public void setPageID(int pageID) {
        this.mPageID = pageID;
    }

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

    public int getTotalImpHightlightCreated() {
        return mTotalImpHighlightCreated;
    }

    public void setTotalImpHightlightCreated(int count) {
        this.mTotalImpHighlightCreated = count;
    }

    public int getTotalImpHighlightsReceived() {
        return mTotalImpHighlightsReceived;
    }

    public void setTotalImpHighlightsReceived(int count) {
        this.mTotalImpHighlightsReceived = count;
    }

    public int getTotalImpHighlightsShared() {
        return mTotalImpHighlightsShared;
    }

    public void setTotalImpHighlightsShared(int count) {
        this.mTotalImpHighlightsShared = count;
    }

    public int getTotalNormalHightlightCreated() {
        return mTotalNormalHighlightCreated;
    }

    public void setTotalNormalHightlightCreated(int count) {
        this.mTotalNormalHighlightCreated = count;
    }

    public int getTotalHighlightsReceived() {
        return mTotalHighlightsReceived;
    }

    public void setTotalHighlightsReceived(int count) {
        this.mTotalHighlightsReceived = count;
    }

    public int getTotalHighlightsShared() {
        return mTotalHighlightsShared;
    }

    public void setTotalHighlightsShared(int count) {
        this.mTotalHighlightsShared = count;
    }

    public int getTotalNotesCreated() {
        return mTotalNotesCreated;
    }

    public void setTotalNotesCreated(int count) {
        this.mTotalNotesCreated = count;
    }

    public int getTotalNotesReceived() {
        return mTotalNotesReceived;
    }

    public void setTotalNotesReceived(int count) {
        this.mTotalNotesReceived = count;
    }

    public int getTotalNotesShared() {
        return mTotalNotesShared;
    }

    public void setTotalNotesShared(int count) {
        this.mTotalNotesShared = count;
    }

    public int getTotalNotesDeleted() {
        return mTotalNotesDeleted;
    }

    public void setTotalNotesDeleted(int count) {
        this.mTotalNotesDeleted = count;
    }

    public ArrayList<LinkVO> getResourcesOpened() {
        return mResourcesOpened;
    }

    public void setResourcesOpened(ArrayList<LinkVO> resourcesOpened) {
        this.mResourcesOpened = resourcesOpened;
    }
}
