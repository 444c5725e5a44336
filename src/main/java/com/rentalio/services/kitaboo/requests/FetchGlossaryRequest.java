/*
 * Sends a GET for one keyword in one dictionary, both escaped into the path with the device id
 * taken from the context; a successful reply only sets the success flag of the default response.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Looks a keyword up in a book's dictionary.
 */
public class FetchGlossaryRequest extends BaseServiceRequest {

	public FetchGlossaryRequest(Context context, String dictID, String keyword, String userToken) {
		super(context, String.format(ServiceConstants.PATH_GLOSSARY, Utils.getDeviceId(context),
				Utils.escapeString(dictID), Utils.escapeString(keyword)), Constants.SERVICETYPES.FETCH_GLOSSARY_REQUEST, RequestMethod.GET,
				userToken, null);
	}
}
