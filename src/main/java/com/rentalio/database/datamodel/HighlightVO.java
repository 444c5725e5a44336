/*
 * Holds one highlight. It records a character range on a page, an x/y point, an optional note, a
 * colour and a chapter name. It also carries sharing data: share-user ids, comments, creator, and
 * flags for note sharing, sync state, shared-data change and importance. The action status
 * defaults to "Y" and the mode to "N". Both lists are created with the object, so their getters
 * never return null. Every other field is null, 0 or false until it is set.
 */
package com.rentalio.database.datamodel;

import com.rentalio.kitaboocloud.datamodel.UserVO;

import java.util.ArrayList;

/**
 * A highlight (optionally with a sticky note) on a book page, with its sharing and comment data.
 */
public class HighlightVO {

    /**
     * Local row id and server UGC id, both longs.
     */
    private long mLocalID;
    private long mUgcID;
    private String mFolioID;
    private int mPageID;
    /**
     * Start and end character indexes of the highlighted range.
     */
    private int mStartIndex;
    private int mEndIndex;
    private String mNoteData;
    private String mDateTime;
    /**
     * Point kept as ints, unlike the float coordinates of BookMPOsVo.
     */
    private int mX;
    private int mY;
    private String mChapterName;
    /** "Y" for an accepted highlight (own ones), "N" for a shared one not yet accepted. */
    private String mActionTakenStatus = "Y";
    /** The highlighted words; written by setHighlightedText, read by getHighlightedData. */
    private String mHighlightedText;
    private boolean mIsNoteShared;
    private String mColor;
    /**
     * Read and written through getSyncStatus and setSyncStatus.
     */
    private boolean mIsSynced;
    private boolean mIsSharedDataChanged;
    private boolean mIsImportant;
    /**
     * Starts as "N", as in BookMarkVO.
     */
    private String mMode = "N";
    private UserVO mCreatedByUserVO;
    /**
     * Neither list has a setter; callers change the list returned by the getter, which is the
     * field itself.
     */
    private ArrayList<Integer> mUserShareColl = new ArrayList<Integer>();
    private ArrayList<CommentsVO> mCommentVos = new ArrayList<CommentsVO>();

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

    public String getFolioID() {
        return mFolioID;
    }

    public void setFolioID(String folioID) {
        this.mFolioID = folioID;
    }

    public int getPageID() {
        return mPageID;
    }

    public void setPageID(int pageID) {
        this.mPageID = pageID;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public void setStartIndex(int startIndex) {
        this.mStartIndex = startIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    public void setEndIndex(int endIndex) {
        this.mEndIndex = endIndex;
    }

    public String getNoteData() {
        return mNoteData;
    }

    public void setNoteData(String noteData) {
        this.mNoteData = noteData;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        this.mDateTime = dateTime;
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        this.mX = x;
    }

    public int getY() {
        return mY;
    }

    public void setY(int y) {
        this.mY = y;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterName(String chapterName) {
        this.mChapterName = chapterName;
    }

    public String getActionTakenStatus() {
        return mActionTakenStatus;
    }

    public void setActionTakenStatus(String actionTakenStatus) {
        this.mActionTakenStatus = actionTakenStatus;
    }

    public String getHighlightedData() {
        return mHighlightedText;
    }

    public void setHighlightedText(String highlightedText) {
        this.mHighlightedText = highlightedText;
    }

    public boolean isNoteShared() {
        return mIsNoteShared;
    }

    public void setNoteShared(boolean noteShared) {
        this.mIsNoteShared = noteShared;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    /**
     * Returns the synced flag; the name differs from the field.
     */
    public boolean getSyncStatus() {
        return mIsSynced;
    }

    public void setSyncStatus(boolean synced) {
        this.mIsSynced = synced;
    }

    public boolean isSharedDataChanged() {
        return mIsSharedDataChanged;
    }

    public void setSharedDataChanged(boolean changed) {
        this.mIsSharedDataChanged = changed;
    }

    public boolean isImportant() {
        return mIsImportant;
    }

    public void setImportant(boolean important) {
        this.mIsImportant = important;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        this.mMode = mode;
    }

    public UserVO getCreatedByUserVO() {
        return mCreatedByUserVO;
    }

    public void setCreatedByUserVO(UserVO userVO) {
        this.mCreatedByUserVO = userVO;
    }

    /** Ids of the users the highlight is shared with. */
    public ArrayList<Integer> getUserShareColl() {
        // Returns the live list, so changes made through it change this highlight.
        return mUserShareColl;
    }

    /**
     * Live list of comments; it starts empty.
     */
    public ArrayList<CommentsVO> getCommentVos() {
        return mCommentVos;
    }
}
