/*
 * Builds the POST path from the device id and book id and keeps the learner id. The body is left
 * to setData, which writes pen tools first and then links into one ugcList array beside learnerID.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the teacher's review annotations (pen marks, fill-in texts) on a learner's book. The data
 * is given with setData before the request is queued.
 */
public class SaveTeacherAnnotationsRequest extends BaseServiceRequest {
	/**
	 * Kept from the constructor because the body is only built later, in setData.
	 */
	private long mLearnerID;

	public SaveTeacherAnnotationsRequest(Context context, String deviceId, IBook book, long learnerID, String userToken) {
		super(context, String.format(ServiceConstants.PATH_SAVE_TEACHER_ANNOTATIONS, deviceId, book.getBookID()),
				Constants.SERVICETYPES.SAVE_TEACHER_ANNOTATIONS_REQUEST, RequestMethod.POST, userToken, null);
		mLearnerID = learnerID;
	}

	public void setData(ArrayList<PentoolVO> pentools, ArrayList<LinkVO> links) {
		try {
			JSONArray items = new JSONArray();
			// Either list may be empty, which gives an empty ugcList. A null list throws
			// NullPointerException here, which the JSONException catch does not cover.
			for (PentoolVO pentool : pentools) {
				JSONObject item = new JSONObject();
				item.put("id", pentool.getUGCID());
				item.put("localId", pentool.getLocalID());
				item.put("folioID", pentool.getFolioID());
				// Type code is "3" when ismPentool is true and "6" otherwise; links below always
				// use "5".
				item.put("type", pentool.ismPentool() ? "3" : "6");
				item.put("createdOn", pentool.getDateTime());
				item.put("metadata", pentool.getpentoolData());
				items.put(item);
			}
			for (LinkVO link : links) {
				JSONObject item = new JSONObject();
				item.put("id", link.getUGCID());
				item.put("localId", link.getLocalID());
				item.put("folioID", link.getFolioID());
				item.put("type", "5");
				item.put("createdOn", link.getDateTime());
				item.put("ugcData", link.getUserAnswer());
				// The inner object is turned into text with toString, so a link's metadata is a
				// string of the form {"LinkID":...}, not a nested object. Unlike pen tools, links
				// also send the answer as ugcData.
				item.put("metadata", new JSONObject().put("LinkID", link.getLinkID()).toString());
				items.put(item);
			}
			JSONObject body = new JSONObject();
			body.put("learnerID", mLearnerID);
			body.put("ugcList", items);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			// A JSON error is only printed, so addBody is never reached and this call sets no
			// body.
			e.printStackTrace();
		}
	}
}
