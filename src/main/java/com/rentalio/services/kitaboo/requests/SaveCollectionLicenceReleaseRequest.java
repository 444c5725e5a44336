package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Gives the licences of all books of a collection on this device back.
 */
public class SaveCollectionLicenceReleaseRequest extends BaseServiceRequest {

	public SaveCollectionLicenceReleaseRequest(Context context, String token, String deviceId, long collectionID) {
		super(context, String.format(ServiceConstants.PATH_RELEASE_COLLECTION_LICENCE, deviceId, collectionID),
				Constants.SERVICETYPES.MARK_COLLECTION_RELEASE_REQUEST, RequestMethod.POST, token, json());
	}
}
