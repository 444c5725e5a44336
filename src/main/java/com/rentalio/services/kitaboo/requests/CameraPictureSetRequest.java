package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a picture taken with the camera.
 */
public class CameraPictureSetRequest extends BaseServiceRequest {

	public CameraPictureSetRequest(String token, String picture, String deviceID, Context context) {
		super(context, String.format(ServiceConstants.PATH_SAVE_PICTURE, deviceID));
		try {
			JSONObject body = new JSONObject();
			body.put("picture", picture);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addHeaders(token);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.CAMERA_PICTURE_REQUEST;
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
