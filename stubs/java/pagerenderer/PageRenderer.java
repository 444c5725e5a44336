// Stand-in for a PDF page renderer (none is served here): it renders nothing and only answers the page count and page size of the open book.
package pagerenderer;

import android.graphics.PointF;

public class PageRenderer {

    private final int mPageCount;
    private final PointF mPageSize;

    public PageRenderer(int pageCount, float pageWidth, float pageHeight) {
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
