package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Pull-to-refresh of the shelves. The shelf list sits deeper than the direct child, so the pull
 * only starts when that list (the first visible list or scroll view inside) is at its top.
 */
public class KitabooSwipeRefreshLayout extends SwipeRefreshLayout {

	public KitabooSwipeRefreshLayout(Context context) {
		super(context);
	}

	public KitabooSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canChildScrollUp() {
		View scrollable = findScrollable(this);
		if (scrollable != null) {
			return scrollable.canScrollVertically(-1);
		}
		return super.canChildScrollUp();
	}

	private View findScrollable(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof AbsListView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findScrollable((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
