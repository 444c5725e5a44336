/*
 * Holds, in one process-wide instance, the user and book the EPUB reader was opened with, plus
 * eight feature switches that the reader's code reads back through plain getters. getInstance
 * creates the instance on its first call and returns that same instance afterwards, so a value set
 * through any setter is seen by every later getter call anywhere in the process. No method resets
 * the values, so opening a second book in the same process keeps the earlier switches until they
 * are set again.
 */
package com.rentalio.epubreader.Utility;

import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;

/**
 * What the EPUB reader was opened with: the user, the book and the user's feature switches.
 * Filled by InitBook from the shelf's extras.
 */
public class GlobalDataHolder {

    /**
     * Null until the first getInstance call, and no other code in the class assigns it.
     */
    private static GlobalDataHolder sInstance;

    /**
     * Both objects stay null and every switch stays false until its setter is called.
     */
    private UserVO mUserVO;
    private BookVO mBookVO;
    private boolean mIsHighlightEnabled;
    private boolean mIsNoteEnabled;
    private boolean mIsHighStudStudEnabled;
    private boolean mIsHighTechStudEnabled;
    private boolean mIsNoteStudStudEnabled;
    private boolean mIsNoteTechStudEnabled;
    private boolean mIsAutoLogOffEnabled;
    private boolean mIsUGCShareEnabled;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GlobalDataHolder() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance and end up holding different copies.
     */
    public static synchronized GlobalDataHolder getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalDataHolder();
        }
        return sInstance;
    }

    public UserVO getUserVO() {
        return mUserVO;
    }

    public void setUserVO(UserVO userVO) {
        mUserVO = userVO;
    }

    public BookVO getBookVO() {
        return mBookVO;
    }

    public void setBookVO(BookVO bookVO) {
        mBookVO = bookVO;
    }

    public boolean isHighlightEnabled() {
        return mIsHighlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mIsHighlightEnabled = enabled;
    }

    public boolean isNoteEnabled() {
        return mIsNoteEnabled;
    }

    public void setNoteEnabled(boolean enabled) {
        mIsNoteEnabled = enabled;
    }

    /** Highlights may be shared between students. */
    public boolean isHighStudStudEnabled() {
        return mIsHighStudStudEnabled;
    }

    public void setHighStudStudEnabled(boolean enabled) {
        mIsHighStudStudEnabled = enabled;
    }

    /** Highlights may be shared between teacher and students. */
    public boolean isHighTechStudEnabled() {
        return mIsHighTechStudEnabled;
    }

    public void setHighTechStudEnabled(boolean enabled) {
        mIsHighTechStudEnabled = enabled;
    }

    public boolean isNoteStudStudEnabled() {
        return mIsNoteStudStudEnabled;
    }

    public void setNoteStudStudEnabled(boolean enabled) {
        mIsNoteStudStudEnabled = enabled;
    }

    public boolean isNoteTechStudEnabled() {
        return mIsNoteTechStudEnabled;
    }

    public void setNoteTechStudEnabled(boolean enabled) {
        mIsNoteTechStudEnabled = enabled;
    }

    public boolean isAutoLogOffEnabled() {
        return mIsAutoLogOffEnabled;
    }

    public void setAutoLogOffEnabled(boolean enabled) {
        mIsAutoLogOffEnabled = enabled;
    }

    public boolean isUGCShareEnabled() {
        return mIsUGCShareEnabled;
    }

    public void setUGCShareEnabled(boolean enabled) {
        mIsUGCShareEnabled = enabled;
    }
}
