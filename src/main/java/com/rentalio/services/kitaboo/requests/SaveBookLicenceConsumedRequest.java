package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Reports a finished download, which takes one licence of the book for this device (911 = the licence is held already).
 */
public class SaveBookLicenceConsumedRequest extends BaseServiceRequest {

	public SaveBookLicenceConsumedRequest(Context context, String token, String deviceId, long bookID, String format) {
		super(context, String.format(ServiceConstants.PATH_CONSUME_LICENCE, deviceId, bookID),
				Constants.SERVICETYPES.MARK_DEVICE_CONSUME_REQUEST, RequestMethod.POST, token, json("format", format));
	}
}
