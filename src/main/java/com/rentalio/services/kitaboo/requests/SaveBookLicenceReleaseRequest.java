package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the book's licence of this device back before the book is deleted locally.
 */
public class SaveBookLicenceReleaseRequest extends BaseServiceRequest {

	public SaveBookLicenceReleaseRequest(Context context, String token, String deviceId, long bookID, String format) {
		super(context, String.format(ServiceConstants.PATH_RELEASE_LICENCE, deviceId, bookID));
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
		return Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST;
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
