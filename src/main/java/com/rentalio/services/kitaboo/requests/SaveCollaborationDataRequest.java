/*
 * Builds a POST for one book whose body comes from the notes stored locally. It then reads the
 * reply's ugcIDs into the SaveCollaborationDataResponse that createResponse makes.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.SaveCollaborationDataResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends with whom the user's synced notes are shared; the reply lists the server ids saved.
 */
public class SaveCollaborationDataRequest extends BaseServiceRequest {
	private Context mContext;

	public SaveCollaborationDataRequest(Context context, IBook book, IUser user) {
		super(context, String.format(ServiceConstants.PATH_SAVE_COLLAB_DATA, Utils.getDeviceId(context), book.getBookID()),
				Constants.SERVICETYPES.SAVE_COLLAB_DATA_REQUEST, RequestMethod.POST, user.getToken(), null);
		// Must be set before getJSONString runs, because that method reaches DBController through
		// mContext; moved below the call, getInstance would get a null context.
		mContext = context;
		try {
			// The body is added here, after super returns, because getJSONString is an instance
			// method that needs mContext. When no note qualifies, an empty string is added.
			mClient.addBody("", getJSONString(book.getBookID(), user.getUserID()));
		} catch (JSONException e) {
			// On a JSON error the trace is printed and this call adds no body.
			e.printStackTrace();
		}
	}

	/**
	 * The body {"collabList":[{ugcID, receivers}]}, or "" when no note has unsent receivers.
	 */
	public String getJSONString(long bookID, long userID) throws JSONException {
		JSONArray notes = DBController.getInstance(mContext).getManager().getAllNoteDataForCollabService(mContext, userID, bookID);
		if (notes == null || notes.length() == 0) {
			return "";
		}
		JSONObject body = new JSONObject();
		body.put("collabList", notes);
		return body.toString();
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new SaveCollaborationDataResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		ArrayList<Long> ids = new ArrayList<Long>();
		JSONArray items = json.optJSONArray("ugcIDs");
		// A missing or non-array ugcIDs gives null, which the loop condition treats as empty. For
		// example, {"ugcIDs":[12,15]} yields [12, 15].
		for (int i = 0; items != null && i < items.length(); i++) {
			ids.add(items.getLong(i));
		}
		((SaveCollaborationDataResponse) mResponseObj).setUgcID(ids);
	}
}
