/*
 * Shows and drives the detail panel for one selected book or for a member of a book collection:
 * metadata, cover or preview-page pager, an open/download button with progress, delete and
 * analytics buttons, and a horizontal member list with Download All and Delete All. The host
 * activity calls initView once to bind views and settings, then selectBookForInfo whenever the
 * selection changes, and most other methods act on the current book kept in mCurrBookSelected.
 * Clicks go through onClick to openBook, onBookClicked or the licence-release services, whose
 * replies come back to requestCompleted and requestErrorOccured. Download progress arrives through
 * stateUpdated, and Download All is a serial chain that startAllDownLoadOfCollectionBooks advances
 * from completion, unzip and error callbacks. The collection lists and the list scroll state are
 * static, so every instance shares them.
 */
package com.rentalio.kitaboocloud.views;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.guide.CirclePageIndicator;
import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.analytics.AnalyticsActivity;
import com.rentalio.bookreader.views.link.LinkSlideShowActivity;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.epubreader.InitBook;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.KitabooBookCollectionActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.YoutubeViewActivity;
import com.rentalio.kitaboocloud.adapters.InnerBookCollectionAdapter;
import com.rentalio.kitaboocloud.adapters.LruStackAdapter;
import com.rentalio.kitaboocloud.adapters.StackAdapter;
import com.rentalio.kitaboocloud.bookshelf.BookCollectionCategoryExpandableAdapter;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.interfaces.IPreviewDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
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

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BookCollectionPreviewLayout extends FrameLayout implements
		DownloadPreviewListener,
		DownloadListener, OnDialogYesNoActionListner,
		BookShelfViewHelper.OnDeleteFinishListener,
		IServiceResponseListener,
		DownloadCompleteListener, View.OnClickListener, View.OnTouchListener,
		it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
		OnDialogOkActionListner {

	boolean isDownloadbtnClickable = true;

	private CircularProgressButton mBtnOpenDownload;
	private Button mBtnArchive;
	private ViewPager mStackImages;
	private TextView mTxtBookDescription, mTxtSize;
	private IBook vo;
	/**
	 * Book whose details, buttons and progress are shown; set by selectBookForInfo and
	 * checkForBookPreviews and dereferenced by nearly every handler, so those handlers need a book
	 * to have been selected first.
	 */
	private IBook mCurrBookSelected;
	/**
	 * Book handed to selectBookForInfo while no collection member is showing;
	 * selectCollectionInnerBookFirstTime uses it as the activity's root book and this layout later
	 * copies it into mOriginalCollectionBook.
	 */
	private IBook mCurrBookCollectionBook;
	private TextView mTvProgress;
	private TextView mTxtErrorMessage;
	private TextView mTxtBookTitle, mTxtAuthorName;
	private TextView mTextDescriptionHeader, mSeriesTitle, mPublisherName,
			mCopyRightYear, mTextISBN, mCategoryName, mTextPages, mTextInterestLevel;
	private TextView mTextLexileMeasure, mTextArLevel;
	private TextView txtcollectionBookTitle;
	LinearLayout layoutcollectionInnerListView;
	private RelativeLayout mShadowContainer;
	private TextView mTextCollectioHeader;
	private Button mTextDownLoadAllText, mTextDeleteAllText;
	private ImageView collectionSelectedBookImage;
	HListView mInnerBookCollectionList;
	private InnerBookCollectionAdapter mInnerBookCollectionAdapter;
	private CirclePageIndicator mPreviewIndicator;
	private ProgressBar mProgressPreview;
	private GestureDetectorCompat mTapGestureDetector;
	private StackAdapter mAdapter;
	private LruStackAdapter mLruStackAdapter;
	private TextView mTextUnzipping;
	/**
	 * True while a collection member is shown. It is mirrored to the shared preference
	 * "innerViewClicked" on every change so initView can restore it, and it decides which branch
	 * selectBookForInfo takes and whether onDeleteFinish refreshes the category adapter.
	 */
	private boolean isInnerViewClicked = false;
	LinearLayout layoutcollectionHeader, layoutDottedLine;
	LinearLayout mBtnContainer;
	/**
	 * Members of mCollectionArray whose book mode is not the Online mode string, i.e. the members
	 * Download All works on; rebuilt by updateDownloadAllTxt and by the Download All click.
	 * Static, so shared by all instances.
	 */
	private static ArrayList<IBook> mBookCollectionArray;
	private Button mPreviewClose;
	private SharedPreferences _sharedpreferences;
	/**
	 * Set once onBookClicked reaches its online path; a grant for permission request code 1
	 * replays onBookClicked only when this is true.
	 */
	private boolean isBookClicked = false;
	/**
	 * Set when the Download All click had to ask for storage permission; a grant for code 1
	 * replays that click once and clears it.
	 */
	private boolean isFromDownloadAllText;
	/**
	 * Set when Delete All had to ask for permission; a grant for code 3 clears it and replays
	 * Delete All instead of the single-book archive click.
	 */
	private boolean isFromDeleteAllText;
	/**
	 * Set by the Yes answer of the open-error dialog in openBook; onDeleteFinish then calls
	 * openOrDownload once and clears it, which sends the reset book back through the download
	 * path.
	 */
	private boolean startDownload = false;
	LinearLayout mpreviewLayout;
	private static long collectionSelectedBookId;
	/**
	 * Root download folder under the app's external files directory, created lazily the first time
	 * a download passes the permission check.
	 */
	File rootDir = null;
	private Button mClose, btnColletionClose;
	private Button mBtnStatistics;
	private IBook mRootBook;
	private Typeface customTypeFace;
	private BookShelfViewHelper mShelfmodel;
	private Context mContext;
	private ProgressDialog mDialog;
	private ProgressDialog mDialogDelete;
	/**
	 * Collection-level book remembered when a collection is first expanded; its thumbnail is
	 * preferred in the collection header and initiatePreviewOpen hands it back to the activity as
	 * the root book.
	 */
	private IBook mOriginalCollectionBook;
	private UserSettingVO mUserSettingVO;
	/**
	 * Members of the collection currently shown. Replaced only when a newly selected book has a
	 * non-empty collection, so after selecting a single book the earlier list stays here. Static,
	 * so shared across instances.
	 */
	private static ArrayList<IBook> mCollectionArray = new ArrayList<IBook>();
	private int mSelectedPos;
	private KitabooBookCollectionActivity mKitabooCorporateListener;
	private String customBookID;
	boolean checkFirstLaunch;
	/**
	 * Scroll state of the member list, saved in selectBookForInfo while a member is shown and
	 * restored in initView; being static, a new instance reopens the list at the same offset.
	 */
	private static Parcelable state;
	private LrImageLoader mLrImageLoader;

	private BookCollectionCategoryExpandableAdapter adapter;

	/**
	 * Inflates the standard layout into this frame and keeps the panel hidden until initView makes
	 * it visible.
	 */
	public BookCollectionPreviewLayout(Context context, AttributeSet attrs,
			int defStyle, String customBookID) {
		super(context, attrs, defStyle);
		this.customBookID = Utils.getSharedPreferenceStringValue(context, "myPrefs",
				Constants.customBookID, "");
		checkFirstLaunch = false;
		mContext = context;
		this.customBookID = customBookID;

		LayoutInflater.from(getContext()).inflate(R.layout.bookcollection_previewlayout, this);
		setVisibility(View.GONE);
	}

	/**
	 * Picks the alternate layout when the boolean resource world_bookcollection_previewlayout is
	 * true, else the standard one, and stays hidden until initView. The same resource later picks
	 * the metadata branch in selectBookForInfo, so layout and shown fields stay in step.
	 */
	public BookCollectionPreviewLayout(Context context, AttributeSet attrs,
			String customBookID) {
		super(context, attrs);
		this.customBookID = Utils.getSharedPreferenceStringValue(context, "myPrefs",
				Constants.customBookID, "");
		checkFirstLaunch = false;
		this.customBookID = customBookID;
		this.mContext = context;

		if (getResources().getBoolean(R.bool.world_bookcollection_previewlayout)) {
			LayoutInflater.from(getContext()).inflate(R.layout.world_bookcollection_previewlayout, this);
			setVisibility(View.GONE);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.bookcollection_previewlayout, this);
			setVisibility(View.GONE);
		}
	}

	/**
	 * Same layout choice as the constructor above, and additionally keeps the category adapter;
	 * the open/download branch of onClick writes the current book into that adapter's mSelBook.
	 */
	public BookCollectionPreviewLayout(Context context, BookCollectionCategoryExpandableAdapter adapter, String customBookID) {
		super(context);
		this.customBookID = Utils.getSharedPreferenceStringValue(context, "myPrefs",
				Constants.customBookID, "");
		checkFirstLaunch = false;
		this.customBookID = customBookID;
		this.adapter = adapter;
		this.mContext = context;

		if (this.mContext
				.getResources()
				.getBoolean(R.bool.world_bookcollection_previewlayout)) {
			LayoutInflater.from(getContext()).inflate(R.layout.world_bookcollection_previewlayout, this);
			setVisibility(View.GONE);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.bookcollection_previewlayout, this);
			setVisibility(View.GONE);
		}
	}

	/**
	 * Has to run before any other method: it binds every view, loads user settings, applies theme
	 * and fonts, wires listeners and makes the panel visible. When mSelBook is non-null the member
	 * list gets an adapter over mCollectionArray; when it is null no member adapter is created
	 * here and selectBookForInfo builds one later for a collection book.
	 */
	@SuppressLint("NewApi")
	public void initView(KitabooBookCollectionActivity listener, IBook mSelBook) {
		_sharedpreferences = mContext.getSharedPreferences(
				"myPrefs", Context.MODE_PRIVATE);

		setVisibility(View.VISIBLE);

		mKitabooCorporateListener = listener;

		mShelfmodel = new BookShelfViewHelper();

		mTxtBookTitle = findViewById(R.id.txtbooktitle);

		mTextUnzipping = findViewById(R.id.tvUnzipping);

		mBtnOpenDownload = findViewById(R.id.btnOpenDownload);

		mPreviewClose = findViewById(R.id.close);

		mBtnArchive = findViewById(R.id.btnArchive);
		mBtnStatistics = findViewById(R.id.btnstatics);
		mTxtBookDescription = findViewById(R.id.txtbookdescription);
		mTxtBookDescription.setMovementMethod(new ScrollingMovementMethod());
		mStackImages = findViewById(R.id.stackImages);
		mStackImages.measure(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPreviewIndicator = findViewById(R.id.previewIndicator);
		mTvProgress = findViewById(R.id.tvProgress);

		mpreviewLayout = (LinearLayout) findViewById(R.id.preview_layout);

		mProgressPreview = findViewById(R.id.progressPreview);
		mTxtErrorMessage = findViewById(R.id.txtErrorMessage);
		mShadowContainer = findViewById(R.id.shadowContainer);

		mClose = findViewById(R.id.close);
		btnColletionClose = findViewById(R.id.btnColletionClose);

		mTxtAuthorName = findViewById(R.id.txtauthorname);
		mTextDescriptionHeader = findViewById(R.id.tab_text_description_head);
		mSeriesTitle = findViewById(R.id.tab_series_title);
		mPublisherName = findViewById(R.id.tab_text_publisher);
		mCopyRightYear = findViewById(R.id.tab_text_copy_right);
		mTextISBN = findViewById(R.id.tab_text_isbn);
		mTextPages = findViewById(R.id.tab_text_pages);
		mTextInterestLevel = findViewById(R.id.tab_text_interest);
		mTextLexileMeasure = findViewById(R.id.tab_text_lexile);
		mTextArLevel = findViewById(R.id.tab_text_ar);
		mCategoryName = findViewById(R.id.tab_category_name);

		mTxtSize = findViewById(R.id.txtsize);

		mTextDownLoadAllText = findViewById(R.id.txtDownloadAll);
		mTextDeleteAllText = findViewById(R.id.txtDeleteAll);
		mInnerBookCollectionList = findViewById(R.id.collectionListView);
		mBtnContainer = findViewById(R.id.btnContainer);
		layoutcollectionInnerListView = (LinearLayout) findViewById(R.id.layoutcollectionInnerListView);

		layoutcollectionHeader = (LinearLayout) findViewById(R.id.layoutcollectionHeader);
		layoutDottedLine = (LinearLayout) findViewById(R.id.layoutDottedLine);

		mTextCollectioHeader = findViewById(R.id.txtCollectionHeader);
		collectionSelectedBookImage = findViewById(R.id.collectionSelectedBookImage);
		txtcollectionBookTitle = (TextView) findViewById(R.id.txtcollectionBookTitle);

		customTypeFace = Typefaces.get(mContext,mContext.getResources().getString(R.string.text_font_file));

		// Settings are loaded here, before setThemeColor and setCustomTypeFace, because both parse
		// colours, sizes and font settings out of this object.
		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();

		mBtnArchive.setAllCaps(false);
		mBtnStatistics.setAllCaps(false);
		mBtnOpenDownload.setAllCaps(false);

		// setListner also creates the tap detector that the pager touch listener installed by
		// checkForBookPreviews feeds, so it has to run before any book is selected.
		setThemeColor();
		setListner();
		// setZ exists only from API 21; raising the progress text's elevation makes it draw above
		// siblings with lower elevation, such as the button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mTvProgress.setZ(5.0f);
		}

		// Restores whether a collection member was showing, from the value the click and close
		// handlers saved.
		isInnerViewClicked = Utils.getSharedPreferenceBooleanValue(mContext, "innerViewClicked", false);
		mTxtBookDescription.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the grandparent container not to intercept this gesture so the description
				// can scroll inside it; returning false still lets the TextView handle the event
				// with its scrolling movement method.
				v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				scrollDescription(event);
				return false;
			}
		});

		// The custom font is applied only when the login header font face setting is non-empty.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			setCustomTypeFace();
		}

		if (mContext.getResources().getBoolean(R.bool.show_thumbnail_landscape)) {
			collectionSelectedBookImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			collectionSelectedBookImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		if (mSelBook != null) {
			// An empty member list does not replace the static one, so a book without members
			// keeps the earlier list.
			if (mSelBook.getBookCollections().size() > 0) {
				mCollectionArray = mSelBook.getBookCollections();
			}
			mInnerBookCollectionAdapter = new InnerBookCollectionAdapter(mCollectionArray, mContext, this, customBookID);
			mInnerBookCollectionList.setAdapter(mInnerBookCollectionAdapter);
			// Restores the saved scroll position so the member list reopens where it was left.
			if (state != null) {
				mInnerBookCollectionList.onRestoreInstanceState(state);
			}
		}
	}

	// Scroll Description
	private void scrollDescription(MotionEvent event) {
		// Publishes a global flag while the description is being dragged: DOWN and MOVE set it, UP
		// clears it, and any other action such as CANCEL leaves it as last set.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			GlobalDataManager.getInstance().setmBookDescriptionScrolling(true);
			break;

		case MotionEvent.ACTION_UP:
			GlobalDataManager.getInstance().setmBookDescriptionScrolling(false);
			break;
		}
	}

	private void setCustomTypeFace() {
		mTxtBookTitle.setTypeface(customTypeFace);
		mTxtAuthorName.setTypeface(customTypeFace);
		mTxtBookDescription.setTypeface(customTypeFace);
		mBtnOpenDownload.setTypeface(customTypeFace);
		mBtnArchive.setTypeface(customTypeFace);
		mBtnStatistics.setTypeface(customTypeFace);
		mTvProgress.setTypeface(customTypeFace);
		txtcollectionBookTitle.setTypeface(customTypeFace);
		mTextCollectioHeader.setTypeface(customTypeFace);
		mTextDownLoadAllText.setTypeface(customTypeFace);
		mTextDeleteAllText.setTypeface(customTypeFace);
		mSeriesTitle.setTypeface(customTypeFace);
		mPublisherName.setTypeface(customTypeFace);
		mCopyRightYear.setTypeface(customTypeFace);
		mTextISBN.setTypeface(customTypeFace);
		mTextPages.setTypeface(customTypeFace);
		mTextInterestLevel.setTypeface(customTypeFace);
		mTextLexileMeasure.setTypeface(customTypeFace);
		mTextArLevel.setTypeface(customTypeFace);
		mTextDescriptionHeader.setTypeface(customTypeFace);
		mCategoryName.setTypeface(customTypeFace);
	}

	/**
	 * Creates the tap detector used by the pager touch listener and routes the open, archive,
	 * statistics, both close buttons, Download All, Delete All and pager clicks to this layout's
	 * onClick.
	 */
	private void setListner() {
		mTapGestureDetector = new GestureDetectorCompat(getContext(),
				new TapGestureListener());
		mBtnOpenDownload.setOnClickListener(this);
		mBtnArchive.setOnClickListener(this);
		mBtnStatistics.setOnClickListener(this);
		mClose.setOnClickListener(this);
		btnColletionClose.setOnClickListener(this);
		mTextDownLoadAllText.setOnClickListener(this);
		mTextDeleteAllText.setOnClickListener(this);
		mStackImages.setOnClickListener(this);
	}

	/**
	 * Colours and sizes arrive from user settings as strings: Color.parseColor throws
	 * IllegalArgumentException for an unrecognised colour and Integer.parseInt throws
	 * NumberFormatException for a non-numeric size, and either one propagates out of initView. The
	 * two close buttons use the font named by a separate string resource.
	 */
	private void setThemeColor() {
		Typeface typeFace = Typefaces
				.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));

		mClose.setAllCaps(false);
		btnColletionClose.setAllCaps(false);

		btnColletionClose.setTypeface(typeFace);

		mClose.setTypeface(typeFace);

		mTxtBookTitle.setTextColor(Color.parseColor(mUserSettingVO
				.get_bookshelf_book_detail_color()));
		mTxtBookDescription.setTextColor(Color.parseColor(mUserSettingVO
				.get_bookshelf_book_detail_color()));
		txtcollectionBookTitle.setTextColor(Color.parseColor(mUserSettingVO.getBookCollectionColor()));
		// Sizes are set in scaled pixels, so they follow the user's font scale; a setting of "14"
		// becomes 14sp.
		txtcollectionBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(mUserSettingVO.getBookShelfHeaderFontSize()));
		mTextCollectioHeader.setTextColor(Color.parseColor(mUserSettingVO.getBookCollectionColor()));
		mTextCollectioHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(mUserSettingVO.getBookShelfFontSize()));

		mTextDownLoadAllText.setTextSize( TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(mUserSettingVO.getDownloadFontSize()));
		mTextDeleteAllText.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt( mUserSettingVO.getDownloadFontSize()));

		mTvProgress.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.getBookShelfIconsColor()));
		mBtnArchive
				.setBackgroundDrawable(Utils.getRectAngleDrawable(
						Color.parseColor(mUserSettingVO
								.get_bookshelf_btnDelete_background()),
						new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 0, Color
								.parseColor(mUserSettingVO
										.get_bookshelf_btnDelete_background())));
		mBtnStatistics
				.setBackgroundDrawable(Utils.getRectAngleDrawable(
						Color.parseColor(mUserSettingVO
								.get_bookshelf_btnStatistics_background()),
						new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 0, Color
								.parseColor(mUserSettingVO
										.get_bookshelf_btnStatistics_background())));
		mBtnArchive.setTextColor(Color.parseColor(mUserSettingVO
				.get_bookshelf_btnDelete_color()));
		mBtnStatistics.setTextColor(Color.parseColor(mUserSettingVO
				.get_bookshelf_btnStatistics_color()));
		mpreviewLayout.setBackgroundColor(Color.parseColor(mUserSettingVO
				.get_bookshelf_book_detail_background()));
		mPreviewClose.setTextColor(Color.parseColor(mUserSettingVO
				.get_bookshelf_book_detail_color()));
	}

	/**
	 * Open Book
	 */
	private void openBook() {

		// Proceeds only when the storage permission at index 1 of PERMISSIONS_STORAGE is granted;
		// otherwise it requests the whole set with code 2, and updatePermissionInPreview calls
		// openBook again once both entries are granted.
		if (ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
			// Raised before anything is launched so that clicks and taps checking
			// getBookReaderOpen are ignored meanwhile; each branch that launches nothing lowers it
			// again, the missing-package branch doing so when its dialog is answered.
			GlobalDataManager.getInstance().setBookReaderOpen(true);
			if (mCurrBookSelected.getBookAssetType() != null && mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
				Intent intent = new Intent(mContext, LinkVideoPlayer.class);
				Bundle b = new Bundle();
				b.putBoolean("isOriantationLocked", false);
				b.putBoolean("isBookshelfLaunch", true);
				b.putBoolean("isInline", false);
				b.putBoolean("isPlaying", true);

				// Video not in Online mode, including a null mode: the book folder is scanned and
				// the first file whose MIME type contains "video" is used. A missing folder makes
				// listFiles return null, treated as empty; with no matching file the player is
				// still started, just without the videopath and isOnline extras.
				if (mCurrBookSelected.getBookMode() == null || !mCurrBookSelected.getBookMode().equals("Online")) {
					String path = Utils.getBookFolderPathCompat(mCurrBookSelected.getBookID() + "", mCurrBookSelected.getBookISBN());
					File[] fileList = new File(path).listFiles();
					if (fileList == null) {
						fileList = new File[0];
					}

					File videoFile = null;
					for (File f : fileList) {
						String steMimeType = Utils.getMimeType(f.getAbsolutePath());
						if (steMimeType.contains("video")) {
							videoFile = f;
							break;
						}
					}
					if (null != videoFile) {
						b.putString("videopath", videoFile.getAbsolutePath());
						b.putBoolean("isOnline", false);
					}
					b.putString("streamType", LinkVO.LinkType.VIDEO.toString());
					intent.putExtras(b);
					mKitabooCorporateListener.startActivity(intent);
				} else {
					// The class id is the first class entry's id, or "0" when that id is null or
					// empty, and stays null when the book has no non-null first class entry.
					String cID = null;
					if (mCurrBookSelected.getClassList() != null && !mCurrBookSelected.getClassList().isEmpty() && mCurrBookSelected.getClassList().get(0) != null) {
						cID = mCurrBookSelected.getClassList().get(0).getID();
						if (cID == null || cID.isEmpty()) {
							cID = "0";
						}
					}
					if ((mCurrBookSelected.getBookSource() != null)
							&& (mCurrBookSelected.getBookSource()
									.equalsIgnoreCase("Youtube"))) {
						// The lookbehind takes the run after "watch?v=", "/videos/" or "embed/" up
						// to the next '#', '&' or '?', so a path ending in "watch?v=abc12&t=5"
						// yields "abc12". With no match nothing starts and the reader flag is
						// lowered.
						String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
						Pattern compiledPattern = Pattern.compile(pattern);
						Matcher matcher = compiledPattern
								.matcher(mCurrBookSelected.getBookFilePath());
						if (matcher.find()) {
							Intent i = new Intent(mContext,
									YoutubeViewActivity.class);
							i.putExtra("VideoID", matcher.group());
							i.putExtra("classID", cID);
							i.putExtras(b);
							mContext.startActivity(i);
						} else {
							GlobalDataManager.getInstance().setBookReaderOpen(false);
						}
					} else if ((mCurrBookSelected.getBookSource() != null)
							&& (mCurrBookSelected.getBookSource()
									.equalsIgnoreCase("Kaltura"))) {
						// For the second recognised source the file path itself is passed as the
						// stream path, and the player's result returns to the activity under
						// request code 1.
						b.putString("videopath", mCurrBookSelected.getBookFilePath());
						b.putBoolean("isOnline", true);
						b.putString("streamType",LinkVO.LinkType.KALTURASTREAMING.toString());
						b.putString("classID", cID);
						intent.putExtras(b);
						mKitabooCorporateListener.startActivityForResult(intent, 1);
					} else if ((mCurrBookSelected.getBookSource() != null)
							&& (mCurrBookSelected.getBookSource()
									.equalsIgnoreCase("Vimeo"))) {
						// Only the last path segment is kept, with a leading slash: a file path
						// "x/y/76543" becomes "/76543". Any source string not matched by these
						// three branches launches nothing and lowers the reader flag.
						Uri uri = new Uri.Builder().path(mCurrBookSelected.getBookFilePath()).build();
						String data=uri.getLastPathSegment();
						data = "/" + data;
						b.putString("videopath", data);
						b.putBoolean("isOnline", true);
						b.putString("streamType",LinkVO.LinkType.VIMEO_VIDEO.toString());
						b.putString("classID", cID);
						intent.putExtras(b);
						mKitabooCorporateListener.startActivityForResult(intent, 1);
					} else {
						GlobalDataManager.getInstance().setBookReaderOpen(false);
					}
				}
			} else {
				// The book type is read from assets/xml-bin/eBook.xml inside the package folder
				// before the folder's existence is checked. Books that are neither EPUB nor
				// prepacked and whose folder exists also start a background sync for the current
				// user.
				final String path = Utils.getBookFolderPathCompat(mCurrBookSelected.getBookID() + "", mCurrBookSelected.getBookISBN());
				EBookType type = com.rentalio.bookreader.utils.Utils.readBookTypeFromXMLFile(path + "/assets/xml-bin/eBook.xml");
				if ((new File(path)).exists() && !mCurrBookSelected.getBookAssetType().equalsIgnoreCase("EPUB") && !mCurrBookSelected.IsPrepackedBook()) {
					KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(mCurrBookSelected.getBookID(), UserController.getInstance(getContext()).getUserVO().getUserID());
				}
				// The runnable is invoked directly with run(), so it executes synchronously on the
				// calling thread.
				new Runnable() {
					@Override
					public void run() {
						final Rect r = new Rect();
						// Pager pages are tagged "stack_" plus their index, so page 2 is found as
						// "stack_2"; that page's on-screen rectangle, or the whole pager's when
						// the page is not found, is passed to the reader as the launch origin.
						View view = mStackImages.findViewWithTag("stack_"+mStackImages.getCurrentItem());
						if (view != null) {
							view.getGlobalVisibleRect(r);
						} else {
							mStackImages.getGlobalVisibleRect( r);
						}
						Intent subActivity = null;
						// The stored player type, compared ignoring case, picks one of three
						// reader activities.
						final String strPlayerType = Utils.getSharedPreferenceStringValue(getContext(), "myPrefs", Constants.PLAYER_TYPE, "");
						if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
							subActivity = new Intent(getContext(), KitabooMobilePlayer.class);
						} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
							subActivity = new Intent(getContext(), KitabooEnterpriseReader.class);
						} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_OLD.toString())) {
							subActivity = new Intent(getContext(), KitabooBookReader.class);
						}

						if ((new File(path)).exists()) {
							// EPUB books go to a separate activity that receives the user's
							// identity and the annotation, sharing and auto-log-off settings as
							// extras; the reader flag is lowered for this branch.
							if (mCurrBookSelected.getBookAssetType().equalsIgnoreCase("EPUB")) {
								GlobalDataManager.getInstance().setBookReaderOpen(false);
								subActivity = new Intent(getContext(), InitBook.class);
								subActivity.putExtra("userToken",UserController.getInstance(mContext).getUserVO().getToken());
								subActivity.putExtra("clientID",UserController.getInstance(mContext).getUserVO().getClientID());
								subActivity.putExtra("roleName",UserController.getInstance(mContext).getUserVO().getRoleName());
								subActivity.putExtra("firstName",UserController.getInstance(mContext).getUserVO().getFirstName());
								subActivity.putExtra("id",UserController.getInstance(mContext).getUserVO().getUserID());
								subActivity.putExtra("isEncrypt", mCurrBookSelected.isBookEncrypt());
								subActivity.putExtra("userName", UserController.getInstance(mContext).getUserVO().getUserName());

								subActivity.putExtra("lastName", UserController.getInstance(mContext).getUserVO().getLastName());
								subActivity.putExtra("isEncrypt", mCurrBookSelected.isBookEncrypt());
								subActivity.putExtra("isHighlightEnabled",UserController.getInstance(mContext).getUserSettings().getIsHighlightEnabled());
								subActivity.putExtra("isNoteEnabled", UserController.getInstance(mContext).getUserSettings().getIsNoteEnabled());
								subActivity.putExtra("isHighStudStudEnabled", UserController.getInstance(mContext).getUserSettings().isHighlightStudentStudentEnable());
								subActivity.putExtra("isHighTechStudEnabled", UserController.getInstance(mContext).getUserSettings().isHighlightTeacherStudentEnable());
								subActivity.putExtra("isNoteStudStudEnabled", UserController.getInstance(mContext).getUserSettings().isNoteStudentStudentEnable());
								subActivity.putExtra("isNoteTechStudEnabled", UserController.getInstance(mContext).getUserSettings().isNoteTeacherStudentEnable());
								subActivity.putExtra("isAutoLogOffEnabled", UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled());
								subActivity.putExtra("isUGCShareEnabled", UserController.getInstance(mContext).getUserSettings().getIsUgcShareEnabled());
							}
							int orientation = getResources().getConfiguration().orientation;

							// Common extras: orientation, origin rectangle, package path, book
							// type and book metadata. Request code 1002 returns the result to the
							// activity, and overridePendingTransition(0, 0) suppresses the default
							// window animation.
							subActivity.putExtra(".orientation", orientation).putExtra(".left", r.left)
									.putExtra(".top", r.top).putExtra(".width",r.width()).putExtra(".height", r.height())
									.putExtra("isbn",mCurrBookSelected.getBookISBN()).putExtra("rootPath", path)
									.putExtra("booktype",type.toString())
									.putExtra("title", mCurrBookSelected.getBookTitle())
									.putExtra("bookid", mCurrBookSelected.getBookID())
									.putExtra("dictid", mCurrBookSelected.getDictionaryId())
									.putExtra("prepackedbook", mCurrBookSelected.IsPrepackedBook())
									.putExtra("classAssociated", mCurrBookSelected.IsClassAssociated())
									.putExtra("chapteraccess", mCurrBookSelected.getBookChapterAccess())
									.putExtra("bookversion",mCurrBookSelected.getUpdatedBookVersion())
									.putExtra("bookMaxHeighlights", mCurrBookSelected.getMaxHighlight())
									.putExtra("bookMaxWords", mCurrBookSelected.getMaxWords());
							((Activity) getContext()).startActivityForResult(subActivity, 1002);
							((Activity) getContext()).overridePendingTransition(0, 0);
						} else {
							// Package folder missing: Yes resets the book's stored state and sets
							// startDownload, so the direct onDeleteFinish call ends in
							// openOrDownload and, the book now being not downloaded, in
							// onBookClicked; No only resets the state.
							DialogUtils.showYesNoAlert(mCurrBookSelected, getContext(), getContext().getResources().getString(R.string.book_error),
									getContext().getResources().getString(R.string.error_in_open_book),
									new OnDialogYesNoActionListner() {
										@Override
										public void onPostiveClick(
												Object obj) {
											IBook vo = (IBook) obj;
											GlobalDataManager.getInstance()
													.setBookReaderOpen(false);
											startDownload = true;
											restoreBookState(vo);
											onDeleteFinish(vo);
										}

										@Override
										public void onNegativeClick(
												Object obj) {
											IBook vo = (IBook) obj;
											GlobalDataManager.getInstance()
													.setBookReaderOpen(false);
											restoreBookState(vo);
										}
									});
						}
					}
				}.run();
			}
		} else {
			android.support.v4.app.ActivityCompat.requestPermissions(mKitabooCorporateListener, Constants.PERMISSIONS_STORAGE
					, 2 );
		}

		// Runs after every branch, including the one that only requests permission.
		SharedPreferences.Editor editor = _sharedpreferences.edit();
		editor.putBoolean("isBookOpen", true);
		editor.commit();
	}

	/**
	 * Click On Open/Download button
	 */
	public void onBookClicked() {
		// The cast assumes the current book is a UserBookVO; any exception in this method, a
		// failed cast included, is caught at the end and only printed.
		try {
			mTvProgress.setText("");
			UserBookVO userbookVo = (UserBookVO) mCurrBookSelected;
			boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(userbookVo.getBookID(), userbookVo.getBookISBN(),userbookVo.getBookAssetType().equalsIgnoreCase(EBookType.EPUB.toString()), userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString()));
			boolean isUpdated = !userbookVo.getPreviousBookVersion().equalsIgnoreCase(userbookVo.getUpdatedBookVersion());// Update only when the local and server versions differ
			/*
			 *is Book Package Missing    is Update Available     Then Download
			 *    	true 				false				TRUE
			 *   	false 				false				     NO
			 *   	false 				true				TRUE
			 *   	true 				true				TRUE
			 */

			if (isBookPackageMissing || isUpdated) {
				// A book in any state other than NOT_STARTED, PAUSED, DOWNLOAD_ERROR, UNZIP_ERROR
				// or WAITING_TO_BE_IN_QUEUE has its download stopped by the click; the listed
				// states fall through to starting a download.
				if (userbookVo.getCurrentState() != BookState.NOT_STARTED
						&& userbookVo.getCurrentState() != BookState.PAUSED
						&& userbookVo.getCurrentState() != BookState.DOWNLOAD_ERROR
						&& userbookVo.getCurrentState() != BookState.UNZIP_ERROR
						&& userbookVo.getCurrentState() != BookState.WAITING_TO_BE_IN_QUEUE) {
					if (userbookVo.getCurrentState() == BookState.NOT_STARTED
							|| userbookVo.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE)
						return;
					DownloadController
							.getInstance(mKitabooCorporateListener)
							.getDownloadManager().stopDownload(userbookVo);
				} else {
					boolean isOnline = Utils.isOnline(mKitabooCorporateListener);
					if (isOnline) {
						isBookClicked = true;
						// Downloads only when the book is not marked downloaded or an update
						// exists; previous version "2" against updated "3" counts as an update
						// even for a downloaded book.
						if(!userbookVo.isBookDownloaded() || isUpdated){
							if (ContextCompat.checkSelfPermission(mContext,Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
								if (rootDir == null) {
									rootDir = new File(mContext.getExternalFilesDir("") + "/" + Constants.getROOTFOLDER());
									if (!rootDir.exists()) {
										rootDir.mkdirs();
									}
								}
								// If Download new or update we are deleting orignal file
								final String extractFolder = Constants.ALLBOOKROOTPATH + File.separator
										+ mCurrBookSelected.getBookID();
								// A failure while removing the old folder is printed and the
								// download still goes ahead.
								File f = new File(extractFolder);
								if (f.exists()) {
									try {
										delete(f);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// wasPaused is passed as true, so a size prompt shows the
								// remaining size after subtracting any partial archive already on
								// disk.
								downloadBookwithPermission(true, userbookVo);
							} else {
								android.support.v4.app.ActivityCompat.requestPermissions(
										mKitabooCorporateListener,
										Constants.PERMISSIONS_STORAGE, 1);
							}
						}
					} else {
						// Offline: only an alert, with the activity as its OK listener; the book's
						// state is left unchanged.
						DialogUtils.showOKAlert(mBtnOpenDownload,
								1,
								mKitabooCorporateListener, getResources()
										.getString(R.string.alert_title),
								getResources().getString(R.string.no_internet),
								mKitabooCorporateListener);
					}
				}
			} else {
				// Package present and versions equal: the activity is told the download is
				// complete before the book opens.
				mKitabooCorporateListener.downloadCompleted(userbookVo, true);
				openBook();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Deletes a file, or a folder together with its contents
	public void delete(File file) throws IOException {
		// Depth-first: children are removed before their directory, and a directory is removed
		// only if listing it afterwards returns no entries. File.delete results are ignored, so a
		// child that cannot be removed leaves its parent in place without any exception.
		if(file.isDirectory()){
            if(file.list().length==0){
                file.delete();
            }else{
               String files[] = file.list();
               for (String temp : files) {
                  File fileDelete = new File(file, temp);
                  delete(fileDelete);
               }
               if(file.list().length==0){
                     file.delete();
               }
            }
        }else{
            file.delete();
        }
	}

	/**
	 * Maps permission results back to the action that asked: code 1 replays the single download
	 * and/or Download All, code 3 replays Delete All or the archive click, code 2 reopens the
	 * book. Results at both index 0 and index 1 must be granted. On denial the alert appears only
	 * when the system reports that no rationale should be shown, which includes after "don't ask
	 * again".
	 */
	public void updatePermissionInPreview(int requestCode, String[] permissions, final int[] grantResults) {

		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
				if (isBookClicked) onBookClicked();
				// Replays the Download All click, then clears the flag so later grants do not
				// replay it again.
				if (isFromDownloadAllText) {
					mTextDownLoadAllText.callOnClick();
					isFromDownloadAllText = false;
				}

			} else {
				if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(mKitabooCorporateListener,Constants.PERMISSIONS_STORAGE[1])) {
					DialogUtils.showOKAlert(mBtnOpenDownload,1, mKitabooCorporateListener, getResources().getString(R.string.permission_request), getResources().getString(R.string.storage_permission_not_granted), null);

				}
			}

		} else if (requestCode == 3) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// Cleared before the replay; without this flag a code-3 grant goes to the
				// single-book archive click instead.
				if (isFromDeleteAllText) {
					isFromDeleteAllText = false;
					mTextDeleteAllText.callOnClick();
				} else
				   onClick(mBtnArchive);
			} else {
				if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(mKitabooCorporateListener,Constants.PERMISSIONS_STORAGE[1])) {
					DialogUtils.showOKAlert(mBtnOpenDownload,1, mKitabooCorporateListener, getResources().getString(R.string.permission_request), getResources().getString(R.string.storage_permission_not_granted), null);
				}
			}
		} else if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			   openBook();
			} else {
				if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(mKitabooCorporateListener,
						Constants.PERMISSIONS_STORAGE[1])) {
					DialogUtils.showOKAlert(mBtnOpenDownload, 1,
							mKitabooCorporateListener,
							getResources().getString(R.string.permission_request),
							getResources().getString(R.string.storage_permission_not_granted),
							null);
				}
			}
		}
	}

	/**
	 * Marks the book as waiting, flags the single-download manager as running and disables the
	 * open button until the download-URL request replies. A book type of DEFAULT is requested as
	 * the "ANDROID" format, any other type by its own name.
	 */
	private void downloadBookwithPermission(final boolean wasPaused,
			final UserBookVO userbookVo) {
		userbookVo.setCurrentState(BookState.INITIALIZE);
		userbookVo.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
		DownloadController.getInstance(mKitabooCorporateListener)
				.getDownloadManager().setIsRunning(true);

		mBtnOpenDownload.setEnabled(false);
		mBtnOpenDownload.setClickable(false);
		KitabooServiceAPI
				.getObject()
				.getServiceAdapter()
				.getUserBookDownload(
						userbookVo.getBookID(),
						UserController.getInstance(getContext()).getUserVO().getToken(),
						(mCurrBookSelected.getBookType().toString().equalsIgnoreCase("DEFAULT")) ? "ANDROID"
								: mCurrBookSelected.getBookType().toString(),
						new IServiceResponseListener() {

							@Override
							public void requestCompleted(IServiceResponse response) {
								final BookDownloadServiceResponse responseObj = (BookDownloadServiceResponse) response;
								// The size prompt appears only when the user setting, the
								// show_download_file_size resource and a non-empty size all allow
								// it; otherwise the download is queued at once. Its text differs
								// for mobile data versus other connections and for video versus
								// book.
								if (UserController.getInstance(getContext()).getUserSettings().ismBookDownloadSizePopup()) {
									if (!(responseObj.getFileSize().isEmpty()) && getResources().getBoolean(R.bool.show_download_file_size)) {
										String msg = "";
										if (Utils.isMobileData(mContext)) {
											if (mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
												// With wasPaused the size shown is the server size
												// minus the partial archive on disk, formatted
												// "##.##": 12.5 minus 3.25 gives "9.25" and 10 minus
												// 3.333 gives "6.67". The partial file is looked up
												// as .tar when the URL contains ".tar", else as
												// .zip; Double.parseDouble throws
												// NumberFormatException for a non-numeric size
												// string.
												msg = String.format(getResources().getString(R.string.video_download_alert),
														(wasPaused) ? (new DecimalFormat("##.##")).format(Double.parseDouble(responseObj.getFileSize())
																- Utils.getDownloadedZipFileSize("" + userbookVo.getBookID(), userbookVo.getBookISBN(),
																		(responseObj.getBookURL().contains(".tar")) ? ".tar"
																				: ".zip")) : responseObj.getFileSize());
											} else {
												msg = String.format(getResources().getString(R.string.book_download_alert),
														(wasPaused) ? (new DecimalFormat("##.##")).format(Double
																.parseDouble(responseObj.getFileSize())
																- Utils.getDownloadedZipFileSize(""
																		+ userbookVo.getBookID(), userbookVo.getBookISBN(),
																		(responseObj.getBookURL().contains(".tar")) ? ".tar"
																				: ".zip")) : responseObj.getFileSize());
											}
										} else {
											if (mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
												msg = String.format(getResources().getString(R.string.video_download_alert_wifi),
														(wasPaused) ? (new DecimalFormat("##.##")).format(Double.parseDouble(responseObj.getFileSize())
																- Utils.getDownloadedZipFileSize("" + userbookVo.getBookID(), userbookVo.getBookISBN(),
																		(responseObj.getBookURL().contains(".tar")) ? ".tar"
																				: ".zip")) : responseObj.getFileSize());
											} else {
												msg = String.format(getResources().getString(R.string.book_download_alert_wifi),
														(wasPaused) ? (new DecimalFormat("##.##")).format(Double.parseDouble(responseObj.getFileSize())
																- Utils.getDownloadedZipFileSize("" + userbookVo.getBookID(), userbookVo.getBookISBN(),
																		(responseObj.getBookURL().contains(".tar")) ? ".tar"
																				: ".zip")) : responseObj.getFileSize());
											}
										}

										DialogUtils.showYesNoAlert(new View(mContext),
												mContext, "", msg,
												new OnDialogYesNoActionListner() {

													// No re-enables the button and returns the book to
													// NOT_STARTED without queuing anything.
													@Override
													public void onNegativeClick(
															Object obj) {
														mBtnOpenDownload.setEnabled(true);
														mBtnOpenDownload.setClickable(true);
														userbookVo.setCurrentState(BookState.NOT_STARTED);
													}

													// Yes re-enables the button and queues the download.
													@Override
													public void onPostiveClick(
															Object obj) {
														mBtnOpenDownload.setEnabled(true);
														mBtnOpenDownload.setClickable(true);
														proceedDownloadBook(responseObj);
													}
												});
									} else {
										proceedDownloadBook(responseObj);
									}
								} else {
									proceedDownloadBook(responseObj);
								}
							}

							// Stores the URL, sets Delete All from whether any member is
							// downloaded, then queues the book with the activity passed as the
							// last argument, whereas the Download All chain passes this layout
							// there.
							private void proceedDownloadBook(BookDownloadServiceResponse responseObj) {
								userbookVo.setDownloadURI(responseObj.getBookURL());
								boolean enableDeleteAll = false;
								for (IBook book : mCollectionArray) {
									if (book.isBookDownloaded()) {
										enableDeleteAll = true;
										mTextDeleteAllText.setClickable(true);
										mTextDeleteAllText.setAlpha(1.0f);
										break;
									}
								}
								if (!enableDeleteAll) {
									mTextDeleteAllText.setClickable(false);
									mTextDeleteAllText.setAlpha(0.5f);
								}
								DownloadController.getInstance(mKitabooCorporateListener).getDownloadManager().addToQue(
										userbookVo,UserController.getInstance(mContext).getUserVO().getUserID(), mKitabooCorporateListener);

							}

							@Override
							public void requestErrorOccured(
									ServiceException response) {
								// The queued state is undone before the error is read, so the book
								// can be clicked again whatever the error turns out to be.
								userbookVo.setCurrentState(BookState.NOT_STARTED);
								mBtnOpenDownload.setEnabled(true);
								mBtnOpenDownload.setClickable(true);
								DownloadController
										.getInstance(mKitabooCorporateListener)
										.getDownloadManager()
										.setIsRunning(false);
								mKitabooCorporateListener
										.refreshBooksInUnDownloadAdapter();
								final ServiceException exceptionObj  =  response;
								try {
									if (null == exceptionObj.getInvalidFields()	|| exceptionObj.getInvalidFields().isEmpty()) {
										DialogUtils.displayToast(mContext, response.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
									} else {
										// Only the first invalid-field entry is examined. Code 103
										// shows the session-expired alert when auto log-off is on,
										// otherwise refreshes the token with this request's type,
										// so requestCompleted replays onBookClicked when the
										// refresh reply carries the download type back; 911 marks
										// the book downloaded with the launch label; a failed
										// refresh gives a session toast; other codes map to a
										// message.
										final Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
										if (UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled()
												&& entry.getValue() == 103) {
											showSessionExpiredAlert();
										} else if (entry.getValue() == 103) {// Check User Error Code Success or Failed
											KitabooServiceAPI
													.getObject()
													.getServiceAdapter()
													.refreshUserToken(
															UserController
																	.getInstance(
																			mContext)
																	.getUserVO()
																	.getToken(),
															response.getResponseRequestType()
																	.toString(),
															BookCollectionPreviewLayout.this);
										} else if (entry.getValue() == 911) {
										  mBtnOpenDownload.setText(getResources().getString(R.string.preview_launch_button));
										  userbookVo.setCurrentState(BookState.DOWNLOADED);
										  userbookVo.setBookDownloaded(true);
                                        } else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
											DialogUtils.displayToast( mContext,
													mContext.getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
										} else {
											DialogUtils.displayToast(
													mContext,
													Utils.getMessageForError(
															mContext, entry.getValue()),
													Toast.LENGTH_LONG, Gravity.CENTER);
										}
									}
								} catch (Exception e) {
									// Any exception while reading the error falls back to a
									// generic unavailable toast chosen by the current book's asset
									// type.
									if (mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
										DialogUtils.displayToast(
											getContext(), getResources().getString(R.string.ERROR_VIDEO_UNAVAILABLE),Toast.LENGTH_SHORT, Gravity.CENTER);
									} else {
										DialogUtils.displayToast(
											getContext(), getResources().getString(R.string.ERROR_BOOK_UNAVAILABLE),Toast.LENGTH_SHORT, Gravity.CENTER);
									}

									if (Constants.IS_DEBUG_ENABLED) {
										e.printStackTrace();
									}
								}
							}
						});
	}

	/**
	 * Download All Book in Book Collection
	 */
	private void startAllDownLoadOfCollectionBooks() {
		// Drives Download All one member at a time: it takes the next book from the download-all
		// manager and either queues it or reports it finished and recurses. Completion,
		// interruption, unzip and per-book error callbacks call it again, so the chain ends when
		// getNextDownloadBook returns null or a branch returns without calling it.
		UserBookVO bookVO = DownloadController
				.getInstance(mKitabooCorporateListener).getDownloadAllManager()
				.getNextDownloadBook();
		if (bookVO == null) {
			// Queue exhausted: the batch buttons are reset from the members' downloaded flags.
			updateDownloadAllTxt();
		} else {
			mTvProgress.setText("");
			boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(
					bookVO.getBookID(), bookVO.getBookISBN(),
					bookVO.getBookAssetType().equalsIgnoreCase(
							EBookType.EPUB.toString()), bookVO.getBookAssetType()
							.equals(EBookType.VIDEO.toString()));
			// To Check For Update Available
			boolean isUpdated = (!bookVO.getPreviousBookVersion()
					.equalsIgnoreCase(bookVO.getUpdatedBookVersion()) ? true
					: false);

			if (isBookPackageMissing || isUpdated) {
				// Same stop-or-start test as onBookClicked, except that INITIALIZE, which the
				// Download All click sets, counts as startable while the two error states and the
				// waiting state lead to a stop.
				if (bookVO.getCurrentState() != BookState.NOT_STARTED
						&& bookVO.getCurrentState() != BookState.PAUSED
						&& bookVO.getCurrentState() != BookState.INITIALIZE) {
					if (bookVO.getCurrentState() == BookState.NOT_STARTED
							|| bookVO.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE)
						return;
					DownloadController
							.getInstance(mKitabooCorporateListener)
							.getDownloadManager().stopDownload(bookVO);
				} else {

					boolean isOnline = Utils.isOnline(mKitabooCorporateListener);
					// Going offline aborts the whole batch: the queue is cleared and Download All
					// re-enabled, with Delete All enabled if any member is downloaded.
					if (!isOnline) {
						DialogUtils.showOKAlert(mBtnOpenDownload,
								1,
								mKitabooCorporateListener, getResources()
										.getString(R.string.alert_title),
								getResources().getString(R.string.no_internet),
								mKitabooCorporateListener);
						mTextDownLoadAllText.setVisibility(View.VISIBLE);
						mTextDownLoadAllText.setClickable(true);
						mTextDownLoadAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
						mTextDownLoadAllText.setAlpha(1.0f);
						for (IBook book : mCollectionArray) {
							if (book.isBookDownloaded()) {
								mTextDeleteAllText.setClickable(true);
								mTextDeleteAllText.setAlpha(1.0f);
								break;
							}
						}
						DownloadController
								.getInstance(mKitabooCorporateListener)
								.getDownloadAllManager().clearDownloadAllQueue();
						return;
					}
					// A downloaded, current book reaching here has a missing package; this branch
					// only requests storage permission with code 1 and does not advance the chain
					// in this call.
					if (bookVO.isBookDownloaded() && !isUpdated) {
						android.support.v4.app.ActivityCompat.requestPermissions(
								mKitabooCorporateListener,
								Constants.PERMISSIONS_STORAGE, 1);

					} else {
						if (ContextCompat.checkSelfPermission(mContext,
								Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
							if (rootDir == null) {
								rootDir = new File(mContext
										.getExternalFilesDir("")
										+ "/"
										+ Constants
												.getROOTFOLDER());
								if (!rootDir.exists()) {
									rootDir.mkdirs();
								}
							}
							// The manager is marked running so that a later Download All click,
							// which checks isRunning, does not start a second chain.
							bookVO.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);

							DownloadController
									.getInstance(mKitabooCorporateListener)
									.getDownloadManager().setIsRunning(true);

							KitabooServiceAPI
									.getObject()
									.getServiceAdapter()
									.getUserBookDownload(
											bookVO.getBookID(),
											UserController.getInstance(getContext()).getUserVO().getToken(),
											(bookVO.getBookType().toString().equalsIgnoreCase("DEFAULT")) ? "ANDROID"
													: bookVO.getBookType()
															.toString(),
											new IServiceResponseListener() {

												@Override
												public void requestCompleted(IServiceResponse response) {
													BookDownloadServiceResponse responseObj = (BookDownloadServiceResponse) response;
													proceedDownloadBook(responseObj);
												}

												private void proceedDownloadBook( BookDownloadServiceResponse responseObj) {
													bookVO.setDownloadURI(responseObj.getBookURL());
													// Queued with this layout as the last argument, so
													// this layout's downloadCompleted,
													// downloadIntrrupted and onUnzipped advance the
													// chain.
													DownloadController.getInstance(mKitabooCorporateListener).getDownloadManager().addToQue(bookVO,UserController.getInstance(mContext).getUserVO().getUserID(),BookCollectionPreviewLayout.this);
												}

												// A failed URL request resets only this member;
												// unless the queue is cleared below, the chain moves
												// on to the next one.
												@Override
												public void requestErrorOccured(ServiceException response) {
													bookVO.setCurrentState(BookState.NOT_STARTED);
													DownloadController.getInstance(mKitabooCorporateListener).getDownloadManager().setIsRunning(false);
													mKitabooCorporateListener.refreshBooksInUnDownloadAdapter();
													final ServiceException exceptionObj = response;
													try {
														if (null != exceptionObj.getInvalidFields() && !exceptionObj.getInvalidFields().isEmpty()) {
															final Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
															if (UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled()
																	&& entry.getValue() == 103) {
																showSessionExpiredAlert();
															} else {
																if (entry.getValue() == 103) {// Check User Error Code Success or Failed

																	KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(
																					UserController.getInstance(mContext).getUserVO().getToken(),
																					response.getResponseRequestType().toString(),
																					BookCollectionPreviewLayout.this);
																}
																// For 103 without auto log-off the token refresh is
																// sent and, since this error came from the download
																// request, the code message is shown and the chain
																// advances as well; only a failed refresh itself
																// ends with the session toast.
																if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
																	DialogUtils.displayToast(
																					mContext,
																					getResources().getString(R.string.alert_session_expired),
																					Toast.LENGTH_SHORT, Gravity.CENTER);
																} else {
																	DialogUtils.displayToast(
																							mContext,Utils.getMessageForError(mContext, entry.getValue()),
																							Toast.LENGTH_LONG,Gravity.CENTER);
																	startAllDownLoadOfCollectionBooks();
																}
															}
															// Download All is re-enabled for a retry, and Delete
															// All follows whether any member is downloaded.
															mTextDownLoadAllText.setClickable(true);
															mTextDownLoadAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
															mTextDownLoadAllText.setAlpha(1.0f);
															for (IBook book : mCollectionArray) {
																if (book.isBookDownloaded()) {
																	mTextDeleteAllText.setClickable(true);
																	mTextDeleteAllText.setAlpha(1.0f);
																	break;
																}
															}
															// For code 103 the download-all queue is also
															// cleared; this happens after the
															// startAllDownLoadOfCollectionBooks call above has
															// already run.
															if (entry.getValue() == 103) {// Check User Error Code Success or Failed
																mTextDownLoadAllText.setClickable(true);
																mTextDownLoadAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
																mTextDownLoadAllText.setAlpha(1.0f);
																for (IBook book : mCollectionArray) {
																	if (book.isBookDownloaded()) {
																		mTextDeleteAllText.setClickable(true);
																		mTextDeleteAllText.setAlpha(1.0f);
																		break;
																	}
																}
																DownloadController.getInstance(mKitabooCorporateListener).getDownloadAllManager().clearDownloadAllQueue();

															}
														}
													} catch (Exception e) {
														// The toast is chosen by the asset type of
														// mCurrBookSelected, then the chain advances to the
														// next member.
														if (mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) 
														{
															DialogUtils.displayToast(
																		getContext(), getResources().getString(R.string.ERROR_VIDEO_UNAVAILABLE),Toast.LENGTH_SHORT, Gravity.CENTER);
														} else 
														{
																// PASS Book Unavailable Error
															DialogUtils.displayToast(
																		getContext(), getResources().getString(R.string.ERROR_BOOK_UNAVAILABLE),Toast.LENGTH_SHORT, Gravity.CENTER);
														}
														startAllDownLoadOfCollectionBooks();
														if (Constants.IS_DEBUG_ENABLED)
														e.printStackTrace();
													}
												}
											});
						} else {
							// Without permission the book is handed back to the download-all
							// manager through resetDownloadBook before code 1 is requested; the
							// chain stops in this call.
							DownloadController
									.getInstance(mKitabooCorporateListener)
									.getDownloadAllManager()
									.resetDownloadBook(bookVO);

							android.support.v4.app.ActivityCompat
									.requestPermissions(
											mKitabooCorporateListener,
											Constants.PERMISSIONS_STORAGE,1);
						}
					}
				}
			} else {
				// Nothing missing and no update: the member is reported complete, marked
				// downloaded, and the next member is taken immediately in a nested call, one stack
				// frame per such member.
				mKitabooCorporateListener
						.downloadCompleted(bookVO, true);
				bookVO.setBookDownloaded(true);
				startAllDownLoadOfCollectionBooks();
			}
		}
	}
	
	/**
	 * Returns GONE whenever the show_analytics resource is false and passes the requested
	 * visibility through otherwise; isStatsticsVisible(VISIBLE) with analytics off gives GONE.
	 */
	private int isStatsticsVisible(int visiblity){
		   return (!getResources().getBoolean(R.bool.show_analytics)) ? View.GONE : visiblity; 
	}
	
	/**
	 * Refreshes the whole panel for a book: records it as current, fills metadata, sets button
	 * labels through setProgress, loads previews and shows one of three collection layouts. A
	 * collection book shown for the first time re-enters this method once for its first member.
	 * Any exception is printed and leaves the panel partly updated.
	 */
	public void selectBookForInfo(IBook vo) {
		try {
			boolean isBookUpdateAvailable = true;
			// The collection-level book is remembered only while no member is showing, so
			// selecting members does not overwrite it.
			if (!isInnerViewClicked) {
				mCurrBookCollectionBook = vo;
			}
			mCurrBookSelected = vo;
			
			BookCollectionInnerBookView.updatePreviewInfo(mCurrBookSelected.getBookID(), this, customBookID);
			BookCollectionBookView.updatePreviewInfo(mCurrBookSelected.getBookID(), this);
			// Collection panes are hidden first and re-shown by whichever branch at the end
			// applies.
			layoutcollectionInnerListView.setVisibility(View.GONE);
			layoutcollectionHeader.setVisibility(View.GONE);
			layoutDottedLine.setVisibility(View.GONE);
			mTxtBookTitle.setText(vo.getBookTitle());
			mTxtBookDescription.setText("");
			
		
			// With show_file_size_ondisk on and the book downloaded, the nested checks plus the
			// override below come to this: the size is visible when it is non-null, not "0.0" and
			// is_it_worldbook is off, and hidden otherwise. A book that is not downloaded never
			// shows it.
			if (getResources().getBoolean(R.bool.show_file_size_ondisk)) {
				if (vo.isBookDownloaded()) {
					if (vo.getBookCollections() != null && vo.getBookCollections().size() > 0) {
						if (("0.0".equals(vo.getBookFileSize())) || (vo.getBookFileSize() == null)) {
							mTxtSize.setVisibility(View.GONE);
						} else if (vo.getBookFileSize() != null && !getResources().getBoolean(R.bool.is_it_worldbook)) {
							mTxtSize.setVisibility(View.VISIBLE);
							mTxtSize.setText(String.format(getResources().getString(R.string.download_package_filesize),vo.getBookFileSize()));
						} else {
							mTxtSize.setVisibility(View.GONE);
						}
					} else {
						if (!"0.0".equals(vo.getBookFileSize()) && (vo.getBookFileSize() != null)) {
							if (vo.getBookFileSize() != null && !getResources().getBoolean(R.bool.is_it_worldbook)) {
								mTxtSize.setVisibility(View.VISIBLE);
								mTxtSize.setText(String.format(getResources().getString(R.string.download_package_filesize),vo.getBookFileSize()));
							} else {
								mTxtSize.setVisibility(View.GONE);

							}
						} else {
							mTxtSize.setVisibility(View.GONE);
						}
					}
					if (!getResources().getBoolean(R.bool.is_it_worldbook) && vo.getBookFileSize() != null && !"0.0".equals(vo.getBookFileSize())) {
						mTxtSize.setVisibility(View.VISIBLE);
					}
				} else {
					mTxtSize.setVisibility(View.GONE);
				}
			} else {
				mTxtSize.setVisibility(View.GONE);
			}
			// Alternate layout: each metadata line shows label, a space and the value when the
			// value is non-empty, else it is hidden; series "Nature" under label "Series:" shows
			// "Series: Nature". The description header shows a fixed label when a description
			// exists.
			if (getResources().getBoolean(R.bool.world_bookcollection_previewlayout)) {
				if (!(vo.getAuthorName().isEmpty())) {
					mTxtAuthorName.setText(getResources().getString(R.string.worldBook_author_name) + " "
							+ vo.getAuthorName());
					mTxtAuthorName.setVisibility(View.VISIBLE);
				} else {
					mTxtAuthorName.setVisibility(View.GONE);
				}
				if (vo.getSeriesTitle() != null && !(vo.getSeriesTitle().isEmpty())) {
					mSeriesTitle.setText(getResources().getString(R.string.worldBook_series_title) + " "
							+ vo.getSeriesTitle());
					mSeriesTitle.setVisibility(View.VISIBLE);
				} else {
					mSeriesTitle.setVisibility(View.GONE);
				}

				if (vo.getPublisherName() != null && !(vo.getPublisherName().isEmpty())) {
					mPublisherName.setText(getResources().getString(R.string.worldBook_publisher_name) + " "
							+ vo.getPublisherName());
					mPublisherName.setVisibility(View.VISIBLE);
				} else {
					mPublisherName.setVisibility(View.GONE);
				}

				if (vo.getCopyRightYear() != null && !(vo.getCopyRightYear().isEmpty())) {
					mCopyRightYear.setText(getResources().getString(R.string.worldBook_copy_right_year) + " "
							+ vo.getCopyRightYear());
					mCopyRightYear.setVisibility(View.VISIBLE);
				} else {
					mCopyRightYear.setVisibility(View.GONE);
				}

				if (vo.getBookISBN() != null && !(vo.getBookISBN().isEmpty())) {
					mTextISBN.setText(getResources().getString(R.string.worldBook_isbn) + " "
							+ vo.getBookISBN());
					mTextISBN.setVisibility(View.VISIBLE);
				} else {
					mTextISBN.setVisibility(View.GONE);
				}

				if (vo.getMetaDataPages() != null && !(vo.getMetaDataPages().isEmpty())) {
					mTextPages.setText(getResources().getString(R.string.worldBook_pages) + " "
							+ vo.getMetaDataPages());
					mTextPages.setVisibility(View.VISIBLE);
				} else {
					mTextPages.setVisibility(View.GONE);
				}

				if (vo.getLexileMeasure() != null && !(vo.getLexileMeasure().isEmpty())) {
					mTextLexileMeasure.setText(getResources().getString(R.string.worldBook_lexile_measure) + " "
							+ vo.getLexileMeasure());
					mTextLexileMeasure.setVisibility(View.VISIBLE);
				} else {
					mTextLexileMeasure.setVisibility(View.GONE);
				}

				if (vo.getARLevel() != null && !(vo.getARLevel().isEmpty())) {
					mTextArLevel.setText(getResources().getString(R.string.worldBook_a_r_level) + " "
							+ vo.getARLevel());
					mTextArLevel.setVisibility(View.VISIBLE);
				} else {
					mTextArLevel.setVisibility(View.GONE);
				}

				if (vo.getDescription() != null && !(vo.getDescription().isEmpty())) {
					mTextDescriptionHeader.setText(getResources().getString(R.string.description));
					mTextDescriptionHeader.setVisibility(View.VISIBLE);
				} else {
					mTextDescriptionHeader.setVisibility(View.GONE);
				}

				if (vo.getInterestLevel() != null && !(vo.getInterestLevel().isEmpty())) {
					mTextInterestLevel.setText(getResources().getString(R.string.worldBook_interest_level) + " "
							+ vo.getInterestLevel());
					mTextInterestLevel.setVisibility(View.VISIBLE);
				} else {
					mTextInterestLevel.setVisibility(View.GONE);
				}

				if (vo.getCategoryName() != null && !(vo.getCategoryName().isEmpty())) {
					mCategoryName.setText(getResources().getString(R.string.worldBook_category_name) + " "
							+ vo.getCategoryName());
					mCategoryName.setVisibility(View.VISIBLE);
				} else {
					mCategoryName.setVisibility(View.GONE);
				}

			} else {
				// Standard layout hides the extended fields and shows only author and series, with
				// the standard labels.
				mSeriesTitle.setVisibility(View.GONE);
				mPublisherName.setVisibility(View.GONE);
				mCopyRightYear.setVisibility(View.GONE);
				mTextISBN.setVisibility(View.GONE);
				mTextPages.setVisibility(View.GONE);
				mTextLexileMeasure.setVisibility(View.GONE);
				mTextArLevel.setVisibility(View.GONE);
				mTextDescriptionHeader.setVisibility(View.GONE);
				mTextInterestLevel.setVisibility(View.GONE);
				if (!(vo.getAuthorName().isEmpty())) {
					mTxtAuthorName.setText(getResources().getString(R.string.author_name) + " "
							+ vo.getAuthorName());
					mTxtAuthorName.setVisibility(View.VISIBLE);
				} else {
					mTxtAuthorName.setVisibility(View.GONE);
				}
				if (vo.getSeriesTitle() != null && !(vo.getSeriesTitle().isEmpty())) {
					mSeriesTitle.setText(getResources().getString(R.string.series_title) + " "
							+ vo.getSeriesTitle());
					mSeriesTitle.setVisibility(View.VISIBLE);

				} else {
					mSeriesTitle.setVisibility(View.GONE);
					
				}
			}

			// Set after the metadata branches for both layouts; a null description leaves the text
			// empty.
			mTxtBookDescription.setText(vo.getDescription());
			mBtnArchive.setVisibility(View.VISIBLE);
			mShadowContainer.setVisibility(View.VISIBLE);
			mPreviewIndicator.setVisibility(View.INVISIBLE);
			// Statistics start hidden and appear only when the analytics resource, the user's
			// analytics setting and class association all hold and the asset type is non-null.
			mBtnStatistics.setVisibility(isStatsticsVisible(View.GONE));

			if (getResources().getBoolean(R.bool.show_analytics)
					&& UserController.getInstance(getContext()).getUserSettings().getIsAnalyticsEnabled()
					&&  mCurrBookSelected.IsClassAssociated()) {
				if (mCurrBookSelected.getBookAssetType() != null) {
					mBtnStatistics.setVisibility(View.VISIBLE);
				} else {
					mBtnStatistics.setVisibility(View.GONE);
				}
				if (mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
					mBtnStatistics.setVisibility(View.VISIBLE);
				}
			}

			// Versions are compared as strings ignoring case, so "1.0" against "1.0.1" is an
			// update but "V1" against "v1" is not. A downloaded book with an update and no members
			// is reset to NOT_STARTED so its button offers download.
			isBookUpdateAvailable = !vo.getPreviousBookVersion().equalsIgnoreCase(vo.getUpdatedBookVersion());
			if (isBookUpdateAvailable && vo.isBookDownloaded() && vo.getBookCollections().size() <= 0)
				mCurrBookSelected.setCurrentState(BookState.NOT_STARTED);

			// Registers this layout as the book's preview-state listener.
			vo.setDownloadPreviewStateListener(this);
			if (vo.getBookCollections().size() > 0) {
				mCollectionArray = vo.getBookCollections();
			}
			updateDownloadAllTxt();

			// Label choice through setProgress: downloaded and current gives (100, 100) and the
			// launch label; downloaded with an update gives (-3, 100); not downloaded gives (-2,
			// 100) when a package is available, else (0, 100). Each of the last three yields
			// percentDone at or below zero, e.g. -3 / 100 * 100 = -3.
			if (vo.isBookDownloaded()) {
				if (!(isBookUpdateAvailable)) {
					setProgress(100, 100);
				} else if ((vo.IsPhysicalPackageAvailable() && !(isBookUpdateAvailable))) {
					setProgress(-2, 100);
				} else if (isBookUpdateAvailable) {
					setProgress(-3, 100);
				} else {
					setProgress(0, 100);
				}
			} else {
				if (mCurrBookSelected.IsPhysicalPackageAvailable()) {
					setProgress(-2, 100);
				} else {
					setProgress(0, 100);
				}
			}

			// A preview read error is printed and the rest of the refresh continues.
			try {
				checkForBookPreviews(vo);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Member view: the header thumbnail prefers the remembered collection book, the header
			// reads the label plus " : " plus the member count (five members give " : 5"), the
			// list scroll is saved to the static state, and the current member is highlighted with
			// the buttons shown and the close button hidden.
			if (isInnerViewClicked) {
				mLrImageLoader = new LrImageLoader(mContext);
				if (mOriginalCollectionBook != null && mOriginalCollectionBook.getBookCollectionThumbnail() != null
						&& !mOriginalCollectionBook.getBookCollectionThumbnail().isEmpty()) {
					mLrImageLoader.display(mOriginalCollectionBook.getBookID(),
							mOriginalCollectionBook.getBookCollectionThumbnail(), collectionSelectedBookImage,
							R.drawable.placeholder);
				} else if (vo != null && vo.getBookCollectionThumbnail() != null
						&& !vo.getBookCollectionThumbnail().isEmpty()) {
					mLrImageLoader.display(vo.getBookID(), vo.getBookCollectionThumbnail(),collectionSelectedBookImage, R.drawable.placeholder);
				}

				mTextCollectioHeader.setText(getResources().getString(R.string.text_collection_lebel) + " : "
						+ mCollectionArray.size());

				state = mInnerBookCollectionList.onSaveInstanceState();

				mInnerBookCollectionAdapter.setSelectedItem(mCurrBookSelected);
				txtcollectionBookTitle.setText(vo.getBookCollectionTitle());
				mBtnContainer.setVisibility(View.VISIBLE);
				layoutcollectionInnerListView.setVisibility(View.VISIBLE);
				layoutcollectionHeader.setBackgroundColor(Color.parseColor(mUserSettingVO.getBookCollectionBackground()));
				layoutcollectionInnerListView.setBackgroundColor(Color.parseColor(mUserSettingVO.getBookCollectionBackground()));
				layoutDottedLine.setBackgroundColor(Color.parseColor(mUserSettingVO.getBookCollectionBackground()));
				layoutcollectionHeader.setVisibility(View.VISIBLE);
				layoutDottedLine.setVisibility(View.VISIBLE);
				mInnerBookCollectionList.setVisibility(View.VISIBLE);
				mTextCollectioHeader.setVisibility(View.VISIBLE);
				mClose.setVisibility(View.INVISIBLE);

			} else if (vo.getBookCollections().size() > 0) {

				// Collection book shown from outside member view: a fresh member adapter is built
				// and, when a collection-level book is known, it is remembered and the first
				// member selected, which re-enters selectBookForInfo in member view.
				mLrImageLoader = new LrImageLoader(mContext);
				if (mOriginalCollectionBook != null && mOriginalCollectionBook.getBookCollectionThumbnail() != null
						&& !mOriginalCollectionBook.getBookCollectionThumbnail().isEmpty()) {
					mLrImageLoader.display(mOriginalCollectionBook.getBookID(),
							mOriginalCollectionBook.getBookCollectionThumbnail(), collectionSelectedBookImage,
							R.drawable.placeholder);
				} else if (vo != null && vo.getBookCollectionThumbnail() != null
						&& !vo.getBookCollectionThumbnail().isEmpty()) {
					mLrImageLoader.display(vo.getBookID(), vo.getBookCollectionThumbnail(),	collectionSelectedBookImage, R.drawable.placeholder);
				}

				txtcollectionBookTitle.setText(vo.getBookCollectionTitle());
				mTvProgress.setVisibility(View.GONE);
				mTextCollectioHeader.setVisibility(View.VISIBLE);
				mTextCollectioHeader.setText(getResources().getString(R.string.text_collection_lebel) + " : "
						+ mCollectionArray.size());
				mBtnContainer.setVisibility(View.GONE);
				layoutcollectionInnerListView.setVisibility(View.VISIBLE);
				mClose.setVisibility(View.GONE);
				layoutcollectionHeader.setVisibility(View.VISIBLE);
				layoutDottedLine.setVisibility(View.VISIBLE);
				mInnerBookCollectionList.setVisibility(View.VISIBLE);
				mTextCollectioHeader.setText(getResources().getString(R.string.text_collection_lebel) + " : "
						+ mCollectionArray.size());
				mInnerBookCollectionAdapter = new InnerBookCollectionAdapter(mCollectionArray, mContext, this, customBookID);
				mInnerBookCollectionList.setAdapter(mInnerBookCollectionAdapter);
				if (mCurrBookCollectionBook != null) {
					mOriginalCollectionBook = mCurrBookCollectionBook;
					selectCollectionInnerBookFirstTime(mCurrBookCollectionBook);
				}
			} else {
				// Single book: Download All and the member list are hidden and the open/archive
				// buttons shown.
				mTextDownLoadAllText.setVisibility(View.GONE);
				mBtnContainer.setVisibility(View.VISIBLE);
				mInnerBookCollectionList.setVisibility(View.GONE);
				mTextCollectioHeader.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the member-view flag and preference before selecting, so the nested selectBookForInfo
	 * takes the member branch and leaves the collection-level book alone; the activity gets the
	 * collection as root book and item 0 as inner book.
	 */
	private void selectCollectionInnerBookFirstTime(IBook mCurrBookCollectionBook) {

		isInnerViewClicked = true;
		Utils.insertSharedPreferenceBooleanValue(mContext,
				"innerViewClicked", isInnerViewClicked);
		mKitabooCorporateListener.setRootBook(mCurrBookCollectionBook);
		IBook mBook;

		mBook = mInnerBookCollectionAdapter.getItem(0);
		selectBookForInfo(mBook);
		mKitabooCorporateListener.setInnerBook(mBook);
		mInnerBookCollectionAdapter.setSelectedItem(mBook);
	}

	// Find Book Download status
	private boolean IsAllBookDownloaded(ArrayList<IBook> bookList) {
		// Gives true for an empty list, so callers also need a size check, as updateDownloadAllTxt
		// does.
		boolean isAllFileDownloaded = true;
		for (IBook book : bookList) {
			if (!book.isBookDownloaded()) {
				isAllFileDownloaded = false;
				break;
			}
		}
		return isAllFileDownloaded;
	}

	/**
	 * percentDone = current / total * 100: (30, 120) gives 25 and (-2, 100) gives -2. Online
	 * videos are forced to 100 to get the play label. At or below zero the archive button hides
	 * and the label becomes resume for PAUSED or download for a not-downloaded book, else keeps
	 * its text; exactly 100 gives launch labels; values between hide progress text and archive. A
	 * total of 0 with current at or above 0 gives NaN or +infinity, landing in the last branch.
	 */
	public void setProgress(float current, float total) {
		float percentDone = current / total * 100f;
		if (mCurrBookSelected.getBookAssetType() != null
				&& mCurrBookSelected.getBookMode() != null
				&& mCurrBookSelected.getBookAssetType().equals(
						EBookType.VIDEO.toString())
				&& mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
			percentDone = 100;
		}
		mBtnOpenDownload.setProgress(percentDone);
		if (percentDone <= 0) {
			mTvProgress.setVisibility(View.GONE);
			mBtnArchive.setVisibility(View.GONE);
			if (mCurrBookSelected.getCurrentState() == BookState.PAUSED) {
				mBtnOpenDownload.setText(getResources().getString(
						R.string.preview_resume_button));
			} else if (!mCurrBookSelected.isBookDownloaded()) {
				mBtnOpenDownload.setText(getResources().getString(
						R.string.preview_download_button));
			}

		} else if (percentDone == 100) {

			// Local videos keep the archive button, relabelled as video delete; online videos hide
			// it.
			if (mCurrBookSelected.getBookAssetType() != null
					&& mCurrBookSelected.getBookAssetType().equals(
							EBookType.VIDEO.toString())) {
				if (mCurrBookSelected.getBookMode() != null
						&& mCurrBookSelected.getBookMode().equalsIgnoreCase(
								"Online")) {
					mBtnArchive.setVisibility(View.GONE);
				} else {
					mBtnArchive.setVisibility(View.VISIBLE);
					mBtnArchive.setText(getResources().getString(
							R.string.preview_video_delete_button));
				}
				mBtnOpenDownload.setText(getResources().getString(
						R.string.preview_video_launch_button));
				mBtnOpenDownload.setCompleteText(getResources().getString(
						R.string.preview_video_launch_button));
			} else {
				mBtnArchive.setVisibility(View.VISIBLE);
				mBtnArchive.setText(getResources().getString(
						R.string.preview_archive_button));
				mBtnOpenDownload.setText(getResources().getString(
						R.string.preview_launch_button));
				mBtnOpenDownload.setCompleteText(getResources().getString(
						R.string.preview_launch_button));
			}
			mTvProgress.setVisibility(View.GONE);

		} else {
			mTvProgress.setVisibility(View.GONE);
			mBtnArchive.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the cover thumbnail first, then swaps in the preview pages when they are cached or
	 * queues their download, whose completion calls this again through downloadPreviewCompleted.
	 * It also makes vo the current book.
	 */
	public void checkForBookPreviews(IBook vo) throws IOException {
		mCurrBookSelected = vo;

		mLruStackAdapter = new LruStackAdapter(mCurrBookSelected.getBookID(),mCurrBookSelected.getThumbURI(), getContext());
		boolean isBookUpdateAvailable = (!mCurrBookSelected
				.getPreviousBookVersion().equalsIgnoreCase(
						mCurrBookSelected.getUpdatedBookVersion()) ? true
				: false);
		if (mCurrBookSelected.isBookDownloaded()) {
			if (!isBookUpdateAvailable) {
				mStackImages.setAdapter(mLruStackAdapter);
			} else {
				mStackImages.setAdapter(mLruStackAdapter);
				mPreviewIndicator.setVisibility(View.INVISIBLE);
			}
		} else {
			mStackImages.setAdapter(mLruStackAdapter);
			mPreviewIndicator.setVisibility(View.INVISIBLE);
		}

		// Each touch feeds the tap detector. The listener consumes the event only for a
		// downloaded, current book, so the pager cannot be swiped then; otherwise the pager also
		// handles the event and its pages can be swiped.
		mStackImages.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTapGestureDetector.onTouchEvent(event);
				return mCurrBookSelected.isBookDownloaded() && !isBookUpdateAvailable;
			}
		});

		// The cache folder is ALLBOOKROOTPATH followed by "thumbnailcache/preview/" and the book
		// id, joined as written.
		final String extractFolder = Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + "preview";
		File previewfolder = new File(extractFolder, vo.getBookID() + "");

		ThumbTuple tuple = null;
		ArrayList<ThumbTuple> thumbnailColl = new ArrayList<ThumbTuple>();
		if (vo.getPreviewUri() != null && !vo.getPreviewUri().isEmpty() ) {
			// Previews apply only when a preview URI exists; the page indicator is shown only for
			// a book that is not downloaded or has an update.
			if (previewfolder.exists()){
				// Show the pagination indicator only while the book is not downloaded or has an update
				if (!mCurrBookSelected.isBookDownloaded() || isBookUpdateAvailable) {
					mPreviewIndicator.setViewPager(mStackImages);
					mPreviewIndicator.setRadius(6);
					mPreviewIndicator.setVisibility(View.VISIBLE);
				}
				
				thumbnailColl.clear();

				final String pagesxmlFilePath = previewfolder + File.separator
						+ "pages.xml";
				File pagesFile = new File(pagesxmlFilePath);
				if (pagesFile.exists()) {

					// The FileInputStream constructor throws FileNotFoundException, an
					// IOException, to the caller if the file vanished; a null document leaves the
					// cover adapter in place.
					FileInputStream stream = new FileInputStream(pagesFile);
					final Document doc = getDocument(stream);
					stream.close();
					if (doc == null) {
						return;
					}
					final NodeList nodeList = doc.getElementsByTagName("page");

					// Each <page> element becomes a thumbnail path and a high-resolution path
					// resolved against the cache folder; a missing child yields "", giving a path
					// that ends in the separator.
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element e = (Element) nodeList.item(i);
						final String thumbnail = previewfolder + File.separator
								+ getValue(e, "thumbnail");
						final String highresThumb = previewfolder
								+ File.separator + getValue(e, "url");
						tuple = new ThumbTuple(thumbnail, highresThumb, false);
						thumbnailColl.add(tuple);
					}

					mAdapter = new StackAdapter(thumbnailColl, mContext);
					mStackImages.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					mProgressPreview.setVisibility(View.GONE);
					mTxtErrorMessage.setVisibility(View.GONE);
				}
			} else {
				// Folder missing: a not-downloaded book queues its preview with this layout as
				// listener, while a downloaded book gets no preview fetch.
				if(!vo.isBookDownloaded()){
				if (!TextUtils.isEmpty(vo.getPreviewUri())) {
					mTxtErrorMessage.setVisibility(View.GONE);
					DownloadController.getInstance(getContext()).getDownloadPreviewManager().addToQue(vo, this);
				}
				}
			}
		}

	}

	/**
	 * Dispatches by comparing the clicked view with each bound view; every branch reads
	 * mCurrBookSelected, so a book must have been selected.
	 */
	@Override
	public void onClick(View v) {
		if (v == mStackImages) {
			// A pager click opens only downloaded books or online videos; other taps are handled
			// by the gesture detector.
			if (mCurrBookSelected.isBookDownloaded()
					|| (mCurrBookSelected.getBookAssetType() != null
							&& mCurrBookSelected.getBookMode() != null
							&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString()) 
							&& mCurrBookSelected.getBookMode().equalsIgnoreCase("Online"))) {
				openBook();
			}
		} else if (v == mBtnOpenDownload) {
			adapter.mSelBook=mCurrBookSelected;// Marks the current book as selected in the main preview
			isDownloadbtnClickable = false;
			mBtnOpenDownload.setEnabled(false);
			// Nothing happens while the reader flag says a reader is open. The button is disabled
			// for the duration and re-enabled at the end, which comes before a delayed
			// onBookClicked has run.
			if (!GlobalDataManager.getInstance().getBookReaderOpen()) {
				if (mCurrBookSelected.getBookAssetType() != null
						&& mCurrBookSelected.getBookMode() != null
						&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString()) 
						&& mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
					openBook();
				} else if (mCurrBookSelected.getPreviousBookVersion().equalsIgnoreCase(mCurrBookSelected.getUpdatedBookVersion()) && mCurrBookSelected.isBookDownloaded()) {
					openBook();
				} else {
					// On the first launch flagged in GlobalDataManager the download is delayed
					// 3000 ms on a handler for the current thread's looper, and the flag is
					// cleared after it runs.
					if (GlobalDataManager.getInstance().isLtifirstlaunch()) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								onBookClicked();
								GlobalDataManager.getInstance().setLtifirstlaunch(false);
							}
						}, 3000);
					} else {
						onBookClicked();
					}
				}
			}
			isDownloadbtnClickable = true;
			mBtnOpenDownload.setEnabled(true);
		} else if (v == mBtnStatistics) {
			// Analytics need a connection; the activity receives id, ISBN, title, thumbnail URI,
			// and a video flag for video assets.
			if (Utils.isOnline(mContext)) {
				Intent intent = new Intent(getContext(),AnalyticsActivity.class);
				intent.putExtra("BookID", mCurrBookSelected.getBookID());
				intent.putExtra("BookIsbn", mCurrBookSelected.getBookISBN());
				intent.putExtra("BookName", mCurrBookSelected.getBookTitle());
				intent.putExtra("BookThumbUrl", mCurrBookSelected.getThumbURI());
				if (mCurrBookSelected.getBookAssetType() != null	&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString())) {
					intent.putExtra("isVideo", true);
				}
				getContext().startActivity(intent);
			} else {
				DialogUtils.showOKAlert(mBtnOpenDownload,
						1,
						mKitabooCorporateListener, getResources().getString(
								R.string.alert_title), getResources()
								.getString(R.string.no_internet),
						mKitabooCorporateListener);
			}

		} else if (v == mBtnArchive) {
			// Archive needs a connection and ignores prepacked books. With permission it shows a
			// confirm dialog whose Yes reaches onPostiveClick, then the licence release, then
			// requestCompleted and finally onDeleteClick; without it, code 3 is requested.
			boolean isOnline = Utils.isOnline(getContext());
			if (isOnline) {
				if (!mCurrBookSelected.IsPrepackedBook()) {

					if (ContextCompat.checkSelfPermission(mContext,Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {

						String title = getContext().getResources().getString(
								R.string.al_book_delete_title);
						String msg = getResources().getString(
								R.string.alert_book_delete);

						if (mCurrBookSelected.getBookAssetType() != null
								&& mCurrBookSelected.getBookAssetType().equals(
										EBookType.VIDEO.toString())) {
							title = getResources().getString(
									R.string.al_video_delete_title);
							msg = getResources().getString(
									R.string.alert_video_delete);
						}
						DialogUtils.showYesNoAlert(mCurrBookSelected, mContext, title, msg, this);
					} else {

						android.support.v4.app.ActivityCompat.requestPermissions(
								mKitabooCorporateListener,
								Constants.PERMISSIONS_STORAGE,
								3);

					}

				}
			} else {
				DialogUtils.showOKAlert(mBtnOpenDownload,
						1,
						mKitabooCorporateListener, getResources().getString(
								R.string.alert_title), getResources()
								.getString(R.string.no_internet),
						mKitabooCorporateListener);
			}
		} else if (v == mClose) {
			// Close leaves member view: flag and preference cleared, last selected position set to
			// -1, activity adapters refreshed. The collection close does the same without marking
			// the book clicked.
			GlobalDataManager.getInstance().setIsBookClicked(true);
			GlobalBookPositionManager.getInstance()
					.setLastSelectedBookPosition(-1);
			isInnerViewClicked = false;
			Utils.insertSharedPreferenceBooleanValue(mContext,
					"innerViewClicked", isInnerViewClicked);
			mKitabooCorporateListener.refreshAdapters();

		} else if (v == btnColletionClose) {
			GlobalBookPositionManager.getInstance()
					.setLastSelectedBookPosition(-1);
			isInnerViewClicked = false;
			Utils.insertSharedPreferenceBooleanValue(mContext,
					"innerViewClicked", isInnerViewClicked);
			mKitabooCorporateListener.refreshAdapters();

		} else if (v == mTextDownLoadAllText) {
			// Download All dims its own button, builds the downloadable member list, registers it
			// with the download-all manager under the first member's collection id, marks
			// not-downloaded members INITIALIZE and starts the chain only when the single-download
			// manager reports it is not running.
			boolean isOnline = Utils.isOnline(mContext);
			if (isOnline) {
				if (ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {

					try {
						mBookCollectionArray = new ArrayList<IBook>();
						mTextDownLoadAllText.setClickable(false);
						mTextDownLoadAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
						mTextDownLoadAllText.setAlpha(0.5f);
						boolean enableDeleteAll = false;
						for (IBook book : mCollectionArray) {
							if (book.isBookDownloaded()) {
								enableDeleteAll = true;
								mTextDeleteAllText.setClickable(true);
								mTextDeleteAllText.setAlpha(1.0f);
								break;
							}
						}
						if (!enableDeleteAll) {
							mTextDeleteAllText.setClickable(false);
							mTextDeleteAllText.setAlpha(0.5f);
							mTextDeleteAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
						}
						if (mCollectionArray != null) {
							for (IBook book : mCollectionArray) {
								UserBookVO bookVO = (UserBookVO) book;
								if (bookVO
										.getBookMode() == null
										|| (bookVO.getBookMode() != null && !bookVO
												.getBookMode()
												.equalsIgnoreCase(
														getResources()
																.getString(
																		R.string.book_mode_Online)))) {
									mBookCollectionArray.add(book);
								}
							}

							HashMap<Integer, ArrayList<IBook>> collectionDownloadMap = new HashMap<Integer, ArrayList<IBook>>();
							// When the filtered list is empty, get(0) throws; the catch prints it
							// and Download All stays dimmed.
							collectionDownloadMap.put(mBookCollectionArray.get(0).getBookCollectionID(), mBookCollectionArray);
							DownloadController.getInstance(mKitabooCorporateListener).getDownloadAllManager().updateCollectionDownloadList(collectionDownloadMap);

							for (IBook book : mBookCollectionArray) {
								UserBookVO bookVO = (UserBookVO) book;
								if (null != bookVO) {
									if (!bookVO.isBookDownloaded()) {
										bookVO.setCurrentState(BookState.INITIALIZE);
									}
								}
							}

							if (!DownloadController.getInstance(mContext).getDownloadManager().isRunning()) {
								startAllDownLoadOfCollectionBooks();
							}
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					android.support.v4.app.ActivityCompat.requestPermissions(
							mKitabooCorporateListener,
							Constants.PERMISSIONS_STORAGE,1);
					// The flag is set after the request so that the grant for code 1 replays this
					// click.
					isFromDownloadAllText = true;
				}
			} else {
				DialogUtils.showOKAlert(mBtnOpenDownload,
						1,
						mKitabooCorporateListener, getResources().getString(
								R.string.alert_title), getResources()
								.getString(R.string.no_internet),
						mKitabooCorporateListener);

			}
		} else if (v == mTextDeleteAllText) {
			// Delete All asks for confirmation, rechecks the connection on Yes, shows a
			// non-cancelable spinner and releases the licence for the current book's collection
			// id; the spinner is closed by onDeleteCollectionBooks or by the error handler.
			boolean isOnline = Utils.isOnline(mContext);
			if (isOnline) {
				if (ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
					DialogUtils
							.showYesNoAlert(
									new View(mContext),
									mContext,
									getResources().getString(
											R.string.delete_all_books),
									getResources().getString(
											R.string.delete_conformation),
									new OnDialogYesNoActionListner() {

										@Override
										public void onPostiveClick(Object obj) {

											if (Utils.isOnline(mContext)) {
												if (mCurrBookSelected != null) {
													mDialogDelete = new ProgressDialog(
															getContext());
													mDialogDelete
															.setMessage(getContext()
																	.getResources()
																	.getString(
																			R.string.please_wait));

													mDialogDelete
															.setCancelable(false);
													mDialogDelete
															.setIndeterminate(true);
													mDialogDelete
															.setProgressStyle(ProgressDialog.STYLE_SPINNER);
													mDialogDelete.show();
													callCollectionLicenceReleaseService(mCurrBookSelected
															.getBookCollectionID());
												}
											} else {
												DialogUtils
														.showOKAlert(
																mBtnOpenDownload,
																1,
																mContext,
																getResources()
																		.getString(
																				R.string.alert_title),
																getResources()
																		.getString(
																				R.string.no_internet),
																null);
											}
										}

										@Override
										public void onNegativeClick(Object obj) {

										}
									});
				} else {
					android.support.v4.app.ActivityCompat.requestPermissions(
							mKitabooCorporateListener,
							Constants.PERMISSIONS_STORAGE,3);
					isFromDeleteAllText = true;
				}
			} else {
				DialogUtils.showOKAlert(mBtnOpenDownload,
						1, mContext,
						getResources().getString(R.string.alert_title),
						getResources().getString(R.string.no_internet),
						BookCollectionPreviewLayout.this);
			}
		}
	}

	/**
	 * The reply comes back to this layout's requestCompleted or requestErrorOccured.
	 */
	private void callCollectionLicenceReleaseService(long collectionID) {
		KitabooServiceAPI
				.getObject()
				.getServiceAdapter()
				.CollectionLicenceRelease(
						UserController
								.getInstance(mContext).getUserVO()
								.getToken(), collectionID,
						BookCollectionPreviewLayout.this);
	}

	public void setRootBook(IBook book) {
		mRootBook = book;
	}

	/**
	 * Lets HListView or TextView ancestors of the touched view stop intercepting, so horizontal
	 * lists and scrolling text keep their gestures; returning false leaves the touch to the view
	 * itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		requestDisallowParentInterceptTouchEvent(v, true);
		return false;
	}

	/**
	 * Walks up the parent chain until a parent is no longer a View, such as the window root.
	 */
	private void requestDisallowParentInterceptTouchEvent(View v,
			Boolean disallowIntercept) {
		while (v.getParent() != null && v.getParent() instanceof View) {
			if (v.getParent() instanceof HListView
					|| v.getParent() instanceof TextView) {
				v.getParent().requestDisallowInterceptTouchEvent(
						disallowIntercept);
			}
			v = (View) v.getParent();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		initiatePreviewOpen(position);
	}

	/**
	 * Member tap: enters member view, restores the collection-level book as the activity's root,
	 * then selects and highlights the member at this position, which must be valid for the
	 * adapter.
	 */
	public void initiatePreviewOpen(int position) {
		isInnerViewClicked = true;
		Utils.insertSharedPreferenceBooleanValue(mContext,
				"innerViewClicked", isInnerViewClicked);
		if (mOriginalCollectionBook != null) {
			mKitabooCorporateListener.setRootBook(mOriginalCollectionBook);
		}
		IBook book;
		book = mInnerBookCollectionAdapter.getItem(position);
		selectBookForInfo(book);
		mKitabooCorporateListener.setInnerBook(book);
		mInnerBookCollectionAdapter.setSelectedItem(book);
	}
	
	/**
	 * Resets the batch buttons, advances the chain and then forwards the event to the activity.
	 */
	@Override
	public void downloadCompleted(IDownloadable sender, boolean mode) {
		updateDownloadAllTxt();
		startAllDownLoadOfCollectionBooks();
		mKitabooCorporateListener.downloadCompleted(sender, mode);

	}

	/**
	 * An interrupted member does not stop Download All; the chain moves to the next member before
	 * the activity hears of it.
	 */
	@Override
	public void downloadIntrrupted(IDownloadable sender) {
		startAllDownLoadOfCollectionBooks();
		mKitabooCorporateListener.downloadIntrrupted(sender);

	}

	/**
	 * Does nothing while no member adapter has been created.
	 */
	public void notifyInnerLisAdapter() {
		if (null != mInnerBookCollectionAdapter) {
			mInnerBookCollectionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the downloadable list and sets both batch buttons; clickable with alpha 1.0 means
	 * active, not clickable with 0.5 means dimmed. All downloaded and non-empty: Download All
	 * dimmed, Delete All active. Collection in the download-all queue: Download All dimmed, Delete
	 * All active if any member is downloaded. Otherwise Download All active, Delete All as before,
	 * and Download All dimmed when nothing is downloadable.
	 */
	private void updateDownloadAllTxt() {
		boolean blAllFileDownloaded;
		if (mCollectionArray != null) {
			mBookCollectionArray = new ArrayList<IBook>();
			for (IBook book : mCollectionArray) {
				UserBookVO bookVO = (UserBookVO) book;
				if (bookVO.getBookMode() == null
						|| (bookVO.getBookMode() != null && !bookVO
								.getBookMode().equalsIgnoreCase(
										getResources().getString(
												R.string.book_mode_Online)))) {
					mBookCollectionArray.add(book);
				}
			}
		}
		blAllFileDownloaded = IsAllBookDownloaded(mBookCollectionArray);
		if (blAllFileDownloaded && mBookCollectionArray.size() > 0) {
			mTextDownLoadAllText.setClickable(false);
			mTextDownLoadAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
			mTextDownLoadAllText.setAlpha(0.5f);
			mTextDeleteAllText.setClickable(true);
			mTextDeleteAllText.setAlpha(1.0f);
		} else if (mBookCollectionArray.size() > 0
				&& DownloadController
						.getInstance(mContext)
						.getDownloadAllManager()
						.isInDownloadAllQueue(
								mBookCollectionArray.get(0)
										.getBookCollectionID())) {
			mTextDownLoadAllText.setClickable(false);
			mTextDownLoadAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
			mTextDownLoadAllText.setAlpha(0.5f);
			boolean enableDeleteAll = false;
			// Delete All looks at all members, including online ones left out of the downloadable
			// list.
			for (IBook book : mCollectionArray) {
				if (book.isBookDownloaded()) {
					enableDeleteAll = true;
					mTextDeleteAllText.setClickable(true);
					mTextDeleteAllText.setAlpha(1.0f);
					break;
				}
			}
			if (!enableDeleteAll) {
				mTextDeleteAllText.setClickable(false);
				mTextDeleteAllText.setAlpha(0.5f);
			}
		} else {
			mTextDownLoadAllText.setVisibility(View.VISIBLE);
			mTextDownLoadAllText.setClickable(true);
			mTextDownLoadAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
			mTextDownLoadAllText.setAlpha(1.0f);
			boolean enableDeleteAll = false;
			for (IBook book : mCollectionArray) {
				if (book.isBookDownloaded()) {
					enableDeleteAll = true;
					mTextDeleteAllText.setClickable(true);
					mTextDeleteAllText.setAlpha(1.0f);
					break;
				}
			}
			if (!enableDeleteAll) {
				mTextDeleteAllText.setClickable(false);
				mTextDeleteAllText.setAlpha(0.5f);
			}
			// A collection of only online videos lands here: the list is empty, the first two
			// tests fail, and Download All ends dimmed.
			if (mBookCollectionArray.size() == 0) {
				mTextDownLoadAllText.setClickable(false);
				mTextDownLoadAllText.setTextColor(Color.parseColor(mUserSettingVO.getDownloadColor()));
				mTextDownLoadAllText.setAlpha(0.5f);
			}
		}
	}

	/**
	 * Ignores previews finished for a book that is no longer current.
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
	 * Text of the first descendant element with this tag, or "" when there is none.
	 */
	public String getValue(Element item, String name) {
		return getTextNodeValue(item.getElementsByTagName(name).item(0));
	}

	/**
	 * Returns the first direct text child; an element holding only a CDATA section or only child
	 * elements yields "".
	 */
	private final String getTextNodeValue(Node node) {
		if ((node != null) && node.hasChildNodes()) {
			for (Node child = node.getFirstChild(); child != null; child = child
					.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE) {
					return child.getNodeValue();
				}

			}
		}
		return "";
	}

	/**
	 * Only hides the spinner and error text; the cover adapter stays in place.
	 */
	@Override
	public void downloadPreviewError(IPreviewDownloadable val) {
		mProgressPreview.setVisibility(View.GONE);
		mTxtErrorMessage.setVisibility(View.GONE);
	}

	/**
	 * Returns null on any configuration, parse or I/O failure, logging only when debug is enabled,
	 * so callers have to test for null.
	 */
	public Document getDocument(InputStream inputStream) {

		Document document = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			// Turns off external general and parameter entities; a parser lacking these features
			// throws ParserConfigurationException, which is ignored so parsing still goes ahead
			// with defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser does not support these features
		}

		try {
			DocumentBuilder db = factory.newDocumentBuilder();

			InputSource inputSource = new InputSource(inputStream);

			document = db.parse(inputSource);
		} catch (ParserConfigurationException e) {
			if (Constants.IS_DEBUG_ENABLED)
				Log.e("Error: ", e.getMessage(), e);
			return null;
		} catch (SAXException e) {
			if (Constants.IS_DEBUG_ENABLED)
				Log.e("Error: ", e.getMessage(), e);
			return null;
		} catch (IOException e) {
			if (Constants.IS_DEBUG_ENABLED)
				Log.e("Error: ", e.getMessage(), e);
			return null;
		}

		return document;
	}

	/**
	 * Ignores null states and updates for any book other than the current one, then hands each
	 * state to its handler; any other state changes nothing.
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
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Waiting and queued states switch the button to its indeterminate spinner; every other
	 * handler below turns that mode off.
	 */
	private void onWaitingToBeInQueue() {
		mTvProgress.setVisibility(View.GONE);
		mBtnOpenDownload.setIndeterminateProgressMode(true);
	}

	private void onInQueue() {
		mTvProgress.setText("");
		mTvProgress.setVisibility(View.GONE);
		mBtnOpenDownload.setIndeterminateProgressMode(true);
	}

	private void onDownloadCompleted() {
		mTvProgress.setVisibility(View.GONE);
		mBtnOpenDownload.setIndeterminateProgressMode(false);

	}

	/**
	 * Percent is current size over total size: 3 of 12 gives 25, written as "25%  " into the
	 * progress text, which is then hidden. With no bytes yet the button keeps its earlier
	 * progress.
	 */
	private void onDownloading() {
		float prog = 0;
		float tot = 0;
		float val;
		if (null != mCurrBookSelected) {
			prog = ((UserBookVO) mCurrBookSelected).getCurrSize();
			tot = ((UserBookVO) mCurrBookSelected).getTotalSize();
		}

		if (prog > 0) {
			val = (prog / tot) * 100f;
			mBtnOpenDownload.setProgress(val);
			mTvProgress.setGravity(Gravity.CENTER);
			mTvProgress.setText((int) val + "%  ");
		}
		mBtnOpenDownload.setIndeterminateProgressMode(false);

		mTvProgress.setVisibility(View.GONE);

	}

	private void onDownloadingError() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.GONE);
		DialogUtils.showOKAlert(mTvProgress,
				1, mContext,
				getResources().getString(R.string.alert_title), getResources()
						.getString(R.string.alert_download_intrupt), null);
	}

	private void onDownloaded() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.GONE);
	}

	/**
	 * Both branches call setProgress with a value at or below zero, so a not-downloaded book gets
	 * the download label and a paused one the resume label.
	 */
	private void onDownloadingNotStarted() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
		if (mCurrBookSelected.IsPhysicalPackageAvailable()) {
			setProgress(-2, 100);
		} else {
			setProgress(0, 100);
		}
	}

	private void onDownloadingStarted() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.GONE);
	}

	/**
	 * -2 goes straight to the button rather than through setProgress, so the labels are not
	 * changed here.
	 */
	private void onDownloadingPause() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
		mBtnOpenDownload.setProgress(-2);
	}

	private void onUnzipping() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * The only state handler that advances Download All: it shows the launch labels, resets the
	 * batch buttons and queues the next member.
	 */
	private void onUnzipped() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
		mTextUnzipping.setVisibility(View.GONE);
		setProgress(100, 100);
		updateDownloadAllTxt();
		startAllDownLoadOfCollectionBooks();
	}

	private void onUnzippingError() {
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mTvProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Yes on the single-book delete dialog: keeps the book in vo so a token-refresh reply can
	 * repeat the release, disables the button, and releases the licence with the same
	 * DEFAULT-to-"ANDROID" format rule as downloads.
	 */
	@Override
	public void onPostiveClick(Object obj) {
		mBtnOpenDownload.setClickable(false);
		vo = (IBook) obj;
		callBookLicenceReleaseService(
				vo.getBookID(),
				(vo.getBookType().toString().equalsIgnoreCase("DEFAULT")) ? "ANDROID"
						: vo.getBookType().toString());
	}

	/**
	 * Resets a book to not downloaded: last page set back to 1, downloaded flag cleared in the
	 * database, its category mapping and UGC data deleted, and in-memory flags, state and category
	 * id reset. It releases no licence and touches no dialog or activity.
	 */
	public void restoreBookState(IBook vo) {
		UserBookVO userbookVo = null;
		userbookVo = (UserBookVO) vo;
		DBController
				.getInstance(getContext())
				.getManager()
				.setLastVisitedPageID(
						1,
						(int) UserController.getInstance(getContext())
								.getUserVO().getUserID(),
						(int) userbookVo.getBookID());
		DBController
				.getInstance(getContext())
				.getManager()
				.setBookDownloaded(
						userbookVo.getBookID(),
						UserController.getInstance(getContext()).getUserVO()
								.getUserID(), false);
		DBController
				.getInstance(getContext())
				.getManager()
				.deleteBookFromCategoryBookMappingTable(
						userbookVo.getBookID(),
						UserController.getInstance(getContext()).getUserVO()
								.getUserID(),
						userbookVo.getCategoryID());
		userbookVo.setBookDownloaded(false);
		userbookVo.setisBookDownloading(false);
		userbookVo.setCurrentState(BookState.NOT_STARTED);
		userbookVo.setCategoryID(0);
		userbookVo.setPhysicalPackageAvailable(false);
		DBController
				.getInstance(getContext())
				.getManager()
				.deleteBookUgcDataAfterBookDelete(
						UserController.getInstance(getContext()).getUserVO()
								.getUserID(), userbookVo.getBookID());
	}

	/**
	 * Local side of a single delete after the licence release: database and in-memory reset as in
	 * restoreBookState, but the category mapping is removed through deleteBookFromCategory behind
	 * a spinner only when the book has at most one mapping; otherwise onDeleteFinish runs at once.
	 * The activity then gets a one-item list flagged false.
	 */
	public void onDeleteClick(IBook vo) {
		mBtnOpenDownload.setClickable(false);
		UserBookVO userbookVo = null;
		userbookVo = (UserBookVO) vo;
		int categoryBookMapingCount = DBController.getInstance(getContext())
				.getManager().getBookMapingCount(userbookVo.getBookID());
		DBController
				.getInstance(getContext())
				.getManager()
				.setLastVisitedPageID(
						1,
						(int) UserController.getInstance(getContext())
								.getUserVO().getUserID(),
						(int) userbookVo.getBookID());
		DBController
				.getInstance(getContext())
				.getManager()
				.setBookDownloaded(
						userbookVo.getBookID(),
						UserController.getInstance(getContext()).getUserVO()
								.getUserID(), false);
		userbookVo.setBookDownloaded(false);
		userbookVo.setisBookDownloading(false);
		// A book without a download listener gets the global one, so later state changes still
		// reach a listener.
		if (userbookVo.getmListener() == null) {
			userbookVo.setDownloadStateListener(GlobalDataManager
					.getInstance().getDownloadListener());
		}
		userbookVo.setCurrentState(BookState.NOT_STARTED);
		userbookVo.setPhysicalPackageAvailable(false);
		DBController
				.getInstance(getContext())
				.getManager()
				.deleteBookUgcDataAfterBookDelete(
						UserController.getInstance(getContext()).getUserVO()
								.getUserID(), userbookVo.getBookID());
		if (categoryBookMapingCount <= 1) {
			mDialog = new ProgressDialog(getContext());
			mDialog.setMessage(getContext().getResources().getString(
					R.string.please_wait));

			mDialog.setCancelable(false);
			mDialog.setIndeterminate(true);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
			mShelfmodel.deleteBookFromCategory(userbookVo, this);
		} else {
			onDeleteFinish(userbookVo);
		}
		ArrayList<IBook> mbookList = new ArrayList<IBook>();
		mbookList.add(userbookVo);
		mKitabooCorporateListener.setDeletedCollectionBook(mbookList, false);
		mKitabooCorporateListener.bookDeleted();
	}

	@Override
	public void onNegativeClick(Object obj) {

	}

	/**
	 * Closes the single-delete spinner, sets Delete All active if any member is downloaded and
	 * Download All active if any member is not, counting online members too. Outside member view
	 * the activity's category adapter is refreshed. A pending startDownload then runs
	 * openOrDownload once.
	 */
	@Override
	public void onDeleteFinish(IBook result) {
		if (mDialog != null) {
			mDialog.dismiss();
			mBtnOpenDownload.setClickable(true);
		}
		boolean enableDeleteAll = false;
		boolean enableDownloadAll = false;
		for (IBook book : mCollectionArray) {
			if (book.isBookDownloaded()) {
				enableDeleteAll = true;
				break;
			}
		}
		if (!enableDeleteAll) {
			mTextDeleteAllText.requestFocus();
			mTextDeleteAllText.invalidate();
			mTextDeleteAllText.setClickable(false);
			mTextDeleteAllText.setAlpha(0.5f);
		} else {
			mTextDeleteAllText.setClickable(true);
			mTextDeleteAllText.setAlpha(1.0f);
		}
		if (!isInnerViewClicked) {
			mKitabooCorporateListener.notifyCategoryExpandableAdapter();
		}

		// Enable Download All when any book of the collection is not downloaded

		for (IBook book : mCollectionArray) {
			if (!book.isBookDownloaded()) {
				enableDownloadAll = true;
				break;
			}
		}

		if (!enableDownloadAll) {
			mTextDownLoadAllText.setClickable(false);
			mTextDownLoadAllText.setAlpha(0.5f);
		} else {
			mTextDownLoadAllText.setClickable(true);
			mTextDownLoadAllText.setAlpha(1.0f);
		}

		if (startDownload) {
			openOrDownload();
			startDownload = false;
		}
	}

	/**
	 * Same decision as the open/download click without the first-launch delay: an online video or
	 * a downloaded, current book opens; anything else goes to onBookClicked.
	 */
	private void openOrDownload() {
		isDownloadbtnClickable = false;
		mBtnOpenDownload.setEnabled(false);
		if (!GlobalDataManager.getInstance().getBookReaderOpen()) {
			if (mCurrBookSelected.getBookAssetType() != null
					&& mCurrBookSelected.getBookMode() != null
					&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString()) 
					&& mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
				openBook();
			} else if (mCurrBookSelected
					.getPreviousBookVersion()
					.equalsIgnoreCase(
							mCurrBookSelected.getUpdatedBookVersion())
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
	 * The reply returns to requestCompleted, whose final branch runs onDeleteClick on success.
	 */
	private void callBookLicenceReleaseService(long bookID, String bookFormat) {
		KitabooServiceAPI
				.getObject()
				.getServiceAdapter()
				.BookLicenceRelease(
						UserController.getInstance(mContext).getUserVO()
								.getToken(), bookID, bookFormat,
						BookCollectionPreviewLayout.this);
	}

	/**
	 * Starts the slide show only when a preview URI exists and the page adapter holds something
	 * other than a single dummy entry; mAdapter is set only after pages.xml has been parsed. Each
	 * page's high-resolution path is passed, starting at mSelectedPos.
	 */
	private void openBookPreview() {
		// Opens the preview pages as a slide show
		if (mCurrBookSelected.getPreviewUri() != null
				&& !mCurrBookSelected.getPreviewUri().isEmpty()
				&& (mAdapter != null && !((mAdapter.getCollection().size() == 1) && (mAdapter
						.getCollection().get(0).isDummy())))) {
			GlobalDataManager.getInstance().setBookReaderOpen(true);
			Intent intent = new Intent(getContext(),
					LinkSlideShowActivity.class);
			final String[] str = new String[mAdapter.getCollection().size()];
			for (int i = 0; i < mAdapter.getCollection().size(); i++) {
				str[i] = mAdapter.getCollection().get(i).getHighResThumb();
			}
			intent.putExtra("position", mSelectedPos);
			intent.putExtra("imagelist", str);
			intent.putExtra("isFullUrl", true);
			intent.putExtra("isPreviewPages", true);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Token-refresh replies save the new token and replay the request named by the callback type:
	 * download runs onBookClicked, collection release runs onDeleteCollectionBooks, device release
	 * repeats the single-book release for the book kept in vo. A collection-release reply deletes
	 * the members; any other successful reply deletes the current book locally.
	 */
	@Override
	public void requestCompleted(IServiceResponse response) {
		if (response.getResponseRequestType().equals(
				Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
			final RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
			DBController.getInstance(mContext).getManager()
					.updateUserToken(responseObj.getUserVO());
			if (responseObj.getCallbackRequestType().equalsIgnoreCase(
					Constants.SERVICETYPES.DOWNLOADREQUEST.toString())) {
				onBookClicked();
			}
			if(responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.MARK_COLLECTION_RELEASE_REQUEST.toString())) {
				try {
					onDeleteCollectionBooks();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (responseObj.getCallbackRequestType().equalsIgnoreCase(
					Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST
							.toString())) {
				callBookLicenceReleaseService(
						    vo.getBookID(),
						(vo.getBookType().toString().equalsIgnoreCase("DEFAULT")) ? "ANDROID"
								: vo.getBookType().toString());
			}

		}else if(response.getResponseRequestType().equals(Constants.SERVICETYPES.MARK_COLLECTION_RELEASE_REQUEST)) {
			try {
				onDeleteCollectionBooks();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (response.isSuccess()) {
				IBook vo = mCurrBookSelected;
				onDeleteClick(vo);
			}
		}

	}

	/**
	 * Resets every downloaded member the same way as onDeleteClick, but with no spinner per book.
	 * The activity then receives the whole collection list once. The Delete All spinner is closed
	 * at the end.
	 */
	private void onDeleteCollectionBooks() {
		// Members are handled like onDeleteClick, so onDeleteFinish runs for each downloaded
		// member, directly or through the delete callback, and resets the batch buttons each time.
		for (IBook book : mCollectionArray) {
			if (book.isBookDownloaded()) {
				UserBookVO userbookVo = (UserBookVO) book;
				int categoryBookMapingCount = DBController.getInstance(getContext())
						.getManager().getBookMapingCount(userbookVo.getBookID());
				DBController
						.getInstance(getContext())
						.getManager()
						.setLastVisitedPageID(
								1,
								(int) UserController.getInstance(getContext())
										.getUserVO().getUserID(),
								(int) userbookVo.getBookID());
				DBController
						.getInstance(getContext())
						.getManager()
						.setBookDownloaded(
								userbookVo.getBookID(),
								UserController.getInstance(getContext()).getUserVO()
										.getUserID(), false);
				userbookVo.setBookDownloaded(false);
				userbookVo.setisBookDownloading(false);
				userbookVo.setCurrentState(BookState.NOT_STARTED);
				userbookVo.setPhysicalPackageAvailable(false);
				DBController
						.getInstance(getContext())
						.getManager()
						.deleteBookUgcDataAfterBookDelete(
								UserController.getInstance(getContext()).getUserVO()
										.getUserID(), userbookVo.getBookID());
				if (categoryBookMapingCount <= 1) {
					mShelfmodel.deleteBookFromCategory(userbookVo, this);
				} else {
					onDeleteFinish(userbookVo);
				}
			}
		}
		// The activity receives the whole member list flagged true, including members that were
		// not downloaded.
		mKitabooCorporateListener.setDeletedCollectionBook(mCollectionArray, true);
		mKitabooCorporateListener.bookDeleted();
		if (null != mDialogDelete) {
			mDialogDelete.cancel();
			mDialogDelete.dismiss();
		}
	}

	/**
	 * Only errors carrying invalid fields are handled, using the first entry. 103 shows the
	 * session alert when auto log-off is on, otherwise refreshes the token unless the failed
	 * request was itself a refresh, so a failed refresh is not retried by another; a failed
	 * refresh gives a session toast; failed device or collection releases close their spinner and
	 * show the delete error.
	 */
	@Override
	public void requestErrorOccured(ServiceException exeption) {
		if (null != exeption) {
			final ServiceException exceptionObj = (ServiceException) exeption;
			if (null != exceptionObj.getInvalidFields() && !exceptionObj.getInvalidFields().isEmpty()) {
				final Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) exceptionObj.getInvalidFields().entrySet().iterator().next();
				if (UserController.getInstance(getContext()).getUserSettings().getIsAutoLogOffEnabled()
						&& entry.getValue() == 103) {

					showSessionExpiredAlert();
				} else if (entry.getValue() == 103
						&& exeption.getResponseRequestType() != Constants.SERVICETYPES.REFRESH_USER_TOKEN) {// Check User Error Code Success or Failed
					KitabooServiceAPI
							.getObject()
							.getServiceAdapter()
							.refreshUserToken(
									UserController.getInstance(mContext)
											.getUserVO().getToken(),
									exeption.getResponseRequestType()
											.toString(),
									BookCollectionPreviewLayout.this);
				} else if (exceptionObj.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
					DialogUtils.displayToast(
							mContext,
							mContext.getResources().getString(
									R.string.alert_session_expired),
							Toast.LENGTH_SHORT, Gravity.CENTER);
				} else if (exceptionObj.getResponseRequestType().equals(
						Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST)) {
					if (mDialog != null)
						mDialog.cancel();
					DialogUtils.displayToast(
							mContext,
							mContext.getResources().getString(
									R.string.delete_all_error),
							Toast.LENGTH_SHORT, Gravity.CENTER);
				} else if (exceptionObj.getResponseRequestType().equals(
						Constants.SERVICETYPES.MARK_COLLECTION_RELEASE_REQUEST)) {
					if (null != mDialogDelete) {
						mDialogDelete.cancel();
					}
					DialogUtils.displayToast(mContext, mContext
							.getResources().getString(R.string.delete_all_error),
							Toast.LENGTH_SHORT, Gravity.CENTER);
				}
			}
		}
	}

	/**
	 * OK logs the user out in the database by id and returns to the launcher activity.
	 */
	public void showSessionExpiredAlert() {
		DialogUtils
				.showOKAlert(
						new View(mContext),
						1,
						mContext,
						getResources().getString(R.string.alert_title),
						getResources().getString(
								R.string.alert_session_expired),
						new OnDialogOkActionListner() {
							@Override
							public void onOKClick(View v) {
								DBController
										.getInstance(mContext)
										.getManager()
										.logoutUserByID(
												UserController
														.getInstance(mContext)
														.getUserVO()
														.getUserID());
								Utils.startLauncherActivity(mContext);
							}
						});
	}

	/**
	 * Returning false here and from onInterceptTouchEvent means the frame never consumes or steals
	 * touches; children handle them and unhandled ones go back to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Only stores the size on the current book; the size line changes on the next
	 * selectBookForInfo.
	 */
	public void setFileSizeVisibility(String filesize) {
		mCurrBookSelected.setBookFileSize(filesize);
	}

	public void checkBlowfishTextInSearchTable() {
		DBController.getInstance(mContext).getManager().getSearchBlowfistText();
	}

	@Override
	public void onOKClick(View v) {

	}

	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Single taps confirmed as not part of a double tap: online videos and downloaded, current
		 * books open, while outdated or not-downloaded books open the preview slide show. The
		 * returned value is not used by the pager listener.
		 */
		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			if (!GlobalDataManager.getInstance().getBookReaderOpen()) {
				if (mCurrBookSelected.getBookAssetType() != null
						&& mCurrBookSelected.getBookMode() != null
						&& mCurrBookSelected.getBookAssetType().equals(EBookType.VIDEO.toString()) 
						&& mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
					openBook();
				} else if (mCurrBookSelected.isBookDownloaded()) {
					if (!mCurrBookSelected
							.getPreviousBookVersion()
							.equalsIgnoreCase(
									mCurrBookSelected.getUpdatedBookVersion())) {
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
	 * Selects the book, then simulates a click on the open/download button, so it follows the
	 * open-or-download path of onClick.
	 */
	public void initiateDownload(UserBookVO mBookDao, int mPosition) {
		selectBookForInfo(mBookDao);
		mBtnOpenDownload.callOnClick();
	}

	/**
	 * Can only enable Delete All; false leaves the button as it is.
	 */
	public void bookDownloadedInColl(boolean isBookDownloaded)	{
		if(isBookDownloaded)	{
			mTextDeleteAllText.setClickable(true);
			mTextDeleteAllText.setAlpha(1.0f);
		}
	}
}
