/*
 * Supplies one category row of the collection shelf, one BookCollectionBookView per UserBookVO.
 * The book whose preview is open shows its arrow and a border in the user's selection colour. The
 * other books get an invisible arrow and a transparent border. The group view and custom book ID
 * are handed to each new item view.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookCollectionBookView;

import java.util.ArrayList;

/**
 * Books of one category row of the collection shelf, shown in the row's horizontal list. Each item
 * is a BookCollectionBookView; the selected book (the one whose preview is open) gets the arrow
 * and the selection border.
 */
public class BookCollectionBookAdapter extends BaseAdapter {

    private final BookCollectionCategoryGroupView mGroupView;
    private final Context mContext;
    private final String mCustomBookID;
    private ArrayList<UserBookVO> mBooks = new ArrayList<UserBookVO>();
    private IBook mSelectedItem;

    public BookCollectionBookAdapter(BookCollectionCategoryGroupView groupView, Context context, String customBookID) {
        mGroupView = groupView;
        mContext = context;
        mCustomBookID = customBookID;
    }

    public void setObjects(ArrayList<UserBookVO> books) {
        // A null list becomes empty, so getCount and getView never see null.
        mBooks = books != null ? books : new ArrayList<UserBookVO>();
    }

    public void setSelectedItem(IBook book) {
        // This does not redraw the row; the caller has to call notifyDataSetChanged, as
        // closePreview does.
        mSelectedItem = book;
    }

    /**
     * Clears the selection, so no item shows the open-preview marks.
     */
    public void closePreview() {
        mSelectedItem = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBooks.size();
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
        UserBookVO book = mBooks.get(position);
        BookCollectionBookView view;
        if (convertView instanceof BookCollectionBookView) {
            view = (BookCollectionBookView) convertView;
        } else {
            // The book's state and the book are passed only when a view is created; a reused view
            // gets the new book through setData alone.
            view = new BookCollectionBookView(mContext, book.getCurrentState(), book, mGroupView, mCustomBookID);
        }
        view.setData(book, position);

        // Selection is matched by book ID, so a different instance of the same book still counts
        // as selected.
        boolean selected = mSelectedItem != null && mSelectedItem.getBookID() == book.getBookID();
        // INVISIBLE rather than GONE keeps the arrow's space, so selected and unselected items
        // line up.
        view.getArrowSelector().setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Some item layouts have no image border, so it is skipped when absent.
        if (view.getImageBorder() != null) {
            if (selected)
                view.getImageBorder().setBackgroundColor(Color.parseColor(UserController.getInstance(mContext)
                        .getUserSettings().get_bookshelf_book_selection_color()));
            else
                view.getImageBorder().setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }
}
