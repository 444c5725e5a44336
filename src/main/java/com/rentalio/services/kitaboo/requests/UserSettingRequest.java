/*
 * Fetches the settings with a GET that carries the token, with the device id in the path.
 * parseData hands the whole reply, turned back into text, to
 * ServiceUtility.getUserSettingFromResponse and stores the result on the UserSetttingResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;
import com.rentalio.services.kitaboo.response.UserSetttingResponse;
import com.rentalio.services.utility.ServiceUtility;

import org.json.JSONObject;

/**
 * Fetches the user's client, institute and reader settings (theme, fonts, tools).
 */
public class UserSettingRequest extends BaseServiceRequest {
	/**
	 * Kept only for parseData, which passes it to the settings parser.
	 */
	private Context mContext;

	public UserSettingRequest(Context context, String token, String deviceId) {
		super(context, String.format(ServiceConstants.PATH_FETCH_USER_SETTINGS, deviceId),
				Constants.SERVICETYPES.USER_SETTING_REQUEST, RequestMethod.GET, token, null);
		mContext = context;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new UserSetttingResponse();
	}

	/**
	 * The parsed JSONObject is turned back into a string with toString because
	 * getUserSettingFromResponse takes a String.
	 */
	@Override
	protected void parseData(JSONObject json) throws Exception {
		((UserSetttingResponse) mResponseObj).setSettingVO(ServiceUtility.getUserSettingFromResponse(mContext, json.toString()));
	}
}
