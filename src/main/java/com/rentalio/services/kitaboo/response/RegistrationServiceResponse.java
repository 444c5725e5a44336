package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

/**
 * Reply of the registration request: the user with its token.
 */
public class RegistrationServiceResponse extends UserServiceResponse {
	public RegistrationServiceResponse() {
		super(Constants.SERVICETYPES.REGISTRATIONREQUEST);
	}
}
