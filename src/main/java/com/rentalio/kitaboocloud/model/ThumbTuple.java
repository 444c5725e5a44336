package com.rentalio.kitaboocloud.model;

/**
 * One preview page: the small picture shown in the preview pager and the high resolution page
 * opened in the slide show. A dummy tuple stands for "no preview pages".
 */
public class ThumbTuple {

	private final String mThumb;
	private final String mHighResThumb;
	private final boolean mIsDummy;

	public ThumbTuple(String thumb, String highResThumb, boolean isDummy) {
		mThumb = thumb;
		mHighResThumb = highResThumb;
		mIsDummy = isDummy;
	}

	public String getThumb() {
		return mThumb;
	}

	public String getHighResThumb() {
		return mHighResThumb;
	}

	public boolean isDummy() {
		return mIsDummy;
	}
}
