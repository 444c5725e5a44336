/*
 * Fills chapter rows with an index number and a name, and highlights one selected row. setData
 * swaps the list and resets the selection to the first row. setSelectedPostion moves the
 * highlight, and the caller triggers the redraw. Font sizes, colours and the selection colour come
 * from the user settings on every bind.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

public class BookmarksChapterAdapter extends BaseAdapter {
	private ArrayList<UserChapterVO> _mListofDes = new ArrayList<UserChapterVO>();
	/**
	 * Index of the highlighted row; 0 highlights the first row.
	 */
	private int selectedPostion = 0;
	private Context _mContext;
	private LayoutInflater _mInflater;
	private UserSettingVO mUserSettingVO;
	private Typeface _typeFace = null;

	public BookmarksChapterAdapter(Context c) {
		_mContext = c;
		_mInflater = (LayoutInflater) _mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mUserSettingVO=UserController.getInstance(_mContext).getUserSettings();
		_typeFace=Typefaces.get(c,c.getResources().getString(R.string.kitaboo_font_file_name));
	}

	public void setData(ArrayList<UserChapterVO> list) {
		_mListofDes = list;
		// A new list always starts with its first row selected.
		selectedPostion = 0;
	}

	@Override
	public int getCount() {
		return _mListofDes.size();
	}

	@Override
	public Object getItem(int position) {
		return _mListofDes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs are not tied to the chapter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflates and looks up views only for new rows; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = _mInflater.inflate(R.layout.chapter_item, parent,
					false);

			holder = new ViewHolder();
			holder.txtsrno = (TextView) convertView
					.findViewById(R.id.txtsrno);
			holder.txtchaptername = (TextView) convertView
					.findViewById(R.id.txtchaptername);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtsrno.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
		holder.txtchaptername.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));

			// Both branches set the background, so a recycled row that was highlighted before is
			// cleared.
			if (position==selectedPostion) {
				convertView.setBackgroundColor(Color.parseColor(UserController.getInstance(convertView.getContext()).getUserSettings().getReaderPanelSelection()));
			}
			else
			{
				convertView.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_LEFT_ITEM_UNSELECTED_BGC);
			}
			holder.txtchaptername.setText(_mListofDes.get(position).getChapterName());
			holder.txtchaptername.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
			// A chapter named "All", in any case, gets a blank number. For the list ["All", "Ch1",
			// "Ch2"], the numbers are blank, 1 and 2.
			if (_mListofDes.get(position).getChapterName().equalsIgnoreCase("All")) {
				holder.txtsrno.setText(" ");
			}
			else
			{
				// Shows the row position, not a stored chapter number.
				holder.txtsrno.setText(""+position);
			}
			holder.txtsrno.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
		return convertView;
	}
	/**
	 * Does not redraw; the caller must call notifyDataSetChanged.
	 */
	public  void setSelectedPostion(int pos)
	{
		selectedPostion=pos;
	}

	static class ViewHolder {
		TextView txtchaptername,txtsrno;
	}
}
