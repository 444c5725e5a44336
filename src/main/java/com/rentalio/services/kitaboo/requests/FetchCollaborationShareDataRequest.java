/*
 * Fetches, with a GET, the share lists of one book's ugc items and turns the reply into a response
 * object. The constructor fixes the URL and headers once. A caller then uses getClient and
 * getRequestMethod to send the request, checks the body with isRequestSuccessful, and calls
 * fillData on success or fillError on failure. Both fill methods replace the response field that
 * getData returns, so getData yields null until one of them has run.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchCollaborationShareDataResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCollaborationShareDataRequest implements IServiceRequest

{
	/**
	 * Built once in the constructor and never replaced, since canRedirect returns false and
	 * updateRedirectionUrl does nothing.
	 */
	private NewRestClient _client = null;
	private FetchCollaborationShareDataResponse _responseObj = null;
	
	public FetchCollaborationShareDataRequest(Context arg_context, long arg_bookId, String arg_userToken,String arg_timestamp )
	{
		// The device id and book id become path segments, and the timestamp is appended as given
		// as the only query parameter. By string concatenation, a null timestamp puts the text
		// "null" into the URL.
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/%2$s/fetchCollabShareData?", Utils.getDeviceId(arg_context),arg_bookId);
		url+="timeStamp="+arg_timestamp;
		_client = new NewRestClient(url,arg_context);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		_client.addHeader("usertoken", arg_userToken);
	}

	@Override
	public NewRestClient getClient() 
	{
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() 
	{
		return Constants.SERVICETYPES.FETCH_COLLAB_SHARE_DATA_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String data)
	{
		// Stays false when the body is not JSON or has no responseCode, because the JSONException
		// is caught and only printed.
		boolean isSuccess = false;
		
		try
		{
			JSONObject json = new JSONObject(data);

			isSuccess = json.getString("responseCode").equalsIgnoreCase("200");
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
	public void fillData(String data) 
	{
		_responseObj = new FetchCollaborationShareDataResponse();
		
		try
		{
			// Any exception is swallowed here, including a body that is not JSON or has no
			// responseCode, and the new response object is then left without a list. When
			// responseCode is present, the success flag is set before the list is parsed.
			JSONObject json = new JSONObject(data);
			
			_responseObj.setSuccess(json.getString("responseCode").equalsIgnoreCase("200"));
			
			_responseObj.setFetchCollaborationShareDataList(getFetchCollaborationShareData(json));

		}
		catch(Exception e)
		{
		}
	}

	@Override
	public IServiceResponse getData() 
	{
		return _responseObj;
	}

	/**
	 * Returns one entry per non-empty object in ugcSharelist, in array order. For example,
	 * {"ugcSharelist":[{"ugcID":"7","shareList":[3,5]},{}]} yields one entry: ugcID "7" with ids
	 * [3,5]. A missing ugcSharelist key gives an empty list, while a missing ugcID or a non-object
	 * element makes the whole result null.
	 */
	private ArrayList<FetchedResponseObjectVO> getFetchCollaborationShareData(JSONObject json)
	{
		JSONArray ugcList = null;
		
		ArrayList<Integer> userListArr =null;
		
		JSONObject ugcListobj;
		JSONArray shareList=null;
		 
		 ArrayList<FetchedResponseObjectVO> fetchdataList=new ArrayList<FetchedResponseObjectVO>();
		 
		 
		try
		{
			boolean userShareList=json.has("ugcSharelist");
			
			if(userShareList)
			{
				ugcList = json.getJSONArray("ugcSharelist");
			 
				for (int j = 0; j < ugcList.length(); j++)
				{
				    ugcListobj = ugcList.getJSONObject(j);
				    
				    if(ugcListobj.length() > 0)
				    {
				    	// A fresh list is made per entry before shareList is read. An entry whose
				    	// shareList is missing, or holds a non-number, is still added with the ids
				    	// read so far.
				    	userListArr=new ArrayList<Integer>();
				    	
				    	String	ugcID=ugcListobj.getString("ugcID");
				    
				    	try
				    	{
				    	  shareList=ugcListobj.getJSONArray("shareList");
				    	  
						    for(int k=0;k<shareList.length();k++ )
						    {
						    	Long id=shareList.getLong(k);
						    	// Each id is narrowed from long to int, so values outside the int
						    	// range wrap.
						    	userListArr.add((int)id.longValue());
						    }
				    	}
				    	catch(JSONException e)
				    	{
				    		if(Constants.IS_DEBUG_ENABLED)
				    		{
				    			e.printStackTrace();
				    		}
				    	}
				    	
				    	FetchedResponseObjectVO ugcItem=new FetchedResponseObjectVO(ugcID, userListArr);
				    	fetchdataList.add(ugcItem);
				 	}
				}
			}
		 }
		 catch(JSONException e)
		 {
			 fetchdataList=null;
			 if(Constants.IS_DEBUG_ENABLED)
			 {
				 e.printStackTrace();
			 }

		 }
		 catch(Exception e)
		 {
			 fetchdataList=null;
			 if(Constants.IS_DEBUG_ENABLED)
			 {
				 e.printStackTrace();
			 }
		 }
		return fetchdataList;
	}
	
	@Override
	public void fillError(String data) 
	{
		// Each call makes a fresh response object, and every branch below sets success to false
		// before attaching its error.
		_responseObj = new FetchCollaborationShareDataResponse();
		
		// Transport failures arrive as exception names and map to connectionerror 1001, 1002 or
		// 1003. Anything else is treated as a JSON error body. If it does not parse, it is
		// reported as an unknown server error (1003).
		if (data.equalsIgnoreCase("ConnectTimeoutException"))// Server connection exception
		{
			_responseObj.setSuccess(false);
			
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION",getRequestType(),connection));
		} 
		else if (data.equalsIgnoreCase("SocketTimeoutException"))// Server socket timeout
		{
			_responseObj.setSuccess(false);
			
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connection));
		}
		else if (data.equalsIgnoreCase("Exception"))// Unknown server error
		{
			_responseObj.setSuccess(false);
			
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
		}
		else
		{
			try
			{
				JSONObject json = new JSONObject(data);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(json));

			}
			catch(Exception e)
			{
				_responseObj.setSuccess(false);
				
				HashMap<String, Integer> connection = new HashMap<String, Integer>();
				connection.put("connectionerror", 1003);
				_responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
			}
		}
		
	}
	
	private ServiceException getExeptionFromRespose(JSONObject json) 
	{
		
		// Stays null when responseCode is missing or not an int, and the caller then stores that
		// null as the error message.
		ServiceException e = null;
		
		try 
		{
			// invalidFields is optional. Without it an empty map is used.
			JSONObject invalidFields = json.optJSONObject("invalidFields");
			HashMap<String, Integer> fileds = invalidFields != null ? (HashMap<String, Integer>) ServiceUtility.jsontoMap(invalidFields) : new HashMap<String, Integer>();
			
			
			e = new ServiceException(json.getInt("responseCode"),
					json.has("responseMsg") ? json.getString("responseMsg") :  "" , 
							getRequestType(), 
							fileds);
		}
		catch (Exception  ex)
		{
		}
		
		return e;
	}

}
