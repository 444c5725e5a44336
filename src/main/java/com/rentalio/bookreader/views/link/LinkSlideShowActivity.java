/*
 * Shows a full-screen, swipeable gallery of images passed in the launching intent, with a circle
 * page indicator and a close button. onCreate reads the image list, start position, full-URL flag
 * and a caption string from the extras. It keeps only the images whose file exists under the
 * current book's folder (or at the given path for preview pages), shifts the start position to
 * match, and hands the filtered list and a caption table to ViewPagerAdapter. Closing with the
 * button or with back clears the reader-open and popup-visible flags on GlobalDataManager before
 * the activity finishes.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ViewPagerAdapter;
import com.rentalio.bookreader.guide.CirclePageIndicator;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class LinkSlideShowActivity extends Activity implements View.OnClickListener
{
	/**
	 * Maps an image key to its caption text, filled once in onCreate and handed to the adapter.
	 */
	Hashtable hashtable = new Hashtable();
	ViewPager mViewPager;
	ViewPagerAdapter mViewPagerAdapter;
	CirclePageIndicator mIndicator;
	/**
	 * Image paths from the extras whose files exist, in their original order; the pager shows
	 * exactly these.
	 */
	ArrayList<String> _content = new ArrayList<String>();
	Button mCloseBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.link_slide_show);
		mCloseBtn = (Button) findViewById(R.id.btnclose);
		Typeface typeFace = Typefaces.get(LinkSlideShowActivity.this, getResources().getString(R.string.kitaboo_font_file_name));
		mCloseBtn.setAllCaps(false);
		mCloseBtn.setTypeface(typeFace);
		Bundle mBundle = getIntent().getExtras();
		String[] CONTENT = null;
		int selectedPosition = 0;
		boolean isFulUrl = false;
		// Folder of the current book, with a trailing separator so relative image names can be
		// appended directly.
		String data = Utils.getBookFolderPathCompat(""
				+ GlobalDataManager.getInstance().getLocalBookData().getBookID(),
				GlobalDataManager.getInstance().getLocalBookData().getBookISBN())
				+ File.separator;
		String imageCaption = "";
		boolean isPreviewPages =false;
		if (mBundle != null)
		{
			CONTENT = mBundle.getStringArray("imagelist");
			selectedPosition = mBundle.getInt("position");
			isFulUrl = mBundle.getBoolean("isFullUrl");
			imageCaption = mBundle.getString("imagecaption");
			if(getIntent().hasExtra("isPreviewPages"))
			{
				isPreviewPages = mBundle.getBoolean("isPreviewPages");
			}
		}
		if (!TextUtils.isEmpty(imageCaption))
		{
			// Entries are separated by "#$#" and written as key=caption; an entry without '=' maps
			// its key to itself, so "a.png=Cover#$#b.png" gives a.png→Cover and b.png→b.png.
			String[] imageCaptionArray = imageCaption.split("\\#\\$\\#");
			for (String key : imageCaptionArray)
			{
				String[] element = key.split("\\=");
				// Entries one character long or empty are skipped.
				if(key.length() >1)
				{
					hashtable.put(element[0], element.length > 1 ? element[1] : element[0]);
				}
			}
		}
		
		// Preview pages carry paths that are used as they are
		if(isPreviewPages)
		{
			data = "";
		}
		int index = 0;
		// Each missing file before the selected index moves the start one page left, so the same
		// image stays selected: with [a,b,c,d], position 2 and b missing, the pager holds [a,c,d]
		// and opens at 1, still c. Missing files at or after the selection do not change it.
		int shownPosition = selectedPosition;
		for (String s : CONTENT)
		{

			File file = new File(data + "" + s);
			if (file.exists())
			{
				_content.add(s);
			}
			else if (index < selectedPosition)
			{
				shownPosition--;
			}
			index++;
		}
		mViewPagerAdapter = new ViewPagerAdapter(LinkSlideShowActivity.this, _content, isFulUrl, hashtable);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(shownPosition);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setRadius(8);
		mIndicator.setViewPager(mViewPager);

		mCloseBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{

		if (v == mCloseBtn)
		{
			GlobalDataManager.getInstance().setBookReaderOpen(false);
			GlobalDataManager.getInstance().setAnyPopupVisible(false);
			finish();
		}
	}

	/*
	 * To save the last viewed page for config. changes
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The saved index refers to the filtered list; onRestoreInstanceState runs after onCreate,
		// so the restored page replaces shownPosition.
		int position = mViewPager.getCurrentItem();
		savedInstanceState.putInt("POSITION", position);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mViewPager.setCurrentItem(savedInstanceState.getInt("POSITION"));
	}
	 @Override
	    public void onBackPressed()
	    {
		 // Same flag reset as the close button, so both ways out leave GlobalDataManager in the
		 // same state.
		 GlobalDataManager.getInstance().setBookReaderOpen(false);
		 GlobalDataManager.getInstance().setAnyPopupVisible(false);
	        super.onBackPressed();
	    }
}
