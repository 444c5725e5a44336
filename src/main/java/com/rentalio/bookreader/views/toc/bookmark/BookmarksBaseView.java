/*
 * Base for panels that show bookmarks grouped by chapter. The constructor inflates the given
 * layout into this frame, passes it to initView, then calls updateData. Because this happens in
 * the superclass constructor, subclass field initializers run afterwards.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public abstract class BookmarksBaseView extends FrameLayout {
    protected ArrayList<UserChapterVO> chapterlist;

     public BookmarksBaseView(Context context, int layoutID) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layoutID,this,true);
        initView(view);
        updateData();
    }

    public abstract void initView(View view);

    public void updateData()
    {
        // Re-queries bookmarks for the current user and book and replaces chapterlist; calling it
        // again refreshes the data.
        chapterlist = DBController.getInstance(getContext()).getManager().getAllBookMark(UserController.getInstance(getContext()).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID());
    }

}
