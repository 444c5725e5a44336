package com.rentalio.bookreader.listener;

import android.view.MotionEvent;

/**
 * Taps on the video surface.
 */
public interface VplayerListeners {

    void singleTapListener(MotionEvent event);

    void DoubleTapListener(MotionEvent event);
}
