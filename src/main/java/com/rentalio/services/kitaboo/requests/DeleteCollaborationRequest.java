/*
 * The constructor fixes only the token header, request type and POST method with an empty path,
 * and keeps the device id so setData can build the URL from it and the book id.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes shared pen marks and fill-in texts of a book. The items and the book are given with
 * setData, which also sets the URL, before the request is queued.
 */
public class DeleteCollaborationRequest extends BaseServiceRequest {
	private String mDeviceId;

	public DeleteCollaborationRequest(Context context, String userToken) {
		super(context, "",
				Constants.SERVICETYPES.DELETE_COLLAB_DATA_REQUEST, RequestMethod.POST, userToken, null);
		mDeviceId = Utils.getDeviceId(context);
	}

	public void setData(ArrayList<PentoolVO> pentools, ArrayList<LinkVO> links, long bookID) {
		mClient.setUrl(ServiceConstants.SERVICE_SERVER_ROOT
				+ String.format(ServiceConstants.PATH_DELETE_COLLAB_DATA, mDeviceId, bookID));
		try {
			JSONArray items = new JSONArray();
			for (PentoolVO pentool : pentools) {
				// Each PentoolVO gives type "3" when ismPentool() is true and "6" otherwise, each
				// LinkVO type "5"; e.g. one pen mark and one link give two entries, pen mark
				// first.
				items.put(new JSONObject().put("id", pentool.getUGCID()).put("type", pentool.ismPentool() ? "3" : "6"));
			}
			for (LinkVO link : links) {
				items.put(new JSONObject().put("id", link.getUGCID()).put("type", "5"));
			}
			// With both lists empty the body is still added, as an empty ugcList.
			JSONObject body = new JSONObject();
			body.put("ugcList", items);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
