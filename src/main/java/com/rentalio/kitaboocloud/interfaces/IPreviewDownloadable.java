package com.rentalio.kitaboocloud.interfaces;

import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;

/**
 * Something whose preview pages the preview download manager can fetch.
 */
public interface IPreviewDownloadable {

    long getBookID();

    String getPreviewUri();

    void downloadPreviewCompleted();

    void downloadPreviewError();

    void setDownloadPreviewStateListener(DownloadPreviewListener listener);
}
