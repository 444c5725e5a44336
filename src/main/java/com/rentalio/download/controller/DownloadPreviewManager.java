/*
 * Downloads and unpacks book preview packages on one background thread and reports each result on
 * the main thread. addToQue records each requesting book under its book ID in mPending. Only the
 * first request for an ID queues a fetch, and later requests join that waiting list. fetch streams
 * the zip to <id>.zip, unzips it into <id>.part, checks for pages.xml and renames the staging
 * folder into place; any IOException makes it return false. The main-thread callback removes the
 * ID from mPending under its lock, then calls downloadPreviewCompleted or downloadPreviewError on
 * every book that was waiting.
 */
package com.rentalio.download.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches a book's preview package (a zip of page images with pages.xml) from its preview URL
 * into ALLBOOKROOTPATH/thumbnailcache/preview/<bookId>/, one book at a time. The folder appears
 * only once it is complete. The books are told on the main thread (downloadPreviewCompleted /
 * downloadPreviewError), and through them their DownloadPreviewListener.
 */
public class DownloadPreviewManager {

    private static final String TAG = "DownloadPreviewManager";
    /**
     * Used for both the connect and the read timeout, in milliseconds (30 s).
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * The result callbacks are posted here so that books are told on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so queued previews download one after another in submission order.
     * The thread is a daemon named after TAG, so it does not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Books waiting for a preview, by book ID (more than one object may ask for the same book). */
    private final HashMap<Long, ArrayList<IBook>> mPending = new HashMap<>();

    /**
     * Registers the listener on the book, then either joins a pending request for the same ID or
     * creates one and queues the download. The URI is read only from the book that starts the
     * request. Example: books A and B with ID 7, added one after the other before the first
     * download ends, cause one fetch, and both are told when it finishes.
     */
    public void addToQue(IBook book, DownloadPreviewListener listener) {
        book.setDownloadPreviewStateListener(listener);
        final long bookId = book.getBookID();
        final String uri = book.getPreviewUri();
        synchronized (mPending) {
            ArrayList<IBook> books = mPending.get(bookId);
            if (books != null) {
                // contains uses equals, so the same book added twice is told only once.
                if (!books.contains(book))
                    books.add(book);
                // A download for this ID is already queued or running, and its callback will reach
                // this book too.
                return;
            }
            books = new ArrayList<IBook>();
            books.add(book);
            mPending.put(bookId, books);
        }
        // Queued outside the lock. The entry is already in mPending, so concurrent calls for the
        // same ID join it instead of queueing another fetch.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = fetch(bookId, uri);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<IBook> books;
                        synchronized (mPending) {
                            // The entry is removed before the books are told, so an addToQue for
                            // this ID made after this point starts a fresh download.
                            books = mPending.remove(bookId);
                        }
                        for (IBook waiting : books) {
                            if (success)
                                waiting.downloadPreviewCompleted();
                            else
                                waiting.downloadPreviewError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread. Returns true only when the zip was downloaded, unpacked,
     * contained pages.xml and was moved to <root>/<bookId>. Any IOException is logged and gives
     * false.
     */
    private boolean fetch(long bookId, String uri) {
        File previewRoot = new File(Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + "preview");
        // Called on every fetch; the result is ignored, so a folder that already exists is fine.
        previewRoot.mkdirs();
        File archive = new File(previewRoot, bookId + ".zip");
        // Staging folder: the zip is unpacked here first, so a half-unpacked preview never sits
        // under the final folder name.
        File unpacked = new File(previewRoot, bookId + ".part");
        File folder = new File(previewRoot, String.valueOf(bookId));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 takes the IOException path, so the method returns false
            // before the existing preview folder is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new FileOutputStream(archive);
            try {
                // Copies the response body in 16 KiB chunks until end of stream.
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                // Closed in finally, so the file handles are released even when the read fails
                // partway.
                out.close();
                in.close();
            }
            // Clears anything left from an earlier failed attempt before unpacking.
            DownloadManager.deleteRecursive(unpacked);
            DownloadManager.unzip(archive, unpacked);
            // Without pages.xml the package counts as unusable, and the catch removes the staging
            // folder.
            if (!new File(unpacked, "pages.xml").isFile())
                throw new IOException("no pages.xml in the preview of book " + bookId);
            // The old preview is removed just before the rename, so the target name is free for
            // renameTo.
            DownloadManager.deleteRecursive(folder);
            if (!unpacked.renameTo(folder))
                throw new IOException("cannot move the preview to " + folder);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "preview of book " + bookId + " failed", e);
            DownloadManager.deleteRecursive(unpacked);
            return false;
        } finally {
            // The zip is deleted on both success and failure; only the unpacked folder is kept.
            archive.delete();
            if (connection != null)
                connection.disconnect();
        }
    }
}
