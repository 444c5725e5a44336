/*
 * Shows a full-screen password-reset form with one email field and sends the trimmed address to
 * the reset service. onCreate reads the LoginScreen_V2 boolean resource to pick one of two layout
 * families. It then calls initView, which binds the views and adds a watcher that enables submit
 * only while the field holds text, and adds the V2 focus styling and keyboard handling. A submit
 * runs through clickOnSubmit, then checkValidation, then resetPasswordOfUser with this activity as
 * the listener; requestCompleted or requestErrorOccured later restores the buttons. Cancel, back
 * and the success dialog's OK all leave through openLoginActivity, which starts NewLoginScreen and
 * finishes this activity.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ResetPasswordServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.lang.reflect.Field;

/**
 * The activity is its own click listener for submit and cancel and its own service listener, so
 * the reset request's outcome arrives in requestCompleted or requestErrorOccured on this same
 * instance.
 */
public class NewForgotScreen extends Activity implements View.OnClickListener,
		IServiceResponseListener {
	/**
	 * Email input; its text is trimmed before validation and sending, and in both layouts a
	 * watcher ties submit's enabled state to whether it holds any text.
	 */
	private EditText _edtEmailid;
	private Button _btnSubmit;
	/**
	 * Cancel button bound only in the V2 layout; it stays null in the other layout, which is why
	 * every use is guarded by the V2 flag or a null check.
	 */
	private Button btncancel;
	private LinearLayout _forgotPassword;
	/**
	 * Rounded container around the email field in V2; the focus listener swaps its background
	 * between a white and a grey rounded box.
	 */
	private RelativeLayout forgotrelative;
	private TextView _txtCancel;
	/**
	 * Application context, read by the focus listener and the callbacks for the V2 flag, resource
	 * strings and toasts.
	 */
	private Context mContext;
	/**
	 * Floating label shown in place of the hint while the V2 field is focused and empty.
	 */
	private TextView forgot;
	/**
	 * Appearance settings fetched in initView; the field border colour and the login button colour
	 * are parsed from it.
	 */
	UserSettingVO mUserSettingVO;
	/**
	 * Longest accepted address: 255 characters pass and 256 are rejected by checkValidation.
	 */
	private final int FORGET_PASSWORD_CHARACTER_UPER_LIMIT = 255;

	/**
	 * requestWindowFeature must run before setContentView, or Android throws when the content is
	 * set. The window setup that follows (full size, centred, 0.5 dim) is the same in both
	 * branches.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The V2 flag comes from a boolean resource and chooses both the layout and the set of
		// views initView binds; the callbacks read the same flag again later.
		if (mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {
			// Phones get the portrait-locked layout, and other devices get the tablet layout with
			// no orientation lock.
			if (Utils.isMobile(this)) {
				setContentView(R.layout.forgotpassworddialog_new);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				setContentView(R.layout.forgotpassworddialog_new_tab);

			}
			getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			WindowManager.LayoutParams WMLP = getWindow().getAttributes();
			WMLP.gravity = Gravity.CENTER;
			WMLP.dimAmount = 0.5f;
			// initView must run before the listeners below because they use the fields it assigns.
			// Its watcher is registered first, so it sees each change before the watcher added
			// here.
			initView();
			_edtEmailid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View arg0, boolean gainFocus) {
					// On focus the field gets a white rounded box (radius 20 for all eight corner
					// values, stroke 2) at 0.7 alpha, and the plain hint is cleared.
					if (gainFocus) {
						forgot.setVisibility(View.INVISIBLE);
						_edtEmailid.setHint("");
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							forgotrelative
									.setBackground(Utils
											.getRectAngleDrawable(Color
													.parseColor("#ffffff"),
													new float[] { 20, 20, 20,
															20, 20, 20, 20, 20 },
													2,
													Color.parseColor("#ffffff")));
						} else {
							forgotrelative
									.setBackgroundDrawable(Utils
											.getRectAngleDrawable(Color
													.parseColor("#ffffff"),
													new float[] { 20, 20, 20,
															20, 20, 20, 20, 20 },
													2,
													Color.parseColor("#ffffff")));
						}

						forgotrelative.setAlpha(0.7f);
						// The floating label appears and animates only while nothing has been
						// typed, taking over the role of the cleared hint.
						if (_edtEmailid.getText().toString().isEmpty()) {
							forgot.setVisibility(View.VISIBLE);
							Animation pass = AnimationUtils.loadAnimation(
									mContext, R.anim.sequential);
							forgot.startAnimation(pass);
						}

					} else {
						// Losing focus with an empty field restores the hint and the grey idle
						// box; with text present, the white box is kept at 0.7 alpha.
						if (_edtEmailid.getText().toString().isEmpty()) {
							_edtEmailid
									.setHint((getResources()
											.getString(R.string.dialog_login_username_hint_text)));
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								forgotrelative
										.setBackgroundDrawable(Utils
												.getRectAngleDrawable(Color
														.parseColor("#999999"),
														new float[] { 20, 20,
																20, 20, 20, 20,
																20, 20 },
														2,
														Color.parseColor("#999999")));
								_edtEmailid.setAlpha(0.6f);
								_edtEmailid.setHintTextColor(Color.WHITE);
							} else {
								forgotrelative
										.setBackgroundDrawable(Utils
												.getRectAngleDrawable(Color
														.parseColor("#999999"),
														new float[] { 20, 20,
																20, 20, 20, 20,
																20, 20 },
														2,
														Color.parseColor("#999999")));
								_edtEmailid.setAlpha(0.6f);
								_edtEmailid.setHintTextColor(Color.WHITE);
							}
							forgot.clearAnimation();
							forgot.setVisibility(View.INVISIBLE);
							_edtEmailid.setVisibility(View.INVISIBLE);
						} else {
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								forgotrelative
										.setBackground(Utils
												.getRectAngleDrawable(Color
														.parseColor("#ffffff"),
														new float[] { 20, 20,
																20, 20, 20, 20,
																20, 20 },
														2,
														Color.parseColor("#ffffff")));
							} else {
								forgotrelative
										.setBackgroundDrawable(Utils
												.getRectAngleDrawable(Color
														.parseColor("#ffffff"),
														new float[] { 20, 20,
																20, 20, 20, 20,
																20, 20 },
														2,
														Color.parseColor("#ffffff")));
							}
							_edtEmailid.setAlpha(0.7f);
						}
					}

				}
			});
			// Blocks a leading space. If the first character is a space the field is emptied, and
			// that setText re-enters onTextChanged with an empty sequence, which only clears the
			// error. Typing a space first therefore leaves the field empty, while "a b" is kept.
			_edtEmailid.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any typed character removes an error that checkValidation left on the field.
					if (s.length() > 0)
						_edtEmailid.setError(null);

					if (s.length() > 0
							&& s.subSequence(0, 1).toString()
									.equalsIgnoreCase(" ")) {
						_edtEmailid.setText("");
						_edtEmailid.setError(null);
					} else if (s.toString().equals("")) {
						_edtEmailid.setError(null);
					}

				}
			});

			// callOnClick invokes the click listener directly, so the keyboard action checks that
			// the button is enabled first; checkValidation still rejects empty input. Returning
			// false lets the default action handling continue.
			_edtEmailid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView arg0, int arg1,
						KeyEvent arg2) {
					if (_btnSubmit.isEnabled()) {
						_btnSubmit.callOnClick();
					}
					return false;
				}
			});
			
			/*
			 * To change cursor color
			 */

			try {
				// Uses reflection on TextView's private cursor resource field. If the field does
				// not exist on the running platform, the exception is printed and the default
				// cursor remains.
				Field f2 = TextView.class
						.getDeclaredField("mCursorDrawableRes");
				f2.setAccessible(true);
				f2.set(_edtEmailid, R.drawable.cursor);

			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		} else {

			// Non-V2 path: same window setup, but with no focus styling or keyboard action; only
			// the leading-space watcher and the cursor colour are added.
			setContentView(R.layout.forgotpassworddialog);
			getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			WindowManager.LayoutParams WMLP = getWindow().getAttributes();
			WMLP.gravity = Gravity.CENTER;
			WMLP.dimAmount = 0.5f;
			initView();
			_edtEmailid.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() > 0)
						_edtEmailid.setError(null);

					if (s.length() > 0
							&& s.subSequence(0, 1).toString()
									.equalsIgnoreCase(" ")) {
						_edtEmailid.setText("");
						_edtEmailid.setError(null);
					} else if (s.toString().equals("")) {
						_edtEmailid.setError(null);
					}

				}
			});
			try {
				Field f2 = TextView.class
						.getDeclaredField("mCursorDrawableRes");
				f2.setAccessible(true);
				f2.set(_edtEmailid, R.drawable.cursor);

			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			
		}

	}

	@Override
	public void onClick(View v) {
		// Both cancel ids end in openLoginActivity: R.id.btncancel (the non-V2 text view) calls it
		// directly, and R.id.cancelforgot (the V2 button) reaches it through onBackPressed.
		int id = v.getId();
		if (id == R.id.btnaccesssubmit) {
			clickOnSubmit();
		} else if (id == R.id.btncancel) {
			openLoginActivity();
		} else if (id == R.id.cancelforgot) {
			onBackPressed();
		}
	}

	@Override
	public void requestCompleted(IServiceResponse response) {

		// Only forgot-password and reset-password responses are handled, and both are cast to
		// ResetPasswordServiceResponse, so the adapter must deliver that type for either request
		// kind.
		if (response.getResponseRequestType().equals(
				Constants.SERVICETYPES.FORGOT_PASSWORD_REQUEST)
				|| response
						.getResponseRequestType()
						.equals(Constants.SERVICETYPES.RESET_PASSWORD_REQUEST)) {

			ResetPasswordServiceResponse forgotpasswordObj = (ResetPasswordServiceResponse) response;

			// On success a non-cancelable dialog is shown, and its OK button is the only way out;
			// it returns to the login screen.
			if (forgotpasswordObj.isSuccess()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this,
						R.style.Theme_AppCompat_Dialog);
				builder.setMessage(
						getApplicationContext().getResources().getString(
								R.string.forgot_email_send_success_msg))
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										openLoginActivity();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();

			} else {
				// On failure the submit label that clickOnSubmit replaced with "please wait" is
				// restored and a long, centred toast is shown; V2 also restores the cancel
				// button's label.
				if (!mContext.getResources().getBoolean(
						R.bool.LoginScreen_V2)) {
					_btnSubmit.setEnabled(true);
					_btnSubmit
							.setText(getApplicationContext()
									.getResources()
									.getString(R.string.access_code_submit_text));
					DialogUtils
							.displayToast(
									this,
									getApplicationContext()
											.getResources()
											.getString(
													R.string.forgot_email_send_fail_msg),
									Toast.LENGTH_LONG, Gravity.CENTER);
					
				} else {
					_btnSubmit.setEnabled(true);
					_btnSubmit
							.setText(getApplicationContext()
									.getResources()
									.getString(R.string.access_code_submit_text));
					DialogUtils
							.displayToast(
									this,
									getApplicationContext()
											.getResources()
											.getString(
													R.string.forgot_email_send_fail_msg),
									Toast.LENGTH_LONG, Gravity.CENTER);
					btncancel.setEnabled(true);
					btncancel
							.setText(getApplicationContext()
									.getResources()
									.getString(R.string.access_code_cancel_text));
					
				}
			}
		}
		// Runs for every response, including other request types and the success case, so the
		// buttons never stay disabled after a reply.
		_btnSubmit.setEnabled(true);
		// Only the V2 layout has a cancel button
		if (btncancel != null) {
			btncancel.setEnabled(true);
		}
	}

	@Override
	public void requestErrorOccured(ServiceException response) {
		// A service error shows the same failure toast as a failed reply and undoes what
		// clickOnSubmit changed; the V2 check guards btncancel, which is null otherwise.
		DialogUtils.displayToast(this, getApplicationContext().getResources()
				.getString(R.string.forgot_email_send_fail_msg),
				Toast.LENGTH_LONG, Gravity.CENTER);
		_btnSubmit.setEnabled(true);
		_btnSubmit.setText(getApplicationContext().getResources().getString(
				R.string.access_code_submit_text));
		if (mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {
			btncancel.setEnabled(true);
			btncancel.setText(getApplicationContext().getResources().getString(
					R.string.access_code_cancel_text));
		}
	}

	@Override
	public void onBackPressed() {
		openLoginActivity();
	}

	/**
	 * Binds the views and styles them from the user settings. Color.parseColor throws
	 * IllegalArgumentException for a malformed stored colour string, which would abort onCreate.
	 */
	private void initView() {

		mUserSettingVO = UserController.getInstance(this).getUserSettings();
		Typeface typeFace;

		typeFace = Typefaces.get(this, getApplicationContext().getResources()
				.getString(R.string.kitaboo_font_file_name));

		// Non-V2 layout: a grey field whose border colour comes from the settings, a back-icon
		// text view as cancel, and a submit button coloured from the settings; setParams then
		// sizes the form.
		if (!mContext.getResources()
				.getBoolean(R.bool.LoginScreen_V2)) {

			findViewById(R.id.forgetPassowrdContainer).setBackgroundColor(
					Color.WHITE);
			_edtEmailid = (EditText) findViewById(R.id.edtemailid);
			_edtEmailid.setTextSize(16); // Adding size 16 for all layout

			_edtEmailid
					.setHint(getResources().getString(
							R.string.dialog_login_username_hint_text));
			_edtEmailid.getBackground().setColorFilter(
					Color.parseColor(UserController.getInstance(this)
							.getUserSettings().getBookShelfIconsColor()),
					PorterDuff.Mode.SRC_ATOP);
			_edtEmailid.setBackgroundDrawable(Utils.getRectAngleDrawable(
					Color.parseColor("#999999"),
					new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2,
					Color.parseColor(mUserSettingVO.getLoginInputBorderColor())));
			_edtEmailid.setAlpha(0.6f);
			_edtEmailid.setHintTextColor(Color.WHITE);

			// Submit is enabled at full opacity only while the field holds at least one character;
			// otherwise it is disabled at half opacity, matching the initial state set below.
			_edtEmailid.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() > 0) {
						_btnSubmit.setEnabled(true);
						_btnSubmit.setAlpha(1.0f);
					} else {
						_btnSubmit.setEnabled(false);
						_btnSubmit.setAlpha(0.5f);
					}
				}
			});

			_txtCancel = (TextView) findViewById(R.id.btncancel);
			_txtCancel.setTypeface(typeFace);
			_txtCancel.setAllCaps(false);

			_txtCancel.setText(ShelfUIConstants.SHELF_LOGIN_BACK_IC_TEXT);
			_txtCancel.setTextColor(getResources().getColor(
					R.color.kitaboo_main_color));

			_txtCancel.setBackgroundColor(Color.TRANSPARENT);

			_btnSubmit = (Button) findViewById(R.id.btnaccesssubmit);
			_btnSubmit.setBackgroundColor(Color.parseColor(UserController
					.getInstance(this).getUserSettings()
					.get_bookshelf_btnLaunch_background()));
			_forgotPassword = (LinearLayout) findViewById(R.id.forgotPassword);

			_btnSubmit.setOnClickListener(this);
			_txtCancel.setOnClickListener(this);

			// Submit starts disabled and half transparent until the watcher sees text.
			_btnSubmit.setEnabled(false);
			_btnSubmit.setAlpha(0.5f);

			setParams();
		} else {
			if (getApplicationContext().getResources().getBoolean(
					R.bool.LoginScreen_V2)) {
				// In V2 the rounded container starts grey at 0.6 alpha, the same idle look the
				// focus listener returns to when the field is left empty.
				forgotrelative = (RelativeLayout) findViewById(R.id.forgotidlayout);
				forgot = (TextView) findViewById(R.id.forgot_hint);
				forgotrelative.setAlpha(0.6f);
				forgotrelative
						.setBackgroundDrawable(Utils
								.getRectAngleDrawable(
										Color.parseColor("#999999"),
										new float[] { 20, 20, 20, 20, 20, 20,
												20, 20 }, 2,
										Color.parseColor("#999999")));
				_edtEmailid = (EditText) findViewById(R.id.edtemailid);
				_edtEmailid
						.setHint((getResources()
								.getString(R.string.dialog_login_username_hint_text)));
				_edtEmailid.setTextSize(16); // Adding size 16 for all layout
				_edtEmailid.getBackground().setColorFilter(
						Color.parseColor(UserController.getInstance(this)
								.getUserSettings().getBookShelfIconsColor()),
						PorterDuff.Mode.SRC_ATOP);
				_edtEmailid.setFocusable(false);
				_edtEmailid.setFocusableInTouchMode(true);

			} else {
				forgotrelative = (RelativeLayout) findViewById(R.id.forgotidlayout);
				forgotrelative.setAlpha(0.3f);
				forgotrelative
						.setBackgroundDrawable(Utils
								.getRectAngleDrawable(
										Color.parseColor("#ffffff"),
										new float[] { 20, 20, 20, 20, 20, 20,
												20, 20 }, 2,
										Color.parseColor("#ffffff")));
				_edtEmailid = (EditText) findViewById(R.id.edtemailid);
				_edtEmailid.getBackground().setColorFilter(
						Color.parseColor(UserController.getInstance(this)
								.getUserSettings().getBookShelfIconsColor()),
						PorterDuff.Mode.SRC_ATOP);
				_edtEmailid.setFocusable(false);
				_edtEmailid.setFocusableInTouchMode(true);

			}

			_edtEmailid.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() > 0) {
						_btnSubmit.setEnabled(true);
						_btnSubmit.setAlpha(1.0f);
					} else {
						_btnSubmit.setEnabled(false);
						_btnSubmit.setAlpha(0.5f);
					}
				}
			});

			_txtCancel = (TextView) findViewById(R.id.cancelforgot);
			_txtCancel.setTextColor(getResources().getColor(
					R.color.kitaboo_main_color));
			_btnSubmit = (Button) findViewById(R.id.btnaccesssubmit);
			// In V2, btncancel and _txtCancel refer to the same cancelforgot view; one sets the
			// text colour and the other handles enabling and clicks.
			btncancel = (Button) findViewById(R.id.cancelforgot);
			// API 16 and later use setBackground, older versions use setBackgroundDrawable. Submit
			// takes the login button colour from the settings and cancel is white, both with
			// radius 20.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				_btnSubmit
						.setBackground(Utils.getRectAngleDrawable(
								Color.parseColor(mUserSettingVO
										.getLoginButtonBackground()),
								new float[] { 20, 20, 20, 20, 20, 20, 20, 20 },
								2,
								Color.parseColor(mUserSettingVO
										.getLoginButtonBackground())));
				btncancel
						.setBackground(Utils.getRectAngleDrawable(
								mContext.getResources().getColor(
										com.rentalio.epubreader.R.color.white),
								new float[] { 20, 20, 20, 20, 20, 20, 20, 20 },
								2,
								mContext.getResources()
										.getColor(
												com.rentalio.epubreader.R.color.white)));
			} else {
				_btnSubmit
						.setBackgroundDrawable(Utils
								.getRectAngleDrawable(
										Color.parseColor(mUserSettingVO
												.getLoginButtonBackground()),
										new float[] { 20, 20, 20, 20, 20, 20,
												20, 20 }, 2,
										Color.parseColor(mUserSettingVO
												.getLoginButtonBackground())));
				btncancel
						.setBackgroundDrawable(Utils
								.getRectAngleDrawable(
										mContext.getResources().getColor(
												com.rentalio.epubreader.R.color.white),
										new float[] { 20, 20, 20, 20, 20, 20,
												20, 20 }, 2,
										mContext.getResources()
												.getColor(
														com.rentalio.epubreader.R.color.white)));
			}
			_forgotPassword = (LinearLayout) findViewById(R.id.forgotPassword);

			_btnSubmit.setOnClickListener(this);
			btncancel.setOnClickListener(this);
			_btnSubmit.setEnabled(false);
			_btnSubmit.setAlpha(0.5f);

			// Cancel stays enabled so the user can leave before typing; clickOnSubmit disables it
			// only while a request is pending.
			btncancel.setEnabled(true);

		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing NewLoginScreen in the task.
	 * finish then drops this screen, with a fade in and fade out transition.
	 */
	public void openLoginActivity() {

		Intent login = new Intent(NewForgotScreen.this, NewLoginScreen.class);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(login);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	/**
	 * Narrows the form on phones. In portrait the width becomes the screen width minus 48 px, and
	 * in landscape the screen height minus 48 px. On a 1080 x 1920 device this gives 1080 - 48 =
	 * 1032 in portrait, and the same 1032 in landscape, where heightPixels is 1080.
	 */
	public void setParams() {
		// A temporary WebView supplies the user agent string; its "Mobile" token is checked only
		// for the book-collection shelf type.
		String ua = new WebView(this).getSettings().getUserAgentString();
		// With no stored shelf type the default is an empty string, which matches neither branch
		// and leaves the layout size unchanged.
		String strBookShelfType = Utils.getSharedPreferenceStringValue(this,
				"myPrefs", Constants.BOOKSHELF_TYPE, "");

		if (strBookShelfType
				.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString())) {
			ViewGroup.LayoutParams params = _forgotPassword.getLayoutParams();

			if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				params.width = getApplicationContext().getResources()
						.getDisplayMetrics().widthPixels - 48;
			} else {
				params.width = getApplicationContext().getResources()
						.getDisplayMetrics().heightPixels - 48;
			}
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			_forgotPassword.setLayoutParams(params);
		} else if (ua.contains("Mobile")
				&& strBookShelfType
						.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION
								.toString())) {
			ViewGroup.LayoutParams params = _forgotPassword.getLayoutParams();

			if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				params.width = getApplicationContext().getResources()
						.getDisplayMetrics().widthPixels - 48;
			} else {
				params.width = getApplicationContext().getResources()
						.getDisplayMetrics().heightPixels - 48;
			}
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			_forgotPassword.setLayoutParams(params);
		}

	}

	/**
	 * Runs its checks in order: empty, longer than 255, then email format. The first failure sets
	 * a black-font error on the field, focuses it and returns false. The length tests use the
	 * trimmed argument, while the format test re-reads and trims the field.
	 */
	private boolean checkValidation(String emailID) {

		boolean isDataValid = true;

		if (emailID.length() == 0) {

			String msg = getApplicationContext().getResources().getString(
					R.string.alert_empty_mail_id);
			_edtEmailid.setError(Html.fromHtml("<font color='black'> " + msg
					+ "</font>"));
			_edtEmailid.requestFocus();
			isDataValid = false;
		} else if (emailID.length() > FORGET_PASSWORD_CHARACTER_UPER_LIMIT) {

			String msg = String
					.format(getApplicationContext()
							.getResources()
							.getString(R.string.alert_emailid_character_limit),
							String.valueOf(FORGET_PASSWORD_CHARACTER_UPER_LIMIT));
			_edtEmailid.setError(Html.fromHtml("<font color='black'> " + msg
					+ "</font>"));
			_edtEmailid.requestFocus();
			isDataValid = false;
		} else if (!com.rentalio.kitaboocloud.utils.Utils.emailValidator(_edtEmailid.getText().toString()
				.trim())) {

			String msg = getApplicationContext().getResources().getString(
					R.string.alert_invalid_emailid);
			_edtEmailid.setError(Html.fromHtml("<font color='black'> " + msg
					+ "</font>"));
			_edtEmailid.requestFocus();
			isDataValid = false;
		}
		return isDataValid;
	}

	/**
	 * For valid input with a connection, submit (and cancel in V2) is disabled and labelled
	 * "please wait" until a listener callback restores it. Without a connection only a short toast
	 * is shown and the buttons stay usable. Invalid input stops after checkValidation has set the
	 * error.
	 */
	private void clickOnSubmit() {
		String strEmailID = _edtEmailid.getText().toString().trim();

		if (checkValidation(strEmailID)) {

			if (com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(this)) {

				_btnSubmit.setEnabled(false);
				if (mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {

					btncancel.setEnabled(false);
				}
				_btnSubmit.setText(getApplicationContext().getResources()
						.getString(R.string.please_wait));
				// The outcome comes back through requestCompleted or requestErrorOccured, because
				// this activity is passed as the listener.
				KitabooServiceAPI
						.getObject()
						.getServiceAdapter()
						.resetPasswordOfUser(strEmailID,
								this);

			} else {
				_btnSubmit.setEnabled(true);
				if (mContext.getResources().getBoolean(R.bool.LoginScreen_V2)) {

					btncancel.setEnabled(true);
				}
				DialogUtils.displayToast(mContext, mContext.getResources()
						.getString(R.string.network_not_available_msg),
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		}
	}

}
