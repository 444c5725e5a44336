/*
 * Submit trims the typed code, refuses it when empty or offline, locks both buttons and sends it
 * with the stored user's token, or with null when no user is stored. This dialog is the listener
 * for both the validation call and any token refresh, so requestCompleted tells the two replies
 * apart by request type and, after a refresh, sends mCode again with the new token.
 * requestErrorOccured turns the first invalid-field code into a message, or on session expiry
 * either hands over to the activity's alert or starts that refresh. mCode must therefore stay
 * unchanged from submit until the final reply.
 */
package com.rentalio.kitaboocloud.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.abstracts.BaseActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.AccessCodeServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.Map;

/**
 * Redeems an access code: the code is checked by the server (accessCodeValidator), which adds the
 * code's books to the signed-in user, or signs up a new user when nobody is signed in. A valid code
 * is handed to the AccessCodeListner; an invalid one shows its error in the dialog.
 */
public class AccessCodeDialog extends Dialog implements View.OnClickListener, IServiceResponseListener {

    /**
     * When a listener is set, a successful reply does not dismiss the dialog; the listener
     * receives the code taken from the server's reply, not the typed text.
     */
    public interface AccessCodeListner {
        void onAcccessCodeSuccess(String code);
    }

    private final Context mContext;
    private AccessCodeListner mListner;
    private EditText mEdtAccessCode;
    private TextView mTxtError;
    private Button mBtnSubmit, mBtnCancel;
    /**
     * Trimmed code from the last submit, reused as is by the retry after a token refresh.
     */
    private String mCode;

    public AccessCodeDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public void setListner(AccessCodeListner listner) {
        mListner = listner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.access_code_dialog);
        mEdtAccessCode = (EditText) findViewById(R.id.edtaccesscode);
        mTxtError = (TextView) findViewById(R.id.txtaccesscodeerror);
        mBtnSubmit = (Button) findViewById(R.id.btnaccesscodesubmit);
        mBtnCancel = (Button) findViewById(R.id.btnaccesscodecancel);
        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnCancel) {
            dismiss();
        } else if (v == mBtnSubmit) {
            submit();
        }
    }

    private void submit() {
        // Trimming makes an input of only spaces count as empty.
        mCode = mEdtAccessCode.getText().toString().trim();
        if (mCode.isEmpty()) {
            showError(mContext.getString(R.string.access_code_empty));
            return;
        }
        if (!Utils.isOnline(mContext)) {
            showError(mContext.getString(R.string.network_not_available_msg));
            return;
        }
        mTxtError.setVisibility(View.GONE);
        // Both buttons stay disabled until a reply arrives, which stops a second tap from sending
        // the code twice; a refresh reply keeps them disabled through the retry.
        setBusy(true);
        KitabooServiceAPI.getObject().getServiceAdapter().accessCodeValidator(mCode, currentToken(), this);
    }

    /**
     * A null or empty token is what requestCompleted later reads as "nobody signed in".
     */
    private String currentToken() {
        UserVO user = UserController.getInstance(mContext).getUserVO();
        return user != null ? user.getToken() : null;
    }

    private void setBusy(boolean busy) {
        mBtnSubmit.setEnabled(!busy);
        mBtnCancel.setEnabled(!busy);
        mBtnSubmit.setText(busy ? R.string.please_wait : R.string.access_code_submit_text);
    }

    private void showError(String message) {
        mTxtError.setText(message);
        mTxtError.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestCompleted(IServiceResponse response) {
        // Refresh replies arrive here because requestErrorOccured passes this dialog as the
        // listener for refreshUserToken.
        if (response.getResponseRequestType() == Constants.SERVICETYPES.REFRESH_USER_TOKEN) {
            // New token stored: the code is checked again with it.
            DBController.getInstance(mContext).getManager().updateUserToken(((RefreshUserTokenResponse) response).getUserVO());
            KitabooServiceAPI.getObject().getServiceAdapter().accessCodeValidator(mCode, currentToken(), this);
            return;
        }
        setBusy(false);
        // Any reply that is not a token refresh is assumed to be the access code reply.
        AccessCodeServiceResponse responseObj = (AccessCodeServiceResponse) response;
        if (!responseObj.isSuccess()) {
            showError(mContext.getString(R.string.access_code_invalid));
            return;
        }
        // The token is read again after the reply; a user already signed in keeps their session
        // and any user in the reply is ignored.
        String token = currentToken();
        if ((token == null || token.isEmpty()) && responseObj.getUserVO() != null) {
            // Nobody was signed in: the code signed up a new user, who is signed in now.
            long time = System.currentTimeMillis();
            // The same time value goes to the preferences and onto the UserVO before it is stored,
            // so the two copies match.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit();
            editor.putLong("LOGIN_TIME", time);
            editor.commit();
            UserVO user = responseObj.getUserVO();
            user.setLoginTime(time);
            DBController.getInstance(mContext).getManager().insertUser(user);
            UserController.getInstance(mContext).fillUserVOFromResponse(user);
        }
        if (mListner != null)
            mListner.onAcccessCodeSuccess(responseObj.getAccesscode());
        else
            dismiss();
    }

    @Override
    public void requestErrorOccured(ServiceException exception) {
        setBusy(false);
        // Without field details there is no code to map, so the generic message for 400 is shown.
        if (exception == null || exception.getInvalidFields() == null || exception.getInvalidFields().isEmpty()) {
            showError(Utils.getMessageForError(mContext, 400));
            return;
        }
        // Only the first invalid field is looked at; which one comes first depends on the map's
        // iteration order.
        Map.Entry<String, Integer> entry = exception.getInvalidFields().entrySet().iterator().next();
        // A session-expired error from the refresh call itself is not refreshed again, which would
        // loop without end.
        if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE
                && exception.getResponseRequestType() != Constants.SERVICETYPES.REFRESH_USER_TOKEN) {
            // Auto log-off needs a BaseActivity to show its alert; in every other case the token
            // is refreshed and the code retried.
            if (UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled() && mContext instanceof BaseActivity) {
                dismiss();
                ((BaseActivity) mContext).showSessionExpiredAlert();
            } else {
                // The buttons were unlocked at the top of this method and are locked again because
                // a refresh and a retry follow.
                setBusy(true);
                KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(currentToken(),
                        Constants.SERVICETYPES.ACCESSCODEREQUEST.toString(), this);
            }
        } else if (entry.getValue() == 106) {
            showError(mContext.getString(R.string.access_code_invalid));
        } else {
            showError(Utils.getMessageForError(mContext, entry.getValue()));
        }
    }
}
