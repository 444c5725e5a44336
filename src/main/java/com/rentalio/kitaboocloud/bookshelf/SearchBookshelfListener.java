package com.rentalio.kitaboocloud.bookshelf;

import com.rentalio.kitaboocloud.views.BookshelfEditSerach;

/**
 * Told by a shelf row when its search box asks for a search (IME action) or is cleared (empty
 * text).
 */
public interface SearchBookshelfListener {

    void searchBookshelf(BookshelfEditSerach searchBox);
}
