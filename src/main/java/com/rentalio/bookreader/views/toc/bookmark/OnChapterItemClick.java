package com.rentalio.bookreader.views.toc.bookmark;

import com.rentalio.database.datamodel.BookMarkVO;

import java.util.ArrayList;

/**
 * Told which bookmarks belong to the chapter chosen in the chapter list.
 */
public interface OnChapterItemClick {
	void OnItemClick(ArrayList<BookMarkVO> bookmarks);
}
