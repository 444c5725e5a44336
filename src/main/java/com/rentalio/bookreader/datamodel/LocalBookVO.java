/*
 * Holds the open book's state in one mutable object: ids and folder, the page list with the index
 * shown, time stamps, bar visibility, read-aloud mode, and flags that views set and read.
 * Navigation goes through setCurrentPageIndex, which checks the range and, when asked, calls the
 * single OnReaderChangeListener's onPageChanged. The toolbar and side-bar setters call
 * onBarsChanged with both flags. Popup listeners are kept without duplicates and are closed
 * together by closePopUp.
 */
package com.rentalio.bookreader.datamodel;

import com.rentalio.bookreader.listener.PopUpVisibilityListener;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboocloud.interfaces.IClass;

import java.util.ArrayList;
import java.util.List;

/**
 * The book open in the reader: its ids, its pages and the page shown, and the reader's state that
 * the page views share.
 */
public class LocalBookVO {

    public enum ReadAloudType {
        NONE, READ_TO_ME, AUTO_READ_ALOUD
    }

    /** Read-aloud states passed to notifyReadAloudStateChange. */
    public static final int READ_ALOUD_PLAYING = 1;
    public static final int READ_ALOUD_PAUSED = 2;
    public static final int READ_ALOUD_STOPPED = 3;

    /** The reader that shows the book; told when the page or its bars change. */
    public interface OnReaderChangeListener {
        void onPageChanged(int pageIndex);

        void onBarsChanged(boolean toolbarOpen, boolean sideBarVisible);
    }

    private long mBookID;
    private String mBookISBN = "";
    private String mBookTitle = "";
    private String mBookFolderPath = "";
    private ArrayList<IClass> mClassList = new ArrayList<IClass>();
    private ArrayList<UserPageVO> mPages = new ArrayList<UserPageVO>();
    /**
     * Index into mPages. It is also 0 when there are no pages, which is why getCurrentPage checks
     * for an empty list.
     */
    private int mCurrentPageIndex;
    private int mTempCurrentPageID;
    private String mStartTimeOnPage;
    private String mOpenTimeStamp;
    private boolean mToolbarOpen;
    private boolean mPentoolBarOpen;
    /**
     * Starts true, so the first onBarsChanged shows the prev and next buttons.
     */
    private boolean mSideBarVisible = true;
    private boolean mTeacherExclusive;
    private boolean mExternalMarkUpClicked;
    private boolean mCorrectAnswer;
    private boolean mAudioIsPlaying;
    /**
     * Starts stopped, so isReadAloudAudioPlaying is false until a state change arrives.
     */
    private int mReadAloudState = READ_ALOUD_STOPPED;
    private ReadAloudType mReadAloudType = ReadAloudType.NONE;
    private boolean mPreviousReadAloudType;
    private String mAudioBookType = "";
    private final ArrayList<PopUpVisibilityListener> mPopUpListeners = new ArrayList<PopUpVisibilityListener>();
    private OnReaderChangeListener mReaderListener;

    public long getBookID() {
        return mBookID;
    }

    public void setBookID(long bookID) {
        mBookID = bookID;
    }

    public String getBookISBN() {
        return mBookISBN;
    }

    public void setBookISBN(String isbn) {
        mBookISBN = isbn;
    }

    public String getBookTitle() {
        return mBookTitle;
    }

    public void setBookTitle(String title) {
        mBookTitle = title;
    }

    /** Folder of the unpacked book package. */
    public String getBookFolderPath() {
        return mBookFolderPath;
    }

    public void setBookFolderPath(String path) {
        mBookFolderPath = path;
    }

    public ArrayList<IClass> getClassList() {
        return mClassList;
    }

    public void setClassList(ArrayList<IClass> classList) {
        // A null list becomes an empty one, so callers can test isEmpty, as openBook does.
        mClassList = classList != null ? classList : new ArrayList<IClass>();
    }

    public ArrayList<UserPageVO> getPages() {
        return mPages;
    }

    public void setPages(ArrayList<UserPageVO> pages) {
        mPages = pages != null ? pages : new ArrayList<UserPageVO>();
        // A new page list resets the index to 0 without notifying the listener.
        mCurrentPageIndex = 0;
    }

    public void setReaderListener(OnReaderChangeListener listener) {
        mReaderListener = listener;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public UserPageVO getCurrentPage() {
        // Null when the book has no pages.
        return mPages.isEmpty() ? null : mPages.get(mCurrentPageIndex);
    }

    public String getCurrentFolioID() {
        UserPageVO page = getCurrentPage();
        return page != null ? page.getFolioID() : "";
    }

    /** Shows the page at the index; out-of-range indexes are ignored. */
    public void setCurrentPageIndex(int index, boolean notify) {
        // Out-of-range indexes are rejected without notice. With 10 pages, 10 and -1 both change
        // nothing, so a -1 from getPageIndexByPageID is harmless.
        if (index < 0 || index >= mPages.size())
            return;
        mCurrentPageIndex = index;
        // With notify false, the index moves but the reader does not redraw.
        if (notify && mReaderListener != null)
            mReaderListener.onPageChanged(index);
    }

    public int getPageIndexByPageID(int pageID) {
        for (int i = 0; i < mPages.size(); i++) {
            // Returns the first page with a matching id, or -1 when none matches.
            if (mPages.get(i).getPageID() == pageID)
                return i;
        }
        return -1;
    }

    /** Goes to the page with the id; source tells who asked (e.g. 28 tablet contents, 29 phone contents). */
    public void setCurrentPageByPageID(int pageID, boolean notify, int source) {
        // An unknown id gives -1, which setCurrentPageIndex ignores.
        setCurrentPageIndex(getPageIndexByPageID(pageID), notify);
    }

    public void setCurrentPageByDisplayNum(String displayNum, boolean notify) {
        for (int i = 0; i < mPages.size(); i++) {
            // The folio must match exactly. With no match, nothing changes and no listener is
            // called.
            if (mPages.get(i).getFolioID().equals(displayNum)) {
                setCurrentPageIndex(i, notify);
                return;
            }
        }
    }

    /** Folio (display number) of the page with the id, "" when the book has no such page. */
    public String getCurrPageDisplayNumByPageID(int pageID) {
        int index = getPageIndexByPageID(pageID);
        return index < 0 ? "" : mPages.get(index).getFolioID();
    }

    public List<Integer> getPageCollPageID() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Ids are listed in page order.
        for (UserPageVO page : mPages)
            ids.add(page.getPageID());
        return ids;
    }

    /** The page with the id when it is the one shown, else null. */
    public UserPageVO getVisiblePageByPageID(int pageID) {
        // Only the page currently shown can match.
        UserPageVO page = getCurrentPage();
        return page != null && page.getPageID() == pageID ? page : null;
    }

    public int getTempCurrentPageID() {
        return mTempCurrentPageID;
    }

    public void setTempCurrentPageID(int pageID) {
        mTempCurrentPageID = pageID;
    }

    public String getStartTimeOnPage() {
        return mStartTimeOnPage;
    }

    public void setStartTimeOnPage(String time) {
        mStartTimeOnPage = time;
    }

    public String getOpenTimeStamp() {
        return mOpenTimeStamp;
    }

    public void setOpenTimeStamp(String time) {
        mOpenTimeStamp = time;
    }

    public void addPopUpVisibilityListener(PopUpVisibilityListener listener) {
        // The contains check means adding the same listener twice has no further effect.
        if (!mPopUpListeners.contains(listener))
            mPopUpListeners.add(listener);
    }

    public void removePopUpVisibilityListener(PopUpVisibilityListener listener) {
        mPopUpListeners.remove(listener);
    }

    /** Asks every registered popup to close. */
    public void closePopUp() {
        // Iterating over a copy lets a listener remove itself inside closePopUp without breaking
        // the loop.
        for (PopUpVisibilityListener listener : new ArrayList<PopUpVisibilityListener>(mPopUpListeners))
            listener.closePopUp();
    }

    public boolean isToolbarOpen() {
        return mToolbarOpen;
    }

    public void setToolbarOpen(boolean open) {
        mToolbarOpen = open;
        // The listener is notified on every call, even if the value did not change, and gets both
        // flags.
        if (mReaderListener != null)
            mReaderListener.onBarsChanged(mToolbarOpen, mSideBarVisible);
    }

    public boolean getPentoolBarOpen() {
        return mPentoolBarOpen;
    }

    public void setPentoolBarOpen(boolean open) {
        mPentoolBarOpen = open;
    }

    public boolean isSideBarVisible() {
        return mSideBarVisible;
    }

    public void setSideBarVisibility(boolean visible) {
        mSideBarVisible = visible;
        // Same as setToolbarOpen: both flags are passed on every call.
        if (mReaderListener != null)
            mReaderListener.onBarsChanged(mToolbarOpen, mSideBarVisible);
    }

    public boolean isTeacherExclusive() {
        return mTeacherExclusive;
    }

    public void setTeacherExclusive(boolean teacherExclusive) {
        mTeacherExclusive = teacherExclusive;
    }

    public boolean isExternalMarkUpClicked() {
        return mExternalMarkUpClicked;
    }

    public void setExternalMarkUpClicked(boolean clicked) {
        mExternalMarkUpClicked = clicked;
    }

    public boolean isCorrectAnswer() {
        return mCorrectAnswer;
    }

    public void setCorrectAnswer(boolean correct) {
        mCorrectAnswer = correct;
    }

    public boolean isAudioIsPlaying() {
        return mAudioIsPlaying;
    }

    public void setAudioIsPlaying(boolean playing) {
        mAudioIsPlaying = playing;
    }

    /** Book-level audio kind, e.g. "Auto Read Aloud"; "" when the book has none. */
    public String getAudioBookType() {
        return mAudioBookType;
    }

    public void setAudioBookType(String type) {
        // Null becomes "", so getAudioBookType never returns null from this setter.
        mAudioBookType = type != null ? type : "";
    }

    public ReadAloudType getReadAloudType() {
        return mReadAloudType;
    }

    public void setReadAloudType(ReadAloudType type) {
        mReadAloudType = type;
    }

    public boolean isPreviousReadAloudType() {
        return mPreviousReadAloudType;
    }

    public void setPreviousReadAloudType(boolean previous) {
        mPreviousReadAloudType = previous;
    }

    public boolean isIsReadAloudAutoPlay() {
        // Derived from the read-aloud type; there is no separate flag.
        return mReadAloudType == ReadAloudType.AUTO_READ_ALOUD;
    }

    public boolean isReadToMe() {
        return mReadAloudType == ReadAloudType.READ_TO_ME;
    }

    public boolean isReadAloudAudioPlaying() {
        // True only for READ_ALOUD_PLAYING; paused, stopped and any other value give false.
        return mReadAloudState == READ_ALOUD_PLAYING;
    }

    public void notifyReadAloudStateChange(int state) {
        // Any int is stored; only READ_ALOUD_PLAYING is compared against it.
        mReadAloudState = state;
    }
}
