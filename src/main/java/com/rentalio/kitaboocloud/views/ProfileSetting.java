/*
 * Shows and edits the signed-in user's profile: the display name, the profile picture and the
 * password, plus links to policy pages, account pages and sign-out. onCreate picks a phone or
 * tablet layout. initView binds and styles every view from the user settings held by
 * UserController, and three TextWatchers keep the password Done button in step with the three
 * password fields. A picture change goes from the CameraGallery dialog to a camera or gallery
 * intent, then a crop activity, then ProfilePicUploadService, and onActivityResult routes each
 * step by request code. A password change runs in the ChangePassword task, which refreshes the
 * session token when the server reports an expired session and then reissues the request.
 */
package com.rentalio.kitaboocloud.views;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.views.link.LinkWebViewPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.camera.CropImageIntentBuilder;
import com.rentalio.kitaboo.camera.interfaces.ProfilePicStatus;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.URLConstant;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.ThemeColorConstant;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboo.views.CircleImageView;
import com.rentalio.kitaboocloud.LoginActivity;
import com.rentalio.kitaboocloud.NewLoginScreen;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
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
 * One onClick serves every registered view and tells them apart by identity. Through
 * CameraGalleryController, the CameraGallery dialog calls back into defaultPicture, cameraPicture
 * or galleryPicture. Through ProfilePicStatus, profilePicUploadStatus is delivered after the
 * activity registers itself on the user object in setUpListener.
 */
public class ProfileSetting extends AppCompatActivity implements View.OnClickListener, CameraGalleryController,
		ProfilePicStatus {

	/**
	 * mBtnSignout is assigned only on phone layouts, so on tablets it stays null and no clicked
	 * view ever equals it in onClick.
	 */
	private Button mProfileSettingChangePassword, mProfileSettingAccountManager, mProfileSettingDeviceManager,
			mProfileSettingChangePasswordDone, mProfileSettingChangePasswordCancel, mBtnSignout;
	private TextView mProfileSettingTitle, mProfileSettingDiplaynameChange;
	private TextView mProfileSettingEmail, mProfileSettingUserName, mAboutUs, mtvPowerByID, mkitabooLogo;
	private LinearLayout mProfileSettingChangePasswordContainer;
	private LinearLayout mProfileContainer;
	private TextView mProfileSettingPicChange;
	private CircleImageView mProfileSettingPic;
	private EditText mProfileSettingChangePasswordCurrent, mProfileSettingChangePasswordNew,
			mProfileSettingChangePasswordConfirmNew, mProfileSettingFirstName, mProfileSettingLastName;
	private TextView mBackToBookShelf;
	private LinearLayout mMainContainer;
	private RelativeLayout mAboutUsContainer;
	private View seperater;
	private TextView mPrivacyPolicy;
	private TextView mTermsAndConditions;
	private View mDividerView1;
	private View mDividerView2;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS };
	/**
	 * Static, so the value outlives this instance. It is false while a picture upload started here
	 * is pending and true again once profilePicUploadStatus arrives, and onCreate applies it so a
	 * recreated screen keeps the picture container disabled during an upload.
	 */
	public static boolean toggleStatus = true;
	/**
	 * Static edit-mode flag for the name fields. onCreate resets it to false, so each new screen
	 * starts out of edit mode, and each successful save press in onClick flips it.
	 */
	private static boolean DiplaynameEditmode = false;
	/**
	 * Upper bound checked in isInputValid, inclusive: a trimmed new password of 200 characters
	 * passes, and one of 201 fails.
	 */
	private final int PASSWORD_CHARACTER_UPER_LIMIT = 200;
	/**
	 * Default minimum length. initView can raise it to 8 through the client boolean resource and
	 * then replace it with R.integer.minimum_password_limit whenever that is non-zero, so with the
	 * flag set and a resource value of 6 the limit ends up as 6.
	 */
	private int PASSWORD_CHARACTER_LOWER_LIMIT = 4;
	/**
	 * Holds the new password handed to ChangePassword, so the retry after a token refresh in
	 * requestCompleted can resend the same value.
	 */
	private String password;
	/**
	 * The launching intent. finish() hands it back as the result, and the sign-out dialogs add a
	 * "signout" extra to it first.
	 */
	private Intent previourIntent;

	private Typeface customTypeFace;
	private UserSettingVO mUserSettingVO;

	private Typeface mTypeface;
	/**
	 * Field initializers run when the object is built, before onCreate. Both URLs come from the
	 * stored settings of the current user's ID. initView hides a link whose URL is null or empty,
	 * and onClick passes the URL unchanged to openWebViewLink.
	 */
	String privacyPolicyAvailability = DBController.getInstance(this).getManager()
			.getUserSettings(UserController.getInstance(this).getUserVO().getUserID()).getmPrivacyPolicyLinkUrl();
	String termsAndConditionsAvailability = DBController.getInstance(this).getManager()
			.getUserSettings(UserController.getInstance(this).getUserVO().getUserID())
			.getmTermsAndConditionsLinkUrl();

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created anew on each picture request in callForCapturingImage and also told about permission
	 * results in onRequestPermissionsResult.
	 */
	private CameraGallery mCameraGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so these calls come
		// before setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
			getWindow().setAllowEnterTransitionOverlap(true);
		}

		// Also has to come before setContentView, for the same reason as the transition feature
		// above.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Phones and tablets use different layouts, and several views (the sign-out button, the
		// second divider) exist in only one of them, which is why later code repeats this check
		// before touching them.
		if (Utils.IsDeviceTypeMobile(this)) {
			setContentView(R.layout.profile_setting);
		} else {
			setContentView(R.layout.tab_profile_setting);
		}

		// The second setSoftInputMode call replaces the first, leaving the window resizing for the
		// keyboard while keeping the keyboard hidden when the screen opens.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A mobile bookshelf type stored in the "myPrefs" preferences locks the screen to
		// portrait. The empty default leaves the orientation free.
		String strBookShelfType = Utils.getSharedPreferenceStringValue(ProfileSetting.this, "myPrefs",
				Constants.BOOKSHELF_TYPE, "");
		if (strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		previourIntent = getIntent();

		// initView binds the EditTexts and the Done button, so it has to run before any watcher or
		// filter below is attached.
		initView();

		// Done turns on from this field only when it is non-empty and both new fields already
		// reach PASSWORD_CHARACTER_LOWER_LIMIT. With a limit of 4, current "x", new "abcd" and
		// confirm "abcd" enable Done, while confirm "abc" leaves it off at half alpha. When the
		// client boolean resource is true, every branch enables Done and validation waits for
		// isInputValid.
		mProfileSettingChangePasswordCurrent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					if (mProfileSettingChangePasswordNew.getText().toString().length() >= PASSWORD_CHARACTER_LOWER_LIMIT
							&& mProfileSettingChangePasswordConfirmNew.getText().toString().length() >= PASSWORD_CHARACTER_LOWER_LIMIT) {
						disablePasswordDone(true, 1.0f);
					} else {
						if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
							disablePasswordDone(true, 1.0f);
						} else {
							disablePasswordDone(false, 0.5f);
						}
					}
				} else {
					if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
						disablePasswordDone(true, 1.0f);
					} else {
						disablePasswordDone(false, 0.5f);
					}
					// Clearing the field also clears any error shown on it earlier by
					// isInputValid.
					mProfileSettingChangePasswordCurrent.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Strips whitespace from password input
		InputFilter filter = new InputFilter() {
			boolean canEnterSpace = false;

			// The returned text replaces what was typed or pasted, keeping only the non-whitespace
			// characters between start and end, so pasting "ab c" inserts "abc". The returned
			// value is never null, so the platform always uses the filtered text.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (mProfileSettingChangePasswordNew.getText().toString().equals("")) {
					canEnterSpace = false;
				}
				StringBuilder builder = new StringBuilder();
				for (int i = start; i < end; i++) {
					char currentChar = source.charAt(i);
					if (!Character.isWhitespace(currentChar)) {
						builder.append(currentChar);
					}
				}
				return builder.toString();
			}
		};

		// The same filter instance is shared by all three password fields, and setFilters replaces
		// any filters the layout declared for them.
		mProfileSettingChangePasswordCurrent.setFilters(new InputFilter[] { filter });
		mProfileSettingChangePasswordNew.setFilters(new InputFilter[] { filter });
		mProfileSettingChangePasswordConfirmNew.setFilters(new InputFilter[] { filter });

		// The mirror of the current-password rule, seen from the new field: Done enables only if
		// this text reaches the limit, the confirm field reaches it too and the current field is
		// non-empty. Otherwise Done is enabled only when the client boolean resource is true.
		mProfileSettingChangePasswordNew.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					if (s.length() >= PASSWORD_CHARACTER_LOWER_LIMIT) {
						if (mProfileSettingChangePasswordConfirmNew.getText().toString().length() >= PASSWORD_CHARACTER_LOWER_LIMIT
								&& !mProfileSettingChangePasswordCurrent.getText().toString().isEmpty()) {
							disablePasswordDone(true, 1.0f);
						} else {
							if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
								disablePasswordDone(true, 1.0f);
							} else {
								disablePasswordDone(false, 0.5f);
							}
						}
					} else {
						if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
							disablePasswordDone(true, 1.0f);
						} else {
							disablePasswordDone(false, 0.5f);
						}
					}
				} else {
					if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
						disablePasswordDone(true, 1.0f);
					} else {
						disablePasswordDone(false, 0.5f);
					}
					mProfileSettingChangePasswordNew.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The same rule from the confirm field's side, so whichever of the three fields changes
		// last decides the state of Done.
		mProfileSettingChangePasswordConfirmNew.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					if (s.length() >= PASSWORD_CHARACTER_LOWER_LIMIT) {
						if (mProfileSettingChangePasswordNew.getText().toString().length() >= PASSWORD_CHARACTER_LOWER_LIMIT
								&& !mProfileSettingChangePasswordCurrent.getText().toString().isEmpty()) {
							disablePasswordDone(true, 1.0f);
						} else {
							if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
								disablePasswordDone(true, 1.0f);
							} else {
								disablePasswordDone(false, 0.5f);
							}
						}
					} else {
						if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
							disablePasswordDone(true, 1.0f);
						} else {
							disablePasswordDone(false, 0.5f);
						}
					}
				} else {
					if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
						disablePasswordDone(true, 1.0f);
					} else {
						disablePasswordDone(false, 0.5f);
					}
					mProfileSettingChangePasswordConfirmNew.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Applies any upload still pending from an earlier instance before the name fields are
		// forced out of edit mode on the next lines.
		toggleProfileChangeButton(toggleStatus);
		toggleDisplayNameChangeButton(DiplaynameEditmode);
		enableTextEditMode(DiplaynameEditmode);

		// Whatever edit state the static flag carried, the screen always opens with the name
		// fields read-only, and the flag is reset to match.
		toggleDisplayNameChangeButton(false);
		enableTextEditMode(false);
		DiplaynameEditmode = false;

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

			// On API 21 and above, finishAfterTransition plays the reverse content transition.
			// Older versions close at once. The item is still passed to super afterwards.
			case android.R.id.home:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					finishAfterTransition();
				} else {
					finish();
				}
				break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Skips super on purpose. Both paths end in the overridden finish(), which sets the result
		// that goes back to the caller.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAfterTransition();
		} else {
			finish();
		}
	}

	/**
	 * Despite the name, mCheck true enables the Done button. Callers always pair true with full
	 * alpha and false with 0.5, so a disabled button looks dimmed.
	 */
	private void disablePasswordDone(boolean mCheck, float value) {
		mProfileSettingChangePasswordDone.setEnabled(mCheck);
		mProfileSettingChangePasswordDone.setAlpha(value);
	}

	/**
	 * Setting the custom actionbar
	 */
	private void setupActionBar() {
		// The custom actionbar layout is inflated without a parent and added to the toolbar with
		// full-size params. Zeroing the toolbar's content insets lets it span the whole width.
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		View v = getLayoutInflater().inflate(R.layout.actionbar, null);
		toolbar.addView(v, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		// The back arrow is an icon-font glyph, so it needs the icon typeface, and all-caps is
		// turned off so the glyph text is not changed.
		mBackToBookShelf = (TextView) v.findViewById(R.id.arrow_back);

		Typeface typeFace = Typefaces.get(this,
				getResources().getString(R.string.kitaboo_font_file_name));
		mBackToBookShelf.setTypeface(typeFace);
		mBackToBookShelf.setAllCaps(false);
		mBackToBookShelf.setText(PlayerUIConstants.TB_BACK_TO_BOOKSHELF_IC_TEXT);
		// Color.parseColor throws IllegalArgumentException on a malformed color string, so every
		// settings color used here must be a valid color string.
		mBackToBookShelf.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfIconsColor()));
		mBackToBookShelf.setBackgroundColor(Color.TRANSPARENT);

		mProfileSettingTitle = (TextView) v.findViewById(R.id.profile_settings);
		mProfileSettingTitle.setText(getResources().getString(R.string.profile_setting_button_text));

		mProfileSettingTitle.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfIconsColor()));

		mBackToBookShelf.setOnClickListener(this);
		// mAboutUs and mAboutUsContainer are bound in initView before this method runs. Called
		// earlier, these lines would fail on null views.
		mAboutUs.setOnClickListener(this);
		if (!Utils.IsDeviceTypeMobile(ProfileSetting.this)) {
			mAboutUsContainer.setOnClickListener(this);
		}

		LinearLayout topContainer = (LinearLayout) findViewById(R.id.topContainer);

		// The toolbar and the top container share one header background color, so the bar and the
		// area below it read as one band.
		toolbar.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getProfileHeaderBackground()));

		topContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getProfileHeaderBackground()));
	}

	/**
	 * open WebView
	 *
	 * @param path
	 */
	private void openWebViewLink(String path) {
		// The web player gets the target in the "path" extra with orientation left unlocked. A
		// null path is passed through as it is.
		Intent webViewLink = new Intent(this, LinkWebViewPlayer.class);
		Bundle b = new Bundle();
		b.putBoolean("isOriantationLocked", false);
		b.putString("path", path);
		webViewLink.putExtras(b);
		startActivity(webViewLink);
	}

	@SuppressWarnings("static-access")
	private void initView() {
		UserVO logInUserVO = (UserVO) DBController.getInstance(ProfileSetting.this)
				.getManager().getLogInUserVO();
		mAboutUs = (TextView) findViewById(R.id.txtAboutUs);
		mAboutUs.setTextColor(getResources().getColor(R.color.blue));
		mtvPowerByID = (TextView) findViewById(R.id.tvPowerByID);
		mkitabooLogo = (TextView) findViewById(R.id.kitabooLogo);

		mAboutUsContainer = (RelativeLayout) findViewById(R.id.aboutUsContainer);
		mPrivacyPolicy = (TextView) findViewById(R.id.privacyPolicy);
		mTermsAndConditions = (TextView) findViewById(R.id.termsAndConditions);
		mDividerView1 = findViewById(R.id.dividerView1);
		// The client boolean resource raises the minimum to 8, but the integer resource checked
		// further down can still replace it.
		if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
			PASSWORD_CHARACTER_LOWER_LIMIT = 8;
		}
		// The second divider exists only in the tablet layout, and every use of it below sits
		// behind the same device check.
		if (!Utils.IsDeviceTypeMobile(ProfileSetting.this)) {
			mDividerView2 = findViewById(R.id.dividerView2);
		}

		// Four cases. With both URLs set, both links and both dividers show. With only a privacy
		// URL, terms hides, and divider one hides on phones but shows on tablets, where divider
		// two hides. With only a terms URL, privacy and divider one hide while tablets keep
		// divider two. With neither URL, all of them hide.
		if ((privacyPolicyAvailability != null && !privacyPolicyAvailability.isEmpty())
				&& (termsAndConditionsAvailability != null && !termsAndConditionsAvailability
						.isEmpty())) {
			if (!Utils.IsDeviceTypeMobile(ProfileSetting.this)) {
				mDividerView2.setVisibility(View.VISIBLE);
			}

			mDividerView1.setVisibility(View.VISIBLE);
			mPrivacyPolicy.setVisibility(View.VISIBLE);
			mTermsAndConditions.setVisibility(View.VISIBLE);

		} else if (privacyPolicyAvailability != null && !privacyPolicyAvailability.isEmpty()) {
			if (Utils.IsDeviceTypeMobile(ProfileSetting.this))
				mDividerView1.setVisibility(View.GONE);
			else {
				mDividerView1.setVisibility(View.VISIBLE);
				mDividerView2.setVisibility(View.GONE);
			}
			mPrivacyPolicy.setVisibility(View.VISIBLE);
			mTermsAndConditions.setVisibility(View.GONE);

		} else if (termsAndConditionsAvailability != null && !termsAndConditionsAvailability.isEmpty()) {
			if (!Utils.IsDeviceTypeMobile(ProfileSetting.this)) {
				mDividerView2.setVisibility(View.VISIBLE);
			}
			mDividerView1.setVisibility(View.GONE);
			mPrivacyPolicy.setVisibility(View.GONE);
			mTermsAndConditions.setVisibility(View.VISIBLE);

		} else {
			if (!Utils.IsDeviceTypeMobile(ProfileSetting.this)) {
				mDividerView2.setVisibility(View.GONE);
			}
			mPrivacyPolicy.setVisibility(View.GONE);
			mTermsAndConditions.setVisibility(View.GONE);
			mDividerView1.setVisibility(View.GONE);
		}

		// When the resource flag is set, the About Us label is underlined and given an alternative
		// text string.
		if (getResources().getBoolean(R.bool.about_us_txt)) {
			mAboutUs.setPaintFlags(mAboutUs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			mAboutUs.setText(getResources().getString(R.string.about_us_world_e_books));
		}

		// The powered-by label and logo glyph show or hide together, and both are still styled
		// below whatever the flag says.
		if (getResources().getBoolean(R.bool.show_powered_by_kitaboo)) {
			mtvPowerByID.setVisibility(View.VISIBLE);
			mkitabooLogo.setVisibility(View.VISIBLE);
		} else {
			mtvPowerByID.setVisibility(View.GONE);
			mkitabooLogo.setVisibility(View.GONE);
		}
		Typeface typeFace = Typefaces.get(this,
				getResources().getString(R.string.kitaboo_font_file_name));
		mkitabooLogo.setTypeface(typeFace);
		mkitabooLogo.setAllCaps(false);
		mkitabooLogo.setText(ShelfUIConstants.POWEREDBY_LOGO_IC_TEXT);

		mkitabooLogo.setTextColor(Color.parseColor(UserController.getInstance(this)
				.getUserSettings().getmKitabooLogoColor()));

		mtvPowerByID.setTextColor(Color.parseColor(UserController.getInstance(this)
				.getUserSettings().getmKitabooTextColor()));

		// Cached for setupConfig and for the font-face check at the end of this method.
		mUserSettingVO = UserController.getInstance(this).getUserSettings();

		mMainContainer = (LinearLayout) findViewById(R.id.mailContainer);
		mMainContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getSideMenuProfileSettingBackground()));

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
		mProfileSettingFirstName = (EditText) findViewById(R.id.profile_setting_firstnameTxt);
		mProfileSettingLastName = (EditText) findViewById(R.id.profile_setting_secondnameText);

		// INVISIBLE rather than GONE, so the hidden last-name field still takes its place in the
		// layout.
		if (!getResources().getBoolean(R.bool.show_lastname)) {
			mProfileSettingLastName.setVisibility(View.INVISIBLE);
		}

		// Name fields start with a transparent fill, which matches what enableTextEditMode(false)
		// sets later.
		mProfileSettingFirstName.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[]
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
				.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
		mProfileSettingLastName.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[]
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
				.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));

		mProfileSettingFirstName
				.setHintTextColor(Color.parseColor(ThemeColorConstant.READER_IMAGE_CAPTION_IMAGE_BACKGROUND));
		mProfileSettingLastName
				.setHintTextColor(Color.parseColor(ThemeColorConstant.READER_IMAGE_CAPTION_IMAGE_BACKGROUND));

		// Password fields get the same filled look that enableTextEditMode(true) gives the name
		// fields.
		mProfileSettingChangePasswordCurrent.setBackgroundDrawable(Utils.getRectAngleDrawable(Color
				.parseColor(ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR), new float[]
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
				.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
		mProfileSettingChangePasswordNew.setBackgroundDrawable(Utils.getRectAngleDrawable(Color
				.parseColor(ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR), new float[]
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
				.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));

		mProfileSettingChangePasswordConfirmNew.setBackgroundDrawable(Utils.getRectAngleDrawable(Color
				.parseColor(ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR), new float[]
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
				.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
		mProfileSettingDiplaynameChange = (TextView) findViewById(R.id.displayNameEditbtn);
		// The password fields borrow the change-password button's typeface, so they match it
		// unless setCustomTypeFace overrides both later.
		mProfileSettingChangePasswordCurrent.setTypeface(mProfileSettingChangePassword.getTypeface());
		mProfileSettingChangePasswordNew.setTypeface(mProfileSettingChangePassword.getTypeface());
		mProfileSettingChangePasswordConfirmNew.setTypeface(mProfileSettingChangePassword
				.getTypeface());

		// When the edit option is off, the name edit button is hidden, so the names can never
		// enter edit mode from this screen.
		if (!getResources().getBoolean(R.bool.show_edit_profile_option)) {
			mProfileSettingDiplaynameChange.setVisibility(View.GONE);
		}
		mProfileSettingDiplaynameChange.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(Color.TRANSPARENT, Color
				.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings()
						.getBookShelfIconsColor()), 1));

		// Clearing the transformation method removes a button's all-caps transformation, so these
		// labels show exactly as written.
		mProfileSettingChangePassword.setTransformationMethod(null);
		mProfileSettingChangePasswordDone.setTransformationMethod(null);
		mProfileSettingChangePasswordCancel.setTransformationMethod(null);

		if (Utils.IsDeviceTypeMobile(this)) {
			// Bound only on phones. setUpListener and the sign-out dialogs read it, and only the
			// phone path uses them.
			mBtnSignout = (Button) findViewById(R.id.btnSignOut);
		}

		// A value of 0 means the integer resource is unset, and the earlier limit stays in effect.
		if (getResources().getInteger(R.integer.minimum_password_limit) != 0) {
			PASSWORD_CHARACTER_LOWER_LIMIT = getResources().getInteger(R.integer.minimum_password_limit);
		}
		// Use the custom cursor drawable for the edit fields.
		try {
			// Writes TextView's private cursor-resource field so all five fields use the app's
			// cursor drawable. Any exception, such as the field missing on a platform version, is
			// swallowed and the fields keep the default cursor.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mProfileSettingChangePasswordCurrent, R.drawable.cursor);
			f.set(mProfileSettingChangePasswordNew, R.drawable.cursor);
			f.set(mProfileSettingChangePasswordConfirmNew, R.drawable.cursor);
			f.set(mProfileSettingFirstName, R.drawable.cursor);
			f.set(mProfileSettingLastName, R.drawable.cursor);
		} catch (Exception e) {
		}
		// setupActionBar comes after setUpListener because it binds mProfileSettingTitle, which
		// setCustomTypeFace needs.
		setUpListener();
		setClientConfig();
		setupActionBar();

		customTypeFace = Typefaces.get(this, getResources().getString(R.string.text_font_file));

		// The setting only switches the custom font on. The typeface itself comes from the
		// text_font_file string resource, not from the setting's value.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			setCustomTypeFace();
		}
	}

	/**
	 * Needs mProfileSettingTitle, which setupActionBar binds, so it has to be called after that.
	 */
	private void setCustomTypeFace() {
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
	 * Needs mBtnSignout, which is bound only on phones, hence the device check. The profile
	 * container gets a click handler only when picture changes are allowed, and otherwise the
	 * change label is hidden.
	 */
	private void setUpListener() {
		if (Utils.IsDeviceTypeMobile(this)) {
			mBtnSignout.setOnClickListener(this);
		}
		mPrivacyPolicy.setOnClickListener(this);
		mTermsAndConditions.setOnClickListener(this);
		mProfileSettingUserName.setOnClickListener(this);
		mProfileSettingEmail.setOnClickListener(this);
		mProfileSettingChangePassword.setOnClickListener(this);
		mProfileSettingChangePasswordContainer.setOnClickListener(this);
		mProfileSettingChangePasswordDone.setOnClickListener(this);
		mProfileSettingChangePasswordCancel.setOnClickListener(this);
		mProfileSettingDiplaynameChange.setOnClickListener(this);
		if (getResources().getBoolean(R.bool.change_profile_pic)) {
			mProfileContainer.setOnClickListener(this);
		} else {
			mProfileSettingPicChange.setVisibility(View.GONE);
		}
		mProfileSettingAccountManager.setOnClickListener(this);
		mProfileSettingDeviceManager.setOnClickListener(this);

		// Registers this activity for upload callbacks on the current user object. onDestroy
		// removes the registration.
		UserController.getInstance(this).getUserVO().registerProfilePicStatus(this);
		setupConfig();
		setParams();
	}

	private void setupConfig() {

		Typefaces.get(this,
				getResources().getString(R.string.kitaboo_font_file_name));
		// Shows the stored picture keyed by user ID. The upload callback makes the same call but
		// passes true as the last argument.
		mProfileSettingPic.setImage(UserController.getInstance(ProfileSetting.this)
				.getUserVO().getProfilePic(),
				"" + UserController.getInstance(this).getUserVO()
						.getUserID(), false);

		// String.format never returns null, so whether the name and email are filled in below
		// depends only on the email being non-null.
		String userName = String.format(
				getResources().getString(R.string.profile_setting_welcome_text),
				UserController.getInstance(this).getUserVO().getDisplayName());
		String tmpemail = UserController.getInstance(this).getUserVO().getEMail();
		mProfileSettingAccountManager.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.get_bookshelf_btnLaunch_background()));
		mProfileSettingChangePassword.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.get_bookshelf_btnLaunch_background()));
		mProfileSettingDeviceManager.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.get_bookshelf_btnLaunch_background()));
		mProfileSettingChangePasswordDone.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.get_bookshelf_btnLaunch_background()));

		mProfileSettingAccountManager.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.get_bookshelf_btnLaunch_color()));
		mProfileSettingChangePassword.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getProfileButtonColor()));
		mProfileSettingDeviceManager.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.get_bookshelf_btnLaunch_color()));
		mProfileSettingChangePasswordDone.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.get_bookshelf_btnLaunch_color()));

		if (tmpemail != null && userName != null) {
			// The address is turned into HTML first and then wrapped in a font tag with the icon
			// color. The whole label is parsed again, so only the address part shows in color.
			Spanned strHtml = Html.fromHtml(tmpemail);

			mProfileSettingUserName.setText(userName);
			String color = mUserSettingVO.getBookShelfIconsColor();
			String string = getResources().getString(R.string.profile_setting_email_text) + " <font color='" + color + "'>"
					+ strHtml + "</font>";

			mProfileSettingEmail.setText(Html.fromHtml(string));

		}
		// For one specific client ID, the email label also gets the profile-setting text color.
		if (Utils.clientIDCheck(this).equalsIgnoreCase("porto")) {
			mProfileSettingEmail.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
					.getProfileSettingColor()));
		}
		// Starting state of Done, matching what the watchers set for empty fields: always enabled
		// under the client boolean resource, otherwise disabled and dimmed.
		if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
			mProfileSettingChangePasswordDone.setEnabled(true);
			mProfileSettingChangePasswordDone.setAlpha(1.0f);
		} else {
			mProfileSettingChangePasswordDone.setEnabled(false);
			mProfileSettingChangePasswordDone.setAlpha(0.5f);
		}
		// The separator follows the change-password button, but setClientConfig runs after this
		// method and can set it to INVISIBLE.
		if (!getResources().getBoolean(R.bool.show_change_password)) {
			mProfileSettingChangePassword.setVisibility(View.GONE);
			seperater.setVisibility(View.GONE);
		} else {
			mProfileSettingChangePassword.setVisibility(View.VISIBLE);
			seperater.setVisibility(View.VISIBLE);
		}

		mProfileSettingFirstName.setText(UserController.getInstance(ProfileSetting.this)
				.getUserVO().getFirstName());
		mProfileSettingLastName
				.setText(UserController.getInstance(ProfileSetting.this)
						.getUserVO().getLastName());

	}

	/**
	 * Clears the error markers that isInputValid sets, used when the panel is cancelled.
	 */
	private void removeError() {
		mProfileSettingChangePasswordCurrent.setError(null);
		mProfileSettingChangePasswordNew.setError(null);
		mProfileSettingChangePasswordConfirmNew.setError(null);
	}

	private void callForCapturingImage() {
		// The dialog calls back into defaultPicture, cameraPicture or galleryPicture, depending on
		// what the user picks.
		mCameraGallery = new CameraGallery(ProfileSetting.this, this);
		mCameraGallery.show();
	}

	@Override
	public void profilePicUploadStatus(boolean status, Map.Entry<String, Integer> entry) {
		mProfileSettingPic.setImage(UserController.getInstance(ProfileSetting.this)
				.getUserVO().getProfilePic(),
				"" + UserController.getInstance(this).getUserVO()
						.getUserID(), true);
		toggleStatus = true;
		toggleProfileChangeButton(toggleStatus);
	}

	@Override
	public void defaultPicture() {
		// Backs up the current picture, saves the bundled default icon as the profile picture and
		// shows it at once, then sends the encoded icon to the upload service with empty name
		// extras. The picture container stays disabled until profilePicUploadStatus arrives.
		com.rentalio.kitaboocloud.utils.Utils.backupPreviousProfilePic(this);
		Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
		com.rentalio.kitaboocloud.utils.Utils.saveBitmap(defaultIcon, this);
		mProfileSettingPic.setImage(UserController.getInstance(ProfileSetting.this)
				.getUserVO().getProfilePic(),
				"" + UserController.getInstance(this).getUserVO()
						.getUserID(), false);
		String convertedImage = com.rentalio.kitaboocloud.utils.Utils.bitMapToString(defaultIcon);
		Intent profilePicIntent = new Intent(ProfileSetting.this,
				ProfilePicUploadService.class);
		profilePicIntent.putExtra("profilePicData", convertedImage);
		profilePicIntent.putExtra("profilePicMessage",
				getResources().getString(R.string.profile_pic_upload_failed));
		profilePicIntent.putExtra("firstName", "");
		profilePicIntent.putExtra("lastName", "");
		startService(profilePicIntent);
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

	String mMakePhotoUri;
	/**
	 * The MediaStore row that callCamera creates for the camera output. onActivityResult reads the
	 * captured photo back from this URI for request 1004.
	 */
	Uri imageUri = null;

	private void callCamera() {
		// The camera writes the full-size photo into a new MediaStore row passed in EXTRA_OUTPUT.
		// Any exception here is printed and no camera is launched, while the backup taken on the
		// first line remains.
		try {

			com.rentalio.kitaboocloud.utils.Utils.backupPreviousProfilePic(this);
			String fileName = UserController.getInstance(this).getUserVO()
					.getUserID()
					+ ".jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");

			imageUri = ProfileSetting.this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			String s = this.getExternalFilesDir("") + "/" + Constants.getROOTFOLDER();
			// A placeholder file under CAMDATA/DCIM named after the user ID. It is created
			// writable here, and onActivityResult deletes it after the photo has been saved.
			imgFile = new File(Constants.CAMDATA + "DCIM/" + fileName);

			File outFile = new File(String.valueOf(imgFile));
			outFile.getParentFile().mkdirs();
			outFile.createNewFile();
			outFile.setWritable(true, false);

			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// When no app can handle the intent, a toast is shown instead and no request is made.
			if (intentCamera.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intentCamera, 1004);
			} else {
				DialogUtils.displayToast(ProfileSetting.this,
						getResources().getString(R.string.device_not_supported),
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callGallery() {
		com.rentalio.kitaboocloud.utils.Utils.backupPreviousProfilePic(this);
		Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT, null);
		intentGallery.setType("image/*");
		if (intentGallery.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intentGallery, 1005);
		} else {
			DialogUtils.displayToast(ProfileSetting.this,
					getResources().getString(R.string.device_not_supported),
					Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	private Uri getURL() {
		// File URI of the per-user profile image. It is the crop output and, after a camera
		// capture, also the crop input.
		return Uri.fromFile(getFile());
	}

	private File getFile() {
		// The folder is made on demand, and the file is named by user ID: user 42 gives
		// ".../<ROOTFOLDER>ProfilePics/42.jpg".
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ Constants.ROOTFOLDER + "ProfilePics");
		if (!file.exists()) {
			file.mkdirs();
		}
		return new java.io.File(file, UserController
				.getInstance(this).getUserVO().getUserID()
				+ ".jpg");
	}

	/**
	 * Returns null when the URI cannot be opened (an IOException, including FileNotFoundException)
	 * or the data cannot be decoded as an image, and onActivityResult treats null as a failed
	 * capture.
	 */
	private Bitmap uriToBitmap(Uri selectedFileUri) {
		Bitmap image = null;
		try {
			ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
					.openFileDescriptor(selectedFileUri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			parcelFileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * The input bitmap is recycled, so callers must use only the returned one. A 90-degree turn of
	 * a 3000x4000 image yields a 4000x3000 image.
	 */
	private static Bitmap rotateImage(Bitmap img, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(),
				matrix, true);
		img.recycle();
		return rotatedImg;
	}

	private void saveImageToFile(Bitmap pictureBitmap) {

		Environment.getExternalStorageDirectory().toString();

		OutputStream fOut = null;

		// Overwrites the per-user profile file. If the stream cannot be opened, the method returns
		// without writing anything or touching the gallery.
		File file = getFile();
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// JPEG at quality 100, so the crop step starts from the least lossy copy this format
		// allows.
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
		// Also inserts the bitmap into the device gallery under the file's name, as a separate
		// copy from the file written above.
		MediaStore.Images.Media.insertImage(getContentResolver(), pictureBitmap, file.getName(),
				file.getName());

	}

	/**
	 * Set by callCamera and deleted after a successful capture. It is a plain field, so it does
	 * not survive a recreated activity.
	 */
	File imgFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1004 is the camera, 1005 the gallery and 1007 the crop. Any result other
		// than RESULT_OK calls deleteProfilePic with true.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1004) {
				Uri currentImageUri = imageUri;
				String manufacturer = android.os.Build.MANUFACTURER;

				if (currentImageUri != null) {
					Bitmap currentBitmap = uriToBitmap(currentImageUri);
					// A photo that cannot be read calls deleteProfilePic with true and stops
					// before cropping.
					if (currentBitmap == null) {
						com.rentalio.kitaboocloud.utils.Utils.deleteProfilePic(this, true);
						super.onActivityResult(requestCode, resultCode, data);
						return;
					}

					// Rotation table: on mobiles from the named manufacturer the photo turns 90
					// degrees, and on other mobiles it is kept as taken. On other devices it is
					// kept only for the named manufacturer at exactly API 21, so for example a
					// tablet on API 22 from any maker is rotated.
					if (Utils.isMobile(ProfileSetting.this)) {
						if (manufacturer.equals("samsung")) {
							Bitmap rotatedBitmap = rotateImage(currentBitmap, 90);
							saveImageToFile(rotatedBitmap);
						} else {
							saveImageToFile(currentBitmap);
						}
					} else {
						if (manufacturer.equals("asus")
								&& android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
							saveImageToFile(currentBitmap);
						} else {
							Bitmap rotatedBitmap = rotateImage(currentBitmap, 90);
							saveImageToFile(rotatedBitmap);
						}
					}
					if (imgFile.exists()) {
						imgFile.delete();
					}

					// The crop reads the file just saved and writes its result back to that same
					// file.
					callCrop(getURL());
				}
			} else if (requestCode == 1005) {
				// A gallery result without data returns early and skips the super call at the end.
				if (data == null)
					return;
				callCrop(data.getData());
			} else if (requestCode == 1007) {
				// Reads the cropped file, sends it encoded to the upload service and disables the
				// picture container before the service starts, so no second change can begin
				// before profilePicUploadStatus re-enables it.
				Bitmap saveBitmap = BitmapFactory.decodeFile(getFile().getAbsolutePath());
				String convertedImage = com.rentalio.kitaboocloud.utils.Utils.bitMapToString(saveBitmap);
				Intent profilePicIntent = new Intent(ProfileSetting.this,
						ProfilePicUploadService.class);
				profilePicIntent.putExtra("profilePicData", convertedImage);
				profilePicIntent.putExtra("profilePicMessage",
						getResources().getString(R.string.profile_pic_upload_failed));
				profilePicIntent.putExtra("firstName", "");
				profilePicIntent.putExtra("lastName", "");
				toggleStatus = false;
				toggleProfileChangeButton(toggleStatus);
				startService(profilePicIntent);

				// Stores the cropped bitmap as the local profile picture and shows it straight
				// away, without waiting for the upload.
				com.rentalio.kitaboocloud.utils.Utils.saveBitmap(saveBitmap, this);
				mProfileSettingPic.setImageBitmap(saveBitmap);
			}
		} else {
			com.rentalio.kitaboocloud.utils.Utils.deleteProfilePic(this, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void callCrop(final Uri sourceImage) {

		// Produces a 200x200 crop written to the per-user file. The source can be a file URI
		// (camera path) or a content URI (gallery path), face detection is off, and the result
		// arrives as request 1007.
		CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200,
				getURL());
		cropImage.setOutlineColor(0xFFFFFFFF);
		cropImage.setSourceImage(sourceImage);
		cropImage.setDoFaceDetection(false);
		startActivityForResult(cropImage.getIntent(ProfileSetting.this), 1007);
	}

	/**
	 * Only for a mobile bookshelf: the main container's width becomes the shorter display side
	 * minus 48 pixels, so a 1080x1920 portrait screen and its 1920x1080 landscape view both give
	 * 1032, and the height wraps its content.
	 */
	public void setParams() {

		String strBookShelfType = Utils.getSharedPreferenceStringValue(ProfileSetting.this, "myPrefs",
				Constants.BOOKSHELF_TYPE, "");

		if (strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString())) {

			ViewGroup.LayoutParams params = mMainContainer.getLayoutParams();
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				params.width = this.getResources().getDisplayMetrics().widthPixels - 48;
			else
				params.width = this.getResources().getDisplayMetrics().heightPixels - 48;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mMainContainer.setLayoutParams(params);
		}
	}

	@Override
	public void finish() {
		// Always reports RESULT_OK with the launching intent, so any "signout" extra added by the
		// dialogs reaches the caller even though they call setResult(RESULT_OK) first.
		setResult(RESULT_OK, previourIntent);
		super.finish();
	}

	private void toggleChangePassword() {
		// Clearing the fields first fires the watchers, which return Done to its starting state.
		// Only VISIBLE and GONE are handled, so an INVISIBLE panel is left as it is.
		clearALLPassword();
		if (mProfileSettingChangePasswordContainer.getVisibility() == View.VISIBLE) {
			mProfileSettingChangePasswordContainer.setVisibility(View.GONE);
			mProfileSettingChangePassword.setVisibility(View.VISIBLE);
		} else if (mProfileSettingChangePasswordContainer.getVisibility() == View.GONE) {
			mProfileSettingChangePasswordContainer.setVisibility(View.VISIBLE);
			mProfileSettingChangePassword.setVisibility(View.GONE);
		}
	}

	private void clearALLPassword() {
		mProfileSettingChangePasswordNew.setText("");
		mProfileSettingChangePasswordCurrent.setText("");
		mProfileSettingChangePasswordConfirmNew.setText("");
	}

	private void setClientConfig() {

		// Clients other than the one named here hide the account and device manager buttons and
		// underline the picture-change label. That client keeps them and gets an INVISIBLE
		// separator, overriding setupConfig.
		if (!Utils.clientIDCheck(this).equals("porto")) {
			mProfileSettingAccountManager.setVisibility(View.GONE);
			mProfileSettingDeviceManager.setVisibility(View.GONE);
			mProfileSettingPicChange.setPaintFlags(mProfileSettingPicChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			seperater.setVisibility(View.INVISIBLE);
		}

	}

	public void aboutUs(View v) {
		// Starts the About Us screen and then resets the change-password controls, so the panel is
		// closed and the button enabled when the user comes back.
		Intent intent = new Intent(ProfileSetting.this, AboutUs.class);
		startActivity(intent);

		if (!getResources().getBoolean(R.bool.show_change_password)) {
			mProfileSettingChangePassword.setVisibility(View.GONE);
			seperater.setVisibility(View.GONE);
		} else {
			mProfileSettingChangePassword.setVisibility(View.VISIBLE);
			mProfileSettingChangePasswordContainer.setVisibility(View.GONE);
			mProfileSettingChangePassword.setEnabled(true);
			mProfileSettingChangePassword.setAlpha(1.0f);
			seperater.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch that leaves the password form (about, picture, name, sign-out) first
		// collapses an open change-password panel and re-enables its button.
		if (v == mAboutUs) {

			if (mProfileSettingChangePasswordContainer.getVisibility() == View.VISIBLE) {
				// Hide Change password view
				mProfileSettingChangePasswordContainer.setVisibility(View.GONE);
				if (!getResources().getBoolean(R.bool.show_change_password)) {
					mProfileSettingChangePassword.setVisibility(View.GONE);
					seperater.setVisibility(View.GONE);
				} else {
					mProfileSettingChangePassword.setVisibility(View.VISIBLE);
					mProfileSettingChangePasswordContainer.setVisibility(View.GONE);
					mProfileSettingChangePassword.setEnabled(true);
					mProfileSettingChangePassword.setAlpha(1.0f);
					seperater.setVisibility(View.VISIBLE);
				}
			}

			aboutUs(v);

		} else if (v == mProfileContainer) {
			if (mProfileSettingChangePasswordContainer.getVisibility() == View.VISIBLE) {
				mProfileSettingChangePasswordContainer.setVisibility(View.GONE);
				mProfileSettingChangePassword.setVisibility(View.VISIBLE);
				mProfileSettingChangePassword.setEnabled(true);
				mProfileSettingChangePassword.setAlpha(1.0f);
			}
			if (Utils.isOnline(ProfileSetting.this)) {
				callForCapturingImage();
			} else {
				DialogUtils
						.displayToast(
								ProfileSetting.this,
								getResources().getString(
										R.string.network_not_available_msg),
								Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		} else if (v == mProfileSettingDiplaynameChange) {

			if (mProfileSettingChangePasswordContainer.getVisibility() == View.VISIBLE) {
				// Hide Change password view
				mProfileSettingChangePasswordContainer.setVisibility(View.GONE);
				mProfileSettingChangePassword.setVisibility(View.VISIBLE);
				mProfileSettingChangePassword.setEnabled(true);
				mProfileSettingChangePassword.setAlpha(1.0f);

			}

			// Each press with a non-blank first name sends both names to the upload service with
			// no picture data and then flips the edit mode. The first press therefore enters
			// editing, and the next one saves and leaves it.
			if (Utils.isOnline(ProfileSetting.this)) {
				// "" fails the first test and "   " passes it but trims to nothing, so both end in
				// the first-name-mandatory toast without sending anything.
				if (mProfileSettingFirstName != null
						&& !mProfileSettingFirstName.getText().toString().isEmpty()) {
					if (mProfileSettingFirstName.getText().toString().trim().length() > 0) {
						Intent profilePicIntent = new Intent(ProfileSetting.this,
								ProfilePicUploadService.class);
						profilePicIntent.putExtra("firstName", mProfileSettingFirstName.getText()
								.toString());
						profilePicIntent.putExtra("lastName", mProfileSettingLastName.getText()
								.toString());
						startService(profilePicIntent);

						DiplaynameEditmode = (DiplaynameEditmode ? false : true);
						toggleDisplayNameChangeButton(DiplaynameEditmode);
						enableTextEditMode(DiplaynameEditmode);

					} else {
						DialogUtils.displayToast(
								ProfileSetting.this,
								getResources().getString(
										R.string.first_name_mandatory),
								Toast.LENGTH_SHORT, Gravity.CENTER);
					}
				} else if (mProfileSettingFirstName.getText().toString().trim().length() == 0) {
					DialogUtils.displayToast(ProfileSetting.this,
							getResources().getString(R.string.first_name_mandatory),
							Toast.LENGTH_SHORT, Gravity.CENTER);
				}
			} else {
				DialogUtils
						.displayToast(
								ProfileSetting.this,
								getResources().getString(
										R.string.network_not_available_msg),
								Toast.LENGTH_SHORT, Gravity.CENTER);
			}

		} else if (v == mBackToBookShelf) {
			finish();
		} else if (v == mProfileSettingChangePasswordDone) {
			// Done needs a connection and valid input. The new password is stored in the field so
			// a token-refresh retry can resend it, and the button is reset before the request
			// finishes.
			if (com.rentalio.kitaboocloud.utils.Utils
					.checkInternetConnection(ProfileSetting.this)) {
				if (isInputValid()) {
					Utils.hideKeyboard(this);
					password = mProfileSettingChangePasswordNew.getText().toString();
					new ChangePassword().execute(password);
					if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
						mProfileSettingChangePasswordDone.setEnabled(true);
						mProfileSettingChangePasswordDone.setAlpha(1.0f);
					} else {
						mProfileSettingChangePasswordDone.setEnabled(false);
						mProfileSettingChangePasswordDone.setAlpha(0.5f);
					}
				}
			} else {
				DialogUtils.displayToast(ProfileSetting.this,
						getResources().getString(R.string.network_error), Toast.LENGTH_LONG,
						Gravity.CENTER);
			}
		} else if (v == mProfileSettingChangePassword) {
			// When in-app password change is off, the button opens a fixed web page instead of
			// expanding the form.
			if (getResources().getBoolean(R.bool.show_change_password)) {
				toggleChangePassword();
				mProfileSettingChangePassword.setEnabled(false);
				mProfileSettingChangePassword.setAlpha(0.5f);
			} else {
				openWebViewLink(URLConstant.PROFILE_SETTING_CHANGE_PASSWORD_SPIRAL);
			}
		} else if (v == mProfileSettingChangePasswordCancel) {
			Utils.hideKeyboard(this);
			toggleChangePassword();
			removeError();
			mProfileSettingChangePassword.setEnabled(true);
			mProfileSettingChangePassword.setAlpha(1.0f);
		} else if (v == mProfileSettingAccountManager) {
			// The host comes from getWebURL, and the path is formatted with the user's client auth
			// value.
			String webURL = getWebURL()
					+ String.format(URLConstant.PROFILE_SETTING_ACCOUNT_MANAGEMENT, UserController
					.getInstance(ProfileSetting.this).getUserVO().getClientAuth());
			openWebViewLink(webURL);
		} else if (v == mProfileSettingDeviceManager) {
			String webURL = getWebURL()
					+ String.format(URLConstant.PROFILE_SETTING_DEVICE_MANAGEMENT, UserController
					.getInstance(ProfileSetting.this).getUserVO()
					.getClientAuth());
			openWebViewLink(webURL);
		} else if (v == mBtnSignout) {
			if (mProfileSettingChangePasswordContainer.getVisibility() == View.VISIBLE) {
				// Hide Change password view
				mProfileSettingChangePasswordContainer.setVisibility(View.GONE);
				mProfileSettingChangePassword.setVisibility(View.VISIBLE);
				mProfileSettingChangePassword.setEnabled(true);
				mProfileSettingChangePassword.setAlpha(1.0f);
			}
			// A sync in progress or a missing connection shows the sync warning. Otherwise the
			// normal sign-out prompt shows, and both run the same sign-out steps on confirm.
			if (Constants.DATASYNCING) {
				showdilogsync();
			} else {
				if (!com.rentalio.kitaboocloud.utils.Utils
						.checkInternetConnection(ProfileSetting.this)) {
					showdilogsync();
				} else {
					showdilog();
				}
			}

		} else if (v == mPrivacyPolicy) {
			openWebViewLink(privacyPolicyAvailability);
		} else if (v == mTermsAndConditions) {
			openWebViewLink(termsAndConditionsAvailability);
		}

	}

	private void stopRunningDownloads() {
		// Only when the download manager reports running: the download-all queue is cleared, then
		// all running downloads are stopped.
		if (DownloadController.getInstance(ProfileSetting.this)
				.getDownloadManager().isRunning()) {
			DownloadController.getInstance(ProfileSetting.this)
					.getDownloadAllManager().clearDownloadAllQueue();
			DownloadController.getInstance(ProfileSetting.this)
					.getDownloadManager().stopAllDownloads();
		}
	}

	private void showdilogsync() {
		DialogUtils.showYesNoAlert(mBtnSignout, mBtnSignout.getContext(),
				mBtnSignout.getContext().getResources().getString(R.string.alert_signout_title_while_data_sync_going),
				getApplicationContext().getResources()
						.getString(R.string.alert_signout_message_data_syncing),
				new OnDialogYesNoActionListner() {
					@Override
					public void onPostiveClick(Object obj) {
						stopRunningDownloads();
						previourIntent.putExtra("signout", "SignOut");
						setResult(RESULT_OK);
						DBController.getInstance(ProfileSetting.this).getManager()
								.logoutAllUsers();
						GlobalBookPositionManager.getInstance().clear();
						Intent login = null;
						if (getApplicationContext().getResources()
								.getBoolean(R.bool.LoginScreen_V2)) {
							login = new Intent(ProfileSetting.this, NewLoginScreen.class);
						} else {
							login = new Intent(ProfileSetting.this, LoginActivity.class);
						}
						login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(login);
						finish();
					}

					@Override
					public void onNegativeClick(Object obj) {

					}
				});
	}

	private void showdilog() {
		DialogUtils.showYesNoAlert(mBtnSignout, mBtnSignout.getContext(),
				mBtnSignout.getContext().getResources().getString(R.string.alert_signout_title),
				getApplicationContext().getResources().getString(R.string.alert_signout_message),
				new OnDialogYesNoActionListner() {
					@Override
					public void onPostiveClick(Object obj) {
						stopRunningDownloads();
						previourIntent.putExtra("signout", "SignOut");
						setResult(RESULT_OK);
						DBController.getInstance(ProfileSetting.this).getManager()
								.logoutAllUsers();
						GlobalBookPositionManager.getInstance().clear();
						Intent login = null;
						if (getApplicationContext().getResources()
								.getBoolean(R.bool.LoginScreen_V2)) {
							login = new Intent(ProfileSetting.this, NewLoginScreen.class);
						} else {
							login = new Intent(ProfileSetting.this, LoginActivity.class);
						}
						login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(login);
						finish();
					}

					@Override
					public void onNegativeClick(Object obj) {

					}
				});
	}

	private String getWebURL() {
		String returnURL = "";
		// The production flag picks between the production and test hosts for the account and
		// device management pages.
		if (getResources().getBoolean(R.bool.isPortoProduction)) {
			returnURL = "https://www.school-portal.example/";
		} else {
			returnURL = "https://q-www.school-portal.example/";
		}
		return returnURL;
	}

	/**
	 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground only issues
	 * the request with this task as its listener, and the two listener callbacks dismiss the
	 * dialog.
	 */
	private class ChangePassword extends AsyncTask<String, Void, Void> implements
			IServiceResponseListener {

		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ProfileSetting.this);
			progressDialog.setMessage(ProfileSetting.this.getText(
					R.string.toast_rest_password_in_progress).toString());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Sends the token, the user name, the stored current password and the trimmed new
			// password.
			KitabooServiceAPI.getObject().getServiceAdapter()
					.changePasswordOfUser(
							UserController.getInstance(ProfileSetting.this)
									.getUserVO().getToken(),
							UserController.getInstance(ProfileSetting.this)
									.getUserVO().getUserName(),
							UserController.getInstance(ProfileSetting.this)
									.getUserVO().getPassword(),
							params[0].trim(), this);
			return null;
		}

		@Override
		public void requestCompleted(IServiceResponse responseStatus) {
			// A refresh-token response means the token was renewed after an expiry: it is saved to
			// the database and the change is reissued with the saved new password.
			if (responseStatus.getResponseRequestType().equals(
					Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
				RefreshUserTokenResponse response = (RefreshUserTokenResponse) responseStatus;
				DBController.getInstance(ProfileSetting.this).getManager()
						.updateUserToken(response.getUserVO());
				KitabooServiceAPI.getObject().getServiceAdapter()
						.changePasswordOfUser(
								UserController.getInstance(ProfileSetting.this)
										.getUserVO().getToken(),
								UserController.getInstance(ProfileSetting.this)
										.getUserVO().getUserName(),
								UserController.getInstance(ProfileSetting.this)
										.getUserVO().getPassword(),
								password.trim(), this);

			} else {
				progressDialog.dismiss();
				// Any other response counts as success: the new password is stored on the user
				// object and in the database, a toast is shown and the panel is collapsed.
				UserController
						.getInstance(ProfileSetting.this)
						.getUserVO()
						.setUserPassword(
								mProfileSettingChangePasswordNew
										.getText().toString());
				DBController.getInstance(getApplicationContext()).getManager()
						.updateUser(UserController.getInstance(getApplicationContext()).getUserVO());

				Toast.makeText(
						ProfileSetting.this,
						ProfileSetting.this.getResources().getString(
								R.string.toast_rest_password_success),
						Toast.LENGTH_LONG).show();

				toggleChangePassword();
				mProfileSettingChangePasswordDone.setEnabled(true);
				mProfileSettingChangePasswordDone.setAlpha(1.0f);
				mProfileSettingChangePassword.setEnabled(true);
				mProfileSettingChangePassword.setAlpha(1.0f);

			}
		}

		@Override
		public void requestErrorOccured(ServiceException responseStatus) {
			// A null exception is ignored. Otherwise only the first invalid-field entry is read,
			// and which one comes first depends on the map's iteration order.
			if (responseStatus != null) {
				ServiceException exception = responseStatus;
				if (exception.getInvalidFields() != null
						&& !exception.getInvalidFields().isEmpty()) {
					Map.Entry<String, Integer> entry = exception.getInvalidFields()
							.entrySet().iterator().next();
					// With auto log-off enabled, a session-expired code ends the attempt with a
					// toast and no retry.
					if (UserController
							.getInstance(ProfileSetting.this).getUserSettings()
							.getIsAutoLogOffEnabled()
							&& entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE) {

						progressDialog.dismiss();

						DialogUtils.displayToast(ProfileSetting.this,
								getResources().getString(R.string.alert_session_expired),
								Toast.LENGTH_SHORT, Gravity.CENTER);

					}

					else if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE
							&& !responseStatus
									.getResponseRequestType()
									.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
						KitabooServiceAPI
								.getObject()
								.getServiceAdapter()
								.refreshUserToken(
										UserController
												.getInstance(
														ProfileSetting.this)
												.getUserVO().getToken(),
										responseStatus.getResponseRequestType()
												.toString(), this);
					} else {
						// Any other error closes the dialog and re-enables Done so the user can
						// try again.
						progressDialog.dismiss();
						mProfileSettingChangePasswordDone.setEnabled(true);
						mProfileSettingChangePasswordDone.setAlpha(1.0f);
					}
				} else {
					progressDialog.dismiss();
					mProfileSettingChangePasswordDone.setEnabled(true);
					mProfileSettingChangePasswordDone.setAlpha(1.0f);
				}
			}

		}
	}

	/**
	 * Checks in order and stops at the first failure, setting an error and focus on the field at
	 * fault: wrong current password, blank new password, length outside the limits, new password
	 * equal to the current one, new and confirm not matching. With a limit of 4, new "abc" fails
	 * on length, and new "abcd" with confirm "abce" fails on the mismatch.
	 */
	private boolean isInputValid() {

		boolean isOk = true;
		// The stored password must equal the trimmed text exactly, character for character.
		if (!(UserController
				.getInstance(ProfileSetting.this)
				.getUserVO()
				.getPassword()
				.equals(mProfileSettingChangePasswordCurrent.getText().toString()
						.trim()))) {

			mProfileSettingChangePasswordCurrent
					.setError(getResources()
							.getString(
									R.string.wrong_password));
			mProfileSettingChangePasswordCurrent.requestFocus();
			isOk = false;
		}

		else if (mProfileSettingChangePasswordNew
				.getText().toString().trim().length() == 0) {
			mProfileSettingChangePasswordNew.setText("");
			mProfileSettingChangePasswordNew.setError(getResources()
					.getString(R.string.alert_empty_password));
			mProfileSettingChangePasswordNew.requestFocus();

			isOk = false;
		} else if (!(mProfileSettingChangePasswordNew.getText()
				.toString().trim().length() >= PASSWORD_CHARACTER_LOWER_LIMIT && PASSWORD_CHARACTER_UPER_LIMIT >= mProfileSettingChangePasswordNew
				.getText().toString().trim().length())) {
			if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
				mProfileSettingChangePasswordNew.setError(getResources().getString(
						R.string.mediapix_alert_password_character_limit));

			} else {
				mProfileSettingChangePasswordNew.setError(String.format(
						getResources().getString(
								R.string.alert_password_character_limit),
						PASSWORD_CHARACTER_LOWER_LIMIT, PASSWORD_CHARACTER_UPER_LIMIT));
			}
			mProfileSettingChangePasswordNew.requestFocus();
			isOk = false;

		} else if (mProfileSettingChangePasswordCurrent
				.getText().toString().trim()
				.equals(mProfileSettingChangePasswordNew.getText().toString().trim())) {
			mProfileSettingChangePasswordNew
					.setError(getResources().getString(
							R.string.password_not_match));
			mProfileSettingChangePasswordNew.requestFocus();
			isOk = false;
		} else if ((!mProfileSettingChangePasswordNew
				.getText().toString().trim()
				.equals(mProfileSettingChangePasswordConfirmNew.getText().toString()
						.trim())
				|| mProfileSettingChangePasswordNew.getText().toString().length() != mProfileSettingChangePasswordConfirmNew
						.getText().toString().length())) {
			mProfileSettingChangePasswordConfirmNew.setError(getResources().getString(
					R.string.confirmpassword_and_newpassword_mismatch));
			mProfileSettingChangePasswordConfirmNew.requestFocus();
			isOk = false;
		}

		return isOk;
	}

	private void toggleProfileChangeButton(boolean enable) {
		// Disabling the picture container blocks new picture changes while an upload is pending,
		// and the half alpha shows that state.
		if (enable) {
			mProfileContainer.setEnabled(true);
			mProfileContainer.setAlpha(1.0f);

		} else {
			mProfileContainer.setEnabled(false);
			mProfileContainer.setAlpha(0.5f);
		}
	}

	private void toggleDisplayNameChangeButton(boolean enable) {

		// The button shows an icon-font glyph: the OK glyph while editing and the edit glyph
		// otherwise, in the same icon color.
		Typeface typeFace = Typefaces.get(this,
				getResources().getString(R.string.kitaboo_font_file_name));
		mProfileSettingDiplaynameChange.setTypeface(typeFace);
		mProfileSettingDiplaynameChange.setAllCaps(false);

		if (enable) {

			mProfileSettingDiplaynameChange.setText(ShelfUIConstants.SHELF_PROFILE_CHANGE_OK_IC_TEXT);
			mProfileSettingDiplaynameChange.setTextColor(Color.parseColor(UserController
					.getInstance(this).getUserSettings().getBookShelfIconsColor()));

		} else {
			mProfileSettingDiplaynameChange.setText(ShelfUIConstants.SHELF_PROFILE_EDIT_IC_TEXT);
			mProfileSettingDiplaynameChange.setTextColor(Color.parseColor(UserController
					.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		}
	}

	private void enableTextEditMode(boolean enable) {

		// In edit mode the name fields get the filled background and are enabled, and only the
		// first name is made focusable. Leaving edit mode restores the transparent look and
		// disables both fields.
		if (enable) {

			mProfileSettingFirstName.setBackgroundDrawable(Utils.getRectAngleDrawable(Color
					.parseColor(ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR), new float[]
					{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
					.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
			mProfileSettingLastName.setBackgroundDrawable(Utils.getRectAngleDrawable(Color
					.parseColor(ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR), new float[]
					{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
					.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
			mProfileSettingFirstName.setEnabled(true);
			mProfileSettingLastName.setEnabled(true);
			mProfileSettingFirstName.setFocusable(true);

		} else {
			mProfileSettingFirstName.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[]
					{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
					.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
			mProfileSettingLastName.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[]
					{ 0, 0, 0, 0, 0, 0, 0, 0 }, 1, Color
					.parseColor(ThemeColorConstant.READER_BOOKMARK_COLOR)));
			mProfileSettingFirstName.setEnabled(false);
			mProfileSettingLastName.setEnabled(false);

		}
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made in setUpListener, so upload callbacks no longer reach a
		// destroyed screen.
		UserController.getInstance(this).getUserVO().unRegisterProfilePicStatus(this);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull
	String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the permission results to the picture dialog, which is set only after
		// callForCapturingImage has run.
		mCameraGallery.updatePermissionInPreview(requestCode, permissions, grantResults);
	}

}
