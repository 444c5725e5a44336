package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;
import com.rentalio.services.kitaboo.response.ValidateUserTokenResponse;

import org.json.JSONObject;

/**
 * Checks a token that came with a deep link and returns its user.
 */
public class ValidateUserTokenRequest extends BaseServiceRequest {
	private String mToken;

	public ValidateUserTokenRequest(Context context, String deviceId, String token) {
		super(context, String.format(ServiceConstants.PATH_VALIDATE_USER_TOKEN, deviceId));
		mToken = token;
		addHeaders(token);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.VALID_USER_TOKEN;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ValidateUserTokenResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		UserVO user = parseUser(json);
		if (!json.has("userToken"))
			user.setToken(mToken);
		((ValidateUserTokenResponse) mResponseObj).setUserVO(user);
	}
}
