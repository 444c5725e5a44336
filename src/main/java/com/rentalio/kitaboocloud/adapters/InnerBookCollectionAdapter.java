/*
 * Supplies the book rows of a collection's horizontal list in the preview. Each row is a
 * BookCollectionInnerBookView, given the book, its position and whether it is the selected one.
 */
package com.rentalio.kitaboocloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookCollectionInnerBookView;
import com.rentalio.kitaboocloud.views.BookCollectionPreviewLayout;

import java.util.ArrayList;

/**
 * The books of a collection in the horizontal list of the collection preview. A row tap goes to
 * the preview (initiatePreviewOpen); the selected book is highlighted.
 */
public class InnerBookCollectionAdapter extends BaseAdapter {

	private final ArrayList<IBook> mBooks;
	private final Context mContext;
	private final BookCollectionPreviewLayout mPreview;
	private final String mCustomBookID;
	/**
	 * Null means no row is highlighted.
	 */
	private IBook mSelectedItem;

	public InnerBookCollectionAdapter(ArrayList<IBook> books, Context context, BookCollectionPreviewLayout preview,
			String customBookID) {
		mBooks = books;
		mContext = context;
		mPreview = preview;
		mCustomBookID = customBookID;
	}

	public void setSelectedItem(IBook book) {
		mSelectedItem = book;
		// Redraws the rows so the highlight moves at once.
		notifyDataSetChanged();
	}

	public IBook getSelectedItem() {
		return mSelectedItem;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
		return mBooks == null ? 0 : mBooks.size();
	}

	@Override
	public IBook getItem(int position) {
		return mBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mBooks.get(position).getBookID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookCollectionInnerBookView row;
		// A recycled view is reused only if it is already a BookCollectionInnerBookView; otherwise
		// a new row is built with the preview and custom ID.
		if (convertView instanceof BookCollectionInnerBookView) {
			row = (BookCollectionInnerBookView) convertView;
		} else {
			row = new BookCollectionInnerBookView(mContext, mPreview, mCustomBookID);
		}
		IBook book = getItem(position);
		// Selection is matched by book ID, not by identity, so an equal book from a reloaded list
		// still shows as selected.
		boolean selected = mSelectedItem != null && mSelectedItem.getBookID() == book.getBookID();
		row.setData(book, position, selected);
		return row;
	}
}
