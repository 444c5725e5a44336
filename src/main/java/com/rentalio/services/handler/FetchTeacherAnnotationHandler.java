/*
 * Passes the whole fetched annotation list, together with the user and book ids, to the database
 * manager in one call. The manager's boolean result is returned unchanged to the caller.
 */
package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;

import java.util.ArrayList;

/**
 * Stores the teacher annotations fetched for a book in the local database.
 */
public class FetchTeacherAnnotationHandler {
	private Context mContext;

	public FetchTeacherAnnotationHandler(Context context) {
		mContext = context;
	}

	public boolean handleResponse(long bookID, long userID, ArrayList<FetchTeacherAnnotationVO> annotations) {
		return DBController.getInstance(mContext).getManager()
				.updateAnnotationDataFromServer(mContext, userID, annotations, bookID);
	}
}
