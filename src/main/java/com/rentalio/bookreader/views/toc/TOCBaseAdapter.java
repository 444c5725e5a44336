/*
 * Holds one contents level: its entries, its depth in the tree, the selected row and the root view
 * that opens deeper levels. Subclasses supply getView. setData must run before rows are bound,
 * because TOCAdapter.getView reads _rootView, which stays null until then. Count, item and id map
 * directly onto positions in _mainColl.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.iconify.Typefaces;

import java.util.ArrayList;

/**
 * Adapter of one level of the contents tree, shown in _list; _rootView is the contents view that
 * opens the next level.
 */
public abstract class TOCBaseAdapter extends BaseAdapter {

	protected ArrayList<TableOfContentVO> _mainColl = new ArrayList<TableOfContentVO>();
	protected LayoutInflater mInflater;
	protected Typeface kitabooTypeFace;
	protected Context cntxt;
	protected TOCBaseView _rootView;
	protected ListView _list;
	/**
	 * Level of this list in the tree; 0 is the top level.
	 */
	private int _depth;
	/**
	 * -1 means no row is selected, since no position equals it.
	 */
	private int _selectedPos = -1;

	public TOCBaseAdapter(Context context, ListView list) {
		cntxt = context;
		_list = list;
		mInflater = LayoutInflater.from(context);
		// The font named in resources is loaded once per adapter; TOCAdapter uses it for the arrow
		// glyph.
		kitabooTypeFace = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
	}

	public void setData(TOCBaseView rootView, ArrayList<TableOfContentVO> data, int depth) {
		_rootView = rootView;
		// The list is stored as given, not copied, so later changes by the caller appear after
		// notifyDataSetChanged.
		_mainColl = data;
		_depth = depth;
	}

	public ArrayList<TableOfContentVO> getData() {
		return _mainColl;
	}

	public int getDepth() {
		return _depth;
	}

	public int getSelectedPos() {
		return _selectedPos;
	}

	public void setSelectedPos(int pos) {
		_selectedPos = pos;
	}

	/** True when the entry has a level below it. */
	public boolean isNextToc(TableOfContentVO vo) {
		return vo != null && vo.getChildren().size() > 0;
	}

	@Override
	public int getCount() {
		return _mainColl.size();
	}

	@Override
	public Object getItem(int position) {
		return _mainColl.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is simply its position.
		return position;
	}

	/**
	 * Cached sub-views of one row, kept in the row view's tag so that rebinding skips
	 * findViewById.
	 */
	protected static class TOCElementViewHolder {
		TextView txtViewUnitNum;
		TextView txtViewTitle;
		TextView textViewTocNext;
		TextView txtViewPageNum;
		FrameLayout frameNext;
	}
}
