/*
 * Builds one POST request that saves a book's SCORM activity state, and reads the reply to that
 * request. The constructor copies the ScormVO fields, builds the endpoint from the VO's device and
 * book IDs, and loads the body, JSON headers and user token into a NewRestClient, which callers
 * get through getClient. After the call, isRequestSuccessful and fillData check the reply's
 * "responseCode". fillError turns a transport failure name or an error body into a
 * ServiceException. Both fillData and fillError store a fresh ScormActivityResponce, which getData
 * returns.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.ScormActivityResponceItem;
import com.rentalio.database.datamodel.ScormActivityVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScormActivitySaveRequest implements IServiceRequest {
	/**
	 * Created once in the constructor with the final URL, and getClient hands out this same
	 * instance, so the body and headers are already set when a caller reads it.
	 */
	private NewRestClient mRestClient = null;
	
	/**
	 * Null until fillData or fillError runs, so getData returns null if it is called before
	 * either.
	 */
	private ScormActivityResponce mResponseObj;
	private Object mScormObject;
	private Context mContext;
	
	private long mScormID;
	private JSONObject mCmi;
	private String mClassID;
	private long mbookID;
	private String mDeviceID;
	private String mDeviceType;
	private boolean mIsSynced;
	
	
	public ScormActivitySaveRequest(String userToken, Context context, ScormVO mScormVO){
		mContext = context;
		this.mScormObject = mScormVO;
		this.mScormID = mScormVO.getmSCO_ID();
		this.mCmi = mScormVO.getmCMICORE();
		this.mClassID = mScormVO.getmCLASS_ID();
		this.mbookID = mScormVO.getmBOOK_ID();
		this.mDeviceID = mScormVO.getmDEVICE_ID();
		this.mDeviceType = mScormVO.getmDEVICE_TYPE();
		this.mIsSynced = mScormVO.ismIsSync();
		
		// For device ID "D1" and book ID 7, the path after the server root becomes
		// "services/api/reader/user/D1/ANDROID/7/saveScormDataForBook". The middle segment is the
		// literal "ANDROID", not the VO's device type.
		final String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/%2$s/%3$s/saveScormDataForBook", mScormVO.getmDEVICE_ID(), "ANDROID", mScormVO.getmBOOK_ID());
		mRestClient = new NewRestClient(url, context);
		try {
			
			// A JSONException or any other exception here is printed and swallowed, so the
			// constructor still returns, and the client may lack the body and some or all headers.
			String jsonData = getJSONScormSyncString(mScormVO);
		
			// Every backslash is removed from the serialized JSON before it becomes the body, so
			// an escaped "\/" reaches the server as "/".
			mRestClient.addBody("", jsonData.replace("\\", ""));
			mRestClient.addHeader("Content-Type", "application/json");
			mRestClient.addHeader("Accept", "application/json");
			mRestClient.addHeader("usertoken", userToken);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns a string of the form {"scormDataList":[{...}]}, whose list holds exactly one entry
	 * built from the passed VO.
	 */
	private String getJSONScormSyncString(ScormVO mScormVO) throws JSONException {
		JSONObject mainJSONObj = new JSONObject();
		JSONArray scormData = new JSONArray();
		JSONObject scormList = new JSONObject();
		JSONArray offlineScorms = new JSONArray();

		
		// Only an unsynced VO triggers the database query for offline entries with the same SCO,
		// class, device and book; a synced one leaves offlineScorms empty.
		if(mScormVO.ismIsSync()){ // if Scorm is already synced.
			// Only add current scorm if Synced.
		}else{ 
			// Scorm is not synced. 
			// Get all pages of scorms from the same scormID which are not synced.
			offlineScorms = DBController.getInstance(mContext).getManager().getOfflineAllScorms(mContext, mScormVO.getmSCO_ID(), mScormVO.getmCMICORE(), mScormVO.getmCLASS_ID(), 
					mScormVO.getmDEVICE_ID(), mScormVO.getmDEVICE_TYPE(), mScormVO.getmBOOK_ID(), mScormVO.ismIsSync());
		}
			
		if(offlineScorms.length()>0){
			JSONArray tmpOfflineScormsJSONArray = new JSONArray();
			try {
				tmpOfflineScormsJSONArray = concatArray(offlineScorms);
			} catch(Exception e){
			}
		}
		
		//add current scorm to JSONArray.
		scormList.put("cmi.core", mScormVO.getmCMICORE());
		// The SCO ID is a long in the VO but is sent as a string, so 42 becomes "42".
		scormList.put("scoId", mScormVO.getmSCO_ID()+"");
		scormList.put("classID", mScormVO.getmCLASS_ID());
		scormList.put("pageID", mScormVO.getmPageID());
		scormList.put("activityName", mScormVO.getmActivityName());
		
		scormData.put(scormList);

		mainJSONObj.put("scormDataList", scormData);
		
		return mainJSONObj.toString();
	}

	/**
	 * Copies the elements of every given array, in argument order, into one new array: [a,b] and
	 * [c] give [a,b,c], and passing no arrays gives an empty one.
	 */
	private JSONArray concatArray(JSONArray... arrs)
			throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONArray arr : arrs) {
			for (int i = 0; i < arr.length(); i++) {
				result.put(arr.get(i));
			}
		}
		return result;
	}
	
	
	@Override
	public NewRestClient getClient() {
		return mRestClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.SCORMLISTREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	     @Override
	     public boolean isRequestSuccessful(String response) {
	         boolean isSuccessful=false;
	         try {
	             JSONObject data=new JSONObject(response);
	             isSuccessful=data.getString("responseCode").equalsIgnoreCase("200");

	         } catch (JSONException e) {
	             e.printStackTrace();
	         }
	         return isSuccessful;
	     }

	     @Override
	     public boolean canRedirect() {
	         return false;
	     }

	     @Override
	     public void updateRedirectionUrl() {

	     }

	@Override
	public void fillData(String response) {
		mResponseObj = new ScormActivityResponce();
		try {
			JSONObject data=new JSONObject(response);
			mResponseObj.setSuccess(data.getString("responseCode").equalsIgnoreCase("200"));
		} catch (Exception e) {}
	}
	
	@Override
	public IServiceResponse getData() {
		return mResponseObj;
	}
	
	private Hashtable<Long,ScormActivityVO> getUgcDataList(JSONObject response) {
		Hashtable<Long,ScormActivityVO> parsedResponseData = new Hashtable<Long, ScormActivityVO>();
		ArrayList<ScormActivityVO> _ugcResponseObj = new ArrayList<ScormActivityVO>();
		try {
			JSONArray scormBookList = response.getJSONArray("bookscormList");
			
			ScormActivityVO scormResponseObject = new ScormActivityVO(mbookID);
			for (int i = 0; i < scormBookList.length(); i++) {
				JSONObject item = scormBookList.getJSONObject(i);
				if (item.length() > 0) {
					mScormID = item.getLong("scormID");
					mClassID = item.getString("classID");
					mbookID = item.getLong("bookID");
					mDeviceID = item.getString("deviceID");
					mDeviceType = item.getString("deviceType");
					mIsSynced = item.getBoolean("isSynced");
					mCmi = item.getJSONObject("cmiCore");
					
					ScormActivityResponceItem scormItem = new ScormActivityResponceItem(mScormID, mClassID, mbookID, mDeviceID, mDeviceType, mIsSynced, mCmi);
					scormResponseObject.addUGCItem(scormItem);
				}
			}
			_ugcResponseObj.add(scormResponseObject);
			parsedResponseData.put(mbookID, scormResponseObject);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			parsedResponseData = null;
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		}
		
		return parsedResponseData;
	}
	
	@Override
	public void fillError(String errordata) {
		mResponseObj = new ScormActivityResponce();
		
		// Transport failures arrive as bare exception names, compared ignoring case.
		// ConnectTimeoutException maps to connectionerror 1001, SocketTimeoutException to 1002 and
		// Exception to 1003, each wrapped in a ServiceException with code 1 and the
		// SCORMLISTREQUEST type.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException")){
			mResponseObj.setSuccess(false);
			
			HashMap<String, Integer> connection =new HashMap<String,Integer>();
			connection.put("connectionerror", 1001);
		
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		
		} else if(errordata.equalsIgnoreCase("SocketTimeoutException")) {
			mResponseObj.setSuccess(false);
					
			HashMap<String, Integer> connection =new HashMap<String,Integer>();
			connection.put("connectionerror", 1002);
			
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));		
		
		} else if(errordata.equalsIgnoreCase("Exception")){
			mResponseObj.setSuccess(false);
			
			HashMap<String, Integer> connection =new HashMap<String,Integer>();
			connection.put("connectionerror", 1003);
			
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));				
		
		}else{
			
			// Any other string is treated as a server error body. If it is not valid JSON, it
			// falls back to the same 1003 unknown-exception error.
			try {
				JSONObject data=new JSONObject(errordata);
				mResponseObj.setSuccess(false);
				mResponseObj.setErrorMessage(getExeptionFromRespose(data));
			} catch (Exception e) {
				mResponseObj.setSuccess(false);
				
				HashMap<String, Integer> connection =new HashMap<String,Integer>();
				connection.put("connectionerror", 1003);
				
				mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
			}
		}
	}
	
	/**
	 * Needs a "responseCode"; if it is missing, the method returns null. "invalidFields" is
	 * optional and defaults to an empty map, "responseMsg" to "".
	 */
	private ServiceException getExeptionFromRespose(JSONObject json){
		ServiceException e=null;
		try {
			
			// jsontoMap builds a HashMap, so the cast holds at runtime. A reply without
			// "invalidFields" gives an empty map instead.
			HashMap<String, Integer> fileds=json.has("invalidFields") ? (HashMap<String, Integer>)ServiceUtility.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			e=new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg"):"", getRequestType(), fileds);
		
		} catch (Exception e1) {}
		return e;
	}

}
