/*
 * Mutable record of one highlight or note. The chapter (folio) and the word range locate it, the
 * UGC id and the sync flag go with it, and the share list, the creator and the comments carry
 * collaboration data. Only some fields get defaults in their declarations: mode "N", an empty
 * colour, action status "Y" and two empty lists. Every other field starts at the Java default of
 * 0, false or null until a setter runs.
 */
package com.rentalio.epubreader.datamodel;

import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;

import java.util.ArrayList;

/**
 * A highlight (optionally with a note) in an EPUB chapter. The chapter is the folio; the
 * highlighted words are given by their word index in the chapter text.
 */
public class HighlightVO {

    private int mId;
    private int mChapterId;
    private String mFolioID;
    private String mChapterName;
    /**
     * Declared long, unlike the int local id, so it can hold values beyond the int range.
     */
    private long mUgcID;
    private boolean mIsImportant;
    /**
     * Starts as "N" so a new object has a mode even when setMode is never called; any other value
     * comes from a caller.
     */
    private String mMode = "N";
    /**
     * Starts as an empty string rather than null, so the colour can be read as a string before any
     * colour is set.
     */
    private String mColor = "";
    /**
     * The start and end word indexes bound the highlighted words; nothing here enforces an order
     * between them.
     */
    private int mStartWordId;
    private int mEndWordId;
    private String mHighlightedText;
    private String mNoteData;
    private String mDateTime;
    /** "Y" for an accepted highlight (own ones), "N" for a shared one not yet accepted. */
    private String mActionTakenStatus = "Y";
    private boolean mIsSynced;
    private boolean mIsSharedDataChanged;
    private int mX;
    private int mY;
    private boolean mIsNoteShared;
    private UserVO mCreatedByUserVO;
    /**
     * Created once and handed out by reference from getUserShareColl, so callers add share ids
     * straight into this list; there is no setter to replace it.
     */
    private ArrayList<Integer> mUserShareColl = new ArrayList<Integer>();
    /**
     * Same ownership as the share list: callers append comments to the list returned by
     * getCommentVos.
     */
    private ArrayList<CommentsVO> mCommentVos = new ArrayList<CommentsVO>();

    /** Local row id (Highlight._id). */
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getChapterId() {
        return mChapterId;
    }

    public void setChapterId(int chapterId) {
        mChapterId = chapterId;
    }

    public String getFolioID() {
        return mFolioID;
    }

    public void setFolioID(String folioID) {
        mFolioID = folioID;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterName(String chapterName) {
        mChapterName = chapterName;
    }

    public long getUGCID() {
        return mUgcID;
    }

    public void setUGCID(long ugcID) {
        mUgcID = ugcID;
    }

    public boolean getIsImportant() {
        return mIsImportant;
    }

    public void setImportant(boolean important) {
        mIsImportant = important;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public int getStartWordId() {
        return mStartWordId;
    }

    public void setStartWordId(int startWordId) {
        mStartWordId = startWordId;
    }

    public int getEndWordId() {
        return mEndWordId;
    }

    public void setEndWordId(int endWordId) {
        mEndWordId = endWordId;
    }

    public String getHighlightedText() {
        return mHighlightedText;
    }

    public void setHighlightedText(String highlightedText) {
        mHighlightedText = highlightedText;
    }

    public String getNoteData() {
        return mNoteData;
    }

    public void setNoteData(String noteData) {
        mNoteData = noteData;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public String getActionTakenStatus() {
        return mActionTakenStatus;
    }

    public void setActionTakenStatus(String actionTakenStatus) {
        mActionTakenStatus = actionTakenStatus;
    }

    public boolean getSyncStatus() {
        return mIsSynced;
    }

    public void setSyncStatus(boolean synced) {
        mIsSynced = synced;
    }

    /**
     * A flag separate from the sync flag. Both start false and change only through their setters.
     */
    public boolean isSharedDataChanged() {
        return mIsSharedDataChanged;
    }

    public void setSharedDataChanged(boolean changed) {
        mIsSharedDataChanged = changed;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public boolean isNoteShared() {
        return mIsNoteShared;
    }

    public UserVO getCreatedByUserVO() {
        return mCreatedByUserVO;
    }

    public void setCreatedByUserVO(UserVO userVO) {
        mCreatedByUserVO = userVO;
    }

    /** Ids of the users the highlight is shared with (never null). */
    public ArrayList<Integer> getUserShareColl() {
        return mUserShareColl;
    }

    /** Comments on the note (never null). */
    public ArrayList<CommentsVO> getCommentVos() {
        return mCommentVos;
    }
}
