/*
 * Supplies the preview pager with one ImageView per ThumbTuple, decoding each thumbnail file at
 * reduced size. A file that is missing or cannot be decoded shows the placeholder drawable
 * instead. Each page is tagged "stack_<position>", so other code can find it by tag.
 */
package com.rentalio.kitaboocloud.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.model.ThumbTuple;

import java.util.ArrayList;

/**
 * Pages of the preview pager: one picture per preview page (thumbnail files listed in the
 * book's pages.xml). Each page view is tagged "stack_<position>".
 */
public class StackAdapter extends PagerAdapter {

	/**
	 * Target bound for the longer side after power-of-two subsampling; the decoded side can end up
	 * well below it.
	 */
	private static final int MAX_SIDE = 1024;

	private final ArrayList<ThumbTuple> mCollection;
	private final Context mContext;

	public StackAdapter(ArrayList<ThumbTuple> collection, Context context) {
		mCollection = collection;
		mContext = context;
	}

	public ArrayList<ThumbTuple> getCollection() {
		return mCollection;
	}

	@Override
	public int getCount() {
		return mCollection.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(mContext);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.setTag("stack_" + position);
		Bitmap bitmap = decode(mCollection.get(position).getThumb());
		// A null bitmap, from a null path or an undecodable file, falls back to the placeholder.
		if (bitmap != null) {
			page.setImageBitmap(bitmap);
		} else {
			page.setImageResource(R.drawable.placeholder);
		}
		container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so changes to
		// the collection always show.
		return POSITION_NONE;
	}

	/** Decodes a page file scaled down so that its longer side stays near MAX_SIDE pixels. */
	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		// Halving repeats until the longer side fits. For 3000x2000: 3000 > 1024 gives sample 2,
		// 1500 > 1024 gives 4, and 750 stops it, so the image decodes near 750x500. An unreadable
		// file reports a width of -1, which leaves the sample at 1, and the decode then returns
		// null.
		while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
