package com.rentalio.kitaboocloud.enums;

/**
 * Download life cycle of a book package, from not started through download and unzip.
 */
public enum BookState {
    NOT_STARTED,
    INITIALIZE,
    WAITING_TO_BE_IN_QUEUE,
    IN_QUEUE,
    STARTED,
    DOWNLOADING,
    PAUSED,
    DOWNLOAD_ERROR,
    COMPLETED,
    DOWNLOADED,
    UNZIPPING,
    UNZIPPED,
    UNZIP_ERROR
}
