package com.rentalio.kitaboo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.File;

/**
 * ImageView drawn inside a circle, used for the user's profile picture. setImage shows the
 * picture kept in the profile picture folder as <userID>.jpg and fetches it from the server
 * URL when asked to or when it is not kept yet.
 */
public class CircleImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mRequestedUserId;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param url           the picture on the server ("" when the user has none)
     * @param userId        names the kept file
     * @param fetchFromServer true to fetch the picture again even when a kept one exists
     *                      (after a login); false to show the kept one (after a local change)
     */
    public void setImage(final String url, final String userId, boolean fetchFromServer) {
        mRequestedUserId = userId;
        final File file = new File(Utils.getProfilePicFolderPathCompat() + userId + ".jpg");
        boolean hasUrl = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        if (file.isFile() && (!fetchFromServer || !hasUrl)) {
            showFile(file);
            return;
        }
        if (!hasUrl) {
            return;
        }
        GlobalThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ImageDownloader.downloadToFile(url, file);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (userId.equals(mRequestedUserId) && file.isFile()) {
                            showFile(file);
                        }
                    }
                });
            }
        });
    }

    private void showFile(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
