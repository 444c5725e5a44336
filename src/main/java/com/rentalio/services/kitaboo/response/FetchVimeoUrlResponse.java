/*
 * Holds one URL from a FETCH_VIMEO_URL_REQUEST reply; it reads as the empty string until setURL is
 * called.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

public class FetchVimeoUrlResponse extends ServiceStatusResponse {
	private String mURL = "";

	public FetchVimeoUrlResponse() {
		super(Constants.SERVICETYPES.FETCH_VIMEO_URL_REQUEST);
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String url) {
		this.mURL = url;
	}
}
