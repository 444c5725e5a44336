/*
 * Sends a GET for a signed URL and reads it from the reply's url key into a
 * FetchClientSecureUrlResponse; subclasses reuse this reading by passing their own path and
 * request type to the protected constructor.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONObject;

/**
 * Asks for a signed URL of a client asset.
 */
public class FetchClientSecureUrlRequest extends BaseServiceRequest {

	public FetchClientSecureUrlRequest(Context context, String deviceId, String userToken, String clientID, String assetName) {
		// Client id and asset name are escaped before being formatted into the path.
		this(context, String.format(ServiceConstants.PATH_FETCH_CLIENT_SECURE_URL, deviceId,
				Utils.escapeString(clientID), Utils.escapeString(assetName)),
				Constants.SERVICETYPES.FETCH_CLIENT_SECURE_URL_REQUEST, userToken);
	}

	/** Another GET request whose reply is read the same way: the signed URL in "url". */
	protected FetchClientSecureUrlRequest(Context context, String path, Constants.SERVICETYPES type, String userToken) {
		super(context, path, type, RequestMethod.GET, userToken, null);
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		// getRequestType returns the type given to the constructor, so a subclass's response
		// carries the subclass's type.
		return new FetchClientSecureUrlResponse(getRequestType());
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		((FetchClientSecureUrlResponse) mResponseObj).setURL(json.optString("url", ""));
	}
}
