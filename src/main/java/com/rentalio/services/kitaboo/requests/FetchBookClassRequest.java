/*
 * Sends a GET built from device id and book id; with no parseData override, a successful reply
 * only sets the success flag of the default response.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Fetches the classes the user has for a book.
 */
public class FetchBookClassRequest extends BaseServiceRequest {

	public FetchBookClassRequest(Context context, long userID, long bookID, String deviceId, String userToken) {
		super(context, String.format(ServiceConstants.PATH_FETCH_CLASSES, deviceId, bookID),
				Constants.SERVICETYPES.FETCH_BOOK_CLASS_REQUEST, RequestMethod.GET, userToken, null);
	}
}
