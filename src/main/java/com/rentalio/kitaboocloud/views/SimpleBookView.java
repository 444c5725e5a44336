package com.rentalio.kitaboocloud.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.SafeAsyncTask;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.epubreader.InitBook;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.KitabooCorporate;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.YoutubeViewActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.CalculateSizeCompleteListener;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.task.CalculateFileSize;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BookView provides a set of functions related to a particular book.
 */
public class SimpleBookView extends RelativeLayout implements IDestroyable, View.OnClickListener,
        DownloadCompleteListener, OnDialogOkActionListner,
        IServiceResponseListener,
        BookShelfViewHelper.OnDeleteFinishListener,
        DownloadListener {

    /**
     * Adapter that owns this tile; onClick writes its lastClickedItem and calls
     * notifyDataSetChanged so the list redraws with this position selected.
     */
    private final KitabooCorporate.BookAdapter mBookAdapter;
    private ImageView mBookThumbImage;

    private TextView mMoreInfo;
    private View mArrowSelector;

    /**
     * Circular progress ring; it switches between indeterminate mode (waiting or queued) and
     * determinate mode (downloading), and it is hidden on pause, error, unzip and completion.
     */
    MobileCircularProgressButton mDownloadprogressbarBtn;
    /**
     * Percentage text beside the ring, e.g. "25%"; it also serves as the anchor view for several
     * OK alerts.
     */
    TextView mTvProgress;

    /**
     * Book bound by the last setData call with a non-null argument; it stays null until then, and
     * only onClick checks for null before using it.
     */
    private UserBookVO mBookDao;

    /**
     * Adapter position from the last setData call; onClick passes it to the preview and stores it
     * as the adapter's lastClickedItem.
     */
    private int mPosition;

    /**
     * Spinner shown while a book is removed from its last category; both onDeleteFinish overloads
     * dismiss it.
     */
    private ProgressDialog mDialog;
    private UserSettingVO mUserSettingVO;
    private FrameLayout mFramLayout;
    private LinearLayout mLinearLayout;
    LrImageLoader mLrImageLoader;
    /**
     * Directory under the book root path where setData looks for a thumbnail file named after the
     * book ID with a ".png" suffix.
     */
    private String extractFolder = Constants.ALLBOOKROOTPATH +
            File.separator + "thumbnailcache";
    private ImageDownloader mImageDownloader;
    private RelativeLayout mMoreInfoLayout;
    private FrameLayout mMaskOverlay;


    private TextView mUpdateBookTV;
    private TextView mIconToIdentify;
    private TextView mBookTitle;
    private BookShelfViewHelper mShelfmodel;
    /**
     * Holds the most recent file-size task; each download completion replaces it with a new
     * instance.
     */
    private CalculateFileSize mCalculateFileSize;
    /**
     * Holds the most recent post-download task; each download completion replaces it with a new
     * instance.
     */
    private PerformPostDownloadTask mPerformPostDownloadTask;
    /**
     * Bundled text font, loaded in init and applied to the title only when the header font setting
     * is non-empty.
     */
    private Typeface customTypeFace;

    /**
     * Context from the constructor; elsewhere it is cast to Activity and to KitabooCorporate, so
     * the view must be created with that activity.
     */
    private Context mContext;


    /**
     * @param context Object of Context
     */
    public SimpleBookView(final Context context, KitabooCorporate.BookAdapter bookAdapter) {
        super(context);
        mContext = context;
        mBookAdapter = bookAdapter;
        // init reads user settings through mContext, so it must run after mContext is assigned.
        init();
    }

    /**
     * Create BookView except data.
     */
    private void init() {

        // Inflating into this view attaches the layout as its children; every findViewById below
        // depends on this running first.
        LayoutInflater.from(getContext()).inflate(R.layout.book_layout_simple, this);
        set_bookThumbImage((ImageView) findViewById(R.id.bookThumbImage));

        // Settings are read once here; setData later takes the shelf title colour from this
        // snapshot rather than reading the settings again.
        mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
        mUpdateBookTV = (TextView) findViewById(R.id.bookUpdateTV);
        mBookTitle = (TextView) findViewById(R.id.bookTitle);
        mTvProgress = (TextView) findViewById(R.id.tvProgress);
        mFramLayout = (FrameLayout) findViewById(R.id.maincontainer);

        mLinearLayout = (LinearLayout) findViewById(R.id.rootlayoutbookview);
        mMoreInfoLayout = (RelativeLayout) findViewById(R.id.moreInfo_layout);
        mMoreInfo = (TextView) findViewById(R.id.moreInfo);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and that
        // would abort building the view.
        mMoreInfoLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getBookShelfIconsColor()));
        mIconToIdentify = (TextView) findViewById(R.id.icontoidentify);
        mMaskOverlay = (FrameLayout) findViewById(R.id.maskOverlay);
        setArrowSelector(findViewById(R.id.arrowSelector));
        mDownloadprogressbarBtn = (MobileCircularProgressButton) findViewById(R.id.circularProgress);
        // setUpIconFonts writes to mUpdateBookTV and mIconToIdentify, so it must come after both
        // lookups above.
        setUpIconFonts();
        mShelfmodel = new BookShelfViewHelper();
        // onClick tells these two targets apart by comparing the clicked view's identity with
        // mMoreInfoLayout and mBookThumbImage.
        mMoreInfoLayout.setOnClickListener(this);
        mBookThumbImage.setOnClickListener(this);

        customTypeFace = Typefaces.get(mContext, mContext.getResources().getString(
                R.string.text_font_file));


        // A non-empty header font setting switches the title to the bundled text font; its value
        // is only tested for emptiness.
        if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
            setCustomTypeFace();
        }



    }

    private void setCustomTypeFace() {

        mBookTitle.setTypeface(customTypeFace);

    }

    /**
     * Both badge views show glyphs from the icon font file; setAllCaps(false) stops the upper-case
     * transform, which would replace the glyph characters with different ones.
     */
    private void setUpIconFonts() {
        Typeface typeFace;
        typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));

        mUpdateBookTV.setTypeface(typeFace);
        mUpdateBookTV.setAllCaps(false);
        // The update glyph is only the starting text; setData replaces the badge text and
        // visibility for each bound book.
        mUpdateBookTV.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
        mUpdateBookTV.setTextColor(ShelfUIConstants.SHELF_BOOK_UPDATE_IC__TEXTCOLOR);

        mIconToIdentify.setTypeface(typeFace);
        mIconToIdentify.setAllCaps(false);
        mIconToIdentify.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);

    }

    /**
     * Set data in to ui.
     *
     * @param dao      Book data.
     * @param position Item position.
     */
    public void setData(final IBook dao, final int position) {
        // A null argument changes nothing, so the tile keeps showing whatever was bound before.
        if (dao != null) {
            mBookDao = (UserBookVO) dao;
            // After this the book reports its state changes to stateUpdated, which acts only while
            // that book equals mBookDao.
            mBookDao.setDownloadStateListener(this);

            // The placeholder is set first so an earlier book's thumbnail is not shown while the
            // new one loads.
            get_bookThumbImage().setImageResource(R.drawable.placeholder);
            boolean isBookUpdateAvailable = false;
            // Any case-insensitive difference between the two versions counts as an update,
            // whichever is higher; for example previous "1.0" and updated "1.1" gives true.
            if (!mBookDao.getPreviousBookVersion().equalsIgnoreCase(mBookDao.getUpdatedBookVersion()))
                isBookUpdateAvailable = true;

            mUpdateBookTV.setVisibility(View.GONE);
            mBookTitle.setTextColor(android.graphics.Color.parseColor(mUserSettingVO.getBookShelfUsertxt()));
            mBookTitle.setText(mBookDao.getBookTitle());

            // Badge rules in order of priority: a video asset gets the "L" glyph and the video
            // icon, then a downloaded book with an update gets the update glyph, and otherwise the
            // download state decides; the video branch does not touch the mask overlay.
            if (mBookDao.getBookAssetType() != null && mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString())) {
                mUpdateBookTV.setVisibility(View.VISIBLE);
                mUpdateBookTV.setText("L");
                mIconToIdentify.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);

            }

            else if (isBookUpdateAvailable && mBookDao.isBookDownloaded()) {

                mUpdateBookTV.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
                mUpdateBookTV.setVisibility(View.VISIBLE);
            } else {
                // A book that is not downloaded shows the download glyph and is dimmed by the mask
                // overlay; a downloaded, current book shows neither.
                if (!mBookDao.isBookDownloaded()) {
                    mUpdateBookTV.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
                    mUpdateBookTV.setVisibility(View.VISIBLE);
                    mMaskOverlay.setVisibility(View.VISIBLE);
                } else {
                    mUpdateBookTV.setVisibility(View.GONE);
                    mMaskOverlay.setVisibility(View.GONE);
                }
            }




            mPosition = position;
            try {
                File cachedImageFile = new File(extractFolder, mBookDao.getBookID() + ".png");
                // A new loader is made on every bind; display is keyed by book ID and falls back
                // to the placeholder drawable.
                mLrImageLoader = new LrImageLoader(mContext);

                // Without a thumbnail URI the placeholder set above stays in place.
                if (mBookDao.getThumbURI() != null && !mBookDao.getThumbURI().isEmpty()) {
                    get_bookThumbImage().setTag(mBookDao.getThumbURI());
                    mLrImageLoader.display(mBookDao.getBookID(), mBookDao.getThumbURI(), get_bookThumbImage(), R.drawable.placeholder);
                }
            } catch (Exception ex) {
                // Adding "" turns a null exception message into the text "null", so Log.d always
                // gets a String; the tile then falls back to the placeholder.
                Log.d("Image", ex.getMessage() + "");
                get_bookThumbImage().setImageResource(R.drawable.placeholder);
            }
            // A book being dragged is made INVISIBLE rather than GONE, so its slot keeps its size
            // in the layout.
            if (mBookDao.isDragging()) {
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Returns the bound book, or null if setData has not yet received a non-null book.
     */
    public IBook getData() {
        return mBookDao;
    }

    /**
     * Destroy all component's object of item layout.
     */
    @Override
    public void destroy() {
    }

    /**
     * Get Book image
     *
     * @return book thumbnail ImageView
     */
    public ImageView get_bookThumbImage() {
        return mBookThumbImage;
    }

    /**
     * Set book image.
     *
     * @param bookImage Image object of book.
     */
    public void set_bookThumbImage(final ImageView bookImage) {
        this.mBookThumbImage = bookImage;
    }

    /**
     * Get arrow selector.
     *
     * @return arrow selector view
     */
    public View getArrowSelector() {
        return mArrowSelector;
    }

    public FrameLayout getFramLayout() {
        return mFramLayout;
    }

    public LinearLayout getLinearLayout() {
        return mLinearLayout;
    }

    /**
     * Set arrow selector.
     *
     * @param arrowSelector Arrow selector view.
     */
    public void setArrowSelector(final View arrowSelector) {
        this.mArrowSelector = arrowSelector;
    }

    /**
     * Refresh runnable hook; not used by this view.
     *
     * @param refreshRunnable Refresh runnable.
     */
    public void setRefreshRunnable(final Runnable refreshRunnable) {

    }

    /**
     * The more-info strip selects the tile and opens a preview; a thumbnail tap opens or downloads
     * the book, but only while no reader is flagged open.
     */
    @Override
    public void onClick(final View v) {

        if (v == mMoreInfoLayout) {
            // lastClickedItem is set before notifyDataSetChanged so the redraw that follows
            // already sees the new selection.
            mBookAdapter.lastClickedItem = mPosition;
            mBookAdapter.notifyDataSetChanged();
            ((KitabooCorporate) mContext).initiatePreviewOpen(mPosition, mBookDao);
        } else if (v == mBookThumbImage && !GlobalDataManager.getInstance().getBookReaderOpen()) {
            if (mBookDao != null) {
                // An online video opens with no download, and a downloaded book whose versions
                // match opens directly; every other case goes to onBookClicked, e.g. a downloaded
                // book with versions "2" and "3" is downloaded again.
                if (mBookDao.getBookAssetType() != null && mBookDao.getBookMode() != null && mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString()) && mBookDao.getBookMode().equalsIgnoreCase("Online"))
                    openBook();
                else if (mBookDao.getPreviousBookVersion().equalsIgnoreCase(mBookDao.getUpdatedBookVersion()) && mBookDao.isBookDownloaded())
                    openBook();
                else onBookClicked();
            }
        }
    }

    /**
     * Root download folder, created the first time a download starts with storage permission and
     * then kept for the life of this view.
     */
    File rootDir=null;

    /**
     * Starts showing an indeterminate ring and hides the badge at once, then either finalises a
     * package already on disk, starts a download from an idle state, or stops a download that is
     * active.
     */
    private void onBookClicked() {
        mTvProgress.setText("");
        mDownloadprogressbarBtn.setVisibility(View.VISIBLE);

        mDownloadprogressbarBtn.setIndeterminateProgressMode(true);

        mUpdateBookTV.setVisibility(View.GONE);

        final UserBookVO userbookVo = mBookDao;
        // Both asset-type flags come from getBookAssetType, so the bound book must have a non-null
        // asset type here; EPUB is compared ignoring case, VIDEO exactly.
        boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(userbookVo.getBookID(),
                userbookVo.getBookISBN(), userbookVo.getBookAssetType().equalsIgnoreCase(EBookType.EPUB.toString()),
                userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString()));
        boolean isBookUpdateAvailable = false;
        if (!userbookVo.getPreviousBookVersion().equalsIgnoreCase(userbookVo.getUpdatedBookVersion()))
            isBookUpdateAvailable = true;

        // A package on disk with no update skips downloading; downloadCompleted with mode true
        // goes straight to licence consumption and finalising.
        if (!isBookPackageMissing && !isBookUpdateAvailable) {
            downloadCompleted(userbookVo, true);
        } else if (userbookVo.getCurrentState() == BookState.NOT_STARTED ||
                userbookVo.getCurrentState() == BookState.PAUSED ||
                userbookVo.getCurrentState() == BookState.DOWNLOAD_ERROR ||
                userbookVo.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE) {
            // Offline, only an alert anchored on the progress text is shown and the book's state
            // is not changed.
            if (Utils.isOnline(mContext)) {
                // INITIALIZE is set before the permission check; the INITIALIZE case in
                // stateUpdated changes nothing on screen.
                userbookVo.setCurrentState(BookState.INITIALIZE);
                if (!userbookVo.isBookDownloaded() || isBookUpdateAvailable) {
                    // The permission checked is element 1 of PERMISSIONS_STORAGE, so that array
                    // needs at least two entries.
                    if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mContext,
                            Constants.PERMISSIONS_STORAGE[1])) {
                        if (rootDir == null) {
                            // The folder sits in the app-specific external files directory: the
                            // path of getExternalFilesDir("") followed by "/" and the root folder
                            // name.
                            rootDir = new File(
                                    mContext.getExternalFilesDir("")
                                            + "/" + Constants.getROOTFOLDER());
                            if (!rootDir.exists()) {
                                rootDir.mkdirs();
                            }
                        }
                                // This is the only caller and always passes true, so the size
                                // dialog shows the remaining size (total minus bytes already on
                                // disk), not the full size.
                                downloadBookwithPermission(true, userbookVo);
                    } else {
                        // The state goes back to NOT_STARTED and request code 1 is used; this view
                        // has no permission-result handler, so after a grant the user has to tap
                        // again.
                        userbookVo.setCurrentState(BookState.NOT_STARTED);
                        ActivityCompat.requestPermissions((Activity) mContext, Constants.PERMISSIONS_STORAGE,
                                1);
                    }
                }
            } else {
                DialogUtils.showOKAlert(mTvProgress, 1, mContext, getResources().getString(R.string.alert_title), getResources().getString(R.string.no_internet), null);
            }
        } else if (userbookVo.getCurrentState() != BookState.NOT_STARTED && userbookVo.getCurrentState() != BookState.WAITING_TO_BE_IN_QUEUE) {
            // Reached for every active state, such as DOWNLOADING or IN_QUEUE, so a tap during a
            // download calls stopDownload.
            DownloadController.getInstance(mContext).getDownloadManager().stopDownload(userbookVo);
        }
    }

    /**
     * Marks the book WAITING_TO_BE_IN_QUEUE and the download manager as running, then asks for the
     * download URL with the user token; a "DEFAULT" book type is sent as "ANDROID" and any other
     * type by its own name.
     */
    private void downloadBookwithPermission(final boolean wasPaused, final UserBookVO userbookVo) {
        userbookVo.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
        DownloadController.getInstance(mContext).getDownloadManager().setIsRunning(true);
        KitabooServiceAPI.getObject().getServiceAdapter().getUserBookDownload(
                userbookVo.getBookID(),
                UserController.getInstance(mContext).getUserVO().getToken(), mBookDao.getBookType().toString().equalsIgnoreCase("DEFAULT") ? "ANDROID" : mBookDao.getBookType().toString(), new IServiceResponseListener() {

                    @Override
                    public void requestCompleted(final IServiceResponse response) {
                        // The download service is expected to answer with a
                        // BookDownloadServiceResponse; any other response type would fail this
                        // cast.
                        final BookDownloadServiceResponse responseObj = (BookDownloadServiceResponse) response;
                        // When this setting is on and the dialog is built, proceedDownloadBook
                        // runs only from the dialog's positive button. That dialog is built only
                        // when getFileSize is non-empty and show_download_file_size is true.
                        // Otherwise the download is queued straight away.
                        if (UserController.getInstance(getContext()).getUserSettings().ismBookDownloadSizePopup()) {
                            if (!responseObj.getFileSize().isEmpty() && getResources().getBoolean(R.bool.show_download_file_size)) {
                                String msg;
                                // Mobile data and Wi-Fi use different message strings; each has a
                                // video and a book variant.
                                if (Utils.isMobileData(mContext)) {
                                    // Remaining size for video is fileSize minus the partial file,
                                    // shown with DecimalFormat "##.##", e.g. 10.0 − 3.333 →
                                    // "6.67"; the extension is ".tar" if the URL contains it, else
                                    // ".zip".
                                    if (mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString()))
                                        msg = String.format(getResources().getString(R.string.video_download_alert), wasPaused ? new DecimalFormat("##.##").format(Double.parseDouble(responseObj.getFileSize()) - Utils.getDownloadedZipFileSize(userbookVo.getBookID() + "", userbookVo.getBookISBN(), responseObj.getBookURL().contains(".tar") ? ".tar" : ".zip")) : responseObj.getFileSize());
                                    else
                                        msg = String.format(getResources().getString(R.string.book_download_alert), wasPaused ? (Double.parseDouble(responseObj.getFileSize()) - Utils.getDownloadedZipFileSize(userbookVo.getBookID() + "", userbookVo.getBookISBN(), responseObj.getBookURL().contains(".zip") ? ".zip" : ".tar")) : responseObj.getFileSize());
                                } else {
                                    if (mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString()))
                                        msg = String.format(getResources().getString(R.string.video_download_alert_wifi), wasPaused ? new DecimalFormat("##.##").format(Double.parseDouble(responseObj.getFileSize()) - Utils.getDownloadedZipFileSize(userbookVo.getBookID() + "", userbookVo.getBookISBN(), responseObj.getBookURL().contains(".tar") ? ".tar" : ".zip")) : responseObj.getFileSize());
                                    else
                                        msg = String.format(getResources().getString(R.string.book_download_alert_wifi), wasPaused ? (Double.parseDouble(responseObj.getFileSize()) - Utils.getDownloadedZipFileSize(userbookVo.getBookID() + "", userbookVo.getBookISBN(), responseObj.getBookURL().contains(".zip") ? ".zip" : ".tar")) : responseObj.getFileSize());
                                }
                                // Confirming queues the download; declining only puts the book
                                // back to NOT_STARTED.
                                DialogUtils.showYesNoAlert(new View(mContext), mContext, "", msg, new OnDialogYesNoActionListner() {
                                    @Override
                                    public void onPostiveClick(Object v) {
                                        proceedDownloadBook(responseObj);
                                    }

                                    @Override
                                    public void onNegativeClick(Object v) {
                                        userbookVo.setCurrentState(BookState.NOT_STARTED);
                                    }
                                });
                            } else proceedDownloadBook(responseObj);
                        } else proceedDownloadBook(responseObj);
                    }

                    // The URL has to be stored on the book before addToQue; this view is passed as
                    // the listener that receives downloadCompleted and downloadIntrrupted.
                    private void proceedDownloadBook(BookDownloadServiceResponse responseObj) {
                        userbookVo.setDownloadURI(responseObj.getBookURL());
                        DownloadController.getInstance(mContext).getDownloadManager().addToQue(userbookVo, UserController.getInstance(mContext).getUserVO().getUserID(), SimpleBookView.this);
                    }

                    @Override
                    public void requestErrorOccured(final ServiceException response) {
                        // A failed URL request puts the book back to NOT_STARTED and clears the
                        // manager's running flag that downloadBookwithPermission set.
                        userbookVo.setCurrentState(BookState.NOT_STARTED);
                        DownloadController.getInstance(mContext).getDownloadManager().setIsRunning(false);

                        final ServiceException exceptionObj = response;

                        try {
                            if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {
                                // Only the first invalid-field entry is read; with several
                                // entries, the map's iteration order decides which code is
                                // handled.
                                final Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
                                // Only code 103 is told apart. With auto log-off on it ends the
                                // session. Otherwise a token refresh is requested with this
                                // view as listener and the failed call's request type as the
                                // callback type.
                                if (UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == 103) {
                                    showSessionExpiredAlert();
                                } else if (entry.getValue() == 103) {
                                    KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(
                                            UserController.getInstance(mContext).getUserVO().getToken(), response.getResponseRequestType().toString(), SimpleBookView.this);
                                } else if (exceptionObj.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
                                    // A failed token refresh shows the session-expired toast; any
                                    // other code is shown as the message getMessageForError
                                    // returns for it.
                                    DialogUtils.displayToast(mContext, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
                                } else
                                    DialogUtils.displayToast(mContext, Utils.getMessageForError(mContext, entry.getValue()), Toast.LENGTH_LONG, Gravity.CENTER);

                            } else
                                DialogUtils.displayToast(mContext, response.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                        } catch (Exception ex) {
                            // If handling the error throws, a generic unavailable toast is shown,
                            // worded for video or for a book by asset type.
                            if (mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString()))
                                DialogUtils.displayToast(mContext, getResources().getString(R.string.ERROR_VIDEO_UNAVAILABLE), Toast.LENGTH_SHORT, Gravity.CENTER);
                            else
                                DialogUtils.displayToast(mContext, getResources().getString(R.string.ERROR_BOOK_UNAVAILABLE), Toast.LENGTH_SHORT, Gravity.CENTER);

                            if (Constants.IS_DEBUG_ENABLED)
                                ex.printStackTrace();
                        }


                    }
                }
        );
    }

    /**
     * The alert only has an OK action; OK logs the current user out in the database by user ID and
     * then starts the launcher activity.
     */
    private void showSessionExpiredAlert() {
        DialogUtils.showOKAlert(new View(mContext), 1, mContext, getResources().getString(R.string.alert_title), getResources().getString(R.string.alert_session_expired), new OnDialogOkActionListner() {

            @Override
            public void onOKClick(View v) {
                DBController.getInstance(mContext).
                        getManager().logoutUserByID(UserController.getInstance(mContext).getUserVO().getUserID());

                Utils.startLauncherActivity(mContext);

            }
        });


    }

    /**
     * Events with a null state, or for a book other than the bound one, are ignored; bookvo itself
     * must not be null because equals is called on it.
     */
    @Override
    public void stateUpdated(final BookState state, final IBook bookvo) {
        if (state != null && bookvo.equals(mBookDao)) {
            switch (state) {
                case INITIALIZE:

                    break;
                case DOWNLOADING:
                    onDownloading();
                    break;
                case DOWNLOADED:
                    onDownloaded();
                    break;
                case DOWNLOAD_ERROR:
                    onDownloadingError();
                    break;
                case UNZIPPING:
                    onUnzipping();
                    break;
                case UNZIP_ERROR:
                    onUnzippingError();
                    break;
                case UNZIPPED:
                    onUnzipped();
                    break;
                case COMPLETED:
                    onDownloadCompleted();
                    break;
                case PAUSED:
                    onDownloadingPause();
                    break;
                case NOT_STARTED:
                    onDownloadingNotStarted();
                    break;
                case IN_QUEUE:
                    onInQueue();
                    break;
                case WAITING_TO_BE_IN_QUEUE:
                    onWaitingToBeInQueue();
                    break;
                case STARTED:
                    onDownloadingStarted();
                    break;
            }
        }
    }

    /**
     * percentDone is current / total × 100, e.g. 25 of 200 gives 12.5; an online video is forced
     * to 100 so its ring counts as finished at once.
     */
    public void setProgress(final float current, final float total) {

        float percentDone = (current / total) * 100f;

        if (mBookDao.getBookAssetType() != null && mBookDao.getBookMode() != null && mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString()) && mBookDao.getBookMode().equalsIgnoreCase("Online"))
            percentDone = 100f;

        // Negative values from onDownloadingNotStarted (−3 or −2) are passed to the ring
        // unchanged.
        mDownloadprogressbarBtn.setProgress(percentDone);

        // Zero and negative values, including those from onDownloadingNotStarted, hide the text;
        // any positive value shows it.
        if (percentDone <= 0f) {
            mTvProgress.setVisibility(GONE);
        } else if (percentDone > 0f) {
            mTvProgress.setVisibility(VISIBLE);

        } else {
            mTvProgress.setText("" + percentDone);
        }

        // An exact float comparison; 100/100 from onUnzipped and any online video reach it, and
        // then the text is hidden and the ring made INVISIBLE.
        if (percentDone == 100f) {


            if (mBookDao.getBookAssetType() != null && mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString()) && mBookDao.getBookMode() != null && mBookDao.getBookMode().equalsIgnoreCase("Online")) {

            }

            mTvProgress.setVisibility(GONE);

            mDownloadprogressbarBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * Waiting for the queue: the text stays visible and the ring spins with no percentage.
     */
    private void onWaitingToBeInQueue() {
        mTvProgress.setVisibility(View.VISIBLE);
        mDownloadprogressbarBtn.setIndeterminateProgressMode(true);
    }

    private void onInQueue() {
        // Clearing the text stops a percentage from an earlier run showing while the book is
        // queued.
        mTvProgress.setText("");
        mTvProgress.setVisibility(VISIBLE);
        mDownloadprogressbarBtn.setIndeterminateProgressMode(true);
    }

    /**
     * On completion the ring leaves indeterminate mode and the mask is lifted; the ring's
     * visibility is not changed here.
     */
    private void onDownloadCompleted() {

        mTvProgress.setVisibility(View.VISIBLE);
        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mMaskOverlay.setVisibility(View.GONE);

    }

    /**
     * Draws determinate progress from the book's byte counts and hides the badge while the
     * download runs.
     */
    private void onDownloading() {

        mUpdateBookTV.setVisibility(View.GONE);

        float prog = 0;
        float tot = 0;

        if (mBookDao != null) {
            prog = mBookDao.getCurrSize();
            tot = mBookDao.getTotalSize();
        }

        mDownloadprogressbarBtn.setVisibility(View.VISIBLE);
        mDownloadprogressbarBtn.invalidate();
        mDownloadprogressbarBtn.requestFocus();

        // The ring's value is prog / tot × 100, e.g. 512 of 2048 gives 25.
        mDownloadprogressbarBtn.setProgress((prog / tot) * 100f);

        // The text is written only once some bytes have arrived, so at zero it keeps the empty
        // text set by onBookClicked or onInQueue; "%.0f" rounds, e.g. 33.33 gives "33%".
        if (prog > 0) {
            float val = (prog / tot) * 100f;
            mTvProgress.setText(String.format("%.0f", val) + "%");
        }

        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mTvProgress.setVisibility(View.VISIBLE);
    }

    /**
     * An error hides the ring and text, brings back the mask and the badge with its last glyph,
     * and shows the download-interrupted alert.
     */
    private void onDownloadingError() {

        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mDownloadprogressbarBtn.setVisibility(GONE);
        mTvProgress.setVisibility(GONE);
        mMaskOverlay.setVisibility(View.VISIBLE);
        mUpdateBookTV.setVisibility(View.VISIBLE);

        DialogUtils.showOKAlert(mTvProgress, 1, mContext, this.getResources().getString(R.string.alert_title), this.getResources().getString(R.string.alert_download_intrupt), null);
    }

    private void onDownloaded() {

        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mTvProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the idle look back, then picks a progress value by case: −3 for a downloaded book with
     * an update, −2 if the physical package is available, otherwise 0.
     */
    private void onDownloadingNotStarted() {

        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mDownloadprogressbarBtn.setVisibility(GONE);
        mTvProgress.setVisibility(GONE);

        mMaskOverlay.setVisibility(View.VISIBLE);
        mUpdateBookTV.setVisibility(View.VISIBLE);

        boolean isBookUpdateAvailable = false;
        if (!mBookDao.getPreviousBookVersion().equalsIgnoreCase(mBookDao.getUpdatedBookVersion()))
            isBookUpdateAvailable = true;

        if (isBookUpdateAvailable && mBookDao.isBookDownloaded()) {
            setProgress(-3f, 100);
        } else if (mBookDao.IsPhysicalPackageAvailable())
            setProgress(-2f, 100);
        else setProgress(0f, 100);


    }

    private void onDownloadingStarted() {
        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mTvProgress.setVisibility(View.VISIBLE);
    }

    /**
     * A pause hides the ring, sets its progress to −2 and shows the pause glyph on the badge over
     * the mask.
     */
    private void onDownloadingPause() {
        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mDownloadprogressbarBtn.setVisibility(GONE);
        mTvProgress.setVisibility(GONE);
        mDownloadprogressbarBtn.setProgress(-2f);
        mMaskOverlay.setVisibility(View.VISIBLE);
        mUpdateBookTV.setVisibility(View.VISIBLE);
        mUpdateBookTV.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);

    }

    /**
     * While unzipping, both the ring and the text are hidden.
     */
    private void onUnzipping() {

        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mDownloadprogressbarBtn.setVisibility(GONE);
        mTvProgress.setVisibility(GONE);
    }

    /**
     * The ring is made visible and then setProgress(100, 100) hides it again as INVISIBLE, so it
     * ends hidden at full progress with the mask lifted.
     */
    private void onUnzipped() {
        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mTvProgress.setVisibility(View.GONE);
        mMaskOverlay.setVisibility(View.GONE);
        mDownloadprogressbarBtn.setVisibility(VISIBLE);
        setProgress(100f, 100);
    }

    private void onUnzippingError() {
        mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
        mTvProgress.setVisibility(GONE);
    }

    /**
     * Opens a video in the player, or a book folder in a reader, but only with storage permission;
     * without it, it requests permission with request code 2.
     */
    private void openBook() {
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1])) {

            // The flag is set before any launch. Only the EPUB path, the missing-folder dialog and
            // an online video that cannot be launched clear it here.
            GlobalDataManager.getInstance().setBookReaderOpen(true);
            // Every video goes to LinkVideoPlayer except one whose source is "Youtube", which goes
            // to YoutubeViewActivity; the bundle flags below are shared by all of them.
            if (mBookDao.getBookAssetType() != null && mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString())) {
                Intent intent = new Intent(mContext, LinkVideoPlayer.class);
                Bundle b = new Bundle();
                b.putBoolean("isOriantationLocked", false);
                b.putBoolean("isBookshelfLaunch", true);
                b.putBoolean("isInline", false);
                b.putBoolean("isPlaying", true);
                b.putLong("bookID", mBookDao.getBookID());
                // "Online" is matched exactly and with case here, whereas onClick matches it
                // ignoring case.
                if (mBookDao.getBookMode() == null || !mBookDao.getBookMode().equals("Online")) {
                    File parentDir = new File(Utils.getBookFolderPathCompat(mBookDao.getBookID() + "", mBookDao.getBookISBN()));
                    // listFiles returns null for a missing folder, and then the loop is skipped;
                    // otherwise the first file whose MIME type contains "video" is used, in
                    // whatever order listFiles returns.
                    File videoFile = null, files[] = parentDir.listFiles();

                    if (files != null) for (File f : files) {
                        String steMimeType = Utils.getMimeType(f.getAbsolutePath());
                        if (steMimeType.contains("video")) {
                            videoFile = f;
                            break;
                        }
                    }
                    // With no video file found, neither videopath nor isOnline is added, but the
                    // player is still started.
                    if (videoFile != null) {
                        b.putString("videopath", videoFile.getAbsolutePath());
                        b.putBoolean("isOnline", false);
                    }
                    // The local video is started with startActivity, so no result returns to the
                    // activity.
                    b.putString("streamType", LinkVO.LinkType.VIDEO.toString());
                    intent.putExtras(b);
                    ((Activity) mContext).startActivity(intent);
                } else {
                    // cID stays null when there is no class list or its first entry is null; a
                    // first class with a null or empty ID gives "0".
                    String cID = null;

                    if (mBookDao.getClassList() != null && mBookDao.getClassList().get(0) != null) {
                        cID = mBookDao.getClassList().get(0).getID();
                        if (cID == null || cID.isEmpty())
                            cID = "0";
                    }
                    if (mBookDao.getBookSource() != null && mBookDao.getBookSource().equalsIgnoreCase("Youtube")) {
                        // The lookbehind needs "watch?v=", "/videos/" or "embed/" and then takes
                        // characters up to '#', '&' or '?', e.g. ".../watch?v=abc123&t=5" gives
                        // "abc123".
                        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
                        Pattern compiledPattern = Pattern.compile(pattern);
                        Matcher matcher = compiledPattern.matcher(mBookDao.getBookFilePath());

                        // With no match nothing is launched and the reader-open flag is cleared,
                        // so taps work again.
                        if (matcher.find()) {
                            Intent i = new Intent(mContext, YoutubeViewActivity.class);
                            i.putExtra("VideoID", matcher.group());
                            i.putExtra("classID", cID);
                            i.putExtra("bookID", mBookDao.getBookID());
                            // The shared bundle is copied onto the YouTube intent as well,
                            // alongside the video ID, class ID and book ID extras.
                            i.putExtras(b);
                            mContext.startActivity(i);
                        } else GlobalDataManager.getInstance().setBookReaderOpen(false);
                    } else if (mBookDao.getBookSource() != null && mBookDao.getBookSource().equalsIgnoreCase("Kaltura")) {
                        // The stored file path is passed as the stream location with the
                        // KALTURASTREAMING type; the player is started for a result with request
                        // code 1.
                        b.putString("videopath", mBookDao.getBookFilePath());
                        b.putBoolean("isOnline", true);
                        b.putString("streamType", LinkVO.LinkType.KALTURASTREAMING.toString());
                        b.putString("classID", cID);
                        intent.putExtras(b);
                        ((Activity) mContext).startActivityForResult(intent, 1);
                    } else if (mBookDao.getBookSource() != null && mBookDao.getBookSource().equalsIgnoreCase("Vimeo")) {
                        // Only the last path segment is kept, with "/" in front, e.g. a path
                        // "a/b/12345" gives "/12345".
                        Uri uri = (new Uri.Builder().path(mBookDao.getBookFilePath())).build();
                        String data = "/" + uri.getLastPathSegment();
                        b.putString("videopath", data);
                        b.putBoolean("isOnline", true);
                        b.putString("streamType", LinkVO.LinkType.VIMEO_VIDEO.toString());
                        b.putString("classID", cID);
                        intent.putExtras(b);
                        ((Activity) mContext).startActivityForResult(intent, 1);
                    } else {
                        // A source string that matches none of the three cases launches nothing
                        // and clears the flag.
                        GlobalDataManager.getInstance().setBookReaderOpen(false);
                    }
                }


            } else {

                // Both the path and the type come from the book's ID and ISBN; the type is read
                // from assets/xml-bin/eBook.xml before the folder is checked.
                final String path = Utils.getBookFolderPathCompat(mBookDao.getBookID() + "", mBookDao.getBookISBN());
                final EBookType type = com.rentalio.bookreader.utils.Utils.readBookTypeFromXMLFile(path + "/assets/xml-bin/eBook.xml");
                // A background sync is started only for a folder that exists and a book that is
                // neither EPUB nor prepacked, and it starts before the reader is launched.
                if ((new File(path)).exists() && !mBookDao.getBookAssetType().equalsIgnoreCase("EPUB") && !mBookDao.IsPrepackedBook()) {
                    KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(mBookDao.getBookID(), UserController.getInstance(mContext).getUserVO().getUserID());
                }
                // Despite its name this Runnable does not run on a new thread; run() is called
                // directly below, on the calling thread.
                Runnable openBookThread = new Runnable() {

                    @Override
                    public void run() {
                        Rect r = new Rect();
                        Intent subActivity = null;

                        // The reader class comes from the "myPrefs" PLAYER_TYPE preference,
                        // compared ignoring case; an empty or unknown value leaves subActivity
                        // null unless the EPUB branch below replaces it.
                        String strPlayerType = Utils.getSharedPreferenceStringValue(mContext, "myPrefs", Constants.PLAYER_TYPE, "");
                        if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
                            subActivity = new Intent(mContext, KitabooMobilePlayer.class);
                        } else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
                            subActivity = new Intent(mContext, KitabooEnterpriseReader.class);
                        } else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_OLD.toString())) {
                            subActivity = new Intent(mContext, KitabooBookReader.class);
                        }

                        if (new File(path).exists()) {
                            // An EPUB opens in InitBook, which gets the user's identity and the
                            // annotation, sharing and auto-log-off settings as extras.
                            if (mBookDao.getBookAssetType().equalsIgnoreCase("EPUB")) {
                                GlobalDataManager.getInstance().setBookReaderOpen(false);
                                subActivity = new Intent(mContext, InitBook.class);
                                subActivity.putExtra("userToken", UserController.getInstance(mContext).getUserVO().getToken());
                                subActivity.putExtra("clientID", UserController.getInstance(mContext).getUserVO().getClientID());
                                subActivity.putExtra("roleName", UserController.getInstance(mContext).getUserVO().getRoleName());
                                subActivity.putExtra("firstName", UserController.getInstance(mContext).getUserVO().getFirstName());
                                subActivity.putExtra("id", UserController.getInstance(mContext).getUserVO().getUserID());

                                subActivity.putExtra("isEncrypt", mBookDao.isBookEncrypt());
                                subActivity.putExtra("userName", UserController.getInstance(mContext).getUserVO().getUserName());
                                subActivity.putExtra("lastName", UserController.getInstance(mContext).getUserVO().getLastName());
                                subActivity.putExtra("isHighlightEnabled",
                                        UserController.getInstance(mContext).getUserSettings().getIsHighlightEnabled());
                                subActivity.putExtra("isNoteEnabled",
                                        UserController.getInstance(mContext).getUserSettings().getIsNoteEnabled());
                                subActivity.putExtra("isHighStudStudEnabled",
                                        UserController.getInstance(mContext).getUserSettings().isHighlightStudentStudentEnable());
                                subActivity.putExtra("isHighTechStudEnabled",
                                        UserController.getInstance(mContext).getUserSettings().isHighlightTeacherStudentEnable());
                                subActivity.putExtra("isNoteStudStudEnabled",
                                        UserController.getInstance(mContext).getUserSettings().isNoteStudentStudentEnable());
                                subActivity.putExtra("isNoteTechStudEnabled",
                                        UserController.getInstance(mContext).getUserSettings().isNoteTeacherStudentEnable());
                                subActivity.putExtra("isAutoLogOffEnabled",
                                        UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled());
                                subActivity.putExtra("isUGCShareEnabled", UserController.getInstance(mContext).getUserSettings().getIsUgcShareEnabled());
                            }


                            // r is a new, empty Rect, so the left, top, width and height extras
                            // below are all 0.
                            final int orientation = getResources().getConfiguration().orientation;

                            // These extras go to every reader, EPUB included; type comes from the
                            // XML read above, so toString needs it to be non-null.
                            subActivity.putExtra(".orientation", orientation)
                                    .putExtra(".left", r.left).putExtra(".top", r.top)
                                    .putExtra(".width", r.width())
                                    .putExtra(".height", r.height())
                                    .putExtra("isbn", mBookDao.getBookISBN())
                                    .putExtra("rootPath", path)
                                    .putExtra("booktype", type.toString())
                                    .putExtra("title", mBookDao.getBookTitle())
                                    .putExtra("bookid",
                                            mBookDao.getBookID()).putExtra("dictid",
                                            mBookDao.getDictionaryId())
                                    .putExtra("prepackedbook", mBookDao.IsPrepackedBook())
                                    .putExtra("classAssociated", mBookDao.IsClassAssociated())
                                    .putExtra("bookversion", mBookDao.getUpdatedBookVersion())
                                    .putExtra("bookMaxHeighlights", mBookDao.getMaxHighlight())
                                    .putExtra("bookMaxWords", mBookDao.getMaxWords());
                            ((Activity) mContext).startActivityForResult(
                                    subActivity, 1002);
                            ((Activity) mContext).overridePendingTransition(0, 0);
                        } else {
                            // A missing folder asks the user, with the book passed as the dialog's
                            // object: yes resets the book and downloads it again through
                            // onBookClicked, no only resets it; both clear the reader-open flag.
                            DialogUtils.showYesNoAlert(mBookDao, mContext, mContext.getResources().getString(R.string.book_error),
                                    mContext.getResources().getString(R.string.error_in_open_book), new OnDialogYesNoActionListner() {

                                        @Override
                                        public void onPostiveClick(Object v) {
                                            IBook vo = (IBook) v;
                                            GlobalDataManager.getInstance().setBookReaderOpen(false);
                                            restoreBookState(vo);
                                            onBookClicked();
                                        }

                                        @Override
                                        public void onNegativeClick(Object v) {
                                            IBook vo = (IBook) v;
                                            GlobalDataManager.getInstance().setBookReaderOpen(false);
                                            restoreBookState(vo);

                                        }
                                    });

                        }

                    }

                };
                // Runs the block right away on the current thread.
                openBookThread.run();
            }
        } else {
            ActivityCompat.requestPermissions((Activity) mContext, Constants.PERMISSIONS_STORAGE, 2);
        }

    }


    /**
     * mode true means a package is already in place and the licence has to be reported first; mode
     * false goes straight to finalising.
     */
    @Override
    public void downloadCompleted(final IDownloadable sender, final boolean mode) {

        final UserBookVO tmpBook = (UserBookVO) sender;

        if (mode) {
            if (!Utils.isOnline(mContext)) {
                // Offline with mode true, only an alert appears, with this view as its OK
                // listener; onOKClick does nothing, so nothing is finalised.
                DialogUtils.showOKAlert(new View(mContext), 1, mContext, getResources().getString(R.string.alert_title), getResources().getString(R.string.no_internet), this);
            } else {
                // The platform string follows the same "DEFAULT" → "ANDROID" mapping as the
                // download request.
                KitabooServiceAPI.getObject().getServiceAdapter().bookLicenceConsumed(UserController.getInstance(mContext).getUserVO().getToken(), tmpBook.getBookID(), tmpBook.getBookType().toString().equalsIgnoreCase("DEFAULT") ? "ANDROID" : tmpBook.getBookType().toString(), new IServiceResponseListener() {

                    @Override
                    public void requestErrorOccured(ServiceException exeption) {
                        // A failed licence report still finalises the book: the state is set to
                        // UNZIPPED, the post-download task runs, and file-size calculation lifts
                        // the mask when it finishes.
                        tmpBook.setCurrentState(BookState.UNZIPPED);
                        mPerformPostDownloadTask = new PerformPostDownloadTask();
                        mPerformPostDownloadTask.execute(tmpBook);
                        mCalculateFileSize = new CalculateFileSize(mContext, new CalculateSizeCompleteListener() {

                            @Override
                            public void filesSizeCalculated(String filesize) {
                                mMaskOverlay.setVisibility(View.GONE);
                            }
                        });

                        mCalculateFileSize.execute(tmpBook);


                        if (exeption != null) {
                            final ServiceException exceptionObj = exeption;
                            if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {
                                final Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
                                // Code 103 with auto log-off ends the session; code 911 marks the
                                // book DOWNLOADED and sets its downloaded flag; any other code is
                                // shown as a toast.
                                if (UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == 103) {
                                    showSessionExpiredAlert();
                                } else if (entry.getValue() == 911) {
                                    tmpBook.setCurrentState(BookState.DOWNLOADED);
                                    tmpBook.setBookDownloaded(true);
                                } else
                                    DialogUtils.displayToast(mContext, Utils.getMessageForError(mContext, entry.getValue()), Toast.LENGTH_LONG, Gravity.CENTER);
                            }
                        }

                    }

                    @Override
                    public void requestCompleted(final IServiceResponse response) {
                        tmpBook.setCurrentState(BookState.UNZIPPED);
                        mPerformPostDownloadTask = new PerformPostDownloadTask();
                        mPerformPostDownloadTask.execute(tmpBook);
                        mCalculateFileSize = new CalculateFileSize(mContext, new CalculateSizeCompleteListener() {

                            @Override
                            public void filesSizeCalculated(String filesize) {
                                mMaskOverlay.setVisibility(View.GONE);
                            }
                        });

                        mCalculateFileSize.execute(tmpBook);

                        // If the response is a token refresh, the new token is saved to the
                        // database after finalising has started.
                        if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
                            final RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
                            DBController.getInstance(mContext).getManager().updateUserToken(responseObj.getUserVO());
                        }
                    }
                });
            }
        } else {
            // mode false finalises with no licence call and no network check.
            mPerformPostDownloadTask = new PerformPostDownloadTask();
            mPerformPostDownloadTask.execute(tmpBook);
            mCalculateFileSize = new CalculateFileSize(mContext, new CalculateSizeCompleteListener() {

                @Override
                public void filesSizeCalculated(String filesize) {
                    mMaskOverlay.setVisibility(View.GONE);
                }
            });
            mCalculateFileSize.execute(tmpBook);
        }
    }

    /**
     * Makes the updated version current unless the download failed, then records the download;
     * e.g. previous "1.0" and updated "1.1" both become "1.1", so later taps open the book.
     */
    private class PerformPostDownloadTask extends SafeAsyncTask<UserBookVO, Void, UserBookVO> {

        @Override
        protected UserBookVO doInBackground(final UserBookVO... params) {
            if (params[0].getCurrentState() != BookState.DOWNLOAD_ERROR) {
                params[0].setPreviousBookVersion(params[0].getUpdatedBookVersion());
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(final UserBookVO result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the background step; it marks the book downloaded for
            // the current user and refreshes the selection preview in the host activity.
            DBController.getInstance(mContext).getManager().
                    setBookDownloaded(result.getBookID(), UserController.getInstance(mContext).getUserVO().getUserID(), true);

            ((KitabooCorporate) mContext).updateSelectionPreview(result);


        }

        @Override
        public int getPriority() {
            return 1;
        }
    }

    @Override
    public void downloadIntrrupted(final IDownloadable sender) {
    }

    @Override
    public void onOKClick(final View v) {
    }

    /**
     * A token refresh saves the new token, and if the failed call was a download request it tries
     * again through onBookClicked; any other successful response starts onDeleteClick on the bound
     * book.
     */
    @Override
    public void requestCompleted(final IServiceResponse response) {
        if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
            final RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
            DBController.getInstance(mContext).getManager().updateUserToken(responseObj.getUserVO());
            if (responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.DOWNLOADREQUEST.toString())) {
                onBookClicked();
            }
        } else if (response.isSuccess()) {
            onDeleteClick(mBookDao);
        }
    }

    /**
     * Code 103 with auto log-off ends the session; otherwise code 103 requests a refresh only when
     * the failed call was not itself a refresh, so a failed refresh does not start another one;
     * other codes are ignored.
     */
    @Override
    public void requestErrorOccured(ServiceException exeption) {
        if (exeption != null) {
            final ServiceException exceptionObj = exeption;
            if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {
                final Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
                if (UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == 103) {
                    showSessionExpiredAlert();
                } else {
                    if (entry.getValue() == 103 && exeption.getResponseRequestType() != Constants.SERVICETYPES.REFRESH_USER_TOKEN) {
                        KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(
                                UserController.getInstance(mContext).getUserVO().getToken(), exeption.getResponseRequestType().toString(), this);
                    }
                    if (exeption.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
                        DialogUtils.displayToast(mContext, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        }
    }

    /* Book Reset*/
    public void restoreBookState(final IBook vo) {
        final UserBookVO userbookVo = (UserBookVO) vo;
        DBController.getInstance(mContext)
                .getManager().setLastVisitedPageID(1, (int) UserController.getInstance(mContext).getUserVO().getUserID(), (int) userbookVo.getBookID());

        DBController.getInstance(mContext)
                .getManager().setBookDownloaded(userbookVo.getBookID(), UserController.getInstance(mContext).getUserVO().getUserID(), false);
        // The mapping is deleted with the book's current category ID, so this must run before
        // setCategoryID(0) below.
        DBController.getInstance(mContext)
                .getManager().deleteBookFromCategoryBookMappingTable(userbookVo.getBookID(), UserController.getInstance(mContext).getUserVO().getUserID(), userbookVo.getCategoryID());

        userbookVo.setBookDownloaded(false);
        userbookVo.setisBookDownloading(false);
        userbookVo.setCurrentState(BookState.NOT_STARTED);
        userbookVo.setCategoryID(0);
        userbookVo.setPhysicalPackageAvailable(false);
        DBController.getInstance(mContext)
                .getManager().deleteBookUgcDataAfterBookDelete(UserController.getInstance(mContext).getUserVO().getUserID(), userbookVo.getBookID());
    }

    /**
     * Does the same reset as restoreBookState, then either waits for the shelf model to remove the
     * book from its category or finishes at once; both paths end in onBookClicked, which downloads
     * the book again.
     */
    private void onDeleteClick(IBook vo) {
        UserBookVO userbookVo = (UserBookVO) vo;
        // The mapping count has to be read before the mapping is deleted below; one mapping or
        // none means this was the book's last category.
        int categoryBookMapingCount = DBController.getInstance(mContext).getManager().getBookMapingCount(userbookVo.getBookID());
        DBController.getInstance(mContext)
                .getManager().setLastVisitedPageID(1, (int) UserController.getInstance(mContext).getUserVO().getUserID(), (int) userbookVo.getBookID());

        DBController.getInstance(mContext)
                .getManager().setBookDownloaded(userbookVo.getBookID(), UserController.getInstance(mContext).getUserVO().getUserID(), false);
        DBController.getInstance(mContext)
                .getManager().deleteBookFromCategoryBookMappingTable(userbookVo.getBookID(), UserController.getInstance(mContext).getUserVO().getUserID(), userbookVo.getCategoryID());
        userbookVo.setBookDownloaded(false);
        userbookVo.setisBookDownloading(false);
        userbookVo.setCurrentState(BookState.NOT_STARTED);
        userbookVo.setCategoryID(0);
        userbookVo.setPhysicalPackageAvailable(false);


        DBController.getInstance(mContext)
                .getManager().deleteBookUgcDataAfterBookDelete(UserController.getInstance(mContext).getUserVO().getUserID(), userbookVo.getBookID());


        if (categoryBookMapingCount <= 1) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage(mContext.getResources().getString(R.string.please_wait));
            mDialog.setCancelable(false);
            mDialog.setIndeterminate(true);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
            // The shelf model reports back through the OnDeleteFinishListener overload of
            // onDeleteFinish, which dismisses this spinner.
            mShelfmodel.deleteBookFromCategory(userbookVo, this);

        } else
            onDeleteFinish(userbookVo);
    }

    /**
     * Used when the book still has other categories; it dismisses any spinner and starts the
     * download again.
     */
    private void onDeleteFinish(UserBookVO userbookVo) {

        if (mDialog != null)
            mDialog.dismiss();

        onBookClicked();

    }

    @Override
    public void onDeleteFinish(IBook result) {

        if (mDialog != null)
            mDialog.dismiss();

        onBookClicked();
    }
}
