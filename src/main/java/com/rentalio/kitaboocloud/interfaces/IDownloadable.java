package com.rentalio.kitaboocloud.interfaces;

import com.rentalio.kitaboocloud.enums.AssetType;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

/**
 * Something the download manager can fetch and unzip. The manager reports progress and each step
 * back through these callbacks.
 */
public interface IDownloadable {

    long getBookID();

    String getDownloadURI();

    void updateProgress(float current, float total);

    void downloadStart();

    void downloadCompleted();

    void downloadInQueue();

    void downloadError();

    void unzipStart();

    void unzipInQueue();

    void unzipCompleted();

    void unzipError();

    void waitingToBeInQueue();

    AssetType getAssetType();

    BookState getCurrentState();

    void setCurrentState(BookState state);

    void setDownloadStateListener(DownloadListener listener);
}
