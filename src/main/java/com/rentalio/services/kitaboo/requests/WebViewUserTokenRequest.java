package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;
import com.rentalio.services.kitaboo.response.WebViewUserTokenResponse;

import org.json.JSONObject;

/**
 * Logs in with the token the login web page handed over (with its user id, status and bookshelf
 * version).
 */
public class WebViewUserTokenRequest extends BaseServiceRequest {
	private String mUserToken;

	public WebViewUserTokenRequest(Context context, String userId, String userToken, String status,
			String bookshelfVersion, String deviceId, String clientId) {
		super(context, String.format(ServiceConstants.PATH_LOGIN_WITH_TOKEN, deviceId, Utils.escapeString(userId),
				Utils.escapeString(status), Utils.escapeString(bookshelfVersion), Utils.escapeString(clientId)));
		mUserToken = userToken;
		addHeaders(userToken);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.LOGINFROMWEBVIEW;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new WebViewUserTokenResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		UserVO user = parseUser(json);
		if (!json.has("userToken"))
			user.setToken(mUserToken);
		((WebViewUserTokenResponse) mResponseObj).setUserVO(user);
	}
}
