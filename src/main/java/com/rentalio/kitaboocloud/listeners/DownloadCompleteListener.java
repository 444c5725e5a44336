package com.rentalio.kitaboocloud.listeners;

import com.rentalio.kitaboocloud.interfaces.IDownloadable;

public interface DownloadCompleteListener {

    /**
     * @param fromService true when the package was fetched from the server now, false when it was
     *                    already on disk
     */
    void downloadCompleted(IDownloadable sender, boolean fromService);

    void downloadIntrrupted(IDownloadable sender);
}
