/*
 * A frame holding a list of chapters that have bookmarks. The first setData call creates the
 * adapter, and later calls refill it. A tapped row is highlighted and its chapter's bookmark list
 * is passed to the registered listener. setData must come before any click, because onItemClick
 * reads the adapter and the list.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;

import java.util.ArrayList;

public class BookmarksChapterListView extends FrameLayout implements
		AdapterView.OnItemClickListener {
	private View _view;
	private LayoutInflater _inflater;
	private Context _context;

	private ArrayList<UserChapterVO> _mlist = new ArrayList<UserChapterVO>();
	private BookmarksChapterAdapter _rsAdapter;
	private ListView _mListview;
	private OnChapterItemClick _mclickListner;

	public BookmarksChapterListView(Context context) {
		super(context);
		_context = context;
		onCreateView();
	}
	public BookmarksChapterListView(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		_context = context;
		onCreateView();
	}


	public View onCreateView() {
		_inflater = (LayoutInflater) _context
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the layout is attached to this frame, and this frame is returned
		// as _view.
		_view = _inflater.inflate(R.layout.bookmarks_chapter_fragment, this);


		_mListview = (ListView) _view.findViewById(R.id.lstchapter);
		_mListview.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_LEFT_LIST_BGC);
		_mListview.setDividerHeight(0);
		// A cache colour hint of 0 is transparent, which keeps the list background while
		// scrolling.
		_mListview.setCacheColorHint(0);
		_mListview.setOnItemClickListener(this);
		return _view;
	}

	public void doSearch(String clickedData) {

	}

	public void setData(ArrayList<UserChapterVO> list) {
		_mlist = list;
		
		
		// Reusing the adapter keeps the ListView binding; the adapter's setData resets the
		// highlight to row 0.
		if (_rsAdapter != null) {
			_rsAdapter.setData(_mlist);
			_rsAdapter.notifyDataSetChanged();
		} else {
			_rsAdapter = new BookmarksChapterAdapter(_context);
			_rsAdapter.setData(_mlist);
			_mListview.setAdapter(_rsAdapter);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no listener set, a click does nothing, not even the highlight.
		if (null != _mclickListner) {
			_rsAdapter.setSelectedPostion(position);
			_rsAdapter.notifyDataSetChanged();
			// Hands the clicked chapter's bookmark list to the listener.
			_mclickListner.OnItemClick(_mlist.get(position).getBookMarkList());
		}

	}

	/**
	 * Replaces any earlier listener; passing null turns off click handling.
	 */
	public void setListner(OnChapterItemClick clickListner) {
		_mclickListner = clickListner;
	}




}
