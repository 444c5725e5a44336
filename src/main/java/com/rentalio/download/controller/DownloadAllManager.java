package com.rentalio.download.controller;

import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Download All of book collections: the books still to fetch, by collection ID, in the order the
 * collections were added. The collection preview takes one book at a time and downloads it
 * through DownloadManager; a collection stays "in the queue" until the call after its last book.
 */
public class DownloadAllManager {

    private final LinkedHashMap<Integer, ArrayList<IBook>> mDownloadAllQueue = new LinkedHashMap<>();

    public synchronized void updateCollectionDownloadList(HashMap<Integer, ArrayList<IBook>> collections) {
        for (Map.Entry<Integer, ArrayList<IBook>> entry : collections.entrySet())
            mDownloadAllQueue.put(entry.getKey(), new ArrayList<IBook>(entry.getValue()));
    }

    /** Takes the next book out of the queue; null when every collection is done. */
    public synchronized UserBookVO getNextDownloadBook() {
        Iterator<Map.Entry<Integer, ArrayList<IBook>>> it = mDownloadAllQueue.entrySet().iterator();
        while (it.hasNext()) {
            ArrayList<IBook> books = it.next().getValue();
            if (books.isEmpty()) {
                it.remove();
                continue;
            }
            return (UserBookVO) books.remove(0);
        }
        return null;
    }

    /** Puts a book taken by getNextDownloadBook back at the front of its collection. */
    public synchronized void resetDownloadBook(UserBookVO book) {
        ArrayList<IBook> books = mDownloadAllQueue.get(book.getBookCollectionID());
        if (books == null) {
            books = new ArrayList<IBook>();
            mDownloadAllQueue.put(book.getBookCollectionID(), books);
        }
        books.add(0, book);
    }

    public synchronized boolean isInDownloadAllQueue(int collectionId) {
        return mDownloadAllQueue.containsKey(collectionId);
    }

    public synchronized void clearDownloadAllQueue() {
        mDownloadAllQueue.clear();
    }
}
