/*
 * Binds each row of one contents level. A row layout is inflated only when no recycled view is
 * given, and its sub-views are cached in a TOCElementViewHolder stored in the view's tag. Each
 * bind then fills in the number, title and page label and picks colours from the current user
 * settings. Depth and selected position come from TOCBaseAdapter. The arrow frame shows only for
 * entries with children, and a click on it passes this list and the row's position to the root
 * view's OnClick.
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
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

/**
 * Tablet contents: one row per entry of a level with its number, title and page; the arrow opens
 * the entry's children in the next list, a tap on the row goes to its page.
 */
public class TOCAdapter extends TOCBaseAdapter {

	public TOCAdapter(Context context, ListView list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TOCElementViewHolder holder;
		// Settings are read on every bind, so changed colours apply as soon as rows are rebound.
		UserSettingVO settings = UserController.getInstance(cntxt).getUserSettings();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tocitemview, parent, false);
			holder = new TOCElementViewHolder();
			holder.txtViewUnitNum = (TextView) convertView.findViewById(R.id.txtViewUnitNum);
			holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
			holder.textViewTocNext = (TextView) convertView.findViewById(R.id.txtnexttoc);
			holder.txtViewPageNum = (TextView) convertView.findViewById(R.id.txtViewPageNum);
			holder.frameNext = (FrameLayout) convertView.findViewById(R.id.wrapParent);
			// The arrow's typeface and glyph are constant, so they are set once when the row is
			// created and survive recycling.
			holder.textViewTocNext.setTypeface(kitabooTypeFace);
			holder.textViewTocNext.setAllCaps(false);
			holder.textViewTocNext.setText(PlayerUIConstants.BD_TOC_ARROW_IC_TEXT);
			convertView.setTag(holder);
		} else {
			holder = (TOCElementViewHolder) convertView.getTag();
		}
		TableOfContentVO vo = _mainColl.get(position);
		// An entry without a page of its own (id below 1) borrows its first child's page id. For
		// example, a chapter with page id 0 whose first child is on page 12 shows page 12's label.
		// With no children the id stays below 1 and the label is cleared.
		int pageID = vo.getPageid();
		if (pageID < 1 && vo.getChildren().size() > 0)
			pageID = vo.getChildren().get(0).getPageid();

		// The unit number shows only at the top level (depth 0).
		holder.txtViewUnitNum.setVisibility(getDepth() == 0 ? View.VISIBLE : View.GONE);
		// Numbering is 1-based: position 0 shows "1".
		holder.txtViewUnitNum.setText("" + (position + 1));
		holder.txtViewTitle.setText(vo.getTitle().trim());
		// The label needs both a valid page id and the show_toc_folio_id resource flag. It shows
		// the page's display number from the book data, not the raw id.
		if (pageID > 0 && cntxt.getResources().getBoolean(R.bool.show_toc_folio_id))
			holder.txtViewPageNum.setText(cntxt.getResources().getString(R.string.ugc_mydata_page_label) + " "
					+ GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(pageID));
		else
			holder.txtViewPageNum.setText("");
		// rows left unselected in the newest list lie on its icon-coloured background
		boolean onIconColour = getDepth() == _rootView.getTotalDepth() - 1 && position != getSelectedPos();
		// The selected row, and every row in lists other than the newest, use the chapter-name
		// colour from the user settings.
		holder.txtViewUnitNum.setTextColor(onIconColour ? Color.WHITE : Color.parseColor(settings.getDefaultChapterNameColor()));
		holder.txtViewTitle.setTextColor(onIconColour ? Color.WHITE : Color.parseColor(settings.getDefaultChapterNameColor()));
		holder.txtViewPageNum.setTextColor(onIconColour ? Color.WHITE : Color.parseColor(settings.getmReaderDefaultPanelHighlightData()));
		holder.textViewTocNext.setTextColor(onIconColour ? Color.WHITE : PlayerUIConstants.BD_TOC_ARROW_IC_FC);
		// The selected row takes the reader panel selection colour; every other row gets the fixed
		// unselected background.
		convertView.setBackgroundColor(position == getSelectedPos()
				? Color.parseColor(settings.getReaderPanelSelection())
				: PlayerUIConstants.BD_TOC_LEFT_ITEM_UNSELECTED_BGC);

		// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without children
		// lay out alike.
		holder.frameNext.setVisibility(isNextToc(vo) ? View.VISIBLE : View.INVISIBLE);
		final View row = convertView;
		// The listener is replaced on every bind because it captures position; a recycled row
		// would otherwise report the position it was first bound to.
		holder.frameNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_rootView.OnClick(_list, row, position, 0);
			}
		});
		return convertView;
	}
}
