package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.RegistrationServiceResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a user (login name, e-mail, password, names and optional access code); the reply
 * logs the new user in like a login.
 */
public class RegistrationServiceRequest extends BaseServiceRequest {

	public RegistrationServiceRequest(Context context, String loginName, String email, String password,
			String firstName, String lastName, String accessCode, String deviceId) {
		super(context, String.format(ServiceConstants.PATH_REGISTER, deviceId));
		try {
			JSONObject body = new JSONObject();
			body.put("userName", loginName);
			body.put("email", email);
			body.put("password", password);
			body.put("firstName", firstName);
			body.put("lastName", lastName);
			body.put("accessCode", accessCode);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mClient.addHeader("Content-Type", "application/json");
		mClient.addHeader("Accept", "application/json");
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.REGISTRATIONREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new RegistrationServiceResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		((RegistrationServiceResponse) mResponseObj).setUserVO(parseUser(json));
	}
}
