/*
 * Sends a POST for one book whose body is {"classList":[{"classID":id}, ...]}, one object per
 * IClass in list order; an empty list gives an empty classList.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Saves the classes of a book the user's highlights are shared with.
 */
public class HighlightSettingRequest extends BaseServiceRequest {

	public HighlightSettingRequest(Context context, ArrayList<IClass> classList, String userToken, String deviceId, String bookID) {
		super(context, String.format(ServiceConstants.PATH_SAVE_HIGHLIGHT_SETTING, deviceId, bookID),
				Constants.SERVICETYPES.HIGHLIGHT_SETTING_REQUEST, RequestMethod.POST, userToken,
				json("classList", classes(classList)));
	}

	/**
	 * Called while building the arguments of super, so it must stay static; it uses the same json
	 * helper as the body.
	 */
	private static JSONArray classes(ArrayList<IClass> classList) {
		JSONArray classes = new JSONArray();
		for (IClass iClass : classList)
			classes.put(json("classID", iClass.getID()));
		return classes;
	}
}
