/*
 * Shows the detail panel for one selected shelf item and drives its open, download, delete and
 * statistics actions. selectBookForInfo sets mCurrBookSelected, fills the text views, turns the
 * item's download state into a progress value through setProgress, and loads preview page images
 * through checkForBookPreviews, which may queue a preview download and run again from
 * downloadPreviewCompleted. The action button goes through openOrDownload, which either launches a
 * viewer via openBook or starts or stops a download via onBookClicked, after which state changes
 * come back through stateUpdated. Each file action checks storage permission first, and
 * updatePermissionInPreview resumes the matching action by request code. Deletion calls a licence
 * release service first, and a successful response in requestCompleted clears the item's database
 * records.
 */
package com.rentalio.kitaboocloud.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.guide.CirclePageIndicator;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.analytics.AnalyticsActivity;
import com.rentalio.bookreader.views.link.LinkSlideShowActivity;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.epubreader.InitBook;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.KitabooCorporate;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.YoutubeViewActivity;
import com.rentalio.kitaboocloud.adapters.LruStackAdapter;
import com.rentalio.kitaboocloud.adapters.StackAdapter;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IPreviewDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.model.ThumbTuple;
import com.rentalio.kitaboocloud.views.circularprogress.CircularProgressButton;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The layout registers itself as the listener for preview downloads, download state changes, the
 * delete confirmation dialog, category deletion, service responses and button clicks, so all of
 * these callbacks land on the same mCurrBookSelected state.
 */
public class PreviewLayout extends FrameLayout
		implements DownloadPreviewListener, DownloadListener, OnDialogYesNoActionListner,
		BookShelfViewHelper.OnDeleteFinishListener, IServiceResponseListener, View.OnClickListener {

	/**
	 * Request codes passed to ActivityCompat.requestPermissions; updatePermissionInPreview matches
	 * them to resume the download, the viewer launch or the delete prompt once both storage
	 * permissions are granted.
	 */
	private static final int REQUEST_PERMISSION_DOWNLOAD = 1;
	private static final int REQUEST_PERMISSION_BOOKREADER = 2;
	private static final int REQUEST_PERMISSION_DELETE_BOOK = 3;

	private TextView mTxtBookTitle;
	private TextView mTxtBookDescription;
	private TextView mTextBookFileSize;
	private TextView mTextBookAuthorName;
	private ViewPager mStackImages;
	private CirclePageIndicator mPreviewIndicator;
	private TextView mTvProgress;
	private CircularProgressButton mBtnOpenDownload;
	RelativeLayout mShadowContainer;
	private Button mBtnArchive, mBtnStatistics;
	/**
	 * The item currently shown. Click handlers, setProgress and the tap listener dereference it
	 * without a null check, so selectBookForInfo or checkForBookPreviews has to have set it before
	 * any of them can run.
	 */
	private IBook mCurrBookSelected;
	/**
	 * Spinner shown while a category deletion runs in onDeleteClick; onDeleteFinish dismisses it.
	 */
	private ProgressDialog mDialog;
	private ProgressBar mProgressPreview;
	private GestureDetectorCompat mTapGestureDetector;
	private KitabooCorporate mKitabooCorporateListener;
	private UserSettingVO mUserSettingVO;
	private TextView mTxtErrorMessage;
	TextView mUpdateBookTv;
	private Context mContext;
	private Typeface customTypeFace;
	/**
	 * Set to false for the duration of openOrDownload and back to true when it returns.
	 */
	boolean isDownloadbtnClickable = true;
	private BookShelfViewHelper mShelfmodel;
	/**
	 * When true, onDeleteFinish chains straight into openOrDownload and then resets the flag.
	 */
	private boolean startDownload = false;

	/**
	 * Start index handed to the slideshow activity in openBookPreview.
	 */
	int mSelectedPos;
	/**
	 * Adapter that shows the cover thumbnail; checkForBookPreviews installs it on every selection
	 * before any preview pages are known.
	 */
	private LruStackAdapter mLruStackAdapter;
	/**
	 * Holds the parsed preview pages. It stays null until pages.xml is read, and openBookPreview
	 * does nothing while it is null.
	 */
	StackAdapter mAdapter;
	private TextView mTextUnzipping;
	/**
	 * Created lazily on the first download request and kept for the lifetime of the layout.
	 */
	File rootDir = null;
	/**
	 * Size task for the selected item; selectBookForInfo cancels a running one before starting a
	 * new task.
	 */
	CalculateFileSizeTask mCalculateFileSizeTask;

	/**
	 * Each constructor inflates the same layout into this frame; initView must still be called
	 * afterwards, because every view field is looked up there.
	 */
	public PreviewLayout(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.activity_corporate_previewlayout, this);
	}

	public PreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.activity_corporate_previewlayout, this);
	}

	public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.activity_corporate_previewlayout, this);
	}

	/**
	 * Binds the inflated views, reads user settings and fonts, and wires the click and tap
	 * listeners. It must run once before selectBookForInfo or any callback, since those use the
	 * fields set here without null checks.
	 */
	@SuppressLint("NewApi")
	public void initView(KitabooCorporate listener) {
		mKitabooCorporateListener = listener;
		mShelfmodel = new BookShelfViewHelper();
		mTxtBookTitle = (TextView) findViewById(R.id.txtBookTitle);
		mTextUnzipping = (TextView) findViewById(R.id.tvUnzipping);
		mBtnOpenDownload = (CircularProgressButton) findViewById(R.id.btnOpenDownload);
		mBtnArchive = (Button) findViewById(R.id.btnArchive);
		mBtnStatistics = (Button) findViewById(R.id.btnstatics);
		mTxtBookDescription = (TextView) findViewById(R.id.txtBookDescription);
		mTextBookFileSize = (TextView) findViewById(R.id.txtBookFileSize);
		mTextBookAuthorName = (TextView) findViewById(R.id.txtBookAuthorName);
		mStackImages = (ViewPager) findViewById(R.id.stackImages);
		mPreviewIndicator = (CirclePageIndicator) findViewById(R.id.previewIndicator);
		mTvProgress = (TextView) findViewById(R.id.tvProgress);
		mProgressPreview = (ProgressBar) findViewById(R.id.progressPreview);
		mTxtErrorMessage = (TextView) findViewById(R.id.txtErrorMessage);
		mTxtBookDescription.setMovementMethod(new ScrollingMovementMethod());
		mUpdateBookTv = (TextView) findViewById(R.id.bookUpdateTV);
		mShadowContainer = (RelativeLayout) findViewById(R.id.shadowContainer);
		mBtnArchive.setAllCaps(false);
		mBtnOpenDownload.setAllCaps(false);
		mBtnStatistics.setAllCaps(false);
		// Read once here; selectBookForInfo later checks its header font setting to decide whether
		// to apply customTypeFace.
		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
		customTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.text_font_file));
		setUpIconFonts();
		mTapGestureDetector = new GestureDetectorCompat(getContext(), new TapGestureListener());
		mBtnArchive.setOnClickListener(this);
		mBtnStatistics.setOnClickListener(this);
		mBtnOpenDownload.setOnClickListener(this);

		// setZ exists only from API 21, so the progress text is lifted on the z axis only on those
		// devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mTvProgress.setZ(5.0f);
		}
	}

	/**
	 * Styles the badge view with the icon font, so its text renders as a glyph rather than
	 * letters, and colours the title and description from the user's settings.
	 */
	private void setUpIconFonts() {
		// Set up various icons
		Typeface typeFace = Typefaces.get(mContext,
				mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mUpdateBookTv.setTypeface(typeFace);
		mUpdateBookTv.setAllCaps(false);
		mUpdateBookTv.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
		mUpdateBookTv.setTextColor(ShelfUIConstants.SHELF_BOOK_UPDATE_IC__TEXTCOLOR);
		mUpdateBookTv.setBackgroundColor(ShelfUIConstants.SHELF_BOOK_UPDATE_IC__BGCOLOR);

		// Book title and description use the bookshelf detail color
		mTxtBookTitle.setTextColor(Color.parseColor(
				UserController.getInstance(mContext).getUserSettings().get_bookshelf_book_detail_color()));
		mTxtBookDescription.setTextColor(Color.parseColor(
				UserController.getInstance(mContext).getUserSettings().get_bookshelf_book_detail_color()));

	}

	/**
	 * Launches the viewer that matches the selected item. Without storage permission it only
	 * requests it with REQUEST_PERMISSION_BOOKREADER, and updatePermissionInPreview calls openBook
	 * again when both results are granted.
	 */
	private void openBook() {
		if (ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
			// Raised before any launch so that the tap listener and openOrDownload, which both
			// check getBookReaderOpen, ignore further input; every branch below that ends up
			// launching nothing lowers it again.
			GlobalDataManager.getInstance().setBookReaderOpen(true);
			if (mCurrBookSelected.getBookAssetType() != null
					&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {

				Intent intent = new Intent(mContext, LinkVideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isOriantationLocked", false);
				bundle.putBoolean("isBookshelfLaunch", true);
				bundle.putBoolean("isInline", false);

				bundle.putBoolean("isPlaying", true);
				bundle.putLong("bookID", mCurrBookSelected.getBookID());
				String cID = null;
				// Only the first class in the list supplies the class ID. A null or empty ID
				// becomes "0", and with no class list at all cID stays null.
				if (mCurrBookSelected.getClassList() != null && !mCurrBookSelected.getClassList().isEmpty() && mCurrBookSelected.getClassList().get(0) != null) {
					cID = mCurrBookSelected.getClassList().get(0).getID();
					if (cID == null || cID.isEmpty()) {
						cID = "0";
					}
				}

				// Online video is streamed from its source URL and needs no local files; the
				// branch is picked by a case-insensitive match on the source name.
				if (mCurrBookSelected.getBookMode() != null && mCurrBookSelected.getBookMode().equals("Online")) {
					if (mCurrBookSelected.getBookSource() != null
							&& mCurrBookSelected.getBookSource().equalsIgnoreCase("Youtube")) {
						// The lookbehind takes the text after "watch?v=", "/videos/" or "embed/"
						// up to the next #, & or ?. For ".../watch?v=abc123&t=5" the match is
						// "abc123", which is passed as VideoID.
						String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
						Pattern compiledPattern = Pattern.compile(pattern);
						Matcher matcher = compiledPattern.matcher(mCurrBookSelected.getBookFilePath());
						if (matcher.find()) {
							Intent i = new Intent(mContext, YoutubeViewActivity.class);
							i.putExtra("VideoID", matcher.group());
							i.putExtra("classID", cID);
							i.putExtra("bookID", mCurrBookSelected.getBookID());
							i.putExtras(bundle);
							mKitabooCorporateListener.startActivityForResult(i, 1);
						} else {
							// No ID found in the URL, so nothing is launched and the reader-open
							// flag is lowered again.
							GlobalDataManager.getInstance().setBookReaderOpen(false);
						}
					} else if (mCurrBookSelected.getBookSource() != null
							&& mCurrBookSelected.getBookSource().equalsIgnoreCase("Kaltura")) {
						bundle.putString("videopath", mCurrBookSelected.getBookFilePath());
						bundle.putBoolean("isOnline", true);
						bundle.putString("streamType", LinkVO.LinkType.KALTURASTREAMING.toString());
						bundle.putString("classID", cID);
						intent.putExtras(bundle);
						mKitabooCorporateListener.startActivityForResult(intent, 1);
					} else if (mCurrBookSelected.getBookSource() != null
							&& mCurrBookSelected.getBookSource().equalsIgnoreCase("Vimeo")) {
						// Only the last path segment is kept, with a leading slash: a path ending
						// in "a/b/123" gives "/123" as videopath.
						Uri uri = new Uri.Builder().path(mCurrBookSelected.getBookFilePath()).build();
						String data = "/" + uri.getLastPathSegment();

						bundle.putString("videopath", data);
						bundle.putBoolean("isOnline", true);
						bundle.putString("streamType", LinkVO.LinkType.VIMEO_VIDEO.toString());
						bundle.putString("classID", cID);

						intent.putExtras(bundle);
						mKitabooCorporateListener.startActivityForResult(intent, 1);
					} else {
						GlobalDataManager.getInstance().setBookReaderOpen(false);
					}

				} else {

					// Offline video: the book folder is scanned and the first file whose MIME type
					// contains "video" is played. listFiles returns null for a missing folder,
					// which is replaced by an empty array so the loop simply finds nothing.
					File parentDir = new File(
							Utils.getBookFolderPathCompat("" + mCurrBookSelected.getBookID(),
									mCurrBookSelected.getBookISBN()));

					File[] fileList = parentDir.listFiles();
					File videoFile = null;

					for (File f : fileList != null ? fileList : new File[0]) {
						String mimeType = Utils.getMimeType(f.getAbsolutePath());
						if (mimeType.contains("video")) {
							videoFile = f;
							break;
						}
					}

					// When no video file is found the player still starts, but receives only the
					// stream type and none of videopath or isOnline.
					if (videoFile != null) {
						bundle.putString("videopath", videoFile.getAbsolutePath());
						bundle.putBoolean("isOnline", false);
					}

					bundle.putString("streamType", LinkVO.LinkType.VIDEO.toString());

					intent.putExtras(bundle);
					mKitabooCorporateListener.startActivityForResult(intent, 1);
				}
			} else {
				// For non-video items the reader gets the book folder path and the book type read
				// from assets/xml-bin/eBook.xml inside it.
				final String path = Utils.getBookFolderPathCompat("" + mCurrBookSelected.getBookID(),
						mCurrBookSelected.getBookISBN());
				final EBookType type = com.rentalio.bookreader.utils.Utils.
						readBookTypeFromXMLFile(path + "/assets/xml-bin/eBook.xml");

				File oBookFile = new File(path);
				// Background sync is requested only for a folder that exists and only for items
				// that are neither EPUB nor prepacked.
				if (oBookFile.exists() && !mCurrBookSelected.getBookAssetType().equalsIgnoreCase("EPUB") && !mCurrBookSelected.IsPrepackedBook()) {
					KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(mCurrBookSelected.getBookID(),
							UserController.getInstance(getContext()).getUserVO().getUserID());
				}
				// The Runnable is built and run immediately on the calling thread, so the launch
				// below happens synchronously inside openBook.
				new Runnable() {

					@Override
					public void run() {
						// The on-screen bounds of the visible page, found by its "stack_<index>"
						// tag, or of the whole pager if that view is not found, are passed to the
						// reader as .left, .top, .width and .height.
						final Rect rect = new Rect();
						View view = mStackImages.findViewWithTag("stack_" + mStackImages.getCurrentItem());

						if (view != null) {
							view.getGlobalVisibleRect(rect);
						} else {
							mStackImages.getGlobalVisibleRect(rect);
						}

						Intent subActivity = null;
						// The reader class follows the stored player type preference, compared
						// case-insensitively; for EPUB items the choice is replaced below.
						String playerType = Utils.getSharedPreferenceStringValue(mContext, "myPrefs",
								Constants.PLAYER_TYPE, "");

						if (playerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
							subActivity = new Intent(getContext(), KitabooMobilePlayer.class);
						} else if (playerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
							subActivity = new Intent(getContext(), KitabooEnterpriseReader.class);
						} else if (playerType.equalsIgnoreCase(KitabooPlayerType.TAB_OLD.toString())) {
							subActivity = new Intent(getContext(), KitabooBookReader.class);
						}

						if (mCurrBookSelected.getBookAssetType().equalsIgnoreCase("EPUB")) {
							// EPUB items open in InitBook, and the reader-open flag is lowered at
							// once, so this layout accepts input again while that activity runs;
							// user identity and annotation settings travel as extras.
							GlobalDataManager.getInstance().setBookReaderOpen(false);

							subActivity = new Intent(getContext(), InitBook.class);
							subActivity.putExtra("userToken",
									UserController.getInstance(mContext).getUserVO().getToken());
							subActivity.putExtra("clientID",
									UserController.getInstance(mContext).getUserVO().getClientID());
							subActivity.putExtra("roleName",
									UserController.getInstance(mContext).getUserVO().getRoleName());
							subActivity.putExtra("firstName",
									UserController.getInstance(mContext).getUserVO().getFirstName());
							subActivity.putExtra("id", UserController.getInstance(mContext).getUserVO().getUserID());
							subActivity.putExtra("isEncrypt", mCurrBookSelected.isBookEncrypt());
							subActivity.putExtra("userName",
									UserController.getInstance(mContext).getUserVO().getUserName());
							subActivity.putExtra("lastName",
									UserController.getInstance(mContext).getUserVO().getLastName());
							subActivity.putExtra("isHighlightEnabled",
									UserController.getInstance(mContext).getUserSettings().getIsHighlightEnabled());
							subActivity.putExtra("isNoteEnabled",
									UserController.getInstance(mContext).getUserSettings().getIsNoteEnabled());
							subActivity.putExtra("isHighStudStudEnabled", UserController
									.getInstance(mContext).getUserSettings().isHighlightStudentStudentEnable());
							subActivity.putExtra("isHighTechStudEnabled", UserController
									.getInstance(mContext).getUserSettings().isHighlightTeacherStudentEnable());
							subActivity.putExtra("isNoteStudStudEnabled", UserController
									.getInstance(mContext).getUserSettings().isNoteStudentStudentEnable());
							subActivity.putExtra("isNoteTechStudEnabled", UserController
									.getInstance(mContext).getUserSettings().isNoteTeacherStudentEnable());
							subActivity.putExtra("isAutoLogOffEnabled",
									UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled());
							subActivity.putExtra("isUGCShareEnabled",
									UserController.getInstance(mContext).getUserSettings().getIsUgcShareEnabled());

						}

						// Common extras for all reader types; the activity result comes back with
						// request code 1002.
						int orientation = getResources().getConfiguration().orientation;

						subActivity.putExtra(".orientation", orientation)
								.putExtra(".left", rect.left).putExtra(".top", rect.top)
								.putExtra(".width", rect.width())
								.putExtra(".height", rect.height())
								.putExtra("isbn", mCurrBookSelected.getBookISBN())
								.putExtra("rootPath", path)
								.putExtra("booktype", type.toString())
								.putExtra("title", mCurrBookSelected.getBookTitle())
								.putExtra("bookid", mCurrBookSelected.getBookID())
								.putExtra("dictid", mCurrBookSelected.getDictionaryId())
								.putExtra("prepackedbook", mCurrBookSelected.IsPrepackedBook())
								.putExtra("classAssociated", mCurrBookSelected.IsClassAssociated())
								.putExtra("bookversion", mCurrBookSelected.getUpdatedBookVersion())
								.putExtra("bookMaxHeighlights",
										mCurrBookSelected.getMaxHighlight())
								.putExtra("bookMaxWords",
										mCurrBookSelected.getMaxWords());

						((Activity) getContext()).startActivityForResult(subActivity, 1002);
						((Activity) getContext()).overridePendingTransition(0, 0);
					}
				}.run();
			}

		}
		else
		{
			ActivityCompat.requestPermissions(
					mKitabooCorporateListener,
					Constants.PERMISSIONS_STORAGE,
					REQUEST_PERMISSION_BOOKREADER
			);
		}
	}

	/**
	 * Decides what the button does for an item that cannot simply be opened. A present package
	 * with matching versions is reported as complete to the host listener; an item in an active
	 * download state has its download stopped; otherwise a fresh download starts after the network
	 * and permission checks.
	 */
	public void onBookClicked() {

		mTvProgress.setText("");

		// The cast assumes the selected item is a UserBookVO; any other IBook implementation
		// throws ClassCastException here.
		final UserBookVO userbookVo = (UserBookVO) mCurrBookSelected;

		boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(userbookVo.getBookID(),
				userbookVo.getBookISBN(), userbookVo.getBookAssetType().equalsIgnoreCase(EBookType.EPUB.toString()),
				userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString()));

		// An update is detected by a case-insensitive comparison of version strings: "1.0" against
		// "1.1" gives true, "V2" against "v2" gives false.
		boolean isUpdated = !userbookVo.getPreviousBookVersion().equalsIgnoreCase(userbookVo.getUpdatedBookVersion());
		if (isBookPackageMissing == false && isUpdated == false) {
			mKitabooCorporateListener.downloadCompleted(userbookVo, true);

		} else if (userbookVo.getCurrentState() != BookState.NOT_STARTED
				&& userbookVo.getCurrentState() != BookState.PAUSED
				&& userbookVo.getCurrentState() != BookState.DOWNLOAD_ERROR && userbookVo.getCurrentState() != BookState.WAITING_TO_BE_IN_QUEUE) {
			if (userbookVo.getCurrentState() != BookState.NOT_STARTED
					&& userbookVo.getCurrentState() != BookState.WAITING_TO_BE_IN_QUEUE) {
				// stop the running download
				DownloadController.getInstance(mKitabooCorporateListener).getDownloadManager().stopDownload(userbookVo);
			}

		} else {
			if (Utils.isOnline(mKitabooCorporateListener)) {

				// download only when the book is not downloaded yet or has an update
				if (!userbookVo.isBookDownloaded() || isUpdated)
				{
					if (ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1])
							== PackageManager.PERMISSION_GRANTED) {

						// The root folder under the app's external files directory is created once
						// and reused on later downloads.
						if (rootDir == null) {
							rootDir = new File(mContext.getExternalFilesDir("") + "/" + Constants.getROOTFOLDER());
							if (!rootDir.exists()) {
								rootDir.mkdirs();
							}
						}
						// Any extracted folder left under the item's ID is removed before
						// downloading, so old files do not mix with the new package; a failed
						// delete is only printed and the download still goes ahead.
						String extractFolder = Constants.ALLBOOKROOTPATH + File.separator + mCurrBookSelected.getBookID();
						File f = new File(extractFolder);
						if (f.exists()) {
							try {
								delete(f);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Passing true makes the size popup show the remaining size, that is the
						// total minus the part already on disk.
						downloadBookwithPermission(true,userbookVo);
					}
					else
					{
						// When permission is granted, updatePermissionInPreview calls
						// onBookClicked again and this check is repeated.
						ActivityCompat.requestPermissions(
								mKitabooCorporateListener,
								Constants.PERMISSIONS_STORAGE,
								REQUEST_PERMISSION_DOWNLOAD
						);
					}
				}
			} else {
				// no network
				DialogUtils.showOKAlert(mBtnOpenDownload, 1, mKitabooCorporateListener,
						getResources().getString(R.string.alert_title),
						getResources().getString(R.string.no_internet),
						mKitabooCorporateListener);
			}
		}
	}

	/**
	 * Deletes depth first: each child is removed through a recursive call, and the directory
	 * itself is removed only once a fresh listing shows it empty. The boolean result of
	 * File.delete is ignored, so an entry that cannot be removed stays and its parent directory
	 * stays with it.
	 */
	public void delete(File file) throws IOException {

		if (file.isDirectory()) {

			// directory is empty, then delete it
			if (file.list().length == 0) {

				file.delete();

			} else {

				// list all the directory contents
				String files[] = file.list();

				for (String temp : files) {
					// construct the file structure
					File fileDelete = new File(file, temp);
					// recursive delete
					delete(fileDelete);
				}

				// check the directory again, if empty then delete it
				if (file.list().length == 0) {
					file.delete();
				}
			}

		} else {
			// if file, then delete it
			file.delete();
		}
	}

	/**
	 * Marks the item as queued and the download manager as running, then asks the service for a
	 * download URL. The format sent is "ANDROID" when the book type name is DEFAULT, otherwise the
	 * type name itself.
	 */
	private void downloadBookwithPermission(final boolean wasPaused, final UserBookVO userbookVo) {
		userbookVo.setCurrentState(BookState.INITIALIZE);
		userbookVo.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
		DownloadController.getInstance(mKitabooCorporateListener).getDownloadManager().setIsRunning(true);
		KitabooServiceAPI.getObject().getServiceAdapter().getUserBookDownload(userbookVo.getBookID(),
				UserController.getInstance(getContext()).getUserVO().getToken(),
				mCurrBookSelected.getBookType().toString().equalsIgnoreCase("DEFAULT") == true ? "ANDROID"
						: mCurrBookSelected.getBookType().toString(),
				new IServiceResponseListener() {
					@Override
					public void requestCompleted(IServiceResponse response) {
						// The response is cast to the download response type, so this listener is
						// only meant for getUserBookDownload.
						final BookDownloadServiceResponse responseObj = (BookDownloadServiceResponse) response;

						// The size confirmation appears only when the user setting, the resource
						// flag and a non-empty file size all hold; in every other case the
						// download is queued at once.
						if (UserController.getInstance(getContext()).getUserSettings()
								.ismBookDownloadSizePopup()) {
							if (!responseObj.getFileSize().isEmpty() && getResources()
									.getBoolean(R.bool.show_download_file_size)) {
								String msg = "";
								// Four messages are possible: mobile data or not, each for video
								// or for book. The size shown is either the raw total or the total
								// minus what is already on disk.
								if (Utils.isMobileData(mContext)) {
									if (mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
										// For a resumed download the size is the total parsed as a
										// double minus the size of the partial .tar or .zip file,
										// chosen by the URL: "120.5" minus 40.25 is formatted as
										// "80.25".
										msg = String.format(
												getResources().getString(R.string.video_download_alert),
												wasPaused == false ? responseObj.getFileSize()
														: new DecimalFormat("##.##").format(
																Double.parseDouble(responseObj.getFileSize()) -
																		Utils.getDownloadedZipFileSize(userbookVo.getBookID()
																						+ "",
																				userbookVo.getBookISBN(), responseObj.getBookURL().contains(".tar")?".tar":".zip")));
									} else {
										msg = String.format(
												getResources().getString(R.string.book_download_alert),
												wasPaused == false ? responseObj.getFileSize()
														: new DecimalFormat("##.##").format(
																Double.parseDouble(responseObj.getFileSize()) -
																		Utils.getDownloadedZipFileSize(userbookVo.getBookID()
																						+ "",
																				userbookVo.getBookISBN(), responseObj.getBookURL().contains(".tar")?".tar":".zip")));
									}

								} else {

									if (mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
										msg = String.format(
												getResources().getString(R.string.video_download_alert_wifi),
												wasPaused == false ? responseObj.getFileSize()
														: new DecimalFormat("##.##").format(
																Double.parseDouble(responseObj.getFileSize()) -
																		Utils.getDownloadedZipFileSize(userbookVo.getBookID()
																						+ "",
																				userbookVo.getBookISBN(), responseObj.getBookURL().contains(".tar")?".tar":".zip")));
									} else {
										msg = String.format(
												getResources().getString(R.string.book_download_alert_wifi),
												wasPaused == false ? responseObj.getFileSize()
														: new DecimalFormat("##.##").format(
																Double.parseDouble(responseObj.getFileSize()) -
																		Utils.getDownloadedZipFileSize(userbookVo.getBookID()
																						+ "",
																				userbookVo.getBookISBN(), responseObj.getBookURL().contains(".tar")?".tar":".zip")));
									}
								}
								// Yes queues the download; No returns the item to NOT_STARTED so
								// the button shows the download state again.
								DialogUtils.showYesNoAlert(new View(mContext), mContext, "", msg,
										new OnDialogYesNoActionListner() {
											public void onPostiveClick(Object obj) {
												proceedDownloadBook(responseObj);
											};

											public void onNegativeClick(Object obj) {
												userbookVo.setCurrentState(BookState.NOT_STARTED);
											};
										});
							} else {
								proceedDownloadBook(responseObj);
							}
						} else {
							proceedDownloadBook(responseObj);
						}

					}

					// Stores the URL on the item and hands it to the download manager's queue;
					// from then on progress arrives through stateUpdated.
					private void proceedDownloadBook(final BookDownloadServiceResponse responseObj) {
						userbookVo.setDownloadURI(responseObj.getBookURL());
						DownloadController.getInstance(mKitabooCorporateListener).getDownloadManager()
								.addToQue(userbookVo,
										UserController.getInstance(mContext).getUserVO().getUserID(),
										mKitabooCorporateListener);
					}

					@Override
					public void requestErrorOccured(ServiceException exeption) {
						// Any error returns the item to NOT_STARTED, stops the running flag and
						// refreshes the host list before the error codes are examined.
						userbookVo.setCurrentState(BookState.NOT_STARTED);
						DownloadController.getInstance(mKitabooCorporateListener).getDownloadManager()
								.setIsRunning(false);
						mKitabooCorporateListener.refreshBooksInUnDownloadAdapter();
						ServiceException exceptionObj = exeption;
						try {
							if (exceptionObj.getInvalidFields() != null
									&& !exceptionObj.getInvalidFields().isEmpty()) {
								// Only the first entry of the invalid field map is examined.
								Iterator<Map.Entry<String, Integer>> it = exceptionObj.getInvalidFields().entrySet()
										.iterator();
								Map.Entry<String, Integer> entry = it.next();
								// Code 103 with auto log-off shows the session alert; 103
								// otherwise refreshes the token with this layout as listener, so
								// requestCompleted stores the new token; 911 marks the item as
								// downloaded; a failed refresh request shows a session toast; any
								// other code shows its mapped message.
								if (UserController.getInstance(mContext).getUserSettings()
										.getIsAutoLogOffEnabled()
										&& entry.getValue() == 103) {
									showSessionExpiredAlert();
								} else if (entry.getValue() == 103) {
									KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(
											UserController.getInstance(mContext).getUserVO().getToken(),
											exeption.getResponseRequestType().toString(), PreviewLayout.this);
								} else if (entry.getValue() == 911) {
									mBtnOpenDownload.setText(getResources().getString(R.string.preview_launch_button));
									userbookVo.setCurrentState(BookState.DOWNLOADED);
									userbookVo.setBookDownloaded(true);
								} else if (exeption.getResponseRequestType()
										.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
									DialogUtils.displayToast(mContext,
											mContext.getResources().getString(R.string.alert_session_expired),
											Toast.LENGTH_SHORT, Gravity.CENTER);
								} else {
									DialogUtils.displayToast(mContext,
											Utils.getMessageForError(mContext, entry.getValue()),
											Toast.LENGTH_LONG, Gravity.CENTER);
								}
							}
						} catch (Exception e) {
							if (mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
								DialogUtils.displayToast(getContext(),
										getResources().getString(R.string.ERROR_VIDEO_UNAVAILABLE),
										Toast.LENGTH_SHORT, Gravity.CENTER);
							} else {
								DialogUtils.displayToast(getContext(),
										getResources().getString(R.string.ERROR_BOOK_UNAVAILABLE),
										Toast.LENGTH_SHORT, Gravity.CENTER);
							}

							if (Constants.IS_DEBUG_ENABLED) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Resumes the action whose request failed for lack of permission. Fewer than two results, as
	 * when the request is dismissed and the array is empty, are ignored. Both results must be
	 * granted; after a denial where no rationale should be shown, an alert says the permission was
	 * not granted.
	 */
	public void updatePermissionInPreview(int requestCode, final String[] permissions,
			final int[] grantResults) {
		if (grantResults.length < 2) {
			return;
		}
		if (requestCode == REQUEST_PERMISSION_DOWNLOAD) {
			// have permission , do the thing!
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				onBookClicked();
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(mKitabooCorporateListener,
						Constants.PERMISSIONS_STORAGE[1])) {
					DialogUtils.showOKAlert(mBtnOpenDownload, 1, mKitabooCorporateListener,
							getResources().getString(R.string.permission_request),
							getResources().getString(R.string.storage_permission_not_granted), null);
				}
			}
		}
		else if(requestCode == REQUEST_PERMISSION_DELETE_BOOK)
		{
			// have permission , do the thing!
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// Replays the archive click, which now passes the permission check and shows the
				// delete prompt.
				onClick(mBtnArchive);
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(mKitabooCorporateListener,
						Constants.PERMISSIONS_STORAGE[1])) {
					DialogUtils.showOKAlert(mBtnOpenDownload, 1, mKitabooCorporateListener,
							getResources().getString(R.string.permission_request),
							getResources().getString(R.string.storage_permission_not_granted), null);
				}
			}
		}
		else if(requestCode == REQUEST_PERMISSION_BOOKREADER)
		{
			// have permission , do the thing!
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				openBook();
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(mKitabooCorporateListener,
						Constants.PERMISSIONS_STORAGE[1])) {
					DialogUtils.showOKAlert(mBtnOpenDownload, 1, mKitabooCorporateListener,
							getResources().getString(R.string.permission_request),
							getResources().getString(R.string.storage_permission_not_granted), null);
				}
			}
		}
	}

	/**
	 * Returns GONE when analytics are disabled, otherwise the given visibility.
	 */
	private int isStatsticsVisible(int visibility) {
		return getResources().getBoolean(R.bool.show_analytics) == true ? visibility : View.GONE;
	}

	public void setVisibilityFalse() {
		mBtnOpenDownload.setVisibility(View.GONE);
	}

	/**
	 * Renders the given item and makes it the current one. Text fields are cleared first so values
	 * from the previous item never remain, then size, author, statistics, badge, progress state,
	 * previews and typeface are set in turn.
	 */
	public void selectBookForInfo(final IBook vo) {

		mCurrBookSelected = vo;
		mTextBookFileSize.setText("");
		mTextBookAuthorName.setText("");
		mTxtBookDescription.setText("");
		mTxtBookTitle.setText("");
		mTxtBookTitle.setText(vo.getBookTitle());
		// The on-disk size is shown only when the resource flag is set and the item is downloaded;
		// a running task is cancelled, and onPostExecute also checks the book ID in case an older
		// task still finishes.
		if(getResources().getBoolean(R.bool.show_file_size_ondisk)) {
			if (vo.isBookDownloaded()) {
				mTextBookFileSize.setVisibility(VISIBLE);
				if(mCalculateFileSizeTask!=null && mCalculateFileSizeTask.getStatus() == AsyncTask.Status.RUNNING){
					mCalculateFileSizeTask.cancel(true);
				}
				mCalculateFileSizeTask = new CalculateFileSizeTask(vo);
				mCalculateFileSizeTask.execute();
			}else{
				mTextBookFileSize.setVisibility(GONE);
			}
		}
		// An empty author name hides the author row.
		if(!vo.getAuthorName().isEmpty()) {
			mTextBookAuthorName.setText(getResources().getString(R.string.author_name) + " " + vo.getAuthorName());
			mTextBookAuthorName.setVisibility(VISIBLE);
		}else{
			mTextBookAuthorName.setVisibility(GONE);
		}
		mTxtBookDescription.setText(vo.getDescription());
		mBtnArchive.setVisibility(View.VISIBLE);
		mShadowContainer.setVisibility(View.VISIBLE);
		mBtnStatistics.setVisibility(isStatsticsVisible(GONE));
		// Statistics need the resource flag, the user's analytics setting and a class association,
		// all three.
		if (getResources().getBoolean(R.bool.show_analytics) && UserController.getInstance(getContext())
				.getUserSettings().getIsAnalyticsEnabled() && mCurrBookSelected.IsClassAssociated()) {
			mBtnStatistics.setVisibility(VISIBLE);
		}
		boolean isBookUpdateAvailable = !vo.getPreviousBookVersion()
				.equalsIgnoreCase(vo.getUpdatedBookVersion());

		mUpdateBookTv.setVisibility(View.GONE);

		// For video items the badge view shows a play glyph from the icon font, sized by the
		// preview play icon dimension.
		if (mCurrBookSelected.getBookAssetType() != null
				&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
			mUpdateBookTv.setVisibility(View.VISIBLE);
			mUpdateBookTv.setText(
					"L");

			mUpdateBookTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
					.getDimension(R.dimen.bookshelf_preview_video_play_icon_size));

		} else {

			// A downloaded item with an update is moved to NOT_STARTED so that the button offers
			// the update, unless it is already downloading.
			if (isBookUpdateAvailable && vo.isBookDownloaded()) {
				mUpdateBookTv.setVisibility(View.GONE);
				if (mCurrBookSelected.getCurrentState() == BookState.DOWNLOADING)
					mCurrBookSelected.setCurrentState(BookState.DOWNLOADING);
				else
					mCurrBookSelected.setCurrentState(BookState.NOT_STARTED);
			} else {
				mUpdateBookTv.setVisibility(View.GONE);
			}
		}

		vo.setDownloadPreviewStateListener(this);

		// The progress value encodes the state: 100 for downloaded and current, -2 when a physical
		// package is available, -3 for a downloaded item with an update and no package, 0
		// otherwise. setProgress and the button turn these into labels.
		if (vo.isBookDownloaded()) {
			// Downloaded and up to date: complete
			if (isBookUpdateAvailable == false) {
				setProgress(100, 100);
			} else {
				// Physical package available: -2
				if (vo.IsPhysicalPackageAvailable()) {
					setProgress(-2, 100);
				} else {
					// Update available: -3
					if (isBookUpdateAvailable) {
						setProgress(-3, 100);
					} else {
						setProgress(0, 100);
					}
				}
			}
		} else {
			// Physical package available: -2, otherwise 0
			if (vo.IsPhysicalPackageAvailable()) {
				setProgress(-2, 100);
			} else {
				setProgress(0, 100);
			}
		}

		// A failure while reading preview files is only logged in debug builds, and the cover
		// image set in checkForBookPreviews remains.
		try {
			checkForBookPreviews(vo);
		} catch (IOException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		}
		// The custom typeface is applied only when the user's header font setting is non-empty.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			setCustomTypeFace();
		}
	}

	/**
	 * Setting up CustomTypeface for views.
	 */
	private void setCustomTypeFace() {
		mTextBookAuthorName.setTypeface(customTypeFace);
		mTxtBookDescription.setTypeface(customTypeFace);
		mTextBookFileSize.setTypeface(customTypeFace);
		mBtnOpenDownload.setTypeface(customTypeFace);
		mBtnArchive.setTypeface(customTypeFace);
		mBtnStatistics.setTypeface(customTypeFace);
		mTvProgress.setTypeface(customTypeFace);
	}

	/**
	 * Converts prog out of tot into a percentage and updates the button and labels: -2 of 100
	 * gives -2, 100 of 100 gives 100. Online video is forced to 100 because it has nothing to
	 * download. At or below zero the progress text and archive button are hidden; at 100 the open
	 * and delete labels are set; between the two the archive button is hidden.
	 */
	public void setProgress(float prog, float tot) {
		float progPer = (prog / tot) * 100;
		if (mCurrBookSelected.getBookAssetType() != null && mCurrBookSelected.getBookMode() != null && mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString()) && mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
			progPer = 100f;
		}
		mBtnOpenDownload.setProgress(progPer);
		if (progPer <= 0) {
			mTvProgress.setVisibility(View.GONE);
			mBtnArchive.setVisibility(View.GONE);
		} else if (progPer == 100) {
			mBtnOpenDownload.setVisibility(View.GONE);
			// At 100, online video has no delete button, offline video gets the video delete
			// label, and other items get the archive label.
			if (mCurrBookSelected.getBookAssetType() != null && mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
				if (mCurrBookSelected.getBookMode() != null && mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
					mBtnArchive.setVisibility(View.GONE);
				} else {
					mBtnArchive.setVisibility(View.VISIBLE);
					mBtnArchive.setText(getResources().getString(R.string.preview_video_delete_button));
				}
				mBtnOpenDownload.setText(getResources().getString(R.string.preview_video_launch_button));
				mBtnOpenDownload.setCompleteText(getResources().getString(R.string.preview_video_launch_button));
			} else {
				mBtnArchive.setVisibility(View.VISIBLE);
				mBtnArchive.setText(getResources().getString(R.string.preview_archive_button));
				mBtnOpenDownload.setText(getResources().getString(R.string.preview_launch_button));
				mBtnOpenDownload.setCompleteText((getResources().getString(R.string.preview_launch_button)));
			}
			mTvProgress.setVisibility(View.GONE);
		} else {
			mBtnArchive.setVisibility(View.GONE);
		}
		mBtnOpenDownload.setVisibility(View.GONE);
	}

	/**
	 * Routes a button press: online video or a downloaded, current item opens; anything else goes
	 * to onBookClicked to start or stop a download. Nothing happens while a reader is flagged
	 * open. The button is disabled only while this runs on the UI thread.
	 */
	private void openOrDownload() {
		isDownloadbtnClickable = false;
		mBtnOpenDownload.setEnabled(false);
		if (!GlobalDataManager.getInstance().getBookReaderOpen()) {
			if (mCurrBookSelected.getBookAssetType() != null && mCurrBookSelected.getBookMode() != null
					&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())
					&& mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
				openBook();
			} else if (mCurrBookSelected.getPreviousBookVersion()
					.equalsIgnoreCase(mCurrBookSelected.getUpdatedBookVersion())
					&& mCurrBookSelected.isBookDownloaded()) {
				openBook();
			} else {
				onBookClicked();
			}
		}
		isDownloadbtnClickable = true;
		mBtnOpenDownload.setEnabled(true);
	}

	/**
	 * Archive needs a network connection and a non-prepacked item; after the permission check it
	 * shows a yes/no prompt that carries the current item, and a yes reaches onPostiveClick.
	 */
	public void onClick(View v) {
		if (v == mBtnOpenDownload) {
			openOrDownload();
		} else if (v == mBtnArchive) {
			if (Utils.isOnline(getContext())) {
				if (!mCurrBookSelected.IsPrepackedBook()) {

					if (ContextCompat.checkSelfPermission(mContext,
							Constants.PERMISSIONS_STORAGE[1])
							== PackageManager.PERMISSION_GRANTED) {
						String title = getContext().getResources().getString(R.string.al_book_delete_title);
						String msg = getResources().getString(R.string.alert_book_delete);
						if (mCurrBookSelected.getBookAssetType() != null
								&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
							title = getContext().getResources().getString(R.string.al_video_delete_title);
							msg = getResources().getString(R.string.alert_video_delete);
						}
						DialogUtils.showYesNoAlert(mCurrBookSelected, getContext(), title, msg,
								this);
					}
					else
					{
						ActivityCompat.requestPermissions(
								mKitabooCorporateListener,
								Constants.PERMISSIONS_STORAGE,
								REQUEST_PERMISSION_DELETE_BOOK
						);
					}



				}
			} else {
				DialogUtils.displayToast(getContext(), getResources().getString(R.string.network_not_available_msg),
						Toast.LENGTH_SHORT, Gravity.CENTER);

			}

		} else if (v == mBtnStatistics) {
			// The statistics screen receives the item's ID, ISBN, title and thumbnail URI, plus
			// isVideo for video items; it also requires a network connection.
			if (Utils.isOnline(mContext)) {
				Intent intent = new Intent(getContext(), AnalyticsActivity.class);
				intent.putExtra("BookID", mCurrBookSelected.getBookID());
				intent.putExtra("BookIsbn", mCurrBookSelected.getBookISBN());
				intent.putExtra("BookName", mCurrBookSelected.getBookTitle());
				intent.putExtra("BookThumbUrl", mCurrBookSelected.getThumbURI());
				if (mCurrBookSelected.getBookAssetType() != null
						&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
					intent.putExtra("isVideo", true);
				}
				getContext().startActivity(intent);
			} else {
				DialogUtils.displayToast(getContext(), getResources().getString(R.string.network_not_available_msg),
						Toast.LENGTH_SHORT, Gravity.CENTER);

			}
		}
	}

	/**
	 * Re-renders only when the updated item has the same ID as the one shown; mCurrBookSelected
	 * must already be set.
	 */
	public void updateSelectionPreview(final IBook book) {
		if (book.getBookID() == mCurrBookSelected.getBookID()) {
			selectBookForInfo(book);
		}
	}

	/**
	 * Installs the cover adapter, then looks for preview pages. If a preview URI is set and its
	 * cache folder exists, pages.xml is parsed and the pager switches to StackAdapter; if the
	 * folder is missing and the item is not downloaded, a preview download is queued and
	 * downloadPreviewCompleted runs this again.
	 */
	public void checkForBookPreviews(IBook vo) throws IOException {
		mCurrBookSelected = vo;
		mAdapter = null;
		mLruStackAdapter = new LruStackAdapter(mCurrBookSelected.getBookID(), mCurrBookSelected.getThumbURI(),
				getContext());
		final boolean isUpdateAvailable = !vo.getPreviousBookVersion()
				.equalsIgnoreCase(vo.getUpdatedBookVersion());

		if (mCurrBookSelected.isBookDownloaded() && !isUpdateAvailable) {
			mStackImages.setAdapter(mLruStackAdapter);
		} else {
			mStackImages.setAdapter(mLruStackAdapter);

			mPreviewIndicator.setVisibility(View.INVISIBLE);
		}

		// The tap detector sees every touch. Returning true for a downloaded, current item keeps
		// the pager from swiping, so taps open the item; otherwise false lets the pager page
		// through the previews.
		mStackImages.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTapGestureDetector.onTouchEvent(event);
				return (mCurrBookSelected.isBookDownloaded() && !isUpdateAvailable);
			}
		});

		// Preview cache path is ALLBOOKROOTPATH + "thumbnailcache/preview/<bookID>"; it is reached
		// only when the item has a non-empty preview URI.
		String extractFolder = Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + "preview";
		File previewfolder = new File(extractFolder, "" + vo.getBookID());
		ArrayList<ThumbTuple> thumbnailColl = new ArrayList<ThumbTuple>();
		if (vo.getPreviewUri() != null && !vo.getPreviewUri().isEmpty()) {
			if (previewfolder.exists()) {

				// The page indicator is shown only while previews matter, that is for items not
				// downloaded or with an update.
				if (!mCurrBookSelected.isBookDownloaded() || isUpdateAvailable) {
					mPreviewIndicator.setViewPager(mStackImages);
					mPreviewIndicator.setRadius(6);
					mPreviewIndicator.setVisibility(View.VISIBLE);

				}
				thumbnailColl.clear();
				String pagesxmlFilePath = previewfolder + File.separator + "pages.xml";
				File pagesFile = new File(pagesxmlFilePath);
				if (pagesFile.exists()) {
					// The stream is closed right after parsing; if parsing fails the spinner is
					// hidden and the cover adapter stays in place.
					FileInputStream stream = new FileInputStream(pagesFile);
					Document doc = getDocument(stream);
					stream.close();
					if (doc == null) {
						mProgressPreview.setVisibility(View.GONE);
						return;
					}
					NodeList nodeList = doc.getElementsByTagName("page");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element e = (Element) nodeList.item(i);
						// Each page element supplies its thumbnail and url child texts, resolved
						// against the preview folder; a missing child yields "", leaving just the
						// folder path and a separator.
						String thumbnail = previewfolder + File.separator + getValue(e, "thumbnail");
						String highresThumb = previewfolder + File.separator + getValue(e, "url");
						ThumbTuple tuple = new ThumbTuple(thumbnail, highresThumb, false);
						thumbnailColl.add(tuple);
					}

					mAdapter = new StackAdapter(thumbnailColl, getContext());
					mStackImages.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					mProgressPreview.setVisibility(View.GONE);
					mTxtErrorMessage.setVisibility(View.GONE);
				}

			} else {

				// Only items not yet downloaded queue a preview download; the spinner stays
				// visible until downloadPreviewCompleted or downloadPreviewError.
				if (!vo.isBookDownloaded() && !TextUtils.isEmpty(vo.getPreviewUri())) {
					mProgressPreview.setVisibility(View.VISIBLE);
					mTxtErrorMessage.setVisibility(View.GONE);
					DownloadController.getInstance(getContext()).getDownloadPreviewManager().addToQue(vo, this);
				}
			}
		}
	}

	/**
	 * Ignores completions for items no longer selected; for the current one the cache folder now
	 * exists, so checkForBookPreviews takes the parsing path.
	 */
	@Override
	public void downloadPreviewCompleted(IPreviewDownloadable val) {
		if (mCurrBookSelected.getBookID() == val.getBookID()) {
			try {
				checkForBookPreviews(mCurrBookSelected);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the text of the first descendant element with the given tag name; getTextNodeValue
	 * returns "" when there is no such element or it has no text child.
	 */
	public String getValue(Element item, String name) {
		return this.getTextNodeValue(item.getElementsByTagName(name).item(0));
	}

	private final String getTextNodeValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				// Only TEXT_NODE children count, so text held in a CDATA section is skipped and
				// can give "".
				for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Hides the spinner; the error message view is hidden as well, so the pager keeps showing the
	 * cover.
	 */
	@Override
	public void downloadPreviewError(IPreviewDownloadable val) {
		mProgressPreview.setVisibility(View.GONE);
		mTxtErrorMessage.setVisibility(View.GONE);
	}

	/**
	 * Parses a stream into a DOM document with external general and parameter entities turned off
	 * where the parser supports those features; an unsupported feature is ignored. Any
	 * configuration, parse or read failure returns null and is logged only in debug builds.
	 */
	public Document getDocument(InputStream inputStream) {
		Document document = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep external entities out of the parsed document
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder db;
		try {
			db = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource(inputStream);
			document = db.parse(inputSource);
		} catch (ParserConfigurationException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.e("Error: ", e.getMessage(), e);
			}

			return null;
		} catch (SAXException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.e("Error: ", e.getMessage(), e);
			}
			return null;
		} catch (IOException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.e("Error: ", e.getMessage(), e);
			}
			return null;
		}

		return document;
	}

	/**
	 * Forwards download state changes to the matching handler, but only for the item currently
	 * shown (compared with equals); a null state is ignored.
	 */
	@Override
	public void stateUpdated(BookState state, IBook book) {
		if (state != null && book.equals(mCurrBookSelected)) {
			switch (state) {
			case COMPLETED:
				onDownloadCompleted();
				break;
			case DOWNLOADED:
				onDownloaded();
				break;
			case DOWNLOADING:
				onDownloading();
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
				onDownloadingPause();
			default:
				break;
			}

		}

	}

	/**
	 * Waiting and queued states both switch the button to indeterminate mode with the progress
	 * text visible.
	 */
	private void onWaitingToBeInQueue() {
		mTvProgress.setVisibility(View.VISIBLE);
		mBtnOpenDownload.setIndeterminateProgressMode(true);
	}

	private void onInQueue() {
		mTvProgress.setText("");
		mTvProgress.setVisibility(View.VISIBLE);
		mBtnOpenDownload.setIndeterminateProgressMode(true);
	}

	/**
	 * The button is hidden on completion; the launch labels are set later through setProgress(100,
	 * 100) in onUnzipped.
	 */
	private void onDownloadCompleted() {
		mTvProgress.setVisibility(View.GONE);
		mBtnOpenDownload.setVisibility(View.GONE);
		mBtnOpenDownload.setIndeterminateProgressMode(false);
	}

	/**
	 * Shows percent done from the item's current and total sizes: 30 of 120 gives 25, shown as
	 * "25%". Nothing is updated while the current size is zero.
	 */
	private void onDownloading() {
		float prog = 0, tot = 0;
		if (mCurrBookSelected != null) {
			prog = ((UserBookVO) mCurrBookSelected).getCurrSize();
			tot = ((UserBookVO) mCurrBookSelected).getTotalSize();
		}

		if (prog > 0) {
			float val = (prog / tot) * 100;
			if (val > 0) {
				mBtnOpenDownload.setProgress(val);
				mTvProgress.setText(String.format("%.0f", val) + "%");

			}
		}

		mBtnOpenDownload.setIndeterminateProgressMode(false);

	}

	/**
	 * A download error drops indeterminate mode, hides the percent and shows an interrupted
	 * download alert.
	 */
	private void onDownloadingError() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);

		DialogUtils.showOKAlert(mTvProgress, 1, mContext,
				getResources().getString(R.string.alert_title),
				getResources().getString(R.string.alert_download_intrupt), null);
	}

	private void onDownloaded() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
	}

	/**
	 * Repeats the progress mapping of selectBookForInfo without the finished case: -3 for a
	 * downloaded item with an update, -2 with a physical package, else 0.
	 */
	private void onDownloadingNotStarted() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
		boolean isBookUpdateAvailable = !mCurrBookSelected.getPreviousBookVersion()
				.equalsIgnoreCase(mCurrBookSelected.getUpdatedBookVersion());
		if (isBookUpdateAvailable && mCurrBookSelected.isBookDownloaded()) {
			setProgress(-3, 100);
		} else {
			if (mCurrBookSelected.IsPhysicalPackageAvailable()) {
				setProgress(-2, 100);
			} else {
				setProgress(0, 100);
			}
		}
	}

	private void onDownloadingStarted() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * A paused download shows the button's -2 progress state.
	 */
	private void onDownloadingPause() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
		mBtnOpenDownload.setProgress(-2);
	}

	private void onUnzipping() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mBtnOpenDownload.setVisibility(View.GONE);
		mTvProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Unzipping finished, so the item is ready: the unzipping label is hidden and setProgress(100,
	 * 100) sets the open labels.
	 */
	private void onUnzipped() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
		mTextUnzipping.setVisibility(View.GONE);
		setProgress(100, 100);
	}

	private void onUnzippingError() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Yes on the delete prompt: obj is the item passed to showYesNoAlert in onClick. The licence
	 * release uses the same format mapping as downloads, "ANDROID" for DEFAULT.
	 */
	public void onPostiveClick(Object obj) {
		IBook vo = (IBook) obj;
		callBookLicenceReleaseService(vo.getBookID(), vo.getBookType().toString()
				.equalsIgnoreCase("DEFAULT") == true ? "ANDROID" : vo.getBookType().toString());
	}

	/**
	 * Runs after a successful licence release. The category mapping count is read before any
	 * change, because the mapping row is deleted below and the count decides the last step. The
	 * last visited page is reset to 1, the downloaded flag and mapping are cleared in the database
	 * and in memory, and user-generated data is deleted.
	 */
	public void onDeleteClick(IBook vo) {

		UserBookVO userbookVo = (UserBookVO) vo;

		int categoryBookMapingCount = DBController.getInstance(getContext()).getManager()
				.getBookMapingCount(userbookVo.getBookID());
		DBController.getInstance(getContext()).getManager()
				.setLastVisitedPageID(1,
						(int) UserController.getInstance(getContext()).getUserVO().getUserID(),
						(int) userbookVo.getBookID());
		DBController.getInstance(getContext()).getManager()
				.setBookDownloaded(userbookVo.getBookID(),
						UserController.getInstance(getContext()).getUserVO().getUserID(), false);
		DBController.getInstance(getContext()).getManager()
				.deleteBookFromCategoryBookMappingTable(userbookVo.getBookID(),
						UserController.getInstance(getContext()).getUserVO().getUserID(),
						userbookVo.getCategoryID());
		mKitabooCorporateListener.updateUIAfterDownloadComplete(vo);
		userbookVo.setBookDownloaded(false);
		userbookVo.setCurrentState(BookState.NOT_STARTED);
		// Category ID 0 marks the item as having no category after deletion.
		userbookVo.setCategoryID(0l);
		userbookVo.setPhysicalPackageAvailable(false);
		DBController.getInstance(getContext()).getManager().deleteBookUgcDataAfterBookDelete(
				UserController.getInstance(getContext()).getUserVO().getUserID(),
				userbookVo.getBookID());
		// With at most one mapping the shelf helper deletes the item from its category behind a
		// non-cancelable spinner and calls onDeleteFinish when done; with more mappings
		// onDeleteFinish runs at once.
		if (categoryBookMapingCount <= 1) {
			mDialog = new ProgressDialog(getContext());
			mDialog.setMessage(getContext().getResources().getString(R.string.please_wait));
			mDialog.setCancelable(false);
			mDialog.setIndeterminate(true);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
			mShelfmodel.deleteBookFromCategory(userbookVo, this);
		} else {
			onDeleteFinish(userbookVo);
		}
	}

	public void onNegativeClick(Object obj) {

	}

	/**
	 * Dismisses the spinner if one was shown and re-renders the item if it is still the one
	 * selected.
	 */
	@Override
	public void onDeleteFinish(IBook result) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (result.equals(mCurrBookSelected)) {
			selectBookForInfo(result);
		}
		if (startDownload) {
			openOrDownload();
			startDownload = false;
		}

	}

	/**
	 * The button and pager are disabled until requestCompleted re-enables them; the response comes
	 * back to this layout as listener.
	 */
	private void callBookLicenceReleaseService(long bookID, String bookFormat) {
		mBtnOpenDownload.setEnabled(false);
		mStackImages.setEnabled(false);
		KitabooServiceAPI.getObject().getServiceAdapter().BookLicenceRelease(
				UserController.getInstance(mContext).getUserVO().getToken(), bookID, bookFormat, this);

	}

	/**
	 * Opens the preview pages full screen at mSelectedPos. It needs a non-empty preview URI and a
	 * parsed page adapter; an adapter holding a single dummy entry opens nothing. The
	 * high-resolution path of each page is passed in order.
	 */
	private void openBookPreview() {
		if (mCurrBookSelected.getPreviewUri() != null && !mCurrBookSelected.getPreviewUri().isEmpty()) {

			if (mAdapter != null && ((mAdapter.getCollection().size() != 1) || !mAdapter.getCollection().get(0)
					.isDummy())) {
				GlobalDataManager.getInstance().setBookReaderOpen(true);
				Intent intent = new Intent(getContext(), LinkSlideShowActivity.class);
				String[] imageUrls = new String[mAdapter.getCollection().size()];

				for (int i = 0; i < mAdapter.getCollection().size(); i++) {
					imageUrls[i] = mAdapter.getCollection().get(i).getHighResThumb();
				}

				intent.putExtra("position", mSelectedPos);
				intent.putExtra("imagelist", imageUrls);
				intent.putExtra("isFullUrl", true);
				intent.putExtra("isPreviewPages", true);
				getContext().startActivity(intent);
			}
		}
	}

	/**
	 * Serves both the licence release and the token refresh issued by this layout. Any successful
	 * response that is not a token refresh is treated as a finished release and deletes the
	 * current item's records; a refresh response stores the new token.
	 */
	public void requestCompleted(IServiceResponse response) {
		mBtnOpenDownload.setEnabled(true);
		mStackImages.setEnabled(true);
		if (response.isSuccess()
				&& !response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
			IBook vo = mCurrBookSelected;
			onDeleteClick(vo);
		}

		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
			RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
			DBController.getInstance(mContext).getManager().updateUserToken(responseObj.getUserVO());
		}
	}

	/**
	 * Only the first invalid field is examined. Code 103 with auto log-off shows the session
	 * alert; 103 on any other request refreshes the token; a failure of the refresh itself shows
	 * the session toast, which keeps this from refreshing in a loop.
	 */
	@Override
	public void requestErrorOccured(ServiceException exeption) {
		if (exeption != null) {
			ServiceException exceptionObj = (ServiceException) exeption;
			if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {
				Iterator<Map.Entry<String, Integer>> it = exceptionObj.getInvalidFields().entrySet().iterator();
				Map.Entry<String, Integer> entry = it.next();
				if (UserController.getInstance(getContext()).getUserSettings()
						.getIsAutoLogOffEnabled() && entry.getValue() == 103) {
					showSessionExpiredAlert();
				} else {
					if (entry.getValue() == 103
							&& exeption
									.getResponseRequestType() != Constants.SERVICETYPES.REFRESH_USER_TOKEN) {
						KitabooServiceAPI
								.getObject().getServiceAdapter()
								.refreshUserToken(
										UserController.getInstance(mContext)
												.getUserVO().getToken(),
										exeption.getResponseRequestType().toString(),
										this);
					}
					if (exceptionObj.getResponseRequestType()
							.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
						DialogUtils.displayToast(mContext,
								mContext.getResources().getString(R.string.alert_session_expired),
								Toast.LENGTH_SHORT, Gravity.CENTER);
					}
				}
			}
		}
	}

	/**
	 * Handles confirmed single taps on the pager. Online video and downloaded, current items open
	 * in a viewer; items with an update or not yet downloaded open their preview pages. Returning
	 * false leaves the event to others.
	 */
	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (!GlobalDataManager.getInstance().getBookReaderOpen()) {
				if (mCurrBookSelected.getBookAssetType() != null && mCurrBookSelected.getBookMode() != null
						&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())
						&& mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
					openBook();
				} else if (mCurrBookSelected.isBookDownloaded()) {
					if (!mCurrBookSelected.getPreviousBookVersion()
							.equalsIgnoreCase(mCurrBookSelected.getUpdatedBookVersion())) {
						openBookPreview();
					} else {
						openBook();
					}
				} else {
					openBookPreview();
				}
			}

			return false;
		}

	}

	/**
	 * Re-renders the current item when its ID matches, for callers that only know the ID.
	 */
	public void refresh(long id) {
		if (mCurrBookSelected != null && mCurrBookSelected.getBookID() == id) {
			selectBookForInfo(mCurrBookSelected);
		}
	}

	/**
	 * OK on this alert logs the user out in the database and restarts at the launcher activity.
	 */
	public void showSessionExpiredAlert() {
		DialogUtils.showOKAlert(new View(mContext), 1, mContext,
				getResources().getString(R.string.alert_title),
				getResources().getString(R.string.alert_session_expired),new OnDialogOkActionListner() {
					public void onOKClick(View v) {
						DBController.getInstance(mContext).getManager()
								.logoutUserByID(
										UserController.getInstance(mContext)
												.getUserVO().getUserID());
						Utils.startLauncherActivity(mContext);
					}

				});
	}

	/**
	 * Computes the size of the item's book folder in the background, in MiB rounded to two places:
	 * 5,242,880 bytes gives 5.0. A missing folder gives 0.
	 */
	private class CalculateFileSizeTask extends AsyncTask<IBook, String, Double> {

		IBook mIbookVo;

		public CalculateFileSizeTask(IBook tempVo) {
			mIbookVo = tempVo;
		}

		protected Double doInBackground(IBook... params) {
			double fileSize = 0;

			String folderPath = Utils.getBookFolderPathCompat("" + mCurrBookSelected.getBookID(),
					mCurrBookSelected.getBookISBN());
			File file = new File(folderPath);
			if (file.exists()) {
				fileSize = Utils.round(FileUtils.sizeOfDirectory(new File(folderPath)) / (1024.0 * 1024.0), 2);
			}

			return fileSize;
		}

		/**
		 * Only applied if the selection still has the same ID; a size of 0 hides the size row
		 * rather than showing "0".
		 */
		protected void onPostExecute(Double result) {

			if (mIbookVo.getBookID() == mCurrBookSelected.getBookID()) {
				if (result == 0) {
					mTextBookFileSize.setVisibility(GONE);
				} else {
					mTextBookFileSize
							.setText(String.format(getResources().getString(R.string.download_package_filesize),
									result));
				}

			}
		}
	}
}
