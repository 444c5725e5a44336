package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

/**
 * Gives the licences of all books of a collection on this device back.
 */
public class SaveCollectionLicenceReleaseRequest extends BaseServiceRequest {

	public SaveCollectionLicenceReleaseRequest(Context context, String token, String deviceId, long collectionID) {
		super(context, String.format(ServiceConstants.PATH_RELEASE_COLLECTION_LICENCE, deviceId, collectionID));
		mClient.addBody("", "{}");
		addHeaders(token);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.MARK_COLLECTION_RELEASE_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ServiceStatusResponse(getRequestType());
	}
}
