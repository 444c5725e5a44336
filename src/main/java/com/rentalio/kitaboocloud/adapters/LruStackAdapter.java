package com.rentalio.kitaboocloud.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboocloud.R;

/**
 * Single page of the preview pager: the book's cover (through the thumbnail cache), shown while
 * there are no preview pages or once the book is downloaded. The page is tagged "stack_0".
 */
public class LruStackAdapter extends PagerAdapter {

	private final long mBookId;
	private final String mThumbUri;
	private final Context mContext;
	private final LrImageLoader mImageLoader;

	public LruStackAdapter(long bookId, String thumbUri, Context context) {
		mBookId = bookId;
		mThumbUri = thumbUri;
		mContext = context;
		mImageLoader = new LrImageLoader(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView cover = new ImageView(mContext);
		cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		cover.setTag("stack_" + position);
		mImageLoader.display(mBookId, mThumbUri, cover, R.drawable.placeholder);
		container.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return cover;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
