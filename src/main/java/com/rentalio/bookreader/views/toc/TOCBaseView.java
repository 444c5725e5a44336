package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Base of the contents views: inflates the given layout into itself and lets the subclass bind it.
 * Levels of the tree are opened with OnClick (arrow) and a page is chosen with onItemClick.
 */
public abstract class TOCBaseView extends FrameLayout implements AdapterView.OnItemClickListener {

	protected TOCHelper _tocHelper = new TOCHelper();

	public TOCBaseView(Context context, int layoutID) {
		super(context);
		View view = LayoutInflater.from(context).inflate(layoutID, this, true);
		initView(view);
	}

	public abstract void initView(View view);

	public abstract int getTotalDepth();

	public abstract void openNextLevel(int pageid);

	public abstract void OnClick(AdapterView<?> parent, View view, int position, long id);
}
