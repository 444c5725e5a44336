/*
 * Sends a GET whose path holds the device id, the book id unescaped and the escaped asset URL; the
 * signed URL is read from url by the parent's parseData.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Asks for a signed URL of an asset of a book.
 */
public class GenerateAssetUrlRequest extends FetchClientSecureUrlRequest {

	public GenerateAssetUrlRequest(String userToken, String assetURL, String bookId, String deviceID, Context context) {
		super(context, String.format(ServiceConstants.PATH_GENERATE_ASSET_URL, deviceID, bookId, Utils.escapeString(assetURL)),
				Constants.SERVICETYPES.GENERATE_ASSET_URL_REQUEST, userToken);
	}
}
