package com.rentalio.kitaboocloud.task;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.CalculateSizeCompleteListener;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Measures the size on disk of a downloaded book (MB, two decimals), keeps it in the book and in
 * the database, and hands it to the listener as text (e.g. "5.25").
 */
public class CalculateFileSize extends AsyncTask<UserBookVO, Void, String> {

	private final Context mContext;
	private final CalculateSizeCompleteListener mListener;

	public CalculateFileSize(Context context, CalculateSizeCompleteListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	@Override
	protected String doInBackground(UserBookVO... books) {
		UserBookVO book = books[0];
		File folder = new File(Utils.getBookFolderPathCompat(String.valueOf(book.getBookID()), book.getBookISBN()));
		double sizeInMb = 0;
		if (folder.isDirectory()) {
			sizeInMb = Utils.round(FileUtils.sizeOfDirectory(folder) / (1024.0 * 1024.0), 2);
		}
		String size = String.valueOf(sizeInMb);
		book.setBookFileSize(size);
		DBController.getInstance(mContext).getManager().updateBookInfo(book);
		return size;
	}

	@Override
	protected void onPostExecute(String size) {
		if (mListener != null) {
			mListener.filesSizeCalculated(size);
		}
	}
}
