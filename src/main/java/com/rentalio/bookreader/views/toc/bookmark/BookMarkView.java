/*
 * Inflates the bookmark button layout into this LinearLayout, identically from code or from XML.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentalio.bookreader.R;

public class BookMarkView extends LinearLayout {

	public BookMarkView(Context context) {
		super(context);
		// Passing this with attachToRoot true adds the inflated layout as a child of this view.
		LayoutInflater.from(context).inflate(R.layout.bookmark_btn_view, this, true);
	}
	public BookMarkView (Context context, AttributeSet atttributes) {
		super(context,atttributes);
		LayoutInflater.from(context).inflate(R.layout.bookmark_btn_view, this, true);
	}


}
