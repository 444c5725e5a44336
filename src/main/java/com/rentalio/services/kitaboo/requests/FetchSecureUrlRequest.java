package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Asks for a signed URL of a media entry or survey; the caller's pairs (entryID, type, ...) are
 * sent as query parameters. The callers read the reply as FetchClientSecureUrlResponse.
 */
public class FetchSecureUrlRequest extends BaseServiceRequest {

	public FetchSecureUrlRequest(Context context, String deviceId, String userToken, ArrayList<NameValuePair> params) {
		super(context, String.format(ServiceConstants.PATH_FETCH_SECURE_URL, deviceId));
		for (NameValuePair pair : params) {
			mClient.addQueryParams(pair.getName(), pair.getValue());
		}
		addHeaders(userToken);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.FETCH_SECURE_URL_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new FetchClientSecureUrlResponse(getRequestType());
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		((FetchClientSecureUrlResponse) mResponseObj).setURL(json.optString("url", ""));
	}
}
