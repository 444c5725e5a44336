/*
 * Holds the shared collaboration items of a FETCH_COLLAB_SHARE_DATA_REQUEST reply. The getter
 * returns an empty list until a list is set.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.kitaboo.constants.Constants;

import java.util.ArrayList;

public class FetchCollaborationShareDataResponse extends ServiceStatusResponse {
	private ArrayList<FetchedResponseObjectVO> mShareDataList = new ArrayList<FetchedResponseObjectVO>();

	public FetchCollaborationShareDataResponse() {
		super(Constants.SERVICETYPES.FETCH_COLLAB_SHARE_DATA_REQUEST);
	}

	public ArrayList<FetchedResponseObjectVO> getFetchCollaborationShareDataList() {
		return mShareDataList;
	}

	/**
	 * Keeps the caller's list without copying, so later changes to it show through the getter.
	 */
	public void setFetchCollaborationShareDataList(ArrayList<FetchedResponseObjectVO> list) {
		this.mShareDataList = list;
	}
}
