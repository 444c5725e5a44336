package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

/**
 * Reply of the login-with-token request: the user with its token.
 */
public class WebViewUserTokenResponse extends UserServiceResponse {
	public WebViewUserTokenResponse() {
		super(Constants.SERVICETYPES.LOGINFROMWEBVIEW);
	}
}
