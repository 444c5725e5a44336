package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

/**
 * Reply of the login request: the user with its token.
 */
public class LoginResponse extends UserServiceResponse {
	public LoginResponse() {
		super(Constants.SERVICETYPES.LOGINREQUEST);
	}
}
