/*
 * Draws one circle per page of the attached ViewPager and fills the circle of the selected page.
 * setViewPager registers this view as the pager's page-change listener and as a data-set observer
 * of the adapter the pager holds at that call. onPageSelected moves the filled circle, and the
 * observer measures and draws again when the adapter's content changes. onMeasure and onDraw both
 * read the page count from the pager each time, so no circles are drawn until a pager with an
 * adapter is attached.
 */
package com.rentalio.bookreader.guide;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one a page; the circle of the current page is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;
    private PagerAdapter mObservedAdapter;
    /**
     * A change in the adapter's content can change the page count, so the view must be measured
     * again for its width, not only redrawn.
     */
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default radius is 3 dp and the outline is 1 dp wide; at density 2 that is a 6 px radius
        // and a 2 px stroke.
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPagePaint.setStyle(Paint.Style.STROKE);
        mPagePaint.setStrokeWidth(density);
        mPagePaint.setColor(0xff9e9e9e);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xff00796b);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public float getRadius() {
        return mRadius;
    }

    /**
     * The pager must not be null, because it is used right after the old one is released. A second
     * call with the same pager returns at once.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager)
            return;
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(this);
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Starts from the pager's current item so the right circle is filled before any page is
        // selected.
        mCurrentPage = mViewPager.getCurrentItem();
        // Leaves the previous adapter first, so the old adapter's changes no longer reach this
        // view.
        if (mObservedAdapter != null)
            mObservedAdapter.unregisterDataSetObserver(mAdapterObserver);
        mObservedAdapter = mViewPager.getAdapter();
        if (mObservedAdapter != null)
            mObservedAdapter.registerDataSetObserver(mAdapterObserver);
        requestLayout();
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    private int getPageCount() {
        if (mViewPager == null)
            return 0;
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Each circle takes one diameter and each gap one diameter; the +1 covers the cast's
        // truncation. For 3 pages, radius 6 and no padding: 36 + 24 + 1 = 61.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(count - 1, 0) * mRadius * 2 + 1);
        // One diameter plus the stroke width, since the stroke extends past the circle's edge on
        // both sides.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPagePaint.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0)
            return;
        // Centres are four radii apart, which leaves one diameter between circles. The row is
        // centred in the full width with padding ignored; for width 61, 3 pages and radius 6: gap
        // 24, totalWidth 48, startX 6.5, centres 6.5, 30.5 and 54.5.
        float gap = mRadius * 4;
        float totalWidth = (count - 1) * gap;
        float startX = (getWidth() - totalWidth) / 2f;
        // Vertical centre of the area inside the top and bottom padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float x = startX + i * gap;
            // The fill is drawn first and the grey outline over it, so the current circle keeps
            // its ring.
            if (i == mCurrentPage)
                canvas.drawCircle(x, y, mRadius, mFillPaint);
            canvas.drawCircle(x, y, mRadius, mPagePaint);
        }
    }

    /**
     * Scroll offsets are ignored; the fill jumps only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
