/*
 * Sends a POST carrying the user token, with the device id in the path. The body holds the picture
 * data and both names.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;
import android.text.TextUtils;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Saves the user's profile picture (Base64 PNG; none when only the names change) and names.
 */
public class UploadProfilePicRequest extends BaseServiceRequest {

	public UploadProfilePicRequest(Context context, String userToken, String deviceId, String imageData,
			String firstName, String lastName) {
		// TextUtils.isEmpty turns both null and "" into a null profilePic value; the names are
		// passed unchanged.
		super(context, String.format(ServiceConstants.PATH_UPDATE_PROFILE, deviceId),
				Constants.SERVICETYPES.UPLOAD_PROFILE_PIC_REQUEST, RequestMethod.POST, userToken,
				json("profilePic", TextUtils.isEmpty(imageData) ? null : imageData,
				"firstName", firstName, "lastName", lastName));
	}
}
