/*
 * Issues a GET carrying the token to be checked, with the device id in the path, and reads the
 * reply as a ValidateUserTokenResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;
import com.rentalio.services.kitaboo.response.ValidateUserTokenResponse;

/**
 * Checks a token that came with a deep link and returns its user.
 */
public class ValidateUserTokenRequest extends BaseServiceRequest {

	public ValidateUserTokenRequest(Context context, String deviceId, String token) {
		super(context, String.format(ServiceConstants.PATH_VALIDATE_USER_TOKEN, deviceId),
				Constants.SERVICETYPES.VALID_USER_TOKEN, RequestMethod.GET, token, null);
		// Like WebViewUserTokenRequest, this sets mKeepToken right after super. The token here is
		// the one taken from the deep link, not one from a login.
		mKeepToken = true;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ValidateUserTokenResponse();
	}
}
