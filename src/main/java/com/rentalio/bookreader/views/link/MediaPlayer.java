/*
 * Embeds a video view and its controller panel in a LinkVideoPlayer activity, which the hosting
 * Context must be, since several paths cast to it. setVideoPath starts a background thread that
 * resolves the playable path and posts message 100, whose handler loads the source, seeks, starts
 * or holds playback and begins the progress loop. setProgress reposts itself every 500 ms while
 * playing and hides the controls after 5 seconds idle. CURRENT_POSITION is shared by seeking,
 * pausing, completion and the inline hand-back, with -1 meaning no saved position. The close
 * button records page tracking and finishes the activity with the book ID.
 */
package com.rentalio.bookreader.views.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.interfaces.IMediaPlayerCallback;
import com.rentalio.bookreader.listener.VplayerListeners;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.io.File;

public class MediaPlayer extends RelativeLayout implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, android.media.MediaPlayer.OnCompletionListener, IDestroyable, android.media.MediaPlayer.OnErrorListener, View.OnTouchListener, android.media.MediaPlayer.OnInfoListener{

    /**
     * Outer layout whose background turns black on entering full screen and back to the Thumb
     * color on leaving it.
     */
    private RelativeLayout ParentContainer;
    private RelativeLayout mControllerPanel = null;
    private RelativeLayout mContainer;
    private Boolean mIsOnline;
    private String mVideoUrl;
    /**
     * Read by the fullscreen button, zoomVideo and setLayoutParams to choose the button label and
     * the direction of the next toggle; starts true in inline mode.
     */
    private boolean mIsfullScreen = false;
    private ProgressBar mProgessBar;
    private TextView mTvMessage;
    private Button mPlayPause = null;
    private Button mClose = null;
    private Button mFullScreen = null;
    private SeekBar mSeekBar = null;
    private VideoPlayer mVideoPlayer;
    private TextView mVideoTimeProgress;
    private TextView mTotalTime;
    /**
     * Elapsed-realtime timestamp of the last user action; 0 means none yet, which keeps
     * setProgress from auto-hiding the controls.
     */
    private long mLastActionTime = 0;
    /**
     * Idle time in milliseconds after which setProgress hides the controller panel.
     */
    private int mDefaultTimeOut = 5000;
    private Boolean mIsInline;
    private int SHOW_PROGRESS = 0;
    /**
     * Progress refresh task built by setProgress; playAndPause reposts the latest one when
     * playback resumes.
     */
    private Runnable runnable;
    /**
     * Finger spans recorded by ScaleListener at the start and end of a pinch; their comparison
     * decides the zoom direction.
     */
    float startScaleValue = 1, endScaleValue = 1;
    private ScaleGestureDetector _mScaleDetector;
    private IMediaPlayerCallback _callback;
    private Context mContext;
    /**
     * Whether playback was running when the caller handed over; consulted in inline mode and
     * passed back through finishWithResults.
     */
    private Boolean mIsPlaying;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Saved playback position in milliseconds, or -1 when playback should start from the
     * beginning; set from setVideoPath, seek bar drags and pauses, and cleared on completion and
     * destroy.
     */
    private int CURRENT_POSITION = -1;
    private final int REFRESH_DURATION = 500;
    /**
     * Duration supplied by the constructor, used for the seek bar maximum and total-time label
     * whenever the player reports -1.
     */
    private int mTotalDuration = -1;
    private String mVideoPath;
    /**
     * Mirrors whether the controller panel was shown by a tap, so the next single tap hides it.
     */
    private boolean mIsTap;
    private boolean mIsBookshelfLaunch = false;
    /**
     * Class identifier used for page tracking on close; null or empty skips the tracking write.
     */
    private String mClassID;
    /**
     * Runs once per instance: a Thread can be started only once, so a second setVideoPath call
     * throws IllegalThreadStateException. For local files the asset lookup receives the file name
     * prefixed with the current book's ISBN unless launched from the bookshelf. Any exception
     * leaves mVideoPath as it was, and message 100 is still sent so loading proceeds.
     */
    private Thread thread = new Thread() {
        @Override
        public void run() {
            try {
                if (!mIsOnline) {
                    File video = new File(mVideoPath);
                    if(mIsBookshelfLaunch) {
                        mVideoPath = (String) ConversionUtils.getAssetFromPath(getContext(), mVideoPath, ConversionUtils.ASSET_TYPE_VIDEO,video.getName());
                    }else {
                        mVideoPath = (String) ConversionUtils.getAssetFromPath(getContext(), mVideoPath, ConversionUtils.ASSET_TYPE_VIDEO,GlobalDataManager.getInstance().getLocalBookData().getBookISBN()+video.getName());
                    }
                } else {
                    mVideoPath = mVideoUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns to the looper the handler was created on, where the following view updates
            // happen.
            handler.sendEmptyMessage(100);
        }
    };

    public void setCallback(IMediaPlayerCallback callback) {
        _callback = callback;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this view; it serves both message 100 and the delayed progress runnables.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:

                    if (!mIsOnline) {
                        File file = new File(mVideoPath);
                        // Makes the local file readable by its owner only before it is handed to
                        // the player.
                        file.setReadable(true, true);
                    }
                    // The retriever only opens and releases the source here; failures are printed
                    // when debug logging is on and otherwise swallowed, so loading carries on
                    // either way.
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    try {
                        metaRetriever.setDataSource(mVideoPath);
                    } catch (IllegalArgumentException e) {
                        if(Constants.IS_DEBUG_ENABLED) {
                            e.printStackTrace();
                        }
                    } catch (RuntimeException ex) {
                        if(Constants.IS_DEBUG_ENABLED) {
                            ex.printStackTrace();
                        }
                    } finally {
                        try {
                            metaRetriever.release();
                        } catch (Exception ex) {
                            // Ignore failures while cleaning up.
                        }
                    }
                    // With no known video size the activity is asked to recompute the player size
                    // before the view is shown.
                    if (videoWidth <= 0 || videoHeight <= 0) {

                        ((LinkVideoPlayer) mContext).resizeVideoPlayer();
                    }
                    getVideoPlayer().setVisibility(VISIBLE);
                    getVideoPlayer().requestFocus();
                    // Counts loading as a user action, so the auto-hide timer in setProgress
                    // starts from here.
                    mLastActionTime = SystemClock.elapsedRealtime();

                    if (mIsOnline)
                        getVideoPlayer().setVideoURI(Uri.parse(mVideoPath));
                    else
                        getVideoPlayer().setVideoPath(mVideoPath);

                    // Inline mode resumes a hand-off: seek to the saved position and start only if
                    // it was playing, otherwise show the paused label. The seek bar maximum comes
                    // from the supplied duration, as the player's own duration may not be
                    // available yet.
                    if (mIsInline) {
                        getVideoPlayer().seekTo(CURRENT_POSITION);
                        if (mIsPlaying)
                            getVideoPlayer().start();
                        else
                            mPlayPause.setText("L");
                        mSeekBar.setMax(mTotalDuration);
                        mFullScreen.setText(")");

                    } else {
                        // Non-inline playback always starts from the beginning.
                        getVideoPlayer().seekTo(0);
                        getVideoPlayer().start();
                        mFullScreen.setText("(");
                        mSeekBar.setMax(getVideoPlayer().getDuration());
                    }

                    // Streams need preparing before position and duration are meaningful, so
                    // progress and hiding the spinner wait for onPrepared; local files do both
                    // right away. The 500 ms delay keeps the black background and spinner up
                    // briefly afterwards.
                    if (mIsOnline) {
                        getVideoPlayer().setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(android.media.MediaPlayer mp) {

                                setProgress();
                                Runnable hideRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        getProgreesbar().setVisibility(GONE);
                                        getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);

                                    }
                                };
                                postDelayed(hideRunnable, 500);
                            }
                        });
                    } else {
                        setProgress();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getProgreesbar().setVisibility(GONE);
                                getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
                            }
                        }, 500);
                    }

                    // Pinch handling and the fullscreen button are hooked up only here, so neither
                    // responds until a video has been loaded.
                    setOnTouchListener(MediaPlayer.this);
                    mFullScreen.setOnClickListener(MediaPlayer.this);
                    break;

            }
        }
    };
    /**
     * Single taps toggle the controller panel; double taps only show it.
     */
    private VplayerListeners tapup = new VplayerListeners() {
        @Override
        public void singleTapListener(MotionEvent event) {
            toggleControlBars();
        }

        @Override
        public void DoubleTapListener(MotionEvent event) {
            mControllerPanel.setVisibility(VISIBLE);
        }
    };

    /**
     * mIsInline must be assigned before initVideoView, which reads it to size the container and
     * set the initial full-screen flag. mIsOnline stays null until setVideoPath runs.
     */
    public MediaPlayer(Context context, boolean isInline, int totalDuration,String classID) {
        super(context);
        mContext = context;
        mIsInline = isInline;
        mTotalDuration = totalDuration;
        mClassID = classID;
        initVideoView();
    }

    /**
     * The duration argument is a start position in milliseconds, stored in CURRENT_POSITION. The
     * path goes to a separate field by mode, and the background thread picks the matching one. The
     * black background and spinner stay until the handler hides them.
     */
    public void setVideoPath(String videoPath, Boolean isOnline, Boolean isInline, int duration, Boolean isPlaying, Boolean isBookShelfLaunch) {

        mIsOnline = isOnline;
        mIsInline = isInline;
        mIsPlaying = isPlaying;
        CURRENT_POSITION = duration;
        mIsBookshelfLaunch = isBookShelfLaunch;

        getVideoPlayer().setBackgroundColor(Color.BLACK);
        getProgreesbar().setVisibility(VISIBLE);

        if (mIsOnline) {
            mVideoUrl = videoPath;
        } else {
            mVideoPath = videoPath;
        }

        thread.start();

    }

    /**
     * mIsfullScreen starts true in inline mode. The info listener, which drives the buffering
     * spinner, is registered only on API 17 and later.
     */
    @SuppressLint("NewApi")
    private void initializeComponentListeners() {

        mIsTap = false;
        mIsfullScreen = mIsInline ? true : false;
        mClose.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);
        getVideoPlayer().setOnCompletionListener(this);
        getVideoPlayer().setOnErrorListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getVideoPlayer().setOnInfoListener(this);
        }
        _mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

    }

    /**
     * Inflates the layout into this view and caches every child, applying the icon typeface to the
     * three buttons. Inline mode gives the play area a fixed minimized height centred in the
     * parent. The player stays gone and the controls invisible until a video is loaded.
     */
    private void initVideoView() {
        Typeface typeFace = Typefaces.get(getContext(), getContext().getResources().getString(R.string.kitaboo_font_file_name));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mediaplayercomponents, this);
        mContainer = (RelativeLayout) findViewById(R.id.videoPlayArea);
        ParentContainer = (RelativeLayout) findViewById(R.id.mediaplayerParent);


        if (mIsInline) {
            RelativeLayout.LayoutParams container = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.link_video_minimize_height));
            container.addRule(RelativeLayout.CENTER_IN_PARENT,0);
            mContainer.setLayoutParams(container);
        }
        mProgessBar = (ProgressBar) findViewById(R.id.progressbar);
        mVideoPlayer = (VideoPlayer) findViewById(R.id.videoview);
        mTvMessage = (TextView) findViewById(R.id.tv_mediaplayer_message);
        mControllerPanel = (RelativeLayout) findViewById(R.id.controllayout);
        mPlayPause = (Button) findViewById(R.id.playPause);
        mPlayPause.setTypeface(typeFace);
        mPlayPause.setAllCaps(false);
        mClose = (Button) findViewById(R.id.btnclose);
        mClose.setTypeface(typeFace);
        mClose.setAllCaps(false);
        mFullScreen = (Button) findViewById(R.id.fullscreen);
        mFullScreen.setTypeface(typeFace);
        mFullScreen.setAllCaps(false);
        mSeekBar = (SeekBar) findViewById(R.id.seekbarcontrol);
        mVideoTimeProgress = (TextView) findViewById(R.id.videotimeprogress);
        mTotalTime = (TextView) findViewById(R.id.totaltime);
        mVideoPlayer.setVisibility(GONE);
        mControllerPanel.setVisibility(INVISIBLE);

        initializeComponentListeners();


        getVideoPlayer().addTapListener(tapup);
    }

    /**
     * Resets the idle timer so a panel shown by this tap stays visible for the full timeout.
     */
    private void toggleControlBars() {

        mLastActionTime = SystemClock.elapsedRealtime();
        if (mIsTap) {

            mControllerPanel.setVisibility(INVISIBLE);
        } else {
            mControllerPanel.setVisibility(VISIBLE);
        }
        mIsTap = !mIsTap ? true : false;

    }

    /**
     * Formats milliseconds as MM:SS, or HH:MM:SS from one hour up: 3725000 gives hours 1, minutes
     * 2, seconds 5, so 01:02:05, and 65000 gives 01:05. Input of -1 yields 00:00 through integer
     * division.
     */
    public String getUpdatedTime(long millis) {
        StringBuffer buf = new StringBuffer();
        int hours = (int) (millis / (60 * 60 * 1000));
        int minutes = (int) ((millis % (60 * 60 * 1000)) / (60 * 1000));
        int seconds = (int) (millis % (60 * 60 * 1000) % (1000 * 60)) / 1000;
        if (hours > 0)
            buf = buf.append(String.format("%02d", hours)).append(":");
        buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        return buf.toString();
    }

    @Override
    public void onClick(View viwe) {

        int id = viwe.getId();
        // In inline mode both directions hand the saved position and playing state back through
        // finishWithResults. Otherwise the label, flag and background flip and the callback is
        // told, with true passed on both paths; nothing changes there when no callback is set.
        if (id == R.id.fullscreen) {
                mLastActionTime = SystemClock.elapsedRealtime();
                if (!mIsfullScreen) {

                    //change to full screen
                    if (mIsInline) {
                        _callback.finishWithResults(CURRENT_POSITION, mIsPlaying);
                    } else {
                        if (_callback != null) {
                            mFullScreen.setText(")");
                            mIsfullScreen = true;
                            ParentContainer.setBackgroundColor(Color.BLACK);
                            _callback.clickOnZoomInOut(true);

                        }

                    }

                } else {
                    if (mIsInline) {
                        _callback.finishWithResults(CURRENT_POSITION, mIsPlaying);
                    } else {
                        if (_callback != null) {
                            mFullScreen.setText("(");
                            mIsfullScreen = false;
                            ParentContainer.setBackgroundColor(getResources().getColor(R.color.Thumb));
                            _callback.clickOnZoomInOut(true);

                        }
                    }

                    //change to original size
                }

        } else if (id == R.id.playPause) {

                mLastActionTime = SystemClock.elapsedRealtime();
                playAndPause(true);
        } else if (id == R.id.btnclose) {
                    GlobalDataManager.getInstance().setBookReaderOpen(false);
                    GlobalDataManager.getInstance().setAnyPopupVisible(false);

                    // Time spent is measured from the book's page start time to now; the tracking
                    // row is written only when a class ID is present, and that ID must parse as a
                    // long.
                    UserPageVO userPageVO = new UserPageVO();
                    userPageVO.setTimeSpent("" + Utils.getTimeSpentInSecond((GlobalDataManager.getInstance().getLocalBookData()).getStartTimeOnPage(), Utils.getDateTime()));
                    userPageVO.setPageID(1);
                    userPageVO.setFolioID("1");
                    userPageVO.setDateTime(Utils.getDateTime());
                    if (mClassID != null && !mClassID.isEmpty()) {
                        DBController.getInstance(mContext).getManager().addUpdatePageTrackingData
                            (UserController.getInstance(mContext).getUserVO().getUserID(), Long.parseLong(mClassID),
                                    userPageVO, mContext, (GlobalDataManager.getInstance().getLocalBookData()).getBookID(),
                                    (GlobalDataManager.getInstance().getLocalBookData()).getOpenTimeStamp());
                    }
                    // Marks the book's user content as changed for the current user whether or not
                    // tracking was written.
                    DBController.getInstance(mContext).getManager().
                        setBookUgcChangedStatus((GlobalDataManager.getInstance().getLocalBookData()).getBookID(),
                            UserController.getInstance(mContext).getUserVO().getUserID(), true);

                    // Returns the book ID to the calling activity with RESULT_OK, then closes it.
                    Bundle conData = new Bundle();
                    Intent intent = new Intent();
                    conData.putLong("bookID", (GlobalDataManager.getInstance().getLocalBookData()).getBookID());
                    intent.putExtras(conData);
                    ((LinkVideoPlayer) mContext).setResult(Activity.RESULT_OK, intent);
                    ((LinkVideoPlayer) mContext).finish();
        }
    }

    /**
     * Lets the host set the full-screen flag and label without triggering any resize.
     */
    public void setFullScreenIcon(boolean fullScreen) {

        if (fullScreen) {
            mFullScreen.setText(")");
            mIsfullScreen = true;
        } else {

            mFullScreen.setText("(");
            mIsfullScreen = false;
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only user drags act here, so the programmatic setProgress calls in the refresh loop never
     * cause a seek. The time label reads the player position after the seek, which can lag behind
     * the dragged value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {

            // this is when actually seekbar has been seeked to a new position
            CURRENT_POSITION = progress;
            getVideoPlayer().seekTo(progress);
            mSeekBar.setProgress(progress);
            mVideoTimeProgress.setText("" + getUpdatedTime(getVideoPlayer().getCurrentPosition()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Releasing the thumb resets the idle timer so the controls stay up.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mLastActionTime = SystemClock.elapsedRealtime();
    }

    /**
     * Rewinds and pauses, and clears CURRENT_POSITION so the next play in playAndPause does not
     * seek back to an old position.
     */
    @Override
    public void onCompletion(android.media.MediaPlayer mp) {

        if (getVideoPlayer() != null) {

            getVideoPlayer().seekTo(0);
            getVideoPlayer().pause();
            CURRENT_POSITION = -1;

        }
        mPlayPause.setText("L");
        mSeekBar.setProgress(0);
        mVideoTimeProgress.setText("" + getUpdatedTime(0));
    }

    /**
     * When a saved position exists but the player still reports 0, the seek has not taken effect,
     * so the saved value is shown instead. A reported duration of -1 falls back to mTotalDuration
     * for both the maximum and the total label.
     */
    private void setProgress() {
        if (CURRENT_POSITION != -1 && getVideoPlayer().getCurrentPosition() == 0) {
            if (getVideoPlayer().getDuration() == -1) {
                mSeekBar.setMax(mTotalDuration);
            } else {
                mSeekBar.setMax(getVideoPlayer().getDuration());
            }
            mSeekBar.setProgress(CURRENT_POSITION);
            mVideoTimeProgress.setText("" + getUpdatedTime(CURRENT_POSITION));
        } else {
            mSeekBar.setMax(getVideoPlayer().getDuration());
            mSeekBar.setProgress(getVideoPlayer().getCurrentPosition());
            mVideoTimeProgress.setText("" + getUpdatedTime(getVideoPlayer().getCurrentPosition()));
        }
        if (getVideoPlayer().getDuration() == -1) {
            mTotalTime.setText("" + getUpdatedTime(mTotalDuration));
        } else {
            mTotalTime.setText("" + getUpdatedTime(getVideoPlayer().getDuration()));
        }

        // Auto-hides the controls once more than 5000 ms have passed since the last action; mIsTap
        // is cleared so the next tap shows them again.
        if (mLastActionTime > 0 && (SystemClock.elapsedRealtime() - mLastActionTime > mDefaultTimeOut)) {
            mControllerPanel.setVisibility(RelativeLayout.INVISIBLE);
            mIsTap = false;

        }

        //updateMediaPlayerProgress
          runnable = new Runnable() {

            @Override
            public void run() {

                if (getVideoPlayer().isPlaying()) {
                    setProgress();
                }
            }
        };
        // Each pass builds a fresh task that calls setProgress again only while playback is
        // running, so the loop ends by itself on pause or completion and is restarted by
        // playAndPause.
        handler.postDelayed(runnable, REFRESH_DURATION);
    }

    @Override
    public void destroy() {
        CURRENT_POSITION = -1;
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {

        getVideoPlayer().stopPlayback();
        if (mIsOnline) {
            getProgreesbar().setVisibility(View.GONE);
            getTextView().setVisibility(View.VISIBLE);
            getTextView().setText(getResources().getString(R.string.alert_video_player_initialisation_error));
        } else
            Toast.makeText(getContext(), getResources().getString(R.string.alert_video_player_initialisation_error), Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        _mScaleDetector.onTouchEvent(e);
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (mIsfullScreen) {
            mFullScreen.setText(")");
        } else {
            mFullScreen.setText("(");
        }
        super.setLayoutParams(params);
    }

    public boolean isInfullScreen() {
        return mIsfullScreen;
    }

    public VideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    public RelativeLayout getContainer() {
        return mContainer;
    }

    /**
     * Compares the finger span at the start and end of a pinch: spreading zooms in, pinching
     * together zooms out, and an unchanged span does nothing.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            endScaleValue = detector.getCurrentSpan();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startScaleValue = detector.getCurrentSpan();
            endScaleValue = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            endScaleValue = detector.getCurrentSpan();
            if (startScaleValue > endScaleValue) {

                zoomVideo(false);

            } else if (startScaleValue < endScaleValue) {

                zoomVideo(true);
            }
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Pausing stores the position so resuming can seek back to it; resuming reposts the last task
     * built by setProgress, so setProgress must have run at least once. When byUser is false the
     * player is dimmed to half alpha over a dark gray background after the toggle.
     */
    public void playAndPause(boolean byUser) {
        if (getVideoPlayer().isPlaying()) {
            getVideoPlayer().pause();
            CURRENT_POSITION = getVideoPlayer().getCurrentPosition();
            mPlayPause.setText("L");
            getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
            getVideoPlayer().setAlpha(1);
        } else {
            getVideoPlayer().start();
            if (CURRENT_POSITION != -1) {
                getVideoPlayer().seekTo(CURRENT_POSITION);
            }
            handler.postDelayed(runnable, REFRESH_DURATION);
            mPlayPause.setText("K");
            getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
            getVideoPlayer().setAlpha(1);

        }
        if (!byUser) {
            getVideoPlayer().setBackgroundColor(Color.DKGRAY);
            getVideoPlayer().setAlpha((float) .5);
        }

    }

    /**
     * Entering full screen needs a zoom-in while not already full screen; every other case,
     * including a zoom-in while full, leaves full screen. The activity then recomputes the size
     * and reapplies layout params.
     */
    private void zoomVideo(boolean isZoomIn) {
        if (isZoomIn && !mIsfullScreen) {
            mFullScreen.setText("(");
            mIsfullScreen = true;
        } else {
            mFullScreen.setText(")");
            mIsfullScreen = false;
        }
        ((LinkVideoPlayer) mContext).resizeVideoPlayer();

        ((LinkVideoPlayer) mContext).setLayoutParamsToVideoPlayer();

    }

    public ProgressBar getProgreesbar() {
        return mProgessBar;
    }

    /**
     * Forces white text on each call before returning the message view.
     */
    public TextView getTextView() {

        mTvMessage.setTextColor(Color.WHITE);
        return mTvMessage;
    }

    @Override
    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {

        switch(what){

            case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                getProgreesbar().setVisibility(VISIBLE);
                break;
            case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                getProgreesbar().setVisibility(GONE);
                break;
        }
        return true;
    }
}
