package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the classes of a book the user's highlights are shared with.
 */
public class HighlightSettingRequest extends BaseServiceRequest {

	public HighlightSettingRequest(Context context, ArrayList<IClass> classList, String userToken, String deviceId, String bookID) {
		super(context, String.format(ServiceConstants.PATH_SAVE_HIGHLIGHT_SETTING, deviceId, bookID));
		try {
			JSONArray classes = new JSONArray();
			for (IClass iClass : classList) {
				JSONObject item = new JSONObject();
				item.put("classID", iClass.getID());
				classes.put(item);
			}
			JSONObject body = new JSONObject();
			body.put("classList", classes);
			mClient.addBody("", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addHeaders(userToken);
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.HIGHLIGHT_SETTING_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new ServiceStatusResponse(getRequestType());
	}
}
