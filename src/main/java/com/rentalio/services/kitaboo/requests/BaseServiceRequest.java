package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;
import com.rentalio.services.kitaboo.response.UserServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of the requests: the client on SERVICE_SERVER_ROOT + path with the JSON body (if
 * any) and the usertoken/JSON headers, the request type and method, success on responseCode
 * "200", and the response filled from the body (fillData) or from an error body or transport
 * failure name (fillError). A subclass reads its own payload in parseData; a login-type reply
 * (UserServiceResponse) gets its user here.
 */
public abstract class BaseServiceRequest implements IServiceRequest {
	protected NewRestClient mClient;
	protected ServiceStatusResponse mResponseObj;
	private Constants.SERVICETYPES mType;
	private RequestMethod mMethod;
	private String mUserToken;
	/** Set by requests whose reply may leave out userToken: the user then keeps the sent token. */
	protected boolean mKeepToken;

	/** A request without the usertoken header. */
	protected BaseServiceRequest(Context context, String path, Constants.SERVICETYPES type, RequestMethod method,
			JSONObject body) {
		mClient = new NewRestClient(ServiceConstants.SERVICE_SERVER_ROOT + path, context);
		mType = type;
		mMethod = method;
		if (body != null)
			mClient.addBody("", body.toString());
		mClient.addHeader("Content-Type", "application/json");
		mClient.addHeader("Accept", "application/json");
	}

	protected BaseServiceRequest(Context context, String path, Constants.SERVICETYPES type, RequestMethod method,
			String userToken, JSONObject body) {
		this(context, path, type, method, body);
		mUserToken = userToken;
		mClient.addHeader("usertoken", userToken);
	}

	/** The JSON object of the given key, value pairs; null (no body) if one cannot be put. */
	protected static JSONObject json(Object... keysAndValues) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2)
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return mType;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return mMethod;
	}

	/** The response object of this request, with its defaults. */
	protected ServiceStatusResponse createResponse() {
		return new ServiceStatusResponse(getRequestType());
	}

	/** Reads the payload of a successful reply into mResponseObj. */
	protected void parseData(JSONObject json) throws Exception {
		if (mResponseObj instanceof UserServiceResponse) {
			UserVO user = parseUser(json);
			if (mKeepToken && !json.has("userToken"))
				user.setToken(mUserToken);
			((UserServiceResponse) mResponseObj).setUserVO(user);
		}
	}

	/**
	 * Reads the user of a login-type reply: top-level userToken, clientID, clientAuthToken,
	 * privacyPolicyUrl, termsAndConditionsUrl and user{id, userName, firstName, lastName, email,
	 * roles[{id, name, desc}]} (the last role wins). Missing keys stay unset.
	 */
	protected static UserVO parseUser(JSONObject json) throws JSONException {
		UserVO user = new UserVO();
		if (json.has("userToken"))
			user.setToken(json.getString("userToken"));
		if (json.has("clientID"))
			user.setClientID(json.getString("clientID"));
		if (json.has("clientAuthToken"))
			user.setClientAuthToken(json.getString("clientAuthToken"));
		if (json.has("privacyPolicyUrl"))
			user.setmPrivacyPolicyURL(json.getString("privacyPolicyUrl"));
		if (json.has("termsAndConditionsUrl"))
			user.setmTermsAndConditionsURL(json.getString("termsAndConditionsUrl"));
		if (json.has("user")) {
			JSONObject userJson = json.getJSONObject("user");
			if (userJson.has("id"))
				user.setUserID(userJson.getLong("id"));
			if (userJson.has("userName"))
				user.setUserName(userJson.getString("userName"));
			user.setFirstName(userJson.optString("firstName", ""));
			user.setLastName(userJson.optString("lastName", ""));
			user.setDisplayName(user.getFirstName() + " " + user.getLastName());
			if (userJson.has("email"))
				user.setEMail(userJson.getString("email"));
			if (userJson.has("roles")) {
				JSONArray roles = userJson.getJSONArray("roles");
				for (int i = 0; i < roles.length(); i++) {
					JSONObject role = roles.getJSONObject(i);
					if (role.has("id"))
						user.setRoleID(role.getString("id"));
					if (role.has("name"))
						user.setRoleName(role.getString("name"));
					if (role.has("desc"))
						user.setRoleDesc(role.getString("desc"));
				}
			}
		}
		return user;
	}

	@Override
	public NewRestClient getClient() {
		return mClient;
	}

	@Override
	public boolean isRequestSuccessful(String data) {
		boolean isSuccess = false;
		try {
			isSuccess = new JSONObject(data).getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
	}

	@Override
	public void fillData(String data) {
		mResponseObj = createResponse();
		try {
			JSONObject json = new JSONObject(data);
			mResponseObj.setSuccess(json.getString("responseCode").equalsIgnoreCase("200"));
			if (mResponseObj.isSuccess()) {
				parseData(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mResponseObj.setSuccess(false);
		}
	}

	@Override
	public IServiceResponse getData() {
		return mResponseObj;
	}

	@Override
	public void fillError(String data) {
		mResponseObj = createResponse();
		mResponseObj.setSuccess(false);
		if (data.equalsIgnoreCase("ConnectTimeoutException")) {
			mResponseObj.setErrorMessage(connectionError(1001, "SERVER_CONNECTIONEXCEPTION"));
		} else if (data.equalsIgnoreCase("SocketTimeoutException")) {
			mResponseObj.setErrorMessage(connectionError(1002, "SERVER_SOCKETTIMEOUTEXCEPTION"));
		} else if (data.equalsIgnoreCase("Exception")) {
			mResponseObj.setErrorMessage(connectionError(1003, "SERVER_UNKNOWNEXCEPTION"));
		} else {
			try {
				mResponseObj.setErrorMessage(getExeptionFromRespose(new JSONObject(data)));
			} catch (Exception e) {
				mResponseObj.setErrorMessage(connectionError(1003, "SERVER_UNKNOWNEXCEPTION"));
			}
		}
	}

	private ServiceException connectionError(int code, String message) {
		HashMap<String, Integer> connection = new HashMap<String, Integer>();
		connection.put("connectionerror", code);
		return new ServiceException(1, message, getRequestType(), connection);
	}

	/** Without invalidFields in the body, an empty map is used. */
	@SuppressWarnings("unchecked")
	private ServiceException getExeptionFromRespose(JSONObject json) {
		ServiceException e = null;
		try {
			HashMap<String, Integer> fileds = json.has("invalidFields") ? (HashMap<String, Integer>) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			e = new ServiceException(json.getInt("responseCode"),
					json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);
		} catch (Exception ex) {
		}
		return e;
	}
}
