package com.rentalio.bookreader.listener;

/**
 * Told to close its inline YouTube player when another one starts.
 */
public interface YoutubeChangeListener {

    void closeYoutubePlayer();
}
