/*
 * Creates the three download managers once and hands out the same instances through a single
 * shared controller, so every caller sees the same queues.
 */
package com.rentalio.download.controller;

import android.content.Context;

/**
 * Holds the app's download managers: books, Download All of collections, and preview pages.
 */
public class DownloadController {

    private static DownloadController mInstance;
    private final DownloadManager mDownloadManager;
    private final DownloadAllManager mDownloadAllManager;
    private final DownloadPreviewManager mDownloadPreviewManager;

    /**
     * The context is not used; the managers are built without it.
     */
    private DownloadController(Context context) {
        mDownloadManager = new DownloadManager();
        mDownloadAllManager = new DownloadAllManager();
        mDownloadPreviewManager = new DownloadPreviewManager();
    }

    /**
     * Lazily builds the one instance; synchronized so two first calls cannot create two
     * controllers, and only the first call's context reaches the constructor.
     */
    public static synchronized DownloadController getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DownloadController(context);
        return mInstance;
    }

    public DownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    public DownloadAllManager getDownloadAllManager() {
        return mDownloadAllManager;
    }

    public DownloadPreviewManager getDownloadPreviewManager() {
        return mDownloadPreviewManager;
    }
}
