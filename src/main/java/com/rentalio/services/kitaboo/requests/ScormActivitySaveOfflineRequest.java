/*
 * Serialises a list of ScormVO records into one POST body while the object is being constructed.
 * The constructor throws JSONException instead of catching it, so the caller gets no request
 * object when a record cannot be written.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SCORM records of a book that were saved offline, all in one scormDataList, to the
 * endpoint ScormActivitySaveRequest uses for one record.
 */
public class ScormActivitySaveOfflineRequest extends BaseServiceRequest {

	/**
	 * An empty scormList still builds the body {"scormDataList":[]}.
	 */
	public ScormActivitySaveOfflineRequest(String userToken, Context context, String deviceId, long bookID,
			ArrayList<ScormVO> scormList) throws JSONException {
		super(context, String.format(ServiceConstants.PATH_SAVE_SCORM_DATA, deviceId, bookID),
				Constants.SERVICETYPES.SCORMLISTREQUEST, RequestMethod.POST, userToken, null);
		JSONArray scormData = new JSONArray();
		for (ScormVO scorm : scormList) {
			JSONObject item = new JSONObject();
			// These key names differ from those ScormActivityFetchRequest reads: cmi.core and
			// scoId here, cmiCore and scormID there.
			item.put("cmi.core", scorm.getmCMICORE());
			// The SCO id is sent as text, so 42 becomes "42".
			item.put("scoId", scorm.getmSCO_ID() + "");
			item.put("classID", scorm.getmCLASS_ID());
			item.put("pageID", scorm.getmPageID());
			item.put("activityName", scorm.getmActivityName());
			scormData.put(item);
		}
		JSONObject body = new JSONObject();
		body.put("scormDataList", scormData);
		mClient.addBody("", body.toString());
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ScormActivityResponce();
	}
}
