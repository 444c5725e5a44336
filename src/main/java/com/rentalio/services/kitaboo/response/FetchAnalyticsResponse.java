package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

import org.json.JSONObject;

/**
 * The reading data of a book ("analytics" object of the reply), or null when the server has none.
 */
public class FetchAnalyticsResponse extends ServiceStatusResponse {
	private JSONObject mAnalytics;

	public FetchAnalyticsResponse(Constants.SERVICETYPES requestType) {
		super(requestType);
	}

	public JSONObject getAnalytics() {
		return mAnalytics;
	}

	public void setAnalytics(JSONObject analytics) {
		this.mAnalytics = analytics;
	}
}
