/*
 * Wraps a single horizontal LinearLayout in a scroll view with the scroll bar hidden, and callers
 * place their lists in that layout through get_internalLayout. When a touch is released or
 * cancelled, onTouchEvent first lets the normal scroll handling run. It then finds the child whose
 * left edge lies closest to the current scroll offset and starts a smooth scroll to that edge.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal scroller of side-by-side lists; on release it settles on the nearest list's left edge.
 */
public class HorizontalSnapLayout extends HorizontalScrollView {

	/**
	 * The scroll view's one direct child, created in init; both constructors call init, so it is
	 * never null once construction returns.
	 */
	private LinearLayout _internalLayout;

	public HorizontalSnapLayout(Context context) {
		super(context);
		init();
	}

	public HorizontalSnapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		_internalLayout = new LinearLayout(getContext());
		_internalLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A HorizontalScrollView may hold only one direct child, so content goes into this layout
		// rather than being added to the scroll view itself.
		addView(_internalLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public LinearLayout get_internalLayout() {
		return _internalLayout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The superclass handles the drag or fling first; the snap scroll below is started only
		// after that.
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// With children whose left edges are 0, 300 and 600 and a scroll offset of 420, the
			// distances are 420, 120 and 180, so target becomes 300. On a tie the earlier child
			// wins because the test is strict; with no children, target stays 0 and the view
			// scrolls back to the start.
			int target = 0;
			int best = Integer.MAX_VALUE;
			for (int i = 0; i < _internalLayout.getChildCount(); i++) {
				int left = _internalLayout.getChildAt(i).getLeft();
				if (Math.abs(left - getScrollX()) < best) {
					best = Math.abs(left - getScrollX());
					target = left;
				}
			}
			smoothScrollTo(target, 0);
		}
		// Returns the superclass result, so the snap does not change whether the event counts as
		// consumed.
		return handled;
	}
}
