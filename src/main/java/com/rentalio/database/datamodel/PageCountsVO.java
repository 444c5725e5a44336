/*
 * Abstract base holding a page id, ten UGC counters and the list of resources opened on the page.
 * Every counter starts at 0, and the setters store any int they are given without checks. The
 * resource list is created empty and is protected, so subclasses use it directly; the getter
 * returns the same list.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * What a page-tracking row (PageTrackingVO) and a page of the open book (UserPageVO) both count:
 * the page id, the UGC counters and the resources opened on the page.
 */
public abstract class PageCountsVO {

    private int mPageID;
    /**
     * Counters for important highlights are kept separately: created, received and shared.
     */
    private int mTotalImpHighlightCreated;
    private int mTotalImpHighlightsReceived;
    private int mTotalImpHighlightsShared;
    /**
     * The prefix Normal appears only on the created counter; the received and shared counters
     * below carry no prefix.
     */
    private int mTotalNormalHighlightCreated;
    private int mTotalHighlightsReceived;
    private int mTotalHighlightsShared;
    /**
     * Four note counters: created, received, shared and deleted.
     */
    private int mTotalNotesCreated;
    private int mTotalNotesReceived;
    private int mTotalNotesShared;
    private int mTotalNotesDeleted;
    /**
     * Created empty with no setter; subclasses and callers add to this same list.
     */
    protected ArrayList<LinkVO> mResourcesOpened = new ArrayList<LinkVO>();

    public int getPageID() {
        return mPageID;
    }

    public void setPageID(int pageID) {
        this.mPageID = pageID;
    }

    /**
     * The accessors for this counter, and for the normal created counter, use the spelling
     * Hightlight.
     */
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

    /**
     * Returns the live list, so additions through it persist on this object.
     */
    public ArrayList<LinkVO> getResourcesOpened() {
        return mResourcesOpened;
    }
}
