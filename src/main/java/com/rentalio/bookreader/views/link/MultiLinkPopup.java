/*
 * A PopupWindow whose content is a list of rows, one per link, rebuilt on each setData call; each
 * row carries its LinkVO in its tag. Being focusable and outside-touchable with a background, it
 * closes on a tap outside. showHidePopup toggles it against a link view, and a row tap dismisses
 * it before calling the listener.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IResourceClick;
import com.rentalio.database.datamodel.LinkVO;

import java.util.ArrayList;

/**
 * Popup listing the links of a group (a multiple link). Choosing one closes the popup and hands
 * the link to the IResourceClick listener, which opens it.
 */
public class MultiLinkPopup extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private ArrayList<LinkVO> mLinks = new ArrayList<LinkVO>();
    private String mIconType;
    private IResourceClick mListener;
    private LinearLayout mContainer;

    public MultiLinkPopup(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.multilink_popup, null);
        mContainer = (LinearLayout) view.findViewById(R.id.multiLinkContainer);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, here transparent, lets touches outside dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setData(ArrayList<LinkVO> links, String iconType) {
        // A null list is treated as empty, leaving the popup with no rows.
        mLinks = links != null ? links : new ArrayList<LinkVO>();
        mIconType = iconType;
        // Old rows are removed first, so calling setData again replaces the list instead of adding
        // to it.
        mContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (LinkVO link : mLinks) {
            TextView row = (TextView) inflater.inflate(R.layout.multilink_item, mContainer, false);
            // A link with no tooltip is labelled with its type name.
            String title = TextUtils.isEmpty(link.getTooltip()) ? link.getType().toString() : link.getTooltip();
            row.setText(title);
            row.setTag(link);
            row.setOnClickListener(this);
            mContainer.addView(row);
        }
    }

    public String getIconType() {
        return mIconType;
    }

    public void setListner(IResourceClick listener) {
        mListener = listener;
    }

    /** Shows the list under the link, or closes it when it is showing. */
    public void showHidePopup(LinkView linkView) {
        if (isShowing()) {
            dismiss();
        } else if (linkView != null) {
            showAsDropDown(linkView);
        }
    }

    @Override
    public void onClick(View v) {
        // The link is read from the tag before dismissing, and the listener runs only once the
        // popup is gone.
        LinkVO link = (LinkVO) v.getTag();
        dismiss();
        if (mListener != null && link != null)
            mListener.onLinkClick(link);
    }
}
