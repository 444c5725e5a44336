package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a finished download, which takes one licence of the book for this device (911 = the licence is held already).
 */
public class SaveBookLicenceConsumedRequest extends BaseServiceRequest {

	public SaveBookLicenceConsumedRequest(Context context, String token, String deviceId, long bookID, String format) {
		super(context, String.format(ServiceConstants.PATH_CONSUME_LICENCE, deviceId, bookID));
		try {
			JSONObject body = new JSONObject();
			body.put("format", format);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addHeaders(token);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.MARK_DEVICE_CONSUME_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ServiceStatusResponse(getRequestType());
	}
}
