/*
 * Stand-in for the YouTube Android Player API, which is not served here: the player fragment. It starts
 * at once and its player plays nothing; the fragment shows the id of the cued video, and a tap on it
 * toggles playing and paused for the playback listener.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private StandInPlayer mPlayer;
    private TextView mVideoText;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mPlayer = new StandInPlayer();
        // Reports success at once, on the calling thread, and never reports failure; the real
        // fragment first connects to the YouTube service and reports success or failure later.
        listener.onInitializationSuccess(this, mPlayer, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mVideoText = new TextView(inflater.getContext());
        mVideoText.setBackgroundColor(Color.BLACK);
        mVideoText.setTextColor(Color.WHITE);
        mVideoText.setGravity(Gravity.CENTER);
        mVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.togglePlaying();
                }
            }
        });
        showVideo();
        return mVideoText;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVideoText = null;
    }

    /** The id of the video the player was asked to cue, or null. */
    public String getCuedVideoId() {
        return mPlayer != null ? mPlayer.mVideoId : null;
    }

    private void showVideo() {
        if (mVideoText != null) {
            String id = getCuedVideoId();
            mVideoText.setText(id == null ? "YouTube" : "YouTube video: " + id);
        }
    }

    private class StandInPlayer implements YouTubePlayer {
        private String mVideoId;
        private boolean mPlaying;
        private boolean mReleased;
        private PlaybackEventListener mPlaybackListener;
        private PlayerStateChangeListener mStateListener;

        /**
         * The flag is ignored here; the real player shows or hides its full-screen button.
         */
        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlaybackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            if (mReleased) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
            mVideoId = videoId;
            mPlaying = false;
            if (mStateListener != null) {
                // Both state callbacks fire at once inside cueVideo; the real player reports
                // loading and loaded later, as the video loads.
                mStateListener.onLoading();
                mStateListener.onLoaded(videoId);
            }
            showVideo();
        }

        @Override
        public void release() {
            if (mPlaying && mPlaybackListener != null) {
                mPlaybackListener.onStopped();
            }
            mPlaying = false;
            mReleased = true;
        }

        void togglePlaying() {
            if (mReleased || mVideoId == null) {
                return;
            }
            mPlaying = !mPlaying;
            if (mPlaybackListener != null) {
                if (mPlaying) {
                    mPlaybackListener.onPlaying();
                } else {
                    mPlaybackListener.onPaused();
                }
            }
            if (mPlaying && mStateListener != null) {
                mStateListener.onVideoStarted();
            }
        }
    }
}
