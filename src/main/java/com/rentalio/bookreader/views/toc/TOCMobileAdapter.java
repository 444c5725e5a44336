/*
 * Adapter for one level of table-of-contents rows, built on the base adapter's _mainColl,
 * mInflater, _rootView and _list. Rows are reused through a holder kept in the view tag. Top-level
 * rows show a 1-based unit number and a page label looked up from the book, while deeper rows show
 * the raw page id. A tap on a row's arrow frame is passed to the root view's OnClick together with
 * this adapter's list, so the view that owns the lists can open the next level.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboocloud.controller.UserController;

public  class  TOCMobileAdapter extends  TOCBaseAdapter {
	
	public  TOCMobileAdapter(Context  context, ListView list) {
		super(context, list);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TOCElementViewHolder holder = null;
		final TableOfContentVO currTocVO = _mainColl.get(position);
		if(currTocVO != null) {
			// A recycled view without a tag is a plain TextView made for a null entry below, so it
			// is discarded and a full row is inflated instead.
			if (convertView != null && convertView.getTag() == null) {
				convertView =null;
			}
			if (convertView == null)  {
				convertView = mInflater.inflate(R.layout.tocitemview, null);
				holder = new TOCElementViewHolder();
				holder.txtViewUnitNum = (TextView) convertView.findViewById(R.id.txtViewUnitNum);
				holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
				holder.textViewTocNext = (TextView) convertView.findViewById(R.id.txtnexttoc);
				holder.txtViewPageNum = (TextView)convertView.findViewById(R.id.txtViewPageNum);
				holder.frameNext = (FrameLayout)convertView.findViewById(R.id.wrapParent);
				// Colours from user settings and the arrow glyph are set only when a row is
				// inflated; recycled rows keep them through the holder.
				holder.txtViewUnitNum.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
				holder.txtViewTitle.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
				holder.txtViewPageNum.setVisibility(View.VISIBLE);
				holder.txtViewPageNum.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
				holder.textViewTocNext.setTypeface(kitabooTypeFace);
				holder.textViewTocNext.setAllCaps(false);
				holder.textViewTocNext.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
				holder.textViewTocNext.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);
				convertView.setTag(holder);
			} else {
				holder = (TOCElementViewHolder) convertView.getTag();
			}
			
			// Only the top level shows a unit number and a looked-up page label; for parents the
			// label comes from their own page id, or from the first child's when theirs is 0, and
			// a NumberFormatException gives a fixed fallback label instead of failing the row.
			if(getDepth() == 0) {
				String displayNum=null;
				if(_mainColl.get(position).getChildren().size() > 0 ){
					try {
						if(_mainColl.get(position).getParentId() > GlobalDataManager.getInstance().getPdfDoc().countPages()) {
							displayNum = "test";
						}
						else if(_mainColl.get(position).getPageid() != 0 ) {
							displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(_mainColl.get(position).getPageid());
						}
						else if(_mainColl.get(position).getChildren().size()>0 )
							displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(_mainColl.get(position).getChildren().get(0).getPageid());
					} catch (NumberFormatException exception){
						displayNum = "test";
					}
				}
				else {
					// Leaf rows look up their own page id, with the same fallback label on
					// NumberFormatException.
					try {
						displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(_mainColl.get(position).getPageid());
					} catch (NumberFormatException exception){
						displayNum = "test";
					}
				}
				holder.txtViewUnitNum.setVisibility(View.VISIBLE);
				// Positions are 0-based, so the first row shows 1.
				holder.txtViewUnitNum.setText(""+ (position+1));
				holder.txtViewPageNum.setText("Page : " + displayNum);
			}
			else {
				holder.txtViewUnitNum.setVisibility(View.GONE);
				// Deeper levels show the stored page id with no display-number lookup.
				holder.txtViewPageNum.setText("Page : " +_mainColl.get(position).getPageid());
			}
			holder.txtViewTitle.setText((_mainColl.get(position).getTitle().trim()));
			convertView.setBackgroundColor(Color.RED);
		} else {
			convertView = new TextView(cntxt);
			convertView.setTag(null);
		}
		
		// The arrow frame is shown only when isNextToc reports another level for this entry.
		if(!isNextToc(currTocVO))
			holder.frameNext.setVisibility(View.INVISIBLE);
		else 
			holder.frameNext.setVisibility(View.VISIBLE);
		
		// Final copy of the row so the listener below can pass it.
		final View finalView = convertView;
		holder.frameNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the adapter's own list as the parent, so OnClick reads this adapter back
				// through getAdapter and selects this position.
				_rootView.OnClick(_list, finalView, position, 0);
			}
		});

		return convertView;
	}
}
