/*
 * Shelf books and categories, with update listeners held through soft references so that
 * registering does not keep a listener object alive. Server data enters through
 * updateBooksFromService.
 */
package com.rentalio.kitaboocloud.interfaces;

import android.content.Context;

import com.rentalio.kitaboocloud.listeners.BookUpdatedListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public interface IBookManager {

    ArrayList<IBook> getBookCollection();

    void addBookUpdatedDelegate(SoftReference<BookUpdatedListener> listener);

    void removeBookUpdatedDelegate(SoftReference<BookUpdatedListener> listener);

    void updateBooksFromService(ArrayList<IBook> data, Context context);

    void notifyDataChanged();

    ArrayList<? extends IUserCategory> getCategoryCollection();
}
