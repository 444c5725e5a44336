/*
 * Collects a new user's full name, email and password typed twice, and keeps the submit button's
 * enabled state in step with the typed text. It sends a registration request through the service
 * adapter, with this activity as the listener. initView binds, styles and wires every view, and
 * runs after each inflation: in onCreate, and again when a configuration change re-inflates the
 * layout. onLoginClick checks connectivity and registrationcheckvalidation, splits the name, and
 * disables the fields until requestCompleted or requestErrorOccured re-enables them. On success
 * the user is stored with its password and login time, and a shelf screen chosen from the stored
 * bookshelf type replaces this one.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.rentalio.bookreader.views.link.LinkWebViewPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.RegistrationServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Registration screen which collects the full name, email id and password
 * of a new user and registers the user with the service.
 */
public class NewRegistrationActivity extends Activity implements
		OnClickListener, IServiceResponseListener {
	/** instance of the context class */
	private Context mContext;
	/** object of the email id text field */
	private EditText _edtUserEmailID;
	/** object of the user name text field */
	private EditText _edtUserName;
	/** object of the user password text field */
	private EditText _edtUserNewPassword;

	/**
	 * Second password entry. registrationcheckvalidation requires its trimmed text to equal the
	 * new password's, and its untrimmed length to match as well.
	 */
	private EditText _edtUserConfirmPassword;
	/** object of the submit button */
	private Button _registrationconbtnsubmit;
	/** object of the cancel button */
	private TextView _txtregistrationcancel;
	/** text showing the privacy policy and terms links */
	private TextView _txt4;
	/** object to get the user id */
	private TextView _userid;
	/** object to get the access code */
	private TextView _txtcode;
	/** registration dialog layout object */
	private LinearLayout _registrationDialog;
	/**
	 * Separator view. It is hidden, along with the access code, user id, help and links texts,
	 * when the screen is opened from sign-up.
	 */
	private View _view;
	/**
	 * Link text for _txt4. Whichever of the three show methods initView picks builds it, so it is
	 * replaced on every inflation.
	 */
	private SpannableString ss;
	/** holds the access code string parameter */
	private String accesscode;

	/**
	 * Container whose background is set to white only on the sign-up path.
	 */
	private LinearLayout _institutegholder;
	/**
	 * Header text. It is hidden on the sign-up path; otherwise it is filled from
	 * registration_header_text under LoginScreen_V2, or from the formatted registration_msg
	 * string.
	 */
	private TextView mHelpText;
	/**
	 * Upper bound on the trimmed full name in registrationcheckvalidation: a 255-character name
	 * passes and a 256-character name is rejected.
	 */
	private final int MAX_CHARACTERS = 255;
	/**
	 * Starting value of mPasswordMinCharLimit before any resource replaces it.
	 */
	private final int PASSWORD_MIN_CHARACTERS = 4;
	/**
	 * Checked only by registrationcheckvalidation. The text watchers look at the minimum alone, so
	 * a 65-character password still enables the submit button and is then rejected on submit.
	 */
	private final int PASSWORD_MAX_CHARACTERS = 64;
	/**
	 * Checked only after the email passes emailValidator, so an over-long address gets the length
	 * message only if it is otherwise valid.
	 */
	private final int EMAIL_MAX_CHARACTERS = 255;
	/**
	 * Effective minimum password length. initView first sets it to 8 when the client boolean
	 * resource is on, then replaces it with minimum_password_limit when that integer is non-zero,
	 * so the integer resource wins when both apply.
	 */
	private int mPasswordMinCharLimit = PASSWORD_MIN_CHARACTERS;
	/**
	 * Assigned only under LoginScreen_V2, from the text_font_file string resource.
	 */
	private Typeface mTypeface;

	/**
	 * Trimmed password that onLoginClick stores through setPassword just before the request goes
	 * out. requestCompleted copies it into the response, so the stored user record carries it.
	 */
	private String _password;

	/**
	 * Visibility state of the new password field. Each tap on preview1 flips it before
	 * togglePasswordVisibility reads it; false matches the masked start set up in initView.
	 */
	private boolean _isPasswordVisible = false;
	/**
	 * Both preview toggles are looked up only under LoginScreen_V2, so with the older layout they
	 * stay null. The focus listeners and the validation check for null before touching them.
	 */
	private TextView previewpass;
	private TextView previewconfirm;

	/**
	 * Visibility state of the confirm field. Each tap on preview2 flips it before
	 * togglePasswordVisibilityconfirm reads it.
	 */
	private boolean _hasPasswordVisible = false;
	/**
	 * Minimum length compared against the email text, not the full name, in the watchers and the
	 * Done-key handler; there the full name only needs to be non-empty. initView replaces it with
	 * minimum_username_limit when that resource is non-zero.
	 */
	private int mUsernameMinCharLimit = 6;
	private RelativeLayout mEmailIdLayout;
	/**
	 * Floating hint labels start INVISIBLE in initView. A focus listener animates one in when its
	 * empty field gains focus, and hides it when the field loses focus while still empty.
	 */
	private TextView mFullNameHint;
	private TextView mEmailEditHintText;
	private TextView mFirstPasswordHint;
	private TextView mSecondPasswordHintText;

	private RelativeLayout mFirstNameEditLayout;
	/**
	 * Wrapper layouts of the two password fields, restyled together with their fields on focus
	 * changes.
	 */
	private RelativeLayout mConfirmPasswordHolderFirst;
	private RelativeLayout mCOnfirmPasswordHolder;
	/**
	 * Snapshot of the typed text, taken in onConfigurationChanged only on non-mobile devices and
	 * written back by initView after re-inflation. On phones these stay null, so the form is
	 * rebuilt empty.
	 */
	private String mFullNameText;
	private String mEmailIdText;
	private String mPasswordText;
	private String mConfirmPasswordText;
	private ScrollView mRegScroll;
	/**
	 * Read from the launching intent and passed to initView on every inflation, so the sign-up
	 * look survives re-inflation.
	 */
	private boolean isFromSignUp = false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The application context serves resources, singletons and preferences throughout; calls
		// that need the activity itself, such as startActivity, use this.
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();

		// The no-title feature must be requested before setContentView, which follows below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Phones are held to portrait, either way up; tablets may rotate.
		if (Utils.isMobile(mContext)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}


		// With LoginScreen_V2 on, one of the two newer layouts is chosen by device class; with it
		// off, the older layout is used.
		if(mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {
			if (Utils.isMobile(this)) {
				setContentView(R.layout.resgistration_new_mobile);
			} else {
				setContentView(R.layout.resgistration_new);
			}
		}else{
			setContentView(R.layout.resgistration);
		}
		// The window is stretched to fill the screen after the content is set.
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		wmlp.dimAmount = 0.5f;

		// getExtras() is dereferenced directly, so the launcher must supply a bundle. If
		// accesscode is absent, setText(null) leaves _txtcode empty, and the request then carries
		// an empty access code.
		Intent data = getIntent();
		isFromSignUp = data.getExtras().getBoolean("isFromSignUp", false);
		accesscode = data.getExtras().getString("accesscode");

		initView(isFromSignUp);

	}

	/**
	 * On tablets the four typed values are copied into fields before the views are replaced.
	 * orientationchange inflates a new layout and initView rebinds every view reference to it.
	 * orientationchange always uses one of the two newer layouts, whatever LoginScreen_V2 says.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (!Utils.isMobile(this)) {
			
			mFullNameText=_edtUserName.getText().toString();
			mEmailIdText=_edtUserEmailID.getText().toString();
			mPasswordText=_edtUserNewPassword.getText().toString();
			mConfirmPasswordText=_edtUserConfirmPassword.getText().toString();
		}
		orientationchange();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back and cancel both return to the login screen, but only Back clears the two custom
		// link addresses. The links text then stays hidden on the next opening until something
		// sets them again.
		openLoginActivity();
		Constants.CUSTOME_URL_TERMS_AND_CONDITIONS="";
		Constants.CUSTOME_URL_PRIVACY_POLICY = "";
	}

	@Override
	public void onClick(View v) {

		// Dispatch by view id; the preview ids exist only in the LoginScreen_V2 layouts.
		int id = v.getId();
		if (id == R.id.btncancel) {
			openLoginActivity();
		} else if (id == R.id.btnsubmit) {
			onLoginClick();
		} else if (id == R.id.preview1) {
			// The flag is flipped first because the toggle method decides the new state from it.
			_isPasswordVisible = !_isPasswordVisible;
			togglePasswordVisibility();
		} else if (id == R.id.preview2) {
			_hasPasswordVisible = !_hasPasswordVisible;
			togglePasswordVisibilityconfirm();
		}
	}

	// Response recieved from service layer
	@Override
	public void requestCompleted(IServiceResponse response) {
		// The fields are re-enabled for every response, whatever its type or outcome.
		setStateOfEditText(true);
		// Only a registration response is acted on; for a response that is not a success nothing
		// else changes here.
		if (response.getResponseRequestType().equals(
				Constants.SERVICETYPES.REGISTRATIONREQUEST)) {
			RegistrationServiceResponse resposeObj = (RegistrationServiceResponse) response;
			if (resposeObj.isSuccess()) {
				((RegistrationServiceResponse) response)
						.setPassword(_password);
				// One timestamp feeds both the response and the LOGIN_TIME preference, so the two
				// agree.
				long loginTime = System.currentTimeMillis();
				((RegistrationServiceResponse) response)
						.setLoginTime(loginTime);
				// The relogin check of ApplicationController reads the login time from this pref.
				getSharedPreferences("myPrefs", MODE_PRIVATE).edit().putLong("LOGIN_TIME", loginTime).commit();
				// The in-memory user is filled first, then the user taken from the response is
				// inserted into the database.
				UserController.getInstance(mContext).fillUserVOFromResponse(
						resposeObj.getUserVoFromResponse());
				DBController.getInstance(this).getManager()
						.insertUser(resposeObj.getUserVoFromResponse());

				// The next screen depends on the stored bookshelf type, compared ignoring case.
				// TAB_ENTERPRISE opens KitabooCorporate and MOBILE opens KitabooMobileActivity.
				// BOOK_COLLECTION, or no stored type, opens KitabooMobileActivity on phones and
				// KitabooBookCollectionActivity otherwise.
				String strBookshelfType = Utils
						.getSharedPreferenceStringValue(NewRegistrationActivity.this,
								"myPrefs",
								Constants.BOOKSHELF_TYPE, "");
				Intent intent = null;
				if (strBookshelfType
						.equalsIgnoreCase(KitabooBookShelfType.TAB_ENTERPRISE
								.toString())) {
					intent = new Intent(NewRegistrationActivity.this,
							KitabooCorporate.class);
				} else if (strBookshelfType
						.equalsIgnoreCase(KitabooBookShelfType.MOBILE
								.toString())) {
					intent = new Intent(NewRegistrationActivity.this,
							KitabooMobileActivity.class);
				} else {
					if (Utils.isMobile(NewRegistrationActivity.this)) {
						intent = new Intent(NewRegistrationActivity.this,
								KitabooMobileActivity.class);
					} else {
						intent = new Intent(NewRegistrationActivity.this,
								KitabooBookCollectionActivity.class);
					}
				}
				// NEW_TASK together with CLEAR_TASK empties the current task before the shelf
				// screen starts, so Back from that screen does not return to this form; finish()
				// also removes this activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		}
	}

	// error message recieved from service layer
	@Override
	public void requestErrorOccured(ServiceException response) {

		// A null exception shows the message mapped for code 400. Otherwise only the first entry
		// of the invalid-fields map is used, and its integer value is mapped to a message. An
		// exception with no invalid fields shows no toast but still resets the form below.
		if (response != null) {
			ServiceException exception = response;
			if (exception.getInvalidFields() != null
					&& !exception.getInvalidFields().isEmpty()) {
				Map.Entry<String, Integer> entry = exception
						.getInvalidFields().entrySet().iterator().next();
				DialogUtils.displayToast(this,
						Utils.getMessageForError(this, entry.getValue()),
						Toast.LENGTH_LONG, Gravity.CENTER);

			}
		} else {
			DialogUtils.displayToast(this,
					Utils.getMessageForError(this, 400), Toast.LENGTH_LONG,
					Gravity.CENTER);
		}
		// After any error the fields are enabled again, and the submit button gets back its
		// register label and is enabled.
		setStateOfEditText(true);
		_registrationconbtnsubmit
				.setText(mContext.getResources().getString(
						R.string.register_submit_button));
		_registrationconbtnsubmit.setEnabled(true);
	}

	/**
	 * Inflates a fresh layout for the new configuration and rebinds everything through initView.
	 * Earlier input survives only through the snapshot that onConfigurationChanged took.
	 */
	private void orientationchange() {

		if (Utils.isMobile(this)) {
			setContentView(R.layout.resgistration_new_mobile);
		} else {
			setContentView(R.layout.resgistration_new);

		}
		
		initView(isFromSignUp);
	}

	/**
	 * Binds every view of the current layout, applies the idle styles and chooses the links text.
	 * It wires the click, focus, text and editor listeners, then restores any snapshot from a
	 * configuration change. It must run after each setContentView, since every view reference is
	 * replaced.
	 */
	private void initView(boolean isFromSignUp) {

		_txt4 = (TextView) findViewById(R.id.textView4);

		// The preview toggles exist only in the LoginScreen_V2 layouts, so they are bound, enabled
		// and coloured only there.
		if (mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {
			previewpass = (TextView) findViewById(R.id.preview1);
			previewpass.setEnabled(true);
			previewpass.setOnClickListener(NewRegistrationActivity.this);

			previewconfirm = (TextView) findViewById(R.id.preview2);
			previewconfirm.setOnClickListener(this);
			previewconfirm.setEnabled(true);
			previewpass.setTextColor(mContext.getResources().getColor(com.rentalio.epubreader.R.color.black));
			previewconfirm.setTextColor(mContext.getResources().getColor(com.rentalio.epubreader.R.color.black));
		}


		_userid = (TextView) findViewById(R.id.txtuserid);
		_txtcode = (TextView) findViewById(R.id.txtaccesscode);
		mHelpText = (TextView) findViewById(R.id.registration_msg);

		_view = findViewById(R.id.view1);
		_institutegholder = (LinearLayout) findViewById(R.id.institutegholder);

		_edtUserNewPassword = (EditText) findViewById(R.id.passwordedt);
		_edtUserConfirmPassword = (EditText) findViewById(R.id.confermpasswordedt);

		mCOnfirmPasswordHolder = (RelativeLayout) findViewById(R.id.confirm_password_layout);
		mConfirmPasswordHolderFirst = (RelativeLayout) findViewById(R.id.confirm_password_layout_first);
		
		mFullNameHint = (TextView) findViewById(R.id.first_name_hint);
		mFirstPasswordHint = (TextView) findViewById(R.id.first_password_hint);
		mSecondPasswordHintText = (TextView) findViewById(R.id.second_password_hint);
		mEmailEditHintText = (TextView) findViewById(R.id.email_edit_hint_text);
		mFirstNameEditLayout=(RelativeLayout) findViewById(R.id.first_name_edit_layout);
		mEmailIdLayout=(RelativeLayout) findViewById(R.id.email_edit_layout);
		
		// Every floating hint starts hidden; the focus listeners and the snapshot restore below
		// reveal them.
		mFullNameHint.setVisibility(View.INVISIBLE);
		mEmailEditHintText.setVisibility(View.INVISIBLE);
		mSecondPasswordHintText.setVisibility(View.INVISIBLE);
		mFirstPasswordHint.setVisibility(View.INVISIBLE);
		
		// Raises the password minimum to 8 for the client boolean resource; the
		// minimum_password_limit check further down can still replace it.
		if(getResources().getBoolean(R.bool.is_it_mediapix_client)){
			mPasswordMinCharLimit = 8;
		}
		// Opened from sign-up: the access code, user id, help and links texts and the separator
		// are hidden, and the password fields get the login and confirm hints.
		if (isFromSignUp) {
			
			mHelpText.setVisibility(View.GONE);
			_txtcode.setVisibility(View.GONE);
			_txt4.setVisibility(View.GONE);
			_userid.setVisibility(View.GONE);
			_view.setVisibility(View.GONE);

			_institutegholder.setBackgroundColor(mContext.getResources().getColor(R.color.white));		
			_edtUserNewPassword.setHint(mContext.getResources().getString(R.string.dialog_login_password_text));
			_edtUserConfirmPassword.setHint(mContext.getResources().getString(R.string.registration_ComfirmPassword_text));

		}


		// The access code shown here is also what onLoginClick reads back and sends.
		_txtcode.setText(accesscode);
		// This typeface renders the glyph strings from ShelfUIConstants on the preview and back
		// controls.
		Typeface typeFace = Typefaces.get(NewRegistrationActivity.this, NewRegistrationActivity.this.getApplicationContext()
				.getResources().getString(R.string.kitaboo_font_file_name));

		if (mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {
			mTypeface = Typefaces.get(mContext, mContext.getResources()
					.getString(R.string.text_font_file));
			previewpass.setTypeface(typeFace);
			previewpass.setAllCaps(false);
			previewpass.setText(ShelfUIConstants.SHELF_LOGIN_PREVIEW_IC_DISABLE_TEXT);

			previewconfirm.setTypeface(typeFace);
			previewconfirm.setAllCaps(false);
			previewconfirm.setText(ShelfUIConstants.SHELF_LOGIN_PREVIEW_IC_DISABLE_TEXT);
		}

		_registrationDialog = (LinearLayout) findViewById(R.id.registrationDialog);
		_edtUserName = (EditText) findViewById(R.id.usernameedt);
		// Idle look for the name field and its wrapper: a rounded #999999 background with eight
		// radius values of 20, one pair per corner, alpha 0.6 and white hint text. The focus
		// listeners swap it for the user-settings input colour at alpha 0.7.
		mFirstNameEditLayout.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor("#999999"), new float[] { 20, 20, 20, 20,
						20, 20, 20, 20 }, 2,
				Color.parseColor("#999999")));
		mFirstNameEditLayout.setAlpha(0.6f);

		_edtUserName.setHintTextColor(Color.WHITE);

		_edtUserName.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor("#999999"), new float[] { 20, 20, 20, 20,
						20, 20, 20, 20 }, 2,
				Color.parseColor("#999999")));
		_edtUserName.setAlpha(0.6f);

		mHelpText.setTextColor(getResources().getColor(R.color.white));

		_txt4 = (TextView) findViewById(R.id.textView4);
		// Picks the links text from the two custom addresses: both links, privacy only, terms
		// only, or the text hidden. Null and empty both count as absent.
		if(Constants.CUSTOME_URL_PRIVACY_POLICY!=null && !Constants.CUSTOME_URL_PRIVACY_POLICY.isEmpty() && Constants.CUSTOME_URL_TERMS_AND_CONDITIONS!=null && !Constants.CUSTOME_URL_TERMS_AND_CONDITIONS.isEmpty()){
			showBothPrivacyPolicyAndTerms();
		}else if(Constants.CUSTOME_URL_PRIVACY_POLICY!=null && !Constants.CUSTOME_URL_PRIVACY_POLICY.isEmpty() ){
			showOnlyPrivacyPolicy();
		}else if(Constants.CUSTOME_URL_TERMS_AND_CONDITIONS!=null && !Constants.CUSTOME_URL_TERMS_AND_CONDITIONS.isEmpty()){
			showOnlyTermsAndConditions();
		}else{
			_txt4.setVisibility(View.GONE);
		}

		_edtUserEmailID = (EditText) findViewById(R.id.emailedt);
		mEmailIdLayout.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor("#999999"), new float[] { 20, 20, 20, 20,
						20, 20, 20, 20 }, 2,
				Color.parseColor("#999999")));
		mEmailIdLayout.setAlpha(0.6f);

		_edtUserEmailID.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor("#999999"), new float[] { 20, 20, 20, 20,
						20, 20, 20, 20 }, 2,
				Color.parseColor("#999999")));
		_edtUserEmailID.setAlpha(0.6f);

		_edtUserEmailID.setHintTextColor(Color.WHITE);

		// All four fields use the sans-serif-light family.
		_edtUserNewPassword.setTypeface(Typeface.create("sans-serif-light",
				Typeface.NORMAL));
		_edtUserConfirmPassword.setTypeface(Typeface.create("sans-serif-light",
				Typeface.NORMAL));
		_edtUserName.setTypeface(Typeface.create("sans-serif-light",
				Typeface.NORMAL));
		_edtUserEmailID.setTypeface(Typeface.create("sans-serif-light",
				Typeface.NORMAL));
		// Both password fields start masked, matching the false visibility flags.
		_edtUserNewPassword
				.setTransformationMethod(new PasswordTransformationMethods());
		_edtUserConfirmPassword
				.setTransformationMethod(new PasswordTransformationMethods());

		// Gives both password fields and their holders the idle look before any focus change.
		clearfocusConfirmEditTextFirst();
		clearfocusConfirmEditTextSecond();

		_registrationconbtnsubmit = (Button) findViewById(R.id.btnsubmit);

		// Submit starts enabled for the client boolean resource. Otherwise it starts disabled at
		// half alpha, until a watcher finds every field long enough.
		if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
			_registrationconbtnsubmit.setEnabled(true);
			_registrationconbtnsubmit.setAlpha(1.0f);
		} else {
			_registrationconbtnsubmit.setEnabled(false);
			_registrationconbtnsubmit.setAlpha(0.5f);
		}
		// The cancel control is a text view that draws a back glyph in the glyph typeface on a
		// transparent background.
		_txtregistrationcancel = (TextView) findViewById(R.id.btncancel);
		_txtregistrationcancel.setTypeface(typeFace);

		_txtregistrationcancel.setAllCaps(false);
		_txtregistrationcancel
				.setText(ShelfUIConstants.SHELF_LOGIN_BACK_IC_TEXT);
		_txtregistrationcancel
				.setTextColor(ShelfUIConstants.SHELF_LOGIN_BACK_IC__TEXTCOLOR);
		_txtregistrationcancel.setBackgroundColor(Color.TRANSPARENT);

		// A zero in minimum_password_limit or minimum_username_limit means the current limit is
		// kept.
		if (mContext.getResources().getInteger(R.integer.minimum_password_limit) != 0) {
			mPasswordMinCharLimit = mContext.getResources().getInteger(
					R.integer.minimum_password_limit);
		}

		if (mContext.getResources().getInteger(R.integer.minimum_username_limit) != 0) {
			mUsernameMinCharLimit = mContext.getResources().getInteger(
					R.integer.minimum_username_limit);
		}

		if (mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {
			mHelpText.setText(mContext.getResources().getString(
					R.string.registration_header_text));
		}else {
			mHelpText.setText(String.format(mContext.getResources().getString(
					R.string.registration_msg), mContext.getResources()
					.getString(R.string.account_sync_label)));
		}
		// Under LoginScreen_V2 the button colour comes from the login button background in user
		// settings. Color.parseColor throws IllegalArgumentException on an unparseable string; the
		// input colour used by the focus listeners is parsed the same way.
		if (mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {
			_registrationconbtnsubmit.setBackgroundDrawable(Utils
					.getRectAngleDrawable(Color.parseColor(UserController
									.getInstance(mContext).getUserSettings()
									.getLoginButtonBackground()), new float[] { 20, 20,
									20, 20, 20, 20, 20, 20 }, 2,
							Color.parseColor(UserController
									.getInstance(mContext).getUserSettings()
									.getLoginButtonBackground())));
		} else {
			_registrationconbtnsubmit.setBackgroundColor(mContext.getResources()
					.getColor(R.color.kitaboo_main_color));
		}



		_txtregistrationcancel.setOnClickListener(this);
		_registrationconbtnsubmit.setOnClickListener(this);
		_edtUserConfirmPassword
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							Handler post = new Handler();
							post.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (_edtUserEmailID.getText().toString()
											.trim().length() >= mUsernameMinCharLimit
											&& _edtUserNewPassword.getText()
													.toString().trim().length() >= mPasswordMinCharLimit
											&& _edtUserConfirmPassword
													.getText().toString()
													.trim().length() >= mPasswordMinCharLimit) {
										_registrationconbtnsubmit
												.callOnClick();
									}
								}
							}, 1000L);
						}
						// Returning false lets the default Done handling, such as hiding the soft
						// keyboard, happen as well.
						return false;
					}
				});

		// Each of the four watchers applies the same enabling rule from its own field's side. The
		// full name must be non-empty, the email must reach mUsernameMinCharLimit and both
		// passwords must reach mPasswordMinCharLimit, with the other fields checked trimmed. When
		// the rule fails the button is disabled at half alpha, except for the client boolean
		// resource, which keeps it enabled.
		_edtUserName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A name made only of spaces passes this watcher's own check, since its length is
				// not trimmed here; validation rejects it on submit.
				if (s.length() > 0) {

					if (_edtUserEmailID
							.getText()
							.toString()
							.trim()
							.length() >= mUsernameMinCharLimit
							&& _edtUserNewPassword.getText().toString()
									.trim().length() >= mPasswordMinCharLimit
							&& _edtUserConfirmPassword.getText().toString()
									.trim().length() >= mPasswordMinCharLimit) {
						_registrationconbtnsubmit.setEnabled(true);
						_registrationconbtnsubmit.setAlpha(1.0f);

					} else {
						if (getResources().getBoolean(
								R.bool.is_it_mediapix_client)) {
							_registrationconbtnsubmit.setEnabled(true);
							_registrationconbtnsubmit.setAlpha(1.0f);
						} else {
							_registrationconbtnsubmit.setEnabled(false);
							_registrationconbtnsubmit.setAlpha(0.5f);

						}
					}

					// Once this field qualifies, error markers on all four fields are cleared.
					_edtUserName.setError(null);
					_edtUserName.setError(null);
					_edtUserEmailID.setError(null);
					_edtUserNewPassword.setError(null);
					_edtUserConfirmPassword.setError(null);
				} else {
					if (getResources().getBoolean(
							R.bool.is_it_mediapix_client)) {
						_registrationconbtnsubmit.setEnabled(true);
						_registrationconbtnsubmit.setAlpha(1.0f);
					} else {
						_registrationconbtnsubmit.setEnabled(false);
						_registrationconbtnsubmit.setAlpha(0.5f);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		
		// Focus styling for the name field. Gaining focus while empty switches to the
		// user-settings input colour at alpha 0.7 and animates the hint in. Losing focus while
		// empty restores the idle look and hides the hint. A field that holds text keeps whatever
		// look it had.
		_edtUserName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (_edtUserName.getText().toString()
							.isEmpty()) {
						_edtUserName.setText("");
						mFirstNameEditLayout.setAlpha(0.7f);
						mFirstNameEditLayout
								.setBackgroundDrawable(Utils
										.getRectAngleDrawable(
												Color.parseColor(UserController
														.getInstance(mContext)
														.getUserSettings()
														.getLoginInputColor()),
												new float[] { 20, 20,
														20, 20, 20,
														20, 20, 20 },
												2,
												Color.parseColor(UserController
														.getInstance(
																mContext)
														.getUserSettings()
														.getLoginInputColor())));

						_edtUserName.setAlpha(0.7f);
						_edtUserName
								.setBackgroundDrawable(Utils
										.getRectAngleDrawable(
												Color.parseColor(UserController
														.getInstance(mContext)
														.getUserSettings()
														.getLoginInputColor()),
												new float[] { 20, 20,
														20, 20, 20,
														20, 20, 20 },
												2,
												Color.parseColor(UserController
														.getInstance(mContext)
														.getUserSettings()
														.getLoginInputColor())));
						Animation pass = AnimationUtils
								.loadAnimation(mContext,
										R.anim.sequential);
						mFullNameHint.startAnimation(pass);
						mFullNameHint.setVisibility(View.VISIBLE);
					}
					// Gaining focus on the name field, empty or not, also enables the password
					// preview toggle when it exists.
					if (previewpass != null) previewpass.setEnabled(true);
				} else {
					if (_edtUserName.getText().toString()
							.isEmpty()) {
						mFirstNameEditLayout.setBackgroundDrawable(Utils
								.getRectAngleDrawable(Color
										.parseColor("#999999"),
										new float[] { 20, 20, 20,
												20, 20, 20, 20, 20 },
										2, Color
												.parseColor("#999999")));
						mFirstNameEditLayout.setAlpha(0.6f);

						_edtUserName.setHintTextColor(Color.WHITE);

						_edtUserName
								.setBackgroundDrawable(Utils
										.getRectAngleDrawable(
												Color.parseColor("#999999"),
												new float[] { 20, 20,
														20, 20, 20,
														20, 20, 20 },
												2,
												Color.parseColor("#999999")));
						_edtUserName.setAlpha(0.6f);
						mFullNameHint.clearAnimation();
						mFullNameHint.setVisibility(View.INVISIBLE);
					}

				}
			}
		});

		// Same focus styling as for the name field, applied to the email field, its wrapper and
		// its hint.
		_edtUserEmailID.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (_edtUserEmailID.getText().toString()
							.isEmpty()) {
						_edtUserEmailID.setText("");
						mEmailIdLayout.setAlpha(0.7f);
						mEmailIdLayout
								.setBackgroundDrawable(Utils
										.getRectAngleDrawable(
												Color.parseColor(UserController
														.getInstance(mContext)
														.getUserSettings()
														.getLoginInputColor()),
												new float[] { 20, 20,
														20, 20, 20,
														20, 20, 20 },
												2,
												Color.parseColor(UserController
														.getInstance(
																mContext)
														.getUserSettings()
														.getLoginInputColor())));

						_edtUserEmailID.setAlpha(0.7f);
						_edtUserEmailID
								.setBackgroundDrawable(Utils
										.getRectAngleDrawable(
												Color.parseColor(UserController
														.getInstance(mContext)
														.getUserSettings()
														.getLoginInputColor()),
												new float[] { 20, 20,
														20, 20, 20,
														20, 20, 20 },
												2,
												Color.parseColor(UserController
														.getInstance(mContext)
														.getUserSettings()
														.getLoginInputColor())));
						Animation pass = AnimationUtils
								.loadAnimation(mContext,
										R.anim.sequential);
						mEmailEditHintText.startAnimation(pass);
						mEmailEditHintText.setVisibility(View.VISIBLE);
					}
				} else {

					if (_edtUserEmailID.getText().toString()
							.isEmpty()) {

						mEmailIdLayout
								.setBackgroundDrawable(Utils
										.getRectAngleDrawable(
												Color.parseColor("#999999"),
												new float[] { 20, 20,
														20, 20, 20,
														20, 20, 20 },
												2,
												Color.parseColor("#999999")));
						mEmailIdLayout.setAlpha(0.6f);

						_edtUserEmailID
								.setBackgroundDrawable(Utils
										.getRectAngleDrawable(
												Color.parseColor("#999999"),
												new float[] { 20, 20,
														20, 20, 20,
														20, 20, 20 },
												2,
												Color.parseColor("#999999")));
						_edtUserEmailID.setAlpha(0.6f);

						_edtUserEmailID.setHintTextColor(Color.WHITE);
						mEmailEditHintText.clearAnimation();
						mEmailEditHintText.setVisibility(View.INVISIBLE);
					}
				}
			}
			
		});

		// Focus styling for the new password field and its holder. Losing focus while empty reuses
		// clearfocusConfirmEditTextFirst, so the idle alpha here is 0.7 rather than 0.6.
		_edtUserNewPassword
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Any focus change shows the preview toggle again, undoing the hiding done
						// by a validation error.
						if (previewpass != null) previewpass.setVisibility(View.VISIBLE);
						if (hasFocus) {

							if (_edtUserNewPassword.getText()
									.toString().isEmpty()) {
								
								_edtUserNewPassword.setText("");
								_edtUserNewPassword
										.setAlpha(0.7f);
								_edtUserNewPassword
										.setBackgroundDrawable(Utils
												.getRectAngleDrawable(
														Color.parseColor(UserController
																.getInstance(
																		mContext)
																.getUserSettings()
																.getLoginInputColor()),
														new float[] { 20,
																20, 20,
																20, 20,
																20, 20,
																20 },
														2,
														Color.parseColor(UserController
																.getInstance(
																		mContext)
																.getUserSettings()
																.getLoginInputColor())));

								mConfirmPasswordHolderFirst
										.setAlpha(0.7f);
								mConfirmPasswordHolderFirst
										.setBackgroundDrawable(Utils
												.getRectAngleDrawable(
														Color.parseColor(UserController
																.getInstance(
																		mContext)
																.getUserSettings()
																.getLoginInputColor()),
														new float[] { 20,
																20, 20,
																20, 20,
																20, 20,
																20 },
														2,
														Color.parseColor(UserController
																.getInstance(
																		mContext)
																.getUserSettings()
																.getLoginInputColor())));

								Animation pass = AnimationUtils
										.loadAnimation(mContext,
												R.anim.sequential);
								mFirstPasswordHint.startAnimation(pass);
								mFirstPasswordHint
										.setVisibility(View.VISIBLE);

							}
						} else {

							if (_edtUserNewPassword.getText()
									.toString().isEmpty()) {

								clearfocusConfirmEditTextFirst();
								mFirstPasswordHint
										.setVisibility(View.INVISIBLE);
								mFirstPasswordHint
										.clearAnimation();

							}
						}
					}
				});

		// Same as the new password listener, applied to the confirm field, its holder, its hint
		// and preview2.
		_edtUserConfirmPassword
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (previewconfirm != null) previewconfirm.setVisibility(View.VISIBLE);
						if (hasFocus) {

							if (_edtUserConfirmPassword.getText()
									.toString().isEmpty()) {
								
								_edtUserConfirmPassword
										.setText("");
								_edtUserConfirmPassword
										.setAlpha(0.7f);
								_edtUserConfirmPassword
										.setBackgroundDrawable(Utils
												.getRectAngleDrawable(
														Color.parseColor(UserController
																.getInstance(
																		mContext)
																.getUserSettings()
																.getLoginInputColor()),
														new float[] { 20,
																20, 20,
																20, 20,
																20, 20,
																20 },
														2,
														Color.parseColor(UserController
																.getInstance(
																		mContext)
																.getUserSettings()
																.getLoginInputColor())));

								mCOnfirmPasswordHolder
										.setAlpha(0.7f);
								mCOnfirmPasswordHolder
										.setBackgroundDrawable(Utils
												.getRectAngleDrawable(
														Color.parseColor(UserController
																.getInstance(
																		mContext)
																.getUserSettings()
																.getLoginInputColor()),
														new float[] { 20,
																20, 20,
																20, 20,
																20, 20,
																20 },
														2,
														Color.parseColor(UserController
																.getInstance(
																		mContext)
																.getUserSettings()
																.getLoginInputColor())));
								Animation pass = AnimationUtils
										.loadAnimation(mContext,
												R.anim.sequential);
								mSecondPasswordHintText
										.startAnimation(pass);
								mSecondPasswordHintText
										.setVisibility(View.VISIBLE);
							}
						} else {

							if (_edtUserConfirmPassword.getText()
									.toString().isEmpty()) {
								clearfocusConfirmEditTextSecond();
								mSecondPasswordHintText
										.clearAnimation();
								mSecondPasswordHintText
										.setVisibility(View.INVISIBLE);

							}
						}
					}
				});

		
		_edtUserEmailID.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() >= mUsernameMinCharLimit) {
					
					if (!_edtUserName.getText()
							.toString().trim().isEmpty() && _edtUserNewPassword.getText()
							.toString().trim().length() >= mPasswordMinCharLimit
					&& _edtUserConfirmPassword.getText().toString().trim()
							.length() >= mPasswordMinCharLimit) {
						_registrationconbtnsubmit.setEnabled(true);
						_registrationconbtnsubmit.setAlpha(1.0f);

					} else {
						if (getResources().getBoolean(
								R.bool.is_it_mediapix_client)) {
							_registrationconbtnsubmit.setEnabled(true);
							_registrationconbtnsubmit.setAlpha(1.0f);
						} else {
							_registrationconbtnsubmit.setEnabled(false);
							_registrationconbtnsubmit.setAlpha(0.5f);
						}
					}
					_edtUserName.setError(null);
					_edtUserEmailID.setError(null);
					_edtUserNewPassword.setError(null);
					_edtUserConfirmPassword.setError(null);
				} else {
					if (getResources().getBoolean(
							R.bool.is_it_mediapix_client)) {
						_registrationconbtnsubmit.setEnabled(true);
						_registrationconbtnsubmit.setAlpha(1.0f);
					} else {
						_registrationconbtnsubmit.setEnabled(false);
						_registrationconbtnsubmit.setAlpha(0.5f);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Password watcher: its own untrimmed length must reach mPasswordMinCharLimit before the
		// email, name and confirm checks run.
		_edtUserNewPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() >= mPasswordMinCharLimit) {
					if (_edtUserEmailID.getText().toString().trim().length() >= mUsernameMinCharLimit
							&& !_edtUserName.getText().toString().trim()
							.isEmpty()
					&& _edtUserConfirmPassword.getText().toString().trim()
							.length() >= mPasswordMinCharLimit) {
						_registrationconbtnsubmit.setEnabled(true);
						_registrationconbtnsubmit.setAlpha(1.0f);

					} else {
						if (getResources().getBoolean(
								R.bool.is_it_mediapix_client)) {
							_registrationconbtnsubmit.setEnabled(true);
							_registrationconbtnsubmit.setAlpha(1.0f);
						} else {
							_registrationconbtnsubmit.setEnabled(false);
							_registrationconbtnsubmit.setAlpha(0.5f);
						}
					}

					_edtUserName.setError(null);
					_edtUserEmailID.setError(null);
					_edtUserNewPassword.setError(null);
					_edtUserConfirmPassword.setError(null);
				} else {
					if (getResources().getBoolean(
							R.bool.is_it_mediapix_client)) {
						_registrationconbtnsubmit.setEnabled(true);
						_registrationconbtnsubmit.setAlpha(1.0f);
					} else {
						_registrationconbtnsubmit.setEnabled(false);
						_registrationconbtnsubmit.setAlpha(0.5f);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Confirm watcher, applying the same rule from the confirm field's side. Whether the two
		// passwords are equal is left to validation on submit.
		_edtUserConfirmPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() >= mPasswordMinCharLimit) {
					if (_edtUserEmailID.getText().toString().trim().length() >= mUsernameMinCharLimit
							&& _edtUserNewPassword.getText().toString().trim()
									.length() >= mPasswordMinCharLimit
					&& !_edtUserName.getText().toString().trim()
							.isEmpty()) {
						_registrationconbtnsubmit.setEnabled(true);
						_registrationconbtnsubmit.setAlpha(1.0f);

					} else {
						if (getResources().getBoolean(
								R.bool.is_it_mediapix_client)) {
							_registrationconbtnsubmit.setEnabled(true);
							_registrationconbtnsubmit.setAlpha(1.0f);
						} else {
							_registrationconbtnsubmit.setEnabled(false);
							_registrationconbtnsubmit.setAlpha(0.5f);
						}
					}

					_edtUserName.setError(null);
					_edtUserEmailID.setError(null);
					_edtUserNewPassword.setError(null);
					_edtUserConfirmPassword.setError(null);
				} else {
					if (getResources().getBoolean(
							R.bool.is_it_mediapix_client)) {
						_registrationconbtnsubmit.setEnabled(true);
						_registrationconbtnsubmit.setAlpha(1.0f);
					} else {
						_registrationconbtnsubmit.setEnabled(false);
						_registrationconbtnsubmit.setAlpha(0.5f);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// custom cursor drawable through the hidden TextView field
		try {
			// mCursorDrawableRes is a private TextView field reached by reflection. All four
			// fields get the same cursor drawable, and any exception leaves the platform cursor in
			// place.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(_edtUserConfirmPassword, R.drawable.cursor);
			f.set(_edtUserEmailID, R.drawable.cursor);
			f.set(_edtUserNewPassword, R.drawable.cursor);
			f.set(_edtUserName, R.drawable.cursor);

		} catch (Exception e) {
		}

		// Sizes the dialog container for the stored shelf type and the current orientation.
		setParams();
		_edtUserConfirmPassword.setFocusable(false);
		_edtUserConfirmPassword.setFocusableInTouchMode(true);

		_edtUserEmailID.setFocusable(false);
		_edtUserEmailID.setFocusableInTouchMode(true);

		_edtUserName.setFocusable(false);
		_edtUserName.setFocusableInTouchMode(true);

		_edtUserNewPassword.setFocusable(false);
		_edtUserNewPassword.setFocusableInTouchMode(true);

		
		// Restores the snapshot in field order. Each non-empty value is written back, its field
		// takes focus, and the name and email fields also get the focused style and hint. Writing
		// the text fires the watchers, which recompute the submit button. Since each requestFocus
		// moves focus, the last restored field ends up focused.
		if(mFullNameText!=null && !mFullNameText.isEmpty()){
			_edtUserName.setText(mFullNameText);
			_edtUserName.setFocusable(true);
			_edtUserName.requestFocus();
			mFirstNameEditLayout.setAlpha(0.7f);
			mFirstNameEditLayout
					.setBackgroundDrawable(Utils
							.getRectAngleDrawable(
									Color.parseColor(UserController
											.getInstance(mContext)
											.getUserSettings()
											.getLoginInputColor()),
									new float[] { 20, 20,
											20, 20, 20,
											20, 20, 20 },
									2,
									Color.parseColor(UserController
											.getInstance(
													mContext)
											.getUserSettings()
											.getLoginInputColor())));

			_edtUserName.setAlpha(0.7f);
			_edtUserName
					.setBackgroundDrawable(Utils
							.getRectAngleDrawable(
									Color.parseColor(UserController
											.getInstance(mContext)
											.getUserSettings()
											.getLoginInputColor()),
									new float[] { 20, 20,
											20, 20, 20,
											20, 20, 20 },
									2,
									Color.parseColor(UserController
											.getInstance(mContext)
											.getUserSettings()
											.getLoginInputColor())));
			Animation pass = AnimationUtils
					.loadAnimation(mContext,
							R.anim.sequential);
			mFullNameHint.startAnimation(pass);
			mFullNameHint.setVisibility(View.VISIBLE);
			
		}
		// Email restore, following the same pattern as the name restore above.
		if(mEmailIdText!=null && !mEmailIdText.isEmpty()){
			_edtUserEmailID.setText(mEmailIdText);
			_edtUserEmailID.setFocusable(true);
			_edtUserEmailID.requestFocus();
			mEmailIdLayout.setAlpha(0.7f);
			mEmailIdLayout
					.setBackgroundDrawable(Utils
							.getRectAngleDrawable(
									Color.parseColor(UserController
											.getInstance(mContext)
											.getUserSettings()
											.getLoginInputColor()),
									new float[] { 20, 20,
											20, 20, 20,
											20, 20, 20 },
									2,
									Color.parseColor(UserController
											.getInstance(
													mContext)
											.getUserSettings()
											.getLoginInputColor())));

			_edtUserEmailID.setAlpha(0.7f);
			_edtUserEmailID
					.setBackgroundDrawable(Utils
							.getRectAngleDrawable(
									Color.parseColor(UserController
											.getInstance(mContext)
											.getUserSettings()
											.getLoginInputColor()),
									new float[] { 20, 20,
											20, 20, 20,
											20, 20, 20 },
									2,
									Color.parseColor(UserController
											.getInstance(mContext)
											.getUserSettings()
											.getLoginInputColor())));
			Animation pass = AnimationUtils
					.loadAnimation(mContext,
							R.anim.sequential);
			mEmailEditHintText.startAnimation(pass);
			mEmailEditHintText.setVisibility(View.VISIBLE);
			
		}
		
		// The password fields get no style here. Their focus listeners restyle only an empty
		// field, so the hasFocus checks below apply the focused look instead.
		if(mPasswordText!=null && !mPasswordText.isEmpty()){
			_edtUserNewPassword.setText(mPasswordText);
			_edtUserNewPassword.setFocusable(true);
			_edtUserNewPassword.requestFocus();
			
		}
		// Only a password field that holds focus at this point gets the focused style and hint.
		if (_edtUserNewPassword.hasFocus()) {
			
				_edtUserNewPassword
						.setAlpha(0.7f);
				_edtUserNewPassword
						.setBackgroundDrawable(Utils
								.getRectAngleDrawable(
										Color.parseColor(UserController
												.getInstance(
														mContext)
												.getUserSettings()
												.getLoginInputColor()),
										new float[] { 20,
												20, 20,
												20, 20,
												20, 20,
												20 },
										2,
										Color.parseColor(UserController
												.getInstance(
														mContext)
												.getUserSettings()
												.getLoginInputColor())));

				mConfirmPasswordHolderFirst
						.setAlpha(0.7f);
				mConfirmPasswordHolderFirst
						.setBackgroundDrawable(Utils
								.getRectAngleDrawable(
										Color.parseColor(UserController
												.getInstance(
														mContext)
												.getUserSettings()
												.getLoginInputColor()),
										new float[] { 20,
												20, 20,
												20, 20,
												20, 20,
												20 },
										2,
										Color.parseColor(UserController
												.getInstance(
														mContext)
												.getUserSettings()
												.getLoginInputColor())));

				Animation pass = AnimationUtils
						.loadAnimation(mContext,
								R.anim.sequential);
				mFirstPasswordHint.startAnimation(pass);
				mFirstPasswordHint
						.setVisibility(View.VISIBLE);

		}
		
		
		// The confirm value is restored last, so when present it takes focus from every earlier
		// field.
		if(mConfirmPasswordText!=null && !mConfirmPasswordText.isEmpty()){
			_edtUserConfirmPassword.setText(mConfirmPasswordText);
			_edtUserConfirmPassword.setFocusable(true);
			_edtUserConfirmPassword.requestFocus();
			
		}
		if (_edtUserConfirmPassword.hasFocus()) {
				
				_edtUserConfirmPassword
						.setAlpha(0.7f);
				_edtUserConfirmPassword
						.setBackgroundDrawable(Utils
								.getRectAngleDrawable(
										Color.parseColor(UserController
												.getInstance(
														mContext)
												.getUserSettings()
												.getLoginInputColor()),
										new float[] { 20,
												20, 20,
												20, 20,
												20, 20,
												20 },
										2,
										Color.parseColor(UserController
												.getInstance(
														mContext)
												.getUserSettings()
												.getLoginInputColor())));

				mCOnfirmPasswordHolder
						.setAlpha(0.7f);
				mCOnfirmPasswordHolder
						.setBackgroundDrawable(Utils
								.getRectAngleDrawable(
										Color.parseColor(UserController
												.getInstance(
														mContext)
												.getUserSettings()
												.getLoginInputColor()),
										new float[] { 20,
												20, 20,
												20, 20,
												20, 20,
												20 },
										2,
										Color.parseColor(UserController
												.getInstance(
														mContext)
												.getUserSettings()
												.getLoginInputColor())));
				Animation pass = AnimationUtils
						.loadAnimation(mContext,
								R.anim.sequential);
				mSecondPasswordHintText
						.startAnimation(pass);
				mSecondPasswordHintText
						.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Builds the links text with one clickable span over characters 38 up to, but not including,
	 * 56 of only_terms_text. The string must be at least 56 characters long, or setSpan throws
	 * IndexOutOfBoundsException.
	 */
	private void showOnlyTermsAndConditions() {


		ss = new SpannableString(getResources().getString(R.string.only_terms_text));
		ClickableSpan privacyClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				// A tap opens the current terms address in the in-app web view.
				openWebViewLink(Constants.CUSTOME_URL_TERMS_AND_CONDITIONS);
			}

			@Override
			public void updateDrawState(TextPaint ds) {// override updateDrawState
				ds.setColor(getResources().getColor(
						R.color.kitaboo_main_color));
				ds.setUnderlineText(true); // set to false to remove underline
			}
		};
		ss.setSpan(privacyClickableSpan, 38, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		_txt4.setText(ss);
		_txt4.setMovementMethod(LinkMovementMethod.getInstance()); // without LinkMovementMethod, link can not click



	}

	/**
	 * Same as the terms-only text, with the span over 38 up to 52 of only_privacy_text, which must
	 * be at least 52 characters long.
	 */
	private void showOnlyPrivacyPolicy() {
		ss = new SpannableString(getResources().getString(R.string.only_privacy_text));
		ClickableSpan privacyClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				openWebViewLink(Constants.CUSTOME_URL_PRIVACY_POLICY);
			}

			@Override
			public void updateDrawState(TextPaint ds) {// override updateDrawState
				ds.setColor(getResources().getColor(
						R.color.kitaboo_main_color));
				ds.setUnderlineText(true); // set to false to remove underline
			}
		};
		ss.setSpan(privacyClickableSpan, 38, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		_txt4.setText(ss);
		_txt4.setMovementMethod(LinkMovementMethod.getInstance()); // without LinkMovementMethod, link can not click



	}

	/**
	 * Two spans share one string: privacy over 38 to 52 and terms over 57 to 75, both end indices
	 * exclusive. privacy_text_new must therefore be at least 75 characters long.
	 */
	private void showBothPrivacyPolicyAndTerms() {
		ss = new SpannableString(getResources().getString(R.string.privacy_text_new));


		ClickableSpan privacyClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				openWebViewLink(Constants.CUSTOME_URL_PRIVACY_POLICY);
			}

			@Override
			public void updateDrawState(TextPaint ds) {// override updateDrawState
				ds.setColor(getResources().getColor(
						R.color.kitaboo_main_color));
				ds.setUnderlineText(true); // set to false to remove underline
			}
		};
		ss.setSpan(privacyClickableSpan, 38, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		_txt4.setText(ss);

		_txt4.setMovementMethod(LinkMovementMethod.getInstance()); // without LinkMovementMethod, link can not click

		ClickableSpan termsClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				openWebViewLink(Constants.CUSTOME_URL_TERMS_AND_CONDITIONS);
			}

			@Override
			public void updateDrawState(TextPaint ds) {// override updateDrawState
				ds.setColor(getResources().getColor(
						R.color.kitaboo_main_color));
				ds.setUnderlineText(true); // set to false to remove underline

			}
		};
		ss.setSpan(termsClickableSpan, 57, 75, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// TextView.setText stores a copy of the spanned text, and the copy set earlier holds only
		// the privacy span. The text is therefore set again after the terms span is added.
		_txt4.setText(ss);
		_txt4.setMovementMethod(LinkMovementMethod.getInstance()); // without LinkMovementMethod, link can not click
	}

	/**
	 * Idle look for the confirm field and its holder: the #999999 rounded background, white hint
	 * text and alpha 0.7. It runs once from initView and again whenever the field loses focus
	 * while empty.
	 */
	private void clearfocusConfirmEditTextSecond() {
		_edtUserConfirmPassword
				.setBackgroundDrawable(Utils
						.getRectAngleDrawable(
								Color.parseColor("#999999"),
								new float[] { 20, 20,
										20, 20, 20,
										20, 20, 20 },
								2, Color
										.parseColor("#999999")));

		_edtUserConfirmPassword
				.setHintTextColor(Color.WHITE);
		_edtUserConfirmPassword.setAlpha(0.7f);
		mCOnfirmPasswordHolder.setAlpha(0.7f);
		mCOnfirmPasswordHolder
				.setBackgroundDrawable(Utils
						.getRectAngleDrawable(
								Color.parseColor("#999999"),
								new float[] { 20, 20,
										20, 20, 20,
										20, 20, 20 },
								2, Color
										.parseColor("#999999")));
	}

	/**
	 * Idle look for the new password field and its holder, identical to the confirm version; used
	 * at start-up and whenever the field loses focus while empty.
	 */
	private void clearfocusConfirmEditTextFirst() {
		_edtUserNewPassword
				.setBackgroundDrawable(Utils
						.getRectAngleDrawable(
								Color.parseColor("#999999"),
								new float[] { 20, 20,
										20, 20, 20,
										20, 20, 20 },
								2, Color
										.parseColor("#999999")));
		_edtUserNewPassword.setAlpha(0.7f);
		_edtUserNewPassword
				.setHintTextColor(Color.WHITE);
		mConfirmPasswordHolderFirst.setAlpha(0.7f);
		mConfirmPasswordHolderFirst
				.setBackgroundDrawable(Utils
						.getRectAngleDrawable(
								Color.parseColor("#999999"),
								new float[] { 20, 20,
										20, 20, 20,
										20, 20, 20 },
								2, Color
										.parseColor("#999999")));
	}

	/**
	 * Sizes the dialog container only when the stored shelf type is MOBILE, or BOOK_COLLECTION on
	 * a phone; other cases keep the layout's size. In portrait the width is the screen width minus
	 * 48 pixels; in landscape it is the screen height minus 48. Example: 1080 by 1920 in portrait
	 * gives 1032, and turned to 1920 by 1080 the height 1080 gives 1032 again.
	 */
	public void setParams() {
		String strBookShelfType = Utils.getSharedPreferenceStringValue(
				mContext,
				"myPrefs", Constants.BOOKSHELF_TYPE,
				"");
		if (strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE
				.toString())) {
			ViewGroup.LayoutParams params = _registrationDialog
					.getLayoutParams();
			int orientation = mContext.getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				params.width = mContext.getResources().getDisplayMetrics().widthPixels - 48;
			else
				params.width = mContext.getResources().getDisplayMetrics().heightPixels - 48;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			_registrationDialog.setLayoutParams(params);
		} else if (Utils.isMobile(this)
				&& strBookShelfType
						.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION
								.toString()))
		{
			ViewGroup.LayoutParams params = _registrationDialog
					.getLayoutParams();
			int orientation = mContext.getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				params.width = mContext.getResources().getDisplayMetrics().widthPixels - 48;
			else
				params.width = mContext.getResources().getDisplayMetrics().heightPixels - 48;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			_registrationDialog.setLayoutParams(params);
		}
	}

	/**
	 * Runs on submit or from the Done key. Without a connection it only re-enables the fields and
	 * shows a toast. If validation fails, the form stays as it is, with the error already set on
	 * the failing field.
	 */
	private void onLoginClick() {
		if (com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(mContext)) {
			if(registrationcheckvalidation()) {
				// While waiting, the button shows the please-wait label and is disabled, except
				// for the client boolean resource, where it stays enabled.
				_registrationconbtnsubmit.setText(mContext.getResources()
						.getString(R.string.please_wait));
				if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
					_registrationconbtnsubmit.setEnabled(true);
				} else {
					_registrationconbtnsubmit.setEnabled(false);
				}
				try {
					String firstname = "";
					String lastname = "";
					String loginID = _edtUserEmailID.getText().toString()
							.trim();
					// The trimmed name is split on single spaces: the last part becomes the last
					// name, and everything before the last space becomes the first name. Example:
					// "Ana Maria Lopez" gives "Ana Maria" and "Lopez". "Ana  Lopez" with two
					// spaces splits into "Ana", "" and "Lopez", and the trimmed prefix still gives
					// "Ana". A single word gives an empty last name.
					String[] nameParts = TextUtils.split(_edtUserName
							.getText().toString().trim(), " ");
					if (nameParts != null) {
						if (nameParts.length > 1) {
							String strTemp = _edtUserName.getText()
									.toString().trim();
							firstname = strTemp.substring(0,
									strTemp.lastIndexOf(" ")).trim();
							lastname = nameParts[nameParts.length - 1];
						} else {
							firstname = nameParts[0];
							lastname = "";
						}
					} else {
						DialogUtils.displayToast(mContext, mContext.getResources()
								.getString(R.string.alert_invalid_userName),
								Toast.LENGTH_SHORT, Gravity.CENTER);
					}
					// The password is trimmed before sending, so leading or trailing spaces are
					// not part of it. The same trimmed value is kept for requestCompleted.
					String password = _edtUserNewPassword.getText().toString()
							.trim();
					setPassword(password);
					// The email is passed as both of the first two arguments, and the access code
					// is read back from _txtcode. The result arrives through requestCompleted or
					// requestErrorOccured.
					KitabooServiceAPI
							.getObject()
							.getServiceAdapter()
							.registrationOfUser(
									loginID,
									loginID,
									password,
									firstname,
									lastname,
									_txtcode.getText().toString(),
									NewRegistrationActivity.this);
					// The fields are locked only after the request call returns without throwing.
					setStateOfEditText(false);
				} catch (Exception e) {
					// If building or sending the request throws, the form is unlocked and the
					// button restored so the user can try again.
					e.printStackTrace();
					setStateOfEditText(true);
					_registrationconbtnsubmit.setText(mContext.getResources()
							.getString(R.string.register_submit_button));
					_registrationconbtnsubmit.setEnabled(true);
				}
			}

		} else {
			setStateOfEditText(true);
			DialogUtils.displayToast(
					mContext,
					mContext.getResources().getString(
							R.string.network_not_available_msg),
					Toast.LENGTH_SHORT, Gravity.CENTER);
		}

	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, putting an error on that
	 * field and focusing it. It returns true only when every check passes. The order is: name
	 * empty, name characters, name length, email empty, email format, email length, password
	 * empty, password length, confirm empty, confirm match.
	 */
	private boolean registrationcheckvalidation() {

		boolean nonoEmpty = true;
		String strMessage;

		if (_edtUserName.getText().toString().trim().length() == 0) {
			nonoEmpty = false;

			strMessage = mContext.getResources().getString(
					R.string.alert_empty_user_name);
			_edtUserName.setError(strMessage);
			_edtUserName.requestFocus();

		} else if (!isValidInput(_edtUserName.getText().toString().trim())) {
			nonoEmpty = false;
			_edtUserName.setError(mContext.getResources().getString(
					R.string.alert_invalid_input));
			_edtUserName.requestFocus();
		} else if (_edtUserName.getText().toString().trim().length() > MAX_CHARACTERS) {
			nonoEmpty = false;

			strMessage = String.format(mContext.getResources().getString(
					R.string.alert_full_name_character_limit), MAX_CHARACTERS);
			_edtUserName.setError(strMessage);
			_edtUserName.requestFocus();
		} else if (_edtUserEmailID.getText().toString().trim().length() == 0) {
			nonoEmpty = false;
			_edtUserEmailID.setError(mContext.getResources().getString(
					R.string.alert_empty_mail_id));
			_edtUserEmailID.requestFocus();

		} else if (!com.rentalio.kitaboocloud.utils.Utils
				.emailValidator(_edtUserEmailID.getText().toString().trim())) {
			nonoEmpty = false;
			_edtUserEmailID.setError(mContext.getResources().getString(
					R.string.alert_invalid_emailid));
			_edtUserEmailID.requestFocus();
		} else if (_edtUserEmailID.getText().toString().trim().length() > EMAIL_MAX_CHARACTERS) {
			nonoEmpty = false;
			strMessage = String.format(mContext.getResources().getString(
					R.string.alert_emailid_character_limit), EMAIL_MAX_CHARACTERS);
			_edtUserEmailID.setError(strMessage);
			_edtUserEmailID.requestFocus();
		}else if (_edtUserNewPassword.getText().toString().trim().length() == 0) {
			nonoEmpty = false;
			_edtUserNewPassword.setError(mContext.getResources().getString(
					R.string.alert_empty_password));
			_edtUserNewPassword.requestFocus();
			// The preview toggle is hidden while an error is shown on its field; the next focus
			// change on that field makes it visible again.
			if (previewpass != null) previewpass.setVisibility(View.INVISIBLE);
		}
		else if (_edtUserNewPassword.getText().toString().trim().length() < mPasswordMinCharLimit
				|| _edtUserNewPassword.getText().toString().trim().length() > PASSWORD_MAX_CHARACTERS) {

			// The trimmed password length must lie between mPasswordMinCharLimit and 64,
			// inclusive. Example with a minimum of 4: "abc" fails, "abcd" passes, and 65
			// characters fail. The client boolean resource swaps in a fixed message instead of the
			// formatted one.
			String message = "";
			nonoEmpty = false;
			if(getResources().getBoolean(R.bool.is_it_mediapix_client)){
				message = mContext.getResources().getString(R.string.mediapix_alert_password_character_limit);
			}else{
				message = String.format(mContext.getResources().getString(
						R.string.alert_password_character_limit),
						mPasswordMinCharLimit, PASSWORD_MAX_CHARACTERS);
			}
			_edtUserNewPassword.setError(message);
			_edtUserNewPassword.requestFocus();
			if (previewpass != null) previewpass.setVisibility(View.INVISIBLE);
		} else if (_edtUserConfirmPassword.getText().toString().trim()
				.length() == 0) {
			nonoEmpty = false;
			_edtUserConfirmPassword.setError(mContext.getResources().getString(
					R.string.alert_empty_confirm_password));
			_edtUserConfirmPassword.requestFocus();
			if (previewconfirm != null) previewconfirm.setVisibility(View.INVISIBLE);
		} else if (!_edtUserConfirmPassword.getText().toString().trim()
				.equals(_edtUserNewPassword.getText().toString().trim())
				|| _edtUserConfirmPassword.getText().toString().length() != _edtUserNewPassword
						.getText().toString().length()) {
			// The two passwords match only if they are equal after trimming and their untrimmed
			// lengths are equal too. Example: " abcd" against "abcd" trims to the same text, but
			// the lengths are 5 and 4, so the pair is rejected.
			nonoEmpty = false;
			_edtUserConfirmPassword.setError(mContext.getResources().getString(
					R.string.alert_wrong_password));
			_edtUserConfirmPassword.requestFocus();
			if (previewconfirm != null) previewconfirm.setVisibility(View.INVISIBLE);
		}
		return nonoEmpty;
	}

	/**
	 * Accepts one or more ASCII letters, digits or spaces and nothing else, so "Ana Lopez 2"
	 * passes while "José" or "Anne-Marie" fails.
	 */
	public boolean isValidInput(String input) {
		String REGEX_FOR_FIRST_LAST_NAME = "^[a-zA-Z0-9 ]+$";
		return input.matches(REGEX_FOR_FIRST_LAST_NAME);
	}

	/**
	 * Shows or masks the confirm field according to _hasPasswordVisible, and sets the matching
	 * glyph on preview2.
	 */
	private void togglePasswordVisibilityconfirm() {
		if (_hasPasswordVisible) {

			// A plain text input type with no transformation shows the characters.
			_edtUserConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			previewconfirm
					.setText(ShelfUIConstants.SHELF_LOGIN_PREVIEW_IC_ENABLE_TEXT);
			_edtUserConfirmPassword.setTypeface(Typeface.create(
					"sans-serif-light", Typeface.NORMAL));
			_edtUserConfirmPassword.setTransformationMethod(null);

		} else {
			// A password input type plus the masking transformation hides the characters again.
			_edtUserConfirmPassword
					.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
			_edtUserConfirmPassword
					.setTransformationMethod(new PasswordTransformationMethods());
			previewconfirm
					.setText(ShelfUIConstants.SHELF_LOGIN_PREVIEW_IC_DISABLE_TEXT);
			// setInputType can change the typeface (a password type switches TextView to
			// monospace), so sans-serif-light is set again after it in both branches.
			_edtUserConfirmPassword.setTypeface(Typeface.create(
					"sans-serif-light", Typeface.NORMAL));
		}

		// When the field holds text, the cursor is moved to its end after the input type change.
		if (_edtUserConfirmPassword.getText().toString().trim().length() > 0) {
			_edtUserConfirmPassword.setSelection(_edtUserConfirmPassword
					.getText().length());
			_edtUserConfirmPassword.setTypeface(Typeface.create(
					"sans-serif-light", Typeface.NORMAL));
		}
	}

	/**
	 * Same steps as togglePasswordVisibilityconfirm, applied to the new password field, preview1
	 * and _isPasswordVisible.
	 */
	private void togglePasswordVisibility() {

		if (_isPasswordVisible) {

			_edtUserNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			previewpass
					.setText(ShelfUIConstants.SHELF_LOGIN_PREVIEW_IC_ENABLE_TEXT);
			_edtUserNewPassword.setTypeface(Typeface.create("sans-serif-light",
					Typeface.NORMAL));
			_edtUserNewPassword.setTransformationMethod(null);

		} else {
			_edtUserNewPassword
					.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
			_edtUserNewPassword
					.setTransformationMethod(new PasswordTransformationMethods());
			previewpass
					.setText(ShelfUIConstants.SHELF_LOGIN_PREVIEW_IC_DISABLE_TEXT);
			_edtUserNewPassword.setTypeface(Typeface.create("sans-serif-light",
					Typeface.NORMAL));
		}

		if (_edtUserNewPassword.getText().toString().trim().length() > 0) {
			_edtUserNewPassword.setSelection(_edtUserNewPassword.getText()
					.length());
			_edtUserNewPassword.setTypeface(Typeface.create("sans-serif-light",
					Typeface.NORMAL));
		}
	}


	/**
	 * This method will disable/enable the edit texts of the registration form.
	 * 
	 * @param state true to enable, false to disable
	 */
	private void setStateOfEditText(boolean state) {
		// Called with false once a request is sent, and with true after a response, an error, a
		// send failure or a missing connection. The submit button is handled separately by the
		// callers.
		_edtUserName.setEnabled(state);
		_edtUserEmailID.setEnabled(state);
		_edtUserNewPassword.setEnabled(state);
		_edtUserConfirmPassword.setEnabled(state);
	}

	/**
	 * Cancel and Back both come here. CLEAR_TOP removes activities above an existing login screen
	 * in the task, and finish() drops this form.
	 */
	public void openLoginActivity() {
		Intent login = new Intent(NewRegistrationActivity.this,
				NewLoginScreen.class);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(login);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	public String getPassword() {
		return _password;
	}

	/**
	 * Written by onLoginClick before the request; requestCompleted reads the field directly.
	 */
	public void setPassword(String _password) {
		this._password = _password;
	}


	/**
	 * Opens the given address in the in-app web view with orientation unlocked. The path extra
	 * carries the address, and zoom_in plays on entry with no exit animation.
	 */
	private void openWebViewLink(String strPath){
		Intent webViewLink = new Intent(mContext, LinkWebViewPlayer.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isOriantationLocked", false);
		bundle.putString("path", strPath);
		webViewLink.putExtras(bundle);
		webViewLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(webViewLink);
		overridePendingTransition(R.anim.zoom_in, 0);
	}

}
