/*
 * A FrameLayout asset view that shows a play button for a YouTube link and plays the video in one
 * of two ways. On mobile devices with the mobile player-type preference it launches the YouTube
 * standalone player activity; otherwise it adds a YouTubePlayerSupportFragment to its own
 * container and initializes it, and onInitializationSuccess cues the link's video and registers
 * this view as the global close listener. closeYoutubePlayer releases the player, removes the
 * fragment and restores the play button; it runs through the global close notification or when the
 * view is detached. Playback events toggle the book's sidebar, and pen, sticky-note and search
 * modes block playback with a toast.
 */
package com.rentalio.bookreader.views.link.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.listener.YoutubeChangeListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;

import java.util.List;

public class YoutubeCustomView extends FrameLayout implements IAssetView, YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener,
		View.OnClickListener, YoutubeChangeListener {

	/**
	 * Request code used both for the recovery error dialog and for starting the standalone player
	 * activity.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	private View mMainView;

	private LinkVO _data;

	private FrameLayout mContainerView;

	private TextView mCloseBtn;

	private Button mBtnPlay;

	private YouTubePlayerSupportFragment _mPlayerView;

	private YouTubePlayer mYouTubePlayer;

	private boolean _isZoomable;

	private float _scale;

	private YoutubePlaybackEventListener mYoutubePlaybackEventListener;

	private YoutubePlayerStateChangeListener mYoutubePlayerStateChangeListener;
	private Context _context;

	public YoutubeCustomView(final Context context, boolean releaseZOrderMediaOverlay, long pageId) {
		super(context);
		// The context is later cast to Activity and FragmentActivity, so it must be one.
		_context = context;
		init(pageId);
	}

	private void init(long pageId) {
		// Loads the typeface named by a string resource; it is applied to the play button.
		Typeface typeFace = Typefaces.get(getContext(), getContext().getResources().getString(R.string.kitaboo_font_file_name));
		
		// Inflating with this view as root attaches the layout here, so the findViewById calls
		// below search the inflated children.
		mMainView = LayoutInflater.from(getContext()).inflate(R.layout.youtube_player, this);
		mMainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMainView.setBackgroundColor(Color.TRANSPARENT);
		mContainerView = (FrameLayout) mMainView.findViewById(R.id.layout_youtube_container);
		mContainerView.setTag(pageId);
		// The container gets a generated view ID, unique per view, so the fragment in
		// playYoutube can be added by ID.
		mContainerView.setId(View.generateViewId());

		mBtnPlay = (Button) findViewById(R.id.playButton);
		mBtnPlay.setVisibility(VISIBLE);
		mBtnPlay.setTypeface(typeFace);
		mBtnPlay.setAllCaps(false);
		mBtnPlay.setOnClickListener(this);

		mYoutubePlaybackEventListener = new YoutubePlaybackEventListener();
		mYoutubePlayerStateChangeListener = new YoutubePlayerStateChangeListener();
		
		mCloseBtn = (TextView) findViewById(R.id.close_btn);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		// Recoverable errors show the library's own dialog, which needs the context to be an
		// Activity; other errors become a long toast.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog((Activity) getContext(), RECOVERY_DIALOG_REQUEST).show();
		} else {
			// The resource string is formatted with the error reason's text.
			String errorMessage = String.format(getContext().getString(R.string.alert_youtube_player_initialisation_error), errorReason.toString());
			Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider arg0, YouTubePlayer youTubePlayer, boolean arg2) {
		mYouTubePlayer = youTubePlayer;
		mYouTubePlayer.setShowFullscreenButton(false);
		mYouTubePlayer.setPlaybackEventListener(mYoutubePlaybackEventListener);
		mYouTubePlayer.setPlayerStateChangeListener(mYoutubePlayerStateChangeListener);
		// Registration happens only after a player exists, so close notifications reach this view
		// only while it has one.
		GlobalDataManager.getInstance().addCloseYoutubeChangeListener(this);
		// cueVideo loads the video without starting playback; the link URL is used as the video
		// ID, so setData must have run first.
		youTubePlayer.cueVideo(_data.getUrl());

	}

	@Override
	public void closeYoutubePlayer() {
		// With no player, only the listener removal below runs.
		if (mYouTubePlayer != null) {
			try{
			mYouTubePlayer.release();
			mYouTubePlayer = null;
			// The fragment is removed through the activity's support FragmentManager, which
			// requires a FragmentActivity context.
			FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(_mPlayerView);
			fragmentTransaction.commit();
			_mPlayerView = null;
			// Showing the play button again lets the user restart playback.
			mBtnPlay.setVisibility(VISIBLE);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		GlobalDataManager.getInstance().removeCloseYoutubeChangeListener();
	}

	@Override
	public IDrawableVO getData() {
		return _data;
	}

	@Override
	public void setData(IDrawableVO Data, boolean bAutoplay) {
		// Any IDrawableVO that is not a LinkVO throws a ClassCastException here.
		this._data = (LinkVO) Data;
		if (bAutoplay) {
			playYoutube();
			// After autoplaying, the global TOC link selection and autoplay flag are cleared.
			GlobalDataManager.getInstance().setTocSelectLinkId(0);
			GlobalDataManager.getInstance().setAutoPlay(false);
		}
	}

	private void initYoutubeAPI() {
		_mPlayerView.initialize(getResources().getString(R.string.youtubeDeveloperKey), this);
	}

	@Override
	public boolean isZoomable() {
		return _isZoomable;
	}

	@Override
	public void setZoomable(boolean isZoomable) {
		_isZoomable = isZoomable;		
	}

	@Override
	public void setZoomScale(float scale) {
		this._scale = scale;
		if (_mPlayerView != null && _mPlayerView.getView() != null) {
		}
	}

	@Override
	public void onFullscreen(boolean arg0) {

	}

	private final class YoutubePlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

		@Override
		public void onBuffering(boolean arg0) {
			updateLog("onBuffering(): " + String.valueOf(arg0));
		}

		@Override
		public void onPaused() {
			// A paused or stopped video shows the sidebar again; playing hides it.
			GlobalDataManager.getInstance().getLocalBookData().setSideBarVisibility(true);
			updateLog("onPaused()");
		}

		@Override
		public void onPlaying() {
			GlobalDataManager.getInstance().getLocalBookData().setSideBarVisibility(false);
			updateLog("onPlaying()");
		}

		@Override
		public void onSeekTo(int arg0) {
			updateLog("onSeekTo(): " + String.valueOf(arg0));
		}

		@Override
		public void onStopped() {
			GlobalDataManager.getInstance().getLocalBookData().setSideBarVisibility(true);
			updateLog("onStopped()");
		}

		private void updateLog(String promt) {
		}
	}

	private final class YoutubePlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

		@Override
		public void onAdStarted() {
			updateLog("onAdStarted()");
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason arg0) {
			updateLog("onError(): " + arg0.toString());
		}

		@Override
		public void onLoaded(String arg0) {
			updateLog("onLoaded(): " + arg0);
		}

		@Override
		public void onLoading() {
			updateLog("onLoading()");
		}

		@Override
		public void onVideoEnded() {
			updateLog("onVideoEnded()");
		}

		@Override
		public void onVideoStarted() {
			updateLog("onVideoStarted()");
		}

		private void updateLog(String promt) {
		}
	}

	private void playYoutube() {
		// The player type comes from shared preferences and defaults to empty, which never matches
		// MOBILE and leads to inline playback.
		String strPlayerType = Utils.getSharedPreferenceStringValue(getContext(), "myPrefs", Constants.PLAYER_TYPE, "");
		// Modes are compared by name, ignoring case; pen mode is checked before sticky-note and
		// search.
		if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_ENABLE.toString())) {
			if (GlobalDataManager.getInstance().isReviewMode()) {
			}
			DialogUtils.displayToast(_context, _context.getResources().getString(R.string.pentool_enabled_error), Toast.LENGTH_SHORT, Gravity.CENTER);

		} else if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.STICKYNOTE.toString())) {
			DialogUtils.displayToast(_context, _context.getResources().getString(R.string.msg_sticky_note_cannot_placed), Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		} else if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.SEARCH.toString())) {
			DialogUtils.displayToast(_context, _context.getResources().getString(R.string.msg_dropdown_cannot_open), Toast.LENGTH_SHORT, Gravity.CENTER);

		} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString()) && Utils.IsDeviceTypeMobile(getContext())) {
			// While any popup is visible nothing happens, which keeps a second standalone player
			// from opening.
			if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {
				// Stops the inline video helper's player, if one exists, before the standalone
				// player opens.
				if (InlineVideoHelper.getVideoInstance(getContext()).getPlayerRef() != null && InlineVideoHelper.getVideoInstance(getContext()).getPlayerRef().getPlayerHelper() != null) {
					InlineVideoHelper.getVideoInstance(getContext()).getPlayerRef().getPlayerHelper().stop();
				}
				GlobalDataManager.getInstance().setAnyPopupVisible(true);
				// Track the opened resource on its page.
				this.setPageTrackingResource(_data);
				processYouTubeVideo(_data);
			}
		} else {
			// Inline route: the play button is hidden and the container shown for the fragment.
			mBtnPlay.setVisibility(GONE);
			mContainerView.setVisibility(VISIBLE);
			try {
				_mPlayerView = YouTubePlayerSupportFragment.newInstance();
				FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// A new fragment is created on every play and added to the container by its view ID.
				fragmentTransaction.add(mContainerView.getId(), _mPlayerView);
				fragmentTransaction.commit();
				// initialize is asynchronous; the outcome arrives in onInitializationSuccess or
				// onInitializationFailure.
				_mPlayerView.initialize(getResources().getString(R.string.youtubeDeveloperKey), this);
			} catch (Exception e) {
				// Exceptions are printed only in debug builds, and the play button stays hidden.
				if (Constants.IS_DEBUG_ENABLED) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while read-aloud audio plays; otherwise the read-aloud type is reset
		// to NONE.
		if (!GlobalDataManager.getInstance().getLocalBookData().isReadAloudAudioPlaying()) {
			GlobalDataManager.getInstance().getLocalBookData().setReadAloudType(LocalBookVO.ReadAloudType.NONE);
			if (v.getId() == R.id.playButton) {
				// Sends the global close notification before playing, so the registered player is
				// closed before a new one starts.
				GlobalDataManager.getInstance().notifyCloseYoutubeChange();
				playYoutube();
			} else if (v.getId() == R.id.close_btn) {
			}
		}
	}

	public void setPageTrackingResource(LinkVO objVo) {

		//Getting Visible Page for page ID passed as Parameter.
		UserPageVO userPageVO = GlobalDataManager.getInstance().getLocalBookData().getVisiblePageByPageID(objVo.getPageID());
		// contains relies on LinkVO equality, so a resource is recorded once per page; the page
		// must be found, or this throws a NullPointerException.
		if(!userPageVO.getResourcesOpened().contains(objVo)){
			userPageVO.getResourcesOpened().add(objVo);
		}
	}

	private void processYouTubeVideo(LinkVO objVO) {
		String vidID = null;
		// A blank or whitespace-only URL falls back to a fixed video ID; a null URL throws.
		if (TextUtils.isEmpty(objVO.getUrl().trim())) {
			vidID = "avP5d16wEp0";
		} else {
			vidID = objVO.getUrl().trim();
		}

		// A theme of "Light", in any case, selects lightbox mode.
		boolean lightboxMode = objVO.getTheme().equalsIgnoreCase("Light");
		Intent intent;
		if (objVO.IsPlayListEnabled()) {
			// Playlist intents start at index 0 and time 0, and video intents at time 0; autoplay
			// comes from the link.
			intent = YouTubeStandalonePlayer.createPlaylistIntent((Activity) getContext(), getContext().getResources().getString(R.string.youtubeDeveloperKey), vidID, 0, 0, objVO.IsAutoplayEnabled(),
					lightboxMode);
		} else {
			intent = YouTubeStandalonePlayer
					.createVideoIntent((Activity) getContext(), getContext().getResources().getString(R.string.youtubeDeveloperKey), vidID, 0, objVO.IsAutoplayEnabled(), lightboxMode);
		}

		if (intent != null) {
			// The intent is started only if some installed activity can handle it.
			if (canResolveIntent(intent)) {
				((Activity) getContext()).startActivityForResult(intent, RECOVERY_DIALOG_REQUEST);
			} else {

				// Could not resolve the intent - must need to install or
				// update
				// the YouTube API service.
				YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog((Activity) getContext(), 2).show();
				// No player opened, so the popup flag set before this call is cleared; on a
				// successful launch it stays set.
				GlobalDataManager.getInstance().setAnyPopupVisible(false);
			}
		}

	}

	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getContext().getPackageManager().queryIntentActivities(intent, 0);
		// A null or empty result means no activity can handle the intent.
		return resolveInfo != null && !resolveInfo.isEmpty();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closes this view's player, which also removes its close listener, when it leaves the window.
		if (mYouTubePlayer != null) {
			closeYoutubePlayer();
		}
	}
}
