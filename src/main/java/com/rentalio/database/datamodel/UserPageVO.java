package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * A page of the open book: ids, chapter, the time spent on it, the UGC counters and the
 * resources opened on it (page tracking), plus the links shown on it.
 */
public class UserPageVO {

    private int mPageID;
    private String mFolioID;
    private int mChapterID;
    private String mChapterName;
    /** Seconds spent on the page, as text. */
    private String mTimeSpent = "0";
    private String mDateTime;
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
    private ArrayList<LinkVO> mLinkCollection = new ArrayList<LinkVO>();

    public int getPageID() {
        return mPageID;
    }

    public void setPageID(int pageID) {
        this.mPageID = pageID;
    }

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

    public ArrayList<LinkVO> getLinkCollection() {
        return mLinkCollection;
    }

    public void setLinkCollection(ArrayList<LinkVO> linkCollection) {
        this.mLinkCollection = linkCollection;
    }
}
