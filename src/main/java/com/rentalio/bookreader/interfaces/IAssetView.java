package com.rentalio.bookreader.interfaces;

import com.rentalio.database.interfaces.IDrawableVO;

/**
 * A view placed on a page for one of the page's assets (link hotspot, dropdown, inline video).
 */
public interface IAssetView {

    IDrawableVO getData();

    void setData(IDrawableVO data, boolean autoPlay);

    boolean isZoomable();

    void setZoomable(boolean isZoomable);

    void setZoomScale(float scale);
}
