package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

/**
 * Looks a keyword up in a book's dictionary.
 */
public class FetchGlossaryRequest extends BaseServiceRequest {

	public FetchGlossaryRequest(Context context, String dictID, String keyword, String userToken) {
		super(context, String.format(ServiceConstants.PATH_GLOSSARY, Utils.getDeviceId(context), Utils.escapeString(dictID), Utils.escapeString(keyword)));
		addHeaders(userToken);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.FETCH_GLOSSARY_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ServiceStatusResponse(getRequestType());
	}
}
