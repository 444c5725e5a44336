package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ResetPasswordServiceResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a password reset to the user's e-mail.
 */
public class ResetPasswordRequest extends BaseServiceRequest {

	public ResetPasswordRequest(Context context, String deviceId, String userLogin) {
		super(context, String.format(ServiceConstants.PATH_RESET_PASSWORD, deviceId));
		try {
			JSONObject body = new JSONObject();
			body.put("userName", userLogin);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mClient.addHeader("Content-Type", "application/json");
		mClient.addHeader("Accept", "application/json");
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.RESET_PASSWORD_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ResetPasswordServiceResponse(getRequestType());
	}
}
