package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.util.ArrayList;

/**
 * Merges the UGC fetched for a book into the local database; true when it was stored.
 */
public class BookBackgroundFetchUGCHandler {
	private Context mContext;

	public BookBackgroundFetchUGCHandler(Context context) {
		mContext = context;
	}

	public boolean handleResponse(long bookID, IUser user, ArrayList<UGCFetchResponseObject> ugcList) {
		return DBController.getInstance(mContext).getManager()
				.updateUGCDataFromServer(mContext, user, ugcList, bookID);
	}
}
