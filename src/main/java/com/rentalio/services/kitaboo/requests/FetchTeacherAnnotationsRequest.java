/*
 * Sends a GET for one book with the timestamp appended to the path and reads each entry of the
 * reply's annotationList into a FetchTeacherAnnotationVO, the list then set on a
 * FetchTeacherAnnotationsResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.FetchTeacherAnnotationsResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the teacher's annotations (pen marks, fill-in texts) on the student's book since the
 * timestamp (already escaped by the caller).
 */
public class FetchTeacherAnnotationsRequest extends BaseServiceRequest {

	public FetchTeacherAnnotationsRequest(Context context, IBook book, String userToken, String timestamp) {
		super(context, String.format(ServiceConstants.PATH_FETCH_TEACHER_ANNOTATIONS, Utils.getDeviceId(context), book.getBookID()) + timestamp,
				Constants.SERVICETYPES.FETCH_TEACHER_ANNOTATIONS_REQUEST, RequestMethod.GET, userToken, null);
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new FetchTeacherAnnotationsResponse();
	}

	@Override
	protected void parseData(JSONObject json) throws Exception {
		ArrayList<FetchTeacherAnnotationVO> list = new ArrayList<FetchTeacherAnnotationVO>();
		// Without annotationList the loop is skipped and an empty list is still set.
		JSONArray items = json.optJSONArray("annotationList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// Every field other than createdBy defaults to ""; an entry that is not an object
			// throws, and the base fillData marks the response unsuccessful without setting any
			// list.
			FetchTeacherAnnotationVO vo = new FetchTeacherAnnotationVO();
			vo.setType(item.optString("type", ""));
			vo.setUGCID(item.optString("id", ""));
			vo.setPageID(item.optString("pageId", ""));
			vo.setFolioID(item.optString("folioID", ""));
			vo.setTimestamp(item.optString("timestamp", ""));
			// createdBy is read as a number: optLong gives 0 when the key is missing or cannot be
			// converted, e.g. a non-numeric string.
			vo.setCreatedByID(item.optLong("createdBy", 0));
			vo.setMetaData(item.optString("metadata", ""));
			vo.setStatus(item.optString("status", ""));
			vo.setUGCData(item.optString("ugcData", ""));
			list.add(vo);
		}
		((FetchTeacherAnnotationsResponse) mResponseObj).setListOfAnnotataion(list);
	}
}
