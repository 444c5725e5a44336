/*
 * Told when a preview download ends, successfully or not, with the item concerned.
 */
package com.rentalio.kitaboocloud.listeners;

import com.rentalio.kitaboocloud.interfaces.IPreviewDownloadable;

public interface DownloadPreviewListener {

    void downloadPreviewCompleted(IPreviewDownloadable sender);

    void downloadPreviewError(IPreviewDownloadable sender);
}
