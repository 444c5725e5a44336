/*
 * Draws a progress ring over the button by overriding onDraw, and otherwise leaves the normal
 * Button drawing alone. setProgress and setIndeterminateProgressMode store state and invalidate;
 * onDraw reads that state through isShowingProgress to choose between the ring and the text.
 * setProgress and setCompleteText both put the complete text in once progress reaches 100, so
 * either may be called first. In indeterminate mode onDraw schedules its own next frame, so the
 * arc keeps turning with no outside calls.
 */
package com.rentalio.kitaboocloud.views.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.rentalio.kitaboocloud.R;

/**
 * Open/Download button of the previews. Progress 0 and below shows the button with its text
 * (Download/Resume); 1..99 replaces it by a progress ring; 100 and more shows the complete text
 * (Open/Play) when one was set. In indeterminate mode (waiting in the queue) a turning arc is
 * drawn instead of the text.
 */
public class CircularProgressButton extends Button {

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mProgress;
	private boolean mIndeterminate;
	private float mStartAngle;
	private String mCompleteText;

	public CircularProgressButton(Context context) {
		super(context);
		init();
	}

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The stroke is 3dp in pixels, for example 9 px at density 3, and both paints share it so
		// the arc lies exactly on the track.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		mTrackPaint.setColor(Color.LTGRAY);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(getResources().getColor(R.color.kitaboo_main_color));
	}

	public void setProgress(float progress) {
		mProgress = progress;
		// Below 100 the text is left unchanged; while the ring shows, onDraw skips super.onDraw,
		// so the text is hidden rather than cleared.
		if (progress >= 100 && mCompleteText != null) {
			setText(mCompleteText);
		}
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	public void setCompleteText(String completeText) {
		mCompleteText = completeText;
		if (mProgress >= 100) {
			setText(completeText);
		}
	}

	public String getCompleteText() {
		return mCompleteText;
	}

	public void setIndeterminateProgressMode(boolean indeterminate) {
		mIndeterminate = indeterminate;
		invalidate();
	}

	public boolean isIndeterminateProgressMode() {
		return mIndeterminate;
	}

	/** True while the ring is shown instead of the button text. */
	public boolean isShowingProgress() {
		return mIndeterminate || (mProgress > 0 && mProgress < 100);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isShowingProgress()) {
			super.onDraw(canvas);
			return;
		}
		// The oval is inset by one stroke width because a stroke is drawn centred on the oval's
		// edge. For example, a 48x40 view with a 9 px stroke gives size 40 - 18 = 22, left 13 and
		// top 9.
		float inset = mTrackPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		// A view too small for the ring draws nothing at all, neither ring nor text.
		if (size <= 0) {
			return;
		}
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		mOval.set(left, top, left + size, top + size);
		canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
		if (mIndeterminate) {
			canvas.drawArc(mOval, mStartAngle, 90, false, mProgressPaint);
			// The arc moves 8 degrees every 30 ms frame, about 267 degrees a second. The modulo
			// keeps the start angle within 0..359.
			mStartAngle = (mStartAngle + 8) % 360;
			// Frames are only rescheduled while the view is visible, so a hidden button stops the
			// loop until something invalidates it again.
			if (getVisibility() == VISIBLE) {
				postInvalidateDelayed(30);
			}
		} else {
			// The arc starts at -90, which is twelve o'clock, and sweeps clockwise. For example,
			// progress 25 gives a sweep of 90, a quarter ring ending at three o'clock.
			canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mProgressPaint);
		}
	}
}
