package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;

/**
 * URL of the book package (".zip", video ".tar") and its size as sent by the server.
 */
public class BookDownloadServiceResponse extends ServiceStatusResponse {
	private String mBookURL = "";
	private String mFileSize = "";

	public BookDownloadServiceResponse() {
		super(Constants.SERVICETYPES.DOWNLOADREQUEST);
	}

	public String getBookURL() {
		return mBookURL;
	}

	public void setBookURL(String bookURL) {
		this.mBookURL = bookURL;
	}

	public String getFileSize() {
		return mFileSize;
	}

	public void setFileSize(String fileSize) {
		this.mFileSize = fileSize;
	}
}
