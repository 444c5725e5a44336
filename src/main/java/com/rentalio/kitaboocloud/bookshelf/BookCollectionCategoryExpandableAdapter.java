package com.rentalio.kitaboocloud.bookshelf;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.rentalio.kitaboocloud.KitabooBookCollectionActivity;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookCollectionPreviewLayout;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;

import java.util.ArrayList;

/**
 * Rows of the collection shelf: one group per category (a BookCollectionCategoryGroupView with
 * the category's books in a horizontal list). The group whose book is selected has one child, the
 * BookCollectionPreviewLayout of that book; no other group has children.
 */
public class BookCollectionCategoryExpandableAdapter extends BaseExpandableListAdapter implements SearchBookshelfListener {

    /**
     * The book last selected in the preview (an inner book of a collection once the preview picks
     * one). The preview sets it directly when its Open/Download button is pressed.
     */
    public IBook mSelBook;

    private ExpandableListView mListView;
    private final String mCustomBookID;
    private KitabooBookCollectionActivity mActivity;
    private ArrayList<UserCategoryVO> mCategories = new ArrayList<UserCategoryVO>();
    // Categories last handed in by the activity; the row search filters these.
    private ArrayList<UserCategoryVO> mAllCategories = mCategories;
    private final SparseArray<BookCollectionCategoryGroupView> mGroupViews = new SparseArray<BookCollectionCategoryGroupView>();
    private int mSelectedGroupPosition = -1;
    private IBook mRootSelBook;
    private BookCollectionPreviewLayout mPreview;
    private IBook mPreviewBook;

    /**
     * The list view may still be null here (the shelf builds the adapter before its layout); it is
     * then taken from the first getGroupView call.
     */
    public BookCollectionCategoryExpandableAdapter(ExpandableListView listView, String customBookID) {
        mListView = listView;
        mCustomBookID = customBookID;
    }

    public void setData(ArrayList<UserCategoryVO> categories, KitabooBookCollectionActivity activity) {
        mActivity = activity;
        mCategories = categories != null ? categories : new ArrayList<UserCategoryVO>();
        mAllCategories = mCategories;
        if (mSelectedGroupPosition >= mCategories.size())
            setSelectedPosition(-1, null);
        notifyDataSetChanged();
    }

    public int getSelectedGroupPosition() {
        return mSelectedGroupPosition;
    }

    /**
     * Selects a book of a group (its preview becomes the group's child), or clears the selection
     * with (-1, null).
     */
    public void setSelectedPosition(int groupPosition, IBook book) {
        if (groupPosition < 0 || book == null) {
            mSelectedGroupPosition = -1;
            mRootSelBook = null;
            mSelBook = null;
        } else {
            mSelectedGroupPosition = groupPosition;
            mRootSelBook = book;
            mSelBook = book;
            if (mPreview == null || mPreviewBook != book)
                buildPreview(book);
        }
        notifyDataSetChanged();
    }

    public void setRootSelectedBook(IBook book) {
        mRootSelBook = book;
        if (mPreview != null && book != null)
            mPreview.setRootBook(book);
    }

    public void setInnerSelectedBook(IBook book) {
        mSelBook = book;
    }

    public IBook getmSelBook() {
        return mSelBook;
    }

    /**
     * Closes the open preview: its group collapses and no book stays selected.
     */
    public void hidePreviewLayout() {
        if (mSelectedGroupPosition >= 0 && mListView != null)
            mListView.collapseGroup(mSelectedGroupPosition);
        setSelectedPosition(-1, null);
    }

    /**
     * Shows the size of a finished download in the open preview and redraws the rows.
     */
    public void invalidatePreviewLayout(String fileSize) {
        if (mPreview != null && fileSize != null && !fileSize.isEmpty()) {
            mPreview.setFileSizeVisibility(fileSize);
            mPreview.invalidate();
        }
        notifyDataSetChanged();
    }

    public void stateUpdated(BookState state, IBook book) {
        if (mPreview != null)
            mPreview.stateUpdated(state, book);
    }

    public void notifyChildListAdapter() {
        if (mPreview != null)
            mPreview.notifyInnerLisAdapter();
    }

    public void clearSearchText() {
        BookCollectionCategoryGroupView.clearSearchText();
    }

    public void updatePermissionInPreview(int requestCode, String[] permissions, int[] grantResults) {
        if (mPreview != null)
            mPreview.updatePermissionInPreview(requestCode, permissions, grantResults);
    }

    /**
     * Starts the download of a book through the preview's Open/Download button; a preview for the
     * book is made first when none is open for it.
     */
    public void initiateDownload(UserBookVO book, int position) {
        if (mPreview == null || mPreviewBook != book)
            buildPreview(book);
        if (mPreview != null)
            mPreview.initiateDownload(book, position);
    }

    private void buildPreview(IBook book) {
        Context context = mActivity != null ? mActivity : (mListView != null ? mListView.getContext() : null);
        if (!(context instanceof KitabooBookCollectionActivity))
            return;
        mPreview = new BookCollectionPreviewLayout(context, this, mCustomBookID);
        mPreviewBook = book;
        mPreview.initView((KitabooBookCollectionActivity) context, book);
        mPreview.selectBookForInfo(book);
    }

    /**
     * Row search: books whose title, author, ISBN or collection title hold the text; an empty box
     * shows every category again.
     */
    @Override
    public void searchBookshelf(BookshelfEditSerach searchBox) {
        String text = searchBox.getText().toString().trim().toLowerCase();
        ArrayList<UserCategoryVO> result = new ArrayList<UserCategoryVO>();
        if (text.isEmpty()) {
            result = mAllCategories;
        } else {
            for (UserCategoryVO category : mAllCategories) {
                ArrayList<UserBookVO> books = new ArrayList<UserBookVO>();
                for (UserBookVO book : category.getCategoryBooks()) {
                    if (matches(book, text))
                        books.add(book);
                }
                if (!books.isEmpty()) {
                    UserCategoryVO found = new UserCategoryVO();
                    category.clone(found);
                    found.setCategoryBooks(books);
                    result.add(found);
                }
            }
        }
        if (mSelectedGroupPosition >= 0 && mListView != null)
            mListView.collapseGroup(mSelectedGroupPosition);
        mSelectedGroupPosition = -1;
        mRootSelBook = null;
        mSelBook = null;
        mCategories = result;
        notifyDataSetChanged();
    }

    private static boolean matches(IBook book, String text) {
        return contains(book.getBookTitle(), text) || contains(book.getAuthorName(), text)
                || contains(book.getBookISBN(), text) || contains(book.getBookCollectionTitle(), text);
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    @Override
    public int getGroupCount() {
        return mCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupPosition == mSelectedGroupPosition && mPreview != null ? 1 : 0;
    }

    @Override
    public UserCategoryVO getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mSelBook;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (mListView == null && parent instanceof ExpandableListView)
            mListView = (ExpandableListView) parent;
        BookCollectionCategoryGroupView view = mGroupViews.get(groupPosition);
        if (view == null) {
            view = new BookCollectionCategoryGroupView(parent.getContext(), this, this, mListView, mCustomBookID, groupPosition);
            mGroupViews.put(groupPosition, view);
        }
        view.setData(mCategories, groupPosition, groupPosition == mSelectedGroupPosition ? mRootSelBook : null, isExpanded);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return mPreview;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
