/*
 * Sends a GET with the escaped client id and the request id in the path, through the constructor
 * without a token, so no usertoken header is set.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ResetPasswordServiceResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

/**
 * Asks for the web page where the client's users reset their password.
 */
public class ForgotPasswordRequest extends BaseServiceRequest {

	public ForgotPasswordRequest(Context context, String deviceId, String clientId, int requestId) {
		super(context, String.format(ServiceConstants.PATH_FORGOT_PASSWORD_URL, deviceId, Utils.escapeString(clientId), requestId),
				Constants.SERVICETYPES.FORGOT_PASSWORD_REQUEST, RequestMethod.GET, null);
	}

	/**
	 * The response is a ResetPasswordServiceResponse of this request's type; parseData is not
	 * overridden, so the base version reads the payload.
	 */
	@Override
	protected ServiceStatusResponse createResponse() {
		return new ResetPasswordServiceResponse(getRequestType());
	}
}
