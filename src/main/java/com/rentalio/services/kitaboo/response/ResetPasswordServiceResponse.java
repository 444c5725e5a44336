package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

/**
 * Reply of the reset password and forgot password requests; the forgot password screen handles
 * both with this class.
 */
public class ResetPasswordServiceResponse extends ServiceStatusResponse {
	public ResetPasswordServiceResponse(Constants.SERVICETYPES requestType) {
		super(requestType);
	}
}
