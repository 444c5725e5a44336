package com.rentalio.kitaboocloud.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IBook;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shelf work that is not tied to one view: category name checks and removing a book's files from
 * the device. The files go on the global thread pool; the listener is told on the main thread.
 */
public class BookShelfViewHelper {

	private static final String TAG = "BookShelfViewHelper";

	/** Told when the files of a deleted book are gone. */
	public interface OnDeleteFinishListener {
		void onDeleteFinish(IBook book);
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** True when a category of that name (or shown under that name) exists, ignoring case. */
	public boolean isCategoriesExist(ArrayList<UserCategoryVO> categories, String name) {
		if (categories == null || name == null) {
			return false;
		}
		for (UserCategoryVO category : categories) {
			if (name.equalsIgnoreCase(category.getCatagoryName())
					|| name.equalsIgnoreCase(category.getModifiedName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes a book that left its last category (the database rows are already updated by the
	 * caller): its files go, then the listener is told.
	 */
	public void deleteBookFromCategory(UserBookVO book, OnDeleteFinishListener listener) {
		delete(book, false, listener);
	}

	/**
	 * Removes a book from the device altogether (e.g. a rental that ended): its folder, a partly
	 * downloaded package, its preview pages and its cached cover; then tells the listener (if
	 * any).
	 */
	public void deleteBookFromStorage(IBook book, OnDeleteFinishListener listener) {
		delete(book, true, listener);
	}

	private void delete(final IBook book, final boolean withCachedPictures, final OnDeleteFinishListener listener) {
		GlobalThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				deleteFiles(book, withCachedPictures);
				if (listener != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDeleteFinish(book);
						}
					});
				}
			}
		});
	}

	private void deleteFiles(IBook book, boolean withCachedPictures) {
		String bookId = String.valueOf(book.getBookID());
		// Prepackaged books live in a folder named by ISBN; never delete by an empty name.
		File bookFolder = new File(Utils.getBookFolderPathCompat(bookId, book.getBookISBN()));
		deleteQuietly(bookFolder);
		for (String extension : new String[] { ".zip", ".tar" }) {
			deleteQuietly(new File(Constants.ALLBOOKROOTPATH, bookId + extension));
		}
		if (withCachedPictures) {
			deleteQuietly(new File(Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + "preview", bookId));
			new LrImageLoader(null).deletePreviousThumbnail(book.getBookID());
		}
	}

	private void deleteQuietly(File file) {
		if (!file.exists()) {
			return;
		}
		try {
			if (file.isDirectory()) {
				FileUtils.deleteDirectory(file);
			} else if (!file.delete()) {
				Log.w(TAG, "could not delete " + file);
			}
		} catch (IOException e) {
			Log.w(TAG, "could not delete " + file, e);
		}
	}
}
