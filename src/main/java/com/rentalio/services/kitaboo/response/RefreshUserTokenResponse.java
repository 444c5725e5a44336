package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

/**
 * Reply of the token refresh: the user (id and new token) and the type name of the request that
 * failed with an expired session, so that the caller can send it again.
 */
public class RefreshUserTokenResponse extends UserServiceResponse {
	private String mCallbackRequestType = "";

	public RefreshUserTokenResponse() {
		super(Constants.SERVICETYPES.REFRESH_USER_TOKEN);
	}

	public String getCallbackRequestType() {
		return mCallbackRequestType;
	}

	public void setCallbackRequestType(String requestType) {
		this.mCallbackRequestType = requestType;
	}
}
