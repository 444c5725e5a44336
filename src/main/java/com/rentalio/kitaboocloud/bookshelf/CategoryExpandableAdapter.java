/*
 * Feeds the grid shelf's expandable category list. Each group row shows a category name with its
 * book count. Its single child is an ExpandableHeightGridView holding the category's books.
 * setData replaces the categories and the edit flag together, and every grid built afterwards
 * receives that flag and the delete listener.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;

import java.util.ArrayList;

/**
 * Category list of the grid shelf: each group is a category name, its one child the category's
 * books in an ExpandableHeightGridView (shown at full height inside the list).
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    private ArrayList<UserCategoryVO> mCategories = new ArrayList<UserCategoryVO>();
    private boolean mEditmode;
    /**
     * Handed to every category grid, so that a delete request from any grid reaches the same
     * listener.
     */
    private final OnDeleteActionListner mDeleteActionListner;

    public CategoryExpandableAdapter(OnDeleteActionListner deleteActionListner) {
        mDeleteActionListner = deleteActionListner;
    }

    public void setData(ArrayList<UserCategoryVO> categories, boolean editmode) {
        mCategories = categories != null ? categories : new ArrayList<UserCategoryVO>();
        // The edit flag is set along with the data so that grids redrawn by notifyDataSetChanged
        // pick it up.
        mEditmode = editmode;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every category has exactly one child, its grid, even when it holds no books.
        return 1;
    }

    @Override
    public UserCategoryVO getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    /**
     * The child is the same category object as the group, since the grid needs the whole category.
     */
    @Override
    public UserCategoryVO getChild(int groupPosition, int childPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mCategories.get(groupPosition).getCategoryId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mCategories.get(groupPosition).getCategoryId();
    }

    /**
     * The IDs come from getCategoryId, so expansion follows a category even if its position
     * changes after setData.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_category_list_item, parent, false);
        UserCategoryVO category = mCategories.get(groupPosition);
        ((TextView) view.findViewById(R.id.categoryName)).setText(category.getCatagoryName() + " (" + category.getNoOfBooks() + ")");
        // INVISIBLE keeps the shade's space, so rows keep the same layout whether expanded or not.
        view.findViewById(R.id.categoryShade).setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a grid; otherwise a new one is made.
        ExpandableHeightGridView grid = convertView instanceof ExpandableHeightGridView
                ? (ExpandableHeightGridView) convertView : new ExpandableHeightGridView(parent.getContext());
        UserCategoryVO category = mCategories.get(groupPosition);
        // Expanded mode lets the grid take its full height inside the scrolling list instead of
        // scrolling on its own.
        grid.setExpanded(true);
        grid.setNumColumns(android.widget.GridView.AUTO_FIT);
        // AUTO_FIT works out the column count from the list width divided by this fixed column
        // width, read from book_thumbnail_item_height.
        grid.setColumnWidth((int) parent.getResources().getDimension(R.dimen.book_thumbnail_item_height));
        grid.setCategoryID(category.getCategoryId());
        // The grid gets the books, this adapter, the edit flag and the delete listener, so taps in
        // edit mode can ask to delete.
        grid.setBookColl(category.getCategoryBooks(), this, mEditmode, mDeleteActionListner);
        return grid;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
