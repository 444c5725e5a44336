/*
 * Sends the user name, password and client id as a POST body to the login path, with the device id
 * formatted into the path. No user token goes with it, and the reply is read as a LoginResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

public class LoginServiceRequest extends BaseServiceRequest {

	public LoginServiceRequest(Context context, String username, String password, String deviceId, String clientId) {
		// deviceId reaches only the path, not the body. Unlike RegistrationServiceRequest, no
		// names or access code are sent.
		super(context, String.format(ServiceConstants.PATH_LOGIN, deviceId),
				Constants.SERVICETYPES.LOGINREQUEST, RequestMethod.POST, json("userName", username,
				"password", password, "clientID", clientId));
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new LoginResponse();
	}
}
