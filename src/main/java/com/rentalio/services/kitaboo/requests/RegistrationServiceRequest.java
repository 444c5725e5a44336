package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.RegistrationServiceResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

/**
 * Registers a user (login name, e-mail, password, names and optional access code); the reply
 * logs the new user in like a login.
 */
public class RegistrationServiceRequest extends BaseServiceRequest {

	public RegistrationServiceRequest(Context context, String loginName, String email, String password,
			String firstName, String lastName, String accessCode, String deviceId) {
		super(context, String.format(ServiceConstants.PATH_REGISTER, deviceId),
				Constants.SERVICETYPES.REGISTRATIONREQUEST, RequestMethod.POST, json("userName", loginName,
				"email", email, "password", password, "firstName", firstName, "lastName", lastName,
				"accessCode", accessCode));
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new RegistrationServiceResponse();
	}
}
