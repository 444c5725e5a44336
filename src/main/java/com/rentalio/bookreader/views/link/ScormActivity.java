/*
 * Hosts a SCORM package in a full-screen ScormPlayer web view, loading the player HTML page from
 * the unpacked package folder with the index file passed as a query parameter. The launch intent
 * extras supply the folder, index file, ids and sync flag, which are kept in fields until the
 * player reports closing. On close, the player's JSON data is parsed and packed with those ids and
 * device details into a ScormVO, which is sent to the service and inserted into the local database
 * before the activity finishes. When the service replies, requestCompleted marks the book's SCORM
 * rows as updated.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScormActivity extends Activity implements ScormPlayer.OnPlayerCallback, IServiceResponseListener{
	 private long mScormID;
     private long mBookID;
     private boolean mIsSynced;
     private String mClassID;
     private JSONObject jsonmain;
     private String activityName;
     
     @Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The intent must carry extras that hold File values; if getExtras() returns null, this
		// line throws a NullPointerException.
		File destinationFolder = (File)getIntent().getExtras().get("destinationFolder");
		String activityPath =  destinationFolder.getPath();
	     // Keeps the last path segment as the activity name, e.g. "/data/pkg/quiz1" gives "quiz1".
	     activityName =  activityPath.substring(activityPath.lastIndexOf('/') + 1);
		destinationFolder.getAbsolutePath();
		File indexFile = (File)getIntent().getExtras().get("indexFile");
		// Missing id extras default to 0.
		mScormID = getIntent().getLongExtra("scormID", 0);
    	mBookID = getIntent().getLongExtra("bookID", 0);
    	// LinkManager puts the flag as a boolean; a missing extra gives false.
    	mIsSynced = getIntent().getBooleanExtra("isSynced", false);
    	mClassID = getIntent().getStringExtra("classID");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scorm_player);
		// The File's toString supplies its path, so an index file "/x/index.html" yields
		// "?path=/x/index.html&data={}&close=true&devicetype=Android".
		String paramsString = "?path="+indexFile+"&data={}&close=true&devicetype=Android";
		((ScormPlayer) findViewById(R.id.scormplayer)).loadUrl("file://"+destinationFolder+"/kitabooscormplayer.html"+paramsString);
		((ScormPlayer) findViewById(R.id.scormplayer)).setCallBack(this);
		
	}

	@Override
	public void onClose(String jsondata) {
		
		// Both global flags are cleared so other links and popups in the reader can open again.
		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		GlobalDataManager.getInstance().setAnyLinkClicked(false);
		try
		{
			// Escaped quotes are stripped before parsing; if parsing fails, the exception is
			// printed and jsonmain keeps its previous value, which is null on the first close.
			String  jsonString=jsondata.replace("\\\"", "");
			jsonmain=new JSONObject(jsonString);
			JSONArray ja=new JSONArray();
			for (int i = 0; i < ja.length(); i++)
			{
				JSONObject obj=ja.getJSONObject(i);
				Log.i("json", "json key :"+obj.getString("key")+" value :"+obj.getString("value"));
				jsonmain.put(obj.getString("key"), obj.getString("value"));
			}
		}catch(Exception e){e.printStackTrace();}
		ScormVO so = new ScormVO(this);
		so.setmSCO_ID(mScormID);
		so.setmCMICORE(jsonmain);
		so.setmCLASS_ID(mClassID);
		so.setmBOOK_ID(mBookID);
		// The device ID comes from the ANDROID_ID secure setting.
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		so.setmDEVICE_ID(id);
		so.setmDEVICE_TYPE("Android");
		so.setmIsSync(mIsSynced);
		so.setmPageID(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
		so.setmActivityName(activityName);
		KitabooServiceAPI api =KitabooServiceAPI.getObject();
		// This activity is passed as the listener, so the reply arrives in requestCompleted or
		// requestErrorOccured; the local insert below runs right after the request is made.
		api.getServiceAdapter().getuserScormList(UserController.getInstance(this).getUserVO().getToken(), so, this);
		
		DBController.getInstance(this).getManager().insertScorm(so);
		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		this.finish();
	}
	
	

	@Override
	public void requestCompleted(IServiceResponse iresponse) {
		try{
			// A reply of another type throws a ClassCastException, which is caught and printed.
			ScormActivityResponce response  = (ScormActivityResponce) iresponse;
			if(response != null){
				DBController dbController = DBController.getInstance(this);
				// The update is keyed by book ID, not by SCORM ID.
				dbController.getManager().updateScorm(mBookID);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// Back press clears the same flags as onClose but saves no SCORM data.
		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		GlobalDataManager.getInstance().setAnyLinkClicked(false);
		super.onBackPressed();
	}

	@Override
	public void requestErrorOccured(ServiceException exeption) {
		
	}
	
}
