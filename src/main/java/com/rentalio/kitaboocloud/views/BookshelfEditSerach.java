/*
 * EditText that turns a tap on one of its compound drawables into a callback. When the finger
 * lifts, onTouchEvent asks findTappedDrawable which edge drawable lies under the point. If there
 * is one, the field's own touch handling is cancelled and the side is reported to the listener.
 * All other touches reach the EditText as usual, and without a listener the field acts like a
 * plain EditText.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Search box of the shelves: a tap on one of its compound drawables (e.g. the clear icon on the
 * right) is reported to the DrawableClickListener instead of moving the cursor.
 */
public class BookshelfEditSerach extends EditText {

	private DrawableClickListener mClickListener;

	public BookshelfEditSerach(Context context) {
		super(context);
	}

	public BookshelfEditSerach(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookshelfEditSerach(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift is checked, so the press that began on the drawable still reaches the
		// EditText until it ends.
		if (mClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			DrawableClickListener.DrawablePosition target = findTappedDrawable((int) event.getX(), (int) event.getY());
			if (target != null) {
				// The lift is turned into a cancel before the EditText sees it, so the press it
				// began on ACTION_DOWN ends without being taken as a tap on the text.
				event.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(event);
				mClickListener.onClick(target);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/** The drawable under the touch point (a little slack around it), or null. */
	private DrawableClickListener.DrawablePosition findTappedDrawable(int x, int y) {
		// The array order is left, top, right, bottom, but the checks run right, left, top,
		// bottom. Where zones overlap, e.g. in a corner, the right drawable wins.
		Drawable[] drawables = getCompoundDrawables();
		// Adds 8 dp of extra hit area, e.g. 24 px at density 3.
		int slack = (int) (8 * getResources().getDisplayMetrics().density);
		int width = getWidth();
		int height = getHeight();
		if (drawables[2] != null) {
			Rect bounds = drawables[2].getBounds();
			// The zone starts at the icon's left edge minus the slack. For example, a 400 px field
			// with 10 px right padding and a 48 px icon at density 2 reacts from x = 400 - 10 - 48
			// - 16 = 326.
			if (x >= width - getPaddingRight() - bounds.width() - slack) {
				return DrawableClickListener.DrawablePosition.RIGHT;
			}
		}
		if (drawables[0] != null) {
			Rect bounds = drawables[0].getBounds();
			if (x <= getPaddingLeft() + bounds.width() + slack) {
				return DrawableClickListener.DrawablePosition.LEFT;
			}
		}
		if (drawables[1] != null) {
			Rect bounds = drawables[1].getBounds();
			if (y <= getPaddingTop() + bounds.height() + slack) {
				return DrawableClickListener.DrawablePosition.TOP;
			}
		}
		if (drawables[3] != null) {
			Rect bounds = drawables[3].getBounds();
			if (y >= height - getPaddingBottom() - bounds.height() - slack) {
				return DrawableClickListener.DrawablePosition.BOTTOM;
			}
		}
		return null;
	}
}
