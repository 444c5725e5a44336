/*
 * Shows one book as a shelf row (thumbnail, title, description, status glyph, circular progress)
 * and drives that book's download and opening. setData binds an IBook, registers the row as its
 * download-state listener and paints the initial state; clicks go through onClick to a preview
 * activity, to openBook, or to onBookClicked. onBookClicked either opens a current local package
 * or asks the service for a download URL and queues the download, after which stateUpdated
 * repaints the row for each BookState. downloadCompleted reports licence use and starts tasks that
 * record the new version and the downloaded flag. The row shares mBook, its child views and the
 * GlobalDataManager reader-open flag across these paths, and its storage-permission requests are
 * resolved by updatePermissionInPreview.
 */
package com.rentalio.kitaboocloud.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.KitabooMobileActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.YoutubeViewActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.CalculateSizeCompleteListener;
import com.rentalio.kitaboocloud.interfaces.IBook;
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
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom list view item class in shelf.
 */
public class MobileBookView extends FrameLayout implements
		DownloadListener, IServiceResponseListener,
		DownloadCompleteListener, BookShelfViewHelper.OnDeleteFinishListener, OnDialogOkActionListner,
		View.OnClickListener {

	/**
	 * Child views are looked up once in init and reused by every state handler; they stay null
	 * until init runs.
	 */
	ImageView mBookThumbImage, mBookUpdateImage;
	TextView mTxtTitle, mTxtDesc, mTxtUpdate;
	/**
	 * Spinner/progress ring; it becomes visible only in onBookClicked and onDownloading, and
	 * setProgress hides it at 100 percent.
	 */
	MobileCircularProgressButton mDownloadprogressbarBtn;
	/**
	 * mBooknfo and mIconToIdentify are both bound to the same layout view, so settings made
	 * through either one affect a single TextView.
	 */
	TextView mTvProgress, mBooknfo, mIconToIdentify,mTxtUnzipping;
	RelativeLayout mBookInfoLayout;
	/**
	 * Used only by onDeleteClick to remove the book from its category when it is mapped to at most
	 * one category.
	 */
	private BookShelfViewHelper mShelfmodel;
	/**
	 * Replaced with a new task on every downloadCompleted path.
	 */
	private CalculateFileSize mCalculateFileSize;

	/**
	 * Spinner shown by onDeleteClick while the category delete runs; onDeleteFinish dismisses it.
	 */
	private ProgressDialog mDialog;
	private PerformPostDownloadTask mPerformPostDownloadTask;
	LinearLayout mContainer;
	Context mContext;
	/**
	 * A fresh loader is created on every setData call.
	 */
	private LrImageLoader mLrImageLoader;
	/**
	 * Book ID given at construction; setData auto-opens or auto-downloads the bound book when its
	 * ID matches, at most once per stored first-launch flag.
	 */
	private String customBookID;
	private int position;
	private String extractFolder = Constants.ALLBOOKROOTPATH + File.separator + "thumbnailcache";
	LayoutInflater infilator;
	FrameLayout maskOverlayLayout;
	/**
	 * Root download folder, created lazily by onBookClicked the first time a download is started
	 * with storage permission.
	 */
	File rootDir = null;
	/**
	 * Starts as an empty list, so initiatePreview always replaces it with the book's collection
	 * list when previewing a collection.
	 */
	ArrayList<IBook> downloadedBookList = new ArrayList<IBook>();


	/**
	 * Constructor
	 * 
	 * @param context
	 * @param parent
	 * @param attrs
	 * @param currentBookID
	 * @param position
	 */

	public MobileBookView(Context context, ViewGroup parent,AttributeSet attrs,String currentBookID,int position) {
		// Both constructors store the book ID and position before init, because init and
		// setListner need the context and the inflated views.
		super(context, attrs);
		this.mContext=context;
		this.customBookID = currentBookID;
		this.position = position;
		// init must run before setListner: the listeners are attached to views that init looks up,
		// and they would be null otherwise.
		init(mContext);
		setListner();
	}

	/**
	 * Same sequence as the constructor above, without attributes or a parent.
	 */
	public MobileBookView(Context context, String currentBookID,int position) {
		super(context);
		this.customBookID = currentBookID;
		this.position = position;
		this.mContext=context;
		init(mContext);
		setListner();
	}

	/**
	 * Inflates the row layout into this FrameLayout, finds its child views and applies the icon
	 * font and the user's colour settings.
	 */
	private void init(Context context) {

		infilator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout as a child, which is why findViewById on
		// this finds the row's views.
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_mobile_simple_listview_item, this);
		// Initialize UI

		mShelfmodel = new BookShelfViewHelper();

		// Icon font loaded by the file name held in a string resource; the glyph text constants
		// set below only render correctly with it.
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources()
				.getString(R.string.kitaboo_font_file_name));

		this.mContainer = (LinearLayout) view.findViewById(R.id.container);
		mBookThumbImage = (ImageView) this.findViewById(R.id.bookThumbImage);
		mBookUpdateImage = (ImageView) this.findViewById(R.id.bookUpdateImage);
		mTxtTitle = (TextView) this.findViewById(R.id.txtBookTitle);
		mTxtDesc = (TextView) this.findViewById(R.id.txtBookDescription);
		mTxtUpdate = (TextView) this.findViewById(R.id.bookUpdateTV);
		maskOverlayLayout = (FrameLayout) view.findViewById(R.id.maskOverlay);

		mDownloadprogressbarBtn = (MobileCircularProgressButton) this
				.findViewById(R.id.circularProgress);
		mTvProgress = (TextView) this.findViewById(R.id.tvProgress);
		mTvProgress
				.setTextColor(getResources().getColor(R.color.kitaboo_main_color));
		// Same view ID as mIconToIdentify below.
		mBooknfo = (TextView) this.findViewById(R.id.icontoidentify);

		mBookInfoLayout = (RelativeLayout) this.findViewById(R.id.moreInfo_layout);
		// Background colour comes from the user's shelf settings as a colour string;
		// Color.parseColor throws IllegalArgumentException if it cannot be parsed.
		mBookInfoLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(
				getContext())
				.getUserSettings().getBookShelfIconsColor()));
		mIconToIdentify = (TextView) this.findViewById(R.id.icontoidentify);

		mTxtUnzipping = (TextView) this.findViewById(R.id.tvUnzipping);

		mTxtUpdate.setTypeface(typeFace);
		mTxtUpdate.setAllCaps(false);
		mTxtUpdate.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);

		mIconToIdentify.setTypeface(typeFace);
		mIconToIdentify.setAllCaps(false);
		mIconToIdentify
				.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);

		mBooknfo.setTypeface(typeFace);
		mBooknfo.setAllCaps(false);

		// Title and description share the same colour setting from the user's shelf settings.
		mTxtTitle.setTextColor(Color.parseColor(UserController.getInstance(context).getUserSettings().get_bookshelf_book_detail_color()));
		mTxtDesc.setTextColor(Color.parseColor(UserController.getInstance(context).getUserSettings().get_bookshelf_book_detail_color()));

	}

	/**
	 * Book bound by setData; stateUpdated, setProgress, onBookClicked and openBook all dereference
	 * it, so setData must have run with a non-null book first.
	 */
	private IBook mBook;

	/**
	 * Starts true; setData clears it when it schedules the delayed auto-download for customBookID,
	 * and from then on the paused-package branch in setData is skipped on this row.
	 */
	private boolean ltibookdown = true;

	/**
	 * Updates the data in the ListView.
	 * 
	 * @param book
	 */
	public void setData(IBook book) {
		// Paints the row from the book's state in two passes: first the glyph and overlay by asset
		// type and download state, then the progress marker, then the one-time auto-launch check.
		mBook = book;
		if (mBook != null) {
			// Registering here makes the book's state changes arrive in stateUpdated; stateUpdated
			// filters by ISBN because an earlier book may still hold this row as its listener.
			mBook.setDownloadStateListener(this);

			mTxtTitle.setText(mBook.getBookTitle());
			mTxtDesc.setText(mBook.getDescription());

			// An update exists when the stored previous version differs from the server version
			// ignoring case, e.g. "1.0" against "1.1" gives true; a null previous version throws
			// NullPointerException.
			boolean isBookUpdateAvailable = !mBook.getPreviousBookVersion()
					.equalsIgnoreCase(mBook.getUpdatedBookVersion()) ? true
					: false;

			// Reset to the default category glyph so each branch below starts from the same icon
			// even when the row is rebound to another book.
			mIconToIdentify.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);

			// Branch order matters: video assets win over collections, collections over downloaded
			// books, and a package on disk that is not downloading over the plain download glyph.
			if (mBook.getBookAssetType() != null
					&& mBook.getBookAssetType().equals(EBookType.VIDEO.toString())) {
				mIconToIdentify.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
				maskOverlayLayout.invalidate();
				maskOverlayLayout.setVisibility(View.GONE);
				mTxtUpdate.setVisibility(View.VISIBLE);
				mTxtUpdate.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
				mTxtUnzipping.setVisibility(View.INVISIBLE);
			}else if(mBook.getBookCollections().size()>0){
				mIconToIdentify
				.setText(ShelfUIConstants.SHELF_BOOK_COLLECTION_IC_TEXT);
				mTxtUpdate.setVisibility(View.GONE);
				maskOverlayLayout.setVisibility(View.GONE);
				mTxtDesc.setText("Collection: " + mBook.getBookCollections().size());
				mTxtTitle.setText(mBook.getBookCollectionTitle());
				mTxtDesc.setTextSize(14);
				mTvProgress.setVisibility(View.GONE);
			} else if (mBook.isBookDownloaded()) {
				if (isBookUpdateAvailable) {
					mTxtUpdate.setVisibility(View.VISIBLE);
					mTxtUpdate.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
				} else {
					mTxtUpdate.setVisibility(View.GONE);
					maskOverlayLayout.setVisibility(View.GONE);
				}
			} else if (ltibookdown && !mBook.isBookDownloading()&&mBook.IsPhysicalPackageAvailable()&&!mBook.isBookDownloaded()) {
				mTxtUpdate.setVisibility(View.VISIBLE);
				maskOverlayLayout.setVisibility(View.VISIBLE);
				mTxtUpdate
						.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
				mTxtUpdate.setVisibility(View.INVISIBLE);
				mTvProgress.setVisibility(View.INVISIBLE);
				mTxtUnzipping.setVisibility(View.INVISIBLE);
			} else {
				maskOverlayLayout.setVisibility(View.VISIBLE);
				mTxtUpdate.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
				mTxtUpdate.setVisibility(View.VISIBLE);
				mTxtUnzipping.setVisibility(View.INVISIBLE);
			}

			// Any failure while loading the thumbnail only prints a stack trace, so the rest of
			// setData still runs.
			try {
				mLrImageLoader = new LrImageLoader(mContext);

				// Collections use the collection thumbnail and single books their own thumbnail
				// URI; a null or empty URI skips loading entirely.
				if(mBook.getBookCollections().size()>0){
					if(mBook.getBookCollectionThumbnail()!=null
							&& !mBook.getBookCollectionThumbnail().isEmpty())
					mLrImageLoader.display(mBook.getBookID(), mBook.getBookCollectionThumbnail(), mBookThumbImage,R.drawable.placeholder);
				}else {
					if (mBook.getThumbURI() != null && !mBook.getThumbURI().isEmpty()) {
						mLrImageLoader.display(mBook.getBookID(), mBook.getThumbURI(), mBookThumbImage,
								R.drawable.placeholder);
					}

				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The progress ring is hidden here; the setProgress calls below only set its value and
			// the label visibility, and only download states show it again.
			mDownloadprogressbarBtn.setVisibility(View.GONE);

			// Progress markers by case: up to date gives setProgress(100, 100), which hides the
			// ring and label; an update with a package on disk gives -2 and otherwise -3, e.g. -2
			// / 100 * 100 = -2, which is at most 0 and so hides the label.
			if (mBook.isBookDownloaded()) {
				if (!isBookUpdateAvailable) {
					setProgress(100, 100);
				} else {
					if (mBook.IsPhysicalPackageAvailable()) {
						setProgress(-2, 100);
					} else if (isBookUpdateAvailable) {
						setProgress(-3, 100);
					} else {
						setProgress(0, 100);
					}

				}
			} else {
				// Not-downloaded books repeat the collection layout, then choose between a paused
				// package, an online book, a video, a package on disk and a plain not-started
				// book.
				if(mBook.getBookCollections().size()>0){
					mIconToIdentify
					.setText(ShelfUIConstants.SHELF_BOOK_COLLECTION_IC_TEXT);
					mTxtUpdate.setVisibility(View.GONE);
					maskOverlayLayout.setVisibility(View.GONE);
					mTxtDesc.setText("Collection: " + mBook.getBookCollections().size());
					mTxtTitle.setText(mBook.getBookCollectionTitle());
					mTxtDesc.setTextSize(14);
				} else if (mBook.IsPhysicalPackageAvailable() && !mBook.isBookDownloaded()) {

					mTxtUpdate.setVisibility(View.VISIBLE);

					mTxtUpdate.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
					if (mBook.getBookCollections().size() > 0) {
						mTxtUpdate.setVisibility(View.INVISIBLE);
					}

				} else if (mBook.getBookMode() != null
						&& mBook.getBookMode().equalsIgnoreCase(
								getResources().getString(R.string.book_mode_Online))) {
					mTxtUpdate.setVisibility(View.VISIBLE);

					mTxtUpdate.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
					mTvProgress.setVisibility(View.INVISIBLE);
					findViewById(R.id.maskOverlay).setVisibility(View.GONE);

				} else if (mBook.getBookAssetType() != null
						&& mBook.getBookAssetType()
								.equals(EBookType.VIDEO.toString())) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTxtUpdate.setVisibility(View.VISIBLE);
							mTxtUpdate.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
							mTvProgress.setVisibility(View.INVISIBLE);
							findViewById(R.id.maskOverlay).setVisibility(
									View.VISIBLE);
						}
					});

				} else if (mBook.IsPhysicalPackageAvailable()) {
					setProgress(-2, 100);

				} else {
					setProgress(0, 100);
				}

			}

			// A private preference file holds a first-launch flag that defaults to true, so the
			// auto-open below happens at most until the flag is written false.
			SharedPreferences settings = mContext.getSharedPreferences(
					"launchedfrombrowser", Context.MODE_PRIVATE);

			boolean firstRun = settings.getBoolean("firstlaunch", true);

			// Auto-handles the bound book only when customBookID is non-empty, no reader is open
			// and it equals the book ID as text, e.g. "1234" matches book ID 1234.
			if (firstRun == true && (customBookID != null)
					&& !customBookID.isEmpty()
					&& !GlobalDataManager.getInstance().getBookReaderOpen()
					&& customBookID.equals(String.valueOf(book.getBookID()).toString())) {

				// A current, downloaded book opens immediately; otherwise the row waits 2000 ms
				// and then runs the same path as a click, onBookClicked.
				if (mBook.getPreviousBookVersion().equalsIgnoreCase(
						mBook.getUpdatedBookVersion())
						&& mBook.isBookDownloaded()) {
					openBook();
				} else {
					Log.e("currentbook", customBookID);

					ltibookdown = false;
					// The no-argument Handler posts to the looper of the thread running setData.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							onBookClicked();
						}
					}, 2000);
				}

				// commit writes the flag synchronously, so a later setData on another row sees
				// false and does not auto-launch again.
				settings.edit().putBoolean("firstlaunch", false).commit();
			}
		}

	}

	/**
	 * Thumbnail, info area and container all route to onClick, which dispatches by view ID.
	 */
	private void setListner() {
		mBookThumbImage.setOnClickListener(this);
		mBookInfoLayout.setOnClickListener(this);
		this.mContainer.setOnClickListener(this);
	}
	
	/**
	 * Set by onDownloading from the event's book; onBookClicked and downloadCompleted declare
	 * locals with the same name that hide this field.
	 */
	private UserBookVO muserbookVo=null;

	@Override
	public void onClick(View v) {
		// Dispatches by the clicked view's ID; IDs matching no case are ignored.
		switch (v.getId()) {


		case R.id.moreInfo_layout:
			// The info area needs the storage permission at index 1 of PERMISSIONS_STORAGE;
			// without it the request uses code 2, whose grant in updatePermissionInPreview calls
			// openBook.
			if (ContextCompat.checkSelfPermission(mContext,
					Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
				initiatePreview();
			} else {
				ActivityCompat.requestPermissions((Activity) mContext,
						Constants.PERMISSIONS_STORAGE, 2);
			}
			break;

		case R.id.container:
		case R.id.bookThumbImage:
			// Ignored while a reader is marked open or no book is bound, so repeated taps cannot
			// start a second reader.
			if (GlobalDataManager.getInstance().getBookReaderOpen() || mBook == null) {
				return;
			}
			// Routing: collections go to the preview, online videos and current downloaded books
			// open directly, and everything else goes to onBookClicked to start, resume or stop a
			// download.
			if (mBook.getBookCollections().size()>0) {
				initiatePreview();
			} else if (mBook.getBookAssetType() != null
					&& mBook.getBookMode() != null
					&& mBook
							.getBookAssetType()
							.equals(EBookType.VIDEO.toString())
					&& mBook.getBookMode().equalsIgnoreCase("Online")) {
				openBook();
			} else if (mBook.getPreviousBookVersion()
					.equalsIgnoreCase(
							mBook.getUpdatedBookVersion())
					&& mBook.isBookDownloaded()) {
				openBook();
			} else {
				onBookClicked();
			}

			break;

		}
	}

	/**
	 * Starts the collection preview or the single-book preview with the book ID, using request
	 * code 1002 through the host cast to KitabooMobileActivity.
	 */
	private void initiatePreview() {
		try {
			Intent i;
			if(mBook.getBookCollections().size()>0) {
				 i = new Intent(mContext,
						BookCollectionMobilePreviewActivity.class);
				i.putExtra("bookID", mBook.getBookID());
				// The list field is initialised non-null, so for collections it is always replaced
				// by the book's collection list.
				if(downloadedBookList!=null) {
					downloadedBookList = mBook.getBookCollections();
				}
				
			} else {
				i = new Intent(mContext,
						MobilePreviewActivity.class);
				i.putExtra("bookID", mBook.getBookID());
			}
			((KitabooMobileActivity) mContext).startActivityForResult(i, 1002);

		} catch (Exception e) {
			// Any failure, including a host that is not a KitabooMobileActivity, is caught and
			// only printed.
			if (Constants.IS_DEBUG_ENABLED) {
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the book when its package is present and current, otherwise
	 * starts or stops its download.
	 */
	public void onBookClicked() {
		// Clears the label and shows an indeterminate spinner first, so the tap gives feedback
		// before the package and version checks finish.
		mTvProgress.setText("");
		mDownloadprogressbarBtn.setVisibility(View.VISIBLE);
		mDownloadprogressbarBtn.setIndeterminateProgressMode(true);
		mTxtUpdate.setVisibility(View.GONE);
		// Check the package and the server version before either opening the
		// book locally or downloading it

		UserBookVO muserbookVo = (UserBookVO) mBook;

		// Asks Utils whether the local package is missing, passing whether the asset is EPUB and
		// whether it is video; a null asset type throws NullPointerException.
		boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(
				muserbookVo.getBookID(), muserbookVo.getBookISBN(),
				muserbookVo.getBookAssetType().equalsIgnoreCase(
						EBookType.EPUB.toString()),
				muserbookVo.getBookAssetType().equals(EBookType.VIDEO.toString()));
		// Same version comparison as setData: any case-insensitive difference counts as an update.
		boolean isUpdated = !muserbookVo.getPreviousBookVersion()
				.equalsIgnoreCase(muserbookVo.getUpdatedBookVersion()) ? true
				: false;

		// A missing package or a pending update leads to downloading; a present, current package
		// is marked complete and opened.
		if (isBookPackageMissing || isUpdated) {
			// A download can start only from NOT_STARTED, PAUSED, DOWNLOAD_ERROR or
			// WAITING_TO_BE_IN_QUEUE.
			if (muserbookVo.getCurrentState() == BookState.NOT_STARTED
					|| muserbookVo.getCurrentState() == BookState.PAUSED
					|| muserbookVo.getCurrentState() == BookState.DOWNLOAD_ERROR
					|| muserbookVo.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE) {
				if (Utils.isOnline(mContext)) {
					// State moves to INITIALIZE before the permission check; it is set back to
					// NOT_STARTED when the permission has to be requested, so the next tap can
					// start again.
					muserbookVo.setCurrentState(BookState.INITIALIZE);

					if (!muserbookVo.isBookDownloaded() || isUpdated) {
						// Download book

						if (ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1]) ==
								PackageManager.PERMISSION_GRANTED) {

							// The root folder under the app's external files directory is created
							// only once per row.
							if(rootDir == null) {
								rootDir = new File(mContext.getExternalFilesDir("")
										+ "/" + Constants.getROOTFOLDER());
								if (!rootDir.exists()) {
									rootDir.mkdirs();
								}
							}

							// wasPaused is always true here, so the size prompt subtracts the
							// bytes already on disk.
							downloadBookwithPermission(true, muserbookVo);
						} else {
							muserbookVo.setCurrentState(BookState.NOT_STARTED);
							// Request code 1 makes updatePermissionInPreview call onBookClicked
							// again once both permissions are granted.
							ActivityCompat.requestPermissions((Activity) mContext,
									Constants.PERMISSIONS_STORAGE, 1);
						}
					}
				} else {
					// Offline: restore the download look (mask and glyph, no spinner or label) and
					// show a no-internet alert.
					mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
					mDownloadprogressbarBtn.setVisibility(View.GONE);
					mTvProgress.setVisibility(View.GONE);
					maskOverlayLayout.setVisibility(View.VISIBLE);
					mTxtUpdate.setVisibility(View.VISIBLE);

					DialogUtils.showOKAlert(mTvProgress, 1,
							mContext, getResources()
									.getString(R.string.alert_title),
							getResources()
									.getString(R.string.no_internet), null);

				}
			} else if ((muserbookVo.getCurrentState() != BookState.NOT_STARTED && muserbookVo
					.getCurrentState() != BookState.WAITING_TO_BE_IN_QUEUE)) {
					// Any state outside the four startable ones, e.g. DOWNLOADING or IN_QUEUE,
					// stops the download, so a second tap during a download stops it.
					DownloadController.getInstance(mContext)
							.getDownloadManager().stopDownload(muserbookVo);
			}
		} else {
			// mode true makes downloadCompleted report licence use and run the post-download tasks
			// before the reader opens.
			downloadCompleted((IDownloadable) muserbookVo, true);
			openBook();
		}
	}
	
	/**
	 * Marks the book waiting, flags the download manager as running and asks the service for this
	 * user's download URL; the callbacks either queue the download or undo these two flags.
	 */
	private void downloadBookwithPermission(final boolean wasPaused,UserBookVO userbookVo) {
			userbookVo
					.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);

			DownloadController.getInstance(mContext).getDownloadManager()
					.setIsRunning(true);

			// The book type string is sent as is, except "DEFAULT" (any case), which is sent as
			// "ANDROID".
			KitabooServiceAPI
					.getObject()
					.getServiceAdapter()
					.getUserBookDownload(
							userbookVo.getBookID(),
							UserController.getInstance(
									mContext).getUserVO()
									.getToken(),
							(mBook.getBookType().toString()
									.equalsIgnoreCase("DEFAULT")) ? "ANDROID"
									: mBook.getBookType().toString(),
							new IServiceResponseListener() {

								@Override
								public void requestErrorOccured(
										ServiceException exceptionObj) {

									// On failure the book goes back to NOT_STARTED and the
									// manager's running flag is cleared, so another tap can retry.
									userbookVo
											.setCurrentState(BookState.NOT_STARTED);

									DownloadController
											.getInstance(mContext)
											.getDownloadManager()
											.setIsRunning(false);

									try {
										// Only the first invalid-field entry is examined; its
										// integer value is the error code compared below.
										if (exceptionObj
												.getInvalidFields() != null
												&& !exceptionObj
														.getInvalidFields()
														.isEmpty()) {
											Map.Entry<String, Integer> entry = exceptionObj
													.getInvalidFields()
													.entrySet().iterator()
													.next();

											// Code 103 shows the session-expired alert when auto
											// log-off is on; otherwise it refreshes the token with
											// this row as listener, whose requestCompleted retries
											// onBookClicked if the callback type is the download
											// request.
											if (UserController
													.getInstance(mContext)
													.getUserSettings()
													.getIsAutoLogOffEnabled()
													&& entry.getValue() == 103) {
												showSessionExpiredAlert();
											} else if (entry.getValue() == 103) {
												KitabooServiceAPI
														.getObject()
														.getServiceAdapter()
														.refreshUserToken(
																UserController
																		.getInstance(
																				mContext)
																		.getUserVO()
																		.getToken(),
																exceptionObj.getResponseRequestType()
																		.toString(),
																MobileBookView.this);
											} else if (exceptionObj
													.getResponseRequestType()
													.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
												DialogUtils
														.displayToast(
																mContext,
																getResources()
																		.getString(
																				R.string.alert_session_expired),
																Toast.LENGTH_SHORT,
																Gravity.CENTER);
											} else {
												DialogUtils
														.displayToast(
																mContext,
																Utils.getMessageForError(
																		mContext,
																		entry.getValue()),
																Toast.LENGTH_LONG,
																Gravity.CENTER);
											}
										} else {
											// Errors without invalid fields show the exception's
											// own message.
											DialogUtils.displayToast(
													mContext,
													exceptionObj
															.getMessage(),
													Toast.LENGTH_SHORT,
													Gravity.CENTER);
										}
									} catch (Exception e) {
										// Any exception while handling the error falls back to a
										// generic unavailable toast, worded for video or book by
										// asset type.
										if (mBook.getBookAssetType().equals(
												EBookType.VIDEO.toString())) {
											DialogUtils
													.displayToast(
															mContext,
															getResources()
																	.getString(
																			R.string.ERROR_VIDEO_UNAVAILABLE),
															Toast.LENGTH_SHORT,
															Gravity.CENTER);
										} else {
											DialogUtils
													.displayToast(
															mContext,
															getResources()
																	.getString(
																			R.string.ERROR_BOOK_UNAVAILABLE),
															Toast.LENGTH_SHORT,
															Gravity.CENTER);
										}

										if (Constants.IS_DEBUG_ENABLED) {
											e.printStackTrace();
										}
									}

								}

								@Override
								public void requestCompleted(
										IServiceResponse response) {
									try {
										// The response must be a BookDownloadServiceResponse; a
										// different type throws ClassCastException, which the
										// catch below only prints.
										final BookDownloadServiceResponse responseObj = (BookDownloadServiceResponse) response;
										// A size prompt appears only when the user setting asks
										// for it, the server sent a size and the
										// show_download_file_size resource is true; every other
										// case queues the download at once.
										if (UserController
												.getInstance(
														MobileBookView.this
																.getContext())
												.getUserSettings()
												.ismBookDownloadSizePopup()) {

											if (!responseObj.getFileSize()
													.isEmpty()) {

												if (getResources()
														.getBoolean(
																R.bool.show_download_file_size)) {
													String msg = "";
													// Message text depends on mobile data versus Wi-Fi
													// and on video versus book.
													if (Utils
															.isMobileData(mContext)) {
														if (mBook
																.getBookAssetType()
																.equals(EBookType.VIDEO
																		.toString())) {
															// Remaining size is the server size minus the
															// partial file on disk, e.g. 50.0 minus 12.5 gives
															// 37.5; for video the result is formatted with
															// "##.##", so 37.456 shows as "37.46", and a ".tar"
															// URL selects the .tar partial file, else .zip.
															msg = String
																	.format(getResources()
																			.getString(
																					R.string.video_download_alert),
																			wasPaused ? new DecimalFormat(
																					"##.##")
																					.format(Double
																							.parseDouble(responseObj
																									.getFileSize())
																							- Utils.getDownloadedZipFileSize(
																									""
																											+ userbookVo
																													.getBookID(),
																									userbookVo
																											.getBookISBN(),
																									responseObj
																											.getBookURL()
																											.contains(
																													".tar") ? ".tar"
																											: ".zip"))
																					: responseObj
																							.getFileSize());
														} else {
															// For books the difference is passed as a raw
															// Double, and a ".zip" URL selects the .zip partial
															// file, else .tar; a non-numeric size throws
															// NumberFormatException, which the catch below only
															// prints.
															msg = String
																	.format(getResources()
																			.getString(
																					R.string.book_download_alert),
																			wasPaused ? Double
																					.parseDouble(responseObj
																							.getFileSize())
																					- Utils.getDownloadedZipFileSize(
																							""
																									+ userbookVo
																											.getBookID(),
																							userbookVo
																									.getBookISBN(),
																							responseObj
																									.getBookURL()
																									.contains(
																											".zip") ? ".zip"
																									: ".tar")
																					: responseObj
																							.getFileSize());
														}
													} else {
														if (mBook
																.getBookAssetType()
																.equals(EBookType.VIDEO
																		.toString())) {
															msg = String
																	.format(getResources()
																			.getString(
																					R.string.video_download_alert_wifi),
																			wasPaused ? new DecimalFormat(
																					"##.##")
																					.format(Double
																							.parseDouble(responseObj
																									.getFileSize())
																							- Utils.getDownloadedZipFileSize(
																									""
																											+ userbookVo
																													.getBookID(),
																									userbookVo
																											.getBookISBN(),
																									responseObj
																											.getBookURL()
																											.contains(
																													".tar") ? ".tar"
																											: ".zip"))
																					: responseObj
																							.getFileSize());
														} else {
															msg = String
																	.format(getResources()
																			.getString(
																					R.string.book_download_alert_wifi),
																			wasPaused ? Double
																					.parseDouble(responseObj
																							.getFileSize())
																					- Utils.getDownloadedZipFileSize(
																							""
																									+ userbookVo
																											.getBookID(),
																							userbookVo
																									.getBookISBN(),
																							responseObj
																									.getBookURL()
																									.contains(
																											".zip") ? ".zip"
																									: ".tar")
																					: responseObj
																							.getFileSize());
														}
													}

													// Yes queues the download; No returns the book to
													// NOT_STARTED so the row can be tapped again.
													DialogUtils
															.showYesNoAlert(
																	new View(
																			mContext),
																	mContext,
																	"",
																	msg,
																	new OnDialogYesNoActionListner() {
																		@Override
																		public void onPostiveClick(
																				Object obj) {
																			proceedDownloadBook(responseObj);
																		}

																		@Override
																		public void onNegativeClick(
																				Object obj) {
																			userbookVo
																					.setCurrentState(BookState.NOT_STARTED);
																		}
																	});
												} else {
													proceedDownloadBook(responseObj);
												}
											} else {
												proceedDownloadBook(responseObj);
											}
										} else {
											proceedDownloadBook(responseObj);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								// Stores the download URL on the book and adds it to the download
								// queue for this user, passing this row as the listener.
								private void proceedDownloadBook(
										final BookDownloadServiceResponse responseObj) {
									userbookVo.setDownloadURI(responseObj
											.getBookURL());

									DownloadController.getInstance(mContext)
											.getDownloadManager().addToQue(userbookVo
													,
													UserController
															.getInstance(
																	mContext)
															.getUserVO()
															.getUserID(),
													MobileBookView.this);
								}

							});
		}

	@Override
	public void downloadCompleted(IDownloadable sender, boolean mode) {

		try {
			UserBookVO muserbookVo = (UserBookVO) sender;

			if (mode) {
				if (!Utils.isOnline(mContext)) {
					// Offline with mode true: only an alert is shown, with this row as OK
					// listener, and no post-download task runs.
					DialogUtils.showOKAlert(new View(mContext),
							1, mContext, getResources()
									.getString(R.string.alert_title),
							getResources()
									.getString(R.string.no_internet), this);
				} else {

					KitabooServiceAPI
							.getObject()
							.getServiceAdapter()
							.bookLicenceConsumed(
									UserController.getInstance(mContext)
											.getUserVO().getToken(),
									muserbookVo.getBookID(),
									(muserbookVo.getBookType().toString()
											.equalsIgnoreCase("DEFAULT")) ? "ANDROID"
											: muserbookVo.getBookType()
													.toString(),
									new IServiceResponseListener() {

										@Override
										public void requestErrorOccured(
												ServiceException exeption) {
											// Even when the licence call fails, the book is marked
											// UNZIPPED and the version and downloaded-flag tasks
											// still run, so the local package stays usable.
											muserbookVo
													.setCurrentState(BookState.UNZIPPED);
											mPerformPostDownloadTask = new PerformPostDownloadTask();
											mPerformPostDownloadTask
													.execute(muserbookVo);

											// The size result is ignored on this path.
											mCalculateFileSize = new CalculateFileSize(
													mContext,
													new CalculateSizeCompleteListener() {

														@Override
														public void filesSizeCalculated(
																String filesize) {
														}
													});
											mCalculateFileSize
													.execute(muserbookVo);

											if (exeption != null) {
												ServiceException exceptionObj = exeption;
												if (exceptionObj
														.getInvalidFields() != null
														&& !exceptionObj
																.getInvalidFields()
																.isEmpty()) {
													Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) exceptionObj
															.getInvalidFields()
															.entrySet()
															.iterator()
															.next();

													// Code 103 with auto log-off shows the
													// session-expired alert; 911 marks the book
													// DOWNLOADED and downloaded; any other code shows
													// its mapped message.
													if (UserController
															.getInstance(
																	mContext)
															.getUserSettings()
															.getIsAutoLogOffEnabled()
															&& entry.getValue() == 103) {
														showSessionExpiredAlert();
													} else if (entry
															.getValue() == 911) {
														muserbookVo
																.setCurrentState(BookState.DOWNLOADED);
														muserbookVo
																.setBookDownloaded(true);

													} else {
														DialogUtils
																.displayToast(
																		mContext,
																		Utils.getMessageForError(
																				mContext,
																				entry.getValue()),
																		Toast.LENGTH_LONG,
																		Gravity.CENTER);
													}
												}
											}

										}

										@Override
										public void requestCompleted(
												IServiceResponse response) {
											// Success follows the same steps as the error path:
											// UNZIPPED, record the version, compute the size.
											muserbookVo
													.setCurrentState(BookState.UNZIPPED);
											mPerformPostDownloadTask = new PerformPostDownloadTask();
											mPerformPostDownloadTask
													.execute(muserbookVo);

											mCalculateFileSize = new CalculateFileSize(
													mContext,
													new CalculateSizeCompleteListener() {

														@Override
														public void filesSizeCalculated(
																String filesize) {
														}
													});

											mCalculateFileSize
													.execute(muserbookVo);

											// A token-refresh response here also stores the
											// refreshed user token in the database.
											if (response
													.getResponseRequestType()
													.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {

												RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
												DBController
														.getInstance(mContext)
														.getManager()
														.updateUserToken(
																responseObj
																		.getUserVO());

											}

										}
									});

				}
			} else {
				// mode false: the mask is removed only after the file size has been calculated.
				mPerformPostDownloadTask = new PerformPostDownloadTask();
				mPerformPostDownloadTask.execute(muserbookVo);

				mCalculateFileSize = new CalculateFileSize(mContext,
						new CalculateSizeCompleteListener() {

							@Override
							public void filesSizeCalculated(String filesize) {
								maskOverlayLayout.setVisibility(View.GONE);
							}
						});

				mCalculateFileSize.execute(muserbookVo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void downloadIntrrupted(IDownloadable sender) {

	}

	@Override
	public void stateUpdated(BookState currentState, IBook bookvo) {

		if (currentState == null) {
			return;
		}

		// Drops events whose ISBN differs from the bound book, which happens when a book bound
		// earlier still holds this row as its listener.
		if (!bookvo.getBookISBN().equals(mBook.getBookISBN())) {
			return;
		}

		switch (currentState) {
		case COMPLETED:
			onDownloadCompleted();
			break;
		case DOWNLOADED:
			onDownloaded();
			break;
		case DOWNLOADING:
			onDownloading(bookvo);
			break;
		case DOWNLOAD_ERROR:
			onDownloadingError();
			break;
		case IN_QUEUE:
			onInQueue();
			break;
		case NOT_STARTED:
			onDownloadingNotStarted();
			break;
		case STARTED:
			onDownloadingStarted();
			break;
		case UNZIPPED:
			onUnzipped();
			break;
		case UNZIPPING:
			onUnzipping();
			break;
		case UNZIP_ERROR:
			onUnzippingError();
			break;
		case WAITING_TO_BE_IN_QUEUE:
			onWaitingToBeInQueue();
			break;
		case PAUSED:
			Log.e("pausemode",bookvo.getBookID()+"BookState downloading state"+bookvo.getCurrentState());
			onDownloadingPause();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the label and the indeterminate spinner while the book waits for a queue slot.
	 */
	private void onWaitingToBeInQueue() {
		mTvProgress.setVisibility(View.VISIBLE);
		mDownloadprogressbarBtn.setIndeterminateProgressMode(true);
		mTxtUnzipping.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same as waiting, but the label text is also cleared.
	 */
	private void onInQueue() {
		mTxtUnzipping.setVisibility(View.INVISIBLE);
		mTvProgress.setText("");
		mTvProgress.setVisibility(View.VISIBLE);
		mDownloadprogressbarBtn.setIndeterminateProgressMode(true);
	}

	/**
	 * Stops the spinner and removes the mask; the label stays visible.
	 */
	private void onDownloadCompleted() {
		mTvProgress.setVisibility(View.VISIBLE);
		mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
		maskOverlayLayout.setVisibility(View.GONE);
	}

	/**
	 * Collection rows and rows whose collection list is null never show download progress.
	 */
	private void onDownloading(IBook bookvo) {
		if (mBook.getBookCollections() == null || mBook.getBookCollections().size() > 0) {
			return;
		}
		muserbookVo = (UserBookVO) bookvo;
		mTxtUpdate.setVisibility(View.GONE);
		float prog = 0;
		float tot = 0;
		// Sizes come from the bound book, falling back to the event's book when the bound one
		// reports 0 bytes downloaded.
		if (mBook != null) {
			prog = ((UserBookVO) mBook).getCurrSize();
			tot = ((UserBookVO) mBook).getTotalSize();

			if (prog == 0) {
				prog = ((UserBookVO) bookvo).getCurrSize();
				tot = ((UserBookVO) bookvo).getTotalSize();
			}
		}

		mDownloadprogressbarBtn.setVisibility(View.VISIBLE);
		mDownloadprogressbarBtn.invalidate();
		mDownloadprogressbarBtn.requestFocus();

		// Percent is prog / tot * 100, e.g. 3,000,000 of 12,000,000 bytes gives 25; with tot 0 the
		// float division gives NaN or Infinity instead of throwing.
		mDownloadprogressbarBtn.setProgress((prog / tot) * 100);

		// The label is written only after some bytes arrive, rounded to whole percent, e.g. 25.4
		// shows "25%".
		if(prog>0){
			float val = (prog / tot) * 100;
			mTvProgress.setText(String.format("%.0f", val)+"%");
			Log.e("downloading status", String.valueOf(val));
		}
		mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.VISIBLE);
		mTxtUnzipping.setVisibility(View.INVISIBLE);

	}

	/**
	 * Restores the download look and shows an interrupted-download alert.
	 */
	private void onDownloadingError() {
		mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
		mDownloadprogressbarBtn.setVisibility(View.GONE);
		mTvProgress.setVisibility(View.GONE);
		maskOverlayLayout.setVisibility(View.VISIBLE);
		mTxtUpdate.setVisibility(View.VISIBLE);

		DialogUtils.showOKAlert(mTvProgress, 1, mContext,
				getResources().getString(R.string.alert_title), getResources()
						.getString(R.string.alert_download_intrupt), null);

		mTxtUnzipping.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops the spinner and shows the label; the ring itself is not hidden here.
	 */
	private void onDownloaded() {
		mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.VISIBLE);
		mTxtUnzipping.setVisibility(View.INVISIBLE);
	}

	/**
	 * Collections hide all download widgets; other books get the download look back plus a
	 * progress marker.
	 */
	private void onDownloadingNotStarted() {
		boolean isBookUpdateAvailable = false;

		if(mBook.getBookCollections().size()>0) {
			mTxtUpdate.setVisibility(View.GONE);
			mDownloadprogressbarBtn.setVisibility(View.GONE);
			mTxtUnzipping.setVisibility(View.INVISIBLE);
			mTvProgress.setVisibility(View.INVISIBLE);
		} else {

			mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
			mDownloadprogressbarBtn.setVisibility(View.GONE);
			mTvProgress.setVisibility(View.GONE);
			maskOverlayLayout.setVisibility(View.VISIBLE);
			mTxtUpdate.setVisibility(View.VISIBLE);
			mTxtUnzipping.setVisibility(View.INVISIBLE);

			// Marker: -3 for a downloaded book with an update, -2 when a package is on disk, else
			// 0; all three are at most 0, so setProgress hides the label.
			isBookUpdateAvailable = !mBook.getPreviousBookVersion()
					.equalsIgnoreCase(mBook.getUpdatedBookVersion()) ? true
					: false;
			if (isBookUpdateAvailable && mBook.isBookDownloaded()) {
				setProgress(-3, 100);
			} else if (mBook.IsPhysicalPackageAvailable()) {
				setProgress(-2, 100);
			} else {
				setProgress(0, 100);
			}
		}
	}

	private void onDownloadingStarted() {
		mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * The ring ends INVISIBLE after the GONE call, so it keeps its layout space, and the mask
	 * returns with the pause glyph.
	 */
	private void onDownloadingPause() {
		mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
		mDownloadprogressbarBtn.setVisibility(View.GONE);
		mDownloadprogressbarBtn.setVisibility(View.INVISIBLE);
		mTvProgress.setVisibility(View.GONE);
		mDownloadprogressbarBtn.setProgress(-2);

		maskOverlayLayout.setVisibility(View.VISIBLE);
		mTxtUpdate.setVisibility(View.VISIBLE);
		mTxtUpdate.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
	}

	/**
	 * During unzipping only the unzipping label is visible.
	 */
	private void onUnzipping() {
		mTxtUpdate.setVisibility(View.GONE);
			mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
			mDownloadprogressbarBtn.setVisibility(View.GONE);
			mTvProgress.setVisibility(View.GONE);

			mTxtUnzipping.setVisibility(View.VISIBLE);
	}

	/**
	 * setProgress(100, 100) hides both the ring and the label once unzipping is done.
	 */
	private void onUnzipped() {

		mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.GONE);
		maskOverlayLayout.setVisibility(View.GONE);
		mTxtUnzipping.setVisibility(View.GONE);
		setProgress(100, 100);
	}

	/**
	 * Stops the spinner and hides the label; the mask and glyph stay as they were.
	 */
	private void onUnzippingError() {
		mDownloadprogressbarBtn.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.GONE);

	}

	/**
	 * Records a finished download: the background step makes the previous version equal the
	 * updated one, and the UI step marks the book downloaded for the user in the database.
	 */
	private class PerformPostDownloadTask extends
			SafeAsyncTask<UserBookVO, Void, UserBookVO> {

		@Override
		protected UserBookVO doInBackground(UserBookVO... muserbook) {

			// Skipped in DOWNLOAD_ERROR; otherwise the two versions become equal, so later version
			// checks report no update.
			if (muserbook[0].getCurrentState() != BookState.DOWNLOAD_ERROR)
				muserbook[0].setPreviousBookVersion(muserbook[0]
						.getUpdatedBookVersion());

			return muserbook[0];
		}

		@Override
		protected void onPostExecute(UserBookVO result) {
			super.onPostExecute(result);
			DBController
					.getInstance(mContext)
					.getManager()
					.setBookDownloaded(
							result.getBookID(),
							UserController.getInstance(mContext).getUserVO()
									.getUserID(), true);

		}

		@Override
		public int getPriority() {
			return 1;
		}
	}

	/**
	 * Updates the progress button and the progress label for the given
	 * progress; at 100% both are hidden.
	 * 
	 * @param current
	 * @param total
	 */
	public void setProgress(float current, float total) {
		// Converts to percent, e.g. (25, 100) gives 25 and (-2, 100) gives -2; only the ring value
		// and the label visibility change, never the label text.
		float percentDone = ((current / total) * 100);

		// Online videos are always shown as complete.
		if (mBook.getBookAssetType() != null
				&& mBook.getBookMode() != null
				&& mBook.getBookAssetType().equals(EBookType.VIDEO.toString())
				&& mBook.getBookMode().equalsIgnoreCase("Online")) {
			percentDone = 100;
		}
		mDownloadprogressbarBtn.setProgress(percentDone);

		// Any value at most 0 hides the label and any positive value shows it.
		if (percentDone <= 0) {
			mTvProgress.setVisibility(View.GONE);
		} else if(percentDone>0) {
			mTvProgress.setVisibility(View.VISIBLE);
		}else{
			mTvProgress.setText(percentDone+"");
		}

		// At exactly 100 the label is removed and the ring made invisible, keeping its space.
		if (percentDone == 100) {


			if (mBook.getBookAssetType() != null
					&& mBook.getBookAssetType().equals(
							EBookType.VIDEO.toString())
					&& mBook.getBookMode() != null
					&& mBook.getBookMode().equalsIgnoreCase("Online")) {
			}
			mTvProgress.setVisibility(View.GONE);
			mDownloadprogressbarBtn.setVisibility(View.INVISIBLE);
		}
	}
	

	/**
	 * Opens the bound book in the matching player; without storage permission it requests it with
	 * code 2, whose grant calls openBook again.
	 */
	private void openBook() {

		if (ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
			// The reader-open flag is set before launching; branches that launch nothing, the EPUB
			// branch and the error dialog set it back to false.
			GlobalDataManager.getInstance().setBookReaderOpen(true);
				if (mBook.getBookAssetType() != null
						&& mBook.getBookAssetType().equals(
								EBookType.VIDEO.toString())) {
					Intent intent = new Intent(mContext, LinkVideoPlayer.class);
					Bundle b = new Bundle();
					b.putBoolean("isOriantationLocked", false);
					b.putBoolean("isBookshelfLaunch", true);
					b.putBoolean("isInline", false);
					b.putBoolean("isPlaying", true);
					b.putLong("bookID", mBook.getBookID());
					if (mBook.getBookMode() == null
							|| !mBook.getBookMode().equals("Online")) {
						// Local video: the first file in the book folder whose MIME type contains
						// "video" is played; a null listing is treated as empty, and with no match
						// the player starts without a path.
						File parentDir = new File(
								Utils.getBookFolderPathCompat(""
										+ mBook.getBookID(),
										mBook.getBookISBN()));
						File[] fileList = parentDir.listFiles();
						// Play the first video file found in the book folder
						File videoFile = null;
						for (File f : fileList != null ? fileList : new File[0]) {
							String steMimeType = Utils.getMimeType(f
									.getAbsolutePath());
							if (steMimeType.contains("video")) {
								videoFile = f;
								break;
							}
						}
						if (videoFile != null) {
							b.putString("videopath", videoFile.getAbsolutePath());
							b.putBoolean("isOnline", false);
						}

						b.putString("streamType", LinkVO.LinkType.VIDEO.toString());
						intent.putExtras(b);
						((Activity) mContext).startActivity(intent);
					} else {
						// Class ID is the first class's ID, with null or empty replaced by "0"; it
						// stays null when the book has no classes.
						String cID = null;
						if (mBook.getClassList()!= null && !mBook.getClassList().isEmpty()
								&& mBook.getClassList().get(0) != null) {
							cID = mBook.getClassList().get(0).getID();
						
							if (cID == null || cID.isEmpty()) {
								cID = "0";
							}
						}
							if (mBook.getBookSource() != null
							&& mBook.getBookSource().equalsIgnoreCase(
									"Youtube")) {
							// Takes the characters after "watch?v=", "/videos/" or "embed/" up to
							// the first #, & or ?, e.g. watch?v=abc123&t=10 gives "abc123"; with
							// no match nothing starts and the flag is cleared.
							String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
							Pattern compiledPattern = Pattern.compile(pattern);
							Matcher matcher = compiledPattern.matcher(mBook
									.getBookFilePath());

							if (matcher.find()) {
								Intent i = new Intent(mContext,
										YoutubeViewActivity.class);
								i.putExtra("VideoID", matcher.group());
								i.putExtra("classID", cID);
								i.putExtra("bookID", mBook.getBookID());
								i.putExtras(b);
								mContext.startActivity(i);
							} else {
								GlobalDataManager.getInstance().setBookReaderOpen(false);
							}
						} else if (mBook.getBookSource() != null
								&& mBook.getBookSource().equalsIgnoreCase(
										"Kaltura")) {

							// Kaltura streams pass the file path unchanged and start the video
							// player with request code 1.
							b.putString("videopath", mBook.getBookFilePath());
							b.putBoolean("isOnline", true);

							b.putString("streamType",
									LinkVO.LinkType.KALTURASTREAMING.toString());

							b.putString("classID", cID);

							intent.putExtras(b);
							((Activity)mContext).startActivityForResult(intent, 1);
						} else if (mBook.getBookSource() != null
								&& mBook.getBookSource().equalsIgnoreCase(
										"Vimeo")) {

							// Vimeo uses only the last path segment with a leading slash, e.g. a
							// path ending in /video/12345 gives "/12345".
							Uri uri = new Uri.Builder()
									.path(mBook.getBookFilePath()).build();

							String data = "/" + uri.getLastPathSegment();

							b.putString("videopath", data);
							b.putBoolean("isOnline", true);

							b.putString("streamType",
									LinkVO.LinkType.VIMEO_VIDEO.toString());

							b.putString("classID", cID);

							intent.putExtras(b);
							((Activity)mContext).startActivityForResult(intent, 1);

						} else {
							GlobalDataManager.getInstance().setBookReaderOpen(false);
						}
					}
				} else {
					// The book type is read from assets/xml-bin/eBook.xml under the book folder
					// before the folder's existence is checked.
					final String path = Utils
							.getBookFolderPathCompat("" + mBook.getBookID(),
									mBook.getBookISBN());
					final EBookType type = com.rentalio.bookreader.utils.Utils
							.readBookTypeFromXMLFile(path
									+ "/assets/xml-bin/eBook.xml");

					if (new File(path).exists()) {
						// Background sync runs only for books whose folder exists and that are
						// neither EPUB nor prepacked.
						if (!mBook.getBookAssetType().equalsIgnoreCase("EPUB")&&!mBook.IsPrepackedBook()) {
							KitabooServiceAPI
									.getObject()
									.getServiceAdapter()
									.backgroundSync(
											mBook.getBookID(),
											UserController
													.getInstance(mContext)
													.getUserVO().getUserID());
						}

					}

					// Run directly on the calling thread, not posted.
					Runnable openBookRunnable = new Runnable() {
						public void run() {
							
							Intent subActivity = null;
							Rect r = new Rect();
							// Player class comes from the stored player type; an unrecognised or
							// empty value leaves subActivity null.
							String strPlayerType = Utils
									.getSharedPreferenceStringValue(
											mContext,
											"myPrefs",
											Constants.PLAYER_TYPE, "");

							if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
								subActivity = new Intent(
										mContext, KitabooMobilePlayer.class);
							} else if (strPlayerType
									.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE
											.toString())) {
								subActivity = new Intent(
										mContext, KitabooEnterpriseReader.class);
							} else if (strPlayerType
									.equalsIgnoreCase(KitabooPlayerType.TAB_OLD
											.toString())) {
								subActivity = new Intent(
										mContext, KitabooBookReader.class);
							}

							if (new File(path).exists()) {
								// EPUB books switch to InitBook with the user's identity and UGC
								// settings as extras, and clear the reader-open flag first.
								if (mBook.getBookAssetType()
										.equalsIgnoreCase("EPUB")) {
									GlobalDataManager.getInstance().setBookReaderOpen(false);
									subActivity = new Intent(
										mContext, InitBook.class);

								subActivity.putExtra(
										"userToken",
										UserController.getInstance(mContext)
												.getUserVO().getToken());

								subActivity.putExtra(
										"clientID",
										UserController.getInstance(mContext)
												.getUserVO().getClientID());

								subActivity.putExtra(
										"roleName",
										UserController.getInstance(mContext)
												.getUserVO().getRoleName());
								subActivity.putExtra(
										"firstName",
										UserController.getInstance(mContext)
												.getUserVO().getFirstName());

								subActivity.putExtra(
										"id",
										UserController.getInstance(mContext)
												.getUserVO().getUserID());

								subActivity.putExtra("isEncrypt",
										mBook.isBookEncrypt());
								subActivity.putExtra(
										"userName",
										UserController.getInstance(mContext)
												.getUserVO().getUserName());

								subActivity.putExtra(
										"lastName",
										UserController.getInstance(mContext)
												.getUserVO().getLastName());

								subActivity.putExtra(
										"isHighlightEnabled",
										UserController.getInstance(mContext)
												.getUserSettings()
												.getIsHighlightEnabled());

								subActivity.putExtra(
										"isNoteEnabled",
										UserController.getInstance(mContext)
												.getUserSettings()
												.getIsNoteEnabled());

								subActivity.putExtra(
										"isHighStudStudEnabled",
										UserController.getInstance(mContext)
												.getUserSettings()
												.isHighlightStudentStudentEnable());

								subActivity.putExtra(
										"isHighTechStudEnabled",
										UserController.getInstance(mContext)
												.getUserSettings()
												.isHighlightTeacherStudentEnable());

								subActivity.putExtra(
										"isNoteStudStudEnabled",
										UserController.getInstance(mContext)
												.getUserSettings()
												.isNoteStudentStudentEnable());

								subActivity.putExtra(
										"isNoteTechStudEnabled",
										UserController.getInstance(mContext)
												.getUserSettings()
												.isNoteTeacherStudentEnable());

								subActivity.putExtra(
										"isAutoLogOffEnabled",
										UserController.getInstance(mContext)
												.getUserSettings()
												.getIsAutoLogOffEnabled());
								
								subActivity.putExtra(
										"isUGCShareEnabled",
										UserController.getInstance(mContext)
												.getUserSettings()
												.getIsUgcShareEnabled());
								
								
								}

								// r is a new empty Rect, so left, top, width and height are all
								// sent as 0.
								int orientation = getResources().getConfiguration().orientation;

								subActivity.putExtra(".orientation", orientation)
										.putExtra(".left", r.left)
										.putExtra(".top", r.top)
										.putExtra(".width", r.width())
										.putExtra(".height", r.height())
										.putExtra("isbn", mBook.getBookISBN())
										.putExtra("rootPath", path)
										.putExtra("booktype", type.toString())
										.putExtra("title", mBook.getBookTitle())
										.putExtra("bookid", mBook.getBookID())
										.putExtra("dictid", mBook.getDictionaryId())
										.putExtra("prepackedbook", mBook.IsPrepackedBook())
										.putExtra("classAssociated", mBook.IsClassAssociated())
										.putExtra("chapteraccess", mBook.getBookChapterAccess())
										.putExtra("bookversion", mBook.getUpdatedBookVersion())
										.putExtra("bookMaxHeighlights", mBook.getMaxHighlight())
										.putExtra("bookMaxWords", mBook.getMaxWords());
								((Activity) mContext).startActivityForResult(subActivity, 1002);
								((Activity) mContext).overridePendingTransition(0, 0);

							} else {
								// Missing folder: both answers clear the flag and reset the book's
								// stored state; Yes also calls onBookClicked, which then finds the
								// package missing and offers a fresh download.
								DialogUtils
										.showYesNoAlert(
												mBook,
												mContext,
												mContext.getResources()
														.getString(R.string.book_error),
												mContext.getResources()
														.getString(
																R.string.error_in_open_book),
												new OnDialogYesNoActionListner() {

													@Override
													public void onPostiveClick(Object obj) {
														IBook vo = (IBook) obj;
														GlobalDataManager.getInstance().setBookReaderOpen(false);
														restoreBookState(vo);
														onBookClicked();
													}

													@Override
													public void onNegativeClick(Object obj) {
														IBook vo = (IBook) obj;
														GlobalDataManager.getInstance().setBookReaderOpen(false);
														restoreBookState(vo);
													}
												});
							}
						}
					};
					openBookRunnable.run();
				}
		}else{
			ActivityCompat.requestPermissions((Activity) mContext,
					Constants.PERMISSIONS_STORAGE, 2);
		}
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		try {
			if (response.getResponseRequestType().equals(
					Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {

				RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
				DBController.getInstance(mContext).getManager()
						.updateUserToken(responseObj.getUserVO());

				if (responseObj.getCallbackRequestType().equalsIgnoreCase(
						Constants.SERVICETYPES.DOWNLOADREQUEST.toString())) {
					onBookClicked();
				}

			} else {
				if (response.isSuccess()) {
					IBook vo =  mBook;
					onDeleteClick(vo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void requestErrorOccured(ServiceException exeption) {
		if (exeption != null) {
			ServiceException exceptionObj = exeption;
			try {
				if (exceptionObj.getInvalidFields() != null
						&& !exceptionObj.getInvalidFields().isEmpty()) {
					Map.Entry<String, Integer> entry = exceptionObj
							.getInvalidFields().entrySet().iterator().next();

					if (UserController.getInstance(mContext).getUserSettings()
							.getIsAutoLogOffEnabled()
							&& entry.getValue() == 103) {
						showSessionExpiredAlert();
					}
					else {
						if (entry.getValue() == 103
								&& exeption.getResponseRequestType() != Constants.SERVICETYPES.REFRESH_USER_TOKEN) {

							KitabooServiceAPI
									.getObject()
									.getServiceAdapter()
									.refreshUserToken(
											UserController.getInstance(mContext)
													.getUserVO().getToken(),
											exeption.getResponseRequestType()
													.toString(), this);
						}
						if (exeption.getResponseRequestType().equals(
								Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
							DialogUtils.displayToast(mContext,
									getResources().getString(
											R.string.alert_session_expired),
									Toast.LENGTH_SHORT, Gravity.CENTER);

						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Handles the permission results for this row's requests: code 1 retries onBookClicked, 3
	 * passes mTvProgress to onClick, 2 retries openBook.
	 */
	public void updatePermissionInPreview(int requestCode, String[] permissions, int[] grantResults){
		
		if(requestCode==1){

			// Both of the first two permissions must be granted; a denial for which no rationale
			// should be shown gets a not-granted alert instead.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				onBookClicked();
			}else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
					Constants.PERMISSIONS_STORAGE[1])) {
				DialogUtils.showOKAlert(mTvProgress,1, (Activity)mContext, getResources().getString(R.string.permission_request), getResources().getString(R.string.storage_permission_not_granted), null);
			}
			
		
		}else if(requestCode==3){
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
     			
     			onClick(mTvProgress);
     		}else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
					Constants.PERMISSIONS_STORAGE[1])) {
				DialogUtils.showOKAlert(mTvProgress,1, (Activity)mContext, getResources().getString(R.string.permission_request), getResources().getString(R.string.storage_permission_not_granted), null);
			} 
		}else if (requestCode==2) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				openBook();
			}else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
					Constants.PERMISSIONS_STORAGE[1])) {
				DialogUtils.showOKAlert(mTvProgress,1, (Activity)mContext, getResources().getString(R.string.permission_request), getResources().getString(R.string.storage_permission_not_granted), null);
			} 
		}
	}


	@Override
	public void onDeleteFinish(IBook result) {

		if (mDialog != null) {
			mDialog.dismiss();
		}
		onBookClicked();

	}

	/**
	 * Resets the book to not downloaded: last page back to 1, downloaded flag cleared in the
	 * database, category mapping removed, in-memory flags reset, and the user's UGC for the book
	 * deleted.
	 */
	public void restoreBookState(IBook vo) {
		UserBookVO userbookVo = (UserBookVO) vo;
		DBController.getInstance(mContext).getManager().setLastVisitedPageID(1, (int) UserController.getInstance(mContext).getUserVO().getUserID(), (int) userbookVo.getBookID());
		
		
		DBController
		.getInstance(mContext)
		.getManager()
		.setBookDownloaded(
				userbookVo.getBookID(),
				UserController.getInstance(mContext).getUserVO()
						.getUserID(), false);


DBController
		.getInstance(mContext)
		.getManager()
		.deleteBookFromCategoryBookMappingTable(
				userbookVo.getBookID(),
				UserController.getInstance(mContext).getUserVO()
						.getUserID(),
				userbookVo.getCategoryID());

userbookVo.setBookDownloaded(false);
userbookVo.setisBookDownloading(false);
userbookVo.setCurrentState(BookState.NOT_STARTED);
userbookVo.setCategoryID(0);

userbookVo.setPhysicalPackageAvailable(false);

DBController
		.getInstance(mContext)
		.getManager()
		.deleteBookUgcDataAfterBookDelete(
				UserController.getInstance(mContext)
						.getUserVO().getUserID(),
				userbookVo.getBookID());					

	}


	/**
	 * Same reset as restoreBookState, followed by the category delete when needed and then
	 * onDeleteFinish.
	 */
	public void onDeleteClick(IBook vo) {
		UserBookVO userbookVo = (UserBookVO) vo;
		


		// Mapping count is read before this user's mapping row is deleted below, so it still
		// includes it.
		int categoryBookMapingCount = DBController
				.getInstance(mContext)
				.getManager()
				.getBookMapingCount(userbookVo.getBookID());

	DBController.getInstance(mContext).getManager().setLastVisitedPageID(1, (int) UserController.getInstance(mContext).getUserVO().getUserID(), (int) userbookVo.getBookID());
		

		DBController
				.getInstance(mContext)
				.getManager()
				.setBookDownloaded(
						userbookVo.getBookID(),
						UserController.getInstance(mContext).getUserVO()
								.getUserID(), false);

	

DBController
				.getInstance(mContext)
				.getManager()
				.deleteBookFromCategoryBookMappingTable(
						userbookVo.getBookID(),
						UserController.getInstance(mContext).getUserVO()
								.getUserID(),
						userbookVo.getCategoryID());

		userbookVo.setBookDownloaded(false);
		userbookVo.setisBookDownloading(false);
		userbookVo.setCurrentState(BookState.NOT_STARTED);
		userbookVo.setCategoryID(0);
		
		userbookVo.setPhysicalPackageAvailable(false);

		DBController
				.getInstance(mContext)
				.getManager()
				.deleteBookUgcDataAfterBookDelete(
						UserController.getInstance(mContext)
								.getUserVO().getUserID(),
						userbookVo.getBookID());

		// A count of 0 or 1, e.g. 1, removes the book from its category with a blocking spinner
		// and calls onDeleteFinish via the listener; a count of 3 goes straight to onDeleteFinish.
		if (categoryBookMapingCount <= 1) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mContext.getResources().getString(
					R.string.please_wait));
			mDialog.setCancelable(false);
			mDialog.setIndeterminate(true);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();

			mShelfmodel.deleteBookFromCategory(userbookVo,this);

			
		} else {
			onDeleteFinish(userbookVo);
		}
	}
	
	/**
	 * Handle to show session expire message
	 */
	public void showSessionExpiredAlert() {
		// On OK the user is logged out in the database and the launcher activity is started.
		DialogUtils.showOKAlert(new View(mContext), 1,
				mContext, getResources()
						.getString(R.string.alert_title), getResources()
						.getString(R.string.alert_session_expired),
				new OnDialogOkActionListner() {

					@Override
					public void onOKClick(View v) {
						DBController
								.getInstance(mContext)
								.getManager()
								.logoutUserByID(
										UserController
												.getInstance(mContext)
												.getUserVO().getUserID());
						Utils.startLauncherActivity(mContext);
					}
				});

	}

	@Override
	public void onOKClick(View v) {
		Log.i("hi", "hi");
	}
	
}
