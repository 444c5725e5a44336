/*
 * Holds, in a single instance made on the first getInstance call, state that the shelf and reader
 * screens read and write through plain getters and setters: shelf flags, the book and renderer
 * open in the reader, the tap mode, popup and link flags, layout sizes and shared collections.
 * Only getInstance is synchronized; the fields have no other locking. The two collections are
 * created once and the same objects are returned on every call, so callers change them in place.
 * The YouTube listener is a single slot, so adding a listener replaces the one before it.
 */
package com.rentalio.bookreader.notifier;

import android.graphics.RectF;

import pagerenderer.PageRenderer;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.listener.YoutubeChangeListener;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * State shared between the shelf and the reader for the running app.
 */
public class GlobalDataManager {

    /** What a tap on the page does. */
    public enum PlayerState {
        NAVIGATION, PEN_ENABLE, PEN_DISABLE, STICKYNOTE, SEARCH
    }

    private static GlobalDataManager mInstance;
    private boolean mBookReaderOpen;
    private boolean mLtifirstlaunch;

    // shelf
    private long mCurrentSelectedBookId;
    private boolean mIsFromBookThumbClick;
    private boolean mIsThroughCamera;
    private boolean mIsBookClicked;
    private boolean mBookDescriptionScrolling;
    private DownloadListener mDownloadListener;
    private JSONArray mPenColors;

    // reader
    private LocalBookVO mLocalBookData = new LocalBookVO();
    private PageRenderer mPdfDoc;
    /**
     * The reader starts in NAVIGATION until setCurrMode changes it.
     */
    private PlayerState mCurrMode = PlayerState.NAVIGATION;
    private boolean mReviewMode;
    private boolean mAnyPopupVisible;
    private boolean mAnyLinkClicked;
    private boolean mAutoPlay;
    /**
     * mAutoFling is the only flag that starts true; the other booleans start false.
     */
    private boolean mAutoFling = true;
    private long mTocSelectLinkId;
    private LinkVO mLastClickedLinkVo;
    private String mActiveMPOToolTip;
    private RectF mCurrAudioSyncRect;
    private int mScreenOrientation;
    private int mPagesContainerWidth;
    private int mPagesContainerHeight;
    /**
     * Final and created once; getAssessmentPenMarks returns this same list, and callers fill and
     * clear it.
     */
    private final ArrayList<UserPageVO> mAssessmentPenMarks = new ArrayList<UserPageVO>();
    /**
     * A LinkedHashSet keeps views in the order they were added and holds each view only once, even
     * when callMPOPlayer is called again for the same view.
     */
    private final Collection<LinkView> mPageLinkViewCollection = new LinkedHashSet<LinkView>();
    private YoutubeChangeListener mCloseYoutubeChangeListener;

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized GlobalDataManager getInstance() {
        if (mInstance == null)
            mInstance = new GlobalDataManager();
        return mInstance;
    }

    public boolean getBookReaderOpen() {
        return mBookReaderOpen;
    }

    public void setBookReaderOpen(boolean bookReaderOpen) {
        mBookReaderOpen = bookReaderOpen;
    }

    public boolean isLtifirstlaunch() {
        return mLtifirstlaunch;
    }

    public void setLtifirstlaunch(boolean ltifirstlaunch) {
        mLtifirstlaunch = ltifirstlaunch;
    }

    public long getCurrentSelectedBookId() {
        return mCurrentSelectedBookId;
    }

    public void setCurrentSelectedBookId(long bookId) {
        mCurrentSelectedBookId = bookId;
    }

    public boolean isFromBookThumbClick() {
        return mIsFromBookThumbClick;
    }

    public void setIsFromBookThumbClick(boolean fromBookThumbClick) {
        mIsFromBookThumbClick = fromBookThumbClick;
    }

    public boolean mIsThroughCamera() {
        return mIsThroughCamera;
    }

    public void setmIsThroughCamera(boolean throughCamera) {
        mIsThroughCamera = throughCamera;
    }

    public boolean isBookClicked() {
        return mIsBookClicked;
    }

    public void setIsBookClicked(boolean bookClicked) {
        mIsBookClicked = bookClicked;
    }

    public boolean ismBookDescriptionScrolling() {
        return mBookDescriptionScrolling;
    }

    public void setmBookDescriptionScrolling(boolean scrolling) {
        mBookDescriptionScrolling = scrolling;
    }

    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    public JSONArray getPenColors() {
        return mPenColors;
    }

    public void setPenColors(JSONArray penColors) {
        mPenColors = penColors;
    }

    /** The book open in the reader. */
    public LocalBookVO getLocalBookData() {
        return mLocalBookData;
    }

    public void setLocalBookData(LocalBookVO localBookData) {
        mLocalBookData = localBookData;
    }

    public PageRenderer getPdfDoc() {
        return mPdfDoc;
    }

    public void setPdfDoc(PageRenderer pdfDoc) {
        mPdfDoc = pdfDoc;
    }

    public PlayerState getCurrMode() {
        return mCurrMode;
    }

    public void setCurrMode(PlayerState mode) {
        mCurrMode = mode;
    }

    public boolean isReviewMode() {
        return mReviewMode;
    }

    public void setReviewMode(boolean reviewMode) {
        mReviewMode = reviewMode;
    }

    public boolean IsAnyPopupVisible() {
        return mAnyPopupVisible;
    }

    public void setAnyPopupVisible(boolean visible) {
        mAnyPopupVisible = visible;
    }

    public boolean IsAnyLinkClicked() {
        return mAnyLinkClicked;
    }

    public void setAnyLinkClicked(boolean clicked) {
        mAnyLinkClicked = clicked;
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public boolean isAutoFling() {
        return mAutoFling;
    }

    public void setAutoFling(boolean autoFling) {
        mAutoFling = autoFling;
    }

    public long getTocSelectLinkId() {
        return mTocSelectLinkId;
    }

    public void setTocSelectLinkId(long linkId) {
        mTocSelectLinkId = linkId;
    }

    public LinkVO getLastClickedLinkVo() {
        return mLastClickedLinkVo;
    }

    public void setLastClickedLinkVo(LinkVO vo) {
        mLastClickedLinkVo = vo;
    }

    public String getActiveMPOToolTip() {
        return mActiveMPOToolTip;
    }

    /** Marks the tapped MPO link as the active one; its view shows the selected look. */
    public void callMPOPlayer(LinkVO vo, LinkView view) {
        // vo must not be null. A null view only changes the active tooltip and leaves the
        // collection as it is.
        mActiveMPOToolTip = vo.getTooltip();
        if (view != null)
            mPageLinkViewCollection.add(view);
    }

    public RectF getCurrAudioSyncRect() {
        return mCurrAudioSyncRect;
    }

    public void setCurrAudioSyncRect(RectF rect) {
        mCurrAudioSyncRect = rect;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public void setScreenOrientation(int orientation) {
        mScreenOrientation = orientation;
    }

    public int getPagesContainerWidth() {
        return mPagesContainerWidth;
    }

    public int getPagesContainerHeight() {
        return mPagesContainerHeight;
    }

    /**
     * Width and height are always set together, so the two getters return values stored by the
     * same call.
     */
    public void setPagesContainerSize(int width, int height) {
        mPagesContainerWidth = width;
        mPagesContainerHeight = height;
    }

    /** Pages of the learner's work shown in review mode. */
    public ArrayList<UserPageVO> getAssessmentPenMarks() {
        return mAssessmentPenMarks;
    }

    /** Link views of the shown page. */
    public Collection<LinkView> getPageLinkViewCollection() {
        return mPageLinkViewCollection;
    }

    public void addCloseYoutubeChangeListener(YoutubeChangeListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and
        // removeCloseYoutubeChangeListener clears whichever listener is stored.
        mCloseYoutubeChangeListener = listener;
    }

    public void removeCloseYoutubeChangeListener() {
        mCloseYoutubeChangeListener = null;
    }

    /** Closes the inline YouTube player that is open, if any. */
    public void notifyCloseYoutubeChange() {
        // Does nothing when no listener is set.
        if (mCloseYoutubeChangeListener != null)
            mCloseYoutubeChangeListener.closeYoutubePlayer();
    }
}
