package com.rentalio.bookreader.helper;

import android.content.Context;

/**
 * Keeps the inline video player that is on the visible page, if any, so that links and other
 * players can stop it, and the full-screen player can hand the position back to it.
 */
public class InlineVideoHelper {

    /** A video playing inside a page. */
    public interface InlineVideoPlayer {
        PlayerHelper getPlayerHelper();

        /** Continues from the given position (ms), playing or paused. */
        void setVideoPosition(int position, boolean isPlaying);
    }

    /** Playback control of an inline player. */
    public interface PlayerHelper {
        void stop();
    }

    private static InlineVideoHelper mInstance;
    private InlineVideoPlayer mPlayerRef;

    public static synchronized InlineVideoHelper getVideoInstance(Context context) {
        if (mInstance == null)
            mInstance = new InlineVideoHelper();
        return mInstance;
    }

    public InlineVideoPlayer getPlayerRef() {
        return mPlayerRef;
    }

    /** Set by the page that shows an inline video; null when it goes away. */
    public void setPlayerRef(InlineVideoPlayer playerRef) {
        mPlayerRef = playerRef;
    }
}
