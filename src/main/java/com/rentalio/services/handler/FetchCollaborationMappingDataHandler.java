/*
 * Writes the sharing mapping from a fetch to the local database, one entry at a time, for each ugc
 * id and its list of users. A single IDBManager is fetched before the loop and reused. The book id
 * is not passed on, and an empty list writes nothing.
 */
package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.database.interfaces.IDBManager;

import java.util.ArrayList;

/**
 * Stores, for each of the user's shared items, the users it is shared with.
 */
public class FetchCollaborationMappingDataHandler {
	private Context mContext;

	public FetchCollaborationMappingDataHandler(Context context) {
		mContext = context;
	}

	public void handleResponseRsponse(long bookID, long userID, ArrayList<FetchedResponseObjectVO> shareList) {
		IDBManager manager = DBController.getInstance(mContext).getManager();
		for (FetchedResponseObjectVO item : shareList) {
			manager.updateCollabMappingDataFromServer(mContext, userID, item.getUGCID(), item.getUserList());
		}
	}
}
