/*
 * Sends a GET for the analytics of one book and class and stores the reply's analytics object in a
 * FetchAnalyticsResponse of this request's type.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.FetchAnalyticsResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONObject;

/**
 * Fetches the reading analytics of a book for a class.
 */
public class FetchAnalyticsRequest extends BaseServiceRequest {

	public FetchAnalyticsRequest(Context context, String deviceId, long bookID, String classID, String userToken) {
		// Only the class id is escaped; device id and book id are formatted into the path as
		// given.
		super(context, String.format(ServiceConstants.PATH_FETCH_ANALYTICS, deviceId, bookID, Utils.escapeString(classID)),
				Constants.SERVICETYPES.FETCH_ANALYTICS_REQUEST, RequestMethod.GET, userToken, null);
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new FetchAnalyticsResponse(getRequestType());
	}

	/**
	 * optJSONObject yields null when analytics is missing or not an object, so the response may
	 * hold null.
	 */
	@Override
	protected void parseData(JSONObject json) throws Exception {
		((FetchAnalyticsResponse) mResponseObj).setAnalytics(json.optJSONObject("analytics"));
	}
}
