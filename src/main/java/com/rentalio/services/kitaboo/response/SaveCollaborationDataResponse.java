package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

import java.util.ArrayList;

/**
 * Reply of the collaboration save: the server ids of the notes whose sharing was saved.
 */
public class SaveCollaborationDataResponse extends ServiceStatusResponse {
	private ArrayList<Long> mUgcID = new ArrayList<Long>();

	public SaveCollaborationDataResponse() {
		super(Constants.SERVICETYPES.SAVE_COLLAB_DATA_REQUEST);
	}

	public ArrayList<Long> getUgcID() {
		return mUgcID;
	}

	public void setUgcID(ArrayList<Long> ugcID) {
		this.mUgcID = ugcID;
	}
}
