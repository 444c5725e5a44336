/*
 * Popup window showing the signed-in user's display name with Help and Sign out buttons. initView
 * must run before setData or showHidePopup, because it inflates the layout, finds the views and
 * sets the content. A click on either button first closes the popup. Sign out then marks the
 * current user's ID as logged out in the database and calls the listener, if one is set.
 */
package com.rentalio.kitaboocloud.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Drop-down under the shelf's login button: the signed-in user's name, Help and Sign out. Sign out
 * logs the user out of the database and tells the SignOutListner, which clears the shelf and opens
 * the login screen.
 */
public class SignoutDialog extends PopupWindow implements View.OnClickListener {

    /**
     * Callbacks for the two buttons. A listener is optional: each call is skipped when none is
     * set.
     */
    public interface SignOutListner {
        void onSignOut();

        void onHelp();
    }

    private final Context mContext;
    private SignOutListner mListner;
    private TextView mTxtUserName;
    private Button mBtnHelp, mBtnSignOut;

    public SignoutDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Call once before setData. mTxtUserName stays null until this runs. Being focusable and
     * touchable outside, with a background drawable, lets a tap outside the popup close it.
     */
    public void initView() {
        View content = LayoutInflater.from(mContext).inflate(R.layout.signout_popup, null);
        mTxtUserName = (TextView) content.findViewById(R.id.txtsignoutusername);
        mBtnHelp = (Button) content.findViewById(R.id.btnsignouthelp);
        mBtnSignOut = (Button) content.findViewById(R.id.btnsignoutconfirm);
        mBtnHelp.setOnClickListener(this);
        mBtnSignOut.setOnClickListener(this);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnSignOut(SignOutListner listner) {
        mListner = listner;
    }

    /**
     * Needs initView first, since it writes straight into the name view.
     */
    public void setData(View anchor, String displayName) {
        mTxtUserName.setText(displayName);
    }

    /**
     * Shows the popup under the anchor, or closes it when it is showing.
     */
    public void showHidePopup(View anchor) {
        if (isShowing())
            dismiss();
        else
            showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // The popup is closed before acting, so it is already gone when the listener opens another
        // screen.
        dismiss();
        if (v == mBtnSignOut) {
            // The ID comes from the UserController's current user. The database logout happens
            // before onSignOut, so the shelf clears after the row is updated.
            DBController.getInstance(mContext).getManager()
                    .logoutUserByID(UserController.getInstance(mContext).getUserVO().getUserID());
            if (mListner != null)
                mListner.onSignOut();
        } else if (v == mBtnHelp) {
            if (mListner != null)
                mListner.onHelp();
        }
    }
}
