/*
 * Wraps an Android MediaPlayer in a small inflated player view. buildView wires the controls to
 * this object, then prepares and starts playback at once. A Handler-posted runnable refreshes the
 * seek bar and time text while audio plays. The player, handler and widget fields are shared by
 * every callback, so buildView must run before any other method that touches the widgets. The
 * popup and link view setters must be called before setAudioPlayerPosition. close works only once:
 * it cancels the refresh, releases the player and clears the book's audio-playing flag.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;

/**
 * Plays the audio file of an audio link. buildView inflates the small player (play/pause,
 * seek bar, time, close) and starts playing; LinkManager shows it in a popup beside the link,
 * or plays it without one during read aloud. close() stops and frees the player.
 */
public class LinkAudioView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        android.media.MediaPlayer.OnCompletionListener {

    /**
     * Delay in milliseconds between progress refreshes, so the shown time can trail the real
     * position by up to half a second.
     */
    private static final int REFRESH_DURATION = 500;

    private Context mContext;
    private String mPath;
    private LinkVO mLinkVO;
    private View mView;
    private Button mPlayPause;
    private Button mClose;
    private SeekBar mSeekBar;
    private TextView mTime;
    private TextView mMessage;
    private PopupWindow mAudioPlayerPopup;
    private LinkView mLinkView;
    private android.media.MediaPlayer mPlayer;
    /**
     * Set by the first close, so the release and the flag reset happen only once however many
     * times close is called.
     */
    private boolean mIsClosed;
    private final Handler mHandler = new Handler();
    /**
     * Reschedules itself only while the player is playing, so the loop ends by itself after a
     * pause, an end or a release; pause and completion also remove any queued run.
     */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mPlayer != null && mPlayer.isPlaying())
                mHandler.postDelayed(this, REFRESH_DURATION);
        }
    };

    public LinkAudioView(Context context, String path, LinkVO linkVO) {
        mContext = context;
        mPath = path;
        mLinkVO = linkVO;
    }

    public void buildView(int layout) {
        mView = LayoutInflater.from(mContext).inflate(layout, null);
        mPlayPause = (Button) mView.findViewById(R.id.audioPlayPause);
        mClose = (Button) mView.findViewById(R.id.audioClose);
        mSeekBar = (SeekBar) mView.findViewById(R.id.audioSeekBar);
        mTime = (TextView) mView.findViewById(R.id.audioTime);
        mMessage = (TextView) mView.findViewById(R.id.audioMessage);
        mPlayPause.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        // The tooltip becomes the accessibility description of the whole player; with no tooltip
        // the layout's own description stays.
        if (mLinkVO != null && mLinkVO.getTooltip() != null)
            mView.setContentDescription(mLinkVO.getTooltip());
        // Playback starts as soon as the view is built, before anyone shows it; every widget must
        // already be looked up because the failure path in startPlayer writes to them.
        startPlayer();
    }

    private void startPlayer() {
        try {
            mPlayer = new android.media.MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setDataSource(mPath);
            // prepare() blocks the calling thread until the file is ready; a missing or unreadable
            // file throws here and lands in the catch.
            mPlayer.prepare();
            // The seek bar's range is the duration in milliseconds, so a progress value can be
            // passed straight to seekTo.
            mSeekBar.setMax(mPlayer.getDuration());
            mPlayer.start();
            mPlayPause.setText(R.string.audio_pause);
            mHandler.post(mProgress);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the half-built player is released, leaving mPlayer null, so onClick
            // and updateProgress ignore it and the message replaces the controls.
            releasePlayer();
            mPlayPause.setEnabled(false);
            mSeekBar.setEnabled(false);
            mMessage.setText(R.string.msg_unable_to_play_audio);
            mMessage.setVisibility(View.VISIBLE);
        }
    }

    public View getView() {
        return mView;
    }

    public void setAudioPlayerPopup(PopupWindow popupWindow) {
        mAudioPlayerPopup = popupWindow;
    }

    public void setLinkView(LinkView linkView) {
        mLinkView = linkView;
    }

    /** Shows the popup under the link, or in the middle of the screen when there is no link view. */
    public void setAudioPlayerPosition() {
        if (mAudioPlayerPopup == null)
            return;
        // The link view is used as an anchor only when it has a window token, that is, while it is
        // attached to a window. If there is no attached link view and the context is not an
        // Activity, nothing is shown.
        if (mLinkView != null && mLinkView.getWindowToken() != null) {
            mAudioPlayerPopup.showAsDropDown(mLinkView);
        } else if (mContext instanceof Activity) {
            mAudioPlayerPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /** Stops the audio and frees the player; the reader no longer counts it as playing. */
    public void close() {
        if (mIsClosed)
            return;
        mIsClosed = true;
        mHandler.removeCallbacks(mProgress);
        releasePlayer();
        // Cleared even if playback had already ended; the flag lives in the shared book data, not
        // in this object.
        GlobalDataManager.getInstance().getLocalBookData().setAudioIsPlaying(false);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            try {
                // The state check and the catch make sure release() still runs when stop() is not
                // allowed in the player's current state.
                if (mPlayer.isPlaying())
                    mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            // Clearing the field is what isPlaying, onClick and the refresh loop test to know the
            // player is gone.
            mPlayer = null;
        }
    }

    private void updateProgress() {
        if (mPlayer == null)
            return;
        int position = mPlayer.getCurrentPosition();
        mSeekBar.setProgress(position);
        // For example, at 75,500 ms of 200,000 ms this shows "01:15 / 03:20".
        mTime.setText(formatTime(position) + " / " + formatTime(mPlayer.getDuration()));
    }

    private static String formatTime(int millis) {
        // Negative times count as zero, and division truncates: 59,999 ms gives 59 s, "00:59".
        // Minutes are not wrapped into hours, so 3,725,000 ms shows "62:05".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        // When a popup is visible the button only dismisses it; with no visible popup it closes
        // the player itself.
        if (v == mClose) {
            if (mAudioPlayerPopup != null && mAudioPlayerPopup.isShowing())
                mAudioPlayerPopup.dismiss();
            else
                close();
        } else if (v == mPlayPause && mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayPause.setText(R.string.audio_play);
                mHandler.removeCallbacks(mProgress);
            } else {
                mPlayer.start();
                mPlayPause.setText(R.string.audio_pause);
                mHandler.post(mProgress);
            }
        }
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        mHandler.removeCallbacks(mProgress);
        mPlayPause.setText(R.string.audio_play);
        // The player stays prepared after completion, so the next play click restarts the audio
        // from the beginning.
        mSeekBar.setProgress(0);
        mTime.setText(formatTime(0) + " / " + formatTime(mp.getDuration()));
        // Without a popup (read aloud) nothing is left to close it.
        if (mAudioPlayerPopup == null)
            close();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls in updateProgress come back here with
        // fromUser false and are ignored.
        if (fromUser && mPlayer != null) {
            mPlayer.seekTo(progress);
            updateProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
