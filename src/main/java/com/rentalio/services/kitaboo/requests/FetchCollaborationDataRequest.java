/*
 * Sends a GET for shared collaboration items of one book and reads each entry of the reply's
 * collabList into a FecthCollaborationDataVO, the list then set on a FetchCollaborationResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.FetchCollaborationResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the notes and highlights others shared with the user in a book since the timestamp
 * (already escaped by the caller).
 */
public class FetchCollaborationDataRequest extends BaseServiceRequest {

	public FetchCollaborationDataRequest(Context context, IBook book, IUser user, String timestamp) {
		// The timestamp is appended after the formatted path, so it ends the URL.
		super(context, String.format(ServiceConstants.PATH_FETCH_COLLAB_DATA, Utils.getDeviceId(context), book.getBookID()) + timestamp,
				Constants.SERVICETYPES.FETCH_COLLAB_DATA_REQUEST, RequestMethod.GET, user.getToken(), null);
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new FetchCollaborationResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		ArrayList<FecthCollaborationDataVO> list = new ArrayList<FecthCollaborationDataVO>();
		// A reply without collabList skips the loop and sets an empty list.
		JSONArray items = json.optJSONArray("collabList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// All keys are optional: strings default to "", important to "N", and createdBy is
			// kept as a string here; an entry that is not an object throws, and the base fillData
			// then marks the response unsuccessful without setting the entries already read.
			FecthCollaborationDataVO vo = new FecthCollaborationDataVO();
			vo.setUGCID(item.optString("id", ""));
			vo.setStatus(item.optString("status", ""));
			vo.setPageID(item.optString("pageId", ""));
			vo.setFolioID(item.optString("folioID", ""));
			vo.setCreatedBy(item.optString("createdBy", ""));
			vo.setTimestamp(item.optString("timestamp", ""));
			vo.setImportant(item.optString("important", "N"));
			vo.setActionTaken(item.optString("actionTaken", ""));
			vo.setUGCData(item.optString("ugcData", ""));
			vo.setMetaData(item.optString("metadata", ""));
			list.add(vo);
		}
		((FetchCollaborationResponse) mResponseObj).setFetchCollabList(list);
	}
}
