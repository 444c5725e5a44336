package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.bookreader.R;

/**
 * Popup content of a standalone instruction link: the instruction text and a close button.
 * LinkManager makes the PopupWindow; setPosition shows it beside the link.
 */
public class StandaloneInstruction implements View.OnClickListener {

    private Context mContext;
    private String mInstruction;
    private View mView;
    private PopupWindow mPopupWindow;
    private LinkView mLinkView;

    public StandaloneInstruction(Context context, String instruction) {
        mContext = context;
        mInstruction = instruction;
    }

    public void buildView(int layout) {
        mView = LayoutInflater.from(mContext).inflate(layout, null);
        ((TextView) mView.findViewById(R.id.instructionText)).setText(mInstruction.trim());
        Button close = (Button) mView.findViewById(R.id.instructionClose);
        close.setOnClickListener(this);
    }

    public View getView() {
        return mView;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    public void setLinkView(LinkView linkView) {
        mLinkView = linkView;
    }

    /** Shows the popup under the link, or in the middle of the screen without a link view. */
    public void setPosition(LinkView linkView) {
        if (mPopupWindow == null)
            return;
        if (linkView != null && linkView.getWindowToken() != null) {
            mPopupWindow.showAsDropDown(linkView);
        } else if (mContext instanceof Activity) {
            mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }
}
