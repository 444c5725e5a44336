/*
 * Shows the user's book shelf on a phone: a slide-out drawer of categories, a list of the books in
 * the chosen category, a text search, a refresh control and an optional camera screen. The layout
 * is picked once in onCreate, from whether the default WebView user agent contains "Mobile" and
 * from the stored shelf type. Shelf data lives in the inherited collections mUsercategoriesColl
 * and mDownlodablebookColl. When books change, BooksUpdatedTask reloads them off the UI thread,
 * then onShelfUpdatedDelegate sorts the categories, rebuilds the drawer adapter and replays a
 * click on the saved drawer row. CategoryClickListener, the search and filter methods and
 * onActivityResult all work by passing a new list to the shared UnDownloadableBookMobileAdapter.
 * The fields mSelectedCategoryPosition and isFromCamera carry state between these paths.
 */
package com.rentalio.kitaboocloud;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.ChangeImageTransform;
import android.transition.Fade;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.HelpVo;
import com.rentalio.bookreader.KitabooHelpScreenActivity;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.SafeAsyncTask;
import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.AlphanumComparator;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboo.views.CircleImageView;
import com.rentalio.kitaboocloud.abstracts.BaseActivity;
import com.rentalio.kitaboocloud.bookshelf.UnDownloadableBookMobileAdapter;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import com.rentalio.kitaboocloud.task.CalculateFileSize;
import com.rentalio.kitaboocloud.views.BookCollectionMobilePreviewActivity;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;
import com.rentalio.kitaboocloud.views.DrawableClickListener;
import com.rentalio.kitaboocloud.views.KitabooSwipeRefreshLayout;
import com.rentalio.kitaboocloud.views.MobilePreviewActivity;
import com.rentalio.kitaboocloud.views.ProfileSetting;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Activity for showing the book shelf on mobile devices, with a category
 * drawer, book search and a camera entry point.
 * 
 */
public class KitabooMobileActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
		View.OnFocusChangeListener, DrawableClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Pulling down calls onRefresh, which turns the spinner on; onShelfUpdatedDelegate turns it
	 * off at its end, so the spinner stops only after a shelf rebuild has run.
	 */
	private KitabooSwipeRefreshLayout mSwipeRefreshLayout;

	private TextView _txtviewUserName;

	private ListView _listView;
	private ListView _listCategory;
	private CardView _cardView;

	private TextView _tvCategroyIcon;

	/**
	 * Set to this activity as the first step of onCreate, so other classes can reach the current
	 * shelf activity through the class without holding a reference of their own.
	 */
	public static Context mobilePreviewActivityContext;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private CircleImageView _profilePic;
	private ImageDownloader _logoLoader;
	/**
	 * Read from the launching intent's extras; it is passed to the list adapter and is used after
	 * each shelf rebuild to scroll the list to the book whose ID matches it.
	 */
	private String customBookID;

	private UnDownloadableBookMobileAdapter _unDownloadAdapter;
	private TextView txtViewNothingToDownload;

	/**
	 * Holds the most recent list produced by bookDeleted or onActivityResult before it is handed
	 * to the list adapter.
	 */
	private ArrayList<IBook> bookColl;
	private Button _btnTopaccesscode;

	private LinearLayout mTvPowerByIDContainer;
	private FrameLayout _bookshelfFooterLayout;

	private LinearLayout _mainContainer;
	private RelativeLayout _leftDrawer;
	/**
	 * Index of the selected drawer row: 0 is the all-books row, 1 is the downloaded row, and any n
	 * of 2 or more is the category mUsercategoriesColl.get(n - 2). It drives the row highlight in
	 * CategoryBookAdapter, is clamped and replayed by onShelfUpdatedDelegate, and is reset to 0 by
	 * a search hit and by sign-out.
	 */
	private int mSelectedCategoryPosition = 0;

	private BookshelfEditSerach mSearchBox;

	private TextView _catLabel;

	private Button mSearchButton;
	private Button mRefreshButton;

	private TextView _poweredbyTxt;
	private Typeface typeFace;
	private Typeface customTypeFace;

	private CategoryBookAdapter mCategoryListAdapter;

	private ImageView mImageAR;
	private Button mBtnDwnld;
	private ImageView _imgLogo;
	private TextView _listheading;

	private TextView mTvPoweredbyLogo;

	private UserSettingVO mUserSettingVO;
	private PerformPostDownloadTask mPerformPostDownloadTask;
	/**
	 * Set when the camera screen returns OK. While it is true, BooksUpdatedTask skips
	 * onShelfUpdatedDelegate, so a later background update does not replace the list that the
	 * camera result narrowed down. Any click, refresh, drawer selection or sign-out clears it.
	 */
	private boolean isFromCamera;

	private CalculateFileSize mCalculateFileSize;

	/**
	 * Both values are read once in onCreate and tested again in setThemeColor, so the layout
	 * choice and the colour choice always agree.
	 */
	String ua;
	String strBookShelfType;

	/**
	 * Collects one entry per shelf icon as each icon's first layout pass reports its position.
	 * showHelpScreen starts the help screen when the size reaches bookShelfIcons_Size.
	 */
	private ArrayList<HelpVo> _collOfHelp = new ArrayList<HelpVo>();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the static reference is already in place while the
		// base activity initialises.
		mobilePreviewActivityContext = this;
		// Window features such as content transitions must be requested before any content view is
		// set, so this block has to run ahead of super.onCreate and initView.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
			getWindow().setSharedElementEnterTransition(new ChangeImageTransform());
			getWindow().setSharedElementExitTransition(new ChangeImageTransform());
			getWindow().setEnterTransition(new Fade());
			getWindow().setExitTransition(new Fade());
			getWindow().setAllowEnterTransitionOverlap(true);

		}
		// keep the screen in portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		super.onCreate(savedInstanceState);
		super.init();

		Intent intent = getIntent();
		// Extras are read only on a fresh start; after recreation from saved state, customBookID
		// keeps its default of null. The popup flag and the read-aloud stop are applied only when
		// the intent carries extras.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				customBookID = null;
			} else {
				customBookID = extras.getString(Constants.CUSTOME_BOOK_ID);
				GlobalDataManager.getInstance().setAnyPopupVisible(false);
				GlobalDataManager.getInstance().getLocalBookData()
						.notifyReadAloudStateChange(LocalBookVO.READ_ALOUD_STOPPED);
			}
		}

		// A WebView is created only to read its default user agent string. The word "Mobile" in
		// that string is the phone test used here and in setThemeColor.
		ua = new WebView(this).getSettings().getUserAgentString();

		// The default "" never matches the collection shelf type, so a missing preference selects
		// the standard layout.
		strBookShelfType = Utils.getSharedPreferenceStringValue(this, "myPrefs",
				Constants.BOOKSHELF_TYPE, "");

			// Both conditions must hold for the collection layout. For example, a user agent
			// without "Mobile" gets activity_mobile even when the stored type is BOOK_COLLECTION.
			if (ua.contains("Mobile")
					&& strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
				initView(intent, 0, R.layout.activity_mobile_collection);
			} else {
				initView(intent, 0, R.layout.activity_mobile);
			}

	}

	/**
	 * One specific client ID hides the access-code button and the powered-by footer. The refresh
	 * button is only ever switched to visible here, never hidden. This runs from initialization
	 * and again from userSetting(true) on login.
	 */
	private void setClientConfig() {
		if (Utils.clientIDCheck(this).equals("porto")) {
			_btnTopaccesscode.setVisibility(View.INVISIBLE);
			mTvPowerByIDContainer.setVisibility(View.GONE);
		}
		if (getResources().getBoolean(R.bool.show_refresh_bookShelf))
			mRefreshButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Objects of different controls are initialized here , So we don't need to
	 * do it again and again
	 */

	@Override
	public void initialization() {
		// Looks up every view that the other methods use. These fields stay null until this runs,
		// so methods such as setThemeColor, userSetting and setListeners depend on it having run
		// first.
		_listView = (ListView) findViewById(R.id.mobile_listView);

		mSwipeRefreshLayout = (KitabooSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		_catLabel = (TextView) findViewById(R.id.categoryLabel);
		_btnTopaccesscode = (Button) findViewById(R.id.btnaccesscode);
		mTvPowerByIDContainer = (LinearLayout) findViewById(R.id.tvPowerByIDContainer);
		_poweredbyTxt = (TextView) findViewById(R.id.tvPowerByID);
		_imgLogo = (ImageView) findViewById(R.id.imglogo);
		_bookshelfFooterLayout = (FrameLayout) findViewById(R.id.poweredByContainer);
		_mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
		_leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		_profilePic = (CircleImageView) findViewById(R.id.circleImageView1);
		_listCategory = (ListView) findViewById(R.id.listCategories);

		_listCategory.setOnItemClickListener(new CategoryClickListener());
		_cardView = (CardView) findViewById(R.id.categoryNameHolder);
		_tvCategroyIcon = (TextView) findViewById(R.id.tvcategoryicon);
		mTvPoweredbyLogo = (TextView) findViewById(R.id.poweredby_logo);
		mSearchButton = (Button) findViewById(R.id.mobileimgserach);

		mRefreshButton = (Button) findViewById(R.id.mobilerefresh);
		mSearchBox = (BookshelfEditSerach) findViewById(R.id.mobileedtserachtext);
		// The settings object is fetched once and cached in mUserSettingVO. setThemeColor and
		// CategoryBookAdapter read colours from this cached copy, while other methods fetch the
		// settings again from UserController.
		mUserSettingVO = UserController.getInstance(this).getUserSettings();
		customTypeFace = Typefaces.get(this, getResources().getString(R.string.text_font_file));

		mImageAR = (ImageView) findViewById(R.id.btn_ar);
		boolean isAREnable = getResources().getBoolean(R.bool.is_ar_enable);
		if (isAREnable) {
			mImageAR.setVisibility(View.VISIBLE);
		} else {
			mImageAR.setVisibility(View.INVISIBLE);
		}

		// Uses reflection to write a custom cursor drawable into TextView's private cursor field
		// on the search box. If that field is absent on the running platform, the exception is
		// caught and printed, and the box keeps its default cursor.
		try {
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mSearchBox, R.drawable.cursor);

		} catch (Exception e) {
			e.printStackTrace();
		}
		txtViewNothingToDownload = (TextView) findViewById(R.id.txtViewNothingToDownloadMobile);
		// The list shows txtViewNothingToDownload whenever its adapter is empty. It is hidden
		// straight away so that no message appears until onShelfUpdatedDelegate picks the loading,
		// no-items or downloaded text.
		_listView.setEmptyView(txtViewNothingToDownload);
		_listView.getEmptyView().setVisibility(View.GONE);

		if (getResources().getBoolean(R.bool.isStandAloneEnabled)) {

		}

		setupActionBar();
		setClientConfig();
		// The adapter starts with the inherited downloadable collection. After that, each drawer
		// click, search, filter or camera result replaces its data through setData.
		_unDownloadAdapter = new UnDownloadableBookMobileAdapter(this, this, customBookID);
		_unDownloadAdapter.setData(mDownlodablebookColl);
		_listView.setAdapter(_unDownloadAdapter);

		// The custom typeface is applied to the category label only when the settings name a login
		// header font face.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			setCustomTypeFace();
		}
	}

	/**
	 * Returns every shelf entry whose book ID equals bookID, scanning all categories.
	 * Long.parseLong throws NumberFormatException for non-numeric input. A book listed under two
	 * categories is returned twice.
	 */
	public ArrayList<IBook> searchForBook(String bookID) {

		ArrayList<IBook> mainBookList = new ArrayList<IBook>();

		for (UserCategoryVO cDao : mUsercategoriesColl) {

			ArrayList<IBook> tempBookList = new ArrayList<IBook>();

			for (UserBookVO book : cDao.getCategoryBooks()) {

				// An entry whose collection has more than one member is treated as a collection; a
				// single-member entry is compared as a plain book. For a collection with members
				// 11, 12 and 13 and bookID "12", the result holds a clone of member 12 whose
				// collection list is just [12].
				if (book.getBookCollections().size() > 1) {

					ArrayList<UserBookVO> newListCollection = new ArrayList<UserBookVO>();
					for (IBook collectionBook : book.getBookCollections()) {
						if (collectionBook.getBookID() == (Long.parseLong(bookID))) {
							newListCollection.add((UserBookVO) collectionBook);
						}
					}

					ArrayList<IBook> coll = new ArrayList<IBook>();
					if (newListCollection.size() > 0) {
						// The first match is cloned, so replacing the clone's collection list
						// leaves the shelf entry and its original member list unchanged.
						UserBookVO newColl = (UserBookVO) newListCollection.get(0).clone();

						for (int i = 0; i < newListCollection.size(); i++) {
							coll.add(newListCollection.get(i));
						}

						newColl.setBookCollections(coll);
						mainBookList.add(newColl);
					}

				} else {

					if (book.getBookID() == (Long.parseLong(bookID))) {

						mainBookList.add(book);
					}
				}

			}

		}
		return mainBookList;
	}

	private void setCustomTypeFace() {
		_catLabel.setTypeface(customTypeFace);
	}

	@Override
	public void downloadCompleted(IDownloadable sender, boolean mode) {

	}

	@Override
	protected void setRootBook(IBook book) {

	}

	@Override
	protected void setInnerBook(IBook book) {

	}

	@Override
	public void downloadIntrrupted(IDownloadable sender) {
	}

	/**
	 * Hides the keyboard and the box, then exitSearchMode empties the text. Focusability is turned
	 * off before the text is emptied, so the TextWatcher's empty-text branch, which requires a
	 * focusable box, does not call back into this method.
	 */
	public void clearSearchBox() {

		if (mSearchBox != null) {

			mSearchBox.setFocusable(false);
			com.rentalio.kitaboocloud.utils.Utils.hideKeyboard(this, mSearchBox);
			mSearchBox.clearFocus();
			mSearchBox.setFocusable(false);
			mSearchBox.setVisibility(View.GONE);
			exitSearchMode();

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Raises the soft keyboard when the search box gains focus and lowers it when the box
		// loses focus.
		if (hasFocus)
			showKeyboard(v);
		else
			hideKeyboard(v);

	}

	/**
	 * Reset the shelf state and return to the login screen
	 */
	@Override
	public void onSignOut() {

		// Resets every piece of per-user shelf state before the login screen opens.
		// userSetting(false) hides the search and category card and locks the drawer shut. The
		// shelf collections are emptied and the drawer adapter is notified. The cached logo is
		// deleted, and the drawer indicator is disabled until userUpdated enables it again.
		mSelectedCategoryPosition = 0;
		othersCategoryVO = null;
		FLAG_BOOK_NOT_AVAILABLE = false;
		mIsLogin = false;
		isFromCamera = false;
		userSetting(false);
		/**
		 * Remove all objects from the shelf collections.
		 */

		mUsercategoriesColl.clear();
		mDownlodablebookColl.clear();

		if (mCategoryListAdapter != null) {
			mCategoryListAdapter.notifyDataSetChanged();
		}

		if (mSignOutPopup != null)
			mSignOutPopup.dismiss();
		resetlogo();

		mDrawerToggle.setDrawerIndicatorEnabled(false);
		openLoginActivity();
	}

	private void resetlogo() {
		// Shows the bundled logo again and deletes the cached client logo file at the path that
		// setBookShelfLogo last stored in Constants.CLIENT_LOGO_PATH.
		_imgLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
		File file = new File(Constants.CLIENT_LOGO_PATH);
		if (file.exists()) {
			file.delete();
		}
	}

	private void openLoginActivity() {
		Intent login;
		// A resource flag chooses between the two login screens. Both get the same clear-task
		// flags, so the shelf is removed from the back stack.
		if ( getApplicationContext( ).getResources( ).getBoolean( R.bool.LoginScreen_V2 ) ) {
			login = new Intent( this, NewLoginScreen.class );
		}else{
			login = new Intent(this, LoginActivity.class);
		}
		/*
		 * Brings an existing instance of the
		 * activity to the top and clears the
		 * activities above it
		 */
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		/*
		 * Starts the activity in a new task.
		 */
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		/*
		 * Clears the existing task before the
		 * activity is started.
		 */
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}

	@Override
	public void onHelp() {

	}

	@Override
	public void onClick(DrawableClickListener.DrawablePosition target) {
		// Only a tap on the right-hand drawable of the search box clears the search; taps on any
		// other drawable position are ignored.
		switch (target) {
		case RIGHT:
			clearSearch();
			break;

		default:
			break;
		}
	}

	/**
	 * Empties the box, rebuilds the shelf from the full category data with updateShelf and
	 * onShelfUpdatedDelegate, then leaves search mode and returns the search button to its idle
	 * glyph, transparent background and icon colour.
	 */
	private void clearSearch() {

		if (mSearchBox != null) {
			mSearchBox.setText("");
			mSearchBox.setFocusable(true);
			Utils.hideKeyboard(this, mSearchBox);
			updateShelf();
			onShelfUpdatedDelegate();
			exitSearchMode();
			mSearchButton.setBackgroundDrawable(null);
			mSearchButton.setBackgroundColor(Color.TRANSPARENT);
			mSearchButton.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
			mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
					.getBookShelfIconsColor()));
		}
	}

	@Override
	protected void userSetting(boolean status) {

		// true means a signed-in user: search and the category card appear, the icons are enabled
		// and the drawer can be opened. false hides them, locks the drawer closed and dims the
		// search button to half opacity.
		if (status) {
			mSearchButton.setVisibility(View.VISIBLE);

			_cardView.setVisibility(View.VISIBLE);

			enableIconsOnLogin();
			setClientConfig();
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			mSearchButton.setVisibility(View.INVISIBLE);
			if (mSearchBox.getVisibility() == View.VISIBLE) {
				mSearchBox.setVisibility(View.GONE);
			}
			_cardView.setVisibility(View.GONE);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			disableIconsOnLogout();
		}
	};

	private void enableIconsOnLogin() {

		// The access-code button becomes visible only when show_access_code allows it; see
		// isVisible.
		_btnTopaccesscode.setVisibility(isVisible(View.VISIBLE));
		mSearchButton.setAlpha(1.0f);

	}

	private int isProfileSettingVisible(int visibility) {
		// Returns GONE when the profile-setting flag is off; otherwise it returns the visibility
		// passed in.
		if (!getResources().getBoolean(R.bool.show_profile_setting))
			return View.GONE;
		else
			return visibility;
	}

	private void disableIconsOnLogout() {
		_btnTopaccesscode.setVisibility(isVisible(View.INVISIBLE));
		mSearchButton.setAlpha(0.5f);
	}

	private int isVisible(int visibility) {
		// When the access-code flag is off, the result is INVISIBLE whatever was asked for. For
		// example, isVisible(View.VISIBLE) gives INVISIBLE, so the button keeps its space in the
		// toolbar but is not drawn.
		if (!getResources().getBoolean(R.bool.show_access_code))
			return View.INVISIBLE;
		else
			return visibility;

	}

	@Override
	protected void setListeners() {
		// Typing does not search by itself. A search runs only on the keyboard's search action
		// (onEditorAction), and the TextWatcher below reacts only when the box becomes empty.
		_btnTopaccesscode.setOnClickListener(this);
		mSearchBox.setOnEditorActionListener(this);
		mSearchBox.setOnFocusChangeListener(this);
		mSearchBox.setOnClickListener(this);
		mSearchBox.setDrawableClickListener(this);
		mSearchButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
		_profilePic.setOnClickListener(this);
		mImageAR.setOnClickListener(this);

		mSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the text while the box is focusable restores the unfiltered shelf. Code
				// that empties the box programmatically first turns off focusability, which keeps
				// this branch from running.
				if (s.length() == 0 && mSearchBox.isFocusable()) {
					clearSearchBox();
					updateShelf();
					onShelfUpdatedDelegate();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void refreshAdapters() {
	}

	// set appropriate window and environment
	@Override
	protected void activitysetting() {
		// set full screen
	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// set specify theme for it.
	@Override
	public void setThemeColor() {


		// Every colour comes from a settings string passed to Color.parseColor, which throws
		// IllegalArgumentException for a string it cannot parse. Because nothing here catches it,
		// each setting must hold a valid colour.
		_leftDrawer.setBackgroundColor(Color.parseColor(mUserSettingVO.getSideMenuBackground()));
		_bookshelfFooterLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfFooter()));
		_poweredbyTxt.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getmKitabooTextColor()));
		_btnTopaccesscode.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfIconsColor()));


		// The same user-agent and shelf-type test as in onCreate, so the collection layout gets a
		// black category label and the standard layout gets the user text colour.
		if (ua.contains("Mobile") && strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {

			_catLabel.setTextColor(Color.BLACK);

			_mainContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
					.getBookShelfDownloadedArea()));

		} else {

			_mainContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
					.getBookShelfDownloadedArea()));

			_catLabel.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
					.getBookShelfUsertxt()));

		}

		_tvCategroyIcon.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getSideMenuProfileSettingColor()));

		mRefreshButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfUsertxt()));


	}

	/**
	 * Returns the downloaded books from every category. The argument is lowercased but plays no
	 * part in the filtering, so the result depends only on isBookDownloaded. A null argument
	 * throws NullPointerException at toLowerCase.
	 */
	private ArrayList<IBook> filterDownloadedBooks(String searchText) {
		searchText = searchText.toLowerCase();

		ArrayList<IBook> mainBookList = new ArrayList<IBook>();

		for (UserCategoryVO cDao : mUsercategoriesColl) {

			ArrayList<IBook> tempBookList = new ArrayList<IBook>();

			for (UserBookVO book : cDao.getCategoryBooks()) {
				// For a multi-member collection, only the downloaded members are kept, inside a
				// clone of the first kept member. For example, members A (downloaded), B (not
				// downloaded) and C (downloaded) give a clone of A whose collection is [A, C]. A
				// collection with no downloaded member is dropped.
				if (book.getBookCollections().size() > 1) {

					ArrayList<UserBookVO> newListCollection = new ArrayList<UserBookVO>();
					for (IBook collectionBook : book.getBookCollections()) {

						if (collectionBook.isBookDownloaded()) {
							newListCollection.add((UserBookVO) collectionBook);
						}
					}
					ArrayList<IBook> coll = new ArrayList<IBook>();
					if (newListCollection.size() > 0) {
						UserBookVO newColl = (UserBookVO) newListCollection.get(0).clone();

						for (int i = 0; i < newListCollection.size(); i++) {
							coll.add(newListCollection.get(i));
						}

						newColl.setBookCollections(coll);
						mainBookList.add(newColl);
					}

				} else {

					if (book.isBookDownloaded()) {
						mainBookList.add(book);
					}
				}
			}
		}

		return mainBookList;

	}

	/**
	 * Case-insensitive substring search over the metadata fields of every book, category by
	 * category, applying the same collection-cloning rule as the two methods above. Every field
	 * value reached by the test has toLowerCase called on it, so a null value throws
	 * NullPointerException.
	 */
	private void searchForBooks(String searchText) {

		searchText = searchText.toLowerCase();

		ArrayList<IBook> mainBookList = new ArrayList<IBook>();

		for (UserCategoryVO cDao : mUsercategoriesColl) {

			boolean isSearch = false;

			ArrayList<IBook> tempBookList = new ArrayList<IBook>();

			for (UserBookVO book : cDao.getCategoryBooks()) {

				if (book.getBookCollections().size() > 1) {

					ArrayList<UserBookVO> newListCollection = new ArrayList<UserBookVO>();
					for (IBook collectionBook : book.getBookCollections()) {

						if (collectionBook.getBookTitle().toLowerCase().contains(searchText)
								|| collectionBook.getBookISBN().toLowerCase().contains(searchText)
								|| collectionBook.getAuthorName().toLowerCase().contains(searchText)
								|| collectionBook.getBookCollectionTitle().toLowerCase().contains(searchText)
								|| collectionBook.getInterestLevel().toLowerCase().contains(searchText)
								|| collectionBook.getARLevel().toLowerCase().contains(searchText)
								|| collectionBook.getLexileMeasure().toLowerCase().contains(searchText)
								|| collectionBook.getCopyRightYear().toLowerCase().contains(searchText)
								|| collectionBook.getSeriesTitle().toLowerCase().contains(searchText)
								|| collectionBook.getSeriesTitle().toLowerCase().contains(searchText)
								|| collectionBook.getPublisherName().toLowerCase().contains(searchText)
								|| collectionBook.getCategoryName().toLowerCase().contains(searchText)
								|| collectionBook.getMetaDataPages().toLowerCase().contains(searchText)
								|| collectionBook.getDescription().toLowerCase().contains(searchText)) {
							newListCollection.add((UserBookVO) collectionBook);
						}
					}
					ArrayList<IBook> coll = new ArrayList<IBook>();
					if (newListCollection.size() > 0) {
						// As in the other two filters, the first matching member is cloned, so
						// only the clone's collection list is replaced by the matches.
						UserBookVO newColl = (UserBookVO) newListCollection.get(0).clone();
						for (int i = 0; i < newListCollection.size(); i++) {
							coll.add(newListCollection.get(i));
						}

						newColl.setBookCollections(coll);
						isSearch = true;
						tempBookList.add(newColl);
					}

				} else {

					if (book.getBookTitle().toLowerCase().contains(searchText)
							|| book.getBookISBN().toLowerCase().contains(searchText)
							|| book.getAuthorName().toLowerCase().contains(searchText)
							|| book.getBookCollectionTitle().toLowerCase().contains(searchText)
							|| book.getInterestLevel().toLowerCase().contains(searchText)
							|| book.getARLevel().toLowerCase().contains(searchText)
							|| book.getLexileMeasure().toLowerCase().contains(searchText)
							|| book.getCopyRightYear().toLowerCase().contains(searchText)
							|| book.getSeriesTitle().toLowerCase().contains(searchText)
							|| book.getSeriesTitle().toLowerCase().contains(searchText)
							|| book.getPublisherName().toLowerCase().contains(searchText)
							|| book.getCategoryName().toLowerCase().contains(searchText)
							|| book.getMetaDataPages().toLowerCase().contains(searchText)
							|| book.getDescription().toLowerCase().contains(searchText)) {
						isSearch = true;
						tempBookList.add(book);
					}
				}

			}
			// isSearch is set exactly when something was added to tempBookList, so this appends
			// the category's matches in their shelf order. A book listed under several categories
			// is therefore appended once per category.
			if (isSearch) {
				for (IBook i : tempBookList)
					mainBookList.add(i);
			}

		}

		// With no hits, the search UI is reset and an alert is shown. The list keeps its current
		// contents until the user presses OK, which runs onShelfUpdatedDelegate to rebuild the
		// shelf.
		if (mainBookList.isEmpty()) {
			mSearchBox.setText("");
			mSearchBox.setVisibility(View.GONE);
			Utils.hideKeyboard(this);
			mSearchButton.setBackgroundDrawable(null);
			mSearchButton.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
			mSearchButton.setBackgroundColor(Color.TRANSPARENT);
			mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
					.getBookShelfIconsColor()));

			DialogUtils.showOKAlert(
					mSearchBox,
					1,
					this,
					getResources().getString(R.string.alert_bookshelf_no_search_found_title),
					getResources().getString(R.string.alert_bookshelf_no_search_found_message_bookshelf),
					new OnDialogOkActionListner() {

						@Override
						public void onOKClick(View v) {
							onShelfUpdatedDelegate();
						}
					});

		} else {
			// With hits, the matches replace the list contents. mSelectedCategoryPosition goes
			// back to 0, so the next shelf rebuild replays the all-books row rather than the
			// category that was open before.
			Utils.hideKeyboard(this);

			_unDownloadAdapter.setData(mainBookList);
			_unDownloadAdapter.notifyDataSetChanged();
			mSelectedCategoryPosition = 0;

		}

	}

	@Override
	public void setUpIconFonts() {

		// Every icon here is a glyph from the icon font, drawn as button text, so its colour is
		// set with setTextColor. The search glyph colour depends on the same client-ID check as
		// setClientConfig.
		typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));

		_btnTopaccesscode.setTypeface(typeFace);
		_btnTopaccesscode.setAllCaps(false);
		_btnTopaccesscode.setText(ShelfUIConstants.SHELF_ACCESS_CODE_IC_ENABLE_TEXT);
		_btnTopaccesscode.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.get_reader_icon_color()));
		_btnTopaccesscode.setBackgroundColor(ShelfUIConstants.DOWNLOAD_IC_BG_COLOR);
		_tvCategroyIcon.setTypeface(typeFace);
		_tvCategroyIcon.setAllCaps(false);
		_tvCategroyIcon.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
		_tvCategroyIcon.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getSideMenuCategoryItemIconColor()));

		mSearchButton.setTypeface(typeFace);
		mSearchButton.setAllCaps(false);
		mSearchButton.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
		if (Utils.clientIDCheck(this).equals("porto")) {
			mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
					.getBookShelfUsertxt()));
		} else {
			mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
					.getBookShelfIconsColor()));
		}

		mRefreshButton.setTypeface(typeFace);
		mRefreshButton.setAllCaps(false);
		mRefreshButton.setText(ShelfUIConstants.SHELF_ADD_REFRESH_IC_ENABLE_TEXT);
		mRefreshButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfUsertxt()));

		mTvPoweredbyLogo.setTypeface(typeFace);
		mTvPoweredbyLogo.setAllCaps(false);
		mTvPoweredbyLogo.setText(ShelfUIConstants.POWEREDBY_LOGO_IC_TEXT);
		mTvPoweredbyLogo.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getmKitabooLogoColor()));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Only the keyboard's search action with non-blank trimmed text starts a search. The box
		// loses focusability first, so if searchForBooks empties it after finding nothing, the
		// TextWatcher does not also restore the shelf. Returning true consumes every editor
		// action, including ones that are not searches.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String strText = mSearchBox.getText().toString().trim();
			if (strText.length() > 0) {
				mSearchBox.setFocusable(false);
				mSearchBox.clearFocus();
				searchForBooks(strText);
			}
		}
		return true;

	}

	@Override
	public void exitBookshelfSearchEditMode() {
		// Puts the search button back and hides the box, without touching the text or the shelf
		// contents.
		mSearchButton.setVisibility(View.VISIBLE);
		mSearchBox.setVisibility(View.GONE);
	}

	@Override
	public void refreshBooksInUnDownloadAdapter() {

	}

	@Override
	public void setBookShelfLogo() {
		try {

			// With isLogoConstant set, the bundled logo is used. Otherwise the path is built per
			// user as root + "thumbnailcache" + prefix + user ID + ".png" and stored in the shared
			// Constants.CLIENT_LOGO_PATH, which resetlogo later deletes. Any cached file is shown
			// at once, then ImageDownloader fetches the settings' logo URL into the same path on
			// the shared thread pool. Exceptions are swallowed and printed only in debug builds.
			boolean isLogoConstant = getResources().getBoolean(R.bool.isLogoConstant);
			if (isLogoConstant) {
				_imgLogo.setImageResource(R.drawable.logo);
			} else {
				Constants.CLIENT_LOGO_PATH = Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator
						+ Constants.CLIENT_LOGO_PATH_PREFIX
						+ UserController.getInstance(this).getUserVO().getUserID() + ".png";
				File file = new File(Constants.CLIENT_LOGO_PATH);
				if (file.exists()) {
					_imgLogo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
				}
				_logoLoader = new ImageDownloader(this, _imgLogo, true, file);
				_logoLoader.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, new String[] {
						UserController.getInstance(this).getUserSettings().getBookshelfClientLogoUrl(),
						Constants.CLIENT_LOGO_PATH });

			}
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}

	}

	@Override
	public void onShelfUpdatedDelegate() {
		// Picks the empty-list message: none when categories exist, "no items" when
		// FLAG_BOOK_NOT_AVAILABLE is set, and "loading" otherwise.
		if ( mUsercategoriesColl != null && mUsercategoriesColl.size( ) > 0 ) {
			// The sorted list is stored back so that drawer row n, for n of 2 or more, and
			// mUsercategoriesColl.get(n - 2) name the same category, because CategoryBookAdapter
			// sorts its own copy the same way.
			mUsercategoriesColl = sortCollCategoryByName( mUsercategoriesColl );
			txtViewNothingToDownload.setText( "" );
			txtViewNothingToDownload.setVisibility( View.INVISIBLE );
		} else if ( FLAG_BOOK_NOT_AVAILABLE ) {
			txtViewNothingToDownload.setVisibility( View.VISIBLE );
			txtViewNothingToDownload.setText( getResources( ).getString( R.string.no_items_available ) );
		} else {
			txtViewNothingToDownload.setVisibility( View.VISIBLE );
			txtViewNothingToDownload.setGravity( Gravity.CENTER );
			txtViewNothingToDownload.setText( getResources( ).getString( R.string.loading ) );
		}

		// The drawer is rebuilt only for a signed-in user. A new adapter is created on every call,
		// because CategoryBookAdapter copies the categories only when it is constructed.
		if ( mIsLogin ) {
			mCategoryListAdapter = new CategoryBookAdapter( );
			_listCategory.setAdapter( mCategoryListAdapter );
			if ( _listCategory.getAdapter( ).getCount( ) > 0 ) {
				// A saved row past the end falls back to row 0. For example, with five rows and a
				// saved position of 7, the all-books row is replayed.
				if ( mSelectedCategoryPosition >= _listCategory.getAdapter( ).getCount( ) )
					mSelectedCategoryPosition = 0;
				// performItemClick runs CategoryClickListener as if the saved row were tapped,
				// which refills the book list and label, saves the position and closes the drawer.
				_listCategory.performItemClick( _listCategory.getAdapter( ).getView( mSelectedCategoryPosition, null, null ), mSelectedCategoryPosition, 0 );

				if ( customBookID != null && !customBookID.isEmpty( ) ) {
					// The loop does not stop at a match, so if the ID appears more than once, the
					// list ends on the last matching row.
					for ( int i = 0; i < _unDownloadAdapter.getCount( ); i++ ) {
						if ( customBookID.equals( String.valueOf( _unDownloadAdapter.getItem( i ).getBookID( ) ) ) ) {
							_listView.smoothScrollToPosition( i );
							_listView.setSelection( i );
						}
					}

				}

			} else {
				if ( _unDownloadAdapter == null ) {

					_unDownloadAdapter = new UnDownloadableBookMobileAdapter( this, this, customBookID );
				}
				_unDownloadAdapter.setData( new ArrayList<IBook>( ) );
				_unDownloadAdapter.notifyDataSetChanged( );
				_listView.getEmptyView( ).setVisibility( View.VISIBLE );
			}

		}

		// Ends the pull-to-refresh spinner that onRefresh started, whichever branch ran above.
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onProfilePicUploadStatus() {

		// Reloads the profile picture from the current user's data after an upload, keyed by the
		// user ID.
		_profilePic.setImage(UserController.getInstance(getApplicationContext()).getUserVO()
				.getProfilePic(), "" + UserController.getInstance(getApplicationContext()).getUserVO()
				.getUserID(), false);

	}
	/**
	 * Start help screen flow.
	 */
	int bookShelfIcons_Size=3;
	@Override
	public void showHelpScreen() {

		// Without the access code icon only two icons are described.
		if(!getResources().getBoolean(R.bool.show_bookshelf_access_code)){
			// Without the access-code help, the screen starts after two entries.
			bookShelfIcons_Size=2;
		}

		// Each of the three icons gets a global layout listener that runs once. On the icon's
		// first layout it records the icon's position and size in a HelpVo and removes itself.
		// Whichever callback brings _collOfHelp to bookShelfIcons_Size starts the help screen, so
		// the order of layout passes does not matter.
		_profilePic.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int[] location = new int[2];
						_profilePic
								.getLocationOnScreen(location);
						_collOfHelp.add(new HelpVo(
								R.string.view_profile_setting_text,
								_profilePic.getX(), _profilePic
								.getY(), location[0],
								location[1],
								_profilePic.getWidth(),
								_profilePic.getHeight(),
								"\u01a4"
								, false,true));

						if (_collOfHelp.size() == bookShelfIcons_Size ) {
							startHelpScreenActivity();
						}

						// Before API 16, the removal method had a different name. Removing the
						// listener keeps later layout passes from adding duplicate entries.
						if (Build.VERSION.SDK_INT < 16) {
							_profilePic
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(
											this);
						} else {
							_profilePic
									.getViewTreeObserver()
									.removeOnGlobalLayoutListener(
											this);
						}
					}
				});


		mSearchButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				int[] location = new int[2];
				mSearchButton.getLocationOnScreen(location);
				_collOfHelp.add(new HelpVo(R.string.help_screen_search_text, mSearchButton.getX(),
						mSearchButton.getY(), location[0], location[1], mSearchButton.getWidth(),
						mSearchButton.getHeight(), "d", false, true));

				if (_collOfHelp.size() == bookShelfIcons_Size) {
					startHelpScreenActivity();
				}

				if (Build.VERSION.SDK_INT < 16) {
					mSearchButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					mSearchButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		_btnTopaccesscode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				int[] location = new int[2];
				_btnTopaccesscode.getLocationOnScreen(location);
				_collOfHelp.add(new HelpVo(R.string.help_Accesscode_txt, _btnTopaccesscode.getX(),
						_btnTopaccesscode.getY(), location[0], location[1], _btnTopaccesscode.getWidth(),
						_btnTopaccesscode.getHeight(), "*", false, true));

				if (_collOfHelp.size() == bookShelfIcons_Size ) {
					startHelpScreenActivity();
				}

				if (Build.VERSION.SDK_INT < 16) {
					_btnTopaccesscode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					_btnTopaccesscode.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

	}

	/**
	 * Starting the help activity
	 */
	private void startHelpScreenActivity() {
		// The entries are wrapped in a HashMap under key 0 and passed as a Serializable extra
		// named "coll", which the help activity reads.
		Intent i = new Intent(getApplicationContext(), KitabooHelpScreenActivity.class);
		HashMap<Integer, ArrayList<HelpVo>> hashMap = new HashMap<Integer, ArrayList<HelpVo>>();
		hashMap.put(0, _collOfHelp);
		Bundle extras = new Bundle();
		extras.putSerializable("coll", hashMap);
		i.putExtras(extras);
		startActivity(i);
	}

	@Override
	public void onRefresh() {
		// Refresh is refused while a download is running: the spinner stops and an alert is shown.
		// Otherwise, a network connection is required; updatebookShelf(false) starts the reload,
		// and the spinner stays on until onShelfUpdatedDelegate stops it.
		isFromCamera = false;
		if (DownloadController.getInstance(KitabooMobileActivity.this).getDownloadManager().isRunning()) {
			mSwipeRefreshLayout.setRefreshing(false);
			DialogUtils.showOKAlert(new View(KitabooMobileActivity.this), 1,
					KitabooMobileActivity.this, getResources().getString(R.string.alert_title),
					getResources().getString(R.string.exit_msg_when_refreshing), KitabooMobileActivity.this);
		} else {
			if (com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(this)) {
				updatebookShelf(false);
				mSwipeRefreshLayout.setRefreshing(true);
			} else {
				mSwipeRefreshLayout.setRefreshing(false);
				DialogUtils.displayToast(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG,
						Gravity.CENTER);
			}

		}
	}

	public void bookDeleted() {
		// The argument is ignored by filterDownloadedBooks, so this is always the full downloaded
		// list, which is never null. The list is applied only while the downloaded row (position
		// 1) is selected; an empty result shows the no-downloaded-books message.
		bookColl = filterDownloadedBooks("Download");
		if (mSelectedCategoryPosition == 1) {
			if (bookColl != null) {
				_unDownloadAdapter.setData(bookColl);
				mCategoryListAdapter.notifyDataSetChanged();
				refreshAdapters();
			}
			if (bookColl.size() == 0) {
				txtViewNothingToDownload.setVisibility(View.VISIBLE);
				txtViewNothingToDownload.setText(getResources().getString(R.string.no_downloaded_books));
			}
		}
	}

	@Override
	protected void updateBookAccordingToCategoryMapping() {
		// For each downloadable book, a positive category ID from the database mapping replaces
		// the book's own. The name is then copied from the user's category with that ID. For
		// example, a mapping of book 501 to category 7, with category 7 named "Science", gives the
		// book ID 7 and the name "Science". If no category matches, the name is left as it was.
		Hashtable<Long, Long> bookCategoryMapping = DBController
				.getInstance(this)
				.getManager()
				.getBooksWithCategory(
						UserController.getInstance(this).getUserVO().getUserID());

		ArrayList<IUserCategory> userlist = DBController.getInstance(this).getManager()
				.getCategoriesForUser(UserController.getInstance(this).getUserVO().getUserID());

		for (IBook book : mDownlodablebookColl) {
			Long temp = bookCategoryMapping.get(book.getBookID());
			if (temp != null && temp > 0) {
				book.setCategoryID(temp);
			}
			for (IUserCategory cat : userlist) {
				if (book.getCategoryID() == cat.getCategoryId()) {
					book.setCategoryName(cat.getCatagoryName());
				}
			}

		}

	}

	/**
	 * Fills the book list for a tapped drawer row, saves the row index to preferences and closes
	 * the drawer. Rows 0 and 1 are the synthetic all-books and downloaded rows that
	 * CategoryBookAdapter adds.
	 */
	public class CategoryClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A drawer with no rows only shows the empty-list view; the selection and the book
			// list are left unchanged.
			if (parent.getAdapter().getCount()<1){
				_listView.getEmptyView().setVisibility(View.VISIBLE);
			}else
			{
				ArrayList<IBook> bookColl = new ArrayList<IBook>();
				ArrayList<String> categoryName = new ArrayList<String>();
				isFromCamera=false;
				if (position == 0) {
					mSelectedCategoryPosition = position;

					// The all-books row merges the books of every category, sorted by upper-cased
					// title through AlphanumComparator. A book listed under two categories appears
					// twice.
					for (UserCategoryVO vo : mUsercategoriesColl)
						bookColl.addAll(vo.getCategoryBooks());

					Collections.sort(bookColl, new AlphanumComparator() {
						public int compare(Object o1, Object o2) {
							return super.compare(((IBook) o1).getBookTitle().toUpperCase(), ((IBook) o2).getBookTitle()
									.toUpperCase());
						}
					});
					_catLabel.setText(getResources().getString(R.string.bookshelf_category_default_category_books));
					_unDownloadAdapter.setData(bookColl);

				} else if (position == 1) {
					mSelectedCategoryPosition = position;
					bookColl = filterDownloadedBooks("downloded");
					_unDownloadAdapter.setData(bookColl);
					_catLabel.setText(getResources().getString(R.string.bookshelf_category_download_books));
					if (bookColl.size() == 0) {
						txtViewNothingToDownload.setVisibility(View.VISIBLE);
						txtViewNothingToDownload.setText(getResources().getString(R.string.no_downloaded_books));
					}
				} else {
					mSelectedCategoryPosition = position;

					// Subtracts the two synthetic rows. For example, row 4 shows the books of
					// mUsercategoriesColl.get(2), which matches the adapter's order because both
					// lists are sorted by sortCollCategoryByName.
					bookColl.addAll(mUsercategoriesColl.get(position - 2).getCategoryBooks());

					_unDownloadAdapter.setData(bookColl);
					_catLabel.setText(((UserCategoryVO) _listCategory.getAdapter().getItem(position)).getCatagoryName());
				}
				_unDownloadAdapter.notifyDataSetChanged();
				mCategoryListAdapter.notifyDataSetChanged();
				// The position is saved as a string in the "myPrefs" preferences.
				Utils.insertSharedPrefernceStringValues(KitabooMobileActivity.this, "myPrefs",
						Constants.SELECTED_CATEGORY_POSITION, String.valueOf(position));

				_listView.setSelection(0);

				// Closing is posted to the view's message queue, so the drawer closes after the
				// current click handling and list update have finished.
				_listView.post(new Runnable() {

					@Override
					public void run() {
						mDrawerLayout.closeDrawer(Gravity.START);
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Clears the empty-list message after the default back handling.
		txtViewNothingToDownload.setText("");
	}

	/**
	 * Perform action after click on any control or view
	 * 
	 * @param v
	 *            : It gives the view Object on which action is been performed
	 */
	@Override
	public void onClick(View v) {
		// Any click clears the camera flag, so later background updates can rebuild the shelf
		// again.
		isFromCamera=false;
		if (v == _profilePic) {
			Intent intent = new Intent(this, ProfileSetting.class);
			// Request code 1009 sends the profile screen's result, including a possible sign-out,
			// to onActivityResult.
			startActivityForResult(intent, 1009);
		} else if (v == _btnTopaccesscode) {
			mDrawerLayout.closeDrawers();
			// The access-code dialog is blocked while a download is running. Before the dialog
			// opens, search mode is closed and the search button is reset.
			if (!DownloadController.getInstance(KitabooMobileActivity.this)
					.getDownloadManager().isRunning()) {
				exitBookshelfSearchEditMode();
				showAccessCodeDialog();
				mSearchButton.setBackgroundDrawable(null);
				mSearchButton
						.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
				mSearchButton.setTextColor(Color
						.parseColor(UserController.getInstance(this)
										.getUserSettings().getBookShelfIconsColor()));
			} else {
				DialogUtils.displayToast(this, getResources().getString(
						R.string.msg_progress_when_downloading),
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		} else if (v == mSearchBox) {
			mSearchBox.setFocusable(true);
			mSearchBox.requestFocusFromTouch();
			showKeyboard(mSearchBox);
		} else if (v == mSearchButton) {
			toggleSearchView();
		}
		else if(v == mRefreshButton)
		{
			updatebookShelf(true);

		} else if (v == mImageAR) {
			// The camera opens only in portrait and only with camera permission. Without
			// permission, the request uses code 4, and onRequestPermissionsResult clicks this
			// button again once the permission is granted.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED) {

					// The test is strictly greater than LOLLIPOP (API 21), so API 21 itself uses
					// CameraPreviewOld. Both screens return through request code 100.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
						Intent intent = new Intent(this, CameraPreviewNew.class);
						startActivityForResult(intent, 100);
					} else {
						Intent intent = new Intent(this, CameraPreviewOld.class);
						startActivityForResult(intent, 100);
					}

				} else {
					// Ask for camera permission.
					ActivityCompat.requestPermissions(this, Constants.PERMISSIONS_CAMERA, 4);
				}
			} else {
				DialogUtils.displayToast(this, "This feature can be best used in portrait mode. Please rotate the screen",
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		}
	}

	private void toggleSearchView() {
		// A visible box is closed and the full shelf is restored. A box that is GONE is opened
		// with focus, the keyboard and a highlighted button. An INVISIBLE box matches neither
		// branch, so nothing happens.
		if (mSearchBox.getVisibility() == View.VISIBLE) {
			clearSearchBox();
			exitSearchMode();
			updateShelf();
			onShelfUpdatedDelegate();
			com.rentalio.kitaboocloud.utils.Utils.hideKeyboard(this, mSearchBox);
			mSearchButton.setBackgroundDrawable(null);

			mSearchButton.setBackgroundColor(Color.TRANSPARENT);
			mSearchButton.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
			mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(KitabooMobileActivity.this)
					.getUserSettings().getBookShelfIconsColor()));
		} else if (mSearchBox.getVisibility() == View.GONE) {
			mSearchBox.setVisibility(View.VISIBLE);
			mSearchBox.setFocusable(true);
			mSearchBox.requestFocusFromTouch();
			showKeyboard(mSearchBox);
			// The highlighted button is filled and outlined in the reader icon colour, and its
			// glyph turns white to contrast with it.
			mSearchButton.setBackgroundDrawable(Utils.getRectAngleDrawable(
					Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()),
					new float[] { 2, 2, 2, 2, 2, 2, 2, 2 }, 3,
					Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color())));
			mSearchButton.setTextColor(Color.WHITE);
		}
	}

	// Exit Searching mode
	private void exitSearchMode() {
		// Focus is dropped and focusability turned off before the text is emptied, so the
		// TextWatcher's empty-text branch, which requires a focusable box, is not triggered from
		// here.
		mSearchBox.clearFocus();
		mSearchBox.setFocusable(false);
		mSearchBox.setVisibility(View.GONE);
		mSearchBox.setText("");
		mSearchButton.setBackgroundDrawable(null);
		mSearchButton.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
		mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(KitabooMobileActivity.this)
				.getUserSettings().getBookShelfIconsColor()));
	}

	/**
	 * Refresh the profile picture and enable the drawer indicator once the user
	 * has a display name.
	 * 
	 * @param success
	 *            true or false
	 * @param isFromService
	 *            true if service call success..
	 */
	@Override
	public void userUpdated(boolean success, boolean isFromService) {
		super.userUpdated(success, isFromService);
		// The profile picture is loaded and the drawer indicator turned on only once the user has
		// a display name. The drawer indicator stays disabled from setupActionBar or onSignOut
		// until then.
		if (UserController.getInstance(getApplicationContext()).getUserVO().getDisplayName() != null) {
			mSearchBox.setText("");
			_profilePic.setImage(UserController.getInstance(getApplicationContext()).getUserVO()
					.getProfilePic(), "" + UserController.getInstance(getApplicationContext()).getUserVO()
					.getUserID(), true);

			mDrawerToggle.setDrawerIndicatorEnabled(true);
		}
	}

	@Override
	public void booksUpdated(boolean isFromService) {

		try {
			// Runs on AsyncTask.SERIAL_EXECUTOR, so overlapping update notifications are processed
			// one at a time, in the order they arrive.
			new BooksUpdatedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, isFromService);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateOrAddCategories() {
		// Groups every book by category name, then drops the names the user already has in the
		// database. Only the remaining new names, each with its books, are passed to
		// updateOrAddCategories. For example, books in "Math", "Math" and "Art", with "Art"
		// already stored, pass only "Math" with its two books. Books with a null or empty category
		// name are renamed to the default category in place, before grouping.
		Hashtable<String, ArrayList<IBook>> catNames = new Hashtable<String, ArrayList<IBook>>();
		for (IBook book : UserController.getInstance(this).getBookManager().getBookCollection()) {

			if (book.getCategoryName() == null || book.getCategoryName().equals("")) {
				book.setCategoryName(getResources().getString(R.string.default_category_name));
			}
			if (!catNames.containsKey(book.getCategoryName())) {
				ArrayList<IBook> booklist = new ArrayList<IBook>();
				catNames.put(book.getCategoryName(), booklist);
				booklist.add(book);
			} else {
				catNames.get(book.getCategoryName()).add(book);
			}

		}

		ArrayList<IUserCategory> userCatColl = DBController.getInstance(getApplicationContext()).getManager()
				.getCategoriesForUser(UserController.getInstance(this).getUserVO().getUserID());

		for (IUserCategory cat : userCatColl) {
			if (catNames.containsKey(cat.getCatagoryName())) {
				catNames.remove(cat.getCatagoryName());
			}
		}

		Iterator<Map.Entry<String, ArrayList<IBook>>> iterator = catNames.entrySet().iterator();
		DBController.getInstance(getApplicationContext()).getManager()
		.updateOrAddCategories(iterator,
				UserController.getInstance(getApplicationContext()).getUserVO().getUserID());

	}

	/**
	 * Reloads the shelf on a worker thread, then refreshes the screen on the UI thread.
	 */
	private class BooksUpdatedTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... booleanVal) {
			Log.d("BookShelf", "doInBackground");
			boolean isFromService = booleanVal[0];
			// The base booksUpdated and updateShelf run in the background here, and new category
			// names are stored only when the update came from the service.
			KitabooMobileActivity.super.booksUpdated(isFromService);
			if (isFromService) {
				updateOrAddCategories();
			}
			KitabooMobileActivity.super.updateShelf();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			Log.d("BookShelf", "onPostExecute");
			// The shelf is rebuilt only when the book manager and its collection exist. The
			// rebuild is skipped while isFromCamera is set, so a camera-narrowed list survives;
			// any exception is printed only in debug builds.
			if (UserController.getInstance(KitabooMobileActivity.this).getBookManager() != null
					&& UserController.getInstance(KitabooMobileActivity.this).getBookManager().getBookCollection() != null) {
				try {
					if (!KitabooMobileActivity.this.isFromCamera)
						onShelfUpdatedDelegate();
				} catch (Exception e) {
					if (Constants.IS_DEBUG_ENABLED)
						e.printStackTrace();
				}
			}
		}
	}

	/**
	 * method to initiate Book Preview activity. Opens the collection preview for
	 * book collections, otherwise the single book preview.
	 * 
	 * @param view
	 *            list item view holding the book thumbnail
	 * @param position
	 *            position of the book in the list
	 */
	public void initiateMobilePreviewOpen(View view, int position) {

		// Collections with more than one member open the collection preview; other books open the
		// single-book preview. Both receive the book ID as "bookID" and report back under request
		// code 1002.
		IBook book = _unDownloadAdapter.getItem(position);
		try {

			Intent i;
			if (book.getBookCollections().size() > 1) {
				i = new Intent(this, BookCollectionMobilePreviewActivity.class);
				i.putExtra("bookID", book.getBookID());
			} else {
				i = new Intent(this, MobilePreviewActivity.class);
				i.putExtra("bookID", book.getBookID());
			}
			// From API 21, the row's thumbnail becomes a shared element named "bookThumbImage", so
			// it animates into the preview. Rows without a thumbnail view, and older devices, open
			// the preview without the animation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				View imgView = view.findViewById(R.id.bookThumbImage);
				if (imgView == null) {
					startActivityForResult(i, 1002);
				} else {
					ViewCompat.setTransitionName(imgView, "bookThumbImage");
					startActivityForResult(i, 1002, ActivityOptionsCompat
							.makeSceneTransitionAnimation(this, imgView, "bookThumbImage").toBundle());
				}
			} else {
				startActivityForResult(i, 1002);
			}

		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				;
			e.printStackTrace();
		}

	}

	/**
	 * Set by sortCollCategoryByName when it finds the "Others" category and appended at the end of
	 * its result. It is kept between calls and reset only in onSignOut.
	 */
	UserCategoryVO othersCategoryVO = null;

	private ArrayList<UserCategoryVO> sortCollCategoryByName(ArrayList<UserCategoryVO> userCategoryVOList) {

		// Returns a new list: categories with a null name are dropped, "My collection" goes first,
		// "Others" goes last, and the rest are sorted by upper-cased name. For example, [Science,
		// My Collection, art, Others] becomes [My Collection, art, Science, Others]. The input
		// list itself is not reordered.
		ArrayList<UserCategoryVO> listUserCategoryVO = new ArrayList<UserCategoryVO>();
		UserCategoryVO myCollectionCatVo = null;

		for (int i = 0; i < userCategoryVOList.size(); i++) {
			if (userCategoryVOList.get(i).getCatagoryName() != null)
				listUserCategoryVO.add(userCategoryVOList.get(i));
		}

		// The loop walks backwards so remove(i) never skips an element. The i < size checks cover
		// the case where the first test has already removed index i.
		for (int i = listUserCategoryVO.size() - 1; i >= 0; i--) {

			if (i < listUserCategoryVO.size()
					&& listUserCategoryVO.get(i).getCatagoryName()
							.equalsIgnoreCase(getResources().getString(R.string.Others_collection_Catogory))) {
				othersCategoryVO = listUserCategoryVO.get(i);
				listUserCategoryVO.remove(i);
			}
			if (i < listUserCategoryVO.size()
					&& listUserCategoryVO.get(i).getCatagoryName()
							.equalsIgnoreCase(getResources().getString(R.string.my_collection))) {
				myCollectionCatVo = listUserCategoryVO.get(i);
				listUserCategoryVO.remove(i);
			}

		}

		if (listUserCategoryVO.size() > 0) {
			Collections.sort(listUserCategoryVO, new AlphanumComparator() {
				public int compare(Object o1, Object o2) {
					return super.compare(((UserCategoryVO) o1).getCatagoryName().toUpperCase(),
							((UserCategoryVO) o2).getCatagoryName().toUpperCase());
				}
			});
		}
		if (myCollectionCatVo != null)
			listUserCategoryVO.add(0, myCollectionCatVo);
		if (othersCategoryVO != null)
			listUserCategoryVO.add(othersCategoryVO);
		return listUserCategoryVO;

	}

	/**
	 * In the background, copies the updated book version into the previous version unless the
	 * download ended in error. Back on the UI thread, it marks the book as downloaded in the
	 * database for the current user, whatever state the book is in.
	 */
	private class PerformPostDownloadTask extends SafeAsyncTask<UserBookVO, Void, UserBookVO>
	{

		@Override
		protected UserBookVO doInBackground(UserBookVO... params)
		{
			if (params[0].getCurrentState() != BookState.DOWNLOAD_ERROR)
				params[0].setPreviousBookVersion(params[0].getUpdatedBookVersion());
			return params[0];
		}

		@Override
		protected void onPostExecute(UserBookVO result)
		{
			super.onPostExecute(result);
			DBController.getInstance(KitabooMobileActivity.this).getManager()
					.setBookDownloaded(result.getBookID(), UserController.getInstance(KitabooMobileActivity.this).getUserVO().getUserID(), true);

		}

		@Override
		public int getPriority()
		{
			// Returns priority 1 to SafeAsyncTask.
			return 1;
		}
	}

	private void setupActionBar() {

		// Toolbar, action bar and drawer all take their colours from the user settings. The drawer
		// toggle reacts to opening and closing only while the database reports a logged-in user;
		// when it does react, it also refreshes the options menu, and opening the drawer hides the
		// keyboard.
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfHeader()));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfDownloadedArea()));
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color.parseColor(UserController.getInstance(this)
						.getUserSettings().getBookShelfHeader())));
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				if (DBController.getInstance(getApplicationContext()).getManager().isCheckLogin()) {
					super.onDrawerClosed(drawerView);
					invalidateOptionsMenu();

				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (DBController.getInstance(getApplicationContext()).getManager().isCheckLogin()) {
					super.onDrawerOpened(drawerView);
					invalidateOptionsMenu();
					Utils.hideKeyboard(KitabooMobileActivity.this);
				}
			}
		};

		// syncState matches the toggle icon to the drawer's current state. The indicator is then
		// hidden until userUpdated enables it for a user with a display name.
		mDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.setDrawerIndicatorEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning screen refreshes the list rows, because the screen that just closed may
		// have changed book states.
		if (_unDownloadAdapter != null) {
			_unDownloadAdapter.notifyDataSetChanged();
		}
		switch (requestCode) {
		case 100:

			if (resultCode == Activity.RESULT_OK) {
				// A camera result marks isFromCamera first, so a background update does not
				// overwrite the narrowed list. The "result" extra is required: a null intent or a
				// missing extra throws NullPointerException. The list is narrowed to the chosen
				// book, and a thumbnail click also opens or downloads that book.
				isFromCamera = true;
				if (data.getStringExtra("result").equalsIgnoreCase("finishActivity")) {
					if (GlobalDataManager.getInstance().mIsThroughCamera()) {
						bookColl = searchForBook(String.valueOf(GlobalDataManager.getInstance()
								.getCurrentSelectedBookId()));

						_unDownloadAdapter.setData(bookColl);
						GlobalDataManager.getInstance().setmIsThroughCamera(false);
					}
					if (GlobalDataManager.getInstance().isFromBookThumbClick()) {
						bookColl = searchForBook(String.valueOf(GlobalDataManager.getInstance()
								.getCurrentSelectedBookId()));
						_unDownloadAdapter.setData(bookColl);
						openBookOrDownload(_listView, GlobalDataManager.getInstance()
								.getCurrentSelectedBookId());
						GlobalDataManager.getInstance().setIsFromBookThumbClick(false);
					}
				}

			}
			break;
		case 1002:
			mDrawerLayout.closeDrawers();

			// Result code 111 from the preview reloads the shelf logo; the downloaded list is
			// refreshed if that row is selected.
			if (resultCode == 111) {
				setBookShelfLogo();
			}
			if (mSelectedCategoryPosition == 1) {
				bookColl = filterDownloadedBooks("downloded");
				_unDownloadAdapter.setData(bookColl);
			}
			break;
		case 1009:
			if (resultCode == Activity.RESULT_OK) {
				_profilePic.setImage(UserController.getInstance(getApplicationContext()).getUserVO()
						.getProfilePic(), "" + UserController.getInstance(getApplicationContext()).getUserVO()
						.getUserID(), false);
				// A "signout" extra equal to "SignOut" logs the user out in the database and then
				// runs the full onSignOut reset.
				if (data.hasExtra("signout")) {
					if (data.getStringExtra("signout").equals("SignOut")) {
						DBController.getInstance(getApplicationContext()).getManager()
								.logoutUserByID(UserController.getInstance(getApplicationContext()).getUserVO().getUserID());
						onSignOut();
					}
				}
			}
		}

		// A deleted-book result is handled after the request-code switch, whichever screen sent
		// it.
		switch (resultCode) {
		case MobilePreviewActivity.RESULT_BOOK_DELETED:
			bookDeleted();
			break;

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request codes 1, 2 and 3 share the same storage handling: success requires the first two
		// results to be granted.
		if (requestCode == 1) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				DialogUtils.showOKAlert(_listCategory, 1, this,
						getResources().getString(R.string.permission_request),
						"Permission Granted. Now you can continue using the app.", null);
			} else {
				// if storage permission denied for "never ask again".
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.PERMISSIONS_STORAGE[1])) {
					// After a denial, a false rationale result means the user has asked not to be
					// asked again, so only then is the storage message shown.
					DialogUtils.showOKAlert(_listCategory, 1, this,
							getResources().getString(R.string.permission_request),
							getResources().getString(R.string.storage_permission_not_granted), null);
				}
			}

		} else if (requestCode == 3) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				DialogUtils.showOKAlert(_listCategory, 1, this,
						getResources().getString(R.string.permission_request),
						"Permission Granted. Now you can continue using the app.", null);
			} else {
				// if storage permission denied for "never ask again".
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.PERMISSIONS_STORAGE[1])) {
					DialogUtils.showOKAlert(_listCategory, 1, this,
							getResources().getString(R.string.permission_request),
							getResources().getString(R.string.storage_permission_not_granted), null);
				}
			}
		} else if (requestCode == 2) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				DialogUtils.showOKAlert(_listCategory, 1, this,
						getResources().getString(R.string.permission_request),
						"Permission Granted. Now you can continue using the app.", null);
			} else {
				// if storage permission denied for "never ask again".
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.PERMISSIONS_STORAGE[1])) {
					DialogUtils.showOKAlert(_listCategory, 1, this,
							getResources().getString(R.string.permission_request),
							getResources().getString(R.string.storage_permission_not_granted), null);
				}
			}
		}  else if (requestCode == 4) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// callOnClick runs the camera branch of onClick again, which now passes the
				// permission check and opens the camera screen.
				mImageAR.callOnClick();
			} else {
				// if camera permission denied for "never ask again".
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.PERMISSIONS_CAMERA[0])) {
					// The camera message is shown only when the user has asked not to be asked for
					// the permission again.
					DialogUtils.showOKAlert(mImageAR, 1, this,
							getResources().getString(R.string.permission_request),
							getResources().getString(R.string.camera_permission_not_granted), null);
				}
			}
		}
	}

	public class CategoryBookAdapter extends BaseAdapter implements Filterable {

		/**
		 * A snapshot made when the adapter is built: later changes to mUsercategoriesColl are not
		 * shown until onShelfUpdatedDelegate builds a new adapter.
		 */
		private ArrayList<UserCategoryVO> mColl = new ArrayList<UserCategoryVO>();
		ArrayList<String> _catCollDummy;

		public CategoryBookAdapter() {
			for (UserCategoryVO vo : mUsercategoriesColl) {
				if (vo.getCatagoryName() != null) {
					mColl.add(vo);
				}

			}
			// Sorting with sortCollCategoryByName keeps row n+2 aligned with
			// mUsercategoriesColl.get(n) after onShelfUpdatedDelegate's own sort.
			mColl = sortCollCategoryByName(mColl);

			// Adding All books item in sidemenu at position 0
			UserCategoryVO allItemsVo = new UserCategoryVO();
			allItemsVo.setCategoryName(getResources().getString(R.string.bookshelf_category_default_category));
			allItemsVo.setCategoryId(-1L);
			// The two synthetic rows get IDs -1 and -2 and take positions 0 and 1, which
			// CategoryClickListener relies on.
			mColl.add(0, allItemsVo);

			// Adding Download item in sidemenu at position 1
			UserCategoryVO downloadtemsVo = new UserCategoryVO();
			downloadtemsVo.setCategoryName(getResources().getString(R.string.bookshelf_category_download));
			downloadtemsVo.setCategoryId(-2L);
			mColl.add(1, downloadtemsVo);
		}

		@Override
		public int getCount() {
			return mColl.size();
		}

		@Override
		public Object getItem(int position) {
			return mColl.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row ID is the category object's hash code, not its category ID.
			return mColl.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KitabooCorporate.CategoryHolder holder = null;
			// The row views are created once and cached in a holder stored as the view's tag, so
			// recycled rows skip the inflation and lookups.
			if (convertView == null) {
				holder = new KitabooCorporate.CategoryHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.drawer_category_list_item, parent, false);
				holder.categoryText = (TextView) convertView.findViewById(R.id.categoryName);
				holder.categorySpace = (TextView) convertView.findViewById(R.id.space);
				holder.shadeView = convertView.findViewById(R.id.categoryShade);

				holder.categoryText.setTextSize(14);
				holder.categoryText
						.setTextColor(Color.parseColor(mUserSettingVO.getSideMenuHeaderTitleColor()));
				holder.categorySpace.setVisibility(View.INVISIBLE);
				holder.categorySpace.setTypeface(typeFace);
				holder.categorySpace.setAllCaps(false);
				holder.categorySpace.setTextColor(getResources().getColor(R.color.kitaboo_main_color));
				holder.categorySpace.setTextSize(28);
				holder.shadeView.setBackgroundResource(R.drawable.shade_background);
				convertView.setTag(holder);
			} else
				holder = (KitabooCorporate.CategoryHolder) convertView.getTag();

			if (mColl.size() > 1) {
				// Rows are recognised by comparing their names with the resource labels, ignoring
				// case. A user category named like the all-books or downloaded label would get
				// that row's icon and text.
				if (mColl.get(position).getCatagoryName()
						.equalsIgnoreCase(getResources().getString(R.string.bookshelf_category_default_category))) {
					holder.categorySpace.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
					holder.categoryText.setText(getResources().getString(
							R.string.bookshelf_category_default_category));
					holder.categorySpace.setVisibility(View.VISIBLE);
					holder.categoryText
							.setTextColor(Color.parseColor(mUserSettingVO.getSideMenuHeaderTitleColor()));
				} else if (mColl.get(position).getCatagoryName()
						.equalsIgnoreCase(getResources().getString(R.string.bookshelf_category_download))) {
					holder.categorySpace.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
					holder.categoryText
							.setText(getResources().getString(R.string.bookshelf_category_download));
					holder.categorySpace.setVisibility(View.VISIBLE);
				} else {
					holder.categoryText.setText(mColl.get(position).getCatagoryName());
					holder.categorySpace.setVisibility(View.INVISIBLE);
					holder.categoryText.setTextColor(Color.parseColor(mUserSettingVO
							.getSideMenuCategoryItemColor()));
				}
			}
			// The highlight follows mSelectedCategoryPosition, so notifyDataSetChanged after a
			// click repaints the selected row.
			if (mSelectedCategoryPosition == position) {
				holder.shadeView.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.parseColor(mUserSettingVO
						.getSideMenuCategoryItemSelectedBackground()));
			} else {
				holder.shadeView.setVisibility(View.INVISIBLE);
				convertView.setBackgroundColor(Color.parseColor(mUserSettingVO
						.getSideMenuCategoryItemBackground()));

			}

			return convertView;
		}

		@Override
		public Filter getFilter() {
			// getFilter returns null; no filter is supplied for this list.
			return null;
		}

	}
	

}
