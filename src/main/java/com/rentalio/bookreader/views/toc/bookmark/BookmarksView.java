/*
 * Shows the open book's bookmarks as a chapter list beside the bookmark list of the chosen
 * chapter. initView builds both lists, and updateData first lets the base class fill chapterlist.
 * updateData then shows the first chapter's bookmarks. A tap in the chapter list reaches
 * OnItemClick, which makes those bookmarks both mShown and the adapter's data. A tap on a bookmark
 * row reads mShown at that position and moves the reader to its folio.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.BookMarkVO;

import java.util.ArrayList;

/**
 * Bookmarks of the open book: chapters ("All" first) beside the bookmarks of the chosen chapter; a
 * tap on a bookmark goes to its page.
 */
public class BookmarksView extends BookmarksBaseView implements OnChapterItemClick, AdapterView.OnItemClickListener {

	// No initializers: the base constructor calls initView and updateData before they would run.
	private BookmarksChapterListView mChapterList;
	private ListView mBookmarkList;
	private TextView mEmptyText;
	private BookmarksAdapter mAdapter;
	/**
	 * onItemClick indexes this list by row position, so it must hold the same list the adapter
	 * shows; OnItemClick sets both together.
	 */
	private ArrayList<BookMarkVO> mShown;

	public BookmarksView(Context context) {
		super(context, R.layout.bookmarks_view);
	}

	@Override
	public void initView(View view) {
		mChapterList = (BookmarksChapterListView) view.findViewById(R.id.bookmarkChapterList);
		mBookmarkList = (ListView) view.findViewById(R.id.bookmarkList);
		mEmptyText = (TextView) view.findViewById(R.id.bookmarkEmpty);
		mAdapter = new BookmarksAdapter(getContext());
		mBookmarkList.setAdapter(mAdapter);
		mBookmarkList.setOnItemClickListener(this);
		// Registers this view for chapter taps from the chapter list.
		mChapterList.setListner(this);
	}

	@Override
	public void updateData() {
		// The base class must run first, because it fills chapterlist, which the next lines read.
		super.updateData();
		mChapterList.setData(chapterlist);
		// With no chapters an empty list is passed, which clears the bookmark list instead of
		// reading index 0.
		OnItemClick(chapterlist.isEmpty() ? new ArrayList<BookMarkVO>() : chapterlist.get(0).getBookMarkList());
		// The empty message shows only when there are no chapters.
		mEmptyText.setVisibility(chapterlist.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnItemClick(ArrayList<BookMarkVO> bookmarks) {
		mShown = bookmarks;
		mAdapter.setData(bookmarks);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByDisplayNum(mShown.get(position).getFolioID(), true);
	}
}
