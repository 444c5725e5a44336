/*
 * Renders one text glyph in a typeface loaded from an asset, centred both ways in the drawable's
 * bounds. The constructor sets up the paint once. The sizing calls store a square size, which is
 * reported as the intrinsic width and height, and set matching bounds at the origin. The colour
 * and alpha calls change the paint and ask for a redraw. draw takes the text size from the current
 * bounds height on every call, so the glyph also follows bounds that a host sets later.
 */
package com.rentalio.kitaboo.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws one glyph of an icon font (an asset font, see Typefaces) as a Drawable, centred in its
 * bounds. Size and colour are set with the chained calls.
 */
public class IconDrawable extends Drawable {

    /** Size of an action bar icon, in dp. */
    public static final int ANDROID_ACTIONBAR_ICON_SIZE_DP = 24;

    private final Context mContext;
    private final String mGlyph;
    private final TextPaint mPaint;
    /**
     * Stays -1 until a sizing call, so the intrinsic width and height report -1, which Drawable
     * treats as having no intrinsic size.
     */
    private int mSize = -1;
    /**
     * Kept apart from the paint because setColor replaces the paint's alpha with the colour's own
     * alpha byte, so color() must apply it again.
     */
    private int mAlpha = 255;

    public IconDrawable(Context context, String glyph, String fontAsset) {
        mContext = context;
        mGlyph = glyph;
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTypeface(Typefaces.get(context, fontAsset));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setUnderlineText(false);
        mPaint.setColor(0xff000000);
    }

    /** Sizes the icon like an action bar icon. */
    public IconDrawable actionBarSize() {
        return sizeDp(ANDROID_ACTIONBAR_ICON_SIZE_DP);
    }

    public IconDrawable sizeDp(int sizeDp) {
        // applyDimension returns a float and the cast truncates it: 24 dp at density 1.5 gives 36
        // px, and at density 1.33 gives 31.92, which becomes 31.
        return sizePx((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                mContext.getResources().getDisplayMetrics()));
    }

    public IconDrawable sizePx(int sizePx) {
        mSize = sizePx;
        setBounds(0, 0, sizePx, sizePx);
        invalidateSelf();
        return this;
    }

    public IconDrawable color(int color) {
        mPaint.setColor(color);
        // Restores the alpha from setAlpha that setColor just overwrote.
        mPaint.setAlpha(mAlpha);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int height = bounds.height();
        // The glyph is sized to the full bounds height, so non-square bounds give a glyph as tall
        // as the bounds, whatever their width.
        mPaint.setTextSize(height);
        Rect textBounds = new Rect();
        mPaint.getTextBounds(mGlyph, 0, mGlyph.length(), textBounds);
        // textBounds is measured from the baseline, with a negative top and a positive bottom. For
        // bounds 0..48 and a glyph spanning -40..4 (height 44), the baseline is 0 + 2 + 44 - 4 =
        // 42, so the glyph covers 2..46 and is centred vertically.
        float textBottom = bounds.top + (height - textBounds.height()) / 2f + textBounds.height()
                - textBounds.bottom;
        // x is the bounds centre because the paint's alignment is CENTER.
        canvas.drawText(mGlyph, bounds.exactCenterX(), textBottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the glyph's pixels are painted, so the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
