/*
 * Builds one POST of the book's unsynced UGC and reads back the server id of each saved item. The
 * constructor gathers the body from the local database through getJSONUGCSyncString before the
 * request is queued. After the reply, the base fillData creates a BackGroungUGCSyncResponse
 * through createResponse and, on responseCode "200", hands the JSON to parseData, which fills the
 * response's list of saved items.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.BackGroungUGCSyncResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the book's unsynced UGC (highlights and notes, pen marks, protractors, fill-in texts,
 * bookmarks); the reply gives each item's server id.
 */
public class BackgroundSaveUGCSyncRequest extends BaseServiceRequest {
	private Context mContext;

	public BackgroundSaveUGCSyncRequest(Context context, IBook book, IUser user, boolean checkSubmitted, String timestamp) {
		super(context, String.format(ServiceConstants.PATH_SAVE_UGC_DATA, Utils.getDeviceId(context), book.getBookID()),
				Constants.SERVICETYPES.BOOKBACKGROUNDREQUEST, RequestMethod.POST, user.getToken(), null);
		// Must be set before the body is built, since getJSONUGCSyncString reads mContext.
		mContext = context;
		try {
			mClient.addBody("", getJSONUGCSyncString(book, user.getUserID(), checkSubmitted, timestamp));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body {"ugcList":[..]}, or "" when the book has no unsynced item.
	 */
	public String getJSONUGCSyncString(IBook book, long userID, boolean checkSubmitted, String timestamp) throws JSONException {
		IDBManager manager = DBController.getInstance(mContext).getManager();
		long bookID = book.getBookID();
		JSONArray items = new JSONArray();
		// Only the pen, protractor and FFT queries get checkSubmitted and timestamp; any query may
		// return null, which the loop below skips.
		JSONArray[] parts = new JSONArray[] {
				manager.getAllHighlightForUGC(mContext, userID, bookID),
				manager.getAllPentoolDataForUGC(mContext, userID, checkSubmitted, timestamp, bookID),
				manager.getAllProtractorDataForUGC(mContext, userID, checkSubmitted, timestamp, bookID),
				manager.getAllFFTDataForUGC(mContext, userID, checkSubmitted, timestamp, bookID),
				manager.getAllBookmarksForUGC(mContext, userID, bookID) };
		// Items are flattened into one array in the order of parts; e.g. 2 highlights, a null
		// protractor result and 1 bookmark give a list of 3, highlights first.
		for (JSONArray part : parts) {
			for (int i = 0; part != null && i < part.length(); i++) {
				items.put(part.get(i));
			}
		}
		if (items.length() == 0) {
			return "";
		}
		JSONObject body = new JSONObject();
		body.put("ugcList", items);
		return body.toString();
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new BackGroungUGCSyncResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		ArrayList<BackGroungUGCSyncResponse.SavedUGCItem> list = new ArrayList<BackGroungUGCSyncResponse.SavedUGCItem>();
		JSONArray items = json.optJSONArray("ugcList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// type, localId and id are required: a missing one throws, and the base fillData then
			// marks the whole response unsuccessful; timestamp defaults to "".
			list.add(new BackGroungUGCSyncResponse.SavedUGCItem(item.getString("type"), item.getString("localId"),
					item.getString("id"), item.optString("timestamp", "")));
		}
		((BackGroungUGCSyncResponse) mResponseObj).setListOfUGCItems(list);
	}
}
