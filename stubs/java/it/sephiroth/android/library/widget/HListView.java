// Stand-in for the HListView library's horizontal list (not served from Maven): a horizontal scroller that
// lays out one view per adapter item and keeps them in step with the adapter; members as the app calls them.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout mItems;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mItems.removeAllViews();
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        fillItems();
    }

    // One child per item; the child already at a position is handed back to getView for reuse.
    private void fillItems() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mItems.getChildCount() ? mItems.getChildAt(i) : null;
            View child = mAdapter.getView(i, old, mItems);
            if (child != old) {
                if (old != null)
                    mItems.removeViewAt(i);
                if (child.getParent() instanceof ViewGroup)
                    ((ViewGroup) child.getParent()).removeView(child);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (!(lp instanceof LinearLayout.LayoutParams))
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                mItems.addView(child, i, lp);
            }
            // Unlike the library, which turns touches into item clicks whatever the order of
            // calls, this stub sets a click listener on each child only while filling, so an item
            // click listener set after the adapter gets no clicks until the data next changes, and
            // any click listener the adapter put on a child is replaced.
            if (getOnItemClickListener() != null) {
                final int position = i;
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(v, position, mAdapter.getItemId(position));
                    }
                });
            }
        }
        while (mItems.getChildCount() > count)
            mItems.removeViewAt(mItems.getChildCount() - 1);
        updateEmptyStatus();
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public void setSelection(int position) {
        View child = mItems.getChildAt(position);
        scrollTo(child == null ? 0 : child.getLeft(), 0);
    }

    public void smoothScrollToPosition(int position) {
        View child = mItems.getChildAt(position);
        if (child != null)
            smoothScrollTo(child.getLeft(), 0);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
