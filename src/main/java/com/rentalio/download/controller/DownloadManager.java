/*
 * Callers add books to a shared queue guarded by the manager's own monitor; a single daemon
 * worker, started on demand, takes the first task that is neither started nor stopped, runs
 * download on it outside the lock, and exits once nothing is left to pick. Task flags and byte
 * counters are volatile because the worker and the main thread both read them. After choosing a
 * task the worker reaches the book only through posts to a main-looper Handler, and a started task
 * leaves the queue only when its finish runs there or stopAllDownloads drops it.
 */
package com.rentalio.download.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.AssetType;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Queue of the books being downloaded. One worker thread fetches the packages in queue order into
 * ALLBOOKROOTPATH + bookId + ".zip" (".tar" for video), resuming a partial file, unpacks it into
 * the book's folder and deletes the archive. States, progress and the final callbacks reach the
 * book and its DownloadCompleteListener on the main thread:
 * IN_QUEUE, STARTED, DOWNLOADING (progress), DOWNLOADED, UNZIPPING, COMPLETED, then
 * downloadCompleted(book, true); the shelf marks the book UNZIPPED once its licence is consumed.
 * A pause ends in PAUSED, a failure in DOWNLOAD_ERROR or UNZIP_ERROR, each with downloadIntrrupted.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int TIMEOUT_MS = 30000;

    /**
     * Queue order is add order; a task stays here while the worker handles it, until its finish
     * runs on the main thread.
     */
    private final ArrayList<Task> mDownloadingQueue = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mIsRunning;
    /**
     * Set and cleared only under the manager's lock; null means no worker is alive, so the next
     * addToQue starts one.
     */
    private Thread mWorker;

    /** One queued book. mBook and mListener may be replaced by updateInQueue. */
    private static class Task {
        volatile IDownloadable mBook;
        volatile DownloadCompleteListener mListener;
        /**
         * Id and URL are read once here and stay fixed, so a book object swapped in later through
         * updateInQueue cannot change what is downloaded.
         */
        final long mBookId;
        final String mUrl;
        /**
         * Set once by the worker when it picks the task; stopDownload and finishOnMain use it to
         * tell a running task from a waiting one.
         */
        volatile boolean mStarted;
        volatile boolean mStopped;
        /**
         * Marks a task as out of the queue; state posts that run after it are dropped.
         */
        volatile boolean mRemoved;
        /**
         * Bytes written so far and expected size, as floats for updateProgress; the total is 0
         * while unknown.
         */
        volatile float mCurrent;
        volatile float mTotal;

        Task(IDownloadable book, DownloadCompleteListener listener) {
            mBook = book;
            mListener = listener;
            mBookId = book.getBookID();
            mUrl = book.getDownloadURI();
        }
    }

    public void setIsRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Queues the book (its download URI must be set). A book already in the queue only gets the
     * new object and listener.
     */
    public void addToQue(UserBookVO book, long userId, DownloadCompleteListener listener) {
        // Lookup and add share one lock, so the same book cannot be queued twice and the mWorker
        // check cannot race the worker's own exit.
        synchronized (this) {
            Task task = findTask(book.getBookID());
            if (task != null) {
                // A duplicate returns before IN_QUEUE is set; the new object instead inherits the
                // running task's state through replaceBook.
                replaceBook(task, book, listener);
                return;
            }
            task = new Task(book, listener);
            mDownloadingQueue.add(task);
            mIsRunning = true;
            if (mWorker == null) {
                mWorker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, TAG);
                mWorker.setDaemon(true);
                mWorker.start();
            }
        }
        // Set outside the lock on the calling thread; when that is the main thread, IN_QUEUE lands
        // before the worker's posted STARTED, which can only run after this call returns.
        book.setCurrentState(BookState.IN_QUEUE);
    }

    /**
     * When the book is in the queue, the given object (e.g. from a refreshed book list) and
     * listener take over its download and get its current state.
     */
    public void updateInQueue(IBook book, DownloadCompleteListener listener) {
        synchronized (this) {
            Task task = findTask(book.getBookID());
            if (task == null)
                return;
            replaceBook(task, book, listener);
        }
    }

    /**
     * Called under the lock. The same object only gets the new listener; a different object
     * inherits the old one's state and, when the size is known, its progress, e.g. DOWNLOADING at
     * 5,000,000 of 20,000,000 bytes, set on the caller's thread.
     */
    private void replaceBook(Task task, IDownloadable book, DownloadCompleteListener listener) {
        IDownloadable old = task.mBook;
        task.mBook = book;
        task.mListener = listener;
        if (old != book) {
            book.setCurrentState(old.getCurrentState());
            if (task.mTotal > 0)
                book.updateProgress(task.mCurrent, task.mTotal);
        }
    }

    /** Pauses the book's download; the partial file stays for a later resume. */
    public void stopDownload(UserBookVO book) {
        Task task;
        synchronized (this) {
            task = findTask(book.getBookID());
            if (task != null) {
                // Read by work(), which then never picks the task, and by the download loop after
                // each chunk; once the loop has ended it is not checked, so a stop during
                // unpacking still ends in COMPLETED or UNZIP_ERROR.
                task.mStopped = true;
                if (task.mStarted)
                    return; // the worker ends it with PAUSED and downloadIntrrupted
                // A waiting task is dropped at once; as it is not started, finishOnMain passes its
                // guard and the listener gets downloadIntrrupted.
                removeTask(task);
            }
        }
        if (task != null) {
            finishOnMain(task, BookState.PAUSED);
        } else {
            // not queued (e.g. waiting for Download All): PAUSED lets the next tap start it
            book.setCurrentState(BookState.PAUSED);
            if (book.getmListener() != null)
                book.getmListener().stateUpdated(BookState.PAUSED, book);
        }
    }

    /** Stops every download without calling the listeners; the books are left PAUSED. */
    public void stopAllDownloads() {
        ArrayList<Task> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(mDownloadingQueue);
            for (Task task : tasks) {
                // mStopped ends the worker's read loop; mRemoved drops its later posts and, with
                // mStarted, makes its finishOnMain return early, so no listener hears of this
                // stop. A task already unpacking keeps unpacking.
                task.mStopped = true;
                task.mRemoved = true;
            }
            mDownloadingQueue.clear();
            mIsRunning = false;
        }
        for (Task task : tasks) {
            task.mBook.setCurrentState(BookState.PAUSED);
            task.mBook.updateProgress(task.mCurrent, task.mTotal);
        }
    }

    /** Copy of the queued books, in queue order. */
    public synchronized ArrayList<IDownloadable> getDownloadingQueue() {
        // A snapshot, so the caller can walk it without the lock; the task being downloaded is
        // included.
        ArrayList<IDownloadable> books = new ArrayList<>();
        for (Task task : mDownloadingQueue)
            books.add(task.mBook);
        return books;
    }

    public void destroy() {
        stopAllDownloads();
    }

    private Task findTask(long bookId) {
        for (Task task : mDownloadingQueue) {
            if (task.mBookId == bookId)
                return task;
        }
        return null;
    }

    /**
     * Removing an absent task is a no-op, but mRemoved is still set.
     */
    private void removeTask(Task task) {
        mDownloadingQueue.remove(task);
        task.mRemoved = true;
        if (mDownloadingQueue.isEmpty())
            mIsRunning = false;
    }

    // ------------------------------------------------------------------ worker thread

    private void work() {
        while (true) {
            Task task = null;
            synchronized (this) {
                // Started tasks stay queued until their finish runs, so they are skipped here
                // rather than picked twice.
                for (Task t : mDownloadingQueue) {
                    if (!t.mStarted && !t.mStopped) {
                        task = t;
                        break;
                    }
                }
                if (task == null) {
                    mWorker = null;
                    return;
                }
                // Marked under the lock so stopDownload sees either a waiting task it can drop or
                // a started one the worker will end.
                task.mStarted = true;
            }
            // Runs outside the lock so adds, stops and queue reads are not blocked by network or
            // disk work.
            download(task);
        }
    }

    private void download(Task task) {
        File root = new File(Constants.ALLBOOKROOTPATH);
        root.mkdirs();
        boolean isTar = isTar(task);
        // Book 42 packaged as a zip becomes ALLBOOKROOTPATH/42.zip.
        File archive = new File(root, task.mBookId + (isTar ? ".tar" : ".zip"));
        postState(task, BookState.STARTED, false);

        HttpURLConnection connection = null;
        try {
            // A file left by a pause or failed run is resumed: with 3,000,000 bytes on disk the
            // request asks for bytes=3000000-.
            long done = archive.isFile() ? archive.length() : 0;
            connection = (HttpURLConnection) new URL(task.mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (done > 0)
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            // 416: the partial file already holds the whole package
            if (code != 416 || done == 0) {
                // 200 means the whole package is sent, so done returns to 0 and the file is
                // overwritten rather than appended; a 416 with no partial file reaches the throw,
                // like any status other than 200 or 206.
                if (code == HttpURLConnection.HTTP_OK)
                    done = 0;
                else if (code != HttpURLConnection.HTTP_PARTIAL)
                    throw new IOException("HTTP " + code + " for " + task.mUrl);
                // For a 206 the header holds only the remaining bytes: 3,000,000 on disk plus
                // Content-Length 7,000,000 gives a total of 10,000,000. A missing or unreadable
                // header gives -1, which turns off progress posts and the end-of-body check.
                long length = parseLength(connection.getHeaderField("Content-Length"));
                long total = length >= 0 ? done + length : -1;
                InputStream in = new BufferedInputStream(connection.getInputStream());
                OutputStream out = new FileOutputStream(archive, done > 0);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    long lastPost = done;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        task.mCurrent = done;
                        task.mTotal = Math.max(total, 0);
                        // Checked after each chunk is written, so every byte read stays in the
                        // file for the resume; the return still runs both finally blocks.
                        if (task.mStopped) {
                            finishOnMain(task, BookState.PAUSED);
                            return;
                        }
                        // progress goes out in steps of 1% at most
                        if (total > 0 && (done - lastPost) * 100 >= total) {
                            // With a total of 10,000,000 this runs after each 100,000 new bytes or
                            // more.
                            lastPost = done;
                            postState(task, BookState.DOWNLOADING, true);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // A body that ends early fails the download but leaves the partial file, so the
                // next attempt resumes from it.
                if (total > 0 && done < total)
                    throw new IOException("connection closed at " + done + " of " + total);
            }
            // Taken from the file, which also covers the 416 path where nothing was read; the
            // final post shows 100% before DOWNLOADED.
            task.mCurrent = archive.length();
            task.mTotal = archive.length();
            postState(task, BookState.DOWNLOADING, true);
            postState(task, BookState.DOWNLOADED, false);
        } catch (IOException e) {
            Log.e(TAG, "download of book " + task.mBookId + " failed", e);
            // An I/O error after a stop request, such as a dropped connection, is reported as a
            // pause; the archive is kept either way.
            finishOnMain(task, task.mStopped ? BookState.PAUSED : BookState.DOWNLOAD_ERROR);
            return;
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        postState(task, BookState.UNZIPPING, false);
        File folder = new File(root, String.valueOf(task.mBookId));
        try {
            int entries = isTar ? untar(archive, folder) : unzip(archive, folder);
            // A package with no entries counts as a failure, so an empty or non-archive file never
            // reaches COMPLETED.
            if (entries == 0)
                throw new IOException("empty or unreadable package " + archive);
        } catch (IOException e) {
            Log.e(TAG, "unpacking book " + task.mBookId + " failed", e);
            // Both the half-filled folder and the archive go, so the next attempt downloads from
            // scratch instead of resuming a bad file.
            deleteRecursive(folder);
            archive.delete();
            finishOnMain(task, BookState.UNZIP_ERROR);
            return;
        }
        archive.delete();
        finishOnMain(task, BookState.COMPLETED);
    }

    /**
     * Any one of three checks makes it a tar: asset type TAR, ".tar" anywhere in the URL, or an
     * IBook whose asset type string equals EBookType.VIDEO's; otherwise it is handled as a zip.
     */
    private boolean isTar(Task task) {
        IDownloadable book = task.mBook;
        if (book.getAssetType() == AssetType.TAR)
            return true;
        if (task.mUrl != null && task.mUrl.contains(".tar"))
            return true;
        return book instanceof IBook && EBookType.VIDEO.toString().equals(((IBook) book).getBookAssetType());
    }

    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Sets the state on the main thread; with progress, the book's listener gets it as well. */
    private void postState(final Task task, final BookState state, final boolean withProgress) {
        // Runs later on the main thread; mCurrent and mTotal are read then, so the progress shown
        // may be newer than the point that posted it.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dropped once the task has left the queue, so a late post cannot overwrite a
                // final state.
                if (task.mRemoved)
                    return;
                task.mBook.setCurrentState(state);
                if (withProgress)
                    task.mBook.updateProgress(task.mCurrent, task.mTotal);
            }
        });
    }

    /**
     * Ends the task on the main thread: out of the queue (the running flag drops with the last
     * one), final state, then the listener.
     */
    private void finishOnMain(final Task task, final BookState state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager.this) {
                    // Only stopAllDownloads removes a started task before this runs; a waiting
                    // task dropped by stopDownload still passes.
                    if (task.mRemoved && task.mStarted)
                        return; // stopped by stopAllDownloads
                    removeTask(task);
                }
                // Read after removal, so a book or listener swapped in by updateInQueue before
                // this point is the one told.
                IDownloadable book = task.mBook;
                DownloadCompleteListener listener = task.mListener;
                book.setCurrentState(state);
                if (state == BookState.PAUSED)
                    book.updateProgress(task.mCurrent, task.mTotal);
                if (listener == null)
                    return;
                // Only COMPLETED reaches downloadCompleted; PAUSED, DOWNLOAD_ERROR and UNZIP_ERROR
                // all go to downloadIntrrupted.
                if (state == BookState.COMPLETED)
                    listener.downloadCompleted(book, true);
                else
                    listener.downloadIntrrupted(book);
            }
        });
    }

    // ------------------------------------------------------------------ archives

    /** Unpacks a zip into the folder; returns the number of entries. */
    static int unzip(File archive, File folder) throws IOException {
        folder.mkdirs();
        // The trailing separator makes a sibling such as .../42abc fail the prefix test for
        // .../42; entries resolving outside the folder, like "../x", throw and the caller deletes
        // the folder.
        String base = folder.getCanonicalPath() + File.separator;
        int count = 0;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(base))
                    throw new IOException("entry outside the folder: " + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    // Size -1 copies until the stream reports the end of the current entry.
                    copy(in, target, -1);
                }
                count++;
            }
        } finally {
            in.close();
        }
        return count;
    }

    /** Unpacks a plain (ustar) tar into the folder; returns the number of entries. */
    static int untar(File archive, File folder) throws IOException {
        folder.mkdirs();
        String base = folder.getCanonicalPath() + File.separator;
        int count = 0;
        InputStream in = new BufferedInputStream(new FileInputStream(archive));
        try {
            byte[] header = new byte[512];
            String longName = null;
            while (readFully(in, header)) {
                // Headers are 512-byte blocks; the first all-zero one ends the archive.
                if (isZeroBlock(header))
                    break;
                // A long name from a preceding 'L' entry replaces the header name for exactly one
                // entry.
                String name = longName != null ? longName : tarString(header, 0, 100);
                longName = null;
                String prefix = tarString(header, 345, 155);
                // The 155-byte prefix at offset 345 is joined with a slash only when the 5 bytes
                // at offset 257 read "ustar".
                if (!prefix.isEmpty() && tarString(header, 257, 5).equals("ustar"))
                    name = prefix + "/" + name;
                long size;
                try {
                    // Octal 12-byte field at offset 124; the leading "0" lets an empty field parse
                    // as 0, and "00000001750" gives 1000.
                    size = Long.parseLong(("0" + tarString(header, 124, 12)).trim(), 8);
                } catch (NumberFormatException e) {
                    throw new IOException("invalid tar header", e);
                }
                char type = (char) header[156];
                // Rounds up to a whole block: 1000 bytes give 1024, 0 gives 0.
                long padded = (size + 511) / 512 * 512;
                if (type == 'L') { // GNU long name of the next entry
                    byte[] data = new byte[(int) padded];
                    if (!readFully(in, data))
                        throw new IOException("truncated tar");
                    longName = tarString(data, 0, (int) size);
                    continue;
                }
                File target = new File(folder, name);
                // The folder itself, e.g. an entry "./", is also allowed; any other path outside
                // it throws.
                if (!target.getCanonicalPath().startsWith(base) && !target.getCanonicalPath().equals(folder.getCanonicalPath()))
                    throw new IOException("entry outside the folder: " + name);
                // Type '5' makes a directory; '0' or a NUL byte is a regular file; every other
                // type is skipped with its data and not counted.
                if (type == '5') {
                    target.mkdirs();
                    count++;
                } else if (type == '0' || type == 0) {
                    target.getParentFile().mkdirs();
                    copy(in, target, size);
                    // A 1000-byte file skips 24 padding bytes; the continue avoids the skip below.
                    skipFully(in, padded - size);
                    count++;
                    continue;
                }
                skipFully(in, padded);
            }
        } finally {
            in.close();
        }
        return count;
    }

    /**
     * A negative size copies to end of stream; otherwise exactly size bytes are read, never past
     * them, and an early end throws.
     */
    private static void copy(InputStream in, File target, long size) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long left = size;
            while (size < 0 || left > 0) {
                int n = in.read(buffer, 0, size < 0 ? buffer.length : (int) Math.min(buffer.length, left));
                if (n == -1) {
                    if (size < 0)
                        break;
                    throw new IOException("truncated entry " + target.getName());
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            out.close();
        }
    }

    /**
     * Returns false only on a clean end before a block's first byte; a block cut short throws.
     */
    private static boolean readFully(InputStream in, byte[] block) throws IOException {
        int off = 0;
        while (off < block.length) {
            int n = in.read(block, off, block.length - off);
            if (n == -1) {
                if (off == 0)
                    return false;
                throw new IOException("truncated tar");
            }
            off += n;
        }
        return true;
    }

    /**
     * InputStream.skip may return 0 before the end, so a single read decides: -1 means truncated,
     * otherwise one byte counts as skipped.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() == -1)
                    throw new IOException("truncated tar");
                n = 1;
            }
            count -= n;
        }
    }

    private static boolean isZeroBlock(byte[] block) {
        for (byte b : block) {
            if (b != 0)
                return false;
        }
        return true;
    }

    /**
     * Stops at the first NUL inside the field, decodes UTF-8 and trims.
     */
    private static String tarString(byte[] data, int offset, int length) {
        int end = offset;
        while (end < offset + length && data[end] != 0)
            end++;
        return new String(data, offset, end - offset, java.nio.charset.StandardCharsets.UTF_8).trim();
    }

    /**
     * Depth-first, so a directory is emptied before its own delete; delete results are ignored.
     */
    static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursive(child);
        }
        file.delete();
    }
}
