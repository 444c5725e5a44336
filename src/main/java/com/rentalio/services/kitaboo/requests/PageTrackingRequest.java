/*
 * Builds and posts one analytics upload for a book. The constructor reads per-page tracking rows,
 * the last visited page id and the value from getPenToolSize from the local database, serializes
 * them as JSON and attaches the result as the POST body. Body and headers are set only when that
 * JSON is non-empty, so a book with no tracking rows produces a client with neither. After
 * sending, the caller checks the reply with isRequestSuccessful and then calls fillData or
 * fillError. Both replace the response object that getData returns and stamp it with the book id.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.PageTrackingServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageTrackingRequest implements IServiceRequest {
	
	
	private NewRestClient mClient;
	private PageTrackingServiceResponse mResponseObj;
	
	private  final String ACEESSTIMESTAMPTAG = "accessTimestamp";
	private  final String USERSESSIONID = "userSessionId";
	private  final String BOOKIDTAG = "bookID";
	private  final String CLASSIDTAG = "classID";
	private  final String TIMESPENTTAG = "timeSpent";
	private  final String PAGEIDTAG = "pageID";
	private  final String CHAPTERNAME = "chapterName";
	private  final String CHAPTERID = "chapterID";
	private  final String TOTALNOTESCREATEDTAG = "totalNotesCreated";
	private  final String TOTALIMPHIGHTLIGHTCREATEDTAG = "totalImpHightlightCreated";
	private  final String TOTALNORMALHIGHTLIGHTCREATEDTAG = "totalNormalHightlightCreated";
	private  final String TOTALNOTESSHAREDTAG = "totalNotesShared";
	private  final String TOTALNOTESRECEIVEDTAG = "totalNotesReceived";
	private  final String TOTALHIGHLIGHTSSHAREDTAG = "totalHighlightsShared";
	private  final String TOTALHIGHLIGHTSRECEIVEDTAG = "totalHighlightsReceived";
	private  final String PAGETRACKINGTAG = "pageTracking";
	private  final String TRACKINGTAG = "trackings";
	private  final String LASTPAGEFOLIOTAG = "lastPageFolio";
	private  final String SUSPENDDATATAG = "SuspendData"; 	
	private  final String TOTALNORMALHIGHLIGHTDELETED = "totalNormalHighlightDeleted";
	private  final String TOTALIMPHIGHLIGHTDELETED = "totalImpHighlightDeleted";
	
	private  final String UGCTAG = "ugc";
	private  final String UGC_TYPE_TAG = "type";
	private  final String UGC_TYPE_NOTE_VALUE = "note";
	private  final String UGC_TYPE_HIGHLIGHT_IMPORTANT_VALUE = "important-highlight";
	private  final String UGC_TYPE_HIGHLIGHT_NORMAL_VALUE = "normal-highlight";
	private  final String UGC_TYPE_CREATED_TAG = "created";
	private  final String UGC_TYPE_SHARED_TAG = "shared";
	private  final String UGC_TYPE_RECEIVED_TAG = "received";
	private  final String UGC_TYPE_DELETED_TAG = "deleted";
	
	private  final String OPENTIMESTAMPTAG = "bookOpenTimestamp";
	
	private IBook mBook;
	private Context mContext;
	
	
	/**
	 * Starts as the empty string and keeps that value if building the JSON throws. It becomes null
	 * when there are no tracking rows, which is why the constructor checks for both null and zero
	 * length.
	 */
	private String jsonData = "";
	
	
	/**
	 * Returns the body as built in the constructor: the serialized JSON, the empty string or null.
	 */
	public String jsonData()
	{
		return jsonData;
	}
	
	public PageTrackingRequest(Context arg_context,IBook arg_book, IUser mUser ,String arg_deviceID) 
	{
		mContext = arg_context;
		mBook = arg_book;
		
		
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/analytics/%1$s/ANDROID/saveTrackingData", arg_deviceID);
		
		mClient = new NewRestClient(url,arg_context);
				
		// Any exception from the database lookups or from reading the book is caught here, so the
		// request is still constructed but without a body or headers.
		try
		{
			jsonData = createTrackingPostJSON(arg_book,mUser.getUserID());
			
		}
		catch (Exception e) 
		{
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}

		
		if(jsonData!=null && jsonData.length()>0)
		{
			mClient.addBody("", jsonData);  // Setting body data
			

			// The user token is added only together with a body, so a request with nothing to
			// upload carries no usertoken header either.
			mClient.addHeader("usertoken", mUser.getToken());
			mClient.addHeader("Content-Type", "application/json");
			mClient.addHeader("Accept", "application/json");
		}
		
		
	}
	
	
	/**
	 * This method will create jsonString for pageTracking data.
	 */
	private String createTrackingPostJSON(IBook arg_book,long userID)
	{
		// Stays null, and is returned as null, when the database has no tracking rows for this
		// user and book.
		String retString = null;
		ArrayList<PageTrackingVO> mPagetracking;
		JSONObject jsonObj = null;
		JSONObject page;

		mPagetracking = DBController.getInstance(mContext).getManager().getAnalayticsTrackingPages(mContext, userID, arg_book.getBookID());
		// User and book ids are narrowed to int for these two lookups, while the tracking-row
		// query takes them unnarrowed.
		int lastVisitedPageId = DBController.getInstance(mContext).getManager().getLastVisitedPageID((int) userID, (int) arg_book.getBookID());
		int suspendData = DBController.getInstance(mContext).getManager().getPenToolSize((int) userID, (int) arg_book.getBookID());

		// Maps the stored value to the number sent under SuspendData. 1 gives 25, 2 gives 50, 4
		// gives 75 and 6 gives 100. Any other value, including 0, gives 0.
		int penToolSize=0;

		if(suspendData==1)
			penToolSize=25;
		else if(suspendData==2)
			penToolSize=50;
		else if(suspendData==4)
			penToolSize=75;
		else if(suspendData==6)
			penToolSize=100;


		if(mPagetracking!=null && mPagetracking.size()>0)
		{
			// Both timestamps come from the first tracking row only and apply to the whole upload.
			String accessTimestamp =mPagetracking.get(0).getDateTime();
			String openTimestamp=mPagetracking.get(0).getmOpenTimeStamp();

			try 
			{

				// Payload shape: {"trackings":[{accessTimestamp, userSessionId, bookID, classID,
				// lastPageFolio, bookOpenTimestamp, SuspendData, pageTracking:[...]}]}. The
				// trackings array holds exactly one object.
				jsonObj = new JSONObject();
				JSONArray trackingArr = new JSONArray();
				JSONObject trackingObj = new JSONObject();

				trackingObj.put(ACEESSTIMESTAMPTAG, accessTimestamp);
				// A fresh random value is generated each time a request is built.
				trackingObj.put(USERSESSIONID,Utils.generateRandomNumber());
				trackingObj.put(BOOKIDTAG,arg_book.getBookID());
				// Only the first class of the book is sent. If reading it throws, that exception
				// is not a JSONException, so it skips the catch below and reaches the
				// constructor's catch.
				trackingObj.put(CLASSIDTAG,arg_book.getClassList().get(0).getID());
				// The page id is sent as a string: 12 becomes "12".
				trackingObj.put(LASTPAGEFOLIOTAG,""+lastVisitedPageId);
				trackingObj.put(OPENTIMESTAMPTAG,openTimestamp);
				trackingObj.put(SUSPENDDATATAG,penToolSize);

				JSONArray pageArr = new JSONArray();

				for (PageTrackingVO pageVo : mPagetracking)
				{
					page = new JSONObject();
					page.put(TIMESPENTTAG, pageVo.getTimeSpent());
					page.put(PAGEIDTAG, pageVo.getDisplayNum());
					page.put(CHAPTERNAME, pageVo.getmChapterName());
					page.put(CHAPTERID, pageVo.getmChapterID());

					// Each page gets three ugc entries in this order: note, important-highlight
					// and normal-highlight. Each entry carries created, shared, received and
					// deleted counts.
					JSONArray ugcJObjs = new JSONArray();

					//UGC Type - note
					JSONObject noteJObj = new JSONObject();
					noteJObj.put(UGC_TYPE_TAG, UGC_TYPE_NOTE_VALUE);				
					noteJObj.put(UGC_TYPE_CREATED_TAG, pageVo.getTotalNotesCreated());	
					noteJObj.put(UGC_TYPE_SHARED_TAG, pageVo.getTotalNotesShared());
					noteJObj.put(UGC_TYPE_DELETED_TAG, pageVo.getTotalNotesDeleted());	
					noteJObj.put(UGC_TYPE_RECEIVED_TAG, pageVo.getTotalNotesReceived());
					ugcJObjs.put(noteJObj);

					//UGC Type - important highlight
					JSONObject impHighJObj = new JSONObject();
					impHighJObj.put(UGC_TYPE_TAG, UGC_TYPE_HIGHLIGHT_IMPORTANT_VALUE);				
					impHighJObj.put(UGC_TYPE_CREATED_TAG, pageVo.getTotalImpHightlightCreated());
					impHighJObj.put(UGC_TYPE_SHARED_TAG, pageVo.getTotalImpHighlightsShared());
					impHighJObj.put(UGC_TYPE_RECEIVED_TAG, pageVo.getTotalImpHighlightsReceived());
					impHighJObj.put(UGC_TYPE_DELETED_TAG, pageVo.getTotalImpHighlightDeleted());	
					ugcJObjs.put(impHighJObj);

					//UGC Type - normal highlight
					JSONObject normHighJObj = new JSONObject();
					normHighJObj.put(UGC_TYPE_TAG, UGC_TYPE_HIGHLIGHT_NORMAL_VALUE);				
					normHighJObj.put(UGC_TYPE_CREATED_TAG, pageVo.getTotalNormalHightlightCreated());
					normHighJObj.put(UGC_TYPE_SHARED_TAG, pageVo.getTotalHighlightsShared());
					normHighJObj.put(UGC_TYPE_RECEIVED_TAG, pageVo.getTotalHighlightsReceived());
					normHighJObj.put(UGC_TYPE_DELETED_TAG, pageVo.getTotalNormalHighlightDeleted());
					ugcJObjs.put(normHighJObj);
					
					page.put(UGCTAG, ugcJObjs);

					JSONArray resJObjs = new JSONArray();
					// Adds one resource object per opened link. The link id is sent as a string,
					// category holds the link type, and title holds the link URL.
					for(LinkVO linkVO: pageVo.getResourcesOpened())
					{
						JSONObject resourcesJObj = new JSONObject();
						resourcesJObj.put("id", ""+linkVO.getLinkID());
						resourcesJObj.put("category", linkVO.getType());
						resourcesJObj.put("title", linkVO.getUrl());
						resourcesJObj.put("type", linkVO.getResourceViewMode());

						resJObjs.put(resourcesJObj);

					}

					page.put("resources", resJObjs);

					// These flat totals repeat counts already present in the ugc entries and are
					// sent alongside them.
					page.put(TOTALNOTESCREATEDTAG, pageVo.getTotalNotesCreated());
					page.put(TOTALIMPHIGHTLIGHTCREATEDTAG, pageVo.getTotalImpHightlightCreated());
					page.put(TOTALNORMALHIGHTLIGHTCREATEDTAG, pageVo.getTotalNormalHightlightCreated());
					page.put(TOTALNOTESSHAREDTAG, pageVo.getTotalNotesShared());
					page.put(TOTALNOTESRECEIVEDTAG, pageVo.getTotalNotesReceived());
					page.put(TOTALHIGHLIGHTSSHAREDTAG, pageVo.getTotalHighlightsShared());
					page.put(TOTALHIGHLIGHTSRECEIVEDTAG, pageVo.getTotalHighlightsReceived());

					pageArr.put(page);

				}

				trackingObj.put(PAGETRACKINGTAG, pageArr);

				trackingArr.put(trackingObj);
				jsonObj.put(TRACKINGTAG, trackingArr);
			}
			catch (JSONException e)
			{
				// If a put fails, the exception is only printed, and the partly built object is
				// still serialized below.
				e.printStackTrace();
			}
				
			retString = jsonObj.toString();
		}
		
		
		return retString;
	}
	
	@Override
	public NewRestClient getClient() 
	{
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() 
	{
		return Constants.SERVICETYPES.PAGETRACKINGREQUEST; 
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.POST;
	}

	@Override
	public boolean isRequestSuccessful(String arg_reponse) 
	{
		boolean isSuccess = false;
		JSONObject json;
		
		try 
		{
			json = new JSONObject(arg_reponse);
			
			// A body that is not JSON, or that lacks responseCode, lands in the catch and leaves
			// the result false.
			if(json != null)
			{
				isSuccess = json.getString("responseCode").equalsIgnoreCase("200");
			}
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		
		return isSuccess;
	}

	@Override
	public boolean canRedirect() 
	{
		return false;
	}

	@Override
	public void updateRedirectionUrl() 
	{
		
	}

	@Override
	public void fillData(String arg_data) 
	{
		JSONObject json;
		
		mResponseObj = new PageTrackingServiceResponse();
		// The book id is set before parsing, so the response names its book even when the body
		// cannot be parsed.
		mResponseObj.setBookID(mBook.getBookID());
		try 
		{
			// Parse errors and a missing responseCode are swallowed, and this method then leaves
			// the success flag unset.
			json = new JSONObject(arg_data);
			
			mResponseObj.setSuccess(json.getString("responseCode").equalsIgnoreCase("200"));
		} 
		catch (Exception e) 
		{
		}
		
			
		
	}

	@Override
	public IServiceResponse getData() 
	{
		return mResponseObj;
	}

	@Override
	public void fillError(String arg_data)
	{
		JSONObject json;
		
		mResponseObj = new PageTrackingServiceResponse();
		mResponseObj.setBookID(mBook.getBookID());
		
		// Same mapping as the other requests: exception names map to connectionerror 1001 to 1003.
		// Other text is parsed as a JSON error body; if it does not parse, it is reported as an
		// unknown server error (1003).
		if (arg_data.equalsIgnoreCase("ConnectTimeoutException"))// Server connection exception
		{
			mResponseObj.setSuccess(false);
			
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION",getRequestType(),connection));
		} 
		else if (arg_data.equalsIgnoreCase("SocketTimeoutException"))// Server socket timeout
		{
			mResponseObj.setSuccess(false);
			
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connection));
		}
		else if (arg_data.equalsIgnoreCase("Exception"))// Unknown server error
		{
			mResponseObj.setSuccess(false);
			
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
		}
		else
		{
			try
			{
				json = new JSONObject(arg_data);
				mResponseObj.setSuccess(false);
				mResponseObj.setErrorMessage(getExeptionFromRespose(json));

			}
			catch(Exception e)
			{
				mResponseObj.setSuccess(false);
				
				HashMap<String, Integer> connection = new HashMap<String, Integer>();
				connection.put("connectionerror", 1003);
				mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
			}
		}
		
	}
	
	
	private ServiceException getExeptionFromRespose(JSONObject json) {

		ServiceException e = null;

		try
		{
			// If invalidFields is present but not a JSON object, getJSONObject throws and this
			// method returns null. It also returns null when responseCode is missing or not an
			// int.
			HashMap<String, Integer> fileds = json.has("invalidFields") ? (HashMap<String, Integer>) ServiceUtility

				.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap<String, Integer>();

			e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);
		}
		catch (Exception ex) 
		{
		}

		return e;
	}

	
}
