/*
 * Builds a POST to the acceptSharedData path, formatted only with the device id, since unlike the
 * other collaboration paths it has no book segment. The body holds sharedID and status, and the
 * user token is passed along.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Tells the server whether the user accepts an item shared with them.
 */
public class AcceptCollaborationDataRequest extends BaseServiceRequest {

	public AcceptCollaborationDataRequest(Context context, long sharedID, int statusID, String deviceId, String userToken) {
		super(context, String.format(ServiceConstants.PATH_ACCEPT_SHARED_DATA, deviceId),
				Constants.SERVICETYPES.ACCEPT_COLLAB_DATA_REQUEST, RequestMethod.POST, userToken,
				json("sharedID", sharedID, "status", statusID));
	}
}
