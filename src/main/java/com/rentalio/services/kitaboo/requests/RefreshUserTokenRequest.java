package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONObject;

/**
 * Trades an expired token for a new one. The response names the request type that failed, so the
 * caller can replay it; a reply without the user id is given the logged-in user's id.
 */
public class RefreshUserTokenRequest extends BaseServiceRequest {
	private Context mContext;
	private String mRequestType;

	public RefreshUserTokenRequest(Context context, String deviceId, String requestType, String userToken) {
		super(context, String.format(ServiceConstants.PATH_REFRESH_USER_TOKEN, deviceId, Utils.escapeString(requestType)),
				Constants.SERVICETYPES.REFRESH_USER_TOKEN, RequestMethod.GET, userToken, null);
		mContext = context;
		mRequestType = requestType;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		RefreshUserTokenResponse response = new RefreshUserTokenResponse();
		response.setCallbackRequestType(mRequestType);
		return response;
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		UserVO user = parseUser(json);
		if (!json.has("user") || !json.getJSONObject("user").has("id")) {
			user.setUserID(UserController.getInstance(mContext).getUserVO().getUserID());
		}
		((RefreshUserTokenResponse) mResponseObj).setUserVO(user);
	}
}
