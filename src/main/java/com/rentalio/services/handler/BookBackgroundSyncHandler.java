package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.services.kitaboo.response.BackGroungUGCSyncResponse;

import java.util.ArrayList;

/**
 * After a UGC save, stores each item's server id and sync time on its local row, which marks it
 * synced.
 */
public class BookBackgroundSyncHandler {
	private Context mContext;

	public BookBackgroundSyncHandler(Context context) {
		mContext = context;
	}

	public void handleResponse(long bookID, long userID, ArrayList<BackGroungUGCSyncResponse.SavedUGCItem> savedItems) {
		IDBManager manager = DBController.getInstance(mContext).getManager();
		for (BackGroungUGCSyncResponse.SavedUGCItem item : savedItems) {
			manager.updateServerIDForUGCData(mContext, item.getType(), item.getLocalID(), item.getUGCID(),
					item.getLastSyncedOn(), bookID);
		}
	}
}
