/*
 * Drives a bookshelf screen with four parts: a side drawer of user categories, a horizontal strip
 * of books for the chosen category, a preview panel for the selected book, and top-bar search,
 * refresh, access-code and sign-out controls. The category and book lists are held in the
 * base-class fields mUsercategoriesColl and mDownlodablebookColl, and login state in mIsLogin. A
 * shelf refresh ends in onShelfUpdatedDelegate, which rebuilds CategoryBookAdapter and posts a
 * click on the stored category. CategoryClickListener then fills BookAdapter and picks a book
 * through BookClickListener and initiatePreviewOpen. A finished download goes through a license
 * call, then PerformPostDownloadTask, before the strip is refreshed.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.IconDrawable;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboo.views.CircleImageView;
import com.rentalio.kitaboocloud.abstracts.BaseActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;
import com.rentalio.kitaboocloud.views.DrawableClickListener;
import com.rentalio.kitaboocloud.views.EquiTriangleDrawable;
import com.rentalio.kitaboocloud.views.PreviewLayout;
import com.rentalio.kitaboocloud.views.ProfileSetting;
import com.rentalio.kitaboocloud.views.SimpleBookView;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.PageTrackingServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Acts as the click, editor-action, focus and search-box drawable listener for its own views. The
 * two onClick overloads are told apart by parameter type, and onClick(View) dispatches by view ID.
 */
public class KitabooCorporate extends BaseActivity implements
View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, DrawableClickListener
{
	/**
	 * All components variables
	 */
	private DrawerLayout mDrawerLayout;
	private TextView mSettingIcon;
	private View mSettingtopDivider;
	private TextView mSettingText;
	private Button mRefreshButton;
	private RelativeLayout mSettinglayoutholder,mBookshelfAllLayout;
	 private Button mBtnTopaccesscode;
	private RelativeLayout mSidePanel; 
	private ListView mListCategory; 
	private ActionBarDrawerToggle mDrawerToggle; 
	private BookshelfEditSerach mSearchBox; 
	private Button mSearchButton; 
	private Button mBtnLogin; 
	private Button mBtnSignout;
	/**
	 * Created on the first category click. Its mSelectedItem holds the book the preview shows, and
	 * search, download completion and reader-return handling read it, so those paths need a
	 * category click to have happened first.
	 */
	public BookClickListener mBookClickListener;
	/**
	 * Adapter behind the horizontal book strip. It is created on the first category click or on an
	 * empty shelf, then reused and refilled through setData.
	 */
	private BookAdapter mUnDownloadAdapter;  
	private TextView mTxtviewUserName;
	private ImageView mImgLogo;
	private CircleImageView mProfilePic;
	private PreviewLayout mPreviewDataLayout;
	/**
	 * Holds the most recently started post-download task; each completed download replaces it with
	 * a new instance.
	 */
	private PerformPostDownloadTask mPerformPostDownloadTask;
	private FrameLayout mDownloadContainer,mBookshelfFooterLayout;
	private FrameLayout mMainContainer;
	/**
	 * Set when the reader returns a book that is found in the strip, and cleared when the drawer
	 * opens.
	 */
	private boolean mReturnBookSelf = false;
	/**
	 * Keeps the logo download task started by setBookShelfLogo.
	 */
	private ImageDownloader mLogoLoader;
	private LinearLayout mTvPowerByIDContainer;
	private CategoryBookAdapter mCategoryBookAdapter;
	private TextView mTvCategoryName;
	private TextView mTvCategroyIcon;
	private TextView mCategoryHead;
	/**
	 * Index of the chosen drawer row in CategoryBookAdapter, where 0 is the all-books row. It also
	 * decides which categories searchForBooks scans and which drawer row gets the selected
	 * background.
	 */
	private int mSelectedCategoryPosition = 0;
	private HListView mDownloadableList;
	private RelativeLayout mSortinglayout;
	private TextView mTvPowerBy;
	private TextView mTvPoweredByLogo;
	private TextView mTxtViewNothingToDownload;
	/**
	 * Read once in initialization, so every method that uses it needs initialization to have run.
	 * Drawer colours and font sizes come from here, while other setters re-read the settings from
	 * UserController each time.
	 */
	private UserSettingVO mUserSettingVO;
	/**
	 * Font loaded from the text font resource. It is applied to the drawer texts only when the
	 * login header font face setting is non-empty.
	 */
	Typeface customTypeFace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.init();
		Intent corporate = getIntent();
		initView( corporate, 0, R.layout.activity_corporate );
	}
	
	@Override
	public void initView( Intent newintent, int mode, int layoutId ) {
		super.initView( newintent, mode, layoutId );
	}
	
	
	@Override
	public void initialization()
	{
		
		// Settings are captured before any view setup, because setCustomTypeFace and the later
		// theme code depend on them.
		mUserSettingVO = UserController.getInstance(this).getUserSettings();
		customTypeFace=Typefaces.get(KitabooCorporate.this,getResources().getString(R.string.text_font_file));
		mDownloadContainer = (FrameLayout) findViewById(R.id.downloadContainer);
		mBtnTopaccesscode = (Button) findViewById(R.id.btnaccesscode);
		mSidePanel = (RelativeLayout) findViewById(R.id.left_drawer);
		mCategoryHead = (TextView) findViewById(R.id.listheading);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mImgLogo = (ImageView) findViewById(R.id.imglogo);
		mSettingtopDivider=findViewById(R.id.settingtopDivider);
		mDownloadableList = (HListView) findViewById(R.id.downloadbooklayout);
		mBookshelfFooterLayout= (FrameLayout) findViewById(R.id.poweredByContainer);
		mMainContainer = (FrameLayout) findViewById(R.id.mainContainer);
		mTxtViewNothingToDownload=(TextView) findViewById(R.id.txtViewNothingToDownload);
		mListCategory = (ListView) findViewById(R.id.listCategories);
		mListCategory.setOnItemClickListener(new CategoryClickListener());
		// The empty view also serves as a status line. It starts hidden with the loading text, and
		// later code swaps in the no-books text and shows it when the strip is empty.
		mDownloadableList.setEmptyView(mTxtViewNothingToDownload);
		mTxtViewNothingToDownload.setText(getResources().getString(R.string.loading_ebook_msg));
		mDownloadableList.getEmptyView().setVisibility(View.GONE);
		mBookshelfAllLayout = (RelativeLayout) findViewById(R.id.bookshelfLayout);
		mProfilePic = (CircleImageView) findViewById(R.id.circleImageView1);
		mTxtviewUserName = (TextView) findViewById(R.id.txtviewUserName);
		mPreviewDataLayout = (PreviewLayout) findViewById(R.id.previewDataLayout);
		mPreviewDataLayout.initView(this);
		mBtnSignout = (Button) findViewById(R.id.btnSignOut);
		mSettingText=(TextView)findViewById(R.id.profilesettingtxt);
		mSettingIcon=(TextView)findViewById(R.id.settingsign);
		mSettinglayoutholder=(RelativeLayout)findViewById(R.id.settinglayoutholder);
		mTvPowerBy = (TextView) findViewById(R.id.tvPowerByID);
		mTvPoweredByLogo=(TextView) findViewById(R.id.poweredby_logo);
		mTvPowerByIDContainer = (LinearLayout) findViewById(R.id.tvPowerByIDContainer);
		mTvCategoryName = (TextView) findViewById(R.id.tvcategoryname);
		mTvCategroyIcon=(TextView)findViewById(R.id.tvcategoryicon);
		mSortinglayout = (RelativeLayout) findViewById(R.id.sortinglayout);
		mSearchButton = (Button) findViewById(R.id.imgserach);
		mRefreshButton=(Button)findViewById(R.id.imgrefresh);
		mSearchBox = (BookshelfEditSerach) findViewById(R.id.edtserachtext);
		 try
		{
			// Uses reflection to point the search box's private cursor drawable field at the app's
			// cursor drawable. If the field is missing or cannot be set, the exception is
			// swallowed and the platform cursor stays.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mSearchBox, R.drawable.cursor);
		}
		catch (Exception e) { /* Not important, ignore */
		}
		
		
		// Profile settings open with request code 1009; on RESULT_OK the 1009 case in
		// onActivityResult reloads the profile picture.
		mSettinglayoutholder.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v){
						Intent event=new Intent(getApplicationContext(),ProfileSetting.class);
						startActivityForResult(event, 1009);
					}
				});
		
		mBtnSignout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sign-out is offered only when the download manager reports no running download;
				// otherwise a toast is shown and nothing changes.
				if (!DownloadController.getInstance(KitabooCorporate.this).getDownloadManager().isRunning()){
					DialogUtils.showYesNoAlert(mBtnSignout,mBtnSignout.getContext(),
										mBtnSignout.getContext().getResources().getString(R.string.alert_signout_title),
										getApplicationContext().getResources().getString(R.string.alert_signout_message),
										new OnDialogYesNoActionListner() {
											@Override
											public void onPostiveClick(Object object) {
												// The database logout for the current user ID runs
												// before onSignOut, which clears the in-memory lists
												// and opens the login screen.
												DBController.getInstance(
														getApplicationContext())
														.getManager()
														.logoutUserByID(
																UserController.getInstance(getApplicationContext()).getUserVO().getUserID());
												onSignOut();
											}
											@Override
											public void onNegativeClick(Object object) {
											}
										});
				}else{
					DialogUtils.displayToast(KitabooCorporate.this, getResources().
							getString(R.string.msg_progress_when_downloading), Toast.LENGTH_SHORT,Gravity.CENTER);
				}
			}
		});
		// In stand-alone builds the login button is dimmed to half alpha and disabled.
		if(getResources().getBoolean(R.bool.isStandAloneEnabled ) ){			
			mBtnLogin.setAlpha(0.5f);
			mBtnLogin.setEnabled(false);
		}
		
		/**This method is use for top bar**/
		setupActionBar();
		setClientConfig();
		mSearchBox.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Reacts only when the text becomes empty, and refreshes the shelf only if the box
				// is still focusable. A search submitted from the keyboard leaves the box
				// unfocusable, so clearing it afterwards does not refresh here. Callers such as
				// the drawable click therefore refresh explicitly.
				if (s.length() == 0)
				{
					if (mSearchBox.isFocusable()){
						updateShelf();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// An empty font face setting leaves the layout's own fonts in place.
		if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()    ){
			setCustomTypeFace();
			}
	}
	
	private void setCustomTypeFace() {
		mTxtviewUserName.setTypeface(customTypeFace);
		mTvCategoryName.setTypeface(customTypeFace);	
		mSettingText.setTypeface(customTypeFace);
		mBtnSignout.setTypeface(customTypeFace);
		mCategoryHead.setTypeface(customTypeFace);
	}
	
	private void showMainContainer()
	{
		
		mMainContainer.setVisibility(View.VISIBLE);
	}

	private void hideMainContainer()
	{
	
		// INVISIBLE rather than GONE keeps the container's space in the layout while it is hidden.
		mMainContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggles the downloaded gallery. A visible container is collapsed through disableDownload.
	 * Otherwise enableDownload shows it and runs the runnable afterwards to redraw the strip.
	 */
	private void showDownloadedBookGallery()
	{
		
		if (mDownloadContainer.getVisibility() == View.VISIBLE)
		{	
			disableDownload(mDownloadContainer);
		} else
		{
			Runnable endActionRunnable = new Runnable()
			{

				@Override
				public void run()
				{
					mUnDownloadAdapter.notifyDataSetChanged();
				}
			};

			enableDownload(mDownloadContainer, endActionRunnable);
		}
	}

	@Override
	public void setBookShelfLogo()
	{
		try{
			// With the constant-logo flag set, the bundled drawable is used and no download
			// happens.
			if(getResources().getBoolean(R.bool.isLogoConstant)){
				mImgLogo.setImageResource(R.drawable.logo);	
			}else{
				// The logo path is cached per user: the root path, a thumbnailcache folder, the
				// prefix, then the user ID with .png, for example user 42 gives the prefix
				// followed by 42.png. It is stored in the shared static field so that resetlogo
				// deletes the same file.
				Constants.CLIENT_LOGO_PATH=Constants.ALLBOOKROOTPATH+"thumbnailcache"+File.separator+Constants.CLIENT_LOGO_PATH_PREFIX+UserController.getInstance(this).getUserVO().getUserID()+".png";
				File file=new File(Constants.CLIENT_LOGO_PATH);
				// A previously cached logo is shown at once, before any download finishes.
				if(file.exists())
				{
					mImgLogo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
				}
			
				// When the settings carry a logo URL, ImageDownloader runs on the shared thread
				// pool with the URL and the cache path, and is given the ImageView and the file.
				// An empty URL leaves whatever is already shown.
				if(!TextUtils.isEmpty(UserController.getInstance(this).getUserSettings().getBookshelfClientLogoUrl()))
				{
					mLogoLoader=new ImageDownloader(KitabooCorporate.this, mImgLogo, true,file);
					mLogoLoader.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, new String[]{UserController.getInstance(this).getUserSettings().getBookshelfClientLogoUrl(),Constants.CLIENT_LOGO_PATH});
				}
			}
		}catch (Exception e) {
			// Any failure leaves the current image in place; the stack trace is printed only when
			// debug is enabled.
			if(Constants.IS_DEBUG_ENABLED){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setRootBook(IBook rootBook)
	{}

	@Override
	protected void setInnerBook(IBook innerBook)
	{}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		// Syncing after the saved state is restored aligns the drawer indicator with whether the
		// drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Gaining focus shows the soft keyboard for the view; losing focus hides it.
		if (hasFocus){
			showKeyboard(v);
		}else{
			hideKeyboard(v);
		}
	}
	
	/**
	 * Handles the configuration change without rebuilding the screen. Transient popups and the
	 * shared alert dialog are dismissed, and the same adapter is set again on the horizontal list
	 * so it recreates its rows for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
				 mDrawerToggle.onConfigurationChanged(newConfig);
				 
				 if( mQuickAction != null )
				 {
					 hideKeyboard( mTxtViewNothingToDownload );
					 mQuickAction.dismiss();
				 }
				
				 if( mSignOutPopup != null )
				 {
					 mSignOutPopup.dismiss();
				 }
				 
				 if(mDownloadableList!=null && mUnDownloadAdapter !=null) {
					 mDownloadableList.setAdapter(mUnDownloadAdapter);
				 }
			
				 if(DialogUtils.alertDialog!=null){
					 DialogUtils.alertDialog.dismiss();
				 }
	}
	  
	private void setClientConfig(){
		// For one specific client ID the access-code button and the powered-by footer are hidden.
		// The refresh button is only ever shown here, when its resource flag is set, and this
		// method does not hide it again.
		if(Utils.clientIDCheck(this).equals("porto"))
		{
			mBtnTopaccesscode.setVisibility(View.GONE);
			mTvPowerByIDContainer.setVisibility(View.GONE);
		}
		if(getResources().getBoolean(R.bool.show_refresh_bookShelf)){
			mRefreshButton.setVisibility(View.VISIBLE);
		}
	}
	private void setupActionBar()
	{
		
		Toolbar toolbar = (Toolbar) findViewById( R.id.my_awesome_toolbar );
		// Toolbar and drawer backgrounds are parsed from settings colour strings. Color.parseColor
		// throws IllegalArgumentException on a malformed value, and nothing here catches it.
		toolbar.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfHeader()));
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		 mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
		         Gravity.START);
		 mDrawerLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfDownloadedArea()));
		 setSupportActionBar(toolbar);
		 ActionBar actionBar = getSupportActionBar();
		 actionBar.setHomeButtonEnabled(true);
	     actionBar.setDisplayHomeAsUpEnabled(false);
	     actionBar.setDisplayShowTitleEnabled(false);
		 
	     // The action bar first gets the resource top-bar colour; setThemeColor later replaces it
	     // with the header colour from the settings.
	     actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.topbar_bg_color)));
		 
		// Both drawer callbacks forward to the base toggle only when the database reports a
		// logged-in user. While logged out, the toggle's own open and close handling and the menu
		// invalidation are skipped.
		mDrawerToggle = new ActionBarDrawerToggle( this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
                    
			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View drawerView) {
				if(DBController.getInstance(getApplicationContext()).getManager().isCheckLogin())
				{
					super.onDrawerClosed(drawerView);
					invalidateOptionsMenu();
				}
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				if(DBController.getInstance(getApplicationContext()).getManager().isCheckLogin())
				{
					super.onDrawerOpened(drawerView);
					// Opening the drawer hides the search box and clears mReturnBookSelf; the
					// search text itself is left as it is.
					mReturnBookSelf=false;
					mSearchBox.setVisibility(View.GONE);
					invalidateOptionsMenu();
				}
			}
                };
                
                // Set the drawer toggle as the DrawerListener
                mDrawerLayout.setDrawerListener(mDrawerToggle);
                // The indicator starts disabled; userUpdated enables it after login and onSignOut
                // disables it again.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                
	}
	
       
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // The drawer toggle only gets the item while logged in; otherwise the item goes straight
		 // to the base handling.
		 if( mIsLogin )
		 {
			// The action bar home/up action should open or close the drawer.
	        // ActionBarDrawerToggle will take care of this.
	        if (mDrawerToggle.onOptionsItemSelected(item)) {
	          return true;
	        }
	        // Handle action bar actions click
	        return super.onOptionsItemSelected(item);
		 }
		return super.onOptionsItemSelected(item);

	      }

	@Override
	protected void activitysetting()
	{
		// The full-screen flag hides the status bar for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public void onAcccessCodeSuccess(String message){
		super.onAcccessCodeSuccess(message);
	}
	
	@Override
	public void destroy(){
		super.destroy();
		}

	@Override
	public void showHelpScreen() {
	}
		
	/**
	 * This is callback method and use for showing view according to
	 * isLogin status
	 */
	@Override
	public void userSetting(boolean isLogin) {
	
		// Logging in shows search, the download strip and the sorting bar, enables the icons and
		// reapplies the client-specific hiding.
		if (isLogin) {
			
			mSearchButton.setVisibility(View.VISIBLE);
			mDownloadContainer.setVisibility(View.VISIBLE);
			mSortinglayout.setVisibility(View.VISIBLE);
			enableIconsOnLogin() ;
			setClientConfig();
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			mSearchButton.setVisibility(View.INVISIBLE);
			if( mSearchBox.getVisibility() == View.VISIBLE )
			{
				mSearchBox.setVisibility(View.GONE);
			}
			mDownloadContainer.setVisibility(View.GONE);
			mSortinglayout.setVisibility(View.GONE);
			// Logging out hides the preview container but leaves its content in place.
			hideMainContainer();
			// LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes while logged out;
			// the login branch unlocks it again.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			disableIconsOnLogout();
		}
		
	}
	
	private void enableIconsOnLogin() {
		// isVisible turns VISIBLE into GONE when access codes are switched off by resource, so the
		// button only appears when that feature is enabled.
		mBtnTopaccesscode.setVisibility(isVisible(View.VISIBLE));

		mSettinglayoutholder.setVisibility(isProfileSettingVisible(View.VISIBLE));
		mSettingtopDivider.setVisibility(isProfileSettingVisible(View.VISIBLE));
		// While logged in, the login button is made invisible, and its text is set to a single
		// glyph in the icon typeface applied by setUpIconFonts.
		mBtnLogin.setAllCaps(false);
		mBtnLogin.setTextSize(28.0f);
		mBtnLogin.setText("B");
		mBtnLogin.setVisibility(View.INVISIBLE);
		
		mSearchButton.setAlpha(1f);
		
	}
	
	private void disableIconsOnLogout() {
		mSearchButton.setAlpha(0.5f);
		mBtnTopaccesscode.setVisibility(isVisible(View.INVISIBLE));
		mBtnLogin.setVisibility(View.VISIBLE);
		mBtnLogin.setAllCaps(false);
		mBtnLogin.setTextSize(28.0f);
		mBtnLogin.setText(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT);
		mSettinglayoutholder.setVisibility(isProfileSettingVisible(View.GONE));
		mSettingtopDivider.setVisibility(isProfileSettingVisible(View.GONE));
	
		
	}
	
	/**
	 * Returns the requested visibility unless the show_access_code flag is false, in which case it
	 * returns GONE. For example, with the flag off both VISIBLE and INVISIBLE become GONE.
	 */
	private int isVisible(int visibility){
		if(!getResources().getBoolean(R.bool.show_access_code)){
			visibility = View.GONE;
		}
		return visibility;
	}
	
	/**
	 * Same rule as isVisible but driven by the show_profile_setting flag; the drawer's settings
	 * row and its divider both go through it.
	 */
	private int isProfileSettingVisible(int visibility){
		if(!getResources().getBoolean(R.bool.show_profile_setting)){
			visibility = View.GONE;
		}
		return visibility;
	}

	

	@Override
	public void refreshBooksInUnDownloadAdapter() {
		// The adapter is null until the first category click or empty-shelf update, so download
		// callbacks that arrive earlier skip the redraw.
		if( mUnDownloadAdapter != null )
			mUnDownloadAdapter.notifyDataSetChanged();
	}

	@Override
	public void onShelfUpdatedDelegate() {
		// Runs only while logged in. A new CategoryBookAdapter is built each time because its
		// constructor reorders mUsercategoriesColl, putting the default category first.
		if(mIsLogin){
			mCategoryBookAdapter = new CategoryBookAdapter();
			mListCategory.setAdapter(mCategoryBookAdapter);
			// Posted so that the click runs after the ListView has taken the new adapter.
			mListCategory.post(new Runnable() {
				
				@Override
				public void run() {
					
					if(mListCategory.getAdapter().getCount()>0)
					{
						// An index left over from a longer list is reset to 0. For example, a
						// stored 4 with three categories becomes 0, the all-books row.
						if(mSelectedCategoryPosition>=mListCategory.getAdapter().getCount()){
							mSelectedCategoryPosition=0;
						}
						// performItemClick with a freshly built row invokes CategoryClickListener
						// as if the user had tapped that row. The listener uses only the position,
						// not the view.
						mListCategory.performItemClick(mListCategory.getAdapter().getView(mSelectedCategoryPosition, null, null), mSelectedCategoryPosition, 0);
						mPreviewDataLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						// With no categories the strip is emptied, the no-books message is shown
						// and the preview is hidden.
						if(mUnDownloadAdapter==null){
							mUnDownloadAdapter = new BookAdapter();
						}
						mUnDownloadAdapter.setData(new ArrayList<IBook>());
						mUnDownloadAdapter.notifyDataSetChanged();
						mTxtViewNothingToDownload.setText(getResources().getString(R.string.No_Downloadable_Books_Msg));
						mDownloadableList.getEmptyView().setVisibility(View.VISIBLE);
						mPreviewDataLayout.setVisibility(View.GONE);
					}
				}
			});
			
			
		}

	}
	
	
	/**
	 * Handles drawer row taps, including the synthetic ones made by onShelfUpdatedDelegate.
	 */
	public class CategoryClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position,
				long id) {
			// Checks the drawer adapter, not the book list. With no categories only the no-books
			// message is shown and nothing else changes.
			if(parent.getAdapter().getCount()<1)
			{
				mTxtViewNothingToDownload.setText(getResources().getString(R.string.No_Downloadable_Books_Msg));
				mDownloadableList.getEmptyView().setVisibility(View.VISIBLE);
			}
			else
			{
				ArrayList<IBook> bookColl = new ArrayList<IBook>();
				// Switching category drops any search: non-empty text is cleared first, then the
				// search box is closed.
				if(mSearchBox!=null){
					if(!mSearchBox.getText().toString().isEmpty())
						clearSearchBox();
					exitSearchMode();
				}
				// Row 0 uses the book manager's full collection rather than the default category's
				// own list. Other rows use the books of the category at the same index in
				// mUsercategoriesColl, which CategoryBookAdapter keeps in drawer-row order.
				if (position == 0) {
					mSelectedCategoryPosition = position;
					bookColl.addAll(UserController.getInstance(getApplicationContext()).getBookManager().getBookCollection());
				} else {
					mSelectedCategoryPosition = position;
					bookColl.addAll(mUsercategoriesColl.get(position).getCategoryBooks());
				}
				// Redraws the drawer rows so the shade moves to the new mSelectedCategoryPosition.
				mCategoryBookAdapter.notifyDataSetChanged();
				if (mUnDownloadAdapter == null) {
					mUnDownloadAdapter = new BookAdapter();
					mUnDownloadAdapter.setData(bookColl);
					mDownloadableList.setAdapter(mUnDownloadAdapter);
				} else {
					mUnDownloadAdapter.setData(bookColl);
					mUnDownloadAdapter.notifyDataSetChanged();
				}
			
				if( mBookClickListener == null )
				{
					mBookClickListener = new BookClickListener();
				}
				
				// The rest runs after the strip has taken the new data.
				mDownloadableList.post(new Runnable()
				{

					@Override
					public void run()
					{
						hideMainContainer();
						if (position == 0) {
							mTvCategoryName.setText(getResources().getString(R.string.bookshelf_category_default_category));
						} else {
							mTvCategoryName.setText(mUsercategoriesColl.get(position).getCatagoryName());
						}

						mDrawerLayout.closeDrawers();
						if(mDownloadableList!=null && mDownloadableList.getAdapter()!=null)
						{	if(mDownloadableList.getAdapter().getCount()>0){
							// Keeps the previous book selected if it appears in the new list. For
							// example, a selected book ID found at index 3 gives count 3, while no
							// selection or no match gives 0, the first book.
							int count=0;
							if(mBookClickListener.mSelectedItem!=null){
								if(mUnDownloadAdapter!=null && mUnDownloadAdapter.getData().size()>0){
									for(int i=0; i<mUnDownloadAdapter.getData().size(); i++){
										if(mUnDownloadAdapter.getData().get(i).getBookID()== mBookClickListener.mSelectedItem.getBookID()){
											count=i;
											break;
										}
									}
								}
							}
							// Simulates a tap on that book. onItemClick hands the old selection to
							// initiatePreviewOpen before storing the new one.
							mBookClickListener.onItemClick(null, null, count, 0);
							mUnDownloadAdapter.notifyDataSetChanged();
						}
						else
						{
							// Reached when the strip has no books: the adapter is cleared and the
							// loading message is shown in the empty view.
							mUnDownloadAdapter.setData(new ArrayList<IBook>());
							mUnDownloadAdapter.notifyDataSetChanged();
							mTxtViewNothingToDownload.setText(getResources().getString(R.string.loading_ebook_msg));
							mDownloadableList.getEmptyView().setVisibility(View.VISIBLE);
						}
						}
						

					}
				});
			}
		}
	}

	/**
	 * Drawer adapter over the category list. Its constructor rewrites the shared
	 * mUsercategoriesColl, so creating an instance changes the order that other code indexes into.
	 */
	public class CategoryBookAdapter extends BaseAdapter implements Filterable 
	{

		private ArrayList<UserCategoryVO> mColl = new ArrayList<UserCategoryVO>();
		
		public CategoryBookAdapter() {
			
			UserCategoryVO all_books_vo = null;
			
			// Looks for the category whose name equals the default category constant exactly; only
			// the first match is taken.
			for( UserCategoryVO vo : mUsercategoriesColl )
			{
				if(vo.getCatagoryName().equals(Constants.DEFAULT_BOOK_CATEGORY)){
					all_books_vo = vo;
					break;
				}
			}
			
			// The default category is taken out so the sort cannot move it; if none was found,
			// nothing is removed.
			mUsercategoriesColl.remove( all_books_vo );
			if (mUsercategoriesColl.size() > 0) {
				Collections.sort(mUsercategoriesColl, new Comparator<UserCategoryVO>() {
					@Override
					public int compare(UserCategoryVO object1, UserCategoryVO object2) {
						// Sorts case-insensitively on lower-cased names. For example, biology, Art
						// and Chemistry end up as Art, biology, Chemistry.
						return object1.getCatagoryName().toLowerCase().compareTo(object2.getCatagoryName().toLowerCase());
					}
				});
			}
			
			// Only when a default category exists does the adapter take over the list. mColl
			// becomes the default category followed by the sorted rest, the old list is cleared
			// and the shared field points at mColl. Without a default category mColl stays empty,
			// so the drawer shows no rows and onShelfUpdatedDelegate treats the shelf as empty.
			if( all_books_vo != null )
			{
				mColl.add(0, all_books_vo);
				mColl.addAll(mUsercategoriesColl);
				mUsercategoriesColl.clear();
				mUsercategoriesColl = mColl;
			}
				
		}
		
		/**
		 * Replaces the backing list without notifying; callers must call notifyDataSetChanged
		 * themselves.
		 */
		void setData(ArrayList<UserCategoryVO> searchUserCategoryVOs) {
			mColl = searchUserCategoryVOs;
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
			// Row IDs come from the category's hashCode, so two equal categories report the same
			// ID.
			return mColl.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryHolder holder = null;
			// Rows are recycled through a CategoryHolder tag. The shade starts invisible and is
			// set per position further down.
			if (convertView == null)
			{
				holder = new CategoryHolder();
				LayoutInflater inflater = (LayoutInflater) KitabooCorporate.this
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.drawer_category_list_item, parent, false);
				
				holder.categoryText = (TextView) convertView
						.findViewById(R.id.categoryName);
				holder.shadeView = convertView
						.findViewById(R.id.categoryShade);
				holder.shadeView.setBackgroundResource(R.drawable.shade_background);
				holder.shadeView.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (CategoryHolder) convertView.getTag();
			}
			// Colour, size and typeface are applied again on every bind. The font size setting
			// must parse as an integer, otherwise Integer.parseInt throws NumberFormatException.
			holder.categoryText.setTextColor(Color.parseColor(mUserSettingVO.getSideMenuCategoryItemColor()));
			holder.categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getSideMenuCategoryItemFontSize()));
			if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()    ){
				holder.categoryText.setTypeface(customTypeFace);
				}
			
			if(mColl.size()>0)
			{
				// The default category is shown under a localised label. The match here ignores
				// case, whereas the constructor matched exactly.
				if( mColl.get(position).getCatagoryName().equalsIgnoreCase(Constants.DEFAULT_BOOK_CATEGORY) )
				{
					holder.categoryText.setText(getResources().getString(R.string.bookshelf_category_default_category));
				}
				else{
					holder.categoryText.setText(mColl.get(position).getCatagoryName());
				}
			}
			// The selected row gets the visible shade and the selected background colour. Every
			// other row is reset to transparent, which recycled rows need.
			if(mSelectedCategoryPosition==position){
				 holder.shadeView.setVisibility(View.VISIBLE);
				 convertView.setBackgroundColor(Color.parseColor(mUserSettingVO.getSideMenuCategoryItemSelectedBackground()));
			}
			else{
				holder.shadeView.setVisibility(View.INVISIBLE);
				convertView.setBackgroundColor(Color.TRANSPARENT);

			}
			
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Filtering is not provided; getFilter returns null.
			return null;
		}

	}

	
	
	/**
	 * View holder stored in each drawer row's tag so that recycled rows skip findViewById.
	 */
	static class CategoryHolder {
		public TextView categorySpace;
		public TextView categoryText ;
		public View  shadeView ;
	}
	
	/**
	 * Runs the database side of a finished download off the main thread, then refreshes the strip
	 * in onPostExecute.
	 */
	private class PerformPostDownloadTask extends SafeAsyncTask<UserBookVO, Void, UserBookVO>{

		
		public PerformPostDownloadTask(boolean mode){
		}
		@Override
		protected UserBookVO doInBackground(UserBookVO... params) {
			// A book in DOWNLOAD_ERROR state is returned unchanged with no database work, but
			// onPostExecute still refreshes the UI.
			if(params[0].getCurrentState() != BookState.DOWNLOAD_ERROR){
			
			// The updated version is copied into the previous version. The folder size is stored
			// as a megabyte string built from a double, for example 3.5 becomes "3.5".
			params[0].setPreviousBookVersion(params[0].getUpdatedBookVersion());
			params[0].setBookFileSize(""+getDownloadedFileSize(params[0]));

			DBController.getInstance(KitabooCorporate.this).getManager().updateBookInfo(params[0]);
			
			DBController.getInstance(KitabooCorporate.this).getManager().setBookDownloaded(params[0].getBookID(),UserController.getInstance( KitabooCorporate.this ).getUserVO().getUserID(), true);
			
			// Scans every category's book list for this book ID; the paired breaks leave both
			// loops at the first hit.
			boolean isBookExists = false;
				if( mUsercategoriesColl != null )
				{
						for(UserCategoryVO userCategories : mUsercategoriesColl){
							for(UserBookVO userBook : userCategories.getCategoryBooks()){
								if(userBook.getBookID()==params[0].getBookID()){
									isBookExists=true;
									break;
								}
							}
							if(isBookExists){
								break;
								
							}
						}
					}
				
				
				// A book found in no category is mapped to the user's default category in the
				// database and synced in the background. It is then appended to each in-memory
				// category whose name equals the default name, ignoring case. This changes the
				// shared mUsercategoriesColl from the background thread.
				if(!isBookExists){
					long bookid =  params[0].getBookID();
					long defaultCategoryID = DBController.getInstance(KitabooCorporate.this).getManager().getDefaultCategoryID(Constants.DEFAULT_BOOK_CATEGORY,UserController.getInstance(KitabooCorporate.this).getUserVO().getUserID());
					
					params[0].setCategoryID(defaultCategoryID);
					DBController.getInstance(KitabooCorporate.this).getManager().insertCategoryBookMapping(defaultCategoryID,bookid);
					KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(params[0].getBookID(),UserController.getInstance(KitabooCorporate.this).getUserVO().getUserID());
					for(int i=0;i<mUsercategoriesColl.size();i++){
						if(mUsercategoriesColl.get(i).getCatagoryName().equalsIgnoreCase(Constants.DEFAULT_BOOK_CATEGORY)){
							UserBookVO vo=params[0];
							vo.setBookDownloaded(true);
							mUsercategoriesColl.get(i).getCategoryBooks().add(vo);
							
						}
					}
					
				}
		  }
			return params[0];
		}

		@Override
		protected void onPostExecute(UserBookVO result) {
				updateUIAfterDownloadComplete(result);
			super.onPostExecute(result);
		}
		
		@Override
		public int getPriority() {
			
			return 1;
		}
	}
	
	/**
	 * Always refreshes the list. The preview and the highlighted view are updated only when the
	 * finished book is the current selection. The rows are redrawn from the adapter's data.
	 */
	public void updateUIAfterDownloadComplete(final IBook book)
	{
		
		// Needs mUnDownloadAdapter and mBookClickListener to exist, which means a category click
		// must have happened before the download completes.
		mUnDownloadAdapter.notifyDataSetChanged();
		if(mBookClickListener.mSelectedItem !=null){
			 if( mBookClickListener.mSelectedItem.getBookID() == book.getBookID() )
			 {
				 mPreviewDataLayout.selectBookForInfo(book);
			 }
		}
	}

	/**
	 * mSelectedItem has package access so that search, reader-return and refresh code can read or
	 * set the selection directly.
	 */
	public class BookClickListener implements AdapterView.OnItemClickListener
	{
		IBook mSelectedItem = null;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The order matters. The preview opens with the previous selection before the new item
			// is stored, so initiatePreviewOpen can tell a first selection (null) from a change.
			initiatePreviewOpen( position, mSelectedItem );
			mSelectedItem = mUnDownloadAdapter.getItem(position);
		}

		
		
	}
	
	/**
	 * Shows the main container and sends the book at the given position to the preview. With no
	 * previous selection, setVisibilityFalse resets the preview first; otherwise only the book
	 * changes. Both paths scroll the strip to the position and redraw the rows.
	 */
	public void initiatePreviewOpen( final int position, final IBook mSelectedItem )
	{
		
		if(mUnDownloadAdapter.getCount()>=position)
		{
			showMainContainer();
			final IBook book = mUnDownloadAdapter.getItem(position);
			if( mSelectedItem == null )
			{
				mDownloadableList.smoothScrollToPosition(position);
				mPreviewDataLayout.setVisibilityFalse();
				mPreviewDataLayout.selectBookForInfo(book);
				
				mUnDownloadAdapter.notifyDataSetChanged();
				
			}
			else{
				
				mDownloadableList.smoothScrollToPosition(position);
				mPreviewDataLayout.selectBookForInfo(book);
				mUnDownloadAdapter.notifyDataSetChanged();
			
			}
		
		}
	}
	
	/**
	 * Adapter for the horizontal strip. setData copies the given list, so later changes to the
	 * caller's list only show after setData is called again.
	 */
	public class BookAdapter extends BaseAdapter
	{
		private List<IBook> mFilteredObj;
		/**
		 * Position drawn as highlighted; -1 turns the highlight off for every row.
		 */
		public int lastClickedItem =0;
		/**
		 * Last row view built by getView, returned by getBookVo; it changes on every bind.
		 */
		SimpleBookView downloadableBookView;
		

		public BookAdapter()
		{
		}

		public void setData(ArrayList<IBook> categoryBooks)
		{
				// Builds a fresh list each time, so getData returns the adapter's own copy; a null
				// argument makes addAll throw NullPointerException.
				mFilteredObj = new ArrayList<IBook>();
					mFilteredObj.addAll(categoryBooks);
		}

		 public List<IBook> getData(){
			 return mFilteredObj;
		 }
		
		@Override
		public int getCount()
		{
			return mFilteredObj.size();
		}

		@Override
		public IBook getItem(int position)
		{
			return mFilteredObj.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// IDs are positions, so they shift whenever the data is replaced.
			return position;
		}
		
		public SimpleBookView getBookVo(){
			return downloadableBookView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Every bind builds a new SimpleBookView and ignores convertView, so rows are not
			// recycled.
			downloadableBookView = new SimpleBookView(KitabooCorporate.this,this);
			downloadableBookView .setData(mFilteredObj.get(position),position);
			
			// The arrow selector shows the triangle when pressed, checked, selected, focused or
			// activated, and is transparent otherwise. StateListDrawable uses the first entry that
			// matches, so the empty default set has to stay last; placed earlier it would match
			// every state.
			StateListDrawable states = new StateListDrawable();
			final Drawable drawTriangle = new EquiTriangleDrawable(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_bookshelf_book_detail_background()), EquiTriangleDrawable.Direction.NORTH,Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_bookshelf_book_detail_background()));
			final Drawable drawTransparent = new ColorDrawable(Color.TRANSPARENT );
			
			states.addState(new int[] {android.R.attr.state_pressed}, drawTriangle);
			states.addState(new int[] {android.R.attr.state_checked},drawTriangle);
			states.addState(new int[] {android.R.attr.state_selected}, drawTriangle);
			states.addState(new int[] {android.R.attr.state_focused}, drawTriangle );
			states.addState(new int[] {android.R.attr.state_activated}, drawTriangle );
			states.addState(new int[] { }, drawTransparent ); // default
			
			downloadableBookView.getArrowSelector().setBackgroundDrawable( states );
			 // The row at lastClickedItem gets its arrow selected and the selection colour, and
			 // every other row gets the downloaded-area colour. With lastClickedItem at its
			 // initial 0, the first book is highlighted.
			 if((lastClickedItem!=-1) && lastClickedItem==position)
			 {
				 downloadableBookView.getArrowSelector().setSelected( true );
					downloadableBookView.getFramLayout().setBackgroundColor(Color.parseColor(UserController.getInstance(KitabooCorporate.this).getUserSettings().get_bookshelf_book_selection_color()));
			 }
			 else
			 {
				 downloadableBookView.getArrowSelector().setSelected( false );
				    downloadableBookView.getFramLayout().setBackgroundColor(Color.parseColor(UserController.getInstance(KitabooCorporate.this).getUserSettings().getBookShelfDownloadedArea()));
			 }
			 // The inner layout always takes the header colour, whatever the selection.
			 downloadableBookView.getLinearLayout().setBackgroundColor(Color.parseColor(UserController.getInstance(KitabooCorporate.this).getUserSettings().getBookShelfHeader()));
			
			return downloadableBookView;
		}
		
		/**
		 * Forwards permission results to the preview panel; onRequestPermissionsResult reaches the
		 * preview through this adapter.
		 */
		public void updatePermissionInPreview( final int requestCode, final String[] permissions,
			    final int[] grantResults )
		{
			mPreviewDataLayout.updatePermissionInPreview( requestCode, permissions, grantResults );
		}
	}
	
	/**
	 * Matches by case-insensitive substring on title, ISBN, description and author, trimming both
	 * the field and the query. For example, " java " matches the title "Advanced Java". A null
	 * field never matches.
	 */
	private void searchForBooks(String searchText)
	{
		// precondition check
		if (searchText.trim().length() == 0)
			return;
		ArrayList<IBook> mainBookList = new ArrayList<IBook>();

		// With the all-books row selected, every category is scanned and results are added in
		// category order, then book order; a book listed under two categories is added once for
		// each.
		if (mSelectedCategoryPosition == 0)
		{
			for (UserCategoryVO cDao : mUsercategoriesColl)
			{
				boolean isSearch = false;
				ArrayList<IBook> tempBookList = new ArrayList<IBook>();
				for (UserBookVO bDao : cDao.getCategoryBooks())
				{
					boolean inTitle = (bDao.getBookTitle() != null && bDao.getBookTitle().trim().toUpperCase()
							.contains(searchText.trim().toUpperCase()));
					boolean inIsbn = (bDao.getBookISBN() != null && bDao.getBookISBN().toUpperCase().trim()
							.contains(searchText.trim().toUpperCase()));
					boolean inDesc = (bDao.getDescription() != null
							&& bDao.getDescription().trim().toUpperCase()
									.contains(searchText.trim().toUpperCase()));
					boolean inAuthor = (bDao.getAuthorName() != null
							&& bDao.getAuthorName().trim().toUpperCase()
									.contains(searchText.trim().toUpperCase()));

					if (inTitle || inIsbn || inDesc || inAuthor)
					{
						isSearch = true;
						tempBookList.add(bDao);
					}
				}
				if (isSearch)
				{
					for (IBook i : tempBookList)
					{
						mainBookList.add(i);
					}
				}
			}
		}
		else
		{
			// Otherwise only the selected category's books are scanned, indexed by
			// mSelectedCategoryPosition in the reordered list.
			for (UserBookVO bDao : mUsercategoriesColl.get(mSelectedCategoryPosition).getCategoryBooks())
			{
				boolean inTitle = (bDao.getBookTitle() != null && bDao.getBookTitle().trim().toUpperCase()
						.contains(searchText.trim().toUpperCase()));
				boolean inIsbn = (bDao.getBookISBN() != null && bDao.getBookISBN().toUpperCase().trim()
						.contains(searchText.trim().toUpperCase()));
				boolean inDesc = (bDao.getDescription() != null
						&& bDao.getDescription().trim().toUpperCase()
								.contains(searchText.trim().toUpperCase()));
				boolean inAuthor = (bDao.getAuthorName() != null
						&& bDao.getAuthorName().trim().toUpperCase()
								.contains(searchText.trim().toUpperCase()));

				if (inTitle || inIsbn || inDesc || inAuthor)
				{
					mainBookList.add(bDao);
				}
			}

		}
		// When nothing matches, the current strip stays and an alert is shown. Its OK button
		// rebuilds the shelf and reselects the stored category.
		if (mainBookList.isEmpty())
		{
			DialogUtils.showOKAlert(mSearchBox,1,this,getResources().getString(R.string.alert_bookshelf_no_search_found_title),
					                getResources().getString(R.string.alert_bookshelf_no_search_found_message_bookshelf),new OnDialogOkActionListner() {
				
				@Override
				public void onOKClick(View v) {
					updateShelf();
					onShelfUpdatedDelegate();
					
				}
			});
		}
		else
		{
			// The first result becomes the selection and is shown in the preview. Setting the
			// adapter again makes the strip redraw from the start.
			mUnDownloadAdapter.setData(mainBookList);
			mBookClickListener.mSelectedItem = mainBookList.get(0);
			mUnDownloadAdapter.notifyDataSetChanged();
			mPreviewDataLayout.selectBookForInfo(mBookClickListener.mSelectedItem);
			mDownloadableList.setAdapter(mUnDownloadAdapter);
		}
	}
	
	
	/**
	 * setText runs before setFocusable(false). If the box was focusable, the TextWatcher therefore
	 * sees empty text while it is still focusable and calls updateShelf.
	 */
	public void clearSearchBox(){
		if(mSearchBox!=null){
			mSearchBox.setText("");
			mSearchBox.setFocusable(false);
			Utils.hideKeyboard(this, mSearchBox);
		}
		
		
    }

	@Override
	public void onSignOut() {
		// Order of sign-out: the login flag and logged-out views come first. Then the shared
		// category and book lists and the strip are emptied, the popup is closed, the logo is
		// reset, and finally the login screen opens.
		mIsLogin = false;
		userSetting(false);

		mUsercategoriesColl.clear();
		mDownlodablebookColl.clear();

		if (mUnDownloadAdapter != null)
		{
			mUnDownloadAdapter.setData(new ArrayList<IBook>());
			mUnDownloadAdapter.notifyDataSetChanged();
		}
		if (mSignOutPopup != null)
		{
			mSignOutPopup.dismiss();
		}
		
		// resetlogo works on the static CLIENT_LOGO_PATH that setBookShelfLogo last built.
		resetlogo();
    	mDrawerToggle.setDrawerIndicatorEnabled(false);
    	openLoginActivity();
	
	}

	/**
	 * Picks the newer or the older login screen by resource flag. NEW_TASK with CLEAR_TASK starts
	 * it in a fresh task, so this shelf activity is removed from the back stack.
	 */
	private void openLoginActivity() {
		
		Intent login= null;
		if( getApplicationContext().getResources().getBoolean( R.bool.LoginScreen_V2 ))
		{
			 login = new Intent(this, NewLoginScreen.class);
		}
		else
		{
			 login = new Intent(this, LoginActivity.class);
		}
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Restores the bundled logo and deletes the cached logo file if it exists.
	 */
	private void resetlogo(){
		mImgLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
		File file=new File(Constants.CLIENT_LOGO_PATH);
		if(file.exists())
		{
			file.delete();
		}
	}

	@Override
	public void onHelp() {
	}

	@Override
	public void booksUpdated(boolean isBooksUpdated) {
		// Re-enables the refresh button that onClick disabled, whether or not the books changed.
		mRefreshButton.setEnabled(true);
		mRefreshButton.setAlpha( 1f );
		super.booksUpdated(isBooksUpdated);
		
		// Categories are regrouped only when the server reported changes; the shelf and the drawer
		// are rebuilt in either case.
		if(isBooksUpdated){
			updateOrAddCategories();
		}
		//Call main bookshelf update for bookshelf refresh
		super.updateShelf();
		onShelfUpdatedDelegate();
		
		// With a non-empty book collection, the preview checks previews for the first book, and
		// then the stored selection, if any, is shown again. An IOException from that check is
		// swallowed and printed only in debug.
		if( UserController.getInstance(this).getBookManager()!= null && UserController.getInstance(this).getBookManager().getBookCollection()!=null  && !UserController.getInstance(this).getBookManager().getBookCollection().isEmpty()){
			try
			{
				mPreviewDataLayout.checkForBookPreviews(UserController.getInstance(this).getBookManager().getBookCollection().get(0));
				if (mUnDownloadAdapter != null && mBookClickListener != null)
				{
					if( mBookClickListener.mSelectedItem != null )
					{
						mPreviewDataLayout.selectBookForInfo(mBookClickListener.mSelectedItem);
						mUnDownloadAdapter.notifyDataSetChanged();
					}
				}
			} catch (IOException e)
			{
				if(Constants.IS_DEBUG_ENABLED) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Groups the book collection by category name, giving the default category to books whose name
	 * is null or empty. For each group it inserts the category for the current user and maps every
	 * book in it to the returned ID, also setting that ID on the book. For example, books A and B
	 * in Science plus C with no name give Science [A, B] and default [C]. Hashtable iteration
	 * means groups are written in no fixed order.
	 */
	private void updateOrAddCategories(){
		Hashtable<String, ArrayList<IBook>> catNames = new Hashtable<String,ArrayList<IBook>>();
		//update the category list in the database - By comparing with already available categories
		for(IBook book : UserController.getInstance(this).getBookManager().getBookCollection()){
			
			//Categoryname not available from server - set default category to it
			if(book.getCategoryName()==null ||book.getCategoryName().equals(""))
				book.setCategoryName(Constants.DEFAULT_BOOK_CATEGORY);
			
			if(!catNames.containsKey(book.getCategoryName()))
			{
				ArrayList<IBook> booklist = new ArrayList<IBook>();
				catNames.put(book.getCategoryName(), booklist);
				booklist.add(book);
			}else
			{
				catNames.get(book.getCategoryName()).add(book);
			}
		}
		
		Iterator<Map.Entry<String, ArrayList<IBook>>> iterator = catNames.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, ArrayList<IBook>> item = iterator.next();
			long catID = DBController.getInstance(getApplicationContext()).getManager().insertCategory(item.getKey(),UserController.getInstance(getApplicationContext()).getUserVO().getUserID());
			for(IBook book: item.getValue()){
				DBController.getInstance(getApplicationContext()).getManager().insertCategoryBookMapping(catID, book.getBookID());
				book.setCategoryID(catID);
			}
		}
		
	}

	@Override
	public void themeUpdated(boolean isThemeUpdate) {
		
		super.themeUpdated(isThemeUpdate);
		
	}
	
	/**
	 * Every colour must be a string that Color.parseColor accepts and every font size an integer
	 * string. Otherwise this throws at the first bad value, and the views after it keep their
	 * previous look.
	 */
	@Override
	public void setThemeColor() {
		mSidePanel.setBackgroundColor(Color.parseColor(mUserSettingVO.getSideMenuBackground()));
		mTxtviewUserName.setTextColor(Color.parseColor(mUserSettingVO.getSideMenuHeaderTitleColor()));
		mTxtviewUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getSideMenuHeaderTitleFontSize()));
		mCategoryHead.setTextColor(Color.parseColor(mUserSettingVO.getSideMenuHeaderTitleColor()));
		mCategoryHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getSideMenuHeaderTitleFontSize()));
		mSettingtopDivider.setBackgroundColor(Color.parseColor(mUserSettingVO.getSideMenuDottedLine()));
		mBtnSignout.setBackgroundColor(Color.parseColor(mUserSettingVO.getSideMenuSignOutBackground()));
		mBtnSignout.setTextColor(Color.parseColor(mUserSettingVO.getSideMenuSignOutColor()));
		mBtnSignout.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getSideMenuSignOutFontSize()));
		mMainContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_bookshelf_book_detail_background()));
		mDownloadContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfDownloadedArea()));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfHeader())));
		mBookshelfFooterLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfFooter()));
		mBookshelfAllLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_bookshelf_book_detail_background()));
		mTvCategoryName.setTextColor(Color.parseColor(mUserSettingVO.getBookShelfUsertxt()));
		mTvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getBookShelfFontSize()));
		mBtnLogin.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mBtnTopaccesscode.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mTvPowerBy.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfPoweredByKitaboo()));
		mTvPoweredByLogo.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getmKitabooLogoColor()));
		mSortinglayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfDownloadedArea()));
		mSettinglayoutholder.setBackgroundColor(Color.parseColor(mUserSettingVO.getSideMenuProfileSettingBackground()));
		mSettingText.setTextColor(Color.parseColor(mUserSettingVO.getSideMenuProfileSettingColor()));
		mSettingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getSideMenuProfileSettingFontSize()));
		mTvCategroyIcon.setTextColor(Color.parseColor(mUserSettingVO.getSideMenuCategoryItemIconColor()));
		mRefreshButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
		mSearchBox.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getProfileIconColor()));
		mSearchBox.setHintTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_actions()));
	}
	@Override
	public void setUpIconFonts()
	{
		// Icons are glyphs drawn with the icon font. Each control gets that typeface and a glyph
		// constant as its text, with allCaps off so the glyph is not upper-cased into a different
		// character.
		Typeface typeFace = Typefaces.get(KitabooCorporate.this,getResources().getString(R.string.kitaboo_font_file_name));
		mBtnLogin.setTypeface(typeFace);
		mBtnLogin.setAllCaps(false);
		mBtnLogin.setText(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT);
		mBtnLogin.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mBtnLogin.setBackgroundColor(ShelfUIConstants.DOWNLOAD_IC_BG_COLOR);

		mBtnTopaccesscode.setTypeface(typeFace);
		mBtnTopaccesscode.setAllCaps(false);
		mBtnTopaccesscode.setText(ShelfUIConstants.SHELF_ACCESS_CODE_IC_ENABLE_TEXT);
		mBtnTopaccesscode.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mBtnTopaccesscode.setBackgroundColor(ShelfUIConstants.DOWNLOAD_IC_BG_COLOR);

		mSettingIcon.setTypeface (typeFace );
		mSettingIcon.setAllCaps(false);
		mSettingIcon.setText(ShelfUIConstants.SHELF_SETTINGS_IC_ENABLE_TEXT);
		mSettingIcon.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getSideMenuProfileSettingIconColor()));
		mSettingText.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getSideMenuProfileSettingColor()));
		
		mTvPoweredByLogo.setTypeface (typeFace  );
		mTvPoweredByLogo.setAllCaps(false);
		mTvPoweredByLogo.setText(ShelfUIConstants.POWEREDBY_LOGO_IC_TEXT);
		mTvPoweredByLogo.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getmKitabooLogoColor()));
		
		mTvCategroyIcon.setTypeface (typeFace);
		mTvCategroyIcon.setAllCaps(false);
		mTvCategroyIcon.setTextSize(28.0f);
		mTvCategroyIcon.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
		mTvCategroyIcon.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getSideMenuCategoryItemIconColor()));
		
		mSearchButton.setTypeface (typeFace);
		mSearchButton.setAllCaps(false);
		mSearchButton.setText( ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT );
		// For one specific client ID the search icon uses the user text colour, like the refresh
		// button, instead of the icon colour.
		if(Utils.clientIDCheck(this).equals("porto")){
			mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
		}else{
			mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		}
		mRefreshButton.setTypeface (typeFace);
		mRefreshButton.setAllCaps(false);
		mRefreshButton.setText( ShelfUIConstants.SHELF_ADD_REFRESH_IC_ENABLE_TEXT );
		mRefreshButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));

	}
	
	@Override
	protected void setListeners()
	{
		// These controls all route to onClick(View), which dispatches by ID. The search box also
		// reports taps on its right-hand drawable through onClick(DrawablePosition).
		mBtnLogin.setOnClickListener(this);
		mBtnTopaccesscode.setOnClickListener(this);
		mSearchBox.setOnEditorActionListener(this);
		mSearchBox.setOnFocusChangeListener(this);
		mSearchBox.setOnClickListener(this);
		mSearchBox.setDrawableClickListener(this);
		mSearchButton.setOnClickListener( this );
	    mRefreshButton.setOnClickListener( this );
	}
	
	
	
	@Override
	public void onClick(DrawableClickListener.DrawablePosition target) {
		// Only a tap on the right-hand close icon set by toggleSearchView does anything: the
		// search is cleared and the shelf and drawer are rebuilt, which restores the stored
		// category.
		switch (target)
		{
		case RIGHT:
			clearSearchBox();
			updateShelf();
			onShelfUpdatedDelegate();
			break;
		default:
			break;
		}
	
	   }
	@Override
	public void onClick(View v)
	{
		int buttonId = v.getId();
		// The drawer closes first. The access-code dialog opens only when no download is running,
		// after the search box is closed.
		if (buttonId == R.id.btnaccesscode)
		{
			mDrawerLayout.closeDrawers();
			if (!DownloadController.getInstance(KitabooCorporate.this).getDownloadManager().isRunning()){
				exitBookshelfSearchEditMode();
				showAccessCodeDialog();
			}
			else {
				DialogUtils.displayToast(KitabooCorporate.this,getResources().getString(R.string.msg_progress_when_downloading),Toast.LENGTH_SHORT,Gravity.CENTER);
			}
		}
		else if (buttonId == R.id.btnLogin)
		{
			// The login button only acts while logged in, where it opens the sign-out popup; while
			// logged out the tap is ignored here.
			if (mIsLogin)
			{
                if( !DownloadController.getInstance( KitabooCorporate.this ).getDownloadManager().isRunning() )
                {
                	exitBookshelfSearchEditMode();
                    showSignoutPopup( mBtnLogin );
                }
                else
                {
			        DialogUtils.displayToast( KitabooCorporate.this,
			                                  getResources().getString( R.string.msg_progress_when_downloading ),
			                                  Toast.LENGTH_SHORT,
			                                  Gravity.CENTER );
			    }
			}
		}
		else if( buttonId == R.id.btndownload )
		{
			showDownloadedBookGallery();
		}
		else if( buttonId == R.id.edtserachtext)
		{
			// A tap makes the box focusable again, because submitting a search leaves it
			// unfocusable.
			mSearchBox.setFocusable(true);
			mSearchBox.requestFocusFromTouch();
			showKeyboard(v);
		}
		else if( buttonId == R.id.imgserach)
		{
			toggleSearchView();
		}else if( buttonId == R.id.imgrefresh)
		{
			// Offline, refresh only shows a toast. Online, the button stays disabled at half alpha
			// until booksUpdated re-enables it.
			if(Utils.isOnline(this)){
			mRefreshButton.setEnabled(false);
			mRefreshButton.setAlpha( 0.5f );
			updatebookShelf( true );
			}else{
				DialogUtils.displayToast(this,getResources().getString(R.string.network_not_available_msg),Toast.LENGTH_SHORT,Gravity.CENTER);
			}

		}
	}
	private void toggleSearchView()
	{
		// A GONE box is shown with a close icon on the right and the keyboard opens. A VISIBLE box
		// closes the search and rebuilds the shelf. An INVISIBLE box matches neither branch, so
		// nothing happens.
		if (mSearchBox.getVisibility() == View.GONE)
		{
			mSearchBox.setVisibility(View.VISIBLE);
			IconDrawable crossSearch = new IconDrawable(	KitabooCorporate.this, 
					ShelfUIConstants.SHELF_CLOSE_SEARCH, getResources().getString( R.string.kitaboo_font_file_name ) );
			crossSearch.actionBarSize()
				.color( Color.parseColor( UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_selected_background() ));
			// The close icon takes the reader's selected-icon colour and is sized to 20 dp.
			crossSearch.actionBarSize().sizeDp( 20 );

			mSearchBox.setCompoundDrawables( null, null, crossSearch, null );
			mSearchBox.setFocusable(true);
			mSearchBox.requestFocusFromTouch();
			Utils.showKeyboard(this, mSearchBox);
		} else if (mSearchBox.getVisibility() == View.VISIBLE) {
			clearSearchBox();
			exitSearchMode();
			Utils.hideKeyboard(this, mSearchBox);
			updateShelf();
			onShelfUpdatedDelegate();
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		// Only the search action runs a search, and only when the trimmed text is non-empty. The
		// box loses focus first. True is returned for every action, so the default editor handling
		// is skipped in all cases.
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
		{
			String strText = mSearchBox.getText().toString().trim();
			if (strText.length() > 0)
			{
				mSearchBox.setFocusable(false);
				mSearchBox.clearFocus();
				searchForBooks(strText);
			}
		}
		return true;
	}

	@Override
	public void refreshAdapters()
	{}
	
	/**
	 * Unlike exitBookshelfSearchEditMode, this also drops focus and focusability before hiding the
	 * box.
	 */
	private void exitSearchMode() {
		mSearchBox.clearFocus();
		mSearchBox.setFocusable(false);
		mSearchBox.setVisibility(View.GONE);
		mSearchButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void exitBookshelfSearchEditMode() {
			mSearchButton.setVisibility(View.VISIBLE);
		    mSearchBox.setVisibility(View.GONE);
	}
	
	@Override
	protected void updateBookAccordingToCategoryMapping() {
		// Each downloadable book takes its category ID from the stored mapping when that ID is
		// positive, then the name of the user category with that ID, where the last matching
		// category wins. Books without a mapping keep their current ID and name.
		Hashtable<Long,Long> bookCategoryMapping = DBController.getInstance(this).getManager().getBooksWithCategory(UserController.getInstance(this).getUserVO().getUserID());
		ArrayList<IUserCategory> userlist = DBController.getInstance(this).getManager().getCategoriesForUser(UserController.getInstance(this).getUserVO().getUserID());
		
		for(IBook book : mDownlodablebookColl){
			Long temp = bookCategoryMapping.get(book.getBookID());
			if(temp!=null && temp >0)
				book.setCategoryID( temp );
			
			// set categoryname on books fetched
			for(IUserCategory cat : userlist){
				if(book.getCategoryID()==cat.getCategoryId())
				{
					book.setCategoryName(cat.getCatagoryName());
				}
			}
		}
		super.updateShelf();
	}

	
	@Override
	public void onLoginListnerCodeSuccess(String bookID, boolean isBookID)
	{
		super.onLoginListnerCodeSuccess(bookID, isBookID);
	}
	
	@Override
	public void downloadIntrrupted(IDownloadable sender)
	{
		// An interrupted book is reset to NOT_STARTED before the strip is redrawn; a PAUSED book
		// keeps its state.
		UserBookVO tmpBook = (UserBookVO) sender;
		if (tmpBook.getCurrentState() != BookState.PAUSED)
		{
			tmpBook.setCurrentState(BookState.NOT_STARTED);
		}
		refreshBooksInUnDownloadAdapter();

	}
	
	@Override
	public void requestErrorOccured(ServiceException exception)
	{	
		super.requestErrorOccured(exception);
	}
	
	@Override
	public void requestCompleted(IServiceResponse response)
	{
		
		super.requestCompleted(response);
		// The base class handles the response first. Here a user-settings response opens help, a
		// successful page-tracking response deletes the local tracking data for that user and
		// book, and a token refresh stores the new token.
		if (response != null )
		{
			if (response.getResponseRequestType().equals(Constants.SERVICETYPES.USER_SETTING_REQUEST)) {
				super.startHelpActivity();
			} else if  ( response.getResponseRequestType() == Constants.SERVICETYPES.PAGETRACKINGREQUEST ){
				if(response.isSuccess()){

					PageTrackingServiceResponse responseObj = (PageTrackingServiceResponse )response;
					DBController.getInstance(this).getManager().deletePageTrackingData(this, UserController.getInstance(this).getUserVO().getUserID(),responseObj.getBookID());
				}
				
			} else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
				RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse)response;
				DBController.getInstance(this).getManager().updateUserToken(responseObj.getUserVO());
				if(responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.PAGETRACKINGREQUEST.toString()) ){
				}
			}
		}
	}
	
	@Override
	public void onProfilePicUploadStatus() {
		mProfilePic.setImage(UserController.getInstance(getApplicationContext()).getUserVO().getProfilePic(), ""+UserController.getInstance(getApplicationContext()).getUserVO().getUserID(), false);
		mTxtviewUserName.setText(UserController.getInstance(getApplicationContext()).getUserVO().getDisplayName());
	}

	@Override
	public void userUpdated(boolean isLoginFromNew,boolean isRegister) {
		super.userUpdated(isLoginFromNew,isRegister);
		// After a new login the search text and the category index are reset, so the next shelf
		// update opens the all-books row.
		mSearchBox.setText("");
		mSelectedCategoryPosition=0;
        mProfilePic.setImage(UserController.getInstance(getApplicationContext()).getUserVO().getProfilePic(), ""+UserController.getInstance(getApplicationContext()).getUserVO().getUserID(), true);
		mTxtviewUserName.setText( UserController.getInstance( getApplicationContext() ).getUserVO().getDisplayName() );
		 mDrawerToggle.setDrawerIndicatorEnabled(true);
	}

	@Override
	public void downloadCompleted(IDownloadable sender, final boolean isFromService) {
		final UserBookVO tmpBook = (UserBookVO) sender;
		
		// Service-initiated completions report license use before post-processing. Offline, only
		// an alert is shown and the book's state is left unchanged.
		if(isFromService){
			
			if(!Utils.isOnline(this)){
				View view = new View(this);
				DialogUtils.showOKAlert(view,1,this,getResources().getString(R.string.alert_title), getResources().getString(R.string.no_internet),this);
			}else {
			
		String userToken = UserController.getInstance(this).getUserVO().getToken();
		String bookType    = tmpBook.getBookType().toString();

		    // A book type of DEFAULT, ignoring case, is sent as ANDROID; other types are sent as
		    // their string form.
		    if(bookType.toString().equalsIgnoreCase("DEFAULT")){
		    	bookType = "ANDROID";
		    }
		   
				KitabooServiceAPI.getObject().getServiceAdapter().bookLicenceConsumed(userToken,tmpBook.getBookID(),bookType,new IServiceResponseListener() 
				{
								
				@Override
				public void requestErrorOccured(ServiceException exeption)
				{
					// If the license call fails, the book goes back to NOT_STARTED and not
					// downloaded, and the download manager is marked as not running.
					tmpBook.setCurrentState(BookState.NOT_STARTED);
					tmpBook.setBookDownloaded(false);
					DownloadController.getInstance(getApplicationContext()).getDownloadManager().setIsRunning(false);
					refreshBooksInUnDownloadAdapter();
					if(exeption!=null){
						ServiceException exceptionObj = exeption;
						if(  exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty() )
						{
							// Only the first entry of the invalid-field map is examined.
							Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
							// With auto log-off on, code 103 shows the session-expired alert, and
							// any other code produces a toast only if the failed request was
							// itself a token refresh. With it off, 103 on any other request starts
							// a token refresh with this listener as callback, and a failed refresh
							// shows the toast.
							if(UserController.getInstance(KitabooCorporate.this).getUserSettings().getIsAutoLogOffEnabled()){
								if(entry.getValue()==103){
									showSessionExpiredAlert();
								}else{
									if(entry.getValue()==103 && !exceptionObj.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
										KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(KitabooCorporate.this).getUserVO().getToken(),exeption.getResponseRequestType().toString(),this);
									}
									if(exceptionObj.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
										DialogUtils.displayToast(KitabooCorporate.this,getResources().getString(R.string.alert_session_expired),Toast.LENGTH_SHORT,Gravity.CENTER);
									 }
								}
							}else{
								if(entry.getValue()==103 && !exceptionObj.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
									KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(KitabooCorporate.this).getUserVO().getToken(),exeption.getResponseRequestType().toString(),this);
								}
								if(exceptionObj.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
									DialogUtils.displayToast(KitabooCorporate.this,getResources().getString(R.string.alert_session_expired),Toast.LENGTH_SHORT,Gravity.CENTER);
								 }
							}
						}
					}
				}

				@Override
				public void requestCompleted(IServiceResponse responce)
				{
					// Success marks the book UNZIPPED before the post-download task runs, so the
					// task's DOWNLOAD_ERROR check lets it through.
					tmpBook.setCurrentState(BookState.UNZIPPED);

					mPerformPostDownloadTask = new PerformPostDownloadTask(isFromService);
					mPerformPostDownloadTask.execute(tmpBook);
				}
			  });		
			
		    }
		}else{
			// Completions not from the service skip the license call and go straight to the
			// post-download task with the book's current state.
			mPerformPostDownloadTask = new PerformPostDownloadTask(isFromService);
			mPerformPostDownloadTask.execute(tmpBook);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled here; the base class receives every result.
		if( resultCode == RESULT_OK )
		{
			switch (requestCode) {
			case 1:
				GlobalDataManager.getInstance().setBookReaderOpen( false );		
				// A returned non-zero bookID reselects that book if it is in the strip and sets
				// mReturnBookSelf. The loop does not break, so a repeated ID selects the last
				// copy.
				if( data != null &&  data.getExtras()!=null && data.getLongExtra("bookID", 0)!=0){
										
					IBook bookVo;
					long bookID=data.getLongExtra("bookID", 0);
					for (Iterator iterator = mUnDownloadAdapter.getData().iterator(); iterator.hasNext();) {
						bookVo = (IBook) iterator.next();
						if( bookVo.getBookID() == bookID ){		
						    mReturnBookSelf = true;
							mBookClickListener.mSelectedItem = bookVo;
							
						}
					}					
					
					
				}
				
				// In case 1, page tracking is sent for the current selection even when no book ID
				// came back.
				KitabooServiceAPI.getObject().getServiceAdapter().videoPageTracking(mBookClickListener.mSelectedItem,UserController.getInstance(this).getUserVO(),this);
				
			
				mDrawerLayout.closeDrawers();
				setBookShelfLogo();
				
				break;
			case 1002:
				// Same handling as case 1, but without page tracking.
				GlobalDataManager.getInstance().setBookReaderOpen( false );		
				if( data != null &&  data.getExtras()!=null && data.getLongExtra("bookID", 0)!=0){
										
					IBook bookVo;
					long bookID=data.getLongExtra("bookID", 0);
					for (Iterator iterator = mUnDownloadAdapter.getData().iterator(); iterator.hasNext();) {
						bookVo = (IBook) iterator.next();
						if( bookVo.getBookID() == bookID ){		
						    mReturnBookSelf = true;
							mBookClickListener.mSelectedItem = bookVo;
							
						}
					}					
					
					
				}
				
				mDrawerLayout.closeDrawers();
				setBookShelfLogo();
				
				break;
			case 1009:
				// A return from ProfileSetting, started with this code from the drawer, reloads
				// the profile picture.
				mProfilePic.setImage( UserController.getInstance( getApplicationContext() ).getUserVO().getProfilePic(), ""+UserController.getInstance( getApplicationContext()).getUserVO().getUserID(), false );
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Lets other views change the preview's selection without touching mSelectedItem.
	 */
	public void updateSelectionPreview( final  IBook book )
	{
		mPreviewDataLayout.updateSelectionPreview( book );
	}
	
	/**
	 * Size of the book folder in megabytes: the byte count is divided by 1024 twice, then passed
	 * with 2 to Utils.round. For example, 3,670,016 bytes gives 3.5. A missing folder gives 0.
	 */
	private double getDownloadedFileSize(UserBookVO book){
		double fileSize =0;
		String folderPath = Utils.getBookFolderPathCompat(book.getBookID()+"", book.getBookISBN());
		File file=new File(folderPath);
		if (file.exists()) {
		fileSize = Utils.round(((double)FileUtils.sizeOfDirectory(new File(folderPath))/1024/1024), 2);
		}
		return fileSize;
	}

	@Override
	public void onRequestPermissionsResult( final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults )
	{
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		// Results are forwarded through the strip adapter to the preview panel, so the adapter
		// must already exist.
		mUnDownloadAdapter.updatePermissionInPreview( requestCode, permissions, grantResults );
	}
	
}
