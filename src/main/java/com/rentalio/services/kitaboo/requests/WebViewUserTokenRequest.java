/*
 * Builds a GET that carries the page's token and puts the device id, user id, status, bookshelf
 * version and client id into the path. The reply is read as a WebViewUserTokenResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;
import com.rentalio.services.kitaboo.response.WebViewUserTokenResponse;

/**
 * Logs in with the token the login web page handed over (with its user id, status and bookshelf
 * version).
 */
public class WebViewUserTokenRequest extends BaseServiceRequest {

	public WebViewUserTokenRequest(Context context, String userId, String userToken, String status,
			String bookshelfVersion, String deviceId, String clientId) {
		// All four values taken from the page go through Utils.escapeString before formatting; the
		// device id does not.
		super(context, String.format(ServiceConstants.PATH_LOGIN_WITH_TOKEN, deviceId, Utils.escapeString(userId),
				Utils.escapeString(status), Utils.escapeString(bookshelfVersion), Utils.escapeString(clientId)),
				Constants.SERVICETYPES.LOGINFROMWEBVIEW, RequestMethod.GET, userToken, null);
		// Set as in ValidateUserTokenRequest, for a token that reached the app from outside a
		// login request.
		mKeepToken = true;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new WebViewUserTokenResponse();
	}
}
