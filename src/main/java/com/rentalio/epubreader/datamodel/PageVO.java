/*
 * Holder for a chapter's list entry: its name, index and list position, each with a getter and
 * setter, a bookmark list, and twelve counters that mirror PageTrackingVO's. The bookmark list
 * starts empty, and getBookmarkVo hands out that same list, so callers can append to it in place.
 * setBookmarkVo swaps in the caller's list object instead.
 */
package com.rentalio.epubreader.datamodel;

import com.rentalio.database.datamodel.BookMarkVO;

import java.util.ArrayList;

/**
 * A chapter of an EPUB book as seen by the bookmark list and the page tracking: its name, index,
 * position in the list, bookmarks and the counters of what the user did in it.
 */
public class PageVO {

    private String mChaptername;
    /**
     * The index and the position are separate ints, and nothing here keeps them equal or related.
     */
    private int mChapterindex;
    private int mPostion;
    private ArrayList<BookMarkVO> mBookmarkVo = new ArrayList<BookMarkVO>();

    private int mTotalImpHightlightDeleted;
    private int mTotalNormalHightlightDeleted;
    private int mTotalImpHightlightCreated;
    private int mTotalImpHighlightsReceived;
    private int mTotalImpHighlightsShared;
    private int mTotalNormalHightlightCreated;
    private int mTotalHighlightsReceived;
    private int mTotalHighlightsShared;
    private int mTotalNotesCreated;
    private int mTotalNotesReceived;
    private int mTotalNotesShared;
    private int mTotalNotesDeleted;

    public String getChaptername() {
        return mChaptername;
    }

    public void setChaptername(String chaptername) {
        mChaptername = chaptername;
    }

    public int getChapterindex() {
        return mChapterindex;
    }

    public void setChapterindex(int chapterindex) {
        mChapterindex = chapterindex;
    }

    public int getPostion() {
        return mPostion;
    }

    public void setPostion(int postion) {
        mPostion = postion;
    }

    public ArrayList<BookMarkVO> getBookmarkVo() {
        return mBookmarkVo;
    }

    /**
     * This replaces the reference rather than copying, so later changes to the passed list show
     * here too. A null argument makes getBookmarkVo return null.
     */
    public void setBookmarkVo(ArrayList<BookMarkVO> bookmarkVo) {
        mBookmarkVo = bookmarkVo;
    }

    public int getTotalImpHightlightDeleted() {
        return mTotalImpHightlightDeleted;
    }

    public int getTotalNormalHightlightDeleted() {
        return mTotalNormalHightlightDeleted;
    }

    public int getTotalImpHightlightCreated() {
        return mTotalImpHightlightCreated;
    }

    public int getTotalImpHighlightsReceived() {
        return mTotalImpHighlightsReceived;
    }

    public int getTotalImpHighlightsShared() {
        return mTotalImpHighlightsShared;
    }

    public int getTotalNormalHightlightCreated() {
        return mTotalNormalHightlightCreated;
    }

    public int getTotalHighlightsReceived() {
        return mTotalHighlightsReceived;
    }

    public int getTotalHighlightsShared() {
        return mTotalHighlightsShared;
    }

    public int getTotalNotesCreated() {
        return mTotalNotesCreated;
    }

    public int getTotalNotesReceived() {
        return mTotalNotesReceived;
    }

    public int getTotalNotesShared() {
        return mTotalNotesShared;
    }

    public int getTotalNotesDeleted() {
        return mTotalNotesDeleted;
    }
}
