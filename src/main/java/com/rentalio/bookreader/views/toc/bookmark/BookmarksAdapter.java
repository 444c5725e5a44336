/*
 * Fills list rows with bookmark records. Each row shows the bookmark title, a page label with the
 * folio ID, an icon glyph and a hidden arrow. The constructor caches the inflater, the user
 * settings and two typefaces. setData swaps in a new list, and getView reuses rows through a
 * ViewHolder stored in the view tag. Every bind restyles the row from the user settings, so
 * recycled rows match fresh ones.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

public class BookmarksAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private ArrayList<BookMarkVO> mListofDes = new ArrayList<BookMarkVO>();
    private int selectedpostion = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    private UserSettingVO mUserSettingVO;
    /**
     * mTypeFace is the icon font for the arrow and glyph; customTypeFace is used for text only
     * when the login header font face is non-empty.
     */
    private Typeface mTypeFace = null, customTypeFace;

    public BookmarksAdapter(Context c) {
        mContext = c;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
        customTypeFace = Typefaces.get(mContext,mContext.getResources()
                .getString(R.string.text_font_file));
        mTypeFace = Typefaces.get(c,
                c.getResources().getString(R.string.kitaboo_font_file_name));
    }

    /**
     * Only replaces the reference; it does not copy or refresh, so the caller must call
     * notifyDataSetChanged. A null list makes getCount throw a NullPointerException.
     */
    public void setData(ArrayList<BookMarkVO> list) {
        mListofDes = list;
    }

    @Override
    public int getCount() {
        return mListofDes.size();
    }

    @Override
    public Object getItem(int position) {
        return mListofDes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so IDs follow position and not the bookmark itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Views are inflated and looked up only when no recycled row is given; the holder is kept
        // in the tag for later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bookmarks_item, parent,
                    false);
            holder = new ViewHolder();
            holder.txtname = (TextView) convertView
                    .findViewById(R.id.txttitle);
            holder.imgresourcetype = (TextView) convertView
                    .findViewById(R.id.imgresourcetype);
            holder.arrow = (TextView) convertView
                    .findViewById(R.id.btnArrow);
            holder.txtpageNo = (TextView) convertView
                    .findViewById(R.id.txtresourcepageno);

            // Set only at creation; nothing below changes visibility, so recycled rows keep the
            // arrow hidden.
            holder.arrow.setVisibility(View.INVISIBLE);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Typeface, text and colour are set on every bind, recycled rows included.
        holder.arrow.setTypeface(mTypeFace);
        holder.arrow.setAllCaps(false);
        holder.arrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);

        holder.imgresourcetype.setTypeface(mTypeFace);
        holder.imgresourcetype.setAllCaps(false);

        holder.arrow.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);

        holder.txtname.setText(mListofDes.get(position).getBookmarkTitle());
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        holder.txtname.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
        // The label resource, a space and the folio ID: a folio ID of 12 gives "<label> 12".
        holder.txtpageNo.setText(mContext.getResources().getString(R.string.ugc_mydata_page_label)+" " + mListofDes.get(position).getFolioID());
        holder.txtpageNo.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
        holder.imgresourcetype.setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
        holder.imgresourcetype.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
        holder.imgresourcetype.setBackgroundColor(PlayerUIConstants.BM_IC_SELECTED_BGC);
        // The stored sizes are strings parsed as whole sp values, so "14" gives 14sp; a
        // non-numeric value throws NumberFormatException.
        holder.txtname.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
        holder.txtpageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));

        // An empty font face keeps the typeface from the row layout.
        if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
            holder.txtname.setTypeface(customTypeFace);
            holder.txtpageNo.setTypeface(customTypeFace);
        }
        // Returning false leaves the touch unconsumed, so the list's own press and click handling
        // still runs.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        return convertView;
    }

    /**
     * Caches the row's four TextViews so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView txtname,arrow,txtpageNo,imgresourcetype;

    }


}
