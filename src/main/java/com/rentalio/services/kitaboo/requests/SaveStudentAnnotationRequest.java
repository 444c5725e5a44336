/*
 * Builds the POST for this submission: the path holds this device's id and the book id, the body
 * is an empty JSON object, and the reply is read into a SaveStudentAnnotationResponse.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.kitaboo.response.SaveStudentAnnotationResponse;
import com.rentalio.services.kitaboo.response.ServiceStatusResponse;

/**
 * Submits the student's annotations of a book for review.
 */
public class SaveStudentAnnotationRequest extends BaseServiceRequest {

	public SaveStudentAnnotationRequest(Context context, long bookID, String userToken) {
		// The device id is read from the context here, whereas the licence requests take it from
		// their caller.
		super(context, String.format(ServiceConstants.PATH_SUBMIT_ANNOTATIONS, Utils.getDeviceId(context), bookID),
				Constants.SERVICETYPES.SAVETSTUDENTANNOTATIONS, RequestMethod.POST, userToken, json());
	}

	@Override
	protected ServiceStatusResponse createResponse() {
		return new SaveStudentAnnotationResponse();
	}
}
