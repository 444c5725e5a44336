/*
 * Mutable bean for one tracking row. It holds the identifying strings (display number, date,
 * chapter id and name, open timestamp, time spent) and twelve int counters of highlight and note
 * actions. Every field has a plain getter and setter with no logic, so counters start at 0 and
 * strings at null. Any arithmetic happens in the caller, which reads a counter, changes it and
 * sets it back.
 */
package com.rentalio.epubreader.datamodel;

/**
 * One row of the EPUB page tracking (PageTrackingTable): a chapter the user opened and the
 * counters of what was done in it.
 */
public class PageTrackingVO {

    private String mDisplayNum;
    /**
     * The date, the open timestamp and the time spent are all strings, so this class fixes no time
     * format or unit. Whoever sets them decides the format, and whoever reads them must parse it.
     */
    private String mDateTime;
    /**
     * The chapter id is a string here, while HighlightVO keeps an int chapter id, so matching rows
     * across the two needs a conversion.
     */
    private String mChapterID;
    private String mChapterName;
    private String mOpenTimeStamp;
    private String mTimeSpent;
    /**
     * Highlight counters are split by kind (important or normal) and by action (created, deleted,
     * shared, received); the four note counters have no kind split.
     */
    private int mTotalImpHighlightDeleted;
    private int mTotalNormalHighlightDeleted;
    private int mTotalImpHightlightCreated;
    private int mTotalImpHighlightsShared;
    private int mTotalImpHighlightsReceived;
    private int mTotalNormalHightlightCreated;
    private int mTotalHighlightsShared;
    private int mTotalHighlightsReceived;
    private int mTotalNotesCreated;
    private int mTotalNotesShared;
    private int mTotalNotesDeleted;
    private int mTotalNotesReceived;

    public String getDisplayNum() {
        return mDisplayNum;
    }

    public void setDisplayNum(String displayNum) {
        mDisplayNum = displayNum;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public String getChapterID() {
        return mChapterID;
    }

    public void setChapterID(String chapterID) {
        mChapterID = chapterID;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterName(String chapterName) {
        mChapterName = chapterName;
    }

    public String getOpenTimeStamp() {
        return mOpenTimeStamp;
    }

    public void setOpenTimeStamp(String openTimeStamp) {
        mOpenTimeStamp = openTimeStamp;
    }

    public String getTimeSpent() {
        return mTimeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        mTimeSpent = timeSpent;
    }

    /**
     * Each setter replaces the count. To record one more event, read the value, add one and set it
     * back; for example, 3 becomes 4.
     */
    public int getTotalImpHighlightDeleted() {
        return mTotalImpHighlightDeleted;
    }

    public void setTotalImpHighlightDeleted(int totalImpHighlightDeleted) {
        mTotalImpHighlightDeleted = totalImpHighlightDeleted;
    }

    public int getTotalNormalHighlightDeleted() {
        return mTotalNormalHighlightDeleted;
    }

    public void setTotalNormalHighlightDeleted(int totalNormalHighlightDeleted) {
        mTotalNormalHighlightDeleted = totalNormalHighlightDeleted;
    }

    public int getTotalImpHightlightCreated() {
        return mTotalImpHightlightCreated;
    }

    public void setTotalImpHightlightCreated(int totalImpHightlightCreated) {
        mTotalImpHightlightCreated = totalImpHightlightCreated;
    }

    public int getTotalImpHighlightsShared() {
        return mTotalImpHighlightsShared;
    }

    public void setTotalImpHighlightsShared(int totalImpHighlightsShared) {
        mTotalImpHighlightsShared = totalImpHighlightsShared;
    }

    public int getTotalImpHighlightsReceived() {
        return mTotalImpHighlightsReceived;
    }

    public void setTotalImpHighlightsReceived(int totalImpHighlightsReceived) {
        mTotalImpHighlightsReceived = totalImpHighlightsReceived;
    }

    public int getTotalNormalHightlightCreated() {
        return mTotalNormalHightlightCreated;
    }

    public void setTotalNormalHightlightCreated(int totalNormalHightlightCreated) {
        mTotalNormalHightlightCreated = totalNormalHightlightCreated;
    }

    public int getTotalHighlightsShared() {
        return mTotalHighlightsShared;
    }

    public void setTotalHighlightsShared(int totalHighlightsShared) {
        mTotalHighlightsShared = totalHighlightsShared;
    }

    public int getTotalHighlightsReceived() {
        return mTotalHighlightsReceived;
    }

    public void setTotalHighlightsReceived(int totalHighlightsReceived) {
        mTotalHighlightsReceived = totalHighlightsReceived;
    }

    public int getTotalNotesCreated() {
        return mTotalNotesCreated;
    }

    public void setTotalNotesCreated(int totalNotesCreated) {
        mTotalNotesCreated = totalNotesCreated;
    }

    public int getTotalNotesShared() {
        return mTotalNotesShared;
    }

    public void setTotalNotesShared(int totalNotesShared) {
        mTotalNotesShared = totalNotesShared;
    }

    public int getTotalNotesDeleted() {
        return mTotalNotesDeleted;
    }

    public void setTotalNotesDeleted(int totalNotesDeleted) {
        mTotalNotesDeleted = totalNotesDeleted;
    }

    public int getTotalNotesReceived() {
        return mTotalNotesReceived;
    }

    public void setTotalNotesReceived(int totalNotesReceived) {
        mTotalNotesReceived = totalNotesReceived;
    }
}
