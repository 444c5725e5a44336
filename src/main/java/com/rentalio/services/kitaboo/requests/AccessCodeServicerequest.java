/*
 * Builds and interprets an access-code validation POST for the reader license service. The
 * constructor fixes the URL (device ID in the path), the JSON body and the headers on a
 * NewRestClient, which the caller gets through getClient. Once the call returns, the caller can
 * test the body with isRequestSuccessful and then call fillData on success or fillError on
 * failure; either one replaces the AccessCodeServiceResponse that getData returns. A successful
 * parse also writes token, client ID and policy URLs into static Constants fields, so later code
 * sees them globally. updateRedirectionUrl can swap the server root using the last response.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;
import android.text.TextUtils;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.AccessCodeServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessCodeServicerequest implements IServiceRequest{

	private NewRestClient _client = null;
	private AccessCodeServiceResponse _responseObj;
	/**
	 * Set while the body is built in the constructor and copied into the response by fillData.
	 */
	private String _accessCode = null;
	/**
	 * Kept so updateRedirectionUrl can rebuild the same path under a new server root.
	 */
	private String _deviceID = "";
	/**
	 * Decides in updateRedirectionUrl whether redirection is applied.
	 */
	private String _userToken = "";

	public AccessCodeServicerequest(Context context,String accesscode,String deviceID, String usertoken)
	{
		_deviceID = deviceID;
		// With device ID "abc" the URL is SERVICE_SERVER_ROOT +
		// "services/api/reader/license/abc/ANDROID/validateAccessCode".
		String loginurl = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/license/%1$s/ANDROID/validateAccessCode",_deviceID);
		_client = new NewRestClient(loginurl,context);

		_userToken = usertoken;
		String requestbody ="";
		try {
			// On a JSONException the body stays the empty string.
			requestbody = getJSonLoginString(accesscode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		_client.addBody("", requestbody);
		// The usertoken header is sent only when the token is non-null and non-empty.
		if(!TextUtils.isEmpty(usertoken))
		{
			_client.addHeader("usertoken",usertoken);
		}
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
	}

	
	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.ACCESSCODEREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}
	
	
	/**
	 * Records the access code in _accessCode as a side effect and returns {"accessCode": code} as
	 * text.
	 */
	private String getJSonLoginString(String accesscode) throws JSONException
	{	
		_accessCode =  accesscode;
		JSONObject object = new JSONObject();
		object.put("accessCode", _accessCode);
		return object.toString();
			
	}

	@Override
	public boolean isRequestSuccessful(String responsedata) {
		
		boolean _retval = false;
		
		{
			try {
				JSONObject responsejson =  new JSONObject(responsedata);
				_retval =  responsejson.getString("responseCode").equalsIgnoreCase("200");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return _retval;		
	}

	@Override
	public void fillData(String responsedata) {
		//load the object from input data
		_responseObj = new AccessCodeServiceResponse();
		try
		{
			// If parsing fails, the exception is swallowed and the fresh response object keeps
			// neither the access code nor a success flag.
			JSONObject responsejson =  new JSONObject(responsedata);
			_responseObj.setAccesscode(_accessCode);
			_responseObj.setSuccess(responsejson.getString("responseCode").equalsIgnoreCase("200"));
			
			if(_responseObj.isSuccess())
			{
				// User details are read only for a success response.
				_responseObj.setUserVO(getUserVoFromResponse(responsejson));
			}
		} catch (Exception e) {
		}
		
	}


	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}
	
/**
 * Fills a UserVO from the optional top-level keys and the nested "user" object, setting only
 * fields whose keys are present. A JSONException part way through is logged and the partly filled
 * UserVO is still returned.
 */
private UserVO getUserVoFromResponse(JSONObject tmpobj)
{
	UserVO _customeUserVo = new UserVO();
	
		try {
			
			if(tmpobj.has("userToken"))
			{
				// Each present key overwrites the matching static Constants field before it is
				// copied into the UserVO, so the global value tracks the latest response.
				Constants.CUSTOME_URL_TOKEN = tmpobj.getString("userToken");
				_customeUserVo.setToken(Constants.CUSTOME_URL_TOKEN);
			}
			
			if(tmpobj.has("clientID"))
			{
				Constants.CUSTOME_CLIENT_ID = tmpobj.getString("clientID");
				_customeUserVo.setClientID(Constants.CUSTOME_CLIENT_ID);
			}
			
			if(tmpobj.has("privacyPolicyUrl"))
			{
				Constants.CUSTOME_URL_PRIVACY_POLICY = tmpobj.getString("privacyPolicyUrl");
				_customeUserVo.setmPrivacyPolicyURL(Constants.CUSTOME_URL_PRIVACY_POLICY);
			}

			if(tmpobj.has("termsAndConditionsUrl"))
			{
				Constants.CUSTOME_URL_TERMS_AND_CONDITIONS = tmpobj.getString("termsAndConditionsUrl");
				_customeUserVo.setmTermsAndConditionsURL(Constants.CUSTOME_URL_TERMS_AND_CONDITIONS);
			}

			if(tmpobj.has("user"))
			{
				JSONObject tmpUser = tmpobj.getJSONObject("user");
				if(tmpUser.has("id"))
					_customeUserVo.setUserID(tmpUser.getLong("id"));

				if(tmpUser.has("firstName"))
					_customeUserVo.setFirstName(tmpUser.getString("firstName"));
				
				if(tmpUser.has("lastName"))
					_customeUserVo.setLastName(tmpUser.getString("lastName"));
				
				if(tmpUser.has("userName"))
					_customeUserVo.setUserName(tmpUser.getString("userName"));

				if(tmpUser.has("email"))
					_customeUserVo.setEMail(tmpUser.getString("email"));
				
				if(tmpUser.has("roles"))
				{
					JSONArray userjsonarray = tmpUser.getJSONArray("roles");
					// Each role overwrites the single role ID and name, so the last role that has
					// them wins: roles [{"id":"1"},{"id":"2"}] leave role ID "2".
					for(int i =0; i<userjsonarray.length(); i++)
					{
						JSONObject tempobj = (JSONObject)userjsonarray.get(i);
						if(tempobj.has("id"))
							_customeUserVo.setRoleID(tempobj.getString("id"));
						
						if(tempobj.has("name"))
							_customeUserVo.setRoleName(tempobj.getString("name"));

						if(tempobj.has("desc"))
						{
						}
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return _customeUserVo;
	}

	@Override
	public void fillError(String responsedata) {
		_responseObj = new AccessCodeServiceResponse();
		// The three transport sentinels, matched ignoring case, map to connectionerror codes 1001,
		// 1002 and 1003, each with response code 1.
		if(responsedata.equalsIgnoreCase("ConnectTimeoutException")){
			_responseObj.setSuccess(false);
			HashMap<String, Integer> invalidFields = new HashMap<String, Integer>();
			invalidFields.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION" ,getRequestType(),invalidFields));
		}
		else if(responsedata.equalsIgnoreCase("SocketTimeoutException")){
			_responseObj.setSuccess(false);
			HashMap<String, Integer> invalidFields = new HashMap<String, Integer>();
			invalidFields.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION" ,getRequestType(),invalidFields));
		}
		else if(responsedata.equalsIgnoreCase("Exception")){
			_responseObj.setSuccess(false);
			HashMap<String, Integer> invalidFields = new HashMap<String, Integer>();
			invalidFields.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION" ,getRequestType(),invalidFields));
		}
		else
		{
			try
			{	
				// Other text that is not JSON is passed on as the error message.
				JSONObject tmpobj = new JSONObject(responsedata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(tmpobj));
			}
			catch (Exception e) {
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(new ServiceException(1, responsedata, getRequestType(), new HashMap<String, Integer>()));
			}
		}
	}
	
	/**
	 * Builds the exception from "responseCode", "responseMsg" (empty when absent) and
	 * "invalidFields". If "responseCode" is missing or not an int, the failure is swallowed and
	 * null is returned.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e =null;
		try {
			// Without "invalidFields", an empty map is used.
			HashMap<String,Integer> fileds = json.has("invalidFields") ? (HashMap<String, Integer>) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			e = new ServiceException(json.getInt("responseCode"),
					json.has("responseMsg")?json.getString("responseMsg"):"", getRequestType(),fileds);
		} catch (Exception e2) {
		}
		return e;
	}

	@Override
	public boolean canRedirect() {
		return true;
	}

	@Override
	public void updateRedirectionUrl() {
		//the response message carries the server root to redirect to
		if(_userToken != null && _userToken.isEmpty())
		{
			try {
				JSONObject responsejson =  new JSONObject(getClient().getResponse());
				if(responsejson.has("responseMsg"))
				{
					String url = responsejson.getString("responseMsg");
					_client.setUrl(url + String.format("services/api/reader/license/%1$s/ANDROID/validateAccessCode",_deviceID));

				}
			} catch (JSONException e) {
				// Parse failures are logged only in debug builds, and the URL stays unchanged.
				if (Constants.IS_DEBUG_ENABLED) {
					e.printStackTrace();
				}
			}
		}
	}
}
