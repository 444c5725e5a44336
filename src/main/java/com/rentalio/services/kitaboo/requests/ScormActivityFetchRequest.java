/*
 * Requests a book's SCORM records with a GET whose path holds the device id, book id and class id.
 * parseData then turns each object of the reply's bookscormList into a ScormVO built with the
 * stored context.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the SCORM records the server holds for a book and class ("0" = no class).
 */
public class ScormActivityFetchRequest extends BaseServiceRequest {
	private Context mContext;

	public ScormActivityFetchRequest(String userToken, Context context, String deviceId, long bookID, String classID) {
		// Only the class id goes through Utils.escapeString; the device and book ids are formatted
		// into the path as given.
		super(context, String.format(ServiceConstants.PATH_FETCH_SCORM_DATA, deviceId, bookID, Utils.escapeString(classID)),
				Constants.SERVICETYPES.SCORMLISTREQUEST, RequestMethod.GET, userToken, null);
		mContext = context;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ScormActivityResponce();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		ArrayList<ScormVO> list = new ArrayList<ScormVO>();
		JSONArray items = json.optJSONArray("bookscormList");
		// A missing bookscormList yields no records instead of an error, and the list is set on
		// the response even when it is empty.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// Empty objects {} in the array are skipped instead of failing on the required keys
			// below.
			if (item.length() == 0)
				continue;
			ScormVO scorm = new ScormVO(mContext);
			// These keys are required: getLong, getString, getBoolean and getJSONObject throw
			// JSONException when one is absent. That ends parseData before the list is set, so no
			// record of the reply is stored.
			scorm.setmSCO_ID(item.getLong("scormID"));
			scorm.setmCLASS_ID(item.getString("classID"));
			scorm.setmBOOK_ID(item.getLong("bookID"));
			scorm.setmDEVICE_ID(item.getString("deviceID"));
			scorm.setmDEVICE_TYPE(item.getString("deviceType"));
			scorm.setmIsSync(item.getBoolean("isSynced"));
			scorm.setmCMICORE(item.getJSONObject("cmiCore"));
			// pageID and activityName are optional and default to the empty string.
			scorm.setmPageID(item.optString("pageID", ""));
			scorm.setmActivityName(item.optString("activityName", ""));
			list.add(scorm);
		}
		((ScormActivityResponce) mResponseObj).set_listOfData(list);
	}
}
