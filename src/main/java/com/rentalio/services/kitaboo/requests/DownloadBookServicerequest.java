/*
 * Sends a GET for one book package, its path built from device id, book id and format, and reads
 * the reply into a BookDownloadServiceResponse created by createResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import org.json.JSONObject;

/**
 * Asks for the download URL and size of a book package in the given format (ANDROID, EPUB,
 * FIXED_EPUB_IMAGE, VIDEO).
 */
public class DownloadBookServicerequest extends BaseServiceRequest {

	public DownloadBookServicerequest(Context context, long bookId, String userToken, String deviceId, String format) {
		super(context, String.format(ServiceConstants.PATH_DOWNLOAD_BOOK, deviceId, bookId, format),
				Constants.SERVICETYPES.DOWNLOADREQUEST, RequestMethod.GET, userToken, null);
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new BookDownloadServiceResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		BookDownloadServiceResponse response = (BookDownloadServiceResponse) mResponseObj;
		// Both keys are optional and default to ""; fileSize is kept as a string, a numeric value
		// being turned into its text by optString.
		response.setBookURL(json.optString("bookURL", ""));
		response.setFileSize(json.optString("fileSize", ""));
	}
}
