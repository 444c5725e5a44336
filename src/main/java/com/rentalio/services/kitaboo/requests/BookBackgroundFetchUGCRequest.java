/*
 * Fetches, with a GET, the UGC changed on the server for one book and user, and turns each entry
 * of the reply's ugcList into a UGCFetchResponseObject. The reply is held in the same
 * BackGroungUGCSyncResponse type as the save request, but the list goes into setListOfData.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.BackGroungUGCSyncResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's UGC of a book changed on the server since the timestamp (already escaped by
 * the caller, appended as it is).
 */
public class BookBackgroundFetchUGCRequest extends BaseServiceRequest {

	public BookBackgroundFetchUGCRequest(Context context, IBook book, IUser user, String timestamp) {
		// The timestamp is concatenated after the formatted path, so it becomes the end of the
		// URL.
		super(context, String.format(ServiceConstants.PATH_FETCH_UGC_DATA, Utils.getDeviceId(context), book.getBookID()) + timestamp,
				Constants.SERVICETYPES.BOOKBACKGROUNDREQUEST, RequestMethod.GET, user.getToken(), null);
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new BackGroungUGCSyncResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		ArrayList<UGCFetchResponseObject> list = new ArrayList<UGCFetchResponseObject>();
		// Without ugcList the loop is skipped and an empty list is still set.
		JSONArray items = json.optJSONArray("ugcList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// Every field is optional: strings default to "", important to "N" and submitted to
			// false; an entry that is not an object makes getJSONObject throw, so the base
			// fillData marks the response unsuccessful.
			UGCFetchResponseObject ugc = new UGCFetchResponseObject();
			ugc.setUGCID(item.optString("id", ""));
			ugc.setLocalID(item.optString("localId", ""));
			ugc.setFolioID(item.optString("folioID", ""));
			ugc.setType(item.optString("type", ""));
			ugc.setUGCData(item.optString("ugcData", ""));
			ugc.setMetaData(item.optString("metadata", ""));
			ugc.setStatus(item.optString("status", ""));
			ugc.setTimestamp(item.optString("timestamp", ""));
			ugc.setImportant(item.optString("important", "N"));
			ugc.setSubmited(item.optBoolean("submitted", false));
			list.add(ugc);
		}
		((BackGroungUGCSyncResponse) mResponseObj).setListOfData(list);
	}
}
