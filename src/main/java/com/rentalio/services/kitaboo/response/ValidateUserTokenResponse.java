package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

/**
 * Reply of the token-validation request: the user with its token.
 */
public class ValidateUserTokenResponse extends UserServiceResponse {
	public ValidateUserTokenResponse() {
		super(Constants.SERVICETYPES.VALID_USER_TOKEN);
	}
}
