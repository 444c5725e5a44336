package com.rentalio.services.kitaboo.requests;

import android.content.Context;
import android.text.TextUtils;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's profile picture (Base64 PNG; none when only the names change) and names.
 */
public class UploadProfilePicRequest extends BaseServiceRequest {

	public UploadProfilePicRequest(Context context, String userToken, String deviceId, String imageData,
			String firstName, String lastName) {
		super(context, String.format(ServiceConstants.PATH_UPDATE_PROFILE, deviceId));
		try {
			JSONObject body = new JSONObject();
			if (!TextUtils.isEmpty(imageData))
				body.put("profilePic", imageData);
			body.put("firstName", firstName);
			body.put("lastName", lastName);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addHeaders(userToken);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.UPLOAD_PROFILE_PIC_REQUEST;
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
