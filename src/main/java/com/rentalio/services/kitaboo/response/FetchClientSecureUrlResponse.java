package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

/**
 * A URL handed out by the server (secure media/survey URL or client asset URL).
 */
public class FetchClientSecureUrlResponse extends ServiceStatusResponse {
	private String mURL = "";

	public FetchClientSecureUrlResponse(Constants.SERVICETYPES requestType) {
		super(requestType);
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String url) {
		this.mURL = url;
	}
}
