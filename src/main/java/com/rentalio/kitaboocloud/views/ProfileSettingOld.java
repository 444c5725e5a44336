/*
 * Activity that shows the signed-in user's profile: picture, welcome name and email, an inline
 * change-password form, account and device management pages opened in an in-app web view, and a
 * sign-out action on phone layouts. onCreate picks a layout by device type and then runs initView,
 * which finds the views, wires listeners, applies theme colors and client-specific visibility, and
 * builds the action bar; text watchers then keep the password Done button enabled only while all
 * three fields hold enough characters. A picture change runs camera (1004) or gallery (1005), then
 * a crop step (1007), and ends by starting ProfilePicUploadService. The static toggleStatus flag
 * keeps the picture container disabled until the upload status callback fires. The password change
 * runs in an AsyncTask whose listener refreshes an expired token and re-sends the request.
 */
package com.rentalio.kitaboocloud.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.views.link.LinkWebViewPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.camera.CropImageIntentBuilder;
import com.rentalio.kitaboo.camera.interfaces.ProfilePicStatus;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.URLConstant;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.ThemeColorConstant;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboo.views.CircleImageView;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.dialogs.CameraGallery;
import com.rentalio.kitaboocloud.interfaces.CameraGalleryController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.background.ProfilePicUploadService;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * 
 * Profile settings screen: profile picture, password change and account links
 * 
 */
public class ProfileSettingOld extends AppCompatActivity implements OnClickListener,CameraGalleryController,ProfilePicStatus {
	/**
	 * Shared by every instance of this screen: false from the moment a picture upload is started
	 * here until profilePicUploadStatus fires, so a screen reopened mid-upload still shows the
	 * picture container disabled when onCreate applies it.
	 */
	public static boolean toggleStatus = true;
	private LinearLayout mMainContainer; 
	private View seperater;
	private CircleImageView mProfileSettingPic;
	private TextView mProfileSettingUserName;
	private TextView mProfileSettingEmail;
	private TextView mProfileSettingPicChange;
	private Button mProfileSettingChangePassword;
	private Button mBtnSignout;
	private LinearLayout mProfileContainer;
	private LinearLayout mProfileSettingChangePasswordContainer;
	private EditText mProfileSettingChangePasswordCurrent;
	private EditText mProfileSettingChangePasswordNew;
	private EditText mProfileSettingChangePasswordConfirmNew;
	private Button mProfileSettingChangePasswordDone;
	private Button mProfileSettingChangePasswordCancel;
    String mMakePhotoUri;
	/**
	 * New password captured on Done click; ChangePassword.requestCompleted reads it again to
	 * re-send the change after a token refresh, because the task's own argument is no longer in
	 * reach there.
	 */
	private String password;
	/**
	 * Inclusive bounds on the trimmed new password length checked by isInputValid; the lower bound
	 * is also what the text watchers require before enabling Done, and initView replaces the
	 * default of 4 with the minimum_password_limit resource when that resource is non-zero.
	 */
	private final int PASSWORD_CHARACTER_UPER_LIMIT = 200;
	private int PASSWORD_CHARACTER_LOWER_LIMIT = 4;
	/**
	 * Launch intent, handed back as result data by the finish override; the sign-out action adds a
	 * "signout" extra to it before finishing so the caller can tell a sign-out apart from a plain
	 * close.
	 */
	private Intent previourIntent;
	private CameraGallery mCameraGallery;
    private TextView mtvPowerByID, mkitabooLogo;
	private Button mProfileSettingAccountManager;
	private Button mProfileSettingDeviceManager;

	private Typeface mTypeface;
    private TextView mBackToBookShelf, mProfileSettingTitle;
	private static boolean DiplaynameEditmode = false;
	private static String [] PERMISSIONS_STORAGE = {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_SETTINGS,
	} ;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private UserSettingVO mUserSettingVO;
	/**
	 * Content URI of the MediaStore row created by callCamera and passed to the camera as its
	 * output target; the request 1004 result branch decodes the captured photo from it.
	 */
	Uri imageUri = null;
	private Typeface customTypeFace;
	@Override
	protected void onCreate(final Bundle savedInstanceState) { 
		// Window features must be requested before any content is set, so both the transition
		// feature and the no-title request come ahead of setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
			getWindow().setAllowEnterTransitionOverlap(true);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Phone-class devices get the profile_setting layout and others old_profile_setting; only
		// the phone layout's sign-out button is looked up, and initView and setUpListener repeat
		// this same check before touching it.
		if(Utils.IsDeviceTypeMobile(this)){
			setContentView(R.layout.profile_setting);
		}
		else{
		setContentView(R.layout.old_profile_setting);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// This call replaces the mode set just above, adding always-hidden so the keyboard stays
		// closed when the screen opens.
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A stored bookshelf type of MOBILE locks the screen to sensor portrait; setParams reads
		// the same preference to size the main container.
		String strBookShelfType = Utils.getSharedPreferenceStringValue(ProfileSettingOld.this, "myPrefs", Constants.BOOKSHELF_TYPE, "");  
		if(strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		previourIntent = getIntent();
		// initView assigns the EditText fields, so it has to run before the watchers and filters
		// below are attached to them.
		initView();

		// Done is enabled at full opacity only when the current field is non-empty and both new
		// and confirm fields reach the lower limit; with a limit of 4, current "a", new "abcd" and
		// confirm "abc" leave Done disabled at 0.5 alpha. Emptying the field also clears its error
		// icon.
		mProfileSettingChangePasswordCurrent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				if (s.length() > 0) {
					if (mProfileSettingChangePasswordNew.getText().toString().length() >= PASSWORD_CHARACTER_LOWER_LIMIT && mProfileSettingChangePasswordConfirmNew.getText().toString().length() >= PASSWORD_CHARACTER_LOWER_LIMIT) {
						disablePasswordDone(true, 1);
					}
					else {
						disablePasswordDone(false, 0.5f);
					}
				}
				else {
					disablePasswordDone(false, 0.5f);
					mProfileSettingChangePasswordCurrent.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});

		// One filter instance is shared by all three password fields; it drops every whitespace
		// character from inserted text, so typing or pasting "ab cd" stores "abcd". It always
		// returns a rebuilt string, so the returned text always replaces the insertion even when
		// nothing was removed.
		InputFilter filter = new InputFilter() { 

			boolean canEnterSpace = false; 
			@Override
			public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest,final int dstart, final int dend) {
				if(mProfileSettingChangePasswordNew.getText().toString().equals("")) 
					canEnterSpace = false; 
				StringBuilder builder = new StringBuilder();
				for (int i = start; i < end; i++) {
					char currentChar = source.charAt(i);
					if (!java.lang.Character.isWhitespace((currentChar)))
						builder.append(currentChar);
				}
				return builder.toString(); 
			}
		};
		mProfileSettingChangePasswordCurrent.setFilters(new InputFilter[]{filter });
		mProfileSettingChangePasswordNew.setFilters(new InputFilter[] { filter });
		mProfileSettingChangePasswordConfirmNew.setFilters(new InputFilter[] { filter });

		// Same rule as the current-field watcher, seen from the new field: Done is enabled only
		// when this text and the confirm text both reach the lower limit and the current field is
		// non-empty.
		mProfileSettingChangePasswordNew.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				if (s.length() > 0) {
					if (s.length() >= PASSWORD_CHARACTER_LOWER_LIMIT) {
						if (mProfileSettingChangePasswordConfirmNew.getText().toString().length() >= PASSWORD_CHARACTER_LOWER_LIMIT && !mProfileSettingChangePasswordCurrent.getText().toString().isEmpty()) {
							disablePasswordDone(true, 1);
						}
						else {
							disablePasswordDone(false, 0.5f);
						}
					}
					else {
						disablePasswordDone(false, 0.5f);
					}
				}
				else {
					disablePasswordDone(false, 0.5f);
					mProfileSettingChangePasswordNew.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});

		// Mirror of the new-field watcher for the confirm field, checking the new field's length
		// and the current field in its place.
		mProfileSettingChangePasswordConfirmNew.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				if (s.length() > 0) {
					if (s.length() >= PASSWORD_CHARACTER_LOWER_LIMIT) {
						if (mProfileSettingChangePasswordNew.getText().toString().length() >= PASSWORD_CHARACTER_LOWER_LIMIT && !mProfileSettingChangePasswordCurrent.getText().toString().isEmpty()) {
							disablePasswordDone(true, 1);
						}
						else {
							disablePasswordDone(false, 0.5f);
						}
					}
					else {
						disablePasswordDone(false, 0.5f);
					}
				}
				else {
					disablePasswordDone(false, 0.5f);
					mProfileSettingChangePasswordConfirmNew.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});

		// Applies the static flag so that an upload started from an earlier instance keeps the
		// picture container disabled here as well.
		toggleProfileChangeButton(toggleStatus);
	}

	/**
	 * Method to add action by clicking navigation back bar
	 * @param item
	 * @return
	 */
	@SuppressLint("NewApi") @Override 
	public boolean onOptionsItemSelected(final MenuItem item)
	{       
		 // The toolbar's home item finishes with the exit transition on Lollipop and later; either
		 // path ends in the finish override, which sets the result.
		 if (item.getItemId() == android.R.id.home) 
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				finishAfterTransition();
			}
			else{
				finish();
			}     
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() { 
		// Back uses the same transition-aware exit as the home item instead of the default
		// behaviour, so the result is still set by the finish override.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAfterTransition();
		}
		else{
			finish(); 
		}
	}

	/**
	 * To enable/disable password done button
	 * @param pFlag
	 * @param pAlpha
	 */
	private void disablePasswordDone(final boolean pFlag, final float pAlpha) { 
		// Callers pair true with alpha 1 and false with alpha 0.5, so the button's look always
		// matches whether it accepts taps.
		mProfileSettingChangePasswordDone.setEnabled(pFlag);
		mProfileSettingChangePasswordDone.setAlpha(pAlpha);
	}

	/**
	 * To setup navigation bar content 
	 */
	private void setupActionBar() {
		// Hides the default title and fills the toolbar with the custom actionbar layout, with
		// content insets zeroed so the custom view spans the full width. The back arrow is
		// icon-font text colored from the user's bookshelf icon color; Color.parseColor throws
		// IllegalArgumentException if that setting is not a parsable color.
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);     
		ActionBar actionBar = getSupportActionBar();   
		actionBar.setDisplayShowCustomEnabled(true);    
		actionBar.setDisplayShowTitleEnabled(false);

		final View v = getLayoutInflater().inflate(R.layout.actionbar, null);
		toolbar.addView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		Toolbar parent =(Toolbar) v.getParent();  
		parent.setContentInsetsAbsolute(0, 0);

	  mBackToBookShelf = (TextView) v.findViewById(R.id.arrow_back);
		
		Typeface typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
		mBackToBookShelf.setTypeface(typeFace);
		mBackToBookShelf.setAllCaps(false);
		mBackToBookShelf.setText(ShelfUIConstants.SHELF_LOGIN_BACK_IC_TEXT);
	    mBackToBookShelf.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mBackToBookShelf.setBackgroundColor(Color.TRANSPARENT);
		 
		mProfileSettingTitle = (TextView) v.findViewById(R.id.profile_settings);
	     mProfileSettingTitle.setText(getResources().getString(R.string.profile_setting_button_text));
	     mProfileSettingTitle.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));  
	    // A tap on the back arrow reaches onClick, which calls finish directly, without the exit
	    // transition that the back key and home item use.
	    mBackToBookShelf.setOnClickListener(this);
	
	}
	
	/**
	 * Background task for the password change. onPreExecute shows a progress dialog that cannot be
	 * cancelled, and the task passes itself as the service listener, so its two callbacks decide
	 * when the dialog is dismissed and when the Done and change-password buttons become usable
	 * again.
	 */
	private class ChangePassword extends AsyncTask<String, Void, Void> implements IServiceResponseListener {		 
		ProgressDialog progressDialog	= null;

		@Override
		protected void onPreExecute() {
			progressDialog 				= new ProgressDialog(ProfileSettingOld.this);
			progressDialog.setMessage(getText(R.string.toast_rest_password_in_progress).toString());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(final String... newPassword) {
			// Sends the stored token, user name and stored current password along with the trimmed
			// new password; trimming matches isInputValid, which validates the trimmed text.
			KitabooServiceAPI.getObject().getServiceAdapter().changePasswordOfUser(UserController.getInstance(ProfileSettingOld.this).getUserVO().getToken(), UserController.getInstance(ProfileSettingOld.this).getUserVO().getUserName(), UserController.getInstance(ProfileSettingOld.this).getUserVO().getPassword(),newPassword[0].trim(),  this);
			return null;
		}

		@Override
		public void requestCompleted(final IServiceResponse response) {
			// A refresh-token response means an expired session was renewed: the new token is
			// written to the database and the change request is sent again with the saved password
			// field, keeping this task as listener so the next answer comes back here.
			if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
				final RefreshUserTokenResponse responseObj 	= (RefreshUserTokenResponse) response;
				DBController.getInstance(ProfileSettingOld.this).getManager().updateUserToken(responseObj.getUserVO());
				KitabooServiceAPI.getObject().getServiceAdapter().changePasswordOfUser(UserController.getInstance(ProfileSettingOld.this).getUserVO().getToken(), UserController.getInstance(ProfileSettingOld.this).getUserVO().getUserName(), UserController.getInstance(ProfileSettingOld.this).getUserVO().getPassword(),password.trim(),  this);
			}
			else {
				progressDialog.dismiss();
				// The new password must be read from the field before toggleChangePassword runs,
				// since that call clears all three fields; storing it in the user object and
				// database makes the next isInputValid compare against it.
				UserController.getInstance(ProfileSettingOld.this).getUserVO().setUserPassword(mProfileSettingChangePasswordNew.getText().toString());
				DBController.getInstance(getApplicationContext()).getManager().updateUser(UserController.getInstance(getApplicationContext()).getUserVO());
				Toast.makeText(ProfileSettingOld.this, getResources().getString(R.string.toast_rest_password_success), Toast.LENGTH_LONG).show();
				toggleChangePassword();
				
					mProfileSettingChangePasswordDone.setEnabled(true);
					mProfileSettingChangePasswordDone.setAlpha(1);
				
					mProfileSettingChangePassword.setEnabled(true);
					mProfileSettingChangePassword.setAlpha(1);
				
			}
		}

		@Override
		public void requestErrorOccured(final ServiceException response) {
			// Only the error's first invalid-field entry is examined. A session-expired code with
			// auto log-off enabled ends with a toast, a session-expired code on any request other
			// than a token refresh starts a refresh, and every other case dismisses the dialog and
			// re-enables Done.
			if (response != null) {
				final ServiceException exception	= response;
				if (exception.getInvalidFields() != null && !exception.getInvalidFields().isEmpty()) {
					// The first entry depends on the map's iteration order; any further invalid
					// fields are ignored.
					final Map.Entry<String, Integer> entry = exception.getInvalidFields().entrySet().iterator().next();
					if (UserController.getInstance(ProfileSettingOld.this).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE) {
						progressDialog.dismiss();
						DialogUtils.displayToast(ProfileSettingOld.this, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
					}
					else if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE && !response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
						// The dialog stays up here; the refresh result arrives in
						// requestCompleted, which stores the new token and re-sends the password
						// change.
						KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(ProfileSettingOld.this).getUserVO().getToken(), response.getResponseRequestType().toString(), this);
					}  
					else {
						progressDialog.dismiss();
						mProfileSettingChangePasswordDone.setEnabled(true);
						mProfileSettingChangePasswordDone.setAlpha(1);
					}
				}
				else {
					progressDialog.dismiss();
					mProfileSettingChangePasswordDone.setEnabled(true);
					mProfileSettingChangePasswordDone.setAlpha(1);
				}
			}
			else {
				progressDialog.dismiss();
				mProfileSettingChangePasswordDone.setEnabled(true);
				mProfileSettingChangePasswordDone.setAlpha(1);
			}
		}
	}

	/**
	 * Open web view link
	 * @param path
	 */
	private void openWebViewLink(String path) {
		// The in-app player receives the page address under "path" and a false
		// "isOriantationLocked" flag in one bundle.
		Intent webViewLink = new Intent(ProfileSettingOld.this, LinkWebViewPlayer.class);
		Bundle b = new Bundle();
		b.putBoolean("isOriantationLocked", false);
		b.putString("path", path);
		webViewLink.putExtras(b);
		startActivity(webViewLink);
	}

	/**
	 * To initialize all ui component 
	 */
	private void initView() {
		Typefaces.get(this,getResources().getString(R.string.kitaboo_font_file_name));
		// Settings snapshot kept for the font decision at the end of this method.
		mUserSettingVO = UserController.getInstance(ProfileSettingOld.this).getUserSettings();
		mMainContainer = (LinearLayout) findViewById(R.id.mailContainer);

		seperater = findViewById(R.id.dottedline);
		mProfileSettingPic = (CircleImageView) findViewById(R.id.profile_setting_pic);
		mProfileSettingPicChange = (TextView) findViewById(R.id.profile_setting_pic_change);
		mProfileSettingUserName = (TextView) findViewById(R.id.profile_setting_username); 
		mProfileSettingEmail = (TextView) findViewById(R.id.profile_setting_email);
		mProfileSettingChangePassword = (Button) findViewById(R.id.profile_setting_change_password);
		mProfileSettingAccountManager = (Button) findViewById(R.id.profile_setting_account_manager);
		mProfileSettingDeviceManager = (Button) findViewById(R.id.profile_setting_device_manager);

		mProfileSettingChangePasswordContainer = (LinearLayout) findViewById(R.id.profile_setting_change_password_container);
		mProfileSettingChangePasswordCurrent = (EditText) findViewById(R.id.profile_setting_change_password_old);
		mProfileSettingChangePasswordNew = (EditText) findViewById(R.id.profile_setting_change_password_new);
		mProfileSettingChangePasswordConfirmNew = (EditText) findViewById(R.id.profile_setting_change_password_renew);
		mProfileSettingChangePasswordDone = (Button) findViewById(R.id.profile_setting_change_password_container_button_done);
		mProfileSettingChangePasswordCancel = (Button) findViewById(R.id.profile_setting_change_password_container_button_cancel);
		 
		mProfileContainer = (LinearLayout) findViewById(R.id.profile_container); 
		// All three password fields get the same rectangular background built by
		// Utils.getRectAngleDrawable from two theme color constants.
		mProfileSettingChangePasswordCurrent.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR), new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 1,Color.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
		mProfileSettingChangePasswordNew.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR), new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 1,Color.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
		mProfileSettingChangePasswordConfirmNew.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR), new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 1,Color.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
		// The password fields take the change-password button's typeface so the form matches the
		// button; setCustomTypeFace may replace all of these later.
		mProfileSettingChangePasswordCurrent.setTypeface(mProfileSettingChangePassword.getTypeface());
		mProfileSettingChangePasswordNew.setTypeface(mProfileSettingChangePassword.getTypeface());
		mProfileSettingChangePasswordConfirmNew.setTypeface(mProfileSettingChangePassword.getTypeface());
		// Clearing the transformation method removes a button's default all-caps transformation,
		// so these labels show their text as written.
		mProfileSettingChangePassword.setTransformationMethod(null);
		mProfileSettingChangePasswordDone.setTransformationMethod(null);
		mProfileSettingChangePasswordCancel.setTransformationMethod(null);
		// The sign-out button exists only in the phone layout; on other devices mBtnSignout stays
		// null and the sign-out branch in onClick is never taken.
		if (Utils.IsDeviceTypeMobile(this)) {
			mBtnSignout = (Button) findViewById(R.id.btnSignOut);
		}
		// A resource value of 0 keeps the default lower limit of 4; any other value replaces it,
		// and the watchers, validation and its error message all use the new bound.
		if (getResources().getInteger(R.integer.minimum_password_limit) != 0) {
			PASSWORD_CHARACTER_LOWER_LIMIT = getResources().getInteger(R.integer.minimum_password_limit);
		}
		  

		// Set a custom cursor drawable on the password fields via reflection
		try 
		{   Field f; 
		    // The field is private to the platform TextView, so any failure to find or set it is
		    // swallowed and the fields keep the default cursor.
		    f = TextView.class.getDeclaredField("mCursorDrawableRes");   
		    f.setAccessible(true); 
		    f.set(mProfileSettingChangePasswordCurrent,R.drawable.cursor); 
		    f.set(mProfileSettingChangePasswordNew,R.drawable.cursor); 
		    f.set(mProfileSettingChangePasswordConfirmNew,R.drawable.cursor);  
		    }
		catch (Exception e) 
		{  
		    
		}
		// setUpListener also runs setupConfig and setParams. setupActionBar assigns
		// mProfileSettingTitle, so it has to run before setCustomTypeFace, which sets that view's
		// typeface.
		setUpListener();
		setClientConfig();
		setupActionBar(); 
		customTypeFace = Typefaces.get(this,getResources().getString(R.string.text_font_file));
		  // The text font is applied only when the login header font face setting is non-empty;
		  // the sign-out button and picture-change label are not part of setCustomTypeFace.
		  if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()){
		  setCustomTypeFace();
		   }
	}

	private void setCustomTypeFace(){
		mProfileSettingTitle.setTypeface(customTypeFace);
		mProfileSettingUserName.setTypeface(customTypeFace);
		mProfileSettingEmail.setTypeface(customTypeFace);
		mProfileSettingChangePassword.setTypeface(customTypeFace);
		mProfileSettingChangePasswordDone.setTypeface(customTypeFace);
		mProfileSettingChangePasswordCancel.setTypeface(customTypeFace);
		mProfileSettingChangePasswordCurrent.setTypeface(customTypeFace);
		mProfileSettingChangePasswordNew.setTypeface(customTypeFace);
		mProfileSettingChangePasswordConfirmNew.setTypeface(customTypeFace);
		mProfileSettingAccountManager.setTypeface(customTypeFace);
		mProfileSettingDeviceManager.setTypeface(customTypeFace);
	}
	
	/**
	 * To setup different type of listener 
	 */
	private void setUpListener() {
		// Matches the condition under which initView looked up mBtnSignout, so the listener is
		// never set on a null field.
		if(Utils.IsDeviceTypeMobile(this)){

		mBtnSignout.setOnClickListener(this);
		}

		mMainContainer.setOnClickListener(this);
		mProfileSettingUserName.setOnClickListener(this);
		mProfileSettingEmail.setOnClickListener(this);
		mProfileSettingChangePassword.setOnClickListener(this); 

		mProfileSettingChangePasswordContainer.setOnClickListener(this);
		mProfileSettingChangePasswordDone.setOnClickListener(this);
		mProfileSettingChangePasswordCancel.setOnClickListener(this);
		// The change_profile_pic resource gates picture editing: when it is false the container
		// gets no click listener and the "change" label is hidden.
		if(getResources().getBoolean(R.bool.change_profile_pic)) { 
			mProfileContainer.setOnClickListener(this);
		}
		else
			mProfileSettingPicChange.setVisibility(View.GONE);

		mProfileSettingAccountManager.setOnClickListener(this);
		mProfileSettingDeviceManager.setOnClickListener(this);
		// Registers this screen for upload status callbacks on the user object; onDestroy
		// unregisters the same instance.
		UserController.getInstance(this).getUserVO().registerProfilePicStatus(this);
		setupConfig();
		setParams();
	}

	/**
	 * To setup configuration and update ui component according to set color
	 */
	private void setupConfig() { 
		Typefaces.get(this,getResources().getString(R.string.kitaboo_font_file_name));
		// The picture is loaded from the user object's profile pic value with the user ID as a
		// string key.
		mProfileSettingPic.setImage(UserController.getInstance(this).getUserVO().getProfilePic(), ""+UserController.getInstance(this).getUserVO().getUserID(), false);
		// The welcome text is a format resource filled with the display name; String.format never
		// returns null, so the check below depends only on the email.
		final String userName 					= String.format(this.getResources().getString(R.string.profile_setting_welcome_text), UserController.getInstance(this).getUserVO().getDisplayName());
		final String tmpemail 					= UserController.getInstance(this).getUserVO().getEMail();
		// Account, device and Done buttons use the bookshelf launch-button colors, while the
		// change-password button uses the separate profile button colors.
		mProfileSettingAccountManager.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_bookshelf_btnLaunch_background()));
		mProfileSettingChangePassword.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getProfileButtonBackground()));
		mProfileSettingDeviceManager.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_bookshelf_btnLaunch_background()));
		mProfileSettingChangePasswordDone.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_bookshelf_btnLaunch_background()));

		mProfileSettingAccountManager.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_bookshelf_btnLaunch_color()));
		mProfileSettingChangePassword.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getProfileButtonColor()));
		mProfileSettingDeviceManager.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_bookshelf_btnLaunch_color()));
		mProfileSettingChangePasswordDone.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_bookshelf_btnLaunch_color()));

		// The email goes through Html.fromHtml, so markup or entities in the stored value are
		// interpreted; concatenating the Spanned into a String keeps only its text, not its
		// styling.
		if(tmpemail !=null && userName !=null){
			final Spanned strHtml 	= Html.fromHtml(tmpemail);
			mProfileSettingUserName.setText(userName);
			mProfileSettingEmail.setText(getResources().getString(R.string.profile_setting_email_text)+" "+strHtml);
		}
		// One particular client ID, compared without regard to case here, gets the email colored
		// with the reader bookmark default color.
		if(Utils.clientIDCheck(this).equalsIgnoreCase("porto")){
			mProfileSettingEmail.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_bookmark_default_color()));
		}
		// Done starts disabled and half transparent; only the text watchers enable it once all
		// fields qualify.
		mProfileSettingChangePasswordDone.setEnabled(false);
		mProfileSettingChangePasswordDone.setAlpha((float) 0.5);
		// When the inline form is turned off by resource, the change-password button and the
		// separator line are both removed from the layout.
		if(!getResources().getBoolean(R.bool.show_change_password)) {
			mProfileSettingChangePassword.setVisibility(View.GONE);
			seperater.setVisibility(View.GONE);
		}
	}

	/**
	 * To remove different type of error occur while fill password form
	 */
	private void removeError() {
		mProfileSettingChangePasswordCurrent.setError(null);
		mProfileSettingChangePasswordNew.setError(null);
		mProfileSettingChangePasswordConfirmNew.setError(null);
	}

	/**
	 * The dialog gets this activity as both context and controller; the user's choice comes back
	 * through defaultPicture, cameraPicture or galleryPicture. Keeping it in a field lets
	 * onRequestPermissionsResult forward permission results to it.
	 */
	private void callForCapturingImage() {
		mCameraGallery = new CameraGallery(ProfileSettingOld.this, ProfileSettingOld.this);
		mCameraGallery.show();

	}

	@Override
	public void onClick(final View v) {
		// Dispatch compares view identity against the stored fields; clicks on registered views
		// that match no branch, such as the containers and text labels, fall through with no
		// effect.
		if (v == mProfileContainer) {
			
			// The picture flow ends by starting an upload, so it is not offered without a network
			// connection.
			if (Utils.isOnline(this)) {
					callForCapturingImage();
			}
			else {
				DialogUtils.displayToast(this, getResources().getString(R.string.network_not_available_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		} 
		else if (v == mBackToBookShelf) { 
			finish();
		} 
		else if (v == mProfileSettingChangePasswordDone) {
			// Order: network check, then validation, then capture the new text and start the task,
			// then disable Done so it cannot be tapped again while the request runs; the task's
			// callbacks re-enable it.
			if(com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(this)) {
				if(isInputValid()) {
					 Utils.hideKeyboard(this);
					 password = mProfileSettingChangePasswordNew.getText().toString();         
					 new ChangePassword().execute(password);	
					 
					mProfileSettingChangePasswordDone.setEnabled(false);
					mProfileSettingChangePasswordDone.setAlpha((float) 0.5);
				}
			} else {
				DialogUtils.displayToast(ProfileSettingOld.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG, Gravity.CENTER);
			}
		} else if (v == mProfileSettingChangePassword) {
			// With the inline form enabled, the form is shown and the button disabled until Cancel
			// or a successful change restores it; otherwise the change-password page opens in the
			// web view.
			if(getResources().getBoolean(R.bool.show_change_password)) {
				toggleChangePassword();		
			        mProfileSettingChangePassword.setEnabled(false);
					mProfileSettingChangePassword.setAlpha((float) 0.5);
				 }
			else {
				String passwordURL = URLConstant.PROFILE_SETTING_CHANGE_PASSWORD_SPIRAL;
				openWebViewLink(passwordURL);

			    }
		} else if (v == mProfileSettingChangePasswordCancel) {
			// Cancel hides the form, which also clears all three fields, then removes error icons
			// and re-enables the change-password button.
			Utils.hideKeyboard(this);
			toggleChangePassword();
			removeError();
		
				mProfileSettingChangePassword.setEnabled(true);
				mProfileSettingChangePassword.setAlpha(1);
			
		}
		else if (v == mProfileSettingAccountManager) {
			// The address is the environment base from getWebURL followed by the management path
			// constant formatted with the user's client auth value; the device manager branch
			// below builds its address the same way.
			String accountManagementURL=getWebURL() + String.format(URLConstant.PROFILE_SETTING_ACCOUNT_MANAGEMENT,UserController.getInstance(this).getUserVO().getClientAuth());
			openWebViewLink(accountManagementURL);

		} else if (v == mProfileSettingDeviceManager) {
			String deviceManagementURL=getWebURL() + String.format(URLConstant.PROFILE_SETTING_DEVICE_MANAGEMENT,UserController.getInstance(this).getUserVO().getClientAuth());
			openWebViewLink(deviceManagementURL);
		} else if (v == mBtnSignout) {
			// Positive answer: a running download manager has its download-all queue cleared and
			// all downloads stopped, then the launch intent gets the "signout" extra and the
			// screen finishes. The negative answer does nothing.
			OnDialogYesNoActionListner actionListner = new OnDialogYesNoActionListner() {
				@Override
				public void onPostiveClick(Object obj) {
					if (DownloadController.getInstance(ProfileSettingOld.this).getDownloadManager().isRunning()) {
						DownloadController.getInstance(ProfileSettingOld.this).getDownloadAllManager().clearDownloadAllQueue();
						DownloadController.getInstance(ProfileSettingOld.this).getDownloadManager().stopAllDownloads();
					}
					previourIntent.putExtra("signout", "SignOut");
					// The finish override calls setResult again with previourIntent as data, so
					// the caller still receives the "signout" extra despite this data-less call.
					setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void onNegativeClick(Object obj) {

				}

			};
			DialogUtils.showYesNoAlert(mBtnSignout, mBtnSignout.getContext(), mBtnSignout.getContext().getResources().getString(R.string.alert_signout_title), this.getApplicationContext().getResources().getString(R.string.alert_signout_message), actionListner);
		}
	}

	/**
	 * The isPortoProduction boolean resource chooses which of two base addresses the management
	 * pages are built on.
	 */
	private String getWebURL(){
		String returnURL;
		if(getResources().getBoolean(R.bool.isPortoProduction)){
			returnURL="https://www.learning-portal.example/";
		}
		else{
			returnURL="https://q-www.learning-portal.example/";
		}
		return returnURL;
	}

 
	
	/**
	 * To validate different type of error occurr in password filled form
	 * @return
	 */
	private boolean isInputValid() {
		// Checks run in order and stop at the first failure, which sets an error on one field and
		// focuses it: the trimmed current text equals the stored password, the new text is not
		// blank, its trimmed length lies within the lower limit and 200, it differs from the
		// current text, and the confirm text matches it. With a limit of 4, new "abc" fails the
		// length check and the message is formatted with 4 and 200.
		boolean returnFlag = true;
		if (!(UserController.getInstance(this).getUserVO().getPassword().equals(mProfileSettingChangePasswordCurrent.getText().toString().trim()))) {
			mProfileSettingChangePasswordCurrent.setError(getResources().getString(R.string.wrong_password));
			mProfileSettingChangePasswordCurrent.requestFocus();
			returnFlag 							= false;
		} else if (mProfileSettingChangePasswordNew.getText().toString().trim().length() == 0) {
			// Clearing the field before setting the error leaves the field empty alongside the
			// error.
			mProfileSettingChangePasswordNew.setText("");
			mProfileSettingChangePasswordNew.setError(getResources().getString(R.string.alert_empty_password));
			mProfileSettingChangePasswordNew.requestFocus();
			returnFlag 							= false;
		} else if ((mProfileSettingChangePasswordNew.getText().toString().trim().length() >= PASSWORD_CHARACTER_LOWER_LIMIT && PASSWORD_CHARACTER_UPER_LIMIT >= mProfileSettingChangePasswordNew.getText().toString().trim().length()) == false) {
			mProfileSettingChangePasswordNew.setError(String.format(getResources().getString(R.string.alert_password_character_limit), PASSWORD_CHARACTER_LOWER_LIMIT, PASSWORD_CHARACTER_UPER_LIMIT));
			mProfileSettingChangePasswordNew.requestFocus();
			returnFlag 							= false;
		} else if (mProfileSettingChangePasswordCurrent.getText().toString().trim().equals(mProfileSettingChangePasswordNew.getText().toString().trim())) {
			mProfileSettingChangePasswordNew.setError(getResources().getString(R.string.password_not_match));
			returnFlag 							= false;
			mProfileSettingChangePasswordNew.requestFocus();
		} else if (!(mProfileSettingChangePasswordNew.getText().toString().trim().equals(mProfileSettingChangePasswordConfirmNew.getText().toString().trim())) || !(mProfileSettingChangePasswordNew.getText().toString().length() == mProfileSettingChangePasswordConfirmNew.getText().toString().length())) {
			mProfileSettingChangePasswordConfirmNew.setError(getResources().getString(R.string.confirmpassword_and_newpassword_mismatch));
			mProfileSettingChangePasswordConfirmNew.requestFocus();
			returnFlag 							= false;
		}
		return returnFlag;
	}

	/**
	 * To enable/disable change profile image button 
	 * @param pEnable
	 */
	private void toggleProfileChangeButton(final boolean pEnable) {
		// Disabled also means half transparent, so the picture area visibly stops accepting taps
		// while an upload is pending.
		if (pEnable) {
			mProfileContainer.setEnabled(true);
			mProfileContainer.setAlpha(1f);
		} else {
			mProfileContainer.setEnabled(false);
			mProfileContainer.setAlpha(0.5f);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown so no upload status callback reaches this
		// screen after it is destroyed.
		UserController.getInstance(this).getUserVO().unRegisterProfilePicStatus(this);
		super.onDestroy();
	}

	@Override
	public void profilePicUploadStatus(boolean isStatus, Map.Entry<String, Integer> item) {
		mProfileSettingPic.setImage(UserController.getInstance(this).getUserVO().getProfilePic(),""+UserController.getInstance(this).getUserVO().getUserID(),false);
		toggleStatus = true;
		toggleProfileChangeButton(toggleStatus);
	}

	@Override
	public void defaultPicture() {
		com.rentalio.kitaboocloud.utils.Utils.backupPreviousProfilePic(ProfileSettingOld.this);
		Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(),R.drawable.default_icon);
		com.rentalio.kitaboocloud.utils.Utils.saveBitmap(defaultIcon,ProfileSettingOld.this);
	    mProfileSettingPic.setImage(UserController.getInstance(this).getUserVO().getProfilePic(), ""+UserController.getInstance(this).getUserVO().getUserID(), false);
	    String convertedImage = com.rentalio.kitaboocloud.utils.Utils.bitMapToString(defaultIcon);
		Intent profilPicIntent = new Intent(ProfileSettingOld.this, ProfilePicUploadService.class);
		profilPicIntent.putExtra("profilePicData", convertedImage);
		profilPicIntent.putExtra("profilePicMessage", getResources().getString(R.string.profile_pic_upload_failed));
		profilPicIntent.putExtra("firstName", "");
		profilPicIntent.putExtra("lastName", "");
		startService(profilPicIntent);
		toggleStatus = false;
		toggleProfileChangeButton(toggleStatus);
	}

	@Override
	public void cameraPicture() {
		callCamera();
	}

	@Override
	public void galleryPicture() {
		callGallery();
	}

	/**
	 * Backs up the current picture, inserts a MediaStore row titled with the user ID plus ".jpg",
	 * and passes its URI as EXTRA_OUTPUT so the camera writes the full-size photo there. A missing
	 * camera app produces a toast, and any exception is printed and ignored.
	 */
	private void callCamera() {
		try {
			com.rentalio.kitaboocloud.utils.Utils.backupPreviousProfilePic(ProfileSettingOld.this);
			String fileName = UserController.getInstance(this).getUserVO().getUserID()+".jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
			imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			final Intent intentCamera 	= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			if (intentCamera.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intentCamera, 1004);
			} else {
				DialogUtils.displayToast(ProfileSettingOld.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT, Gravity.CENTER);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backs up the current picture and asks any app that supplies images to return one; the URI it
	 * returns goes straight to the crop step under request code 1005.
	 */
	private void callGallery() {
		com.rentalio.kitaboocloud.utils.Utils.backupPreviousProfilePic(ProfileSettingOld.this);
		final Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT, null);
		intentGallery.setType("image/*");
		if (intentGallery.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intentGallery, 1005);
		} else {
			DialogUtils.displayToast(ProfileSettingOld.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	/**
	 * File URI of the local profile picture file; it serves as the crop output and, after a camera
	 * shot, as the crop source as well.
	 */
	private Uri getURL() {
		return Uri.fromFile(getFile());
	}

	/**
	 * Local profile picture file: the user ID with a ".jpg" suffix inside the profile picture
	 * folder.
	 */
	private File getFile() {
		return new File(Utils.getProfilePicFolderPathCompat(),UserController.getInstance(this).getUserVO().getUserID()+".jpg");
	}

	/**
	 * Decodes the image at full size through a read-only descriptor. Returns null when the URI
	 * cannot be opened (FileNotFoundException is caught as an IOException) or when the data cannot
	 * be decoded.
	 */
	private Bitmap uriToBitmap(Uri selectedFileUri) {
		Bitmap image = null;
		try {
			ParcelFileDescriptor parcelFileDescriptor =getContentResolver().openFileDescriptor(selectedFileUri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

			parcelFileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Returns a new bitmap rotated by the given degrees and recycles the input, so callers must
	 * not use img afterwards; rotating a 4000x3000 image by 90 gives 3000x4000.
	 */
	private static Bitmap rotateImage(Bitmap img, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		img.recycle();
		return rotatedImg;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to the local profile picture file; if the file
	 * cannot be opened it returns without writing, while flush and close failures are only
	 * printed. A copy is also inserted into the device's MediaStore images under the file's name.
	 */
	private void saveImageToFile(Bitmap pictureBitmap) {

		Environment.getExternalStorageDirectory().toString();
		OutputStream fOut = null;
		File file = getFile();
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		MediaStore.Images.Media.insertImage(getContentResolver(), pictureBitmap,file.getName(), file.getName());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any result other than OK, for any request code, makes Utils.deleteProfilePic run with
		// true.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1004) {
				if (imageUri == null) {
					return;
				}
				// A failed decode deletes the profile picture and returns after calling the
				// superclass; a decoded photo is rotated by 90 degrees, saved to the local file
				// and cropped from that file.
				Uri currentImageUri = imageUri;
				if(currentImageUri != null ){
					Bitmap cameraBitmap = uriToBitmap(currentImageUri);
					if (cameraBitmap == null) {
						com.rentalio.kitaboocloud.utils.Utils.deleteProfilePic(ProfileSettingOld.this,true);
						super.onActivityResult(requestCode, resultCode, data);
						return;
					}
					Bitmap rotatedBitmap = rotateImage(cameraBitmap, 90);  
					saveImageToFile(rotatedBitmap);
					callCrop(getURL());
				}
			} else if (requestCode == 1005) { 
				// A gallery result without data returns at once, skipping the superclass call made
				// on every other path.
				if (data == null) {
					return;
				}
				callCrop(data.getData());
				 
			} else if (requestCode == 1007) {
				// The crop step wrote its 200x200 output to the local file, so it is decoded from
				// there, encoded as a string and sent to the upload service; the container is
				// disabled before the service starts and the bitmap is saved and shown
				// immediately.
				Bitmap saveBitmap = BitmapFactory.decodeFile(getFile().getAbsolutePath());
				String convertedImage = com.rentalio.kitaboocloud.utils.Utils.bitMapToString(saveBitmap);
				Intent profilPicIntent = new Intent(ProfileSettingOld.this, ProfilePicUploadService.class);
				profilPicIntent.putExtra("profilePicData",convertedImage);
				profilPicIntent.putExtra("profilePicMessage",getResources().getString(R.string.profile_pic_upload_failed));
				profilPicIntent.putExtra("firstName", "");
				profilPicIntent.putExtra("lastName", "");
				toggleStatus = false;
				toggleProfileChangeButton(toggleStatus);
				startService(profilPicIntent);
				com.rentalio.kitaboocloud.utils.Utils.saveBitmap(saveBitmap, ProfileSettingOld.this);
				mProfileSettingPic.setImageBitmap(saveBitmap);
				
			}
		} else {
			com.rentalio.kitaboocloud.utils.Utils.deleteProfilePic(ProfileSettingOld.this,true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void callCrop(Uri sourceImage) {
		// Crop target is 200 by 200 written to the local picture file, with an opaque white
		// outline and face detection off; the result comes back under request code 1007.
		final CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, getURL());
		cropImage.setOutlineColor(0xFFFFFFFF);
		cropImage.setSourceImage(sourceImage);
		cropImage.setDoFaceDetection(false);
		startActivityForResult(cropImage.getIntent(ProfileSettingOld.this), 1007);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[]permissions,@NonNull int []grantResults){
		// mCameraGallery is assigned only in callForCapturingImage, so forwarding here relies on
		// that dialog having been created before any permission result arrives.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mCameraGallery.updatePermissionInPreview(requestCode, permissions, grantResults);
	}


	
	/**
	 * Method to set params according to different orientation and type of device
	 */
	public void setParams() { 
		// In the MOBILE bookshelf mode the main container's width is the screen's shorter side
		// minus 48 pixels: display width in portrait, display height in landscape. On a 1080x1920
		// portrait screen that gives 1032; the height always wraps its content.
		String strBookShelfType = Utils.getSharedPreferenceStringValue(ProfileSettingOld.this, "myPrefs", Constants.BOOKSHELF_TYPE, "");  
		if(strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString())){
		ViewGroup.LayoutParams params = mMainContainer.getLayoutParams();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			params.width = getResources().getDisplayMetrics().widthPixels-48;
		} 
			else {
		    params.width = getResources().getDisplayMetrics().heightPixels-48; 
		} 
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mMainContainer.setLayoutParams(params);
		} 
	}
	 
	@Override
	public void finish() {
		// Every exit path, including back, home, the arrow and sign-out, reports RESULT_OK with
		// the launch intent as data.
		setResult(RESULT_OK, previourIntent); 
		super.finish(); 
	}
	 
	/**
	 * To show or hide change password form
	 */
	private void toggleChangePassword() { 
		// Fields are cleared on every toggle, whether the form is opening or closing; a form that
		// is INVISIBLE matches neither branch and is left as it is.
		clearALLPassword();
		if (mProfileSettingChangePasswordContainer.getVisibility() == View.VISIBLE) {  
			mProfileSettingChangePasswordContainer.setVisibility(View.GONE);  
			mProfileSettingChangePassword.setVisibility(View.VISIBLE);		
		} else if (mProfileSettingChangePasswordContainer.getVisibility() == View.GONE) { 
			mProfileSettingChangePasswordContainer.setVisibility(View.VISIBLE);
			mProfileSettingChangePassword.setVisibility(View.GONE); 
		} 
	}

	/**
	 * To clear all password field
	 */
	private void clearALLPassword() {
		mProfileSettingChangePasswordNew.setText("");
		mProfileSettingChangePasswordCurrent.setText("");
		mProfileSettingChangePasswordConfirmNew.setText("");
	}

   /**
    * To setup client specific views
    */
	private void setClientConfig(){
	 // This comparison is case-sensitive, unlike the one in setupConfig. Clients other than this
	 // ID lose the account and device buttons and get an underlined picture-change label; for this
	 // ID the separator turns invisible, which keeps its space in the layout.
	 if(!Utils.clientIDCheck(this).equals("porto")){
		mProfileSettingAccountManager.setVisibility(View.GONE);
		mProfileSettingDeviceManager.setVisibility(View.GONE);
		mProfileSettingPicChange.setPaintFlags(mProfileSettingPicChange.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);

	}
	 else 
			seperater.setVisibility(View.INVISIBLE);
	}


}
