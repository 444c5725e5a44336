package com.rentalio.kitaboocloud.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookView;

import java.util.ArrayList;

/**
 * Books of one category grid (ExpandableHeightGridView), one BookView each. In edit (delete) mode
 * a tap on a book asks to delete it instead of opening it; the grid reads that from the flag.
 */
public class BaseGridAdapter extends BaseAdapter {

    private ArrayList<? extends IBook> mBooks = new ArrayList<IBook>();
    private boolean mEditmode;

    public void setData(ArrayList<? extends IBook> books) {
        mBooks = books != null ? books : new ArrayList<IBook>();
    }

    public void setEditmode(boolean editmode) {
        mEditmode = editmode;
    }

    public boolean isEditmode() {
        return mEditmode;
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
        BookView view = convertView instanceof BookView ? (BookView) convertView : new BookView(parent.getContext());
        view.setData(mBooks.get(position), position);
        return view;
    }
}
