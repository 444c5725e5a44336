/*
 * Fetches one image on a background thread and, back on the main thread, sets the decoded bitmap
 * on the ImageView if that view still exists. doInBackground picks the file, hands it with the URL
 * to downloadToFile, then decodes that file. downloadToFile is static and stands alone, so
 * LrImageLoader also calls it to fill its thumbnail cache. A failed download or an undecodable
 * file yields null, and the view is left as it was.
 */
package com.rentalio.kitaboo.constants.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.rentalio.kitaboo.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image (e.g. the client logo) and shows it in an ImageView.
 * execute params: {imageUrl, filePath}. With saveToFile the image is kept in filePath (or in
 * the given file when no path is passed), so it can be shown at once on the next start.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    /**
     * Used for both connecting and reading, so a stalled server ends the download after 30 s
     * without data instead of blocking the task.
     */
    private static final int TIMEOUT_MS = 30000;

    private final Context mContext;
    /**
     * Weak so a pending download does not keep a closed screen's view alive; onPostExecute skips a
     * view already collected.
     */
    private final WeakReference<ImageView> mImageViewRef;
    private final boolean mSaveToFile;
    private final File mFile;

    public ImageDownloader(Context context, ImageView imageView, boolean saveToFile, File file) {
        mContext = context.getApplicationContext();
        mImageViewRef = new WeakReference<ImageView>(imageView);
        mSaveToFile = saveToFile;
        mFile = file;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (params == null || params.length == 0 || params[0] == null || params[0].isEmpty()) {
            return null;
        }
        File destination = (params.length > 1 && params[1] != null && !params[1].isEmpty())
                ? new File(params[1]) : mFile;
        // When not saving, or when no file was given, the bytes go to a cache-dir file named with
        // nanoTime, so tasks running at once do not share a name.
        if (!mSaveToFile || destination == null) {
            destination = new File(mContext.getCacheDir(), "image_" + System.nanoTime() + ".tmp");
        }
        if (!downloadToFile(params[0], destination)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
        // Only a non-saving task deletes its file, after decoding, since the bitmap is already in
        // memory.
        if (!mSaveToFile) {
            destination.delete();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = mImageViewRef.get();
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Fetches the URL into the file. The data goes to a temporary file beside it first, so a
     * failed download never replaces a good file. Returns true on success.
     */
    public static boolean downloadToFile(String imageUrl, File destination) {
        HttpURLConnection connection = null;
        // The .part file sits in the destination's folder, so renameTo stays in one filesystem;
        // logo.png, for example, downloads as logo.png.part.
        File temp = new File(destination.getAbsolutePath() + ".part");
        try {
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            // Any status other than 200 counts as failure, with nothing written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // File.renameTo is not guaranteed to replace an existing file, so the old one is
            // removed first.
            if (destination.exists()) {
                destination.delete();
            }
            return temp.renameTo(destination);
        } catch (Exception e) {
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
            }
            // Removes whatever partial data was written, so no stale .part file is left behind.
            temp.delete();
            return false;
        } finally {
            // Runs on every exit, including the early return on a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
