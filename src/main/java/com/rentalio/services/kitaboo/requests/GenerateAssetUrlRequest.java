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
 * Asks for a signed URL of an asset of a book.
 */
public class GenerateAssetUrlRequest extends BaseServiceRequest {

	public GenerateAssetUrlRequest(String userToken, String assetURL, String bookId, String deviceID, Context context) {
		super(context, String.format(ServiceConstants.PATH_GENERATE_ASSET_URL, deviceID, bookId, Utils.escapeString(assetURL)));
		addHeaders(userToken);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.GENERATE_ASSET_URL_REQUEST;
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
