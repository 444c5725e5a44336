/*
 * Animates a view's layout height between 0 and a fixed height over a set duration, and listens to
 * itself so that a closing run ends with the view GONE and the optional end action runs
 * afterwards. In open mode the constructor already collapses the view to height 0 and makes it
 * visible, before the first frame. Each frame, applyTransformation writes the scaled height into
 * the view's layout params.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens (mode 0: height 0 to the given height) or closes (mode 1: the given height to 0, then
 * GONE) a shelf panel. The end action, if any, runs once the animation has finished.
 */
public class BookShelfAnimation extends Animation implements Animation.AnimationListener {

	public static final int MODE_OPEN = 0;
	public static final int MODE_CLOSE = 1;

	private final Runnable mEndAction;
	private final View mView;
	private final int mMode;
	private final int mHeight;

	public BookShelfAnimation(Context context, Runnable endAction, View view, int duration, int mode, int height) {
		mEndAction = endAction;
		mView = view;
		mMode = mode;
		mHeight = height;
		setDuration(duration);
		setAnimationListener(this);
		if (mMode == MODE_OPEN) {
			setHeight(0);
			mView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Opening follows the interpolated time and closing follows its complement; e.g. height
		// 400 at interpolatedTime 0.25 gives 100 when opening and 300 when closing.
		float fraction = mMode == MODE_OPEN ? interpolatedTime : 1f - interpolatedTime;
		setHeight((int) (mHeight * fraction));
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the framework that the animation changes the view's bounds, since each frame sets
		// a new height.
		return true;
	}

	private void setHeight(int height) {
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		// A view without layout params, e.g. one not yet added to a parent, keeps its height.
		if (params != null) {
			params.height = height;
			mView.setLayoutParams(params);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The view is hidden only after the height has reached 0, so the closed panel takes no
		// space.
		if (mMode == MODE_CLOSE) {
			mView.setVisibility(View.GONE);
		}
		if (mEndAction != null) {
			mEndAction.run();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
