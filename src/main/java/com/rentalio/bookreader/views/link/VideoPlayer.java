/*
 * Extends VideoView so every touch goes to a GestureDetector, which passes single and double taps
 * to every registered VplayerListeners. A single tap is reported only after the detector rules out
 * a double tap, so a double tap doesn't also fire the single-tap callback.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.rentalio.bookreader.listener.VplayerListeners;

import java.util.ArrayList;

/**
 * VideoView of the link player that reports single and double taps on the picture.
 */
public class VideoPlayer extends VideoView {

    /**
     * Listeners are kept without duplicates and are never removed.
     */
    private final ArrayList<VplayerListeners> mTapListeners = new ArrayList<VplayerListeners>();
    private GestureDetector mDetector;

    public VideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is needed, or the detector ignores the rest of the gesture
                // and no taps are reported.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (VplayerListeners listener : mTapListeners)
                    listener.singleTapListener(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (VplayerListeners listener : mTapListeners)
                    listener.DoubleTapListener(e);
                return true;
            }
        });
    }

    public void addTapListener(VplayerListeners listener) {
        // Null listeners and repeats are ignored.
        if (listener != null && !mTapListeners.contains(listener))
            mTapListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        // Every touch is consumed here and VideoView's own touch handling is not run.
        return true;
    }
}
