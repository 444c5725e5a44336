/*
 * Holds one book's catalogue details together with its download and unzip progress, so the same
 * object serves as the book record and as the downloadable item a downloader drives. State changes
 * arrive through setCurrentState, which stores the new BookState, adjusts the downloading flag and
 * calls one of the event callbacks; each callback reports the stored state to the single
 * DownloadListener. updateProgress records byte counts and reports through that same listener.
 * Preview download results go to a separate listener held through a SoftReference, so they reach
 * it only while it is still reachable.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboocloud.enums.AssetType;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;

public class UserBookVO implements IBook, IDownloadable, Cloneable
{
    private long mBookId;
    private String mMode;

    private String mTitle;
    private String mAuthorName;
    private String mDescription;
    private BookState mStatus;
    private boolean mBookDeleteMode;
    private int mVisitCount;

    private String mThumburl;

    private long mUserId;
    private String mClientId;

    private long mUserCategoryId;
    private String mCategoryName;

    private String mDownloadUrl;

    private String mChapterAccess;

    private String mCourseId;
    /**
     * Starts at NOT_STARTED, so a listener attached before any download sees NOT_STARTED.
     * setCurrentState is the usual way this changes, and every event callback reports whatever
     * value is stored here.
     */
    private BookState mState = BookState.NOT_STARTED;
    private AssetType mZipType;
    /**
     * Only one download listener is kept. Both setDownloadStateListener and setmListener overwrite
     * this field, and null turns notifications off.
     */
    private DownloadListener mListener;
    private boolean mIsDragging;
    private boolean mIsPrepackedBook = false;
    private boolean mIsClassAssociated = false;
    /**
     * Both version fields start at "1.0", so the two compare equal until a setter changes one of
     * them.
     */
    private String mPreviousBookVersion = "1.0";
    private String mUpdatedBookVersion = "1.0";
    /**
     * Set true by the first updateProgress call or through setPhysicalPackageAvailable. No state
     * change in this class clears it.
     */
    private boolean mIsPhysicalPackageAvailable = false;

    /**
     * Written only by updateProgress, in whatever unit the caller uses. Both stay 0 until the
     * first progress report.
     */
    private float mTotalSize;
    private float mCurrSize;

    private boolean mIsBookEncrypt = false;
    private String mDictionaryId;


    /**
     * The file size is kept as text with a default of "0" and is never parsed here.
     */
    private String mBookFileSize = "0";
    private String mReadItemId;


    /**
     * These metadata fields default to "" rather than null, so their getters return an empty
     * string until a value is set.
     */
    private String mCopyRightYear = "";
    private String mSeriesTitle = "";
    private String mDirection = "";
    private String mLocale = "";
    private String mArLevel = "";
    private String mLexileMeasure = "";
    private boolean mShowFolio;
    private String mInterestLevel = "";
    private String mPublisherName = "";

    private String mMetaDataPages = "";

    private int mMaxHighlight;
    private int mMaxWords;

    private String mIsbn;
    private int mPageCount;
    private EBookType mType;
    private String mAssetType;
    private String mSource;
    private String mFilePath;
    private int mCollectionID;
    private String mCollectionType;
    private String mCollectionTitle;
    private String mCollectionThumbnail;
    private Date mLastSyncDate;
    private boolean mUgcChangedStatus;
    private String mClassJsonList;
    /**
     * Books grouped under this one. The setter stores the caller's list as is, so later changes to
     * that list show up here.
     */
    private ArrayList<IBook> mBookLists;

    private ArrayList<IClass> mClassesList;
    /**
     * Set true by unzipCompleted. Within this class, only setBookDownloaded(false) clears it
     * again.
     */
    private boolean mIsBookDownloaded = false;

    /**
     * Changed by the error, DOWNLOADING, UNZIPPED, WAITING_TO_BE_IN_QUEUE, NOT_STARTED and
     * INITIALIZE branches of setCurrentState, and directly by the setisBookDownloading and
     * setmIsBookDownloading setters.
     */
    private boolean mIsBookDownloading = false;

    private String mPreviewURI;
    /**
     * A soft reference lets the garbage collector reclaim the preview listener, which then
     * silently stops receiving preview events.
     */
    private SoftReference<DownloadPreviewListener> mPreviewListener;

    /**
     * Creates both lists and blanks description and author, so those getters never start out null.
     * Title, ISBN and the remaining reference fields stay null until set.
     */
    public UserBookVO()
    {
        mClassesList = new ArrayList<IClass>();
        mDescription = "";
        mAuthorName = "";
        mBookLists = new ArrayList<IBook>();
    }

    @Override
    public void setBookChapterAccess(String chapterAccess) {
        mChapterAccess = chapterAccess;
    }

    @Override
    public String getBookChapterAccess() {
        return mChapterAccess;
    }

    @Override
    public int getMaxHighlight() {
        return mMaxHighlight;
    }

    @Override
    public void setMaxHighlight(int maxHighlight) {
        mMaxHighlight = maxHighlight;
    }

    @Override
    public int getMaxWords() {
        return mMaxWords;
    }

    @Override
    public void setMaxWords(int maxWords) {
        mMaxWords = maxWords;
    }


    @Override
    public boolean isBookEncrypt() {
        return mIsBookEncrypt;
    }

    @Override
    public void setBookEncrypt(boolean isEncrypt) {
        mIsBookEncrypt = isEncrypt;
    }

    @Override
    public String getBookFileSize() {
        return mBookFileSize;
    }

    @Override
    public void setDictionaryId(String dictionaryId) {
        mDictionaryId = dictionaryId;
    }

    @Override
    public String getDictionaryId() {
        return mDictionaryId;
    }


    /**
     * The value is stored unchanged, with no check that it is numeric.
     */
    @Override
    public void setBookFileSize(String bookFileSize) {
        mBookFileSize = bookFileSize;
    }



    @Override
    public void setReadItemId(String readerItem) {
        mReadItemId = readerItem;
    }

    @Override
    public String getReadItemId() {
        return mReadItemId;
    }


    @Override
    public void setBookAssetType(String bookAssetType) {
        mAssetType = bookAssetType;
    }

    @Override
    public String getBookAssetType() {
        return mAssetType;
    }

    @Override
    public void setBookMode(String mode) {
        mMode = mode;
    }

    @Override
    public String getBookMode() {
        return mMode;
    }

    @Override
    public void setBookSource(String source) {
        mSource = source;
    }

    @Override
    public String getBookSource() {
        return mSource;
    }

    @Override
    public void setBookFilePath(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public String getBookFilePath() {
        return mFilePath;
    }

    @Override
    public void setBookPages(int pages) {
        mPageCount = pages;
    }

    @Override
    public int getBookPages() {
        return mPageCount;
    }

    @Override
    public void setBookCollectionType(String collectionType) {
        mCollectionType = collectionType;
    }

    @Override
    public String getBookCollectionType() {
        return mCollectionType;
    }

    @Override
    public void setBookCollectionID(int collectionID) {
        mCollectionID = collectionID;
    }

    @Override
    public int getBookCollectionID() {
        return mCollectionID;
    }

    @Override
    public void setBookCollectionTitle(String title) {
        mCollectionTitle = title;
    }

    @Override
    public String getBookCollectionTitle() {
        return mCollectionTitle;
    }

    @Override
    public void setBookCollectionThumbnail(String thumbnail) {
        mCollectionThumbnail = thumbnail;
    }

    @Override
    public String getBookCollectionThumbnail() {
        return mCollectionThumbnail;
    }

    @Override
    public void setBookCollections(ArrayList<IBook> bookLists) {
        // Keeps the caller's list object itself, so later edits to that list change this book's
        // collections.
        mBookLists = bookLists;
    }

    @Override
    public ArrayList<IBook> getBookCollections() {
        return mBookLists;
    }

    public void setThumbURI(String thumbURI) {
        mThumburl = thumbURI;
    }

    @Override
    public String getBookISBN() {
        return mIsbn;
    }

    @Override
    public void setBookISBN(String ISBN) {
        mIsbn = ISBN;

    }


    /**
     * Returns the sync time as epoch milliseconds in decimal text, for example 1000 ms becomes
     * "1000", or null while no sync time is set.
     */
    @Override
    public String getLastSyncDate() {
        return mLastSyncDate == null ? null : mLastSyncDate.getTime() + "";
    }


    @Override
    public ArrayList<IClass> getClassList() {
        // Returns the live list, so callers that add or remove classes change this book's list
        // directly.
        return mClassesList;

    }

    public void setClassList(ArrayList<IClass> list) {
        mClassesList = list;
    }

    @Override
    public EBookType getBookType() {
        return mType;
    }

    public void setBookType(EBookType value) {
        mType = value;
    }

    @Override
    public String getDownloadURI() {
        return mDownloadUrl;
    }

    /**
     * Stores both values unchecked and reports the current state without changing it. For example,
     * updateProgress(512, 2048) during DOWNLOADING tells the listener DOWNLOADING, and getCurrSize
     * and getTotalSize then return 512 and 2048. It also marks the physical package as available.
     */
    @Override
    public void updateProgress(float current, float total) {
        mTotalSize = total;
        mCurrSize = current;
        mIsPhysicalPackageAvailable = true;
        updateListener();
    }

    /**
     * Sends mState and this book rather than the event that triggered the call, so the listener
     * reads details such as progress back through the getters. Nothing happens while no listener
     * is set.
     */
    private void updateListener() {
        if (mListener != null) {
            mListener.stateUpdated(mState, this);
        }
    }

    /**
     * None of these callbacks change mState. If one is called directly instead of through
     * setCurrentState, the listener receives the previous state.
     */
    @Override
    public void downloadStart() {
        updateListener();
    }

    @Override
    public void downloadCompleted() {
        updateListener();
    }

    @Override
    public void downloadInQueue() {
        updateListener();
    }

    @Override
    public void downloadError() {
        updateListener();
    }

    @Override
    public void unzipStart() {
        updateListener();

    }

    @Override
    public void unzipInQueue() {
        updateListener();

    }

    /**
     * The downloaded flag is set before notifying, so a listener that checks isBookDownloaded
     * during the UNZIPPED report already sees true.
     */
    @Override
    public void unzipCompleted() {
        setBookDownloaded(true);
        updateListener();
    }

    @Override
    public void unzipError() {
        updateListener();

    }

    @Override
    public void waitingToBeInQueue() {
        updateListener();
    }

    @Override
    public AssetType getAssetType() {
        return mZipType;
    }

    @Override
    public BookState getCurrentState() {
        return mState;

    }

    /**
     * The state must be stored before the switch, because each callback reports mState. Reversing
     * the order would send the listener the old state. A null state is stored first, and then the
     * switch throws NullPointerException.
     */
    @Override
    public void setCurrentState(BookState state) {
        mState = state;
        switch (mState) {
            case UNZIP_ERROR:
                mIsBookDownloading = false;
                this.unzipError();
                break;

            // COMPLETED leaves mIsBookDownloading as it was. Only the error, UNZIPPED,
            // WAITING_TO_BE_IN_QUEUE and NOT_STARTED branches clear it.
            case COMPLETED:
                this.downloadCompleted();
                break;

            // DOWNLOADED goes through downloadInQueue, so the listener receives DOWNLOADED, the
            // stored value, not IN_QUEUE.
            case DOWNLOADED:
                this.downloadInQueue();
                break;

            // DOWNLOADING only sets the flag and sends no notification. Ongoing progress reaches
            // the listener through updateProgress instead.
            case DOWNLOADING:
                mIsBookDownloading = true;
                break;

            case DOWNLOAD_ERROR:
                mIsBookDownloading = false;
                this.downloadError();
                break;

            case IN_QUEUE:
                this.downloadInQueue();
                break;

            case STARTED:
                this.downloadStart();
                break;

            // The flag is cleared before unzipCompleted runs, so at notification time
            // isBookDownloading is false and isBookDownloaded is true.
            case UNZIPPED:
                mIsBookDownloading = false;
                this.unzipCompleted();
                break;

            // UNZIPPING goes through unzipInQueue, and the listener receives UNZIPPING.
            case UNZIPPING:
                this.unzipInQueue();
                break;

            case WAITING_TO_BE_IN_QUEUE:
                mIsBookDownloading = false;
                this.waitingToBeInQueue();
                break;
            // NOT_STARTED clears the downloading flag and tells the listener the state once.
            case NOT_STARTED:
                mIsBookDownloading = false;
                updateListener();
                break;
            // INITIALIZE counts as downloading already, so isBookDownloading turns true here
            // before any progress arrives.
            case INITIALIZE:
                mIsBookDownloading = true;
                updateListener();
                break;
            // A state not listed above is still stored, but the flag is left alone and the
            // listener is not called.
            default:
                break;

        }

    }

    @Override
    public String getThumbURI() {

        return mThumburl;
    }

    public String getCourseId() {
        return mCourseId;
    }

    public void setCourseId(String _courseId) {
        mCourseId = _courseId;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String _description) {
        mDescription = _description;
    }

    /**
     * setBookID and setId both write the same identifier field.
     */
    @Override
    public void setBookID(long bookID) {
        mBookId = bookID;
    }

    @Override
    public boolean isBookDownloaded() {
        return mIsBookDownloaded;
    }

    @Override
    public boolean isBookDownloading() {
        return mIsBookDownloading;
    }

    public void setBookDownloaded(boolean mIsBookDownloaded) {
        this.mIsBookDownloaded = mIsBookDownloaded;
    }

    @Override
    public String getBookTitle() {

        return mTitle;
    }


    @Override
    public void setBookTitle(String bookTitle) {
        mTitle = bookTitle;
    }

    @Override
    public String getAuthorName() {
        return mAuthorName;
    }

    @Override
    public void setAuthorName(String authorName) {
        mAuthorName = authorName;
    }

    public void setVisitCount(int _visitCount) {
        mVisitCount = _visitCount;
    }

    public int getVisitCount() {
        return mVisitCount;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String _clientId) {
        mClientId = _clientId;
    }

    public long getuserId() {
        return mUserId;
    }

    public void setuserId(long _userId) {
        mUserId = _userId;
    }

    /**
     * Does the same as setBookID, without the interface override.
     */
    public void setId(long bookId) {
        mBookId = bookId;
    }


    /**
     * Replaces any earlier listener. Events fired before this call are not replayed.
     */
    @Override
    public void setDownloadStateListener(DownloadListener listener) {
        mListener = listener;
    }

    @Override
    public long getBookID() {
        return mBookId;
    }


    public boolean isBookDeleteMode() {
        return mBookDeleteMode;
    }

    public void setBookDeleteMode(boolean _bookDeleteMode) {
        mBookDeleteMode = _bookDeleteMode;
    }


    public void setDownloadURI(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public float getTotalSize() {
        return mTotalSize;
    }

    public float getCurrSize() {
        return mCurrSize;
    }

    @Override
    public long getCategoryID() {

        return mUserCategoryId;
    }

    @Override
    public void setCategoryID(long categoryID) {

        mUserCategoryId = categoryID;
    }

    public void setPrepackedBook(boolean _isPrepackedBook) {
        mIsPrepackedBook = _isPrepackedBook;
    }

    @Override
    public boolean IsPrepackedBook() {
        return mIsPrepackedBook;
    }

    public void setClassAssociated(boolean _isClassAssociated) {
        mIsClassAssociated = _isClassAssociated;
    }

    @Override
    public boolean IsClassAssociated() {
        return mIsClassAssociated;
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public void setDragging(boolean isDragging) {
        mIsDragging = isDragging;
    }

    public void setPreviousBookVersion(String mPreviousBookVersion) {
        this.mPreviousBookVersion = mPreviousBookVersion;
    }

    public void setUpdatedBookVersion(String mUpdatedBookVersion) {
        this.mUpdatedBookVersion = mUpdatedBookVersion;
    }

    @Override
    public String getPreviousBookVersion() {
        return mPreviousBookVersion;
    }

    @Override
    public String getUpdatedBookVersion() {
        return mUpdatedBookVersion;
    }

    /**
     * True once updateProgress has run at least once, or after an explicit set.
     */
    @Override
    public boolean IsPhysicalPackageAvailable() {

        return mIsPhysicalPackageAvailable;
    }

    public void setPhysicalPackageAvailable(boolean isPackageAvailable) {
        mIsPhysicalPackageAvailable = isPackageAvailable;

    }

    @Override
    public String getCategoryName() {
        return mCategoryName;
    }

    @Override
    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;

    }

    @Override
    public String getPreviewUri() {
        return mPreviewURI;

    }

    @Override
    public void setPreviewUri(String previewUri) {
        mPreviewURI = previewUri;

    }

    /**
     * Two checks are needed: no preview listener was ever set, or the one that was set has been
     * garbage collected. In either case the event is dropped.
     */
    @Override
    public void downloadPreviewCompleted() {

        if (mPreviewListener != null) {
            DownloadPreviewListener listener = mPreviewListener.get();
            if (listener != null) {
                listener.downloadPreviewCompleted(this);
            }
        }

    }

    @Override
    public void downloadPreviewError() {

        if (mPreviewListener != null) {
            DownloadPreviewListener listener = mPreviewListener.get();
            if (listener != null) {
                listener.downloadPreviewError(this);
            }
        }

    }

    /**
     * Each call wraps the listener in a new soft reference that replaces the old one. Passing null
     * leaves a reference to null, so preview events are skipped.
     */
    @Override
    public void setDownloadPreviewStateListener(DownloadPreviewListener listener) {
        mPreviewListener = new SoftReference<DownloadPreviewListener>(listener);

    }

    @Override
    public boolean IsUgcChanged() {

        return mUgcChangedStatus;
    }

    @Override
    public void setUgcChangedStatus(boolean ugcChangeStatus) {
        mUgcChangedStatus = ugcChangeStatus;

    }

    @Override
    public String getClassJsonList() {

        return mClassJsonList;
    }

    @Override
    public void setClassJsonList(String classJsonList) {
        mClassJsonList = classJsonList;
    }

    /**
     * This and setmIsBookDownloading write the flag directly, without going through
     * setCurrentState, so no listener is told and mState is unchanged.
     */
    public void setisBookDownloading(boolean mIsBookDownloading) {
        this.mIsBookDownloading = mIsBookDownloading;
    }

    /**
     * Returns the same flag as isBookDownloading.
     */
    public boolean ismIsBookDownloading() {
        return mIsBookDownloading;
    }

    public void setmIsBookDownloading(boolean mIsBookDownloading) {
        this.mIsBookDownloading = mIsBookDownloading;
    }

    public DownloadListener getmListener() {
        return mListener;
    }

    /**
     * Does the same as setDownloadStateListener, replacing the single listener.
     */
    public void setmListener(DownloadListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void setCopyRightYear(String copyRightYear) {
        mCopyRightYear = copyRightYear;

    }

    @Override
    public String getCopyRightYear() {

        return mCopyRightYear;
    }

    @Override
    public void setSeriesTitle(String seriesTitle) {
        mSeriesTitle = seriesTitle;

    }

    @Override
    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    @Override
    public void setDirection(String dir) {
        mDirection = dir;

    }

    @Override
    public String getDirection() {
        return mDirection;
    }

    @Override
    public void setLanguage(String locale) {
        mLocale = locale;
    }

    @Override
    public String getLanguage() {
        return mLocale;
    }

    @Override
    public void setARLevel(String arLevel) {
        mArLevel = arLevel;

    }

    @Override
    public String getARLevel() {
        return mArLevel;
    }

    @Override
    public void setLexileMeasure(String lexile) {
        mLexileMeasure = lexile;

    }

    @Override
    public String getLexileMeasure() {
        return mLexileMeasure;
    }

    @Override
    public void setShowFolio(boolean showFolio) {
        mShowFolio = showFolio;
    }

    @Override
    public boolean isShowFolio() {
        return mShowFolio;
    }

    @Override
    public void setInterestLevel(String interestLevel) {
        mInterestLevel = interestLevel;
    }

    @Override
    public String getInterestLevel() {
        return mInterestLevel;
    }

    @Override
    public void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }

    @Override
    public String getPublisherName() {
        return mPublisherName;
    }

    @Override
    public void setMetaDataPages(String pages) {
        mMetaDataPages = pages;

    }

    @Override
    public String getMetaDataPages() {
        return mMetaDataPages;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the class list, the collection list,
     * the download listener and the preview reference with the original. Because the class
     * implements Cloneable, the catch branch is not reached, and the null return does not happen
     * for this class.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

}
