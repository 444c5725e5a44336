/*
 * Status-only reply for submitted student annotations, typed SAVETSTUDENTANNOTATIONS, with no
 * fields of its own.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

public class SaveStudentAnnotationResponse extends ServiceStatusResponse {
	public SaveStudentAnnotationResponse() {
		super(Constants.SERVICETYPES.SAVETSTUDENTANNOTATIONS);
	}
}
