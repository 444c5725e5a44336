/*
 * Drawable that fills and outlines a triangle spanning its whole bounds. The apex sits at the
 * middle of the side named by the direction, and the base runs along the opposite side. The fill
 * and the stroke share one path. Alpha and colour filters are applied to both paints before the
 * drawable asks to be redrawn.
 */
package com.rentalio.kitaboocloud.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A triangle filling the bounds, pointing to the given direction (the arrow under the selected
 * book of the old tablet shelf).
 */
public class EquiTriangleDrawable extends Drawable {

	public enum Direction {
		NORTH, SOUTH, EAST, WEST
	}

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Direction mDirection;

	public EquiTriangleDrawable(int fillColor, Direction direction, int strokeColor) {
		mDirection = direction;
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(fillColor);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		// A stroke width of 1 is in pixels, so the outline stays one pixel wide at every density.
		mStrokePaint.setStrokeWidth(1);
		mStrokePaint.setColor(strokeColor);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The path is rebuilt on each draw from the current bounds. For example, bounds 0,0,20,10
		// pointing NORTH give the corners (0,10), (10,0) and (20,10).
		Path path = new Path();
		switch (mDirection) {
		case NORTH:
			path.moveTo(b.left, b.bottom);
			path.lineTo(b.exactCenterX(), b.top);
			path.lineTo(b.right, b.bottom);
			break;
		case SOUTH:
			path.moveTo(b.left, b.top);
			path.lineTo(b.exactCenterX(), b.bottom);
			path.lineTo(b.right, b.top);
			break;
		case EAST:
			path.moveTo(b.left, b.top);
			path.lineTo(b.right, b.exactCenterY());
			path.lineTo(b.left, b.bottom);
			break;
		case WEST:
			path.moveTo(b.right, b.top);
			path.lineTo(b.left, b.exactCenterY());
			path.lineTo(b.right, b.bottom);
			break;
		}
		path.close();
		canvas.drawPath(path, mFillPaint);
		// The stroke is drawn after the fill so that the fill does not cover the edge colour.
		canvas.drawPath(path, mStrokePaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mFillPaint.setAlpha(alpha);
		mStrokePaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mFillPaint.setColorFilter(colorFilter);
		mStrokePaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// The drawable is reported as translucent because the area outside the triangle stays
		// transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
