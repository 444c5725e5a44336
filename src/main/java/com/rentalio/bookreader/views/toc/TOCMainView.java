/*
 * Shows the table of contents as a row of ListViews, one per level, side by side in a snapping
 * horizontal scroll layout. After layout, initView loads the top-level entries into setData, which
 * either shows a "not found" message or builds the first list and selects its first row. Selecting
 * a row through OnClick closes every list deeper than the tapped one and then appends a list of
 * the row's children. onItemClick instead moves the reader to the entry's page. _rootColl holds
 * each open list's data in the same order as the list views, and _totalDepth follows its size.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class TOCMainView extends TOCBaseView{

	private HorizontalSnapLayout _scrollLayout;
	/**
	 * Data of each open list, in the same order as the ListViews inside the scroll layout; index 0
	 * is the top level.
	 */
	private ArrayList<ArrayList<TableOfContentVO>> _rootColl;
	private TextView _txtmessage;
	/**
	 * Number of open lists. It is refreshed from _rootColl each time lists are added or removed.
	 */
	private int _totalDepth;
	public TOCMainView(Context context) {
		super(context,R.layout.toc_main);
		_rootColl = new ArrayList<ArrayList<TableOfContentVO>>();
	}

	@Override
	public void initView(View _view) {
		_scrollLayout = (HorizontalSnapLayout)_view.findViewById(R.id.mainScrollView);
		_scrollLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		_txtmessage = new TextView(getContext());
		_txtmessage.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		_txtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		// Deferred until after layout, because list widths are derived from the root view's size,
		// which is zero before layout.
		_scrollLayout.post(new Runnable() {
			   @Override
			   public void run() {

				   setData(_tocHelper.getTocColl(getContext()));
			   }
			});
	}
	
	public void setData(final ArrayList<TableOfContentVO> parentVO){
		if(!parentVO.isEmpty()){
		setViewsOnNoResultFound(false);
		createListAndAddData(parentVO);
		// Child 0 is the top-level list; a tap on its first row is simulated once the list is
		// attached, so that row's children open at once.
		final ListView view = (ListView)_scrollLayout.get_internalLayout().getChildAt(0);
		view.post(new Runnable() {
			@Override
			public void run() {
				OnClick(view, null, 0, 0);
			}
		});
		}
		else
			setViewsOnNoResultFound(true);
	}
	private void createListAndAddData(ArrayList<TableOfContentVO> data){
		ListView view = new ListView(getContext());
		final TOCBaseAdapter adapter = new TOCAdapter(getContext() ,view);
		// The count before adding becomes this list's level, so the first list gets 0 and the list
		// opened under it gets 1.
		adapter.setData(this, data , _rootColl.size());
		_rootColl.add(data);
		// Runs before the new list is added, so only the newest list keeps the highlight colour
		// set just below.
		cleanBackgroundOfAllLists();
		view.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		view.setOnItemClickListener(this);
		float widthOfSidebar = getResources().getDimension(R.dimen.sidebar_width);
		// Each list takes half the root width less the sidebar width; for a 1200 px root and a 100
		// px sidebar that is 500 px.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)((_scrollLayout.getRootView().getWidth()/2) - widthOfSidebar),_scrollLayout.getRootView().getHeight());
		view.setPadding(0, 0, 0, getContext().getResources().getInteger(R.integer.toc_bottom_padding));
		view.setLayoutParams(params);
		view.setDivider(null);
		_scrollLayout.get_internalLayout().addView(view);
		adapter.setSelectedPos(0);
		view.setAdapter(adapter);
		_totalDepth = _rootColl.size();
		_scrollLayout.post(new Runnable() {
		   @Override
		   public void run() {
		   // Scrolls to the left edge of the newest list: with three lists of 500 px the target x
		   // is 1000.
		   _scrollLayout.smoothScrollTo(params.width * (_totalDepth-1), 0);
		   }
		});		
	}
	@Override
	public int getTotalDepth() {
		return _totalDepth;
	}
	
	@Override
	public void openNextLevel(final int pageid) {
		// The argument is used as the row position in the top-level list, and the tap is simulated
		// after that list's pending layout work.
		final ListView view = (ListView)_scrollLayout.get_internalLayout().getChildAt(0);
		view.post(new Runnable() {
			@Override
			public void run() {
				OnClick(view, view, pageid, 0);
			}
		});
	}
	
	
	/**
	 * Swaps this view's only child between the message and the scroll layout.
	 */
	public void setViewsOnNoResultFound(boolean noResFound) {
		if(noResFound) {
			removeAllViews();
			addView(_txtmessage);
			_txtmessage.setText(getContext().getResources().getString(R.string.toc_not_found));
		} else {
			removeAllViews();
			addView(_scrollLayout);
		}		
	}
	
	public long getTotalPagesCount() {
		return GlobalDataManager.getInstance().getPdfDoc().countPages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final TOCBaseAdapter adapter = (TOCBaseAdapter)parent.getAdapter();
		final TableOfContentVO vo = (TableOfContentVO) adapter.getItem(position);
		// Entries without a page (id below 1) fall back to their first child's page; if that is
		// still below 1, nothing happens.
		int pageID = vo.getPageid();
		if(pageID<1 && vo.getChildren().size()>0)
			pageID = vo.getChildren().get(0).getPageid();
		if(pageID>0) {
			GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true,28);
		}
	}
	
	@Override
	public void OnClick(AdapterView<?> parent, View view, int position, long id) {
		final TOCBaseAdapter adapter = (TOCBaseAdapter)parent.getAdapter();
		final TableOfContentVO vo = (TableOfContentVO) adapter.getItem(position);
		adapter.setSelectedPos(position);
		// Deeper lists are dropped first so the children list lands right after the tapped one:
		// tapping in list 0 while three lists are open removes lists 1 and 2, then adds the new
		// list as list 1.
		changeChildsAccordingToDepth(adapter.getDepth());
		if(vo.getChildren().size()>0) {
			createListAndAddData(vo.getChildren());
			// Redraws the tapped list so its new selected position shows.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void cleanBackgroundOfAllLists(){
		for(int i=0;i<_scrollLayout.get_internalLayout().getChildCount();i++) {
			_scrollLayout.get_internalLayout().getChildAt(i).setBackgroundColor(PlayerUIConstants.BD_TOC_LEFT_ITEM_UNSELECTED_BGC);
		}
	}
	
	// Removes the lists shown beyond the given depth
	private void changeChildsAccordingToDepth(int depth) {
		if(depth<_totalDepth) {
			// Views are gathered before any removal because removing while indexing would shift
			// the later children down.
			ArrayList<View> viewToRemove = new ArrayList<View>();
			for(int i=depth+1;i<_totalDepth;i++)
				viewToRemove.add(_scrollLayout.get_internalLayout().getChildAt(i));
			for(int i=0;i<viewToRemove.size();i++) {
				ListView viewList = (ListView)viewToRemove.get(i);
				TOCBaseAdapter adapter = (TOCBaseAdapter)viewList.getAdapter();
				// Drops the first open-list entry equal to this list's data, keeping _rootColl in
				// step with the views.
				_rootColl.remove(adapter.getData());
				_scrollLayout.get_internalLayout().removeView(viewList);
			}
			_totalDepth = _rootColl.size();
		}
	}
}
