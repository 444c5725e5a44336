/*
 * Hosts a full-screen video player for a book link. onCreate builds a MediaPlayer view from the
 * intent extras, and playVideoByType then resolves the final URL by stream type and hands it to
 * the player along with the start position and play state. Kaltura entries are resolved through
 * the service adapter's secure-URL call or, when mIsLocalSessionEnable is set, with the Kaltura
 * client in a background task; Vimeo IDs go through the service adapter's Vimeo call; any other
 * link is played as given. A failure shows a message in the player's text view instead of a video.
 * On rotation, resizeVideoPlayer computes an aspect-preserving size and
 * setLayoutParamsToVideoPlayer animates the container toward it; leaving returns the position to
 * the inline player or records reading time for bookshelf launches.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IMediaPlayerCallback;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.kitaboo.response.FetchVimeoUrlResponse;
import com.rentalio.services.listener.IServiceResponseListener;
import com.kaltura.client.KalturaApiException;
import com.kaltura.client.KalturaClient;
import com.kaltura.client.KalturaConfiguration;
import com.kaltura.client.enums.KalturaSessionType;
import com.kaltura.client.types.KalturaMediaEntry;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LinkVideoPlayer extends Activity implements IMediaPlayerCallback
{
	/**
	 * In full-screen mode only the container width moves from its starting width to the target,
	 * while heights come from wrap-content and getResizedHeight(); in the other mode every frame
	 * applies the fixed minimized dimensions, whatever the elapsed time.
	 */
	public class ResizeAnimation extends Animation
	{
	    int startWidth = 0;
	    int targetWidth = 0;
	    int startHeight = 0;
	    int targetHeight = 0;
	    View containerView;
		View videoView;

	    public ResizeAnimation(View containerViewView,View videoViewView, int targetWidth, int targetHeight) {
	    	containerView = containerViewView;
	    	videoView = videoViewView;
	        this.targetWidth = targetWidth;
	        this.targetHeight = targetHeight;
	        // The start size is taken from the container's current layout, so the animation grows
	        // from whatever size the container has when it is built.
	        this.startWidth = containerView.getWidth();
	        this.startHeight = containerView.getHeight();
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        // Linear blend by the interpolated time: from 400 to 1000 at time 0.5 gives 400 + 600
	        // × 0.5 = 700.
	        int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
	        if(mMediaPlayer.isInfullScreen())
	        {
		        containerView.getLayoutParams().width = newWidth;
			    containerView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			    containerView.setPadding(2, 0, 2, 0);
			    videoView.getLayoutParams().width = LayoutParams.FILL_PARENT;
			    videoView.getLayoutParams().height = getResizedHeight();
	        }else
	        {
	        	containerView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.link_video_minimize_width);
			    containerView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.link_video_minimize_height);
			    videoView.getLayoutParams().width = LayoutParams.FILL_PARENT;
			    videoView.getLayoutParams().height = LayoutParams.FILL_PARENT;
	        }
	        containerView.requestLayout();
	        videoView.requestLayout();
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);
	    }

	    /**
	     * Returning true tells the framework the animation changes view bounds, not just drawing.
	     */
	    @Override
	    public boolean willChangeBounds() {
	        return true;
	    }
	}

	/**
	 * This is the view set as the content view; it is a RelativeLayout subtype (initializePlayer
	 * returns it as one), not the android.media class. It exists only after onCreate ran with
	 * extras, and later methods assume it does.
	 */
	private MediaPlayer mMediaPlayer = null;
	private boolean isRunning = false;
	private int mVideoID;

	private Boolean mIsOnline = false,mIsInline = false;;
	private boolean mIsOriantationLocked;
	private String mUrl;
	/**
	 * Playback start position from the "duration" extra; it is also sent as the duration parameter
	 * of the Vimeo request.
	 */
	private int mCurrentVideoDuration;
	private int mTotalVideoDuration;
	private String mClassID;

	private int mScreenHeight;
	private int mScreenWidth;
	/**
	 * Output of resizeVideoPlayer, read by the resize animation and getResizedHeight.
	 */
	private int mResizedHeight;
	private int mResizedWidth;

	/**
	 * With its initial false value, Kaltura links are resolved through the service adapter instead
	 * of the local KalturaAsyncTask.
	 */
	private Boolean mIsLocalSessionEnable = false;
	private String mStartTimeStamp;
	private Boolean mIsPlaying = false;
	private Boolean mIsBookShelfLaunch = false;
	/**
	 * Turns a Kaltura entry ID into a playable URL off the UI thread; an empty result means
	 * failure, which onPostExecute shows on the UI thread.
	 */
	class KalturaAsyncTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected void onPreExecute()
		{
			mMediaPlayer.getProgreesbar().setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... entryID)
		{
			String dataURL = "";
			String secretKey = LinkVideoPlayer.this.getResources().getString(R.string.kalturaSecretkey);
			
			
			String strPatnerId = LinkVideoPlayer.this.getResources().getString(R.string.kalturaPartnerID);
			// Partner ID and expiry are stored as string resources and parsed here; a non-numeric
			// value throws NumberFormatException.
			int partnerId = Integer.parseInt(strPatnerId);
			String url = LinkVideoPlayer.this.getResources().getString(R.string.kalturaUrl);
			KalturaSessionType type = KalturaSessionType.USER;
			int expiry = Integer.parseInt(LinkVideoPlayer.this.getResources().getString(R.string.kalturaExpiry));
			String userId = LinkVideoPlayer.this.getResources().getString(R.string.kalturaUserId);
			String privileges = "sview:*";
			try
			{
			   KalturaConfiguration config = new KalturaConfiguration();
			   config.setEndpoint(url);
			   KalturaClient client = new KalturaClient(config);
			   client.setPartnerId(partnerId);
			   // Opens a user session limited to view rights on all entries, fetches the entry,
			   // and appends "/ks/" plus the session to its data URL so the stream request carries
			   // the session.
			   String ks = client.getSessionService().start(secretKey, userId, type, partnerId, expiry, privileges);
			   client.setSessionId(ks);
			   KalturaMediaEntry mediaEntry= client.getMediaService().get(entryID[0]);
			   dataURL = mediaEntry.dataUrl;
			   dataURL = dataURL + "/ks/" + ks;
			} catch (KalturaApiException e)
			{
			}
			return dataURL;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// The empty string left by a caught API error is the failure signal.
			if(result.equals(""))
			{
				setErrorLayout(getResources().getString(R.string.alert_kaltura_player_initialisation_error));
			}else
			{
				mMediaPlayer.setVideoPath(result,mIsOnline,mIsInline,mCurrentVideoDuration,mIsPlaying,mIsBookShelfLaunch);
				mMediaPlayer.setCallback(LinkVideoPlayer.this);
			}
		
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			// Page start and open times are reset here; onBackPressed measures time spent from the
			// start time.
			mStartTimeStamp = Utils.getDateTime();
			GlobalDataManager.getInstance().getLocalBookData().setStartTimeOnPage(Utils.getDateTime());
			GlobalDataManager.getInstance().getLocalBookData().setOpenTimeStamp(Utils.getDateTime());
			mIsInline =  b.getBoolean("isInline");
			mTotalVideoDuration = b.getInt("totalduration");
			mClassID = b.getString("classID");
			// Window features must be requested before setContentView, so this precedes
			// initializePlayer.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The player is built before the remaining extras are read, so its constructor sees
			// only mIsInline, mTotalVideoDuration and mClassID from above.
			setContentView(initializePlayer());
			mIsOriantationLocked = b.getBoolean("isOriantationLocked");
			mUrl = b.getString("videopath");
			mIsOnline =  b.getBoolean("isOnline");
			mCurrentVideoDuration = b.getInt("duration");
			mIsPlaying =  b.getBoolean("isPlaying");
			mIsBookShelfLaunch =  b.getBoolean("isBookshelfLaunch");
			String streamType = "";
			streamType = b.getString("streamType");
			
			// Bookshelf launches set the book ID that onBackPressed later uses for tracking and
			// the result.
			if(mIsBookShelfLaunch)
			{
				GlobalDataManager.getInstance().getLocalBookData().setBookID(b.getLong("bookID"));
			}
			
			playVideoByType(streamType);
		}
	}

	/**
	 * Stream types are matched case-insensitively against LinkVO.LinkType names; an empty or null
	 * type plays mUrl directly.
	 */
	private void playVideoByType(String streamType) 
	{
		if(!TextUtils.isEmpty(streamType))
		{
			if(streamType.equalsIgnoreCase(LinkVO.LinkType.KALTURASTREAMING.toString()))
			{
				if(!mIsLocalSessionEnable)
				{
					// The spinner stays visible until a callback hides it or setErrorLayout
					// replaces it.
					mMediaPlayer.getProgreesbar().setVisibility(View.VISIBLE);
					if (Utils.isOnline(this))
					{
						// The request sends mUrl as the entry ID with type "1".
						ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("entryID", mUrl));
						list.add(new BasicNameValuePair("type","1"));
						
					KitabooServiceAPI.getObject().getServiceAdapter().getSecureUrl(UserController.getInstance(this).getUserVO().getToken(),
								list, new IServiceResponseListener() {

									@Override
									public void requestErrorOccured(ServiceException response) {
										setErrorLayout(getResources().getString(R.string.alert_kaltura_player_initialisation_error));

									}

									@Override
									public void requestCompleted(
											IServiceResponse response) {

										// The cast is inside the try, so a response of an
										// unexpected type also ends in the error message.
										try
										{
										FetchClientSecureUrlResponse fetchClientSecureUrlResponse = 
												(FetchClientSecureUrlResponse) response;
										
										if(fetchClientSecureUrlResponse.isSuccess())
										{
											mMediaPlayer.getProgreesbar().setVisibility(View.GONE);
											mMediaPlayer.setVideoPath(fetchClientSecureUrlResponse.getURL(),mIsOnline,mIsInline,mCurrentVideoDuration,mIsPlaying,mIsBookShelfLaunch);
											mMediaPlayer.setCallback(LinkVideoPlayer.this);
										}
										else
										{
											setErrorLayout(getResources().getString(R.string.alert_kaltura_player_initialisation_error));
										}
										}catch (Exception e) {
											setErrorLayout(getResources().getString(R.string.alert_kaltura_player_initialisation_error));
										}
								
									}
								});
					} else {
						
						setErrorLayout(getResources().getString(R.string.network_not_available_msg));
					}
				}else
				{
					 new KalturaAsyncTask().execute(mUrl);
				}
			}else if(streamType.equalsIgnoreCase(LinkVO.LinkType.VIMEO_VIDEO.toString()))
			{

				mMediaPlayer.getProgreesbar().setVisibility(View.VISIBLE);
				if (Utils.isOnline(this)) {
					ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
					// For Vimeo, mUrl is the Vimeo ID, and the current position is sent with it.
					list.add(new BasicNameValuePair("vimeoID", mUrl));
					list.add(new BasicNameValuePair("duration",""+mCurrentVideoDuration));
					
				KitabooServiceAPI.getObject().getServiceAdapter().getVimeoUrl(UserController.getInstance(this).getUserVO().getToken(),
							list, new IServiceResponseListener() {

								@Override
								public void requestErrorOccured(ServiceException response) {
									setErrorLayout(getResources().getString(R.string.alert_vimeo_player_initialisation_error));

								}

								@Override
								public void requestCompleted(
										IServiceResponse response) {

									try{
									FetchVimeoUrlResponse fetchVimeoUrlResponse = 
											(FetchVimeoUrlResponse) response;
									
									if(fetchVimeoUrlResponse.isSuccess())
									{
										mMediaPlayer.getProgreesbar().setVisibility(View.GONE);
										mMediaPlayer.setVideoPath(fetchVimeoUrlResponse.getURL(),mIsOnline,mIsInline,mCurrentVideoDuration,mIsPlaying,mIsBookShelfLaunch);
										mMediaPlayer.setCallback(LinkVideoPlayer.this);
									}
									else
									{
										setErrorLayout(getResources().getString(R.string.alert_vimeo_player_initialisation_error));
									}
									}catch (Exception e) {
										setErrorLayout(getResources().getString(R.string.alert_vimeo_player_initialisation_error));
									}
							
								}
							});
						
				} else {
					
					setErrorLayout(getResources().getString(R.string.network_not_available_msg));
				}
		
			}else
			{
				mMediaPlayer.setVideoPath(mUrl,mIsOnline,mIsInline,mCurrentVideoDuration,mIsPlaying,mIsBookShelfLaunch);
				mMediaPlayer.setCallback(LinkVideoPlayer.this);
			}
		}else
		{
			mMediaPlayer.setVideoPath(mUrl,mIsOnline,mIsInline,mCurrentVideoDuration,mIsPlaying,mIsBookShelfLaunch);
			mMediaPlayer.setCallback(LinkVideoPlayer.this);			
		}
	}

	private RelativeLayout initializePlayer()
	{
		mMediaPlayer = new MediaPlayer(LinkVideoPlayer.this,mIsInline,mTotalVideoDuration,mClassID);
		return mMediaPlayer;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Playback is paused only if the underlying video view reports it is playing.
		if (mMediaPlayer.getVideoPlayer().isPlaying())
		{
			mMediaPlayer.playAndPause(false);
		}
	}
	private Display dislay()
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{

		super.onConfigurationChanged(newConfig);

		// With orientation locked, a configuration change closes the player instead of resizing
		// it.
		if (mIsOriantationLocked)
		{
			finish();
		}else{
			resizeVideoPlayer();
			 setLayoutParamsToVideoPlayer();
		}

	}
	
	
	/**
	 * Worked example, portrait 1080×1920 screen, 640×360 video, not full screen: the fit gives
	 * 1080×607; the video is smaller than the screen both ways, so it drops to 640×360; 640 is
	 * under 75% of 1080 (810), so the result is 810×455.
	 */
	public void resizeVideoPlayer()
	{

		int iHeight;
		int iWidth;

		iWidth = mMediaPlayer.getVideoWidth();
		iHeight = mMediaPlayer.getVideoHeight();

		mResizedWidth = iWidth;
		mResizedHeight = iHeight;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		dislay().getMetrics(displaymetrics);
		mScreenHeight = displaymetrics.heightPixels;
		mScreenWidth = displaymetrics.widthPixels;

		// An unknown (zero) video dimension falls back to the screen dimension, which also keeps
		// the divisions below from dividing by zero.
		iWidth = (iWidth > 0) ? iWidth : mScreenWidth;
		iHeight = (iHeight > 0) ? iHeight : mScreenHeight;
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mResizedWidth = mScreenWidth;
			// Portrait fits the screen width, landscape fits the screen height, and the other side
			// follows the video's aspect ratio, truncated to int.
			mResizedHeight = (int) ((mResizedWidth * iHeight) * 1.0f / iWidth * 1.0f);
		} else
		{
			mResizedHeight = mScreenHeight;
			mResizedWidth = (int) ((mResizedHeight * iWidth) * 1.0f / iHeight * 1.0f);
		}

		if (mMediaPlayer.isInfullScreen())
		{
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
			} else
			{
				// A factor of 1.0 keeps the fitted size as it is.
				mResizedWidth = (int)(mResizedWidth * 1.0f);
				mResizedHeight = (int)(mResizedHeight * 1.0f);
			}
			
			mMediaPlayer.setFullScreenIcon(true);
		} else
		{

			// A video smaller than the screen in both directions keeps its native size outside
			// full screen.
			if ((iWidth < (int) (mScreenWidth * 1.0f)) && iHeight < (mScreenHeight * 1))
			{
				mResizedWidth = iWidth;
				mResizedHeight = iHeight;
			}else{
				mResizedWidth =(int)(mResizedWidth * 1.0f);
				mResizedHeight =(int)(mResizedHeight * 1.0f);
			}
			mMediaPlayer.setFullScreenIcon(false);
		}
		
		// A floor of 75% of the screen width (portrait) or height (landscape) applies, with the
		// other side recomputed from the aspect ratio.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(mResizedWidth < (int)(mScreenWidth * 0.75))
			{
				mResizedWidth = (int)(mScreenWidth * 0.75);
				mResizedHeight = (int) ((mResizedWidth * iHeight) * 1.0f / iWidth * 1.0f);
			}
		}else
		{
			if(mResizedHeight < (int)(mScreenHeight * 0.75))
			{
				mResizedHeight = (int)(mScreenHeight * 0.75);
				mResizedWidth = (int) ((mResizedHeight * iWidth) * 1.0f / iHeight * 1.0f);
			}
		}
	}

	/**
	 * Animates the container over 500 ms from its current size to the last values computed by
	 * resizeVideoPlayer, so callers should resize first when the screen has changed.
	 */
	public void setLayoutParamsToVideoPlayer()
	{
		
		
		ResizeAnimation scaleTransition = new ResizeAnimation(mMediaPlayer.getContainer(),mMediaPlayer.getVideoPlayer(),mResizedWidth,mResizedHeight);
		scaleTransition.setDuration(500);
		scaleTransition.setInterpolator(new AccelerateInterpolator());
		
		mMediaPlayer.getContainer().startAnimation(scaleTransition);
	}

	public int getResizedWidth()
	{
		return mResizedWidth;
	}

	public int getResizedHeight()
	{
		return mResizedHeight;
	}

	/**
	 * Only animates; the size reused is the one from the last resizeVideoPlayer call, and the
	 * full-screen check inside the animation chooses the layout.
	 */
	@Override
	public void clickOnZoomInOut(boolean isPlayFullScreen)
	{	
		setLayoutParamsToVideoPlayer();
	}

	@Override
	public void finishWithResults(int time, boolean isPlaying)
	{
		
		// The position and play state go back to the inline player only when both the player and
		// its helper exist; the activity finishes either way.
		if (InlineVideoHelper.getVideoInstance(this).getPlayerRef() != null && InlineVideoHelper.getVideoInstance(this).getPlayerRef().getPlayerHelper() != null)
		{
			InlineVideoHelper.getVideoInstance(this).getPlayerRef().setVideoPosition(time, isPlaying);
		}
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// For bookshelf launches, time spent since the page start is stored as page 1, folio "1",
		// but only with a non-empty class ID, which must parse as a long. The book's UGC-changed
		// flag is then set, and the book ID returns with result code 1006.
		if(mIsBookShelfLaunch)
		{
		UserPageVO currentPageDuration  =  new UserPageVO();
		currentPageDuration.setTimeSpent(""+Utils.getTimeSpentInSecond(GlobalDataManager.getInstance().getLocalBookData().getStartTimeOnPage(), Utils.getDateTime()));
		currentPageDuration.setPageID(1);
		currentPageDuration.setFolioID("1");
		currentPageDuration.setDateTime(Utils.getDateTime());
		if(mClassID!=null &&(!mClassID.isEmpty()))
	 	{
	         DBController.getInstance(this).getManager().
	         addUpdatePageTrackingData(UserController.getInstance(getApplicationContext()).getUserVO().getUserID(), Long.parseLong(mClassID), currentPageDuration, this,
	        		 GlobalDataManager.getInstance().getLocalBookData().getBookID(),
	        		 GlobalDataManager.getInstance().getLocalBookData().getOpenTimeStamp());
	 	}
		DBController.getInstance(this).getManager().setBookUgcChangedStatus(GlobalDataManager.getInstance().getLocalBookData().getBookID(), UserController.getInstance(getApplicationContext()).getUserVO().getUserID(), true);
		Bundle conData = new Bundle();
		Intent intentData = new Intent();
		conData.putLong("bookID", GlobalDataManager.getInstance().getLocalBookData().getBookID());
		intentData.putExtras(conData);
		setResult(1006,intentData);
		}
		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		GlobalDataManager.getInstance().setBookReaderOpen(false);
		super.onBackPressed();
	}
	
	/**
	 * Swaps the spinner for the message text and clears the container background.
	 */
	private void setErrorLayout(String strMsg)
	{
		mMediaPlayer.getProgreesbar().setVisibility(View.GONE);
		mMediaPlayer.getContainer().setBackgroundColor(Color.TRANSPARENT);
		mMediaPlayer.getTextView().setVisibility(View.VISIBLE);
		mMediaPlayer.getTextView().setText(strMsg);
	}
}
