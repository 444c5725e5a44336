/*
 * Sends the picture string as {"picture": ...} in a POST with the user token; the base json helper
 * returns null if the pair cannot be put, and then no body is added.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Saves a picture taken with the camera.
 */
public class CameraPictureSetRequest extends BaseServiceRequest {

	public CameraPictureSetRequest(String token, String picture, String deviceID, Context context) {
		super(context, String.format(ServiceConstants.PATH_SAVE_PICTURE, deviceID),
				Constants.SERVICETYPES.CAMERA_PICTURE_REQUEST, RequestMethod.POST, token, json("picture", picture));
	}
}
