package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceRequest extends BaseServiceRequest {

	public LoginServiceRequest(Context context, String username, String password, String deviceId, String clientId) {
		super(context, String.format(ServiceConstants.PATH_LOGIN, deviceId));
		try {
			JSONObject body = new JSONObject();
			body.put("userName", username);
			body.put("password", password);
			body.put("clientID", clientId);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mClient.addHeader("Content-Type", "application/json");
		mClient.addHeader("Accept", "application/json");
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.LOGINREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new LoginResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		((LoginResponse) mResponseObj).setUserVO(parseUser(json));
	}
}
