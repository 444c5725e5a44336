package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;

import java.util.ArrayList;

/**
 * Reply of the background UGC fetch (getListOfData: the items the server holds) and of the UGC
 * save (getListOfUGCItems: the server ids given to the items sent).
 */
public class BackGroungUGCSyncResponse extends ServiceStatusResponse {
	private ArrayList<UGCFetchResponseObject> mListOfData = new ArrayList<UGCFetchResponseObject>();
	private ArrayList<SavedUGCItem> mListOfUGCItems = new ArrayList<SavedUGCItem>();

	/** One saved item: its type ("2".."6"), local id, server id and sync time. */
	public static class SavedUGCItem {
		private final String mType;
		private final String mLocalID;
		private final String mUGCID;
		private final String mLastSyncedOn;

		public SavedUGCItem(String type, String localID, String ugcID, String lastSyncedOn) {
			mType = type;
			mLocalID = localID;
			mUGCID = ugcID;
			mLastSyncedOn = lastSyncedOn;
		}

		public String getType() {
			return mType;
		}

		public String getLocalID() {
			return mLocalID;
		}

		public String getUGCID() {
			return mUGCID;
		}

		public String getLastSyncedOn() {
			return mLastSyncedOn;
		}
	}

	public BackGroungUGCSyncResponse() {
		super(Constants.SERVICETYPES.BOOKBACKGROUNDREQUEST);
	}

	public ArrayList<UGCFetchResponseObject> getListOfData() {
		return mListOfData;
	}

	public void setListOfData(ArrayList<UGCFetchResponseObject> listOfData) {
		this.mListOfData = listOfData;
	}

	public ArrayList<SavedUGCItem> getListOfUGCItems() {
		return mListOfUGCItems;
	}

	public void setListOfUGCItems(ArrayList<SavedUGCItem> listOfUGCItems) {
		this.mListOfUGCItems = listOfUGCItems;
	}
}
