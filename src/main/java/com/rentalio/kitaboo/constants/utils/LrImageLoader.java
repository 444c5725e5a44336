package com.rentalio.kitaboo.constants.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Book thumbnails: kept in memory and on disk as ALLBOOKROOTPATH + "thumbnailcache/<bookID>.png".
 * A thumbnail not cached yet is read from a local path or downloaded from its URL on the global
 * thread pool; the view shows the placeholder meanwhile.
 */
public class LrImageLoader {

    private static final String CACHE_FOLDER = "thumbnailcache";

    private static final LruCache<Long, Bitmap> sMemoryCache =
            new LruCache<Long, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(Long key, Bitmap bitmap) {
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };

    /** The book each view should show last; a late load for a reused view is dropped. */
    private static final Map<ImageView, Long> sViewBooks = new WeakHashMap<ImageView, Long>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public LrImageLoader(Context context) {
    }

    public void display(final long bookId, final String url, final ImageView imageView, int placeholderRes) {
        synchronized (sViewBooks) {
            sViewBooks.put(imageView, bookId);
        }
        Bitmap cached = sMemoryCache.get(bookId);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholderRes);
        GlobalThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(bookId, url);
                if (bitmap == null) {
                    return;
                }
                sMemoryCache.put(bookId, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Long wanted;
                        synchronized (sViewBooks) {
                            wanted = sViewBooks.get(imageView);
                        }
                        if (wanted != null && wanted == bookId) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Drops the cached thumbnail of a book, e.g. when a new version of the book is out. */
    public void deletePreviousThumbnail(long bookId) {
        sMemoryCache.remove(bookId);
        File file = getThumbnailFile(bookId);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Drops all cached thumbnails (memory and disk), so they are fetched again. */
    public void removeCache() {
        sMemoryCache.evictAll();
        File[] files = new File(Constants.ALLBOOKROOTPATH, CACHE_FOLDER).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().matches("\\d+\\.png")) {
                file.delete();
            }
        }
    }

    private Bitmap load(long bookId, String url) {
        File cacheFile = getThumbnailFile(bookId);
        if (cacheFile.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (url == null || url.isEmpty()) {
            return null;
        }
        String localPath = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (new File(localPath).isFile()) {
            return BitmapFactory.decodeFile(localPath);
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (ImageDownloader.downloadToFile(url, cacheFile)) {
                return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        }
        return null;
    }

    private static File getThumbnailFile(long bookId) {
        return new File(new File(Constants.ALLBOOKROOTPATH, CACHE_FOLDER), bookId + ".png");
    }
}
