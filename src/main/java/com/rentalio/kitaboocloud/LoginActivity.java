/*
 * Handles user sign-in, plus the links to forgot password, sign-up, access code and web sign-in,
 * all dispatched from one onClick by view id. signIn checks the fields and the network, disables
 * the button and sends the login request with this activity as listener. The reply comes back to
 * requestCompleted or requestErrorOccured. On success the user is stored in UserController and the
 * database, the login time is saved, and openShelf replaces this screen. mPassword carries the
 * typed password from the request to its reply.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.dialogs.AccessCodeDialog;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.Map;

/**
 * Sign-in screen: user name and password, with links to forgot password, sign up, access code and
 * web sign-in. A successful sign-in stores the user and opens the shelf the settings choose.
 */
public class LoginActivity extends Activity implements View.OnClickListener, IServiceResponseListener,
        AccessCodeDialog.AccessCodeListner {

    /**
     * Told when a sign-up code was accepted and when back is pressed on the login screen.
     */
    public interface LoginListner {
        void onLoginListnerCodeSuccess(String code, boolean isFromSignUp);

        void onBackPressedFromLogin();
    }

    private EditText mEdtUserName, mEdtPassword;
    private Button mBtnLogin;
    /**
     * Set in signIn just before the request goes out and read in requestCompleted when the reply
     * arrives.
     */
    private String mPassword;
    /**
     * Stays null until the access-code link is tapped; onAcccessCodeSuccess dismisses it, so that
     * callback relies on the dialog having been opened from onClick.
     */
    private AccessCodeDialog mAccessCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mEdtUserName = (EditText) findViewById(R.id.edtusername);
        mEdtPassword = (EditText) findViewById(R.id.edtpassword);
        mBtnLogin = (Button) findViewById(R.id.btnlogin);
        // All five tap targets share this activity as listener, and onClick tells them apart by
        // view id.
        mBtnLogin.setOnClickListener(this);
        findViewById(R.id.txtforgotpassword).setOnClickListener(this);
        findViewById(R.id.txtsignup).setOnClickListener(this);
        findViewById(R.id.txtaccesscode).setOnClickListener(this);
        findViewById(R.id.txtweblogin).setOnClickListener(this);
    }

    /** The registration screen that goes with this login screen. */
    protected Class<? extends Activity> registrationScreen() {
        // Subclasses override this to pair a different registration screen; NewLoginScreen returns
        // NewRegistrationActivity.
        return RegistrationActivity.class;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnlogin) {
            signIn();
        } else if (id == R.id.txtforgotpassword) {
            startActivity(new Intent(this, NewForgotScreen.class));
        } else if (id == R.id.txtsignup) {
            Intent registration = new Intent(this, registrationScreen());
            // Sign-up from here passes an empty access code, because no code has been entered on
            // this path.
            registration.putExtra("isFromSignUp", true);
            registration.putExtra("accesscode", "");
            startActivity(registration);
        } else if (id == R.id.txtaccesscode) {
            mAccessCodeDialog = new AccessCodeDialog(this, R.style.DialogThemeColor);
            mAccessCodeDialog.setListner(this);
            mAccessCodeDialog.show();
        } else if (id == R.id.txtweblogin) {
            Intent web = new Intent(this, WebViewlogin.class);
            // The path is the server_pointing string with "weblogin" appended directly, with no
            // separator added.
            web.putExtra("path", getString(R.string.server_pointing) + "weblogin");
            web.putExtra("streamType", WebViewlogin.SecureUrlType.SECURE_URL_TYPE_NONE.toString());
            startActivity(web);
        }
    }

    private void signIn() {
        // Only the user name is trimmed: a name of only spaces counts as empty, while spaces in a
        // password are kept and sent.
        String userName = mEdtUserName.getText().toString().trim();
        String password = mEdtPassword.getText().toString();
        // The checks run in order and only the first failure is shown; the request goes out only
        // when name, password and network all pass.
        if (userName.isEmpty()) {
            mEdtUserName.setError(getString(R.string.login_empty_username));
            mEdtUserName.requestFocus();
        } else if (password.isEmpty()) {
            mEdtPassword.setError(getString(R.string.alert_empty_password));
            mEdtPassword.requestFocus();
        } else if (!com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(this)) {
            DialogUtils.displayToast(this, getString(R.string.network_not_available_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            // The typed password is kept for the stored user; the reply does not carry it.
            mPassword = password;
            // Disabling the button keeps repeated taps from sending duplicate requests.
            // requestErrorOccured enables it again, and on success openShelf finishes the
            // activity.
            setBusy(true);
            // The outcome comes back through this listener, to requestCompleted or to
            // requestErrorOccured.
            KitabooServiceAPI.getObject().getServiceAdapter().login(userName, password, this);
        }
    }

    private void setBusy(boolean busy) {
        mBtnLogin.setEnabled(!busy);
        mBtnLogin.setText(busy ? R.string.please_wait : R.string.login_button);
    }

    @Override
    public void requestCompleted(IServiceResponse response) {
        // Replies of any other request type are ignored.
        if (response.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINREQUEST)) {
            LoginResponse responseObj = (LoginResponse) response;
            responseObj.setPassword(mPassword);
            // The same timestamp goes into the response and the preference, so the stored user and
            // the relogin check agree.
            long loginTime = System.currentTimeMillis();
            responseObj.setLoginTime(loginTime);
            // The relogin check of ApplicationController reads the login time from this pref.
            getSharedPreferences("myPrefs", MODE_PRIVATE).edit().putLong("LOGIN_TIME", loginTime).commit();
            // The user is loaded into UserController and inserted in the database before the shelf
            // opens, so the shelf finds it in both.
            UserController.getInstance(this).fillUserVOFromResponse(responseObj.getUserVoFromResponse());
            DBController.getInstance(this).getManager().insertUser(responseObj.getUserVoFromResponse());
            openShelf();
        }
    }

    @Override
    public void requestErrorOccured(ServiceException exception) {
        setBusy(false);
        // Code 400 is used when there is no exception or no invalid fields. Otherwise the value of
        // the first entry the map's iterator yields is used. For example, {"user": 101} gives 101
        // and msg_invalid_login, and any other code is turned into text by
        // Utils.getMessageForError.
        int code = 400;
        if (exception != null && exception.getInvalidFields() != null && !exception.getInvalidFields().isEmpty()) {
            Map.Entry<String, Integer> entry = exception.getInvalidFields().entrySet().iterator().next();
            code = entry.getValue();
        }
        String message = code == 101 ? getString(R.string.msg_invalid_login) : Utils.getMessageForError(this, code);
        DialogUtils.displayToast(this, message, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    /** Nobody is signed in here, so a valid code has signed up a new user: the shelf opens. */
    @Override
    public void onAcccessCodeSuccess(String code) {
        // The dialog is dismissed first because openShelf finishes this activity.
        mAccessCodeDialog.dismiss();
        openShelf();
    }

    /** Opens the shelf that BOOKSHELF_TYPE chooses, as a new task. */
    private void openShelf() {
        // The default is "" when no type is stored. That matches neither name, so a phone gets the
        // mobile shelf and anything else gets the collection shelf.
        String strBookshelfType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, "");
        Intent i;
        if (strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.TAB_ENTERPRISE.toString()))
            i = new Intent(this, KitabooCorporate.class);
        else if (strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString()) || Utils.isMobile(this))
            i = new Intent(this, KitabooMobileActivity.class);
        else
            i = new Intent(this, KitabooBookCollectionActivity.class);
        // NEW_TASK with CLEAR_TASK removes this login screen from the back stack, so back on the
        // shelf does not return here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // The fade has to be set right after startActivity to apply to this transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
