/*
 * Shows a full-screen, dimmed registration form that collects a full name, an email, a password
 * and its confirmation, then sends them to the service adapter. onCreate reads the isFromSignUp
 * and accesscode extras and passes control to initView. initView binds the views, applies
 * client-specific limits and hints, builds the footer links and adds four TextWatchers that keep
 * the submit button's state current. Submit runs onLoginClick, which checks the network, validates
 * the fields, splits the name, stores the password, calls registrationOfUser with this activity as
 * listener and locks the fields. requestCompleted or requestErrorOccured then unlock the fields;
 * on success the user is saved and a shelf screen opens, while back or cancel return to
 * LoginActivity.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the cancel and submit views, and as the listener for the
 * registration service reply.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener,
        IServiceResponseListener {
    /**
     * Application context set in onCreate; later code uses it for resources, UserController and
     * shared preferences.
     */
    private Context mContext;
    private LinearLayout _registrationDialog, _institutegholder;
    /**
     * Password captured at submit time, so that requestCompleted can copy it onto the response
     * even if the field changes while the request runs.
     */
    private String _password;
    private View _view;
    private EditText _edtUserName, _edtUserEmailID;
    private EditText _edtUserNewPassword, _edtUserConfirmPassword;
    /**
     * Upper bound for the trimmed full name; registrationcheckvalidation also passes it into the
     * over-limit error message.
     */
    private final int MAX_CHARACTERS               = 255;
    /**
     * Minimum password length, default 4. initView raises it to 8 under the is_it_mediapix_client
     * flag, and then replaces it with R.integer.minimum_password_limit when that resource is
     * nonzero, so the resource wins. The watchers and the validation both read it.
     */
    private       int mPasswordMinCharLimit        = 4;
    /**
     * Minimum length, default 6, replaced by R.integer.minimum_username_limit when that resource
     * is nonzero; the watchers compare the email field's length against it.
     */
    private       int mUsernameMinCharLimit        = 6;
    private final int PASSWORD_MIN_CHARACTERS      = 4;
    /**
     * Upper bound, inclusive, for the trimmed new password; it pairs with mPasswordMinCharLimit in
     * the range check and in the error text.
     */
    private final int PASSWORD_MAX_CHARACTERS      = 64;
    /**
     * Upper bound for the trimmed email, checked after the format check.
     */
    private final int EMAIL_MAX_CHARACTERS         = 255;
    private TextView  _txtregistrationcancel, _txt4, _userid, _txtcode;
    private Button _registrationconbtnsubmit;
    /**
     * Copied from the launching intent; when true, initView hides the help, access-code and
     * divider views and swaps in the sign-up password hints.
     */
    private boolean isFromSignUp = false;
    /**
     * Access code from the launching intent, shown in _txtcode; the request reads it back from
     * that view's text.
     */
    private String accesscode;
    private TextView mHelpText;
    private ScrollView mRegScroll;
    /**
     * Footer text for the custom-privacy-URL case, carrying two clickable ranges.
     */
    private SpannableString ss;
    private TextView mTermsAndConditionsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // --- remove title bar from the screen. ---
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before content is set, so requestWindowFeature has to
        // stay above this call.
        setContentView(R.layout.resgistration);
        // The window is stretched to full size, and the centre gravity and 0.5 dim are written
        // onto its attribute object, so the form sits as a centred panel over a dimmed backdrop.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        android.view.WindowManager.LayoutParams WMLP = getWindow()
                .getAttributes();
        WMLP.gravity = Gravity.CENTER;
        WMLP.dimAmount = 0.5f;

        Intent data = getIntent();
        // The launching intent must carry an extras bundle, or getExtras() returns null and these
        // reads throw. A missing isFromSignUp key yields false and a missing accesscode key yields
        // null.
        isFromSignUp = data.getExtras().getBoolean("isFromSignUp");
        accesscode = data.getExtras().getString("accesscode");
        initView(isFromSignUp);
    }

    /**
     * Binds every view and applies the client flag, resource limits and sign-up mode. It also sets
     * up the footer text, the input styling, the initial button state and the watchers, and ends
     * by sizing the dialog through setParams.
     */
    private void initView(boolean isFromSignUp) {
        mTermsAndConditionsText = (TextView) findViewById(R.id.termsAndConditionsText);
        mRegScroll  = (ScrollView) findViewById(R.id.loginmiddlebar);
        _txt4       = (TextView) findViewById(R.id.textView4);
        _userid     = (TextView) findViewById(R.id.txtuserid);
        _txtcode    = (TextView) findViewById(R.id.txtaccesscode);
        mHelpText   = (TextView) findViewById(R.id.registration_msg);
        _view       = findViewById(R.id.view1);
        _institutegholder = (LinearLayout) findViewById(R.id.institutegholder);
        _edtUserNewPassword = (EditText) findViewById(R.id.passwordedt);
        _edtUserConfirmPassword = (EditText) findViewById(R.id.confermpasswordedt);

        // This client-specific minimum is applied first, so the nonzero resource override further
        // down can still replace it.
        if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
            mPasswordMinCharLimit = 8;
        }

        // Sign-up mode hides the help text, access code, their labels and the divider, whitens the
        // holder, and gives both password fields plain password and confirm hints.
        if(isFromSignUp){
            mHelpText.setVisibility(View.GONE);
            _txtcode.setVisibility(View.GONE);
            _txt4.setVisibility(View.GONE);
            _userid.setVisibility(View.GONE);
            _view.setVisibility(View.GONE);

            _institutegholder.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            _edtUserNewPassword.setHint(mContext.getResources().getString(
                    R.string.dialog_login_password_text));
            _edtUserConfirmPassword.setHint(mContext.getResources().getString(
                    R.string.registration_ComfirmPassword_text));
        }
        // Focus starts on the confirm-password field.
        _edtUserConfirmPassword.requestFocus();
        _edtUserConfirmPassword.setFocusableInTouchMode(true);

        _txtcode.setTextColor(getResources().getColor(R.color.kitaboo_main_color));
        _txtcode.setText(accesscode);

        // Under the client flag, an extra drawable is placed at the start edge of the access code
        // view.
        if(getResources().getBoolean(R.bool.is_it_mediapix_client)) {
            _txtcode.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.mediapixrightaccesscode), null, null, null);
        }
        // setting shelf font to the text view
        Typeface typeFace = Typefaces.get(this, getApplicationContext()
                .getResources().getString(R.string.kitaboo_font_file_name));

        _registrationDialog = (LinearLayout) findViewById(R.id.registrationDialog);
        _edtUserName = (EditText) findViewById(R.id.usernameedt);
        // Each input gets a rectangle drawable that uses the user-settings fill colour, eight zero
        // corner radii (square corners), a border width of 2 and the border colour.
        // Color.parseColor throws IllegalArgumentException if either settings string is not a
        // parsable colour.
        _edtUserName
                .setBackgroundDrawable(com.rentalio.kitaboo.constants.utils.Utils
                        .getRectAngleDrawable(android.graphics.Color
                                .parseColor(UserController
                                        .getInstance(mContext)
                                        .getUserSettings().getLoginInputColor()),
                                new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                        0.0f, 0.0f, 0.0f }, 2,
                                android.graphics.Color
                                        .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .getLoginInputBorderColor())));


        // Exactly one footer is built. With the client flag, an HTML message goes into _txt4.
        // Otherwise, when a custom privacy URL is set, the holder is hidden and a two-link
        // spannable goes into mTermsAndConditionsText. In every other case, _txt4 gets the default
        // message followed by a terms anchor.
        if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
            _txt4.setText(Html
                    .fromHtml(getResources().getString(R.string.mediapix_registration_bottom_msg)));
            _txt4.setMovementMethod(LinkMovementMethod.getInstance());


        } else if (Constants.CUSTOME_URL_PRIVACY_POLICY != null &&
                !Constants.CUSTOME_URL_PRIVACY_POLICY.isEmpty()) {
            _institutegholder.setVisibility(View.GONE);

            ss = new SpannableString(getResources().getString(R.string.privacy_text_new));
            // Opens the privacy URL in LinkWebViewPlayer; updateDrawState draws the range in the
            // main colour with an underline.
            ClickableSpan privacyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebViewLink(Constants.CUSTOME_URL_PRIVACY_POLICY);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.kitaboo_main_color));
                    ds.setUnderlineText(true);
                }
            };
            // The ranges are fixed character offsets into R.string.privacy_text_new: 38 to 52 for
            // privacy and 57 to 75 for terms. The string's wording must keep its link words at
            // those positions, and setSpan throws IndexOutOfBoundsException if the string is
            // shorter than 75 characters.
            ss.setSpan(privacyClickableSpan, 38, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTermsAndConditionsText.setText(ss);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpan objects;
            // without it, the links are drawn but do nothing.
            mTermsAndConditionsText.setMovementMethod(LinkMovementMethod.getInstance());

            // Same styling as the privacy span, but it opens the terms-and-conditions URL.
            ClickableSpan termsClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebViewLink(Constants.CUSTOME_URL_TERMS_AND_CONDITIONS);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.kitaboo_main_color));
                    ds.setUnderlineText(true);
                }
            };
            ss.setSpan(termsClickableSpan, 57, 75, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text is set again after the second span is attached, so the view receives the
            // string carrying both spans.
            mTermsAndConditionsText.setText(ss);
            mTermsAndConditionsText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Wraps R.string.registration_bottom_msg1 in an anchor tag and appends it to
            // R.string.registration_bottom_msg; Html.fromHtml turns the tag into a link span.
            String termsAndCondition =" <a href='https://www.bookapp.example/terms-and-conditions/'>"
                    + mContext.getString(R.string.registration_bottom_msg1)
                    + "</a>";
            String termsAndConditions = mContext
                    .getString(R.string.registration_bottom_msg)
                    + termsAndCondition;
            _txt4.setText(Html.fromHtml(termsAndConditions));
            _txt4.setMovementMethod(LinkMovementMethod.getInstance());
        }
        _edtUserEmailID = (EditText) findViewById(R.id.emailedt);
        _edtUserEmailID
                .setBackgroundDrawable(com.rentalio.kitaboo.constants.utils.Utils
                        .getRectAngleDrawable(android.graphics.Color
                                .parseColor(UserController
                                        .getInstance(mContext)
                                        .getUserSettings().getLoginInputColor()),
                                new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                        0.0f, 0.0f, 0.0f }, 2,
                                android.graphics.Color
                                        .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .getLoginInputBorderColor())));

        // Both password fields copy the name field's typeface, so all four inputs render in the
        // same face.
        _edtUserNewPassword.setTypeface(_edtUserName.getTypeface());
        _edtUserNewPassword
                .setBackgroundDrawable(com.rentalio.kitaboo.constants.utils.Utils
                        .getRectAngleDrawable(android.graphics.Color
                                .parseColor(UserController
                                        .getInstance(mContext)
                                        .getUserSettings().getLoginInputColor()),
                                new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                        0.0f, 0.0f, 0.0f }, 2,
                                android.graphics.Color
                                        .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .getLoginInputBorderColor())));

        _edtUserConfirmPassword.setTypeface(_edtUserName.getTypeface());
        _edtUserConfirmPassword
                .setBackgroundDrawable(com.rentalio.kitaboo.constants.utils.Utils
                        .getRectAngleDrawable(android.graphics.Color
                                .parseColor(UserController
                                        .getInstance(mContext)
                                        .getUserSettings().getLoginInputColor()),
                                new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                        0.0f, 0.0f, 0.0f }, 2,
                                android.graphics.Color
                                        .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .getLoginInputBorderColor())));

        _registrationconbtnsubmit = (Button) findViewById(R.id.btnsubmit);
        // Starting state: under the client flag, the button is enabled at full opacity and client
        // hints are used. Otherwise it starts disabled at half opacity until a watcher finds every
        // field long enough.
        if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
            _registrationconbtnsubmit.setEnabled(true);
            _registrationconbtnsubmit.setAlpha(1f);
            _edtUserEmailID
                    .setHint(getResources()
                            .getString(R.string.mediapix_registration_email_id_hint_text));
            _edtUserNewPassword
                    .setHint(getResources()
                            .getString(R.string.mediapix_registration_Password_hint_text));
            _edtUserConfirmPassword
                    .setHint(getResources()
                            .getString(R.string.mediapix_registration_ComfirmPassword_hint_text));
        } else {
            _registrationconbtnsubmit.setEnabled(false);
            _registrationconbtnsubmit.setAlpha(0.5f);
        }
        // The cancel view shows a glyph from the shelf icon font; setAllCaps(false) keeps the
        // glyph text exactly as given.
        _txtregistrationcancel = (TextView) findViewById(R.id.btncancel);
        _txtregistrationcancel.setTypeface(typeFace);
        _txtregistrationcancel.setAllCaps(false);
        _txtregistrationcancel
                .setText(ShelfUIConstants.SHELF_LOGIN_BACK_IC_TEXT);
        _txtregistrationcancel.setTextColor(getResources().getColor(R.color.kitaboo_main_color));
        _txtregistrationcancel.setBackgroundColor(Color.TRANSPARENT);

        // A resource value of 0 means keep the current limit. For example, with the client flag
        // and minimum_password_limit 6 the limit ends at 6; with the resource at 0 it stays at 8.
        if (mContext.getResources()
                .getInteger(R.integer.minimum_password_limit) != 0) {
            mPasswordMinCharLimit = mContext.getResources().getInteger(
                    R.integer.minimum_password_limit);
        }
        if (mContext.getResources()
                .getInteger(R.integer.minimum_username_limit) != 0) {
            mUsernameMinCharLimit = mContext.getResources().getInteger(
                    R.integer.minimum_username_limit);
        }

        // The help message is a format string, and R.string.account_sync_label is substituted into
        // it.
        mHelpText.setText(String.format(mContext.getResources()
                .getString(R.string.registration_msg),
                mContext.getResources().getString(R.string.account_sync_label)));

        _registrationconbtnsubmit.setBackgroundColor(mContext.getResources().getColor(R.color.kitaboo_main_color));

        // add click listener for all views
        _txtregistrationcancel.setOnClickListener(this);
        // Cancel and submit share onClick, which dispatches on the view id.
        _registrationconbtnsubmit.setOnClickListener(this);

        // to handle the state of submit button.
        _edtUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() > 0) {
                    if (_edtUserEmailID.getText().toString().trim().length() >= mUsernameMinCharLimit
                            && _edtUserNewPassword.getText().toString()
                            .trim().length() >= mPasswordMinCharLimit
                            && _edtUserConfirmPassword.getText().toString()
                            .trim().length() >= mPasswordMinCharLimit) {
                        _registrationconbtnsubmit.setEnabled(true);
                        _registrationconbtnsubmit.setAlpha(1f);
                    }
                    else {
                        if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                            _registrationconbtnsubmit.setEnabled(true);
                            _registrationconbtnsubmit.setAlpha(1f);
                        } else {
                            _registrationconbtnsubmit.setEnabled(false);
                            _registrationconbtnsubmit.setAlpha(0.5f);
                        }
                    }
                    // Any edit clears the error markers left by the last failed validation.
                    _edtUserName.setError(null);
                    _edtUserName.setError(null);
                    _edtUserEmailID.setError(null);
                    _edtUserNewPassword.setError(null);
                    _edtUserConfirmPassword.setError(null);
                } else {
                    // An empty name disables the button, except under the client flag, where it
                    // always stays enabled.
                    if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                        _registrationconbtnsubmit.setEnabled(true);
                        _registrationconbtnsubmit.setAlpha(1f);
                    } else {
                        _registrationconbtnsubmit.setEnabled(false);
                        _registrationconbtnsubmit.setAlpha(0.5f);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // to handle the state of submit button.
        _edtUserEmailID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Here the email's own untrimmed length is compared with mUsernameMinCharLimit,
                // while the name only has to be non-blank after trimming.
                if (s.length() >= mUsernameMinCharLimit) {
                    if (_edtUserName.getText().toString().trim().length() != 0
                            && _edtUserNewPassword.getText().toString()
                            .trim().length() >= mPasswordMinCharLimit
                            && _edtUserConfirmPassword.getText().toString()
                            .trim().length() >= mPasswordMinCharLimit) {
                        _registrationconbtnsubmit.setEnabled(true);
                        _registrationconbtnsubmit.setAlpha(1f);
                    }
                    else {
                        if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                            _registrationconbtnsubmit.setEnabled(true);
                            _registrationconbtnsubmit.setAlpha(1f);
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
                    if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                        _registrationconbtnsubmit.setEnabled(true);
                        _registrationconbtnsubmit.setAlpha(1f);
                    } else {
                        _registrationconbtnsubmit.setEnabled(false);
                        _registrationconbtnsubmit.setAlpha(0.5f);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // to handle the state of submit button.
        _edtUserNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The new password's untrimmed length must reach the minimum; the other three
                // fields are checked as in the name watcher.
                if (s.length() >= mPasswordMinCharLimit) {
                    if (_edtUserEmailID.getText().toString().trim().length() >= mUsernameMinCharLimit
                            && _edtUserName.getText().toString().trim()
                            .length() != 0
                            && _edtUserConfirmPassword.getText().toString()
                            .trim().length() >= mPasswordMinCharLimit) {
                        _registrationconbtnsubmit.setEnabled(true);
                        _registrationconbtnsubmit.setAlpha(1f);
                    }
                    else {
                        if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                            _registrationconbtnsubmit.setEnabled(true);
                            _registrationconbtnsubmit.setAlpha(1f);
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
                    if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                        _registrationconbtnsubmit.setEnabled(true);
                        _registrationconbtnsubmit.setAlpha(1f);
                    } else {
                        _registrationconbtnsubmit.setEnabled(false);
                        _registrationconbtnsubmit.setAlpha(0.5f);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // to handle the state of submit button.
        _edtUserConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Mirrors the new-password watcher, with the roles of the two password fields
                // swapped.
                if (s.length() >= mPasswordMinCharLimit) {
                    if (_edtUserEmailID.getText().toString().trim().length() >= mUsernameMinCharLimit
                            && _edtUserNewPassword.getText().toString()
                            .trim().length() >= mPasswordMinCharLimit
                            && _edtUserName.getText().toString().trim()
                            .length() != 0) {
                        _registrationconbtnsubmit.setEnabled(true);
                        _registrationconbtnsubmit.setAlpha(1f);
                    }
                    else {
                        if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                            _registrationconbtnsubmit.setEnabled(true);
                            _registrationconbtnsubmit.setAlpha(1f);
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
                    if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                        _registrationconbtnsubmit.setEnabled(true);
                        _registrationconbtnsubmit.setAlpha(1f);
                    } else {
                        _registrationconbtnsubmit.setEnabled(false);
                        _registrationconbtnsubmit.setAlpha(0.5f);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Reflection points TextView's private mCursorDrawableRes field at R.drawable.cursor for
        // all four inputs. If the field cannot be found or written, the exception is swallowed and
        // the default cursor remains.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(_edtUserConfirmPassword, R.drawable.cursor);
            f.set(_edtUserEmailID, R.drawable.cursor);
            f.set(_edtUserNewPassword, R.drawable.cursor);
            f.set(_edtUserName, R.drawable.cursor);
        }
        catch (Exception ignored) {
        }

        // Runs last, because it resizes _registrationDialog, which is bound above.
        setParams();
    }

    /**
     * Opens the given URL in LinkWebViewPlayer, with orientation unlocked and a zoom-in entry
     * animation; this activity stays underneath.
     */
    private void openWebViewLink(String path) {
        Intent webViewLink = new Intent(mContext, LinkWebViewPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOriantationLocked",false);
        bundle.putString("path",path);
        webViewLink.putExtras(bundle);
        webViewLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webViewLink);
        overridePendingTransition(R.anim.zoom_in, 0);
    }

    /**
     * Resizes the dialog only for the MOBILE shelf type, or for BOOK_COLLECTION on a phone. The
     * width becomes the screen's shorter side minus 48 pixels, and the height wraps content. For
     * example, portrait 1080x1920 gives 1032, and landscape 1920x1080 also gives 1032. Other
     * stored types, including the empty default, leave the layout unchanged.
     */
    public void setParams() {
        if(Utils.isMobile(this)){

        }
        String strBookShelfType = Utils.getSharedPreferenceStringValue(
                mContext, "myPrefs", Constants.BOOKSHELF_TYPE,
                "");

        if (strBookShelfType
                .equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString())) {
            android.view.ViewGroup.LayoutParams params = _registrationDialog
                    .getLayoutParams();
            // In landscape, heightPixels is the shorter side.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = mContext.getResources().getDisplayMetrics().widthPixels - 48;
            } else {
                params.width = mContext.getResources().getDisplayMetrics().heightPixels - 48;
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _registrationDialog.setLayoutParams(params);

        }else if(Utils.isMobile(this) && strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())){
            android.view.ViewGroup.LayoutParams params = _registrationDialog
                    .getLayoutParams();
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = mContext.getResources().getDisplayMetrics().widthPixels - 48;
            } else {
                params.width = mContext.getResources().getDisplayMetrics().heightPixels - 48;
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _registrationDialog.setLayoutParams(params);
        }
    }

    /**
     * Without a connection, the fields are unlocked, a network error toast is shown and nothing is
     * validated. With a connection, a failed validation leaves the error on the offending field
     * and sends nothing.
     */
    private void onLoginClick() {
        if (com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(mContext)) {
            if (registrationcheckvalidation()) {

                // The button shows the please-wait text. It stays enabled under the client flag
                // and is disabled otherwise until a callback or the catch block restores it.
                _registrationconbtnsubmit.setText(mContext.getResources()
                        .getString(R.string.please_wait));
                if(getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                    _registrationconbtnsubmit.setEnabled(true);
                } else {
                    _registrationconbtnsubmit.setEnabled(false);
                }
                String firstname = "";
                    try {
                        String lastname = "";
                        String loginID = _edtUserEmailID.getText()
                                .toString().trim();
                        // The last space-separated word becomes the last name, and everything
                        // before the last space becomes the first name. For example, "Mary Ann
                        // Lee" gives "Mary Ann" and "Lee", while "Cher" gives "Cher" and "". With
                        // "Ann  Lee", split yields ["Ann","","Lee"], so the first name trims to
                        // "Ann".
                        String[] strarr = TextUtils.split(_edtUserName
                                .getText().toString().trim(), " ");
                        if (strarr != null) {
                            if (strarr.length > 1) {
                                String strTemp = _edtUserName.getText()
                                        .toString().trim();
                                firstname = strTemp.substring(0, strTemp.lastIndexOf(" ")).trim();
                                lastname = strarr[strarr.length - 1];
                            } else {
                                firstname = strarr[0];
                                lastname = "";
                            }
                        } else {
                            com.rentalio.kitaboo.constants.dialog.DialogUtils.displayToast(mContext,
                                    mContext.getResources().getString(R.string.alert_invalid_userName),
                                    Toast.LENGTH_SHORT,Gravity.CENTER);
                        }

                        // The trimmed password is stored before the request, because
                        // requestCompleted copies _password onto the response.
                        String password = _edtUserNewPassword.getText().toString().trim();
                        setPassword(password);

                        // The email is passed in both of the first two positions, and the access
                        // code is read from _txtcode. The reply arrives later in requestCompleted
                        // or requestErrorOccured.
                        KitabooServiceAPI.getObject().getServiceAdapter()
                                .registrationOfUser(loginID, loginID, password,
                                        firstname, lastname, _txtcode.getText().toString(), this);

                        // Fields stay locked while the request is pending; both callbacks unlock
                        // them.
                        setStateOfEditText(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setStateOfEditText(true);
                        _registrationconbtnsubmit.setText(mContext.getResources()
                                .getString(R.string.register_submit_button));
                        _registrationconbtnsubmit.setEnabled(true);
                    }

            }
        } else {
            setStateOfEditText(true);
            DialogUtils.displayToast(mContext,
                    mContext.getResources().getString(R.string.network_error),
                    Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    // to validate the registration edit text fields
    private boolean registrationcheckvalidation() {
        // Checks the fields in a fixed order and stops at the first failure. The name is checked
        // for empty, allowed characters and more than 255 characters; the email for empty, format
        // and more than 255; the new password for empty and range; and the confirmation for empty
        // and mismatch. Only the failing field gets an error and focus. For example, the password
        // "abc" with limit 4 shows the range message formatted with 4 and 64.
        String strMessage = null;
        boolean nonoEmpty = true;

        if (_edtUserName.getText().toString().trim().length() == 0) {

            strMessage = mContext.getResources().getString(
                    R.string.alert_empty_user_name);
            _edtUserName.setError(strMessage);
            _edtUserName.requestFocus();
            nonoEmpty = false;

        }
        else if (!isValidInput(_edtUserName.getText().toString().trim())) {

            _edtUserName.setError(mContext.getResources().getString(
                    R.string.alert_invalid_input));
            _edtUserName.requestFocus();
            nonoEmpty = false;

        } else if (_edtUserName.getText().toString().trim().length() > MAX_CHARACTERS) {
            strMessage = String.format(
                    mContext.getResources().getString(
                            R.string.alert_full_name_character_limit),
                    MAX_CHARACTERS);
            _edtUserName.setError(strMessage);
            _edtUserName.requestFocus();
            nonoEmpty = false;

        } else if (_edtUserEmailID.getText().toString().trim().length() == 0) {

            _edtUserEmailID.setError(mContext.getResources().getString(
                    R.string.alert_empty_mail_id));
            _edtUserEmailID.requestFocus();
            nonoEmpty = false;

        }
        else if (!com.rentalio.kitaboocloud.utils.Utils.emailValidator(_edtUserEmailID.getText()
                .toString().trim())) {

            _edtUserEmailID.setError(mContext.getResources().getString(
                    R.string.alert_invalid_emailid));
            _edtUserEmailID.requestFocus();
            nonoEmpty = false;

        }
        else if (_edtUserEmailID.getText().toString().trim().length() > EMAIL_MAX_CHARACTERS) {
            strMessage = String.format(
                    mContext.getResources().getString(
                            R.string.alert_emailid_character_limit),
                    EMAIL_MAX_CHARACTERS);
            _edtUserEmailID.setError(strMessage);
            _edtUserEmailID.requestFocus();
            nonoEmpty = false;

        }
        else if (_edtUserNewPassword.getText().toString().trim().length() == 0) {

            _edtUserNewPassword.setError(mContext.getResources().getString(
                    R.string.alert_empty_password));
            _edtUserNewPassword.requestFocus();
            nonoEmpty = false;

        } else if ((_edtUserNewPassword.getText().toString().trim().length() < mPasswordMinCharLimit ||
                _edtUserNewPassword.getText().toString().trim().length() > PASSWORD_MAX_CHARACTERS)) {
            if (getResources().getBoolean(R.bool.is_it_mediapix_client)) {
                strMessage = mContext.getResources().getString(
                        R.string.mediapix_alert_password_character_limit);
            } else {
                strMessage = String.format(
                        mContext.getResources().getString(
                                R.string.alert_password_character_limit),
                        mPasswordMinCharLimit, PASSWORD_MAX_CHARACTERS);
            }
            _edtUserNewPassword.setError(strMessage);
            _edtUserNewPassword.requestFocus();
            nonoEmpty = false;

        } else if (_edtUserConfirmPassword.getText().toString().trim()
                .length() == 0) {

            _edtUserConfirmPassword.setError(mContext.getResources().getString(
                    R.string.alert_empty_confirm_password));
            _edtUserConfirmPassword.requestFocus();
            nonoEmpty = false;

        } else if (!_edtUserConfirmPassword.getText().toString().trim()
                .equals(_edtUserNewPassword.getText().toString().trim())
                || _edtUserConfirmPassword.getText().toString().length() != _edtUserNewPassword
                .getText().toString().length()) {

            _edtUserConfirmPassword.setError(mContext.getResources().getString(
                    R.string.alert_wrong_password));
            _edtUserConfirmPassword.requestFocus();
            nonoEmpty = false;

        }
        return nonoEmpty;
    }

    /**
     * The whole string must be at least one ASCII letter, digit or space. "Anne Lee" passes, while
     * "Anne-Marie" and "José" fail.
     */
    public boolean isValidInput(String input) {
        String REGEX_FOR_FIRST_LAST_NAME = "^[a-zA-Z0-9 ]+$";
        return input.matches(REGEX_FOR_FIRST_LAST_NAME);

    }

    @Override
    public void onBackPressed() {
        // Back goes to a fresh LoginActivity instead of just closing this screen.
        openLoginActivity();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Ids other than cancel and submit are ignored.
        if (viewId == R.id.btncancel) {
            openLoginActivity();
        } else if (viewId == R.id.btnsubmit) {
            onLoginClick();
        }
    }

    private void checkvalidJson(String strresersponse)
    {
        // Parses a JSON reply string. When invalidFields.userName equals 106, the email field gets
        // the invalid background, the wrong-email error and focus. A missing key or malformed JSON
        // throws JSONException, which is caught and printed, leaving the fields untouched.
        JSONObject jsonObject;
        try {
            // Convert string to json object
            jsonObject =  new JSONObject(strresersponse);

            if(jsonObject.getJSONObject("invalidFields").getInt("userName") == 106 )
            {
                // get the error code for invalid Email ID
                _edtUserEmailID.setBackgroundResource(R.drawable.username_invalid_bg);
                _edtUserEmailID.setError(mContext.getResources().getString(R.string.alert_wrong_email_id));
                _edtUserEmailID.requestFocus();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the password stored by setPassword at the last submit, or null before any submit.
     */
    public String getPassword() {
        return _password;
    }

    /**
     *
     * @param _password set the password
     */
    public void setPassword(String _password) {
        this._password = _password;
    }

    /**
     * This method will be invoked when service response received from server.
     * @param response response of type {@link IServiceResponse}
     */
    @Override
    public void requestCompleted(IServiceResponse response) {
        // Fields are unlocked before any type check, so every reply unlocks them. Only a
        // successful REGISTRATIONREQUEST goes further; when isSuccess is false, nothing else
        // happens here.
        setStateOfEditText(true);
        if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REGISTRATIONREQUEST)) {
            RegistrationServiceResponse resposeObj = (RegistrationServiceResponse) response;
            if (resposeObj.isSuccess()) {
                Intent intent = null;
                // The stored password and the current time are set on the response before the user
                // value object is taken from it.
                resposeObj.setPassword(_password);
                long loginTime = System.currentTimeMillis();
                resposeObj.setLoginTime(loginTime);
                // The relogin check of ApplicationController reads the login time from this pref.
                getSharedPreferences("myPrefs", MODE_PRIVATE).edit().putLong("LOGIN_TIME", loginTime).commit();
                // The same user value object fills the in-memory UserController and is then
                // inserted into the database.
                UserController.getInstance(mContext).fillUserVOFromResponse(resposeObj.getUserVoFromResponse());
                DBController.getInstance(this).getManager()
                        .insertUser(resposeObj.getUserVoFromResponse());

                // The next screen depends on the stored shelf type. BOOK_COLLECTION, or no stored
                // type, opens the mobile shelf on phones and the collection shelf otherwise.
                String strBookshelfType = com.rentalio.kitaboo.constants.utils.Utils
                        .getSharedPreferenceStringValue(this, "myPrefs",
                                Constants.BOOKSHELF_TYPE, "");
                if (strBookshelfType
                        .equalsIgnoreCase(KitabooBookShelfType.TAB_ENTERPRISE
                                .toString())) {
                    intent = new Intent(this,
                            KitabooCorporate.class);
                } else if(strBookshelfType
                        .equalsIgnoreCase(KitabooBookShelfType.MOBILE
                                .toString())){
                    intent = new Intent(this,
                            KitabooMobileActivity.class);
                }else{
                    if(Utils.isMobile(RegistrationActivity.this)){
                        intent = new Intent(this,
                                KitabooMobileActivity.class);
                    }else{
                        intent = new Intent(this,
                                KitabooBookCollectionActivity.class);
                    }

                }

                // NEW_TASK together with CLEAR_TASK clears the existing task, so the shelf screen
                // becomes its root; the finish below then closes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent, 1001);

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    @Override
    public void requestErrorOccured(ServiceException response) {
        // A non-null error with invalid fields produces a toast for the first entry the map's
        // iterator returns. A null error produces the message for code 400. A non-null error with
        // no invalid fields produces no toast.
        if (response != null) {
            if (response.getInvalidFields() != null && !response.getInvalidFields().isEmpty()) {
                Set<Map.Entry<String, Integer>> entries = response.getInvalidFields().entrySet();
                Map.Entry<String, Integer> pair = entries.iterator().next();
                DialogUtils.displayToast(this,
                        Utils.getMessageForError(this, pair.getValue()),
                        Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else {
            DialogUtils.displayToast(this,
                    Utils.getMessageForError(this, 400),
                    Toast.LENGTH_LONG, Gravity.CENTER);
        }

        // Whatever the error, the fields unlock and the button returns to its submit label and
        // enabled state.
        setStateOfEditText(true);
        _registrationconbtnsubmit.setText(mContext.getResources().getString(R.string.register_submit_button));
        _registrationconbtnsubmit.setEnabled(true);
    }

    /**
     * Locks or unlocks all four inputs together; the submit button is handled separately by its
     * callers.
     */
    private void setStateOfEditText(boolean state) {
        _edtUserName.setEnabled(state);
        _edtUserEmailID.setEnabled(state);
        _edtUserNewPassword.setEnabled(state);
        _edtUserConfirmPassword.setEnabled(state);
    }

    /**
     * Opens LoginActivity as the root of a cleared task and finishes this screen, so back cannot
     * return to the form.
     */
    public void openLoginActivity() {
        Intent login = new Intent(this, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
