/*
 * Base activity for the bookshelf screens: it builds the shelf's category rows and book list,
 * fills the shared settings object from a bundled theme JSON, starts, queues and resumes book
 * downloads, and reacts to user, book, setting and service callbacks. init creates the shelf
 * helper, keyboard manager and preferences that the add-category popup, the keyboard helpers and
 * the settings response use, so it must run before them. initView sets the layout, registers this
 * activity as a listener on the shared user, book and settings objects, and decides between
 * logged-in and not-logged-in state. A successful user update leads to a book-list request; its
 * reply arrives in requestCompleted, then booksUpdated rewraps the collection and calls the
 * subclass hooks. Book taps go through onBookClicked, which either reports a ready book through
 * downloadCompleted or fetches a download URL and queues the book; shared state includes
 * mDownlodablebookColl, mUsercategoriesColl, mIsLogin and _customBookID.
 */
package com.rentalio.kitaboocloud.abstracts;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.camera.interfaces.ProfilePicStatus;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.AlphanumComparator;
import com.rentalio.kitaboo.constants.utils.ThemeColorConstant;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.LoginActivity;
import com.rentalio.kitaboocloud.NewLoginScreen;
import com.rentalio.kitaboocloud.NewRegistrationActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.RegistrationActivity;
import com.rentalio.kitaboocloud.SplashScreenActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.dialogs.AccessCodeDialog;
import com.rentalio.kitaboocloud.dialogs.SignoutDialog;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IActivity;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import com.rentalio.kitaboocloud.listeners.BookUpdatedListener;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
import com.rentalio.kitaboocloud.listeners.SettingUpdateListener;
import com.rentalio.kitaboocloud.listeners.UserUpdatedListener;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.views.BookShelfAnimation;
import com.rentalio.kitaboocloud.views.BookView;
import com.rentalio.kitaboocloud.views.ProfileSetting;
import com.rentalio.kitaboocloud.views.QuickAction;
import com.rentalio.services.abstracts.SyncAdapterFinishListener;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.background.SyncAdapter;
import com.rentalio.services.background.UnboundedBackgroudSyncService;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.kitaboo.response.UserSetttingResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base that implements the login, access-code, download, update, service, sign-out,
 * dialog and profile-picture listener interfaces, so each shelf subclass gets these callbacks
 * through the methods below and supplies the views, adapters and theme painting through the
 * abstract hooks.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends AppCompatActivity implements IActivity,AccessCodeDialog.AccessCodeListner, LoginActivity.LoginListner, NewLoginScreen.LoginListner, DownloadCompleteListener, UserUpdatedListener,
		BookUpdatedListener, SettingUpdateListener, IServiceResponseListener, SignoutDialog.SignOutListner,OnDialogOkActionListner,OnDialogYesNoActionListner, ProfilePicStatus {

	/**
	 * True once a user is logged in: read from the database in checkUserLoginOrNot and set on
	 * every successful userUpdated; updateShelf uses it to choose the user's categories and online
	 * books over the categories for user id -1 and the sdcard books.
	 */
	public boolean mIsLogin = false;
	/**
	 * Book to open on demand, from the launching intent or openBookOrDownload; 0 means none, and
	 * an empty id string in the intent leaves it at 0.
	 */
	protected long _customBookID = 0;
	/**
	 * Category rows for the shelf; updateShelf clears and rebuilds it and the add-category button
	 * appends to it, so initView must have created it before either runs.
	 */
	protected ArrayList<UserCategoryVO> mUsercategoriesColl;
	protected QuickAction mQuickAction;
	/**
	 * Synchronized view over the book manager's collection or the sdcard book list, not a copy, so
	 * books added to the backing list show up here; iterating it needs its lock, as updateShelf
	 * takes.
	 */
	protected List<IBook> mDownlodablebookColl;
	protected ProgressDialog mProgressDialog;
	protected boolean mIsRunning = false;
	/**
	 * Set by each book-list reply: true when the service returned no books, false when it returned
	 * some, and reset to false by a login reply.
	 */
	public boolean FLAG_BOOK_NOT_AVAILABLE = false;
	protected SignoutDialog mSignOutPopup;
	private PopupWindow mSignOutShowPopup;
	protected UserVO _mUserVO;
	/**
	 * Set to true when a tapped book is already present and up to date and is handed straight to
	 * downloadCompleted.
	 */
	protected boolean flag = false;
	private InputMethodManager mInputMethodManager;
	/**
	 * Last isFromService value passed to userUpdated.
	 */
	private boolean mIsFromService;
	/**
	 * Shelf helper created in init; the add-category click and the expiry cleanup call it, so init
	 * must have run first.
	 */
	private BookShelfViewHelper mShelfmodel;
	protected boolean isAdapterReloaded = false;
	protected boolean isBookshelfRefreshing = false;
	protected ArrayList<UserCategoryVO> tempUserCategoryVOList;
	private SharedPreferences _sharedpreferences;
	private LoginActivity mLoginActivity;
	private AccessCodeDialog mAccessCodeDialog;
	/**
	 * Root view searched for the BookView of _customBookID when a book is opened on demand.
	 */
	private ViewGroup parent;
	/**
	 * User agent string from a fresh WebView; a value containing "Mobile" selects the phone reader
	 * in launchBookActivity.
	 */
	private String detectDevice;
	/**
	 * Password copied into each login reply before the user data is filled from it.
	 */
	private String _password;
	/**
	 * Preferences opened in init; the user-settings reply writes the font and theme checksums
	 * through it.
	 */
	SharedPreferences mPreference;

	protected void showSignoutPopup(View anchorView){
		// Show sign-out option dropdown
		if (mSignOutPopup == null) {
			mSignOutPopup = new SignoutDialog(this);
		}
		if (!mSignOutPopup.isShowing()) {
			mSignOutPopup.initView();
			mSignOutPopup.setOnSignOut(this);
			mSignOutPopup.setData(anchorView, UserController.getInstance(this).getUserVO().getDisplayName());
			mSignOutPopup.showHidePopup(anchorView);
		}
		// Stored book positions are cleared on every call, even when the popup was already open.
		GlobalBookPositionManager.getInstance().clear();
	}

	/**
	 * Yes on this activity's own yes/no dialogs, such as the exit prompts from onBackPressed and
	 * onBackPressedFromLogin, closes the activity.
	 */
	@Override
	public void onPostiveClick(Object obj) {
		finish();
	}

	/**
	 * No on those prompts leaves the activity open.
	 */
	@Override
	public void onNegativeClick(Object obj) {

	}

	/**
	 * OK alerts that pass this activity as listener, such as the no-internet and still-downloading
	 * alerts, need no action after closing.
	 */
	@Override
	public void onOKClick(View v) {

	}

	/**
	 * A new dialog is built on each call; the field keeps the latest one so onAcccessCodeSuccess,
	 * where the accepted code arrives, can dismiss it.
	 */
	protected void showAccessCodeDialog(){
		mAccessCodeDialog = new AccessCodeDialog(this,R.style.DialogThemeColor);
		mAccessCodeDialog.setListner(this);
		mAccessCodeDialog.show();
	}

	/**
	 * True pans the window for the keyboard, false makes it adjust nothing; the add-category popup
	 * sets false while shown and its dismiss listener sets true again.
	 */
	private void adjustScreenOnKeyboardOpen(boolean adjust) {
		if (adjust) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
	}
	/**
	 * Shows the add-category popup anchored at showView and wires its add and cancel buttons; it
	 * needs init (shelf helper, keyboard manager) and initView (category list) to have run.
	 */
	protected void addCatagoryDialog(final View showView){
		mQuickAction = new QuickAction(this);
		mQuickAction.setAlertLayout(R.layout.addcatagory);
		mQuickAction.getArrowUp().setImageResource(R.drawable.category_add_arrow_up);
		mQuickAction.getArrowDown().setImageResource(R.drawable.category_add_arrow_down);
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				adjustScreenOnKeyboardOpen(true);
			}
		});
		// Failures while showing the popup or finding its views are only printed.
		try{
			mQuickAction.show(showView);
				adjustScreenOnKeyboardOpen(false);
				final EditText _editTextAddCategory = (EditText) mQuickAction.findViewById(R.id.createBox);
				final Button addButton = (Button) mQuickAction.findViewById(R.id.addButton);
			addButton.setOnClickListener(new View.OnClickListener() {

				 
				public void onClick(View v) {
					// Names are trimmed, so a name of only spaces counts as empty and gets the
					// empty-shelf toast instead of being added.
					final String shelfName = _editTextAddCategory.getText().toString().trim();
					if(shelfName.length()>0){
					// The duplicate check against the current rows is done by the shelf helper; a
					// duplicate shows a toast and leaves the popup open for another try.
					boolean catgoryNameExisted=mShelfmodel.isCategoriesExist(mUsercategoriesColl,shelfName);
					if(!catgoryNameExisted){
						
						UserCategoryVO newDao = new UserCategoryVO();
						newDao.setCategoryName(shelfName);
						newDao.setModifiedName(shelfName);
						// The category is stored for the current user first, so the new row
						// carries the database id returned by the insert.
						long categoryId = DBController.getInstance(getApplicationContext()).getManager().insertCategory(shelfName, UserController.getInstance(getApplicationContext()).getUserVO().getUserID());
						newDao.setCategoryId(categoryId);
						// The row is added in memory and the adapters refreshed without a full
						// updateShelf rebuild.
						mUsercategoriesColl.add(newDao);
						refreshAdapters();
						hideKeyboard(_editTextAddCategory);
						mQuickAction.dismiss();
						
					}
					else{
					
						DialogUtils.displayToast(getApplicationContext(), getResources().getString(R.string.category_name_already_exists_msg), Toast.LENGTH_LONG, Gravity.CENTER);
					}
					}
					else{
						DialogUtils.displayToast(getApplicationContext(), getResources().getString(R.string.alert_bookshelf_empty), Toast.LENGTH_LONG, Gravity.CENTER);
					}
				}
			});
			final Button cancelButton = (Button) mQuickAction.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				 
				public void onClick(View v) {
					// Both exits hide the keyboard through the edit box before dismissing, and
					// dismissing runs the listener that restores pan mode.
					hideKeyboard(_editTextAddCategory);
					mQuickAction.dismiss();
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Startup initialisation.
	 */
	public void init() {
		WebView myWebView = new WebView(this);
		myWebView.getSettings().getUserAgentString();
		// Crash reporting starts only outside debug builds.
		if(!Constants.IS_DEBUG_ENABLED)
			initializeCrittecism();
			
		// With the sync scheduler resource flag on, the background sync service is started here;
		// onDestroy tells it to stop under the same flag.
		if(getResources().getBoolean(R.bool.sync_scheduler_status))
			startStopBackgroudSyncService(false);
		mShelfmodel  = new BookShelfViewHelper();
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Same preferences file that initView and the shelf-type lookups read.
		mPreference = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// Seeds the current user; initView may replace it with a user passed in the intent.
		_mUserVO = UserController.getInstance(this).getUserVO();
	}

	/**
	 * Shows the help screen at most once per user: the database flag for that user is set right
	 * after showing, so later calls skip it, and nothing happens when the help resource flag is
	 * off.
	 */
	public void startHelpActivity() {
		if(getResources().getBoolean(R.bool.isHelpvisible)){
			if(!DBController.getInstance(this).getManager().isBookShelfHelpScreenSeen(UserController.getInstance(this).getUserVO().getUserID())) {
				showHelpScreen();
				DBController.getInstance(this).getManager().setBookShelfHelpScreen(UserController.getInstance(this).getUserVO().getUserID());
			}
		}
	}
	/**
	 * Sets up the layout, listeners and user data of the activity.
	 */
	public void initView(Intent intent,int launchMode,int resID) {
		// All steps share one try block, so an exception at any step, such as a non-numeric custom
		// book id, skips the rest, including the login check.
		try{
			// launchMode 0 lets the subclass adjust activity settings before the layout is set.
			if(launchMode == 0)
			{
				activitysetting();
			}
			// Fresh collections on each call; the book list is held in a synchronized list.
			mDownlodablebookColl = Collections.synchronizedList(new ArrayList<IBook>());
			mUsercategoriesColl = new ArrayList<UserCategoryVO>();
			tempUserCategoryVOList = new ArrayList<UserCategoryVO>();
			_sharedpreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
			// The layout must be set before the subclass hooks that follow, and
			// setDefaultThemeColor fills the settings object before setThemeColor paints with it.
			setContentView(resID);
			setDefaultThemeColor();
			initialization();
			// The user, book and settings listeners are registered through SoftReferences, so
			// those shared objects do not hold this activity strongly; the profile-picture
			// listener is registered directly and removed in onDestroy.
			UserController.getInstance(this).getUserVO().addUserUpdatedDelegate(new SoftReference<UserUpdatedListener>(this));
			UserController.getInstance(this).getBookManager().addBookUpdatedDelegate(new SoftReference<BookUpdatedListener>(this));
			UserController.getInstance(this).getUserSettings().addSettingsUpdatedDelegate(new SoftReference<SettingUpdateListener>(this));
			UserController.getInstance(this).getUserVO().registerProfilePicStatus(this);
			setListeners();
			setUpIconFonts();
			setThemeColor();

			// A custom book arrives as a string id plus a serialized user; the user replaces
			// _mUserVO whenever the id extra is present, even if it is empty.
			if(intent.getExtras()!=null){
				if(intent.getStringExtra(Constants.CUSTOME_BOOK_ID)!=null){
					_mUserVO = (UserVO)intent.getSerializableExtra(Constants.FROM_CUSTUME_USER);
					if(!intent.getStringExtra(Constants.CUSTOME_BOOK_ID).equals("")){
						_customBookID = Long.parseLong(intent.getStringExtra(Constants.CUSTOME_BOOK_ID));
					}
				}}

			// A known user is stored and, unless the shelf type preference is BOOK_COLLECTION,
			// gets the default category; an unset preference counts as not BOOK_COLLECTION.
			if(_mUserVO!=null){
				long userID = DBController.getInstance(this).getManager().insertUser(_mUserVO);
				String strBookshelfType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, "");
				if (!strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
					DBController.getInstance(this).getManager().insertCategory(Constants.DEFAULT_BOOK_CATEGORY, userID);
				}
			}
			try {

				// DATA is first set from the helper path and then overwritten with the app's
				// external files directory; the book root becomes that directory, a slash and the
				// root folder name.
				Constants.DATA = com.rentalio.kitaboocloud.utils.Utils.pathdata(this);
				File f = getExternalFilesDir("");
				try {
					Constants.DATA = String.valueOf(f);
					Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Decides logged-in or not-logged-in state and calls userSetting with the result.
			checkUserLoginOrNot();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fills the shared user settings object from the bundled theme JSON named by a string
	 * resource. The logo, bookshelf and reader objects are read with getJSONObject and must exist;
	 * every other section and key is checked first. One try block covers all parsing, so a
	 * JSONException stops at that point, keeps the values already set and prints only in debug
	 * builds.
	 */
	public void setDefaultThemeColor() {
		try {
			UserSettingVO localVo = UserController.getInstance(getApplicationContext()).getUserSettings();
			String str = Utils.getJsonString(getResources().getString(R.string.kitaboo_theme_file_name),this,"");
			JSONObject response = new JSONObject(str);
			JSONObject jKitabooLogoObj = response.getJSONObject(ThemeColorConstant.KITABOO_LOGO);
			if(jKitabooLogoObj.has(ThemeColorConstant.LOGO_COLOR))
				localVo.setmKitabooLogoColor(Utils.getValueFromJsonObj(jKitabooLogoObj, ThemeColorConstant.LOGO_COLOR));
			if(jKitabooLogoObj.has(ThemeColorConstant.TEXT_COLOR))
				localVo.setmKitabooTextColor(Utils.getValueFromJsonObj(jKitabooLogoObj, ThemeColorConstant.TEXT_COLOR));

			JSONObject jbookshelfObj = response.getJSONObject(ThemeColorConstant.BOOKSHELF);
			if(jbookshelfObj.has(ThemeColorConstant.HEADER)) {
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.HEADER);
				// Leaf values are checked with hasValue and sections with has; a value is only
				// copied when its check passes, so absent keys keep what the settings object
				// already holds.
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.setBookShelfHeader(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.setBookShelfIconsColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
			}
			// The side menu block has its own background and dotted line plus nested header title,
			// category item, profile setting and sign-out objects, each with colour, background,
			// font size and face.
			if(jbookshelfObj.has(ThemeColorConstant.SIDE_MENU_ITEM)) {
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.SIDE_MENU_ITEM);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.setSideMenuBackground(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.DOTTED_LINE))
					localVo.setSideMenuDottedLine(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.DOTTED_LINE));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.HEADER_TITLE)) {
					JSONObject jSideObject = jHeaderObj.getJSONObject(ThemeColorConstant.HEADER_TITLE);
					if(Utils.hasValue(jSideObject, ThemeColorConstant.COLOR))
						localVo.setSideMenuHeaderTitleColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.COLOR));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.BACKGROUND))
						localVo.setSideMenuHeaderTitleBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.FONT_SIZE))
						localVo.setSideMenuHeaderTitleFontSize(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_SIZE));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.FONT_FACE))
						localVo.setSideMenuHeaderTitleFontFace(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_FACE));
				}
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.CATEGORY_ITEM)) {
					JSONObject jSideObject = jHeaderObj.getJSONObject(ThemeColorConstant.CATEGORY_ITEM);
					if(Utils.hasValue(jSideObject, ThemeColorConstant.COLOR))
						localVo.setSideMenuCategoryItemColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.COLOR));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.ICON_COLOR))
						localVo.setSideMenuCategoryItemIconColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.ICON_COLOR));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.BACKGROUND))
						localVo.setSideMenuCategoryItemBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.SELECTED_BACKGROUND))
						localVo.setSideMenuCategoryItemSelectedBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.SELECTED_BACKGROUND));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.FONT_SIZE))
						localVo.setSideMenuCategoryItemFontSize(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_SIZE));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.FONT_FACE))
						localVo.setSideMenuCategoryItemFontFace(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_FACE));
				}
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.PROFILE_SETTING)) {
					JSONObject jSideObject = jHeaderObj.getJSONObject(ThemeColorConstant.PROFILE_SETTING);
					if(Utils.hasValue(jSideObject, ThemeColorConstant.COLOR))
						localVo.setSideMenuProfileSettingColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.COLOR));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.BACKGROUND))
						localVo.setSideMenuProfileSettingBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.ICON_COLOR))
						localVo.setSideMenuProfileSettingIconColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.ICON_COLOR));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.FONT_SIZE))
						localVo.setSideMenuProfileSettingFontSize(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_SIZE));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.FONT_FACE))
						localVo.setSideMenuProfileSettingFontFace(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_FACE));
				}
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.SIGN_OUT)) {
					JSONObject jSideObject = jHeaderObj.getJSONObject(ThemeColorConstant.SIGN_OUT);
					if(Utils.hasValue(jSideObject, ThemeColorConstant.COLOR))
						localVo.setSideMenuSignOutColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.COLOR));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.BACKGROUND))
						localVo.setSideMenuSignOutBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.ICON_COLOR))
						localVo.setSideMenuSignOutIconColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.ICON_COLOR));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.FONT_SIZE))
						localVo.setSideMenuSignOutFontSize(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_SIZE));
					if(Utils.hasValue(jSideObject, ThemeColorConstant.FONT_FACE))
						localVo.setSideMenuSignOutFontFace(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_FACE));

				}
			}

			// Carousel values set the downloaded-area background, user text colour, collection
			// colours and the shelf and header font settings.
			if(jbookshelfObj.has(ThemeColorConstant.CAROUSEL)) {
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.CAROUSEL);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.setBookShelfDownloadedArea(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.setBookShelfUsertxt(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));

				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLLECTION_BACKGROUND))
					localVo.setBookCollectionBackground(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLLECTION_BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLLECTION_COLOR))
					localVo.setBookCollectionColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLLECTION_COLOR));

				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_SIZE))
					localVo.setBookShelfFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_SIZE));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.HEADER_FONT_SIZE))
					localVo.setBookShelfHeaderFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.HEADER_FONT_SIZE));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_FACE))
					localVo.setBookShelfHeaderFontFace(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_FACE));
			}
			if(jbookshelfObj.has(ThemeColorConstant.DOWNLOAD_ALL)) {
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.DOWNLOAD_ALL);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.setDownloadColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_SIZE))
					localVo.setDownloadFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_SIZE));
			}
			if(jbookshelfObj.has(ThemeColorConstant.SELECTED_BOOK)) {
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.SELECTED_BOOK);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.set_bookshelf_book_selection_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.set_bookshelf_book_selection_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.INNER_SELECTED_BACKGROUND))
					localVo.setBookSelectedBorderColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.INNER_SELECTED_BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.INNER_UNSELECTED_BACKGROUND))
					localVo.setBookUnselectedBorderColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.INNER_UNSELECTED_BACKGROUND));
			}
			if(jbookshelfObj.has(ThemeColorConstant.BOOK_DETAILS)) {
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.BOOK_DETAILS);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.set_bookshelf_book_detail_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.set_bookshelf_book_detail_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
			}
			if(jbookshelfObj.has(ThemeColorConstant.FOOTER)) {
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.FOOTER);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.setBookShelfFooter(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.setBookShelfPoweredByKitaboo(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
			}				
			// Button colours: the LAUNCH, ARCHIVE and STATISTICS objects feed the launch, delete
			// and statistics button setters.
			if(jbookshelfObj.has(ThemeColorConstant.BUTTONS)) {
				JSONObject jbuttonsObj = jbookshelfObj.getJSONObject(ThemeColorConstant.BUTTONS);
				if(jbuttonsObj.has(ThemeColorConstant.LAUNCH))	{
					JSONObject jLaunchButtonsObj = jbuttonsObj.getJSONObject(ThemeColorConstant.LAUNCH);
					if(Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND))
						localVo.set_bookshelf_btnLaunch_background(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.COLOR))
						localVo.set_bookshelf_btnLaunch_color(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.COLOR));
				}
				if(jbuttonsObj.has(ThemeColorConstant.ARCHIVE))	{
					JSONObject jLaunchButtonsObj = jbuttonsObj.getJSONObject(ThemeColorConstant.ARCHIVE);
					if(Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND))
						localVo.set_bookshelf_btnDelete_background(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.COLOR))
						localVo.set_bookshelf_btnDelete_color(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.COLOR));
				}
				if(jbuttonsObj.has(ThemeColorConstant.STATISTICS))	{
					JSONObject jLaunchButtonsObj = jbuttonsObj.getJSONObject(ThemeColorConstant.STATISTICS);
					if(Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND))
						localVo.set_bookshelf_btnStatistics_background(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.COLOR))
						localVo.set_bookshelf_btnStatistics_color(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.COLOR));
				}
			}

			// Reader header and footer are plain values, not objects like most other entries.
			JSONObject jReaderobj = response.getJSONObject(ThemeColorConstant.READER);
			if(Utils.hasValue(jReaderobj, ThemeColorConstant.HEADER))
				localVo.set_reader_header(Utils.getValueFromJsonObj(jReaderobj, ThemeColorConstant.HEADER));
			if(Utils.hasValue(jReaderobj, ThemeColorConstant.FOOTER))
				localVo.setReaderFooter(Utils.getValueFromJsonObj(jReaderobj, ThemeColorConstant.FOOTER));
			if(jReaderobj.has(ThemeColorConstant.ICON)) {
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.ICON);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.set_reader_icon_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.set_reader_icon_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
			}
			if(jReaderobj.has(ThemeColorConstant.ICON_SELECTED)) {
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.ICON_SELECTED);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.set_reader_icon_selected_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.set_reader_icon_selected_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
			}
			// Read aloud menu colours
			if(jReaderobj.has(ThemeColorConstant.READ_ALOUD_MENU)) {
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.READ_ALOUD_MENU);
				if(jHeaderObj.has(ThemeColorConstant.BACKGROUND)){
					// Inside the read-aloud menu the BACKGROUND key is itself an object holding
					// the background and border colours.
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.BACKGROUND);
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.BACKGROUND))
						localVo.setRAMBGBackground(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.BORDER_COLOR))
						localVo.setRAMBGBorderColor(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BORDER_COLOR));
				}

				if(jHeaderObj.has(ThemeColorConstant.HEADER_TITLE)){
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.HEADER_TITLE);
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.BACKGROUND))
						localVo.setRAMTitleBackground(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.COLOR))
						localVo.setRAMTitleColor(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.COLOR));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_SIZE))
						localVo.setRAMTitleFontSize(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_SIZE));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_FACE))
						localVo.setRAMTitleFontFile(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_FACE));
				}

				if(jHeaderObj.has(ThemeColorConstant.CLOSE_ICON)){
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.CLOSE_ICON);
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.BACKGROUND))
						localVo.setRAMCloseBackground(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.COLOR))
						localVo.setRAMCloseColor(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.COLOR));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_SIZE))
						localVo.setRAMCloseFontSize(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_SIZE));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_FACE))
						localVo.setRAMCloseFontFile(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_FACE));
				}

				if(jHeaderObj.has(ThemeColorConstant.OPTION_TEXT)){
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.OPTION_TEXT);
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.BACKGROUND))
						localVo.setRAMOptionTextBackground(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BACKGROUND));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.COLOR))
						localVo.setRAMOptionTextColor(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.COLOR));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_SIZE))
						localVo.setRAMOptionTextFontSize(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_SIZE));
					if(Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_FACE))
						localVo.setRAMOptionTextFontFile(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_FACE));
				}

				// Each of the three read-aloud buttons takes the same seven keys: background,
				// border, icon colour, icon border, text colour, font size and font face.
				if(jHeaderObj.has(ThemeColorConstant.BUTTONS)) {
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.BUTTONS);
					if (jMoreObject.has(ThemeColorConstant.LET_ME_READ)) {
						JSONObject jButtonObject = jMoreObject.getJSONObject(ThemeColorConstant.LET_ME_READ);
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BACKGROUND))
							localVo.setRAMButtonLMRBackground(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BACKGROUND));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BORDER_COLOR))
							localVo.setRAMButtonLMRBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BORDER_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_COLOR))
							localVo.setRAMButtonLMRIconColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR))
							localVo.setRAMButtonLMRIconBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.COLOR))
							localVo.setRAMButtonLMRColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_SIZE))
							localVo.setRAMButtonLMRFontSize(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_SIZE));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_FACE))
							localVo.setRAMButtonLMRFontFile(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_FACE));
					}
					if (jMoreObject.has(ThemeColorConstant.AUTO_PLAY)) {
						JSONObject jButtonObject = jMoreObject.getJSONObject(ThemeColorConstant.AUTO_PLAY);
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BACKGROUND))
							localVo.setRAMButtonAutoPlayBackground(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BACKGROUND));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BORDER_COLOR))
							localVo.setRAMButtonAutoPlayBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BORDER_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_COLOR))
							localVo.setRAMButtonAutoPlayIconColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR))
							localVo.setRAMButtonAutoPlayIconBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.COLOR))
							localVo.setRAMButtonAutoPlayColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_SIZE))
							localVo.setRAMButtonAutoPlayFontSize(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_SIZE));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_FACE))
							localVo.setRAMButtonAutoPlayFontFile(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_FACE));
					}
					if (jMoreObject.has(ThemeColorConstant.READ_TO_ME)) {
						JSONObject jButtonObject = jMoreObject.getJSONObject(ThemeColorConstant.READ_TO_ME);
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BACKGROUND))
							localVo.setRAMButtonRTMBackground(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BACKGROUND));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BORDER_COLOR))
							localVo.setRAMButtonRTMBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BORDER_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_COLOR))
							localVo.setRAMButtonRTMIconColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR))
							localVo.setRAMButtonRTMIconBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.COLOR))
							localVo.setRAMButtonRTMColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.COLOR));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_SIZE))
							localVo.setRAMButtonRTMFontSize(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_SIZE));
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_FACE))
							localVo.setRAMButtonRTMFontFile(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_FACE));
					}
				}
			}

			// The default panel carries colours for text, divider, metadata, highlights and
			// actions plus header, chapter and page font sizes and one font face.
			if(jReaderobj.has(ThemeColorConstant.DEFAULT_PANEL)) {
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.DEFAULT_PANEL);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.set_reader_default_panel_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.set_reader_default_panel_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.DIVIDER))
					localVo.set_reader_default_panel_divider(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.DIVIDER));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.METADATA))
					localVo.set_reader_default_panel_metadata(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.METADATA));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.HIGHLIGHT_DATA))
					localVo.setmReaderDefaultPanelHighlightData(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.HIGHLIGHT_DATA));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.ACTION))
					localVo.set_reader_default_panel_actions(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.ACTION));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.HEADER_FONT_SIZE))
					localVo.setDefaultPanelHeaderFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.HEADER_FONT_SIZE));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.CHAPTER_FONT_SIZE))
					localVo.setDefaultPanelChapterFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.CHAPTER_FONT_SIZE));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.PAGE_FONT_SIZE))
					localVo.setDefaultPanelPageFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.PAGE_FONT_SIZE));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_FACE))
					localVo.setDefaultPanelFontFace(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_FACE));
			}
			
			if(jReaderobj.has(ThemeColorConstant.TAB)) {
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.TAB);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.set_reader_tab_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.set_reader_tab_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
			}
			// Bookmark colours come from COLOR for the default state and SELECTED for the selected
			// state.
			if(jReaderobj.has(ThemeColorConstant.BOOKMARK)) {
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.BOOKMARK);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.set_reader_bookmark_default_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.SELECTED))
					localVo.set_reader_bookmark_selected_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.SELECTED));
			}
			
			if(jReaderobj.has(ThemeColorConstant.THUMBNAIL_PANEL)) {
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.THUMBNAIL_PANEL);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.set_reader_thumbnail_panel_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.set_reader_thumbnail_panel_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.SELECTION))
					localVo.set_reader_thumbnail_panel_selection(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.SELECTION));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_SIZE))
					localVo.setThumbnailPanelFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_SIZE));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_FACE))
					localVo.setThumbnailPanelFontFace(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_FACE));
			}
			if(jReaderobj.has(ThemeColorConstant.IMAGE_CAPTION)){
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.IMAGE_CAPTION);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.setImageCaptionMainBackgroundColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
					localVo.setImageCaptionTextColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.IMAGE_BACKGROUND))
					localVo.setImageCaptionBackgroundColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.IMAGE_BACKGROUND));
			}
			if(jReaderobj.has(ThemeColorConstant.PENTOOL)){
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.PENTOOL);
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
					localVo.setReaderPentoolBackground(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				if(Utils.hasValue(jHeaderObj, ThemeColorConstant.SELECTION))
					localVo.setReaderPentoolSelection(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.SELECTION));
			}
			
			// For Login and Profile screen
			if(response.has(ThemeColorConstant.LOGIN)) {

				// The login object is optional as a whole; its BACKGROUND is a direct value, while
				// header, input box, forgot password, other link and buttons are nested objects.
				JSONObject jLoginObj = response.getJSONObject(ThemeColorConstant.LOGIN);

				if(Utils.hasValue(jLoginObj, ThemeColorConstant.BACKGROUND))
					localVo.setLoginBackground(Utils.getValueFromJsonObj(jLoginObj, ThemeColorConstant.BACKGROUND));

				if(jLoginObj.has(ThemeColorConstant.HEADER)) {

					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.HEADER);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setLoginHeaderColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
						localVo.setLoginHeaderBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setLoginHeaderFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setLoginHeaderFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}

				if(jLoginObj.has(ThemeColorConstant.INPUT_BOX)) {

					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.INPUT_BOX);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setLoginInputColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BORDER_COLOR))
						localVo.setLoginInputBorderColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BORDER_COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setLoginInputFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setLoginInputFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}
				// Only the toggle icon's colour is read.
				if(jLoginObj.has(ThemeColorConstant.TOGGLE_ICON)) {

					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.TOGGLE_ICON);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setmToggleIconColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

				}
				if(jLoginObj.has(ThemeColorConstant.FORGOT_PASSWORD)) {

					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.FORGOT_PASSWORD);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setLoginForgotPasswordColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
						localVo.setLoginForgotPasswordBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setLoginForgotPasswordFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setLoginForgotPasswordFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}

				if(jLoginObj.has(ThemeColorConstant.OTHER_LINK)) {

					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.OTHER_LINK);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setLoginOtherLinkColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
						localVo.setLoginOtherLinkBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setLoginOtherLinkFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setLoginOtherLinkFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}
				if(jLoginObj.has(ThemeColorConstant.BUTTONS)) {

					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.BUTTONS);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setLoginButtonColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
						localVo.setLoginButtonBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setLoginButtonFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setLoginButtonFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}

			}
			// The profile screen block follows the same pattern as the login block.
			if(response.has(ThemeColorConstant.PROFILE_SETTING)) {

				JSONObject jProfileObj = response.getJSONObject(ThemeColorConstant.PROFILE_SETTING);

				if(Utils.hasValue(jProfileObj, ThemeColorConstant.BACKGROUND))
					localVo.setProfileBackground(Utils.getValueFromJsonObj(jProfileObj, ThemeColorConstant.BACKGROUND));

				if(jProfileObj.has(ThemeColorConstant.HEADER)) {

					JSONObject jMoreValue = jProfileObj.getJSONObject(ThemeColorConstant.HEADER);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setProfileHeaderColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
						localVo.setProfileHeaderBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setProfileHeaderFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setProfileHeaderFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}
				if(jProfileObj.has(ThemeColorConstant.USER_NAME)) {

					JSONObject jMoreValue = jProfileObj.getJSONObject(ThemeColorConstant.USER_NAME);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setProfileUsernameColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
						localVo.setProfileUsernameBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setProfileUsernameFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setProfileUsernameFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}
				if(jProfileObj.has(ThemeColorConstant.EMAIL_LINK)) {

					JSONObject jMoreValue = jProfileObj.getJSONObject(ThemeColorConstant.EMAIL_LINK);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setProfileEmailLinkColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
						localVo.setProfileEmailLinkBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setProfileEmailLinkFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setProfileEmailLinkFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}
				if(jProfileObj.has(ThemeColorConstant.BUTTONS)) {

					JSONObject jMoreValue = jProfileObj.getJSONObject(ThemeColorConstant.BUTTONS);

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
						localVo.setProfileButtonColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
						localVo.setProfileButtonBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
						localVo.setProfileButtonFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));

					if(Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
						localVo.setProfileButtonFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));

				}
			}

		} catch (JSONException e) {
			// Parse errors are swallowed; outside debug builds nothing is logged.
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		} 
	}
	/**
	 * Stores the book id and root view for downloadOrOpenBook, then opens or downloads at once
	 * below API 23 or when storage permission is held; otherwise it only asks for the permission
	 * with request code 1 and opens nothing in this call.
	 */
	protected void openBookOrDownload(ViewGroup parent,long custombookid){
		this._customBookID=custombookid;
		this.parent = parent;
		if (Build.VERSION.SDK_INT >= 23) {
			boolean hasPermission = Utils.checkPermission(BaseActivity.this);
			if (hasPermission)
				downloadOrOpenBook();
			else
				ActivityCompat.requestPermissions(BaseActivity.this, Constants.PERMISSIONS_STORAGE, 1);
		} else
			downloadOrOpenBook();
	}

	/**
	 * Handles a tap on a book, from its BookView or, when v is null, from bookVO. A present,
	 * current package is reported as ready through downloadCompleted; otherwise the book's state
	 * decides between requesting a download URL and queuing, and stopping its download.
	 * Session-expiry errors refresh the token and run this method again with the same arguments.
	 */
	public void onBookClicked(View v, UserBookVO bookVO) {
		final UserBookVO userbookVo;
		if(v != null){
			BookView view = (BookView)v;
			 userbookVo = (UserBookVO) view.getData();
		} else{
			userbookVo = bookVO;
		}
		// The package check takes the book id, ISBN and whether the asset is EPUB or video.
		boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(userbookVo.getBookID(),userbookVo.getBookISBN(),userbookVo.getBookAssetType().equalsIgnoreCase(EBookType.EPUB.toString()),userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString()));
		// Any difference between the previous and updated version strings, ignoring case, counts
		// as an update.
		boolean isUpdated = userbookVo.getPreviousBookVersion().equalsIgnoreCase(userbookVo.getUpdatedBookVersion())?false:true;
		// Present and not updated: the book is marked waiting and passed to downloadCompleted with
		// true.
		if(!isBookPackageMissing && !isUpdated){
			flag = true;
			userbookVo.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
			downloadCompleted(userbookVo, true);
		}else{
			// An update forces a fresh download starting from NOT_STARTED.
			if(isUpdated)
				userbookVo.setCurrentState(BookState.NOT_STARTED);
			exitBookshelfSearchEditMode();
			// Books not started, paused, failed or waiting take the download path; a book in any
			// other state has its download stopped by the tap.
			if (userbookVo.getCurrentState() == BookState.NOT_STARTED
					|| userbookVo.getCurrentState() == BookState.PAUSED
					|| userbookVo.getCurrentState() == BookState.DOWNLOAD_ERROR
					|| userbookVo.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE) {
				// Offline taps show an OK alert whose OK this activity treats as no action.
				if (Utils.isOnline(this)) {
					// A URL is requested only for books not yet downloaded or with an update.
					if(!userbookVo.isBookDownloaded() || isUpdated){
						userbookVo.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
						// The manager is marked running before the request; the error path clears
						// the mark, and onBackPressed reads it to warn instead of offering exit.
						DownloadController.getInstance(getApplicationContext()).getDownloadManager().setIsRunning(true);
						// The DEFAULT book type is sent as ANDROID; any other type is sent by its
						// own name.
						KitabooServiceAPI.getObject().getServiceAdapter().getUserBookDownload(userbookVo.getBookID(), UserController.getInstance(BaseActivity.this).getUserVO().getToken(), userbookVo.getBookType().toString().equalsIgnoreCase("DEFAULT") ? "ANDROID" : userbookVo.getBookType().toString(), new IServiceResponseListener() {

							@Override
							public void requestCompleted(IServiceResponse response) {
								BookDownloadServiceResponse responseObj = (BookDownloadServiceResponse) response;
								userbookVo.setDownloadURI(responseObj.getBookURL());
								// wasPaused stays true unless the book is NOT_STARTED, PAUSED or
								// DOWNLOAD_ERROR when the URL arrives; when true the prompt shows
								// the size still to fetch, the file size minus the partial file
								// already on disk.
								boolean wasPaused = true ;
								if(userbookVo.getCurrentState()==BookState.NOT_STARTED || userbookVo.getCurrentState()==BookState.PAUSED || userbookVo.getCurrentState()==BookState.DOWNLOAD_ERROR){
									wasPaused = false;
								}
								// With the size popup enabled the user confirms before queuing,
								// otherwise the book is queued at once; mobile data and Wi-Fi use
								// different message strings, and only video sizes are formatted
								// with the pattern ##.##.
								if (UserController.getInstance(BaseActivity.this).getUserSettings().ismBookDownloadSizePopup()) {
									String msg = "";
									if (Utils.isMobileData(BaseActivity.this)) {
										if (userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString())) {
											// Example: file size "120.5" with 40.25 already on
											// disk gives 80.25, and a video result of 80.254 shows
											// as "80.25". Video looks for a .tar part file when
											// the URL contains .tar, books look for .zip when the
											// URL contains .zip.
											msg = String.format(getResources().getString(R.string.video_download_alert),wasPaused ? new DecimalFormat("##.##").format(Double.parseDouble(responseObj.getFileSize()) - Utils.getDownloadedZipFileSize(userbookVo.getBookID()+"", userbookVo.getBookISBN(), responseObj.getBookURL().contains(".tar") ?".tar":".zip")):responseObj.getFileSize());
										} else {
											msg = String.format(getResources().getString(R.string.book_download_alert), wasPaused ? Double.parseDouble(responseObj.getFileSize()) - Utils.getDownloadedZipFileSize(userbookVo.getBookID()+"", userbookVo.getBookISBN(), responseObj.getBookURL().contains(".zip") ?".zip":".tar"):responseObj.getFileSize());
										}
									} else {
										if (userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString())) {
											msg = String.format(getResources().getString(R.string.video_download_alert_wifi),wasPaused ? new DecimalFormat("##.##").format(Double.parseDouble(responseObj.getFileSize()) - Utils.getDownloadedZipFileSize(userbookVo.getBookID()+"", userbookVo.getBookISBN(), responseObj.getBookURL().contains(".tar") ?".tar":".zip")):responseObj.getFileSize());
										} else {
											msg = String.format(getResources().getString(R.string.book_download_alert_wifi), wasPaused ? Double.parseDouble(responseObj.getFileSize()) - Utils.getDownloadedZipFileSize(userbookVo.getBookID()+"", userbookVo.getBookISBN(), responseObj.getBookURL().contains(".zip") ?".zip":".tar"):responseObj.getFileSize());
										}
									}

									DialogUtils.showYesNoAlert(new View(BaseActivity.this), BaseActivity.this, "", msg,
											new OnDialogYesNoActionListner() {

												@Override
												public void onPostiveClick(Object obj) {
													// Queuing is skipped when no user is loaded; the
													// download manager reports back to this activity.
													if (UserController.getInstance(BaseActivity.this).getUserVO() != null)
														DownloadController.getInstance(getApplicationContext()).getDownloadManager().
																addToQue(userbookVo, UserController.getInstance(BaseActivity.this).getUserVO().getUserID(), BaseActivity.this);
												}

												@Override
												public void onNegativeClick(Object obj) {
													// Declining resets the state so the next tap takes
													// the download path again.
													userbookVo.setCurrentState(BookState.NOT_STARTED);

												}
											});
								} else {
									if (UserController.getInstance(BaseActivity.this).getUserVO() != null)
										DownloadController.getInstance(getApplicationContext()).getDownloadManager().addToQue(userbookVo, UserController.getInstance(BaseActivity.this).getUserVO().getUserID(), BaseActivity.this);
								}
							}

							@Override
							public void requestErrorOccured(ServiceException response) {
								// On an error the book returns to NOT_STARTED, the manager is no
								// longer marked running, and the undownloaded list is refreshed.
								if (response != null) {
									userbookVo.setCurrentState(BookState.NOT_STARTED);
									DownloadController.getInstance(getApplicationContext()).getDownloadManager().setIsRunning(false);
									refreshBooksInUnDownloadAdapter();

									ServiceException exceptionObj = response;
									if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {
										// Only the first invalid-field entry is examined; its
										// value is the error code compared with the session-expiry
										// code.
										Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
										// With auto log-off on, an expired session shows the alert
										// that logs the user out; otherwise the token is refreshed
										// and the tap replayed, and a failed refresh only shows a
										// toast.
										if (UserController.getInstance(BaseActivity.this).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE) {
											showSessionExpiredAlert();
										} else if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE) {
											KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(BaseActivity.this).getUserVO().getToken(), response.getResponseRequestType().toString(), new IServiceResponseListener() {

												@Override
												public void requestCompleted(IServiceResponse response) {
													onBookClicked(v,bookVO);
												}

												@Override
												public void requestErrorOccured(ServiceException exeption) {
													DialogUtils.displayToast(BaseActivity.this, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
												}
											});
										}
									}
								} else {
									// A null exception shows the message that Utils returns for
									// code 400.
									DialogUtils.displayToast(BaseActivity.this, Utils.getMessageForError(BaseActivity.this, 400), Toast.LENGTH_LONG, Gravity.CENTER);
								}
							}
						});
					}

				} else {
					DialogUtils.showOKAlert(v, 1, this, getResources().getString(R.string.alert_title), getResources().getString(R.string.no_internet), this);
				}
			} else if (userbookVo.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE) {
				userbookVo.setCurrentState(userbookVo.getCurrentState());
				DownloadController.getInstance(this).getDownloadManager().updateInQueue(userbookVo, this);
			} else {
				DownloadController.getInstance(this).getDownloadManager().stopDownload(userbookVo);
			}
		}
	}

	/**
	 * Both keyboard helpers do nothing until init has created the input manager, or when view is
	 * null.
	 */
	protected void hideKeyboard(View view){
		if(mInputMethodManager != null && view != null){
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);				
		}
	}
	protected void showKeyboard(View view){
		if(mInputMethodManager != null && view != null){
			mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);				
		}
	}

	/**
	 * Builds the crash-reporting config with a version name of version code and name joined by a
	 * colon, e.g. 42 and "3.1" give "42:3.1"; a failed package lookup leaves the default name, and
	 * initialization is again limited to non-debug builds.
	 */
	protected void initializeCrittecism() {
		final CrittercismConfig config = new CrittercismConfig();
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			config.setCustomVersionName(pInfo.versionCode + ":" + pInfo.versionName);
		} catch (Exception e) {
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
		if(!Constants.IS_DEBUG_ENABLED)
			Crittercism.initialize(getApplicationContext(), getResources().getString(R.string.crittercismAppID).toString().trim(), config);
	}


	/**
	 * Reads the login flag from the database, and mIsLogin keeps its previous value when the
	 * manager is null. A logged-in user is reloaded from the database; otherwise a dummy user is
	 * loaded when prepackaged books are allowed; userSetting then gets the result.
	 */
	protected void checkUserLoginOrNot(){

		if(DBController.getInstance(BaseActivity.this).getManager()!= null )
			mIsLogin=  DBController.getInstance(BaseActivity.this).getManager().isCheckLogin();

		if (mIsLogin) {
			UserVO user = (UserVO)DBController.getInstance(this).getManager().getLogInUserVO();
			UserController.getInstance(this).fillUserVOFromDB(user);
			userSetting(true);
		}
		else{
			if(getResources().getBoolean(R.bool.isPrepackagedAllowed)){
				fillwithDummyUser();
			}
			userSetting(false);
		}
	}
	/**
	 * A theme change repaints with the current settings and reloads the logo.
	 */
	@Override
	public void themeUpdated(boolean mIsFromService) {
		setThemeColor();
		setBookShelfLogo();
	}

	/**
	 * Handles a profile picture upload result: success keeps the new picture, failure deletes it
	 * and restores the previous one. On failure a session-expiry code with auto log-off shows the
	 * expiry alert, another entry shows a toast, and a null entry shows nothing; the subclass hook
	 * runs in every case.
	 */
	@Override
	public void profilePicUploadStatus(boolean status,Map.Entry<String, Integer> entry) 
	{
		ProfileSetting.toggleStatus = true;
		if(status) 
			com.rentalio.kitaboocloud.utils.Utils.deleteProfilePic(this, true);
		else 
		{
			com.rentalio.kitaboocloud.utils.Utils.deleteProfilePic(this, false);
			com.rentalio.kitaboocloud.utils.Utils.restorePreviousProfilePic(this);
			if(entry!=null){
				if(UserController.getInstance(this).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE){
					showSessionExpiredAlert();
				} else 
				DialogUtils.displayToast(this, getResources().getString(R.string.profile_pic_upload_failed), Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		}
		onProfilePicUploadStatus();
	}

	public abstract void onProfilePicUploadStatus();

	public abstract void onShelfUpdatedDelegate();

	/**
	 * Runs when the shared user object changes and ignores failures. On success it stores the
	 * user, prepackaged books and default category, loads books from the database in the
	 * background, requests the user's theme and book list, and reapplies the bundled theme before
	 * the subclass paints it.
	 */
	@Override
	public void userUpdated(boolean success, boolean isFromService) {
		if (success) {
			mIsFromService = isFromService;
			mIsLogin = true;
			com.rentalio.kitaboocloud.utils.Utils.insertUserInDB(true, this, UserController.getInstance(getApplicationContext()).getUserVO());
			if(getResources().getBoolean(R.bool.isPrepackagedAllowed)){
				com.rentalio.kitaboocloud.utils.Utils.insertPrepackagBookInDBForUser(getApplicationContext(), UserController.getInstance(getApplicationContext()).getUserVO());
			}
			String strBookshelfType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, "");
			if (!strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString()))
			DBController.getInstance(this).getManager().insertCategory(Constants.DEFAULT_BOOK_CATEGORY, UserController.getInstance(getApplicationContext()).getUserVO().getUserID());

			if (_customBookID != 0) {
				fillBooksFromDB(mIsFromService);
			} else {
				fillBooksFromDB(mIsFromService);
			}
			// The theme reply comes back through requestCompleted on this activity.
			KitabooServiceAPI.getObject().getServiceAdapter().getTheamOfUser(UserController.getInstance(this).getUserVO().getToken(), this);
			// Requests the book list without a progress dialog; nothing is requested when
			// prepackaged books are allowed.
			updatebookShelf(false);
			if(!Constants.IS_DEBUG_ENABLED)
				Crittercism.setUsername(UserController.getInstance(getApplicationContext()).getUserVO().getUserName());
			setDefaultThemeColor();
			setBookShelfLogo();
			setThemeColor();
			setUpIconFonts();
		}
	}

	/**
	 * Opens the registration screen chosen by the LoginScreen_V2 flag, passing the access code and
	 * sign-up flag, with CLEAR_TOP so an existing instance of that screen is brought forward and
	 * the activities above it are closed.
	 */
	@Override
	public void onLoginListnerCodeSuccess(String code, boolean isFromSignUp) 
	{
		if (getApplicationContext().getResources().getBoolean(R.bool.LoginScreen_V2)) 
		{
			Intent registration = new Intent(this, NewRegistrationActivity.class);
			// The registration screen reads both extras from getExtras().
			registration.putExtra("isFromSignUp", isFromSignUp);
			registration.putExtra("accesscode", code);
			registration.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(registration);
		} 
		else 
		{
			Intent registration = new Intent(this, RegistrationActivity.class);
			registration.putExtra("isFromSignUp", isFromSignUp);
			registration.putExtra("accesscode", code);
			registration.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(registration);
		}
	}

	/**
	 * The exit prompt's yes answer reaches onPostiveClick, which finishes this activity.
	 */
	@Override
	public void onBackPressedFromLogin() {
		DialogUtils.showYesNoAlert(mLoginActivity, this, getResources().getString(R.string.alert_exit_title), getResources().getString(R.string.exit_msg), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Utils.checkPermission(BaseActivity.this)){
		}
		
	}

	/**
	 * After a new book list arrives, restarts downloads that were under way: when both the
	 * download queue and the new collection are non-empty, it stops all downloads and taps each
	 * queued book again through its new object, matched by id, so a fresh URL is requested; the
	 * work is posted to the UI thread.
	 */
	private void resumeAllDownloadingBook(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<IDownloadable> downloadingList=DownloadController.getInstance(BaseActivity.this).getDownloadManager().getDownloadingQueue();
				if(!downloadingList.isEmpty()){
					ArrayList<IBook> newBookList=UserController.getInstance(BaseActivity.this).getBookManager().getBookCollection();
					if(!newBookList.isEmpty()){
						DownloadController.getInstance(BaseActivity.this).getDownloadManager().stopAllDownloads();
						for (IDownloadable downloadingVo : downloadingList) {
							for (IDownloadable newBookD : newBookList) {
								if(downloadingVo.getBookID()==newBookD.getBookID()){
										onBookClicked(null, (UserBookVO) newBookD);
								}
							}
						}						
					}
				}
			}
		});
	}
	
	/**
	 * Called when the book collection changes. For service results with books it adds sdcard books
	 * when configured, removes expired books, saves the books and this user's mapping, and
	 * restarts downloads; an empty service list removes the user's category mapping. In every case
	 * the shelf list is rewrapped around the manager's collection and the subclass remaps
	 * categories before userSetting runs on the UI thread.
	 */
	@Override
	public void booksUpdated(boolean isFromService) {
		// Closes the refresh dialog opened by updatebookShelf.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (isFromService) {
			if (UserController.getInstance(this).getBookManager().getBookCollection().size() > 0) {
				try {
					// Sdcard books are added to the manager's own collection, so they are saved to
					// the database with the online books.
					if(getResources().getBoolean(R.bool.show_prepackaged_books))
						UserController.getInstance(getApplicationContext()).getBookManager().getBookCollection().addAll(com.rentalio.kitaboocloud.utils.Utils.getBookDAOsOfSdcardBooks(getApplicationContext()));
				} catch(Exception e){
					e.printStackTrace();
				}
				checkAndUpdateBookAfterExpiry();
				DBController.getInstance(this).getManager().insertBooks(UserController.getInstance(this).getBookManager().getBookCollection());
				DBController.getInstance(this).getManager().insertUserBookMapping(UserController.getInstance(this).getUserVO().getUserID(), UserController.getInstance(this).getBookManager().getBookCollection());
				resumeAllDownloadingBook();
			} else {
				DBController.getInstance(this).getManager().removeUserCategoryMapping(UserController.getInstance(this).getUserVO().getUserID());
			}
		}
		// Wraps the manager's list again so later changes to it are visible through
		// mDownlodablebookColl.
		mDownlodablebookColl = Collections.synchronizedList(UserController.getInstance(this).getBookManager().getBookCollection());
		updateBookAccordingToCategoryMapping();
		// The shelves call this from their background task; the settings change views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				userSetting(true);
			}
		});
	}
	protected abstract void updateBookAccordingToCategoryMapping();
	protected abstract void userSetting(boolean isLoggedIn);
	protected abstract void setListeners();
	public abstract void initialization();
	protected abstract void activitysetting();
	protected abstract void refreshAdapters();
	public abstract void setThemeColor();
	public abstract void setBookShelfLogo();
	public abstract void setUpIconFonts();
	public abstract void exitBookshelfSearchEditMode();


	/**
	 * Starts the sync service unless stopping, then sends the stop flag by broadcast from a
	 * background task after a delay; onDestroy calls this with true.
	 */
	public void startStopBackgroudSyncService(boolean stopService){
		if(Constants.IS_DEBUG_ENABLED)
			Log.d("TESTSYNC", " startStopBackgroudSyncService 1");
		Intent serviceIntent = new Intent(getApplicationContext(),UnboundedBackgroudSyncService.class);
		if(!stopService)
			startService(serviceIntent);
		new startBackgroundSyncHandlerService().execute(stopService);
	}

	/**
	 * Takes the books the database returns for this user against the online list, deletes a book's
	 * files only when at most one mapping points to it, then removes this user's mappings for all
	 * of them.
	 */
	private void checkAndUpdateBookAfterExpiry() {
		ArrayList<IBook> onlineBooks = UserController.getInstance(this) .getBookManager().getBookCollection();
		ArrayList<IBook> dbBooks = DBController.getInstance(this).getManager().getAllBooksByUserIDAfterExpiry(UserController.getInstance(this).getUserVO().getUserID(), onlineBooks);
		for(IBook dbBook:dbBooks) {
			// A count above one means another mapping still uses the book, so its files are kept.
			if(DBController.getInstance(this).getManager().getBookMapingCount(dbBook.getBookID())<=1) {
				mShelfmodel.deleteBookFromStorage(dbBook, null);
			}
		}
		if(dbBooks.size()>0)
			DBController.getInstance(this).getManager().removeUserBookMapping(UserController.getInstance(this) .getUserVO().getUserID(), dbBooks);
	}

	/**
	 * The database load runs on the thread pool executor, so it does not wait behind other tasks
	 * in the serial AsyncTask queue.
	 */
	private void fillBooksFromDB(boolean isFromService){
		Log.d("BookShelf", "fillBooksFromDB");
		new FillBooksFromDbAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Not-logged-in path: fills the shared user from the database's dummy user.
	 */
	protected void fillwithDummyUser() {
		UserVO user = (UserVO) DBController.getInstance(this).getManager()
				.getDummyUserVO();
		UserController.getInstance(this).fillUserVOFromDB(user);
	}

	/**
	 * Waits 4.5 seconds off the UI thread, then broadcasts the sync action with the stopService
	 * extra; an interrupted sleep is ignored and the broadcast still goes out.
	 */
	private class startBackgroundSyncHandlerService extends AsyncTask<Boolean, Void, Void>{

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				Thread.sleep(4500);
			} catch (Exception e) {
			}
			if(Constants.IS_DEBUG_ENABLED)
				Log.d("TESTSYNC", " startBackgroundSyncHandlerService 2");
			Intent in = new Intent();
			in.setAction("com.rentalio.kitaboo.cloudreader.UnboundedBackgroudSyncService");
			Bundle bundles = new Bundle();
			bundles.putBoolean("stopService", params[0]);
			in.putExtras(bundles);
			getApplicationContext().sendBroadcast(in);
			return null;
		}

	}

	/**
	 * Rebuilds mUsercategoriesColl from database categories and the book list. Logged-in users use
	 * their own categories and the online collection; otherwise categories for user -1 and the
	 * sdcard books are used. Unless the shelf type is BOOK_COLLECTION with the old shelf off, each
	 * category gets the books with its id; in that remaining case books are grouped into
	 * collections first. Errors are printed and leave a partly built list.
	 */
	protected void updateShelf() {
		try{
			if(mUsercategoriesColl!=null)
				mUsercategoriesColl.clear();
			ArrayList<IUserCategory> userlist = new ArrayList<IUserCategory>();
			if (mIsLogin) {
				userlist = DBController.getInstance(this).getManager().getCategoriesForUser(UserController.getInstance(this).getUserVO().getUserID());
				mDownlodablebookColl = Collections.synchronizedList(UserController.getInstance(this).getBookManager().getBookCollection());
			} else { 
				userlist = DBController.getInstance(this).getManager().getCategoriesForUser(-1);
				try {
					mDownlodablebookColl = Collections.synchronizedList(com.rentalio.kitaboocloud.utils.Utils.getBookDAOsOfSdcardBooks(getApplicationContext()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// An unset shelf type defaults to TAB_ENTERPRISE, which takes the per-category branch.
			if (!Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, KitabooBookShelfType.TAB_ENTERPRISE.toString()).equals(KitabooBookShelfType.BOOK_COLLECTION.toString()))
			{
				for (IUserCategory cat : userlist) {
					UserCategoryVO category = new UserCategoryVO();
					category.setCategoryName(cat.getCatagoryName());
					category.setCategoryId(cat.getCategoryId());
	
					ArrayList<UserBookVO> books = new ArrayList<UserBookVO>();
					// Books whose category id matches no category do not appear on the shelf.
					for (IBook book : mDownlodablebookColl) {
						if (book.getCategoryID() == cat.getCategoryId())
							books.add((UserBookVO) book);
					}
	
					category.setBooks(books);
					mUsercategoriesColl.add(category);
				}
			}
			else{
				if(UserController.getInstance(this).getUserSettings().getIsmOldBookShelfEnable())
				{
					for (IUserCategory cat : userlist) {
						UserCategoryVO category = new UserCategoryVO();
						category.setCategoryName(cat.getCatagoryName());
						category.setCategoryId(cat.getCategoryId());
		
						ArrayList<UserBookVO> books = new ArrayList<UserBookVO>();
						for (IBook book : mDownlodablebookColl) {
							if (book.getCategoryID() == cat.getCategoryId())
								books.add((UserBookVO) book);
						}
		
						category.setBooks(books);
						mUsercategoriesColl.add(category);
					}
				}
				else{
					// Collection mode. Example: A1 and A2 in collection 5 with categories 1 and 2,
					// B alone in collection 7 with category 1. Grouping gives {5:[A1,A2], 7:[B]};
					// A1 heads collection 5 and, since its books span two categories, lands in the
					// my_collection row with id 999, while B lands in category 1.
					HashMap<Integer, IBook> collectionMapping = new HashMap<Integer, IBook>();
					HashMap<Integer, ArrayList<IBook>> collectionInnerMapping = new HashMap<Integer, ArrayList<IBook>>();
					synchronized(mDownlodablebookColl){
						for(IBook book : mDownlodablebookColl)
						{
							// A collection list is sorted by title each time a second or later
							// book joins, so index 0 holds the alphabetically first title once the
							// list has two or more books; duplicates are skipped by contains.
							if(collectionInnerMapping.containsKey(book.getBookCollectionID()))
							{
								ArrayList<IBook> bookColl = collectionInnerMapping.get(book.getBookCollectionID());
								if(bookColl == null)
									bookColl = new ArrayList<IBook>();
								if(!bookColl.contains(book)){
									bookColl.add(book);
									Collections.sort(bookColl, new AlphanumComparator() {
										public int compare(Object o1, Object o2) {
											return super.compare(((UserBookVO) o1).getBookTitle(), 
													((UserBookVO) o2).getBookTitle());
										};
									});
								}
							}
							else
							{
								ArrayList<IBook> innerColl = new ArrayList<IBook>();
								innerColl.add(book);
								collectionInnerMapping.put(book.getBookCollectionID(), innerColl);
							}
						}
					}
	
					// The first book of each multi-book collection stores the whole list and
					// stands for it on the shelf; single-book collections are placed as their own
					// book.
					for(Integer collectionKey : collectionInnerMapping.keySet())
					{
						ArrayList<IBook> innercoll = collectionInnerMapping.get(collectionKey);
						if(innercoll.size()>1)
							innercoll.get(0).setBookCollections(innercoll);
						collectionMapping.put(collectionKey, innercoll.get(0));
					}
					HashMap<Long, UserCategoryVO> categoryMapping = new HashMap<Long, UserCategoryVO>();
					for(Integer collectionKey : collectionMapping.keySet())
					{
						IBook collectionBook = collectionMapping.get(collectionKey);
						boolean isMyColl = false;
						// A collection with any neighbouring pair of books in different categories
						// goes into the shared row; one whose books all share a category stays in
						// that category.
						if(collectionBook.getBookCollections().size()>1){
	
							for(int i =0;i<collectionBook.getBookCollections().size()-1;i++){
								if(collectionBook.getBookCollections().get(i).getCategoryID() != collectionBook.getBookCollections().get(i+1).getCategoryID())
								{
									isMyColl = true;
									break;
								}
							}
						}
						UserCategoryVO category = new UserCategoryVO();
						if(isMyColl) {
							category.setCategoryId(999);
							category.setCategoryName(getString(R.string.my_collection));
						} else {
							category.setCategoryName(collectionBook.getCategoryName());
							category.setCategoryId(collectionBook.getCategoryID());
						}
						// Rows are merged by category id, so several collections can share one
						// row.
						if(categoryMapping.containsKey(category.getCategoryId()))
						{
							UserCategoryVO categoryVO = categoryMapping.get(category.getCategoryId());
							ArrayList<UserBookVO> books = categoryVO.getCategoryBooks();
							if(books == null)
								books = new ArrayList<UserBookVO>();
	
							books.add((UserBookVO) collectionBook);
							categoryVO.setCategoryBooks(books);
						}
						else
						{
							ArrayList<UserBookVO> books = new ArrayList<UserBookVO>();
							books.add((UserBookVO) collectionBook);
							category.setCategoryBooks(books);
							categoryMapping.put(category.getCategoryId(), category);
						}
					}
	
					// Books within a row are sorted by title, using the collection title for books
					// that head a collection; the rows themselves follow HashMap iteration order
					// and are not sorted.
					for (Long catKey : categoryMapping.keySet()) {
						ArrayList<UserBookVO> categoryBookList = categoryMapping.get(catKey).getCategoryBooks();
						if (categoryBookList.size()>1)
						{	
							Collections.sort(categoryBookList, new AlphanumComparator() {
	
								@Override
								public int compare(Object o1, Object o2) {
									UserBookVO object1 = (UserBookVO) o1;
									UserBookVO object2 = (UserBookVO) o2;
									String title1;
									if(object1.getBookCollections().size()<1)
										title1 = object1.getBookTitle();
									else
										title1 = object1.getBookCollectionTitle();
	
									return super.compare(title1, object2.getBookCollections().size()<1 ? object2.getBookTitle() : object2.getBookCollectionTitle());
								}
	
							});
						}
						mUsercategoriesColl.add(categoryMapping.get(catKey));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public abstract void refreshBooksInUnDownloadAdapter();

	/**
	 * Tear-down order: the profile-picture listener is removed from the user before the user
	 * controller is destroyed, then the download manager is destroyed, the sync service is told to
	 * stop when scheduled, and stored positions are cleared before the framework's onDestroy.
	 */
	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "Downloadmanager closed");
		UserController.getInstance(this).getUserVO().unRegisterProfilePicStatus(this);
		UserController.getInstance(this).destroy();
		DownloadController.getInstance(this).getDownloadManager().destroy();
		if(getResources().getBoolean(R.bool.sync_scheduler_status))
			startStopBackgroudSyncService(true);

		GlobalBookPositionManager.getInstance().clear();
		super.onDestroy();
	}
	/**
	 * IActivity hook; cleanup is done in onDestroy.
	 */
	@Override
	public void destroy() {

	}

	/**
	 * Lets the download manager check each book in the collection against its queue, with this
	 * activity as listener.
	 */
	protected void checkForBooksInProgress() {

		for (IBook book : UserController.getInstance(this).getBookManager().getBookCollection()) {
			DownloadController.getInstance(this).getDownloadManager().updateInQueue(book, this);

		}
	}

	/**
	 * Depth-first search of parent for BookViews; only views whose class is exactly BookView are
	 * collected, and a matched view is not searched further.
	 */
	protected void getAllBookViewsRecursively(ViewGroup parent, ArrayList<BookView> list){
		for(int i=0;i<parent.getChildCount();i++){
			View child = parent.getChildAt(i);
			if(child.getClass()==BookView.class){
				list.add((BookView) child);
			}else if(child instanceof ViewGroup){
				getAllBookViewsRecursively((ViewGroup) child, list);
			}
		}
	}

	protected abstract void setInnerBook(IBook book);
	protected abstract void setRootBook(IBook book);

	public abstract void showHelpScreen();

	/**
	 * Only the framework setup; layout and state come from init and initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Opens the reader for a downloaded book with request code 1002, passing the cover's on-screen
	 * rectangle and the orientation, plus the book's ISBN, root path, type read from its
	 * eBook.xml, title, id and flags.
	 */
	protected void launchBookActivity(BookView v,UserBookVO userbookVo){
		Rect r = new Rect();
		final int screenHeight = getResources().getDisplayMetrics().heightPixels;
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		final int viewWidth = 180;
		final int viewHeight = 200;

		// With no BookView, a centred 180 by 200 box is used: on a 1080 by 1920 screen that gives
		// left 450, top 860, right 630, bottom 1060.
		if(v != null){
			v.get_bookThumbImage().getGlobalVisibleRect(r);
		} else{
			r = new Rect((screenWidth-viewWidth)/2,(screenHeight-viewHeight)/2,
					(screenWidth+viewWidth)/2, (screenHeight+viewHeight)/2);
		}


		WebView myWebView = new WebView(this);
		detectDevice = myWebView.getSettings().getUserAgentString();

		Intent subActivity;
		// User agents containing "Mobile" open KitabooMobilePlayer; all others open
		// KitabooEnterpriseReader.
		if(detectDevice.contains("Mobile")) {   //Mobile == phone
			subActivity = new Intent(this,KitabooMobilePlayer.class);

		}
		else {   //Others i.e Tabs
			subActivity = new Intent(this,KitabooEnterpriseReader.class);
		}
		String path = Constants.ALLBOOKROOTPATH;
		// The type comes from assets/xml-bin/eBook.xml under the book's folder inside
		// ALLBOOKROOTPATH, so initView must already have set the root path.
		EBookType type = com.rentalio.bookreader.utils.Utils.readBookTypeFromXMLFile(path + Utils.getBookFolderPathCompat(userbookVo.getBookID() + "", userbookVo.getBookISBN()) + "/assets/xml-bin/eBook.xml");
		int orientation = getResources().getConfiguration().orientation;
		subActivity.putExtra(".orientation", orientation)
		.putExtra(".left", r.left)
		.putExtra(".top", r.top)
		.putExtra(".width", r.width())
		.putExtra(".height", r.height())
		.putExtra("isbn", userbookVo.getBookISBN())
		.putExtra("rootPath", path)
		.putExtra("booktype", type.toString())
		.putExtra("title", userbookVo.getBookTitle())
		.putExtra("bookid", userbookVo.getBookID())
		.putExtra("prepackedbook", userbookVo.IsPrepackedBook())
		.putExtra("classAssociated", userbookVo.IsClassAssociated());
		startActivityForResult(subActivity,1002);
		// Both transition animations are disabled so the reader starts without the default
		// transition.
		overridePendingTransition(0,0);

	}

	/**
	 * After an access code is accepted, the dialog closes and the book list is requested again;
	 * prepackaged books are added for the user when allowed.
	 */
	@Override
	public void onAcccessCodeSuccess(String code) {		
		if(mAccessCodeDialog!=null)
			mAccessCodeDialog.dismiss();
		KitabooServiceAPI.getObject().getServiceAdapter().getUserBookList(UserController.getInstance(this).getUserVO().getToken(), this, false);
		if(getResources().getBoolean(R.bool.isPrepackagedAllowed)){
			com.rentalio.kitaboocloud.utils.Utils.insertPrepackagBookInDBForUser(getApplicationContext(), UserController.getInstance(getApplicationContext()).getUserVO());
		}
	}

	/**
	 * Linear search of the shelf list by id; returns null when the id, such as the default 0, is
	 * not present.
	 */
	private UserBookVO getBookVO(long bookID)
	{

		for(int i = 0; i<mDownlodablebookColl.size();i++){
			if(bookID == mDownlodablebookColl.get(i).getBookID()){

				return (UserBookVO)mDownlodablebookColl.get(i);
			}
		}
		return null;
	}
	/**
	 * Like openBookOrDownload but uses the _customBookID already taken from the intent, and does
	 * nothing when no user is known.
	 */
	protected void openBookOrputIntoDownloading(ViewGroup parent){
		if(_mUserVO!=null){
			this.parent = parent;
			if (Build.VERSION.SDK_INT >= 23) {
				boolean hasPermission = Utils.checkPermission(BaseActivity.this);
				if (hasPermission)
					downloadOrOpenBook();
				else
					ActivityCompat.requestPermissions(BaseActivity.this, Constants.PERMISSIONS_STORAGE, 1);
			}
			else
				downloadOrOpenBook();
		}
	}

	/**
	 * Opens or queues _customBookID: finds its BookView under parent, if any, then launches the
	 * book when versions match and it is downloaded, and otherwise passes it to onBookClicked; an
	 * id not in the list does nothing.
	 */
	private void downloadOrOpenBook(){
		UserBookVO userbookVo = getBookVO(_customBookID);
		if(userbookVo!=null){
			ArrayList<BookView> list = new ArrayList<BookView>();
			getAllBookViewsRecursively(parent, list);
			BookView view = null;
			for(int i=0;i<list.size();i++){
				if(userbookVo.getBookID() == list.get(i).getData().getBookID()){
					view = list.get(i);
					break;
				}
			}
			if(userbookVo.getPreviousBookVersion().equalsIgnoreCase(userbookVo.getUpdatedBookVersion())){
				if(userbookVo.isBookDownloaded())
					launchBookActivity(view, userbookVo);
				else
					onBookClicked(view, userbookVo);
			} else {
					onBookClicked(view, userbookVo);
			}

		}
	}

	/**
	 * Dispatches successful service replies by request type: login fills the shared user, a book
	 * list updates the book manager, user settings are stored and may restart the app through the
	 * splash screen, and a refreshed token replays the request named in the reply.
	 */
	@Override
	public void requestCompleted(IServiceResponse response) {
		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINREQUEST)) {
			FLAG_BOOK_NOT_AVAILABLE = false;
			LoginResponse responseObj = (LoginResponse) response;
			responseObj.setPassword(_password);
			long loginTime = System.currentTimeMillis();
			responseObj.setLoginTime(loginTime);
			// The relogin check of ApplicationController reads the login time from this pref.
			getSharedPreferences("myPrefs", MODE_PRIVATE).edit().putLong("LOGIN_TIME", loginTime).commit();
			UserController.getInstance(this).fillUserVOFromResponse(responseObj.getUserVoFromResponse());

		} else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.BOOKLISTREQUEST)) {
			BookListServiceResponse responseObj = (BookListServiceResponse) response;
			UserController.getInstance(this).getBookManager().updateBooksFromService(responseObj.getUserBooksVo(), this);
			// An empty list sets FLAG_BOOK_NOT_AVAILABLE; a list with books clears it.
			if (responseObj.getUserBooksVo().size() <= 0){
				FLAG_BOOK_NOT_AVAILABLE =true;
			}else {
				FLAG_BOOK_NOT_AVAILABLE = false;
			}
		} else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.USER_SETTING_REQUEST)) {
			UserSetttingResponse responseObj = (UserSetttingResponse) response;
			DBController.getInstance(this).getManager().insertUserSettings(responseObj.getSettingVO(), UserController.getInstance(this).getUserVO().getUserID());
			UserController.getInstance(this).getUserSettings().updateSettingsFromService(responseObj.getSettingVO(), true);
			responseObj.getPenColors();
			GlobalDataManager.getInstance().setPenColors(responseObj.getPenColors());
			// Reads the top activity of the running task to decide whether a restart is needed.
			@SuppressWarnings("deprecation")
			ComponentName cn = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
			// A shelf-style mismatch restarts through SplashScreenActivity with CLEAR_TOP and
			// finishes this activity: old shelf on while neither KitabooCorporate nor
			// KitabooMobileActivity is on top uses request code 1005; old shelf off while
			// KitabooCorporate is on top uses 1006.
			if (UserController.getInstance(this).getUserSettings().getIsmOldBookShelfEnable() && 
					!cn.getClassName().equals("com.rentalio.kitaboocloud.KitabooCorporate") && !cn.getClassName().equals("com.rentalio.kitaboocloud.KitabooMobileActivity")){
				Intent	myIntent = new Intent(this,SplashScreenActivity.class);	
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("requestCode", 1005);
				startActivityForResult(myIntent, 1005);
				finish();
			} 
			if (!UserController.getInstance(this).getUserSettings().getIsmOldBookShelfEnable() && cn.getClassName().equals("com.rentalio.kitaboocloud.KitabooCorporate")){
				Intent	myIntent = new Intent(this,SplashScreenActivity.class);	
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("requestCode", 1006);
				startActivityForResult(myIntent, 1006);
				finish();
			}
			// Help is shown only with the new shelf, and startHelpActivity limits it to once per
			// user.
			if(!UserController.getInstance(this).getUserSettings().getIsmOldBookShelfEnable()){
				startHelpActivity();
			}
			//Finalize the status of Font JSON and Theme JSON in Preferences
			SharedPreferences.Editor editor = mPreference.edit();
			editor.putString("fontjsonchecksum", UserController.getInstance(this).getUserSettings().getFontJsonCheckSum());
			editor.putString("themejsonchecksum", UserController.getInstance(this).getUserSettings().getThemeJsonCheckSum());
			editor.commit();
		} else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
			// The new token is saved, then the original book-list or theme request is sent again;
			// other callback types are not replayed.
			RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
			DBController.getInstance(this).getManager().updateUserToken(responseObj.getUserVO());
			if (responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.BOOKLISTREQUEST.toString())) {
				KitabooServiceAPI.getObject().getServiceAdapter().
				getUserBookList(UserController.getInstance(this)
						.getUserVO().getToken(), this,false);
			} else if (responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.USER_SETTING_REQUEST.toString())) {
				KitabooServiceAPI.getObject().getServiceAdapter().getTheamOfUser(UserController.getInstance(this).getUserVO().getToken(), this);
			}
		}
	}

	/**
	 * Syncs _mUserVO with the shared user and, unless prepackaged books are allowed, requests the
	 * book list; a refresh shows a non-cancellable progress dialog, created once and reused, that
	 * booksUpdated dismisses.
	 */
	public void updatebookShelf(boolean isRefresh) {
		_mUserVO = UserController.getInstance(this).getUserVO();
		if(!getResources().getBoolean(R.bool.isPrepackagedAllowed))
		{
			if(isRefresh){
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setMessage(getResources().getString(R.string.refreshing_books));
					mProgressDialog.setCancelable(false);
				}
				mProgressDialog.show();
			}
			KitabooServiceAPI.getObject().getServiceAdapter().getUserBookList(UserController.getInstance(this).getUserVO().getToken(), this,isRefresh);
		}
	}

	/**
	 * Handles failed service requests; a null exception is ignored. A session-expiry code shows
	 * the logout alert when auto log-off is on, or otherwise refreshes the token and returns,
	 * leaving the replayed request to report its outcome. Remaining errors are routed by type: a
	 * failed refresh shows the expiry toast, login errors go to the user controller and book-list
	 * errors to the book manager.
	 */
	@Override
	public void requestErrorOccured(ServiceException response) {
		if(response!=null){		
			ServiceException exceptionObj = response;
			if(exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()){
				Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
				if(UserController.getInstance(this).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE){
					showSessionExpiredAlert();
				} else if(entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE && !response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
					KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(this).getUserVO().getToken(), response.getResponseRequestType().toString(), this);
					return;
				}
			}
			if(response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
				DialogUtils.displayToast(this, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
			} else if(response.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINREQUEST)){
				UserController.getInstance(this).requestErrorOccured(response.getResponseRequestType(), new Exception());
			} else if(response.getResponseRequestType().equals(Constants.SERVICETYPES.BOOKLISTREQUEST)){
				UserController.getInstance(this).getBookManager().requestErrorOccured(Constants.SERVICETYPES.BOOKLISTREQUEST, response);
			}		
		}
	}

	/**
	 * Returns true when two rows share a modified name, ignoring case. The inner loop also counts
	 * the row itself, so the count reaches 2 only with a second match: for "A", "B", "a", row 0
	 * matches itself and row 2, giving true.
	 */
	public boolean getCategoryStatus(){
		boolean catgoryNameExisted = false;
		int count = 0;
		if(mUsercategoriesColl!=null){
			for(int i=0; i<mUsercategoriesColl.size(); i++){
				for(int j=0; j<mUsercategoriesColl.size(); j++){
					if(mUsercategoriesColl.get(i).getModifiedName().equalsIgnoreCase(mUsercategoriesColl.get(j).getModifiedName())){
						count++;
					}
					if(count==2){
						catgoryNameExisted=true;
						break;
					}
				}
				if(catgoryNameExisted){
					break;
				}
				count = 0;
			}
		}
		return catgoryNameExisted;
	}

	/**
	 * Open and close animations use the same height from the thumbnail dimension; only opening
	 * runs an end action.
	 */
	protected void enableDownload(View view, Runnable endActionRunnable)
	{
		BookShelfAnimation animation = new BookShelfAnimation(this, endActionRunnable, view, 200, BookShelfAnimation.MODE_OPEN, (int)getResources().getDimension(R.dimen.book_thumbnail_item_total_height));
		view.startAnimation(animation);
	}

	protected void disableDownload(View view)
	{
		BookShelfAnimation animation = new BookShelfAnimation(this, null, view, 200, BookShelfAnimation.MODE_CLOSE, (int)getResources().getDimension(R.dimen.book_thumbnail_item_total_height));
		view.startAnimation(animation);
	}

	/**
	 * Back closes the sign-out popup first, if shown; otherwise a running download manager shows
	 * an OK alert and the activity stays, and in all other cases the exit prompt asks for
	 * confirmation.
	 */
	@Override
	public void onBackPressed() {
		if(mSignOutShowPopup!=null && mSignOutShowPopup.isShowing())
		{
			mSignOutShowPopup.dismiss();
			mSignOutShowPopup = null;
		}
		else if (DownloadController.getInstance(this).getDownloadManager().isRunning()) {
			DialogUtils.showOKAlert(new View(this), 1, this, getResources().getString(R.string.alert_title),
					getResources().getString(R.string.exit_msg_when_downloading), this);
		} else {
			DialogUtils.showYesNoAlert(new View(this), this, getResources().getString(R.string.alert_exit_title),
					getResources().getString(R.string.exit_msg), this);
		}
	}
	/**
	 * OK on the expiry alert logs the current user out in the database and starts the launcher
	 * activity.
	 */
	public void showSessionExpiredAlert() {
		DialogUtils.showOKAlert(new View(this), 1, this, getResources().getString(R.string.alert_error), 
				getResources().getString(R.string.alert_session_expired), new OnDialogOkActionListner() {

					@Override
					public void onOKClick(View v) {
						DBController.getInstance(BaseActivity.this).getManager().logoutUserByID(UserController.getInstance( BaseActivity.this).getUserVO().getUserID());
						Utils.startLauncherActivity(BaseActivity.this);
					}
				});
	}

	// When the reader or download request returns OK, the sync finish listener is reset once sync completes.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// Request 1002 is the reader started by launchBookActivity; request 1 gets the same
			// handling.
			case 1:
			case 1002:
				SyncAdapter.setFinishListener(new SyncAdapterFinishListener() {
					
					@Override
					public void onSyncFinished() {
						SyncAdapter.setFinishListener(null);
					}
				});
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Loads the user's books from the database off the UI thread and hands them to the book
	 * manager on the UI thread; the activity is held weakly so the task does not keep it alive.
	 */
	private static class  FillBooksFromDbAsyncTask extends AsyncTask<Void,Void,ArrayList<IBook>>{

		private WeakReference<BaseActivity> activityWeakReference;

		public FillBooksFromDbAsyncTask(BaseActivity activity) {
			activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		protected ArrayList<IBook> doInBackground(Void... params) {
			Log.d("BookShelf","fetch books");
			ArrayList<IBook> booksForUserAsPerDB = DBController.getInstance(activityWeakReference.get()).getManager().getAllBooksByUserID(UserController.getInstance(activityWeakReference.get()).getUserVO().getUserID());
			Log.d("BookShelf","fetched books "+booksForUserAsPerDB.size());
			return booksForUserAsPerDB;

		}

		// The shelves' booksUpdated listeners are called on the UI thread, as after the online list.
		@Override
		protected void onPostExecute(ArrayList<IBook> booksForUserAsPerDB) {
			UserController.getInstance(activityWeakReference.get()).getBookManager().fillBooksFromDB(booksForUserAsPerDB);
		}
	}
}
