package com.rentalio.kitaboocloud.bookshelf;

import com.rentalio.kitaboocloud.interfaces.IBook;

/**
 * Told by a category grid when a book has been deleted from the device.
 */
public interface OnDeleteActionListner {

    void onBookDelete(IBook book);
}
