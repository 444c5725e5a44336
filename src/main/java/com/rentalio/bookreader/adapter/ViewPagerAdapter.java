/*
 * Supplies one view per image name to a ViewPager. instantiateItem builds a frame holding the
 * image fitted and centred and, when the captions table has an entry under the same name, a white
 * caption on a dark band at the bottom; destroyItem removes that frame. Relative names are
 * resolved against the folder of the book held by GlobalDataManager, so that book must be set
 * before any page is created.
 */
package com.rentalio.bookreader.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Pages of a slide show: one image each, with its caption below when the captions hold one. Names
 * are file paths when isFullUrl is set, else paths inside the open book's folder.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArrayList<String> mImages;
    private final boolean mIsFullUrl;
    /**
     * Raw table keyed by image name, whose values are shown through toString. When it is null, no
     * captions are shown.
     */
    private final Hashtable mCaptions;

    public ViewPagerAdapter(Context context, ArrayList<String> images, boolean isFullUrl, Hashtable captions) {
        mContext = context;
        mImages = images;
        mIsFullUrl = isFullUrl;
        mCaptions = captions;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each item's key object is its page view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String name = mImages.get(position);
        // Example: with isFullUrl false, the name "img/a.png" becomes the book folder, a
        // separator, then "img/a.png".
        String path = mIsFullUrl ? name : Utils.getBookFolderPathCompat(
                "" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + name;

        FrameLayout page = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile returns null for a missing or unreadable file, which leaves the image empty.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Captions are looked up by the name as given, not by the resolved path.
        Object caption = mCaptions != null ? mCaptions.get(name) : null;
        if (caption != null) {
            TextView text = new TextView(mContext);
            text.setText(caption.toString());
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0x99000000);
            text.setGravity(Gravity.CENTER);
            page.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The view must be added to the container here. The returned view is what isViewFromObject
        // and destroyItem later receive.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
