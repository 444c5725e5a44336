package com.rentalio.bookreader.interfaces;

/**
 * Calls from the video player view back to the activity that hosts it.
 */
public interface IMediaPlayerCallback {

    void clickOnZoomInOut(boolean isPlayFullScreen);

    /** Hands the position (ms) and play state back and closes the player. */
    void finishWithResults(int time, boolean isPlaying);
}
