/*
 * Told when the book list changes, and whether the server caused it.
 */
package com.rentalio.kitaboocloud.listeners;

public interface BookUpdatedListener {

    void booksUpdated(boolean isFromService);
}
