/*
 * Plays a YouTube video in the standalone player and records the time spent on it as page-tracking
 * data. onCreate stores start and open timestamps and the bookID in the shared local book data,
 * then launches the player. When the player returns, onActivityResult clears the book-reader-open
 * flag, saves the tracking data through finishWithResults and closes. If the player intent cannot
 * be resolved, a service-missing dialog runs the same steps when cancelled.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * 
 * Youtube Video Player.
 *
 */
public class YoutubeViewActivity extends Activity {
	private String mStartTimeStamp;
	/**
	 * Parsed to a long class ID when tracking; null or empty gives 0.
	 */
	private String mClassID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes super.onCreate
		// and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_view);
		
		mStartTimeStamp = Utils.getDateTime();
		mClassID = getIntent().getStringExtra("classID");
		GlobalDataManager.getInstance().getLocalBookData().setStartTimeOnPage(Utils.getDateTime());
		GlobalDataManager.getInstance().getLocalBookData().setOpenTimeStamp(Utils.getDateTime());
		// The bookID defaults to 0 when the extra is absent.
		GlobalDataManager.getInstance().getLocalBookData().setBookID(getIntent().getLongExtra("bookID", 0));

		
		// Starts at 0 ms with autoplay and lightbox mode both on.
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(
		        this, 
		        getResources().getString(R.string.youtubeDeveloperKey), 
		        getIntent().getStringExtra("VideoID"), 
		        0, 
		        true, 
		        true);
		        
		 if (intent != null) {
		        if (Utils.canResolveIntent(intent, this)) {
		            startActivityForResult(intent, 1);
		        } else {
		            // YouTube is not installed
		            YouTubeInitializationResult.SERVICE_MISSING
		                    .getErrorDialog(this, 2, new DialogInterface.OnCancelListener() {
				            	  public void onCancel(DialogInterface dialog) {
				            		  // Cancelling the dialog performs the same closing steps as
				            		  // onActivityResult.
				            		  GlobalDataManager.getInstance().setBookReaderOpen(false);
				            		  finishWithResults();
				  		        	  YoutubeViewActivity.this.finish();
						    }}).show();
		        }
		    }
	}
	
	/**
	 * Records the time spent on the video and sets the activity result.
	 */
	private void finishWithResults()
	{
		UserPageVO userPageVO = new UserPageVO();
	    // Time spent is the seconds from the stored start time to now, kept as text; for example a
	    // start 90 seconds ago gives "90".
	    userPageVO.setTimeSpent((Utils.getTimeSpentInSecond(GlobalDataManager.getInstance().getLocalBookData().getStartTimeOnPage(),Utils.getDateTime())) + "");
	    userPageVO.setPageID(1);
	    userPageVO.setFolioID("1");
	    userPageVO.setDateTime(Utils.getDateTime());

	    // For example classID "42" tracks under class 42, and a null or empty classID under 0.
	    DBController.getInstance(this).getManager().addUpdatePageTrackingData(UserController.getInstance(getApplicationContext()).getUserVO().getUserID(),
	    		(mClassID == null || mClassID.isEmpty()) ? 0 : Long.parseLong(mClassID), userPageVO, this, GlobalDataManager.getInstance().getLocalBookData().getBookID(), 
	    		GlobalDataManager.getInstance().getLocalBookData().getOpenTimeStamp());
	    // Flags this book's user content as changed for the current user.
	    DBController.getInstance(this).getManager().setBookUgcChangedStatus(GlobalDataManager.getInstance().getLocalBookData().getBookID(),UserController.getInstance(getApplicationContext()).getUserVO().getUserID() , true);
	   
		Bundle conData = new Bundle();
		Intent intent = new Intent();
		// The bookID is returned to the caller in the result intent.
		conData.putLong("bookID", GlobalDataManager.getInstance().getLocalBookData().getBookID());
		intent.putExtras(conData);
		this.setResult(RESULT_OK, intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Any request or result code leads to the same cleanup and finish.
	    GlobalDataManager.getInstance().setBookReaderOpen(false);
	    finishWithResults();
	    finish();
	}
}
