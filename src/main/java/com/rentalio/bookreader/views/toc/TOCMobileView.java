/*
 * Shows the table of contents on phones as a vertical, scrollable tree of nested
 * ExpandingViewGroup rows instead of side-by-side lists. initView adds one group per top-level
 * entry. Each group keeps its own row in _container and creates groups for its children in
 * _childContainer only when expanded. Tapping the arrow frame toggles those children, indenting
 * each level further. Tapping the group body sends the reader to the entry's page and closes the
 * hosting activity. getView builds a row, and returnHolderForView finds and styles the row's
 * subviews.
 */
package com.rentalio.bookreader.views.toc;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class TOCMobileView extends TOCBaseView{

	private ArrayList<ArrayList<TableOfContentVO>> _rootColl;
	private TextView _txtmessage;
	private int _totalDepth;
	private ScrollView _scrollRoot;
	private LinearLayout _expandableRoot;
	/**
	 * Icon font for the arrow glyphs; loaded in initView before any row is built, since every
	 * holder applies it.
	 */
	private Typeface kitabooTypeFace;
	private Context mContext;
	public TOCMobileView(Context context) {
		super(context,R.layout.toc_mobile);
		_rootColl = new ArrayList<ArrayList<TableOfContentVO>>();
		// Kept for the toast shown when a page is not in the book.
		mContext = context;
	}

	@Override
	public void initView(View view) {
		kitabooTypeFace= Typefaces.get(getContext(), getContext().getResources().getString(R.string.kitaboo_font_file_name));
		ArrayList<TableOfContentVO> parentColl = _tocHelper.getTocColl(getContext());
		// The layout's first child is taken as the scroll view.
		_scrollRoot = (ScrollView)((ViewGroup)view).getChildAt(0);
		_expandableRoot = (LinearLayout)view.findViewById(R.id.expandListContainer);
		for(int i=0;i<parentColl.size();i++) {
			// Top-level groups use depth 0, so no indent; index i shows as unit number i+1.
			ExpandingViewGroup groupParent  = new  ExpandingViewGroup(getContext(),0);
			groupParent.setData(parentColl.get(i), i);
			_expandableRoot.addView(groupParent);
		}
	}

	/**
	 * One table-of-contents entry: its row sits in _container, and groups for its children are
	 * created in _childContainer only when it is expanded. The group listens to clicks on itself
	 * and on its row's arrow frame.
	 */
	public class ExpandingViewGroup extends LinearLayout implements View.OnClickListener{

		private LinearLayout _container;
		private LinearLayout _childContainer;
		private int _depth;
		private TableOfContentVO _data;
		private boolean _isExpanded = false;
		private boolean _canExpand = false;
		/**
		 * Set on the child container so that adding and removing child groups is animated.
		 */
		private LayoutTransition mTransitioner = new LayoutTransition();
		public ExpandingViewGroup(Context context,int depth) {
			super(context);
			_depth = depth;
			setOrientation(LinearLayout.VERTICAL);
			setOnClickListener(this);
			_container = new LinearLayout(getContext());
			_container.setOrientation(LinearLayout.VERTICAL);
			_childContainer = new LinearLayout(getContext());
			_childContainer.setOrientation(LinearLayout.VERTICAL);
			addView(_container);
			addView(_childContainer);
			
			_childContainer.setLayoutTransition(mTransitioner);
			setupCustomAnimations();
		}
		/**
		 * Replaces the appear and disappear animations with vertical slides; the heights and
		 * offsets they use are read once, when the constructor calls this.
		 */
		private void setupCustomAnimations() {
			 ObjectAnimator animIn = ObjectAnimator.ofFloat
				        (null, "translationY", -_childContainer.getMeasuredHeight(),
				                _container.getTranslationY()).
				                setDuration(mTransitioner.getDuration(LayoutTransition.APPEARING));
			 mTransitioner.setAnimator(LayoutTransition.APPEARING, animIn);

			 ObjectAnimator animOut = ObjectAnimator.ofFloat
				        (null, "translationY", _container.getTranslationY(),
				                -_childContainer.getMeasuredHeight()).
				        setDuration(mTransitioner.getDuration(LayoutTransition.DISAPPEARING));
			 mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);
		}
		

		public void setData(TableOfContentVO data, int index) {
			_data = data;
			// Passing no convertView always inflates a new row, and its holder comes back in the
			// tag.
			LinearLayout view = (LinearLayout)getView(data,index,null);
			TOCElementViewHolder holder = (TOCElementViewHolder) view.getTag();
			holder.frameNext.setOnClickListener(this);
			View mainTocRootLayout = view.findViewById(R.id.mainTocRootLayout);
			// Each level indents by 50 px, so a depth-2 entry gets 100 px of left padding.
			mainTocRootLayout.setPadding(_depth*50, 0, 0, 0);
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A 1 px bottom margin separates rows.
			params.bottomMargin = 1;
			view.setLayoutParams(params);
			_container.addView(view);
		}

		@Override
		public void onClick(View v) {
			// Clicks on the group body carry the group's own id; clicks on the arrow frame carry
			// R.id.wrapParent.
			if(v.getId() == getId()) {
				int pageID = _data.getPageid();
				// As in the side-by-side view, an entry without a page uses its first child's
				// page.
				if(pageID<1 && _data.getChildren().size()>0)
					pageID = _data.getChildren().get(0).getPageid();
				if(pageID>0) {
					// Jumps only to page ids the book's page collection holds, then finishes the
					// hosting activity; any other id shows a toast and the screen stays open.
					if( GlobalDataManager.getInstance().getLocalBookData().getPageCollPageID().contains(pageID)) {
						GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 29);
						((Activity)getContext()).finish();
					} else {
						DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.resource_not_available),Toast.LENGTH_LONG,Gravity.CENTER);
					}
				}	
			} else if(v.getId() == R.id.wrapParent) {
				if(_data.getChildren().size()>0) {
					// A new holder is looked up from the row inside _container; this also
					// reapplies its colours and resets the arrow to the down glyph before the
					// branch below sets it.
					TOCElementViewHolder holder = returnHolderForView(_container);
					// An empty child container means collapsed, so this tap expands.
					if(_childContainer.getChildCount() == 0) {
						holder.textViewTocNext.setText(PlayerUIConstants.UP_ARROW_IC_TEXT);
						holder.selectionIndicator.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
						for(int i=0;i<_data.getChildren().size();i++) {
							// Children are built anew on each expansion, one level deeper than
							// this group.
							ExpandingViewGroup groupParent  = new  ExpandingViewGroup(getContext(),_depth+1);
							groupParent.setData(_data.getChildren().get(i), i);
							_childContainer.addView(groupParent);
						}
					}
					else {
						// Collapsing discards the child groups, so any expansions below them are
						// lost.
						_childContainer.removeAllViews();
						holder.textViewTocNext.setText(PlayerUIConstants.DOWN_ARROW_IC_TEXT);
						holder.selectionIndicator.setBackgroundColor(Color.TRANSPARENT);
					}
					
				}
			}
		}	
	}
	
	@Override
	public int getTotalDepth() {
		return _totalDepth;
	}
	
	@Override
	public void openNextLevel(final int pageid) {
		
	}
	
	/**
	 * Builds one row, reusing convertView through its holder tag as the adapter does; the
	 * top-level case is chosen by a parent id of 0 rather than by depth.
	 */
	public View getView(final TableOfContentVO currTocVO, final int position, View convertView) {
		TOCElementViewHolder holder= null;
		if(currTocVO != null) {
			if (convertView != null && convertView.getTag() == null) {
				convertView =null;
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tocitemview, null);
				holder =  returnHolderForView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TOCElementViewHolder) convertView.getTag();
			}

			if(currTocVO.getParentId() == 0) {
				String displayNum=null;
				// A parent's label comes from its own page id, or from its first child's when its
				// own is 0; a NumberFormatException gives a fixed fallback label.
				if(currTocVO.getChildren().size() > 0 ){
					try {
						if(currTocVO.getParentId() > GlobalDataManager.getInstance().getPdfDoc().countPages()) {
							displayNum = "test";
						}
						else if(currTocVO.getPageid() != 0 ) {
							displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(currTocVO.getPageid());
						}
						else if(currTocVO.getChildren().size()>0 )
							displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(currTocVO.getChildren().get(0).getPageid());
					} catch (NumberFormatException exception){
						displayNum = "test";
					}
					holder.txtViewUnitNum.setVisibility(View.VISIBLE);
					holder.txtViewUnitNum.setText(""+ (position+1));
					// The show_toc_folio_id flag decides whether any page label is shown; when it
					// is off the label is emptied.
					if(getResources().getBoolean(R.bool.show_toc_folio_id)) 
						holder.txtViewPageNum.setText("Page " + displayNum);
					else holder.txtViewPageNum.setText("");
				} else {
					// Top-level entries without children look up their own page id.
					displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(currTocVO.getPageid());
					if(getResources().getBoolean(R.bool.show_toc_folio_id)) 
						holder.txtViewPageNum.setText("Page " + displayNum);
					else holder.txtViewPageNum.setText("");
				}
			}
			else {
				// INVISIBLE keeps the unit number's space, so child titles stay aligned with each
				// other.
				holder.txtViewUnitNum.setVisibility(View.INVISIBLE);
				if(getResources().getBoolean(R.bool.show_toc_folio_id)) 
					holder.txtViewPageNum.setText(getContext().getResources().getString(R.string.ugc_mydata_page_label) +GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(currTocVO.getPageid()));
				else 
					holder.txtViewPageNum.setText("");
			}
			holder.txtViewTitle.setText((currTocVO.getTitle().trim()));
		} else {
			convertView = new TextView(getContext());
			convertView.setTag(null);
		}

		// The arrow is shown only for entries that have children.
		if((currTocVO.getChildren().size())==0)
			holder.frameNext.setVisibility(View.INVISIBLE);
		else 
			holder.frameNext.setVisibility(View.VISIBLE);
		return convertView;
	}
	
	/**
	 * Page count of the open PDF document.
	 */
	public long getTotalPagesCount() {
		return GlobalDataManager.getInstance().getPdfDoc().countPages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
	}
	
	@Override
	public void OnClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * Row subviews found once per row and kept in its tag.
	 */
	class  TOCElementViewHolder {
		TextView txtViewUnitNum;
		TextView txtViewTitle;
		TextView textViewTocNext;
		TextView txtViewPageNum;
		FrameLayout frameNext;
		View selectionIndicator;
		View divider;
	}
	
	/**
	 * Looks up a row's subviews and applies colours from user settings and the icon font; the
	 * arrow starts as the down glyph, the collapsed state, and each call reapplies all of these
	 * styles.
	 */
	private TOCElementViewHolder returnHolderForView(View convertView) {
		TOCElementViewHolder holder = new TOCElementViewHolder();
		holder.txtViewUnitNum = (TextView) convertView.findViewById(R.id.txtViewUnitNum);
		holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
		holder.textViewTocNext = (TextView) convertView.findViewById(R.id.txtnexttoc);
		holder.txtViewPageNum = (TextView)convertView.findViewById(R.id.txtViewPageNum);
		holder.frameNext = (FrameLayout)convertView.findViewById(R.id.wrapParent);
		holder.selectionIndicator = convertView.findViewById(R.id.selectedview);
		holder.divider = convertView.findViewById(R.id.divider);
		holder.txtViewUnitNum.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getDefaultChapterNameColor()));
		holder.txtViewTitle.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getDefaultChapterNameColor()));
		holder.selectionIndicator.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		holder.divider.setBackgroundColor(getResources().getColor(R.color.toc_divider_color));
		holder.txtViewPageNum.setVisibility(View.VISIBLE);
		holder.txtViewPageNum.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
		holder.textViewTocNext.setTypeface(kitabooTypeFace);
		holder.textViewTocNext.setAllCaps(false);
		holder.textViewTocNext.setText(PlayerUIConstants.DOWN_ARROW_IC_TEXT);
		holder.textViewTocNext.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_color()));
		return holder;
	}
}
