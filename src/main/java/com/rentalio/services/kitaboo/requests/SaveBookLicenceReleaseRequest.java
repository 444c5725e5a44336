package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Gives the book's licence of this device back before the book is deleted locally.
 */
public class SaveBookLicenceReleaseRequest extends BaseServiceRequest {

	public SaveBookLicenceReleaseRequest(Context context, String token, String deviceId, long bookID, String format) {
		super(context, String.format(ServiceConstants.PATH_RELEASE_LICENCE, deviceId, bookID),
				Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST, RequestMethod.POST, token, json("format", format));
	}
}
