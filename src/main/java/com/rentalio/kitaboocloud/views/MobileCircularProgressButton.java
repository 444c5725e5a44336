/*
 * Square ring centred in the padded area of the view. It draws a faint full track, then either a
 * progress arc running clockwise from the top or a moving quarter arc. The setters only store a
 * value and invalidate, and onDraw does all the drawing. In indeterminate mode onDraw also
 * schedules its own next frame, so the spinner turns only while the view is visible and keeps
 * being drawn.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rentalio.kitaboocloud.R;

/**
 * Download ring over a book cover. setProgress takes a percentage: 1..99 draws that part of the
 * ring, 100 or more a full ring, 0 and below (the shelf's -2/-3 codes for "paused" and "update")
 * only the empty track. In indeterminate mode a quarter arc turns round instead.
 */
public class MobileCircularProgressButton extends View {

	/**
	 * Ring thickness in dp; init converts it to pixels with the screen density.
	 */
	private static final float STROKE_DP = 3f;

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mProgress;
	private boolean mIndeterminate;
	private float mStartAngle;

	public MobileCircularProgressButton(Context context) {
		super(context);
		init();
	}

	public MobileCircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MobileCircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		// White at alpha 110 of 255, so the track shows as a faint ring over the cover.
		mTrackPaint.setColor(Color.argb(110, 255, 255, 255));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		// Round caps give the progress arc rounded ends; the full-circle track has no ends and
		// keeps butt caps.
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(getResources().getColor(R.color.kitaboo_main_color));
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	public void setIndeterminateProgressMode(boolean indeterminate) {
		mIndeterminate = indeterminate;
		invalidate();
	}

	public boolean isIndeterminateProgressMode() {
		return mIndeterminate;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = mTrackPaint.getStrokeWidth();
		// The oval is inset by one stroke width on each side because the stroke is centred on the
		// oval; e.g. a 60 px square with a 6 px stroke gives a 48 px ring.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
		// A view that is too small for the inset, or not yet laid out, draws nothing.
		if (size <= 0) {
			return;
		}
		// Centres the square inside the larger dimension; e.g. 100 by 60 with a 6 px stroke gives
		// size 48, left 26 and top 6.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		mOval.set(left, top, left + size, top + size);
		canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
		if (mIndeterminate) {
			canvas.drawArc(mOval, mStartAngle, 90, false, mProgressPaint);
			// Turns 8 degrees per frame, so a full turn takes 45 frames, at least 1.35 s at 30 ms
			// each.
			mStartAngle = (mStartAngle + 8) % 360;
			// Frames are scheduled only while the view is VISIBLE, so a hidden spinner stops
			// requesting redraws until it is drawn again.
			if (getVisibility() == VISIBLE) {
				postInvalidateDelayed(30);
			}
		} else if (mProgress > 0) {
			// The sweep starts at -90 degrees (the top). For example, progress 25 sweeps 90
			// degrees, and values above 100 are capped at 360.
			canvas.drawArc(mOval, -90, 360 * Math.min(mProgress, 100f) / 100f, false, mProgressPaint);
		}
	}
}
