package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Asks for a signed URL of a media entry or survey; the caller's pairs (entryID, type, ...) are
 * sent as query parameters. The callers read the reply as FetchClientSecureUrlResponse.
 */
public class FetchSecureUrlRequest extends FetchClientSecureUrlRequest {

	public FetchSecureUrlRequest(Context context, String deviceId, String userToken, ArrayList<NameValuePair> params) {
		super(context, String.format(ServiceConstants.PATH_FETCH_SECURE_URL, deviceId),
				Constants.SERVICETYPES.FETCH_SECURE_URL_REQUEST, userToken);
		for (NameValuePair pair : params) {
			mClient.addQueryParams(pair.getName(), pair.getValue());
		}
	}
}
