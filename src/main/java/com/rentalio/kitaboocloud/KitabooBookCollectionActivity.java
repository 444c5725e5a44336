/*
 * Shows the signed-in user's bookshelf as categories of books in an expandable list, with a drawer
 * of category filters, a search box, a profile popup and a camera entry. booksUpdated runs
 * BooksUpdatedTask serially, which refreshes inherited shelf state off the UI thread; its
 * onPostExecute calls onShelfUpdatedDelegate, which sorts mUsercategoriesColl and hands it to
 * mCategoryExpandableAdapter and a new drawer adapter. Search, the downloaded filter and camera
 * lookups each build cloned categories from that same list and replace the adapter's data, so the
 * last setData call decides what is shown. Download completion reports the licence, then stores
 * the downloaded flag and refreshes the size preview.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.rentalio.bookreader.HelpVo;
import com.rentalio.bookreader.KitabooHelpScreenActivity;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.listener.PopUpVisibilityListener;
import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.SafeAsyncTask;
import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.AlphanumComparator;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboo.views.CircleImageView;
import com.rentalio.kitaboocloud.abstracts.BaseActivity;
import com.rentalio.kitaboocloud.bookshelf.BookCollectionBookAdapter;
import com.rentalio.kitaboocloud.bookshelf.BookCollectionCategoryExpandableAdapter;
import com.rentalio.kitaboocloud.bookshelf.SearchBookshelfListener;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.CalculateSizeCompleteListener;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import com.rentalio.kitaboocloud.task.CalculateFileSize;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;
import com.rentalio.kitaboocloud.views.DrawableClickListener;
import com.rentalio.kitaboocloud.views.KitabooSwipeRefreshLayout;
import com.rentalio.kitaboocloud.views.ProfileSetting;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;

/**
 * The activity is its own listener for the search-box drawable, popup visibility, view clicks, the
 * keyboard search action and swipe-to-refresh. These callbacks share the fields below and the
 * inherited collections mUsercategoriesColl and mDownlodablebookColl, so a change made in one
 * callback is seen by the next without being passed along.
 */
public class KitabooBookCollectionActivity extends BaseActivity implements
		DrawableClickListener, PopUpVisibilityListener, OnClickListener,
		OnEditorActionListener, OnRefreshListener {

	/**
	 * Collects help-overlay anchors filled by the layout listeners in showHelpScreen; its size is
	 * the signal for when the help screen is started.
	 */
	private ArrayList<HelpVo> _collOfHelp;
	private SearchBookshelfListener mSearchClickListener;
	/**
	 * Drawer row currently selected: 0 is the all-books row and 1 the downloads row that
	 * CategoryBookAdapter inserts, and a row from 2 on maps to index position - 2 of
	 * tempUserCategoryVOList. getView highlights the row equal to this value, and bookDeleted
	 * refreshes the shelf only when it is 1.
	 */
	private int mSelectedCategoryPosition = 0;
	/**
	 * Profile popup opened from the profile icon. It is set back to null after a toggle dismiss,
	 * closePopUp or a redeem click, so the next tap builds a fresh popup instead of reusing this
	 * one.
	 */
	private PopupWindow mSignOutShowPopup;
	private Button mRefreshButton, mBtnSearch, mcircleImageView1;
	private RelativeLayout mLeftDrawable, mMainContainer, mEditSearchLayout;
	/**
	 * Sorted copy of the categories from the last onShelfUpdatedDelegate; drawer rows from 2 on
	 * index into it, and the drawer click rebuilds it when it is still empty.
	 */
	private ArrayList<UserCategoryVO> tempUserCategoryVOList;
	/**
	 * Category matching the Others name found by the last sortCollCategoryByName, held so it can
	 * be appended at the end; reset to null at the start of each sort and on sign-out.
	 */
	private UserCategoryVO othersCategoryVO = null;
	private SoftReference<BookCollectionCategoryExpandableAdapter> mAdapter;
	private BookCollectionCategoryExpandableAdapter mCategoryExpandableAdapter;
	private BookCollectionBookAdapter mBookAdapter;
	private HListView mHorzListView;
	private int mGroupPosition;
	private UserCategoryVO mData;
	private Button mBtnSignout, mBtnLoginAndAccessCode;
	private TextView mProfilePic, mTxtviewUserName, mTvPowerBy,
			mTvPoweredbyLogo, mSettingText, mSettingIcon, mTvCategroyIcon;
	private ActionBarDrawerToggle mDrawerToggle;
	private BookshelfEditSerach mSearchBox;
	private ListView mListCategory;
	private CategoryBookAdapter mCategoryBookAdapter;
	private DrawerLayout mDrawerLayout;
	private ImageDownloader mLogoLoader;
	private ImageView mImgLogo;
	/**
	 * Result of the last downloaded-books filter, rebuilt whenever the downloads row is picked and
	 * after bookDeleted; the drawer click reads its size to decide whether to keep the message.
	 */
	private ArrayList<UserCategoryVO> downloadedCategoryVOList;
	private Typeface typeFace, customTypeFace;

	private RelativeLayout mainHeaderPopUp;

	private FrameLayout mBookshelfFooterLayout;
	private PerformPostDownloadTask mPerformPostDownloadTask;
	private TextView bookDownloadMessage, mTxtRedeemCode,mCatagoryNameTxtBox;
	private ImageView mImageAr;
	private ExpandableListView mExpandedList;

	private Toolbar toolbar;
	private CircleImageView mUserProfilePic;
	private String customBookID;

	private ArrayList<UserCategoryVO> mBookColl, mOriginalBookColl;
	private ArrayList<UserCategoryVO> mAllBookColl = new ArrayList<UserCategoryVO>();

	private LinearLayout emptyView;
	/**
	 * True while a pull refresh or a submitted search is rebuilding the shelf. While it is set the
	 * search button refuses to open the box; filterData and onShelfUpdatedDelegate clear it again.
	 */
	private boolean isBookshelfRefreshing = false;
	private KitabooSwipeRefreshLayout mSwipeRefreshLayout;
	private ArrayList<UserCategoryVO> mParentList;
	private CalculateFileSize mCalculateFileSize;
	/**
	 * Last submitted query. Being static it outlives the instance, so reopening search after the
	 * activity is recreated refills the box with it. It is emptied by clearSearchText, the search
	 * drawable, closeBookshelfSearch, and by onShelfUpdatedDelegate only when the box was visible.
	 */
	private static String mSearchText = "";

	/**
	 * Lets other classes drop the retained query without an instance, so the next search box opens
	 * empty.
	 */
	public static void clearSearchText() {
		mSearchText = "";
	}

	/**
	 * Set when a camera result arrives under request 100, so the next BooksUpdatedTask keeps the
	 * single-book shelf; any view click or drawer pick clears it.
	 */
	private boolean isFromCamera;
	private static long lastBookIDClicked = -1;
	/**
	 * Books last passed to setDeletedCollectionBook. Being static, one value is shared by every
	 * instance of the activity.
	 */
	private static ArrayList<IBook> mDeletdCollectionArray = new ArrayList<IBook>();
	private ArrayList<UserCategoryVO> tempUserCameraVOList;
	/**
	 * Number of shelf updates that found only the default or my-collection category; from the
	 * third such update the loading message is hidden.
	 */
	private int count = 0;

	private UserSettingVO mUserSettingVO;
	/**
	 * Read by the search TextWatcher and onEditorAction to skip the shelf reload when the box text
	 * is reset by code rather than by the user.
	 */
	boolean ignoreUpdateShelf = false;

	/**
	 * Reads the custom book id before building the layout and resets the global popup flag and
	 * read-aloud state when extras are present.
	 */
	@Override
	/** Initialize the Activity and its layout */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		count = 0;
		super.init();

		Intent intent = getIntent();
		// Only a first launch reads the extras; a restored instance leaves customBookID at its
		// default null, so the shelf is not scrolled to a particular book.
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

		// initView passes customBookID to the shelf adapter's constructor, so the id has to be
		// read before this call; downloadedCategoryVOList is created only after the layout is
		// built.
		initView(intent, 0, R.layout.activity_kitaboo_book_collection);
		downloadedCategoryVOList = new ArrayList<UserCategoryVO>();
	}

	/**
	 * Registers three global-layout listeners so positions are read only once views are laid out.
	 * The search and profile listeners each add one HelpVo holding the view's parent-relative
	 * position, on-screen position and size; a listener that finds the list at its target size
	 * starts the help screen. Each listener then asks the observer to remove it.
	 */
	@Override
	public void showHelpScreen() {

		_collOfHelp = new ArrayList<HelpVo>();
		mBtnSearch.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// getLocationOnScreen fills x then y in screen pixels, while getX and getY
						// are relative to the parent; both pairs go into the HelpVo so the overlay
						// can use either.
						int[] location = new int[2];
						mBtnSearch.getLocationOnScreen(location);

						_collOfHelp.add(new HelpVo(
								R.string.help_screen_search_text, mBtnSearch
										.getX(), mBtnSearch.getY(),
								location[0], location[1], mBtnSearch
										.getWidth(), mBtnSearch.getHeight(),
								"d", false, true));

						// The anchor listener that runs second finds two entries and starts the
						// help screen with both.
						if (_collOfHelp.size() == 2) {
							startHelpScreenActivity();
						}

						// removeGlobalOnLayoutListener is the only name below API 16; later levels
						// use removeOnGlobalLayoutListener.
						if (Build.VERSION.SDK_INT < 16) {
							mBtnSearch.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							mBtnSearch.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

					}
				});

		mProfilePic.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int[] location = new int[2];
						mProfilePic.getLocationOnScreen(location);

						_collOfHelp.add(new HelpVo(
								R.string.view_profile_setting_text,
								mProfilePic.getX(), mProfilePic.getY(),
								location[0], location[1], mProfilePic
										.getWidth(), mProfilePic.getHeight(),
								"\u013e", false, true));

						if (_collOfHelp.size() == 2) {
							startHelpScreenActivity();
						}

						if (Build.VERSION.SDK_INT < 16) {
							mBtnSearch.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							mBtnSearch.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

					}
				});

		mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						if (_collOfHelp.size() == 3) {
							startHelpScreenActivity();
						}

						if (Build.VERSION.SDK_INT < 16) {
							mBtnSearch.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							mBtnSearch.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

					}
				});

	}

	/**
	 * Puts the collected anchors in a map under key 0 and sends it as the serializable extra coll
	 * to the help screen activity; the list is shared, not copied, so later additions change the
	 * same object.
	 */
	private void startHelpScreenActivity() {
		Intent i = new Intent(getApplicationContext(),
				KitabooHelpScreenActivity.class);

		HashMap<Integer, ArrayList<HelpVo>> hashMap = new HashMap<Integer, ArrayList<HelpVo>>();
		hashMap.put(0, _collOfHelp);

		Bundle extras = new Bundle();
		extras.putSerializable("coll", hashMap);

		i.putExtras(extras);

		startActivity(i);
	}

	/**
	 * Creates the shelf adapter and an empty sorted category list first, runs the base setup, then
	 * attaches the adapter to mExpandedList, which initialization assigns from the layout.
	 */
	@Override
	public void initView(Intent intent, int launchMode, int resID) {
		mCategoryExpandableAdapter = new BookCollectionCategoryExpandableAdapter(
				mExpandedList, customBookID);

		tempUserCategoryVOList = new ArrayList<UserCategoryVO>();

		
		super.initView(intent, launchMode, resID);
		mExpandedList.setAdapter(mCategoryExpandableAdapter);

	}

	/**
	 * A signed-in user gets an unlocked drawer and the access-code glyph; otherwise the drawer is
	 * locked closed and the button returns to the login glyph at 28 sp.
	 */
	@Override
	protected void userSetting(boolean status) {
		if (status) {
			enableIconsOnLogin();
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			disableIconsOnLogout();
		}
	}

	private void enableIconsOnLogin() {

		mBtnLoginAndAccessCode
				.setText(ShelfUIConstants.SHELF_ACCESS_CODE_IC_ENABLE_TEXT);

	}

	private void disableIconsOnLogout() {

		mBtnLoginAndAccessCode.setAllCaps(false);
		mBtnLoginAndAccessCode.setTextSize(28);
		mBtnLoginAndAccessCode
				.setText(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT);
	}

	/**
	 * Returns the given visibility unless the show_access_code flag is off, in which case GONE;
	 * the search click compares the result with VISIBLE to decide whether to close the drawer.
	 */
	private int isVisible(int visible) {
		if (!getResources().getBoolean(R.bool.show_access_code))
			visible = View.GONE;
		return visible;
	}

	/**
	 * Same pattern as isVisible, keyed on the show_profile_setting flag.
	 */
	private int isProfileSettingVisible(int visible) {
		if (!getResources().getBoolean(R.bool.show_profile_setting))
			visible = View.GONE;
		return visible;
	}

	/**
	 * Wires the clickable views and the search box. The TextWatcher reacts only when the text
	 * becomes empty while the box is focusable: it hides the keyboard and, unless
	 * ignoreUpdateShelf is set, shows the spinner and reloads the full shelf, so clearing the
	 * query by hand brings back every book.
	 */
	@Override
	protected void setListeners() {
		mBtnLoginAndAccessCode.setOnClickListener(this);
		mProfilePic.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mSearchBox.setOnEditorActionListener(this);
		mSearchBox.setDrawableClickListener(this);
		mRefreshButton.setOnClickListener(this);
		mImageAr.setOnClickListener(this);
	
		mSearchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0 && mSearchBox.isFocusable()) {
					clearBookshelfSearch();

					if (!ignoreUpdateShelf) {
						mCategoryExpandableAdapter.hidePreviewLayout();
						mSwipeRefreshLayout.setRefreshing(true);
						updateShelf();
						onShelfUpdatedDelegate();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	/**
	 * Handles a tap on a drawable inside the search box. The position whose enum name equals the
	 * search_drawable_position_name string clears the query, rebuilds the full shelf and returns
	 * the profile and search buttons to their idle look. Any other position only empties the text
	 * and hides the keyboard.
	 */
	@Override
	public void onClick(DrawablePosition target) {
		mCategoryExpandableAdapter.hidePreviewLayout();
		if (target.name().equals(
				getResources().getString(
						R.string.search_drawable_position_name))) {
			mSearchText = "";
			mSearchBox.setText(mSearchText);
			clearBookshelfSearch();
			updateShelf();
			onShelfUpdatedDelegate();
			mcircleImageView1.setBackgroundDrawable(Utils.getRectAngleDrawable(
					Color.WHITE, new float[] { 2, 2, 2, 2, 2, 2, 2, 2 }, 3,
					Color.WHITE));
			mcircleImageView1.setTextColor(Color
					.parseColor(UserController.getInstance(this)
							.getUserSettings().getBookShelfIconsColor()));
			mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
			mBtnSearch
					.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
			mBtnSearch.setTextColor(Color.parseColor(UserController
					.getInstance(this).getUserSettings()
					.getBookShelfIconsColor()));
		} else {
			mSearchText = "";
			mSearchBox.setText(mSearchText);
			clearBookshelfSearch();
		}
	}

	/**
	 * Makes the box focusable again and hides the keyboard; the TextWatcher and onEditorAction
	 * check isFocusable before they reload the shelf.
	 */
	public void clearBookshelfSearch() {
		mSearchBox.setFocusable(true);
		Utils.hideKeyboard(this, mSearchBox);
	}

	/**
	 * Public way to drop the query: empties the retained text and the box, then restores
	 * focusability and hides the keyboard.
	 */
	public void closeBookshelfSearch() {
		mSearchText = "";
		mSearchBox.setText(mSearchText);
		clearBookshelfSearch();
	}

	/**
	 * Acts only on the keyboard search action. A non-blank trimmed query, such as "  cat "
	 * becoming "cat", is kept in mSearchText and passed to filterData under the spinner. A blank
	 * one behaves like clearing the box and reloads the whole shelf unless ignoreUpdateShelf is
	 * set. Returning true for every action marks it as consumed, so the editor's default handling
	 * does not run.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String strText = mSearchBox.getText().toString().trim();
			if (strText.length() > 0) {
				mSearchText = strText;
				mSearchBox.clearFocus();

				mSwipeRefreshLayout.setRefreshing(true);
				isBookshelfRefreshing = true;
				mCategoryExpandableAdapter.hidePreviewLayout();
				filterData(strText);
			} else {
				if (mSearchBox.isFocusable()) {
					clearBookshelfSearch();

					if (!ignoreUpdateShelf) {
						mCategoryExpandableAdapter.hidePreviewLayout();
						mSwipeRefreshLayout.setRefreshing(true);
						updateShelf();
					}
				}

			}
		}
		return true;
	}


	/**
	 * Pull-to-refresh does nothing while a book description is scrolling. A running download stops
	 * the spinner and shows an alert instead of reloading. Offline, the flag and spinner are reset
	 * on the UI thread and a network toast is shown. Otherwise the drawer goes back to row 0 and
	 * updatebookShelf(false) starts the reload; onShelfUpdatedDelegate clears the spinner when it
	 * finishes.
	 */
	@Override
	public void onRefresh() {
		if (!GlobalDataManager.getInstance().ismBookDescriptionScrolling()) {
			if (DownloadController.getInstance(this).getDownloadManager()
					.isRunning()) {
				mSwipeRefreshLayout.setRefreshing(false);
				DialogUtils.showOKAlert(new View(this),
						1, this,
						getResources().getString(R.string.alert_title),
						getResources().getString(
								R.string.exit_msg_when_refreshing),
						KitabooBookCollectionActivity.this);
			} else {
				if (com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(this)) {
					isBookshelfRefreshing = true;
					mSelectedCategoryPosition = 0;
					updatebookShelf(false);
					mSwipeRefreshLayout.setRefreshing(true);
				} else {

					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							isBookshelfRefreshing = false;
							mSwipeRefreshLayout.setRefreshing(false);
						}
					});

					DialogUtils.displayToast(this, getResources()
							.getString(R.string.network_error),
							Toast.LENGTH_LONG, Gravity.CENTER);
				}
			}
		}
	}

	/**
	 * Redraws the shelf with whatever data the adapter holds; filterData calls it after setData.
	 */
	public void notifyCategoryExpandableAdapter() {
		mCategoryExpandableAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the shelf's selected book (index -1, no book) before redrawing, so no book stays
	 * selected once the data behind the list is replaced.
	 */
	@Override
	public void refreshAdapters() {
		mCategoryExpandableAdapter.setSelectedPosition(-1, null);
		mCategoryExpandableAdapter.notifyDataSetChanged();
	}

	/**
	 * The null check covers a call that arrives before initView has created the adapter.
	 */
	@Override
	public void setInnerBook(IBook userBookVO) {
		if (mCategoryExpandableAdapter != null)
			mCategoryExpandableAdapter.setInnerSelectedBook(userBookVO);

	}

	@Override
	public void setRootBook(IBook selectedBookVO) {
		if (mCategoryExpandableAdapter != null)
			mCategoryExpandableAdapter.setRootSelectedBook(selectedBookVO);

	}

	/**
	 * Full-screen flag for the window; both arguments are the same flag, so only that flag is
	 * changed.
	 */
	@Override
	protected void activitysetting() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Applies colours from the user settings. mUserSettingVO is assigned in initialization, which
	 * has to run first. Color.parseColor throws IllegalArgumentException for a string it cannot
	 * parse, so each setting has to be a colour string such as #RRGGBB.
	 */
	@Override
	public void setThemeColor() {

		mMainContainer.setBackgroundColor(Color.parseColor(mUserSettingVO
				.getBookShelfDownloadedArea()));

		mBookshelfFooterLayout.setBackgroundColor(Color
				.parseColor(UserController.getInstance(this).getUserSettings()
						.getBookShelfFooter()));


		mTvPowerBy
				.setTextColor(Color.parseColor(UserController.getInstance(this)
						.getUserSettings().getmKitabooTextColor()));


		mLeftDrawable.setBackgroundColor(Color.parseColor(mUserSettingVO
				.getSideMenuBackground()));

		mTvCategroyIcon.setTextColor(Color.parseColor(mUserSettingVO
				.getSideMenuCategoryItemIconColor()));

		mRefreshButton.setTextColor(Color.parseColor(mUserSettingVO
				.getBookShelfIconsColor()));
		
	}

	/**
	 * Loads the icon font and renders the login, category, powered-by, search and refresh controls
	 * as glyph strings from ShelfUIConstants. setAllCaps(false) keeps the glyph letters from being
	 * upper-cased into other characters of the font. The login button starts on the login glyph;
	 * userSetting and userUpdated switch it later.
	 */
	@Override
	public void setUpIconFonts() {
		typeFace = Typefaces.get(this,
				getResources().getString(R.string.kitaboo_font_file_name));

		mBtnLoginAndAccessCode.setTypeface(typeFace);
		mBtnLoginAndAccessCode.setAllCaps(false);
		mBtnLoginAndAccessCode
				.setText(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT);
		mBtnLoginAndAccessCode.setTextColor(Color.parseColor(UserController
				.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mBtnLoginAndAccessCode.setBackgroundColor(Color.TRANSPARENT);


		mTvCategroyIcon.setTypeface(typeFace);
		mTvCategroyIcon.setAllCaps(false);
		mTvCategroyIcon.setTextSize(28);
		mTvCategroyIcon
				.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
		mTvCategroyIcon
				.setTextColor(Color.parseColor(UserController.getInstance(this)
						.getUserSettings().getSideMenuCategoryItemIconColor()));

		mTvPoweredbyLogo.setTypeface(typeFace);
		mTvPoweredbyLogo.setAllCaps(false);
		mTvPoweredbyLogo.setText(ShelfUIConstants.POWEREDBY_LOGO_IC_TEXT);
		mTvPoweredbyLogo.setTextColor(Color.parseColor(UserController
				.getInstance(this).getUserSettings().getmKitabooLogoColor()));

		mBtnSearch.setTypeface(typeFace);
		mBtnSearch.setAllCaps(false);
		mBtnSearch.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
		mBtnSearch
				.setTextColor(Color.parseColor(UserController.getInstance(this)
						.getUserSettings().getBookShelfIconsColor()));
		
		mRefreshButton.setTypeface(typeFace);
		mRefreshButton.setAllCaps(false);
		mRefreshButton
				.setText(ShelfUIConstants.SHELF_ADD_REFRESH_IC_ENABLE_TEXT);
		mRefreshButton.setTextColor(Color.parseColor(UserController
				.getInstance(this).getUserSettings().getBookShelfIconsColor()));
	}



	/**
	 * Builds a shelf of downloaded books only. The argument is tested just for emptiness: an empty
	 * string returns every category unchanged, and any other text, such as the "Download" callers
	 * pass, keeps per category only downloaded books. A book whose collection has more than one
	 * member is replaced by a clone of its first downloaded member carrying all downloaded
	 * members; a single book is kept as is. Categories left empty are dropped and the others are
	 * copied, so the source categories keep their book lists.
	 */
	private ArrayList<UserCategoryVO> filterDownloadedBooks(String charText) {

		ArrayList<UserCategoryVO> userCategoryList = new ArrayList<UserCategoryVO>();

		// Should be in LowerCase.
		String text = charText.toLowerCase();
		mCategoryExpandableAdapter.hidePreviewLayout();

		if (text.isEmpty()) {
			userCategoryList.addAll(mUsercategoriesColl);
		} else {

			ArrayList<UserBookVO> newList;
			for (UserCategoryVO category : mUsercategoriesColl) {
				// Copying the books into a new list means the loop never walks the category's own
				// list while the result is being assembled.
				ArrayList<UserBookVO> bookList = new ArrayList<UserBookVO>(
						category.getCategoryBooks());

				newList = new ArrayList<UserBookVO>();
				IBook tempBook = null;
				// loop through all books

				for (UserBookVO book : bookList) {
					if (book.getBookCollections().size() > 1) {
						// get individual copy of book from Collection

						ArrayList<UserBookVO> newListCollection;
						newListCollection = new ArrayList<UserBookVO>();
						for (IBook tempBookCollection : book
								.getBookCollections()) {
							if (tempBookCollection.isBookDownloaded()) {
								tempBook = tempBookCollection;
								newListCollection.add((UserBookVO) tempBook);
							}
						}

						ArrayList<IBook> coll = new ArrayList<IBook>();
						if (newListCollection.size() > 0) {
							// Example: a collection of three whose members 2 and 3 are downloaded
							// becomes one clone of member 2 whose collection is [2, 3].
							// setBookCollections is called on the clone, so the book still held by
							// the source category keeps its own collection list.
							UserBookVO newColl = (UserBookVO) newListCollection
									.get(0).clone();

							for (int i = 0; i < newListCollection.size(); i++) {
								coll.add(newListCollection.get(i));
							}
							newColl.setBookCollections(coll);
							newList.add(newColl);
						}

					} else {
						if (book.isBookDownloaded()) {
							tempBook = book;
							newList.add((UserBookVO) tempBook);
						}
					}

				}

				if (newList.size() > 0) {
					// mCategoryBookAdapter is created in onShelfUpdatedDelegate, so that method
					// has to have run once before any of these filters.
					mCategoryBookAdapter.notifyDataSetChanged();

					UserCategoryVO newCategory = new UserCategoryVO();
					// category.clone is handed the fresh object to fill before its book list is
					// replaced by the filtered one.
					category.clone(newCategory);
					newCategory.setCategoryBooks(newList);
					userCategoryList.add(newCategory);
				}
			}

		}

		return userCategoryList;
	}

	/**
	 * Case-insensitive substring search over the metadata fields of every book. Each member of a
	 * multi-book collection is tested on its own fields, and matching members are grouped under a
	 * clone of the first match as in filterDownloadedBooks. Every getter result is lowered
	 * directly, so each field has to be non-null. Example: "Tom" becomes "tom" and matches the
	 * title "Tom Sawyer" and the author "Tomas" alike. A non-empty result replaces the shelf; an
	 * empty one shows a no-results alert. The spinner stops on both paths.
	 */
	private void filterData(String charText) {

		ArrayList<UserCategoryVO> userCategoryList = new ArrayList<UserCategoryVO>();

		// Should be in LowerCase.
		String text = charText.toLowerCase();
		mCategoryExpandableAdapter.hidePreviewLayout();

		if (text.isEmpty()) {
			userCategoryList.addAll(mUsercategoriesColl);
		} else {

			for (UserCategoryVO category : mUsercategoriesColl) {
				// Here the category's own list is walked directly; nothing is added to or removed
				// from it during the loop.
				ArrayList<UserBookVO> bookList = category.getCategoryBooks();

				ArrayList<UserBookVO> newList = new ArrayList<UserBookVO>();

				// loop through all books

				for (UserBookVO book : bookList) {
					if (book.getBookCollections().size() > 1) {

						ArrayList<UserBookVO> newListCollection;
						newListCollection = new ArrayList<UserBookVO>();
						for (IBook tempBookCollection : book
								.getBookCollections()) {

							if (tempBookCollection.getBookTitle()
									.toLowerCase().contains(text)
									|| tempBookCollection.getBookISBN()
											.toLowerCase().contains(text)
									|| tempBookCollection.getAuthorName()
											.toLowerCase().contains(text)
									|| tempBookCollection
											.getBookCollectionTitle()
											.toLowerCase().contains(text)
									|| tempBookCollection.getInterestLevel()
											.toLowerCase().contains(text)
									|| tempBookCollection.getARLevel()
											.toLowerCase().contains(text)
									|| tempBookCollection.getLexileMeasure()
											.toLowerCase().contains(text)
									|| tempBookCollection.getCopyRightYear()
											.toLowerCase().contains(text)
									|| tempBookCollection.getSeriesTitle()
											.toLowerCase().contains(text)
									|| tempBookCollection.getSeriesTitle()
											.toLowerCase().contains(text)
									|| tempBookCollection.getPublisherName()
											.toLowerCase().contains(text)
									|| tempBookCollection.getCategoryName()
											.toLowerCase().contains(text)
									|| tempBookCollection.getMetaDataPages()
											.toLowerCase().contains(text)
									|| tempBookCollection.getDescription()
											.toLowerCase().contains(text)

							) {
								newListCollection
										.add((UserBookVO) tempBookCollection);
							}
						}

						ArrayList<IBook> coll = new ArrayList<IBook>();
						if (newListCollection.size() > 0) {
							UserBookVO newColl = (UserBookVO) newListCollection.get(0).clone();

							for (int i = 0; i < newListCollection.size(); i++) {
								coll.add(newListCollection.get(i));
							}
							newColl.setBookCollections(coll);
							newList.add(newColl);
						}

					} else {
						if (book.getBookTitle().toLowerCase().contains(text)
								|| book.getBookISBN().toLowerCase()
										.contains(text)
								|| book.getAuthorName().toLowerCase()
										.contains(text)
								|| book.getBookCollectionTitle()
										.toLowerCase().contains(text)
								|| book.getInterestLevel().toLowerCase()
										.contains(text)
								|| book.getARLevel().toLowerCase()
										.contains(text)
								|| book.getLexileMeasure().toLowerCase()
										.contains(text)
								|| book.getCopyRightYear().toLowerCase()
										.contains(text)
								|| book.getSeriesTitle().toLowerCase()
										.contains(text)
								|| book.getSeriesTitle().toLowerCase()
										.contains(text)
								|| book.getPublisherName().toLowerCase()
										.contains(text)
								|| book.getCategoryName().toLowerCase()
										.contains(text)
								|| book.getMetaDataPages().toLowerCase()
										.contains(text)
								|| book.getDescription().toLowerCase()
										.contains(text)) {

							newList.add(book);
						}

					}

				}

				if (newList.size() > 0) {
					// Any match moves the drawer highlight back to the all-books row, since the
					// result spans all categories.
					mSelectedCategoryPosition = 0;
					mCategoryBookAdapter.notifyDataSetChanged();

					UserCategoryVO newCategory = new UserCategoryVO();
					category.clone(newCategory);
					newCategory.setCategoryBooks(newList);
					userCategoryList.add(newCategory);
				}
			}

		}

		// Orders the result by category name ignoring case, with null names first: (null, "Art")
		// gives -1, ("Art", null) gives 1, and "art" against "Art" gives 0.
		Collections.sort(userCategoryList, new Comparator<UserCategoryVO>() {
			@Override
			public int compare(UserCategoryVO arg0, UserCategoryVO arg1) {
				String compare1 = arg0.getCatagoryName();
				String compare2 = arg1.getCatagoryName();
				if (compare1 == null || compare2 == null)
					return compare1 == null ? (compare2 == null ? 0 : -1) : 1;
				return (compare1.compareToIgnoreCase(compare2));
			}
		});

		// A match replaces the shelf, selects drawer row 0 and resets the preview with an empty
		// size string.
		if (userCategoryList != null && !userCategoryList.isEmpty()) {
			Utils.hideKeyboard(this);
			mCategoryExpandableAdapter.setData(userCategoryList, this);

			setSelectedPosition(0);
			notifyCategoryExpandableAdapter();
			mCategoryExpandableAdapter.invalidatePreviewLayout("");

		} else {
			// No match hides the box but leaves mSearchText holding the query, so reopening search
			// shows it again; the alert's OK rebuilds the full shelf through
			// onShelfUpdatedDelegate.
			mSearchBox.setVisibility(View.GONE);
			Utils.hideKeyboard(this);
			
			mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
			mBtnSearch
					.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
			mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
			mBtnSearch.setTextColor(Color.parseColor(UserController
					.getInstance(this).getUserSettings()
					.getBookShelfIconsColor()));
			
			DialogUtils.showOKAlert(
					null, 1, this,
					getResources().getString(
							R.string.alert_bookshelf_no_search_found_title),
					getResources()
							.getString(
									R.string.alert_bookshelf_no_search_found_message_bookshelf),
					new OnDialogOkActionListner() {
						@Override
						public void onOKClick(View anchor) {
							onShelfUpdatedDelegate();
						}
					});
		}
		// Cleared on both paths so the search button can open the box again.
		isBookshelfRefreshing = false;
		mSwipeRefreshLayout.setRefreshing(false);
		
	}


	/**
	 * Looks up every view of the shelf layout and applies per-build resource flags: the powered-by
	 * footer, the AR camera button, and stand-alone mode, which disables the login button at half
	 * alpha. mUserSettingVO is captured here and later read by the theme, drawer and popup code.
	 * It then sets up the toolbar and drawer and shows refresh when configured; setListeners runs
	 * last because it needs every view field assigned.
	 */
	@Override
	public void initialization() {
		

		getLayoutInflater().inflate(R.layout.profilesetting_popup, null);
		mBtnSearch = (Button) findViewById(R.id.shelfsearchButton);
		// mcircleImageView1 and mProfilePic are looked up from the same id, so both refer to one
		// view; onClick compares against mcircleImageView1 to open the profile popup.
		mcircleImageView1 = (Button) findViewById(R.id.circleImageView1);

		mSearchBox = (BookshelfEditSerach) findViewById(R.id.edtserachtext);
		mEditSearchLayout = (RelativeLayout) findViewById(R.id.editHeaderLayout);
		mMainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		mLeftDrawable = (RelativeLayout) findViewById(R.id.left_drawer);
		mUserSettingVO = UserController.getInstance(this).getUserSettings();

		mExpandedList = (ExpandableListView) findViewById(R.id.downloadedList);
		mExpandedList.setDividerHeight(-1);
		mSwipeRefreshLayout = (KitabooSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		isBookshelfRefreshing = false;
		mBtnLoginAndAccessCode = (Button) findViewById(R.id.btnaccesscode);

		mRefreshButton = (Button) findViewById(R.id.imgrefresh);
		mImgLogo = (ImageView) findViewById(R.id.imglogo);

		mBookshelfFooterLayout = (FrameLayout) findViewById(R.id.poweredByContainer);


		mProfilePic = (TextView) findViewById(R.id.circleImageView1);
		Typeface typeFace = Typefaces.get(this, getResources().getString(
				R.string.kitaboo_font_file_name));
		mProfilePic.setTypeface(typeFace);
		mProfilePic.setAllCaps(false);
		mProfilePic.setTextColor(Color.parseColor(UserController.getInstance(
				this).getUserSettings().getBookShelfIconsColor()));

		mBtnSignout = (Button) findViewById(R.id.btnSignOut);


		mTvPowerBy = (TextView) findViewById(R.id.tvPowerByID);
		mTvPoweredbyLogo = (TextView) findViewById(R.id.poweredby_logo);
		bookDownloadMessage = (TextView) findViewById(R.id.bookDownloadMessage);
		// The loading text stays until onShelfUpdatedDelegate finds categories or reports that
		// none are available.
		bookDownloadMessage.setVisibility(View.VISIBLE);
		bookDownloadMessage
				.setText(getResources().getString(R.string.loading));
		if (getResources().getBoolean(R.bool.show_powered_by_kitaboo)) {
			mTvPowerBy.setVisibility(View.VISIBLE);
			mTvPoweredbyLogo.setVisibility(View.VISIBLE);
		} else {
			mTvPowerBy.setVisibility(View.GONE);
			mTvPoweredbyLogo.setVisibility(View.GONE);
		}

		customTypeFace = Typefaces.get(this,
				getResources().getString(R.string.text_font_file));
		mListCategory = (ListView) findViewById(R.id.listCategories);
		mTvCategroyIcon = (TextView) findViewById(R.id.tvcategoryicon);

		mTxtRedeemCode = (TextView) findViewById(R.id.txtRedeemCode);

		mImageAr = (ImageView) findViewById(R.id.image_ar);
		 // When AR is off the button is INVISIBLE rather than GONE, so it still takes up its space
		 // and the header layout does not shift.
		 if (getResources().getBoolean(R.bool.is_ar_enable)) {
		 mImageAr.setVisibility(View.VISIBLE);
		 } else {
		 mImageAr.setVisibility(View.INVISIBLE);
		 }

		mListCategory.setOnItemClickListener(new CategoryClickListener());

		if (getResources().getBoolean(R.bool.isStandAloneEnabled)) {
			mBtnLoginAndAccessCode.setAlpha((float) 0.5);
			mBtnLoginAndAccessCode.setEnabled(false);
		}

		setupActionBar();
		setClientConfig();

		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			setCustomTypeFace();
		}

		setListeners();
	}

	/**
	 * Only ever turns the refresh button on; with the flag off the visibility declared in the
	 * layout stands.
	 */
	private void setClientConfig() {

		if (getResources().getBoolean(R.bool.show_refresh_bookShelf)) {
			mRefreshButton.setVisibility(View.VISIBLE);
		}

	}

	private void setCustomTypeFace() {
	}

	/**
	 * Uses the layout's toolbar as the support action bar, coloured from the settings, and ties a
	 * drawer toggle to it. The toggle's open and close callbacks run the default handling only
	 * when the database reports a logged-in user; opening also hides the keyboard and asks a
	 * non-empty drawer adapter to close its search. The indicator starts disabled; userUpdated
	 * enables it and onSignOut disables it again.
	 */
	private void setupActionBar() {
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false); // For Home Button icon
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor(UserController.getInstance(this).getUserSettings()
						.getBookShelfHeader())));

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {
			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {

					if (DBController.getInstance(getApplicationContext())
							.getManager().isCheckLogin()) {
						super.onDrawerClosed(view);
						invalidateOptionsMenu();

					}

			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {

					if (DBController.getInstance(getApplicationContext())
							.getManager().isCheckLogin()) {
						super.onDrawerOpened(drawerView);
						invalidateOptionsMenu();

						Utils.hideKeyboard(KitabooBookCollectionActivity.this);

						if (mCategoryBookAdapter != null
								&& !mCategoryBookAdapter.isEmpty()) {
							mCategoryBookAdapter.closeSerchBox();
						}
					}

			}
		};

		mDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerToggle.setDrawerIndicatorEnabled(false);

	}

	@Override
	public void exitBookshelfSearchEditMode() {

	}

	@Override
	public void refreshBooksInUnDownloadAdapter() {
	}

	/**
	 * With isLogoConstant the bundled logo is used. Otherwise a cached client logo is shown at
	 * once if its file exists, and when the settings carry a logo URL an ImageDownloader on the
	 * shared pool fetches it into the same path. Any exception leaves the current image and is
	 * printed only when debugging is enabled.
	 */
	@Override
	public void setBookShelfLogo() {
		try {

			if (getResources().getBoolean(R.bool.isLogoConstant))
				mImgLogo.setImageResource(R.drawable.logo);
			else {
				// The path is stored in the shared Constants.CLIENT_LOGO_PATH, which resetlogo
				// deletes on sign-out. Example: user id 42 gives ALLBOOKROOTPATH +
				// "thumbnailcache" + separator + CLIENT_LOGO_PATH_PREFIX + "42.png".
				Constants.CLIENT_LOGO_PATH = Constants.ALLBOOKROOTPATH
						+ "thumbnailcache"
						+ File.separator
						+ Constants.CLIENT_LOGO_PATH_PREFIX
						+ UserController.getInstance(this).getUserVO()
								.getUserID() + ".png";

				File file = new File(Constants.CLIENT_LOGO_PATH);
				if (file.exists())
					mImgLogo.setImageBitmap(BitmapFactory.decodeFile(file
							.getAbsolutePath()));

				if (!TextUtils.isEmpty(UserController.getInstance(this)
						.getUserSettings().getBookshelfClientLogoUrl())) {
					mLogoLoader = new ImageDownloader(this, mImgLogo, true,
							file);
					mLogoLoader
							.executeOnExecutor(
									GlobalThreadPool.THREAD_POOL_EXECUTOR,
									new String[] {
											UserController.getInstance(this)
													.getUserSettings()
													.getBookshelfClientLogoUrl(),
											Constants.CLIENT_LOGO_PATH });
				}
			}
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the shelf from mUsercategoriesColl. The sorted copy goes to tempUserCategoryVOList
	 * and, unless the only category is the default or my-collection one, to the shelf adapter; an
	 * open search box is then closed and its query dropped. With no categories the message reads
	 * no-items when FLAG_BOOK_NOT_AVAILABLE is set and loading otherwise. A fresh drawer adapter
	 * is attached only for a logged-in user, and the spinner and refreshing flag are always
	 * cleared.
	 */
	@Override
	public void onShelfUpdatedDelegate() {

		if (mUsercategoriesColl != null && mUsercategoriesColl.size() > 0) {

			tempUserCategoryVOList = sortCollCategoryByName(mUsercategoriesColl);
			if (tempUserCategoryVOList != null
					&& tempUserCategoryVOList.size() == 1) {

				// A lone default or my-collection category is treated as not loaded yet: the
				// adapter keeps its previous data and only the message and counter change.
				if (tempUserCategoryVOList.get(0).getCatagoryName()
						.equals(getString(R.string.default_category_name))
						|| tempUserCategoryVOList
								.get(0)
								.getCatagoryName()
								.equals(getString(R.string.my_collection))) {
					// Example: three updates that each bring only the default category raise count
					// to 1, 2 and 3; the loading message is visible after the first two and hidden
					// after the third. onCreate and onSignOut set the counter back to 0.
					count++;
					bookDownloadMessage.setVisibility(View.VISIBLE);
					if (count >= 3)
						bookDownloadMessage.setVisibility(View.INVISIBLE);
				} else {
					mCategoryExpandableAdapter
							.setData(tempUserCategoryVOList, this);

					if (mSearchBox.getVisibility() == View.VISIBLE) {
						mSearchBox.setVisibility(View.GONE);
						
						mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
						mBtnSearch
								.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
						mBtnSearch.setTextColor(Color
								.parseColor(UserController.getInstance(this)
										.getUserSettings()
										.getBookShelfIconsColor()));

						mSearchText = "";
					}
					bookDownloadMessage.setVisibility(View.INVISIBLE);
					mCategoryExpandableAdapter.notifyDataSetChanged();
				}
			} else {
				mCategoryExpandableAdapter.setData(tempUserCategoryVOList,this);
				
				if (mSearchBox.getVisibility() == View.VISIBLE) {
					mSearchBox.setVisibility(View.GONE);
					mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
					mBtnSearch
							.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
					mBtnSearch.setTextColor(Color.parseColor(UserController
							.getInstance(this).getUserSettings()
							.getBookShelfIconsColor()));

					mSearchText = "";
				}
				bookDownloadMessage.setVisibility(View.INVISIBLE);
				mCategoryExpandableAdapter.notifyDataSetChanged();
			}
		} else {

			if (mSearchBox.getVisibility() == View.VISIBLE) {
				mSearchBox.setVisibility(View.GONE);
				mBtnSearch.setBackgroundDrawable(null);
				mBtnSearch.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
				mBtnSearch.setTextColor(Color.parseColor(UserController
						.getInstance(this).getUserSettings()
						.getBookShelfIconsColor()));
				mSearchText = "";
			}
			if (FLAG_BOOK_NOT_AVAILABLE) {
				bookDownloadMessage.setVisibility(View.VISIBLE);
				bookDownloadMessage.setText(getResources().getString(
						R.string.no_items_available));
			} else {
				bookDownloadMessage.setVisibility(View.VISIBLE);
				bookDownloadMessage.setText(getResources().getString(
						R.string.loading));
			}
		}

		// A new drawer adapter is built on every update so its row list follows the latest sort;
		// mSelectedCategoryPosition keeps the highlight on the same row number.
		mCategoryBookAdapter = new CategoryBookAdapter();

		if (mIsLogin)
			mListCategory.setAdapter(mCategoryBookAdapter);

		mSwipeRefreshLayout.setRefreshing(false);

		isBookshelfRefreshing = false;

	}

	/**
	 * Returns a new ordered list: categories with a null name are left out, the my-collection
	 * category goes first with its books sorted by collection title, the others sort by
	 * upper-cased name with AlphanumComparator, and the Others category goes last. Example:
	 * [Others, Math, Art, My Collection] becomes [My Collection, Art, Math, Others]. The input
	 * list is not changed, but the my-collection book list is sorted in place. If two categories
	 * share the Others or my-collection name, both are removed and only the one at the lower index
	 * is put back.
	 */
	private ArrayList<UserCategoryVO> sortCollCategoryByName(
			ArrayList<UserCategoryVO> _listUserCategoryVO) {
		ArrayList<UserCategoryVO> listUserCategoryVO = new ArrayList<UserCategoryVO>();
		othersCategoryVO = null;
		UserCategoryVO myCollectionCatVo = null;
		
		
		for (int i = 0; i < _listUserCategoryVO.size(); i++) {
			if (_listUserCategoryVO.get(i).getCatagoryName() != null) {
				listUserCategoryVO.add(_listUserCategoryVO.get(i));
			}
		}
		
		// Walking backwards means remove(i) only shifts entries already visited; the i < size test
		// guards the second lookup after the first one removed the element at i.
		for (int i = listUserCategoryVO.size() - 1; i >= 0; i--) {

			/*To find the Others category*/
			if (i < listUserCategoryVO.size()
					&& listUserCategoryVO
							.get(i)
							.getCatagoryName()
							.equalsIgnoreCase(
									getResources()
											.getString(
													R.string.Others_collection_Catogory))) {
				othersCategoryVO = listUserCategoryVO.get(i);
				listUserCategoryVO.remove(i);
			}


			/*To find My collection category*/
			if (i < listUserCategoryVO.size()
					&& listUserCategoryVO
					.get(i)
					.getCatagoryName()
					.equalsIgnoreCase(getResources().getString(R.string.my_collection))) {
				myCollectionCatVo =listUserCategoryVO.get(i);
				listUserCategoryVO.remove(i);
			}

		}

		// sort Categories
		if (listUserCategoryVO.size() > 0) {
			Collections.sort(listUserCategoryVO, new AlphanumComparator() {
				@Override
				public int compare(Object o1, Object o2) {

					return super.compare(((UserCategoryVO) o1).getCatagoryName()
									.toUpperCase(), ((UserCategoryVO) o2)
									.getCatagoryName().toUpperCase());
				}
			});
		}

		/*Sorting My collection books*/
		if(myCollectionCatVo!=null && myCollectionCatVo.getNoOfBooks()>0){
			// Only a my-collection category that reports books has its book list sorted.
			Collections.sort(myCollectionCatVo.getCategoryBooks(), new AlphanumComparator() {
				@Override
				public int compare(Object o1, Object o2) {

					return super.compare(((UserBookVO) o1).getBookCollectionTitle()
							.toUpperCase(), ((UserBookVO) o2)
							.getBookCollectionTitle().toUpperCase());
				}
			});
		}

		// My collection goes first, others category to last index
		if (myCollectionCatVo != null){
			listUserCategoryVO.add(0,myCollectionCatVo);
		}
		if (othersCategoryVO != null) {
			listUserCategoryVO.add(othersCategoryVO);
		}

		return listUserCategoryVO;
	}

	/**
	 * Groups a category's books by collection id: every id seen more than once is collapsed into
	 * its first book, whose collection is set to all books with that id and which is re-added at
	 * the end; single books stay where they were. CopyOnWriteArrayList allows removing from the
	 * list while it is iterated, because each iterator walks a snapshot. Example: collection ids
	 * [5, 7, 5] give [book1, book0], with book0's collection [book0, book2].
	 */
	private CopyOnWriteArrayList<UserBookVO> getCollectionBooks(
			UserCategoryVO arrData) {

		ArrayList<UserBookVO> booksCol1 = arrData.getCategoryBooks();
		CopyOnWriteArrayList<UserBookVO> books = new CopyOnWriteArrayList<UserBookVO>();

		books.addAll(booksCol1);

		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (IBook w : books) {
			if (counts.containsKey(w.getBookCollectionID())) {
				counts.put(w.getBookCollectionID(),
						counts.get(w.getBookCollectionID()) + 1);
			} else {
				counts.put(w.getBookCollectionID(), 1);
			}
		}

		Iterator<Map.Entry<Integer, Integer>> iterator = counts.entrySet()
				.iterator();

		while (iterator.hasNext()) {
			Map.Entry<Integer, Integer> entry = iterator.next();
			if (entry.getValue() > 1) {

				ArrayList<IBook> tempBookCollection = new ArrayList<IBook>();
				for (IBook tempBook : books) {
					if (tempBook.getBookCollectionID() == entry.getKey()) {
						tempBookCollection.add(tempBook);
						books.remove(tempBook);
					}
				}
				UserBookVO bookVO = (UserBookVO) tempBookCollection.get(0);
				bookVO.setBookCollections(tempBookCollection);
				books.add(bookVO);

			}

		}
		return books;
	}


	/**
	 * Reads the display name again from the user record after a profile upload has finished.
	 */
	@Override
	public void onProfilePicUploadStatus() {
		// The name view belongs to the profile popup and exists only once the popup was opened.
		if (mTxtviewUserName != null)
		mTxtviewUserName.setText(UserController
				.getInstance(getApplicationContext()).getUserVO()
				.getDisplayName());

	}

	/**
	 * Works only offline: each downloadable book takes its category id from the stored
	 * book-to-category table when that id is positive, then its category name from the user's
	 * stored category with the same id. Example: the table maps book 12 to 3 and category 3 is
	 * named Science, so book 12 gets id 3 and name Science. Online the lookups still run but no
	 * book changes; any failure is printed and the books keep their values.
	 */
	@Override
	protected void updateBookAccordingToCategoryMapping() {

		try {
			Hashtable<Long, Long> bookCategoryMapping = DBController
					.getInstance(this).getManager()
					.getBooksWithCategory(UserController.getInstance(this).getUserVO().getUserID() );

			ArrayList<IUserCategory> userCategoryList = DBController
					.getInstance(this).getManager()
					.getCategoriesForUser(UserController.getInstance(this).getUserVO().getUserID());

			

			if (!Utils.isOnline(this)) {
				for (IBook book : mDownlodablebookColl) {
					// Hashtable.get returns null for a book with no stored mapping, which the next
					// line filters out along with zero and negative ids.
					Long temp = bookCategoryMapping.get(book.getBookID());
					if (temp != null && temp > 0)
						book.setCategoryID(temp);

					for (IUserCategory cat : userCategoryList) {
						if (book.getCategoryID() == cat.getCategoryId())
							book.setCategoryName(cat.getCatagoryName());
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the deleted books, then resets download state on members of multi-book collections
	 * whose collection title matches the first deleted book's, ignoring case. With deleteAll every
	 * matching member becomes not downloaded, not downloading, without a package and NOT_STARTED;
	 * otherwise only the member with the first deleted book's id. Single books are left alone. A
	 * null or empty list is still stored but changes no book.
	 */
	public void setDeletedCollectionBook(
			ArrayList<IBook> mCollectionArray, boolean deleteAll) {

		mDeletdCollectionArray = mCollectionArray;

		// get collection title of book.

		if (mDeletdCollectionArray != null && mDeletdCollectionArray.size() > 0) {
			String collectionTitle = mDeletdCollectionArray.get(0)
					.getBookCollectionTitle();

			/*
			 * Iterate through each category and their books, and reset the
			 * download state of every collection book with the same
			 * collection title as the deleted book.
			 */
			for (UserCategoryVO category : mUsercategoriesColl) {

				/* Getting Books */

				ArrayList<UserBookVO> bookList = new ArrayList<UserBookVO>(
						category.getCategoryBooks());

				ArrayList<UserBookVO> newList = new ArrayList<UserBookVO>();

				for (UserBookVO book : bookList) {
					if (book.getBookCollections().size() > 1) {
						for (IBook tempBookCollection : book
								.getBookCollections()) {
							if (tempBookCollection.getBookCollectionTitle()
									.equalsIgnoreCase(collectionTitle)) {
								UserBookVO userBookVO = (UserBookVO) tempBookCollection;
								if (deleteAll) {
									userBookVO.setBookDownloaded(false);
									userBookVO.setisBookDownloading(false);
									userBookVO.setPhysicalPackageAvailable(false);
									userBookVO.setCurrentState(BookState.NOT_STARTED);
								} else {
									if (userBookVO.getBookID() == (mDeletdCollectionArray
											.get(0).getBookID())) {
										userBookVO.setBookDownloaded(false);
										userBookVO.setisBookDownloading(false);
										userBookVO.setCurrentState(BookState.NOT_STARTED);
										userBookVO.setPhysicalPackageAvailable(false);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Recomputes the downloaded view and shows it only while the downloads row is selected,
	 * redrawing both adapters and closing the drawer; an empty result shows the
	 * no-downloaded-books message. The "Download" argument only has to be non-empty to select the
	 * downloaded filter.
	 */
	public void bookDeleted() {
		downloadedCategoryVOList = filterDownloadedBooks("Download");
		if (mSelectedCategoryPosition == 1) {

			if (downloadedCategoryVOList != null) {
				mCategoryExpandableAdapter.setData(downloadedCategoryVOList,
						this);
				refreshAdapters();
				mCategoryBookAdapter.notifyDataSetChanged();
				mDrawerLayout.closeDrawers();
			}
			if (downloadedCategoryVOList.size() == 0) {
				bookDownloadMessage.setVisibility(View.VISIBLE);
				bookDownloadMessage.setText(getResources().getString(
						R.string.no_downloaded_books));
			}

		}
	}


	/**
	 * Called when a book finishes downloading. With mode false it goes straight to the
	 * post-download work. With mode true it needs the network: offline it only shows an alert and
	 * skips the post-download work; online it reports licence consumption, sending ANDROID for a
	 * DEFAULT book type and the type name otherwise. The success and error replies both mark the
	 * book UNZIPPED and start PerformPostDownloadTask and a size calculation whose result
	 * refreshes the preview. Exceptions are printed and stop the handling.
	 */
	@Override
	public void downloadCompleted(final IDownloadable sender, boolean mode) {

		try {
				final UserBookVO tmpBook = (UserBookVO) sender;

				if (mode) {
					if (!Utils.isOnline(this)) {
						DialogUtils.showOKAlert(
								new View(this),
								1,
								KitabooBookCollectionActivity.this,
								getResources().getString(R.string.alert_title),
								getResources().getString(
										R.string.no_internet),
								KitabooBookCollectionActivity.this);
					} else {
						KitabooServiceAPI
								.getObject()
								.getServiceAdapter()
								.bookLicenceConsumed(
										UserController
												.getInstance(
														KitabooBookCollectionActivity.this)
												.getUserVO().getToken(),
										tmpBook.getBookID(),
										tmpBook.getBookType().toString()
												.equalsIgnoreCase("DEFAULT") ? "ANDROID" : tmpBook
												.getBookType().toString(),
										new IServiceResponseListener() {

											@Override
											public void requestErrorOccured(
													ServiceException exeption) {

												tmpBook.setCurrentState(BookState.UNZIPPED);

												mPerformPostDownloadTask = new PerformPostDownloadTask();
												mPerformPostDownloadTask
														.execute(tmpBook);
												mCalculateFileSize = new CalculateFileSize(
														KitabooBookCollectionActivity.this,
														new CalculateSizeCompleteListener() {

															@Override
															public void filesSizeCalculated(
																	String fileSize) {
																mCategoryExpandableAdapter
																		.invalidatePreviewLayout(fileSize);
															}
														});
												mCalculateFileSize
														.execute(tmpBook);

												refreshBooksInUnDownloadAdapter();

												// Check what sort of error came
												// here
												if (exeption != null) {
													// Only the first invalid-field entry is read. Code
													// 103 with auto log-off shows the session-expired
													// alert; 103 without it requests a token refresh
													// that reports back to this same listener. An error
													// on the refresh request itself shows the
													// session-expired toast, and any other code shows
													// its mapped message followed by the
													// book-unavailable toast.
													ServiceException exceptionObj = exeption;
													// error 103: session expired
													// or refresh token; otherwise
													// show a toast
													if (exceptionObj
															.getInvalidFields() != null
															&& !exceptionObj
																	.getInvalidFields()
																	.isEmpty()) {
														Set<Map.Entry<String, Integer>> entry = exceptionObj
																.getInvalidFields()
																.entrySet();
														Iterator<Map.Entry<String, Integer>> itr = entry
																.iterator();
														Map.Entry<String, Integer> e = null;
														e = itr.next();
														if (UserController
																.getInstance(
																		KitabooBookCollectionActivity.this)
																.getUserSettings()
																.getIsAutoLogOffEnabled()
																&& e.getValue()
																		.intValue() == 103) {
															showSessionExpiredAlert();
														} else if (e
																.getValue()
																.intValue() == 103) {
															KitabooServiceAPI
																	.getObject()
																	.getServiceAdapter()
																	.refreshUserToken(
																			UserController
																					.getInstance(
																							KitabooBookCollectionActivity.this)
																					.getUserVO()
																					.getToken(),
																			exeption.getResponseRequestType()
																					.toString(),
																			this);
														} else if (exceptionObj
																.getResponseRequestType()
																.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
															DialogUtils
																	.displayToast(
																			KitabooBookCollectionActivity.this,
																			getResources()
																					.getString(
																							R.string.alert_session_expired),
																			Toast.LENGTH_SHORT,
																			Gravity.CENTER);
														} else {
															if (e != null
																	&& e.getValue() != null)
																DialogUtils
																		.displayToast(
																				KitabooBookCollectionActivity.this,
																				Utils.getMessageForError(
																						KitabooBookCollectionActivity.this,
																						e.getValue()
																								.intValue()),
																				Toast.LENGTH_LONG,
																				Gravity.CENTER);
															DialogUtils
																	.displayToast(
																			KitabooBookCollectionActivity.this,
																			getResources()
																					.getString(
																							R.string.ERROR_BOOK_UNAVAILABLE),
																			Toast.LENGTH_SHORT,
																			Gravity.CENTER);

														}
													}
												}
											}

											@Override
											public void requestCompleted(
													IServiceResponse response) {

												tmpBook.setCurrentState(BookState.UNZIPPED);

												mPerformPostDownloadTask = new PerformPostDownloadTask();
												mPerformPostDownloadTask
														.execute(tmpBook);
												mCalculateFileSize = new CalculateFileSize(
														KitabooBookCollectionActivity.this,
														new CalculateSizeCompleteListener() {

															@Override
															public void filesSizeCalculated(
																	String fileSize) {
																mCategoryExpandableAdapter
																		.invalidatePreviewLayout(fileSize);
															}
														});
												mCalculateFileSize
														.execute(tmpBook);

												// A token refresh started from the error path reuses
												// this listener, so its reply lands here, where the
												// post-download work above runs again and the new
												// user record is saved to the database.
												if (response
														.getResponseRequestType()
														.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
													RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
													DBController
															.getInstance(
																	KitabooBookCollectionActivity.this)
															.getManager()
															.updateUserToken(
																	responseObj
																			.getUserVO());
												}

											}
										});
					}

				} else {

					mPerformPostDownloadTask = new PerformPostDownloadTask();
					mPerformPostDownloadTask.execute(tmpBook);
					mCalculateFileSize = new CalculateFileSize(
							KitabooBookCollectionActivity.this,
							new CalculateSizeCompleteListener() {
								@Override
								public void filesSizeCalculated(String fileSize) {
									mCategoryExpandableAdapter
											.invalidatePreviewLayout(fileSize);
								}
							});
					mCalculateFileSize.execute(tmpBook);
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void downloadIntrrupted(IDownloadable sender) {

	}

	/**
	 * Resets every piece of shelf state tied to the user: drawer row, the single-category counter,
	 * the Others category, the inherited flags and collections, and the adapter's search text and
	 * data. It then dismisses the inherited sign-out popup, restores the bundled logo, deletes the
	 * cached client logo, hides the drawer indicator and opens the login screen.
	 */
	@Override
	public void onSignOut() {
		mSelectedCategoryPosition = 0;
		count = 0;
		othersCategoryVO = null;
		FLAG_BOOK_NOT_AVAILABLE = false;
		mIsLogin = false;
		userSetting(mIsLogin);

		mUsercategoriesColl.clear();
		mDownlodablebookColl.clear();
		mCategoryExpandableAdapter.clearSearchText();

		if (mCategoryExpandableAdapter != null) {

			mCategoryExpandableAdapter.setData(new ArrayList<UserCategoryVO>(),
					this);

			mCategoryExpandableAdapter.setSelectedPosition(-1, null);
			mCategoryExpandableAdapter.notifyDataSetChanged();
		}

		if (mSignOutPopup != null) {
			mSignOutPopup.dismiss();
		}

		resetlogo();

		mDrawerToggle.setDrawerIndicatorEnabled(false);

		openLoginActivity();

	}

	/**
	 * Uses the path built by the last setBookShelfLogo; deleting the file means the next user does
	 * not see the previous client's cached logo.
	 */
	private void resetlogo() {
		mImgLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.logo));
		File file = new File(Constants.CLIENT_LOGO_PATH);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * LoginScreen_V2 chooses the login screen; NEW_TASK with CLEAR_TASK starts it as the root of a
	 * cleared task, so Back cannot return to this shelf.
	 */
	private void openLoginActivity() {
		Intent login = null;
		if (getApplicationContext().getResources().getBoolean(
				R.bool.LoginScreen_V2))
			login = new Intent(this, NewLoginScreen.class);
		else
			login = new Intent(this, LoginActivity.class);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onHelp() {

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * Passes the new configuration to the drawer toggle and dismisses the inherited sign-out popup
	 * if one exists.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);


		if (mSignOutPopup != null) {
			mSignOutPopup.dismiss();
		}


	}

	/**
	 * The toolbar's home item toggles the drawer only for a logged-in user; otherwise every item
	 * goes straight to the base handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(mIsLogin){
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
		}
		else
			return super.onOptionsItemSelected(item);
	}

	/**
	 * After the base update, shows the drawer indicator and switches the button to the access-code
	 * glyph.
	 */
	@Override
	public void userUpdated(boolean isLogin, boolean isFromService) {
		super.userUpdated(isLogin, isFromService);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		enableIconsOnLogin();
	}

	/**
	 * Re-enables and un-dims the refresh button that its click disabled, then hands the work to
	 * BooksUpdatedTask. SERIAL_EXECUTOR runs tasks one at a time in submission order, so two of
	 * these tasks never run their background parts at once.
	 */
	@Override
	public void booksUpdated(boolean isFromservice) {

			mRefreshButton.setEnabled(true);
			mRefreshButton.setAlpha((float) 1);

		try {
			new BooksUpdatedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, isFromservice);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Background part of booksUpdated. It runs the base booksUpdated, the category table update
	 * for service data, and the base updateShelf, in that order, then rebuilds the visible shelf
	 * on the UI thread.
	 */
	private class BooksUpdatedTask extends AsyncTask<Boolean, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Boolean... params) {
			Log.d("BookShelf","doInBackground");
			boolean isFromservice = params[0];
			// Calling the base booksUpdated through the outer class's super skips this activity's
			// override, which would otherwise start another task and loop without end.
			KitabooBookCollectionActivity.super.booksUpdated(isFromservice);
			if(isFromservice)
				updateOrAddCategories();
			KitabooBookCollectionActivity.super.updateShelf();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			Log.d("BookShelf","onPostExecute");
			// After a camera result, onShelfUpdatedDelegate would replace the adapter data with
			// the full sorted shelf and overwrite the single-book result placed by
			// onActivityResult (request 100). isFromCamera is cleared again by the next view click
			// or drawer category pick.
			// As on the phone shelf, a list that another update task is rebuilding at this moment
			// is left to that task's own redraw.
			try {
				if(!isFromCamera)
					onShelfUpdatedDelegate();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Groups every book of the book manager by category name, giving books without a name the
	 * default category name first, and passes the groups with the user id to the database to add
	 * or update categories. Example: books A (Math), B (no name) and C (Math) give Math with [A,
	 * C] and the default name with [B]. The books' category names are changed in place.
	 */
	private void updateOrAddCategories() {
		Hashtable<String, ArrayList<IBook>> catNames = new Hashtable<String, ArrayList<IBook>>();
		for (IBook book : UserController.getInstance(this).getBookManager()
				.getBookCollection()) {

			if (TextUtils.isEmpty(book.getCategoryName()))
				book.setCategoryName(getResources().getString(
						R.string.default_category_name));
			if (book.getCategoryName() != null) {
				if (!catNames.containsKey(book.getCategoryName())) {
					ArrayList<IBook> booklist = new ArrayList<IBook>();
					catNames.put(book.getCategoryName(), booklist);
					booklist.add(book);
				} else {
					catNames.get(book.getCategoryName()).add(book);
				}
			}
		}

		Iterator<Map.Entry<String, ArrayList<IBook>>> iterator = catNames.entrySet()
				.iterator();

		DBController.getInstance(getApplicationContext()).getManager()
				.updateOrAddCategories(iterator,
						UserController.getInstance(getApplicationContext())
								.getUserVO().getUserID());

	}

	/**
	 * Central click handler; any click ends camera mode. The profile icon toggles the profile
	 * popup, refresh reloads online, search toggles the search box, and the access-code button
	 * opens the sign-out popup or the access-code dialog. The redeem text and the AR button are
	 * tested in a second chain after the first one.
	 */
	@Override
	public void onClick(final View v) {
		int id = v.getId();
		isFromCamera = false;

		// The pressed profile icon is filled with the reader icon colour, or with the main colour
		// resource when is_mpo_enable is set, and its glyph turns white.
		if (v == mcircleImageView1) {
			mcircleImageView1.setBackgroundDrawable(Utils
					.getRectAngleDrawable(
							Color.parseColor(UserController.getInstance(this)
									.getUserSettings().get_reader_icon_color()),
							new float[] { 2, 2, 2, 2, 2, 2, 2, 2 }, 3, Color
									.parseColor(UserController.getInstance(this)
											.getUserSettings()
											.get_reader_icon_color())));

			if (getResources().getBoolean(
							com.rentalio.bookreader.R.bool.is_mpo_enable)) {
				mcircleImageView1.setBackgroundDrawable(Utils
						.getRectAngleDrawable(getResources().getColor(
								com.rentalio.bookreader.R.color.kitaboo_main_color), new float[] { 2, 2, 2,
								2, 2, 2, 2, 2 }, 3, Color.parseColor(UserController.getInstance(this)
								.getUserSettings().get_reader_icon_color())));
				
			}

			mcircleImageView1.setTextColor(Color.WHITE);

			mDrawerLayout.closeDrawers();

			if (mSearchBox.getVisibility() == View.VISIBLE) {
				mSearchBox.setVisibility(View.GONE);
				
				mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
				mBtnSearch.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
				mBtnSearch.setTextColor(Color.parseColor(UserController
						.getInstance(this).getUserSettings().getBookShelfIconsColor()));
			}
			// A tap while the popup is showing dismisses it; otherwise a new popup is inflated and
			// configured on every open.
			if (mSignOutShowPopup != null && mSignOutShowPopup.isShowing()) {
				mSignOutShowPopup.dismiss();
				mSignOutShowPopup = null;
			} else {
				// metrics.density is truncated to an int, so a density of 1.5 gives 1. The popup
				// is 600 px wide unless mobile data is off and the truncated density is at most 1,
				// which gives 300 px.
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int densityDpi = (int) metrics.density;

				LayoutInflater m_inflater = LayoutInflater.from(this);
				View circleImageView1 = m_inflater.inflate(
						R.layout.profilesetting_popup, null);

				int width = 600;

				if (Utils.isMobileData(this) || densityDpi > 1) {
					width = 600;
				} else
					width = 600 / 2;

				mSignOutShowPopup = new PopupWindow(circleImageView1, width,
						LayoutParams.WRAP_CONTENT);

				mSignOutShowPopup.setOutsideTouchable(true);
				Utils.hideKeyboard(this, mBtnSearch);

				// A non-null background lets PopupWindow dismiss on an outside touch on older
				// platform levels, which setOutsideTouchable alone does not.
				mSignOutShowPopup.setBackgroundDrawable(new BitmapDrawable());
				// Dismissal by any route returns the profile icon to a transparent background and
				// the shelf icon colour.
				mSignOutShowPopup.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						mcircleImageView1.setBackgroundDrawable(null);
						mcircleImageView1.setBackgroundColor(Color.TRANSPARENT);

						mcircleImageView1
								.setTextColor(Color.parseColor(UserController
										.getInstance(
												KitabooBookCollectionActivity.this)
										.getUserSettings()
										.getBookShelfIconsColor()));
					}
				});

				mSettingIcon = (TextView) circleImageView1
						.findViewById(R.id.settingsign);
				if(getResources().getBoolean(R.bool.show_profile_setting))
					mSettingIcon.setVisibility(View.VISIBLE);
				else
					mSettingIcon.setVisibility(View.GONE);

				mainHeaderPopUp = (RelativeLayout) circleImageView1
						.findViewById(R.id.mainHeaderPopup);
				mUserProfilePic = (CircleImageView) circleImageView1
						.findViewById(R.id.circleImageInPopup);
				mUserProfilePic.setImage(UserController
						.getInstance(getApplicationContext()).getUserVO()
						.getProfilePic(),
						UserController.getInstance(getApplicationContext())
								.getUserVO().getUserID()
								+ "", true);
				mainHeaderPopUp
						.setBackgroundDrawable(Utils.getRectAngleDrawable(
								Color.WHITE, new float[] { 40, 40, 40, 40, 40,
										40, 40, 40 }, 2, Color.parseColor(UserController
										.getInstance(this).getUserSettings().getBookShelfIconsColor())));


				mSettingIcon.setTextColor(Color.parseColor(mUserSettingVO
						.getSideMenuProfileSettingIconColor()));
				mSettingIcon.setTextColor(getResources().getColor(
						R.color.analytics_component_heading_color));
				// Opens profile settings and closes the popup, so returning to the shelf does not
				// show it again.
				mSettingIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								KitabooBookCollectionActivity.this,
								ProfileSetting.class);
						startActivity(intent);

						closePopUp();

					}
				});
				mTxtviewUserName = (TextView) circleImageView1
						.findViewById(R.id.txtviewUserName);
				mTxtviewUserName.setTypeface(customTypeFace);

				mTxtRedeemCode = (TextView) circleImageView1
						.findViewById(R.id.txtRedeemCode);
				
				if(getResources().getBoolean(R.bool.show_profile_setting))
					mSettingIcon.setVisibility(View.VISIBLE);
				else
					mSettingIcon.setVisibility(View.GONE);

				if(getResources().getBoolean(R.bool.show_bookshelf_access_code))
					mTxtRedeemCode.setVisibility(View.VISIBLE);
				else
					mTxtRedeemCode.setVisibility(View.GONE);
				
				mTxtviewUserName.setText(UserController
						.getInstance(getApplicationContext()).getUserVO()
						.getDisplayName());

				mTxtviewUserName.setTextColor(Color.parseColor(mUserSettingVO
						.getSideMenuHeaderTitleColor()));

				mTxtRedeemCode.setTextColor(getResources().getColor(
						R.color.analytics_component_heading_color));
				// The redeem text uses this activity as its listener, so its taps reach the
				// txtRedeemCode branch below.
				mTxtRedeemCode.setOnClickListener(this);

				try {

						// Centres the popup under the view: popStart is the view's left edge minus
						// half fib_pop_width plus half the view width. Example: a view at x 1000,
						// 40 wide, with a pop width of 300 gives 1000 - (150 - 20) = 870. When
						// popStart plus the thumb dimension passes the screen width the popup
						// shifts left by the overflow; a negative popStart shifts it right by that
						// amount; otherwise API 19 and up use the overload with a gravity
						// argument.
						int[] location = new int[2];
						v.getLocationOnScreen(location);

						int popStart = location[0]
								- ((int) getResources().getDimension(
										R.dimen.fib_pop_width) / 2 - v.getWidth() / 2);
						int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

						int windowWidth = popStart
								+ (int) getResources()
										.getDimension(
												R.dimen.seekbar_thumb_size_dimen);

						int height = (int) getResources().getDimension(
								R.dimen.seekbar_thumb_size_dimen);

						if (windowWidth > screenWidth) {
							mSignOutShowPopup
									.showAsDropDown(
											v,
											-(windowWidth - screenWidth),
											(int) getResources()
													.getDimension(
															R.dimen.seekbar_thumb_size_dimen));
						} else if (popStart < 0) {
							mSignOutShowPopup
									.showAsDropDown(
											v,
											-popStart,
											(int) getResources()
													.getDimension(
															R.dimen.seekbar_thumb_size_dimen));
						} else {

							if (Build.VERSION.SDK_INT >= 19) { // KitKat

								mSignOutShowPopup
										.showAsDropDown(
												v,
												0,
												(int) getResources()
														.getDimension(
																R.dimen.seekbar_thumb_size_dimen),
												5);
							} else {

								mSignOutShowPopup
										.showAsDropDown(
												v,
												-((int) getResources()
														.getDimension(
																R.dimen.fib_pop_width) / 2 - v
														.getWidth() / 2),
												(int) getResources()
														.getDimension(
																R.dimen.seekbar_thumb_size_dimen));
							}
						}

					mSignOutShowPopup.setOutsideTouchable(true);
					mSignOutShowPopup.setBackgroundDrawable(new BitmapDrawable());
				} catch (Exception e) {
					e.printStackTrace();
				}

				mBtnSignout = (Button) circleImageView1
						.findViewById(R.id.btnSignOut);
				mBtnSignout.setTextColor(Color.parseColor(mUserSettingVO
						.getSideMenuSignOutColor()));
				mBtnSignout.setTypeface(customTypeFace);
				mBtnSignout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears the download-all queue and stops running downloads before asking.
						// During a data sync or without a connection the sync-warning dialog is
						// shown, otherwise the plain sign-out question; both sign out the same way
						// on yes.
						if (DownloadController.getInstance(KitabooBookCollectionActivity.this)
								.getDownloadManager().isRunning()) {
							DownloadController.getInstance(KitabooBookCollectionActivity.this)
									.getDownloadAllManager().clearDownloadAllQueue();
							DownloadController.getInstance(KitabooBookCollectionActivity.this)
									.getDownloadManager().stopAllDownloads();
						}

						closePopUp();

						if (Constants.DATASYNCING) {
							showdilogsync();
						} else if (!com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(getApplicationContext())) {
							showdilogsync();
						} else {
							showdilog();
						}

					}
				});

			}

		} else if (v == mRefreshButton) {


			// The button stays disabled and dimmed until booksUpdated re-enables it, so repeated
			// taps cannot start overlapping reloads.
			if (Utils.isOnline(this)) {

				mRefreshButton.setEnabled(false);
				mRefreshButton.setAlpha((float) 0.5);
				updatebookShelf(true);
			} else {
				DialogUtils.displayToast(
						this,
						getResources().getString(
								R.string.network_not_available_msg),
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}

		} else if (v == mBtnSearch) {

			// The drawer is closed only when the access-code control is configured to show.
			if (isVisible(View.VISIBLE) == View.VISIBLE) {
				mDrawerLayout.closeDrawers();
			}

			if (mSignOutShowPopup != null && mSignOutShowPopup.isShowing()) {
				mSignOutShowPopup.dismiss();
			}

			// Closing search: with no submitted query the full shelf is restored, while a retained
			// query leaves the filtered shelf on screen with the box hidden.
			if (mSearchBox.getVisibility() == View.VISIBLE) {

				if (mSearchText.isEmpty()) {
				onShelfUpdatedDelegate();
					mCategoryExpandableAdapter.hidePreviewLayout();
				}

				mSearchBox.setVisibility(View.INVISIBLE);
				mEditSearchLayout.setVisibility(View.GONE);
			
				Utils.hideKeyboard(this, mBtnSearch);
				
				
				mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
				
				
				
				mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
				
				mBtnSearch
						.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
				mBtnSearch.setTextColor(Color.parseColor(UserController
						.getInstance(this).getUserSettings()
						.getBookShelfIconsColor()));
				
			} else {

				/*
				 * Search is not opened while the bookshelf is reloading.
				 */
				if (isBookshelfRefreshing) {
					DialogUtils.displayToast(this,
							"Please wait while bookshelf is re-loading ",
							Toast.LENGTH_SHORT, Gravity.BOTTOM);
					return;
				}

				mEditSearchLayout.setVisibility(View.VISIBLE);
				mSearchBox.setVisibility(View.VISIBLE);

				mSearchBox.setFocusable(true);
				mSearchBox.requestFocusFromTouch();

				// ignoreUpdateShelf is raised before the text is reset because each setText fires
				// the TextWatcher in setListeners. While it is true, the watcher only resets focus
				// and keyboard, and skips hiding the preview and reloading the shelf. It drops
				// back to false right after, so a later clear by the user reloads the shelf again.
				ignoreUpdateShelf = true;
				if (mSearchText.isEmpty()) {
					mSearchBox.setText(" ");
					mSearchBox.setText("");
				} else {
					mSearchBox.setText(mSearchText);
					// Puts the cursor after the restored query so typing continues at its end.
					mSearchBox.setSelection(mSearchBox.getText().length());
				}
				ignoreUpdateShelf = false;
				Utils.showKeyboard(this, mSearchBox);

				mBtnSearch.setBackgroundDrawable(Utils.getRectAngleDrawable(
						Color.parseColor(UserController.getInstance(this)
								.getUserSettings().getBookShelfIconsColor()),
						new float[] { 2, 2, 2, 2, 2, 2, 2, 2 }, 3, Color
								.parseColor(UserController.getInstance(this)
										.getUserSettings()
										.getBookShelfIconsColor())));

				mBtnSearch.setTextColor(Color.WHITE);

				// Sets the cursor drawable through TextView's private mCursorDrawableRes field by
				// reflection; if the lookup or the write fails, the exception is dropped and the
				// default cursor stays.
				try {
					Field f = null;
					f = TextView.class.getDeclaredField("mCursorDrawableRes");
					f.setAccessible(true);
					f.set(mSearchBox, R.drawable.cursor);
				} catch (Exception e) {
				}
			}

		} else if (id == R.id.btnaccesscode) {
			// The button's current glyph decides the action: the login glyph opens the sign-out
			// popup for a logged-in user, any other glyph opens the access-code dialog after
			// closing the drawer. Both are refused with a toast while a download runs.
			if (((Button) v).getText().toString()
					.equals(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT)) {
				if (mIsLogin) {
					if (!DownloadController.getInstance(this)
							.getDownloadManager().isRunning()) {
						exitBookshelfSearchEditMode();
						showSignoutPopup(mBtnLoginAndAccessCode);
					} else {
						DialogUtils.displayToast(this,
								getResources().getString(
										R.string.msg_progress_when_downloading),
								Toast.LENGTH_SHORT, Gravity.CENTER);
					}
				}
			} else {
				mDrawerLayout.closeDrawers();
				if (!DownloadController.getInstance(this).getDownloadManager()
						.isRunning()) {
					exitBookshelfSearchEditMode();
					showAccessCodeDialog();
					refreshAdapters();
				} else {
					DialogUtils.displayToast(this,
							getResources().getString(
									R.string.msg_progress_when_downloading),
							Toast.LENGTH_SHORT, Gravity.CENTER);
				}
			}

		}

		// The redeem text follows the same rules as the access-code button, compared on its own
		// text, and then closes the profile popup.
		if (id == R.id.txtRedeemCode) {
			if (((TextView) v).getText().toString()
					.equals(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT)) {
				if (mIsLogin) {
					if (!DownloadController.getInstance(this)
							.getDownloadManager().isRunning()) {
						exitBookshelfSearchEditMode();
						showSignoutPopup(mBtnLoginAndAccessCode);
					} else {
						DialogUtils.displayToast(this,
								getResources().getString(
										R.string.msg_progress_when_downloading),
								Toast.LENGTH_SHORT, Gravity.CENTER);
					}
				}
			} else {
				mDrawerLayout.closeDrawers();
				if (!DownloadController.getInstance(this).getDownloadManager()
						.isRunning()) {
					exitBookshelfSearchEditMode();
					showAccessCodeDialog();
					refreshAdapters();
				} else {
					DialogUtils.displayToast(this,
							getResources().getString(
									R.string.msg_progress_when_downloading),
							Toast.LENGTH_SHORT, Gravity.CENTER);
				}
			}

			if (mSignOutShowPopup != null && mSignOutShowPopup.isShowing()) {
				mSignOutShowPopup.dismiss();
				mSignOutShowPopup = null;
			}

		} 
		else if (v == mImageAr) {

			// The camera opens only in landscape with camera permission: above SDK 21
			// CameraPreviewNew, otherwise CameraPreviewOld, both under request 100. Without
			// permission it requests PERMISSIONS_CAMERA with code 4, and
			// onRequestPermissionsResult clicks this button again on a grant. mIsThroughCamera is
			// set even when only the permission was requested.
			int orientation = this.getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (ContextCompat.checkSelfPermission(KitabooBookCollectionActivity.this,
						android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

					if (Build.VERSION.SDK_INT > 21) {
						Intent intent = new Intent(this, CameraPreviewNew.class);
						startActivityForResult(intent, 100);
					} else {
						Intent intent = new Intent(this, CameraPreviewOld.class);
						startActivityForResult(intent, 100);
					}

				} else {
					ActivityCompat.requestPermissions(
							KitabooBookCollectionActivity.this,
							Constants.PERMISSIONS_CAMERA, 4);
				}

				GlobalDataManager.getInstance().setmIsThroughCamera(true);

			} else {
				DialogUtils
						.displayToast(
								this,
								"This feature can be best used in Landscape mode. Please rotate the screen",
								Toast.LENGTH_SHORT, Gravity.CENTER);
			}

		}

	}

	/**
	 * On yes, the user is logged out in the database by id before onSignOut clears the screen and
	 * the saved book positions are cleared; no does nothing. Exceptions are only printed, so a
	 * failed database logout skips onSignOut.
	 */
	private void showdilog() {
		DialogUtils.showYesNoAlert(
				mBtnSignout,
				KitabooBookCollectionActivity.this,
				mBtnSignout
						.getContext()
						.getResources()
						.getString(R.string.alert_signout_title),
				getApplicationContext()
						.getResources()
						.getString(R.string.alert_signout_message),
				new OnDialogYesNoActionListner() {

					@Override
					public void onPostiveClick(Object obj) {
						// Logged out positive
						try {

							DBController
									.getInstance(getApplicationContext())
									.getManager()
									.logoutUserByID(
											UserController
													.getInstance(
															getApplicationContext())
													.getUserVO().getUserID());

							onSignOut();
							GlobalBookPositionManager.getInstance().clear();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNegativeClick(Object obj) {

					}
				});
	}

	/**
	 * Same sign-out flow as showdilog, with the wording for a data sync in progress or a missing
	 * connection.
	 */
	private void showdilogsync() {
		DialogUtils
				.showYesNoAlert(
						mBtnSignout,
						KitabooBookCollectionActivity.this,
						mBtnSignout
								.getContext()
								.getResources()
								.getString(
										R.string.alert_signout_title_while_data_sync_going),
						getApplicationContext()
								.getResources()
								.getString(
										R.string.alert_signout_message_data_syncing),
						new OnDialogYesNoActionListner() {

							@Override
							public void onPostiveClick(Object obj) {
								// Logged out positive
								try {

									DBController
											.getInstance(
													getApplicationContext())
											.getManager()
											.logoutUserByID(
													UserController
															.getInstance(
																	getApplicationContext())
															.getUserVO()
															.getUserID());

									onSignOut();
									GlobalBookPositionManager.getInstance()
											.clear();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onNegativeClick(Object obj) {

							}
						});
	}

	/**
	 * Nulls the field after dismissing so the next profile tap creates a new popup rather than
	 * toggling one that is already gone.
	 */
	@Override
	public void closePopUp() {
		if (mSignOutShowPopup != null && mSignOutShowPopup.isShowing()) {
			mSignOutShowPopup.dismiss();
			mSignOutShowPopup = null;
		}
	}

	/**
	 * In the background, copies the updated version into the previous version unless the book
	 * ended in DOWNLOAD_ERROR. On the UI thread it stores the downloaded flag for this user, then
	 * redraws either the open inner list or the whole shelf, chosen by the innerViewClicked
	 * preference.
	 */
	private class PerformPostDownloadTask extends
			SafeAsyncTask<UserBookVO, Void, UserBookVO> {

		@Override
		protected UserBookVO doInBackground(UserBookVO... params) {

			if (params[0].getCurrentState() != BookState.DOWNLOAD_ERROR)
				params[0].setPreviousBookVersion(params[0]
						.getUpdatedBookVersion());
			return params[0];
		}

		@Override
		protected void onPostExecute(UserBookVO param) {
			super.onPostExecute(param);

			DBController
					.getInstance(KitabooBookCollectionActivity.this)
					.getManager()
					.setBookDownloaded(
							param.getBookID(),
							UserController.getInstance(
									KitabooBookCollectionActivity.this)
									.getUserVO().getUserID(), true);

			if (Utils.getSharedPreferenceBooleanValue(
					KitabooBookCollectionActivity.this, "innerViewClicked",
					false)) {
				mCategoryExpandableAdapter.notifyChildListAdapter();
			} else {

				mCategoryExpandableAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public int getPriority() {

			return 1;
		}

	}

	/**
	 * Size of the book's folder in megabytes, passed to Utils.round with 2, or 0.0 when the folder
	 * does not exist. Example: 5,767,168 bytes / 1,048,576 = 5.5.
	 */
	private double getDownloadedFileSize(UserBookVO book) {

		double fileSize = 0.0;
		String folderPath = Utils.getBookFolderPathCompat(
				book.getBookID() + "", book.getBookISBN());

		File file = new File(folderPath);
		if (file.exists()) {

			fileSize = Utils.round(FileUtils.sizeOfDirectory(new File(
					folderPath)) / (1024.0 * 1024.0), 2);
		}
		return fileSize;
	}

	/**
	 * Handles a drawer row. Row 0 shows the full sorted shelf, row 1 the downloaded filter, and
	 * row n from 2 on only category n - 2 of tempUserCategoryVOList, or nothing when that index is
	 * out of range; rows line up because the drawer inserts its two fixed rows before the same
	 * sorted order. Example: row 3 shows the second sorted category. Afterwards the book selection
	 * is cleared, the drawer redrawn and closed, and without a custom book id the list scrolls to
	 * the top.
	 */
	public class CategoryClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			isFromCamera = false;
			mSelectedCategoryPosition = position;
			GlobalDataManager.getInstance().setIsBookClicked(false);

			// The message is hidden unless the downloads row is picked while the last downloaded
			// list was empty.
			if (mSelectedCategoryPosition == 1
					&& downloadedCategoryVOList.size() <= 0) {
			} else {
				bookDownloadMessage.setVisibility(View.INVISIBLE);
			}
			// The shelf is rebuilt first, and the data chosen for the row below then replaces what
			// onShelfUpdatedDelegate set.
			updateShelf();
			onShelfUpdatedDelegate();

			if (position == 0) {
				
				// An empty sorted list is rebuilt here in case no shelf update has filled it yet.
				if (tempUserCategoryVOList.size() == 0)
					tempUserCategoryVOList = sortCollCategoryByName(mUsercategoriesColl);

				mCategoryExpandableAdapter.setData(tempUserCategoryVOList,
						KitabooBookCollectionActivity.this);
			} else if (position == 1) {
				downloadedCategoryVOList = filterDownloadedBooks("Download");
				mCategoryExpandableAdapter.setData(downloadedCategoryVOList,
						KitabooBookCollectionActivity.this);
				if (downloadedCategoryVOList.size() == 0) {
					bookDownloadMessage.setVisibility(View.VISIBLE);
					bookDownloadMessage.setText(getResources().getString(
							R.string.no_downloaded_books));
				}
			} else {
				ArrayList<UserCategoryVO> coll = new ArrayList<UserCategoryVO>();
				if (tempUserCategoryVOList.size() == 0)
					tempUserCategoryVOList = sortCollCategoryByName(mUsercategoriesColl);
				if (tempUserCategoryVOList != null)
					if (tempUserCategoryVOList.size() > (position - 2))
						coll.add(tempUserCategoryVOList.get(position - 2));

				mCategoryExpandableAdapter.setData(coll,
						KitabooBookCollectionActivity.this);
			}
			refreshAdapters();
			mCategoryBookAdapter.notifyDataSetChanged();
			mDrawerLayout.closeDrawers();

			if (customBookID == null) {
				mExpandedList.smoothScrollToPosition(0);
				mExpandedList.setSelection(0);
			}
		}

	}

	/**
	 * View holder for a drawer row: the category name, a selection shade and a glyph rendered in
	 * the icon font.
	 */
	static class CategoryHolder {
		public TextView categoryText;
		public View shadeView;
		public TextView categorySpace;

	}

	/**
	 * Drawer list built once, in the constructor, from a sorted copy of the categories with
	 * non-null names, preceded by two synthetic rows: all items with id -1 at index 0 and
	 * downloads with id -2 at index 1. Example: [Math, My Collection] becomes [All, Downloads, My
	 * Collection, Math]. onShelfUpdatedDelegate replaces the whole adapter instead of updating it.
	 */
	public class CategoryBookAdapter extends BaseAdapter implements Filterable {

		private ArrayList<UserCategoryVO> mColl = new ArrayList<UserCategoryVO>();

		public CategoryBookAdapter() {

			for (UserCategoryVO _vo : mUsercategoriesColl) {
				if (_vo.getCatagoryName() != null) {
					mColl.add(_vo);
				}

			}
			mColl = sortCollCategoryByName(mColl);

			UserCategoryVO allItemsVo = new UserCategoryVO();
			allItemsVo.setCategoryName(getResources().getString(
					R.string.bookshelf_category_default_category));
			allItemsVo.setCategoryId(-1L);

			mColl.add(0, allItemsVo);

			UserCategoryVO downloadtemsVo = new UserCategoryVO();

			downloadtemsVo.setCategoryName((getResources()
					.getString(R.string.bookshelf_category_download)));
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
			return mColl.get(position).hashCode();
		}

		/**
		 * Recycles rows through the holder. Every bind reapplies colour, size and font from the
		 * settings, because a recycled row may still carry another row's styling. Rows matching
		 * the default category constant or the all-items name show the all-items label, the
		 * downloads row shows the download glyph, and others show their own name in the item
		 * colour. The row equal to mSelectedCategoryPosition gets the shade and the selected
		 * background.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryHolder holder;
			if (convertView == null) {
				holder = new CategoryHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.drawer_category_list_item, parent, false);

				holder.categoryText = (TextView) convertView
						.findViewById(R.id.categoryName);
				holder.shadeView = convertView
						.findViewById(R.id.categoryShade);
				holder.categorySpace = (TextView) convertView
						.findViewById(R.id.space);

				holder.categoryText.setTextSize(20);
				holder.categorySpace.setVisibility(View.INVISIBLE);
				holder.categorySpace.setTypeface(typeFace);
				holder.categorySpace.setAllCaps(false);
				holder.categorySpace
						.setTextColor(getResources().getColor(
								R.color.kitaboo_main_color));
				holder.categorySpace.setTextSize(28);

				holder.shadeView.setBackgroundResource(R.drawable.shade_background);
				holder.shadeView.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (CategoryHolder) convertView.getTag();
			}

			holder.categoryText.setTextColor(Color.parseColor(mUserSettingVO
					.getSideMenuHeaderTitleColor()));
			// The font size setting is parsed as a whole number of sp, so it has to be a plain
			// integer string; Integer.parseInt throws NumberFormatException otherwise.
			holder.categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer
					.parseInt(mUserSettingVO.getSideMenuCategoryItemFontSize()));

			if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
				holder.categoryText.setTypeface(customTypeFace);
			}

			if (mColl.size() > 0) {
				if (mColl.get(position).getCatagoryName()
						.equalsIgnoreCase(Constants.DEFAULT_BOOK_CATEGORY)) {
					holder.categorySpace
							.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
					holder.categoryText.setText(getResources().getString(
							R.string.bookshelf_category_default_category));
					holder.categorySpace.setVisibility(View.INVISIBLE);
				} else if (mColl
						.get(position)
						.getCatagoryName()
						.equalsIgnoreCase(
								getResources()
										.getString(
												R.string.bookshelf_category_default_category))) {
					holder.categorySpace
							.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
					holder.categoryText.setText(getResources().getString(
							R.string.bookshelf_category_default_category));
					holder.categorySpace.setVisibility(View.VISIBLE);

					holder.categoryText.setTextColor(Color
							.parseColor(mUserSettingVO
									.getSideMenuHeaderTitleColor()));

				} else if (mColl.get(position).getCatagoryName()
						.equalsIgnoreCase(getResources().getString(R.string.bookshelf_category_download))) {
					holder.categorySpace
							.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
					holder.categoryText.setText(getResources().getString(R.string.bookshelf_category_download));
					holder.categorySpace.setVisibility(View.VISIBLE);
				} else {
					holder.categoryText.setText(mColl.get(position)
							.getCatagoryName());
					holder.categorySpace.setVisibility(View.INVISIBLE);
					holder.categoryText
							.setTextColor(Color.parseColor(mUserSettingVO
									.getSideMenuCategoryItemColor()));
				}
			}

			if (mSelectedCategoryPosition == position) {
				holder.shadeView.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color
						.parseColor(mUserSettingVO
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
			return null;
		}

		public void closeSerchBox() {
		}
	}

	/**
	 * Only moves the highlight; the drawer shows it on its next redraw.
	 */
	public void setSelectedPosition(int position) {
		this.mSelectedCategoryPosition = position;
	}

	/**
	 * Only successful results are handled. Codes 1 and 3 send video page tracking for the
	 * adapter's selected book, mark the reader closed, close the drawer and reload the logo; 1002
	 * does the same without tracking. Code 100 is the camera result: with "finishActivity" it
	 * narrows the shelf to the globally selected book, and for a thumbnail click also opens or
	 * downloads that book. The base class receives every result afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case 1:
				GlobalDataManager.getInstance().setBookReaderOpen(false);
				KitabooServiceAPI
						.getObject()
						.getServiceAdapter()
						.videoPageTracking(
								mCategoryExpandableAdapter.getmSelBook(),
								UserController.getInstance(
										KitabooBookCollectionActivity.this)
										.getUserVO(),
								KitabooBookCollectionActivity.this);
				mDrawerLayout.closeDrawers();

				setBookShelfLogo();
				break;

			case 3:
				GlobalDataManager.getInstance().setBookReaderOpen(false);
				KitabooServiceAPI
						.getObject()
						.getServiceAdapter()
						.videoPageTracking(
								mCategoryExpandableAdapter.getmSelBook(),
								UserController.getInstance(
										KitabooBookCollectionActivity.this)
										.getUserVO(),
								KitabooBookCollectionActivity.this);
				mDrawerLayout.closeDrawers();

				setBookShelfLogo();
				break;

			case 100:

				isFromCamera = true;

				// The camera screen has to return an intent with a result extra; a null intent or
				// missing extra throws here.
				if (data.getStringExtra("result").equalsIgnoreCase(
						"finishActivity")) {
					
					if (GlobalDataManager.getInstance().mIsThroughCamera()) {
						tempUserCameraVOList = searchForBook(String
								.valueOf(GlobalDataManager.getInstance().getCurrentSelectedBookId()));
						mCategoryExpandableAdapter.setData(
								tempUserCameraVOList, this);
						mCategoryExpandableAdapter.notifyDataSetChanged();
						GlobalDataManager.getInstance().setmIsThroughCamera(
								false);
					}

					if (GlobalDataManager.getInstance()
							.isFromBookThumbClick()) {
						tempUserCameraVOList = searchForBook(String
								.valueOf(GlobalDataManager.getInstance()
										.getCurrentSelectedBookId()));
						mCategoryExpandableAdapter.setData(
								tempUserCameraVOList, this);
						mCategoryExpandableAdapter.notifyDataSetChanged();
						openBookOrDownload(
								mExpandedList,
								GlobalDataManager.getInstance()
										.getCurrentSelectedBookId());
						GlobalDataManager.getInstance().setIsFromBookThumbClick(
								false);
					}
				}
				break;

			case 1002:
				GlobalDataManager.getInstance().setBookReaderOpen(false);

				mDrawerLayout.closeDrawers();

				setBookShelfLogo();
				break;


			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Code 4 is the camera request from the AR button: when the first two results are granted the
	 * button is clicked again; otherwise, when no rationale should be shown, which is the case
	 * after a permanent denial, an alert explains that the camera permission was not granted. Code
	 * 2 handles storage the same way. Any other code goes to the shelf adapter's preview. Both
	 * checked codes read two results, so their permission arrays have to hold at least two
	 * entries.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 4) {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				mImageAr.callOnClick();
			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(
					this, Constants.PERMISSIONS_CAMERA[0])) {

				DialogUtils
						.showOKAlert(
								mRefreshButton,
								1,
								KitabooBookCollectionActivity.this,
								getResources().getString(
										R.string.permission_request),
								getResources()
										.getString(
												R.string.camera_permission_not_granted),
								null);
			}
		} else if (requestCode == 2) {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {

				DialogUtils
						.showOKAlert(
								new View(this),
								1,
								KitabooBookCollectionActivity.this,
								getResources().getString(
										R.string.permission_request),
								"Permission Granted. Now you can continue using the app.",
								null);

			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(
					KitabooBookCollectionActivity.this, Constants.PERMISSIONS_STORAGE[1])) {

				DialogUtils
						.showOKAlert(
								new View(this),
								1,
								KitabooBookCollectionActivity.this,
								getResources().getString(
										R.string.permission_request),
								getResources()
										.getString(
												R.string.storage_permission_not_granted),
								null);
			}
		} else {
			if (mCategoryExpandableAdapter != null)
				mCategoryExpandableAdapter.updatePermissionInPreview(
						requestCode, permissions, grantResults);
		}

	}

	/**
	 * Same grouping as filterDownloadedBooks, but keeps only books whose id equals the text parsed
	 * as a long; onActivityResult calls it with the globally selected book id after a camera
	 * result. Example: "42" keeps book 42 alone, or inside a clone of itself when it belongs to a
	 * multi-book collection. A non-numeric text makes Long.parseLong throw NumberFormatException
	 * at the first book compared.
	 */
	private ArrayList<UserCategoryVO> searchForBook(String searchText) {

		ArrayList<UserCategoryVO> userCategoryList = new ArrayList<UserCategoryVO>();

		mCategoryExpandableAdapter.hidePreviewLayout();

		ArrayList<UserBookVO> newList;
		for (UserCategoryVO category : mUsercategoriesColl) {
			ArrayList<UserBookVO> bookList = new ArrayList<UserBookVO>(
					category.getCategoryBooks());

			newList = new ArrayList<UserBookVO>();
			IBook tempBook = null;
			// loop through all books

			for (UserBookVO book : bookList) {
				if (book.getBookCollections().size() > 1) {
					// get individual copy of book from Collection

					ArrayList<UserBookVO> newListCollection;
					newListCollection = new ArrayList<UserBookVO>();
					for (IBook tempBookCollection : book.getBookCollections()) {
						if (tempBookCollection.getBookID() == Long
								.parseLong(searchText)) {
							tempBook = tempBookCollection;
							newListCollection.add((UserBookVO) tempBook);
						}
					}

					ArrayList<IBook> coll = new ArrayList<IBook>();
					if (newListCollection.size() > 0) {
						UserBookVO newColl = (UserBookVO) newListCollection
								.get(0).clone();

						for (int i = 0; i < newListCollection.size(); i++) {
							coll.add(newListCollection.get(i));
						}
						newColl.setBookCollections(coll);
						newList.add(newColl);
					}

				} else {
					if (book.getBookID() == Long.parseLong(searchText)) {
						tempBook = book;
						newList.add((UserBookVO) tempBook);
					}
				}
			}

			if (newList.size() > 0) {
				mCategoryBookAdapter.notifyDataSetChanged();

				UserCategoryVO newCategory = new UserCategoryVO();
				category.clone(newCategory);
				newCategory.setCategoryBooks(newList);
				userCategoryList.add(newCategory);
			}

		}
		return userCategoryList;

	}
}
