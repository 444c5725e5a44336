/*
 * Sends a GET built from device id, book id, learner id and time; unlike the requests that append
 * a caller-escaped timestamp, this one escapes currTime itself. With no parseData override, a
 * successful reply only sets the success flag.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;

/**
 * Fetches a learner's submitted annotations of a book since a time, for the teacher's review.
 */
public class FetchStudentAnnotationRequest extends BaseServiceRequest {

	public FetchStudentAnnotationRequest(Context context, String deviceId, IBook book, long learnerID, String currTime,
			String userToken) {
		super(context, String.format(ServiceConstants.PATH_FETCH_STUDENT_ANNOTATIONS, deviceId,
				book.getBookID(), learnerID, Utils.escapeString(currTime)), Constants.SERVICETYPES.FETCH_STUDENT_ANNOTATIONS_REQUEST, RequestMethod.GET,
				userToken, null);
	}
}
