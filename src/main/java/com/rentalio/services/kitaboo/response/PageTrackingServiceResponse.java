/*
 * Reply to page tracking, carrying the id of the book it concerns; the id reads 0 until setBookID
 * is called.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

public class PageTrackingServiceResponse extends ServiceStatusResponse {
	private long mBookID;

	public PageTrackingServiceResponse() {
		super(Constants.SERVICETYPES.PAGETRACKINGREQUEST);
	}

	public long getBookID() {
		return mBookID;
	}

	public void setBookID(long bookID) {
		this.mBookID = bookID;
	}
}
