/*
 * Sends a GET for a video URL with the caller's pairs as query parameters and reads the reply's
 * url, default "", into a FetchVimeoUrlResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.FetchVimeoUrlResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Asks for the playable URL of a Vimeo video; the caller's pairs (vimeoID, duration) are sent as
 * query parameters.
 */
public class FetchVimeoUrlRequest extends BaseServiceRequest {

	public FetchVimeoUrlRequest(Context context, String deviceId, String userToken, ArrayList<NameValuePair> params) {
		super(context, String.format(ServiceConstants.PATH_FETCH_VIMEO_URL, deviceId),
				Constants.SERVICETYPES.FETCH_VIMEO_URL_REQUEST, RequestMethod.GET, userToken, null);
		// Query parameters are added after super, in list order; an empty list adds none, and each
		// pair is handed to the client as given.
		for (NameValuePair pair : params) {
			mClient.addQueryParams(pair.getName(), pair.getValue());
		}
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new FetchVimeoUrlResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		((FetchVimeoUrlResponse) mResponseObj).setURL(json.optString("url", ""));
	}
}
