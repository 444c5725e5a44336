// Stand-in for the MuPDF page renderer core (not on Maven Central): it renders nothing and only answers the page count and page size of the open book.
package com.artifex.mupdfdemo;

import android.graphics.PointF;

public class MuPDFCore {

    private final int mPageCount;
    private final PointF mPageSize;

    public MuPDFCore(int pageCount, float pageWidth, float pageHeight) {
        mPageCount = pageCount;
        mPageSize = new PointF(pageWidth, pageHeight);
    }

    public int countPages() {
        return mPageCount;
    }

    public PointF getPageSize(int page) {
        return new PointF(mPageSize.x, mPageSize.y);
    }

    public void onDestroy() {
    }
}
