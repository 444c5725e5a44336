/*
 * POSTs only the user login, under the key userName, to the reset path built from the device id,
 * with no user token.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ResetPasswordServiceResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

/**
 * Asks the server to send a password reset to the user's e-mail.
 */
public class ResetPasswordRequest extends BaseServiceRequest {

	public ResetPasswordRequest(Context context, String deviceId, String userLogin) {
		super(context, String.format(ServiceConstants.PATH_RESET_PASSWORD, deviceId),
				Constants.SERVICETYPES.RESET_PASSWORD_REQUEST, RequestMethod.POST, json("userName", userLogin));
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		// Unlike most responses here, ResetPasswordServiceResponse takes its request type as a
		// constructor argument, so it is tagged with getRequestType() rather than a fixed type.
		return new ResetPasswordServiceResponse(getRequestType());
	}
}
