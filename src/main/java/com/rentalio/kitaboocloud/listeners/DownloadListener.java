/*
 * Receives each download state change together with the book it concerns.
 */
package com.rentalio.kitaboocloud.listeners;

import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;

public interface DownloadListener {

    void stateUpdated(BookState state, IBook book);
}
