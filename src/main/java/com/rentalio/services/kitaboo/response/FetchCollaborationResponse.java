/*
 * Holds the collaboration data of a FETCH_COLLAB_DATA_REQUEST reply. The getter returns an empty
 * list until setFetchCollabList is called.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.kitaboo.constants.Constants;

import java.util.ArrayList;

public class FetchCollaborationResponse extends ServiceStatusResponse {
	private ArrayList<FecthCollaborationDataVO> mFetchCollabList = new ArrayList<FecthCollaborationDataVO>();

	public FetchCollaborationResponse() {
		super(Constants.SERVICETYPES.FETCH_COLLAB_DATA_REQUEST);
	}

	public ArrayList<FecthCollaborationDataVO> getFetchCollabList() {
		return mFetchCollabList;
	}

	/**
	 * Stores the given list itself without copying; passing null makes the getter return null.
	 */
	public void setFetchCollabList(ArrayList<FecthCollaborationDataVO> list) {
		this.mFetchCollabList = list;
	}
}
