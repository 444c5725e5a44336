package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends BaseServiceRequest {

	public ChangePasswordRequest(Context context, String deviceId, String token, String userName,
			String oldPassword, String newPassword) {
		super(context, String.format(ServiceConstants.PATH_CHANGE_PASSWORD, deviceId));
		try {
			JSONObject body = new JSONObject();
			body.put("userName", userName);
			body.put("oldPassword", oldPassword);
			body.put("newPassword", newPassword);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addHeaders(token);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.CHANGE_PASSWORD_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ServiceStatusResponse(getRequestType());
	}
}
