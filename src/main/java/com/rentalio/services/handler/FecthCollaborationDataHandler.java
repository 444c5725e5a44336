package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;

import java.util.ArrayList;

/**
 * Stores the notes and highlights shared with the user in a book in the local database.
 */
public class FecthCollaborationDataHandler {
	private Context mContext;

	public FecthCollaborationDataHandler(Context context) {
		mContext = context;
	}

	public boolean handleResponseForFetchCollabration(long bookID, long userID, ArrayList<FecthCollaborationDataVO> collabList) {
		return DBController.getInstance(mContext).getManager()
				.updateCollabDataFromServer(mContext, userID, collabList, bookID);
	}
}
