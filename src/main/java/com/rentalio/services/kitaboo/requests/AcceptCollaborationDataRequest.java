package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server whether the user accepts an item shared with them.
 */
public class AcceptCollaborationDataRequest extends BaseServiceRequest {

	public AcceptCollaborationDataRequest(Context context, long sharedID, int statusID, String deviceId, String userToken) {
		super(context, String.format(ServiceConstants.PATH_ACCEPT_SHARED_DATA, deviceId));
		try {
			JSONObject body = new JSONObject();
			body.put("sharedID", sharedID);
			body.put("status", statusID);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addHeaders(userToken);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.ACCEPT_COLLAB_DATA_REQUEST;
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
