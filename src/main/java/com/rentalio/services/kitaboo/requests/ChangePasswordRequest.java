/*
 * Sends the user name with the old and new password in one POST body with the token header; with
 * no parseData override, a successful reply sets only the success flag of the default response.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

public class ChangePasswordRequest extends BaseServiceRequest {

	public ChangePasswordRequest(Context context, String deviceId, String token, String userName,
			String oldPassword, String newPassword) {
		super(context, String.format(ServiceConstants.PATH_CHANGE_PASSWORD, deviceId),
				Constants.SERVICETYPES.CHANGE_PASSWORD_REQUEST, RequestMethod.POST, token, json("userName", userName,
				"oldPassword", oldPassword, "newPassword", newPassword));
	}
}
