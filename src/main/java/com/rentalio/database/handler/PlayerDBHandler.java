package com.rentalio.database.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Opens the content database shipped inside a book package (assets/xml-bin/xml.sqlite). The
 * file already holds its schema; nothing is created or upgraded here.
 */
public class PlayerDBHandler {

	private final String mDbPath;
	private SQLiteDatabase mDatabase;

	public PlayerDBHandler(Context context, String dbPath) {
		mDbPath = dbPath;
	}

	/**
	 * Returns the open database, opening it if needed: read-write for mode 1, read-only
	 * otherwise. Throws SQLiteException when the file cannot be opened.
	 */
	public synchronized SQLiteDatabase getDBObject(int mode) throws SQLiteException {
		boolean writable = mode == 1;
		if (mDatabase == null || !mDatabase.isOpen() || (writable && mDatabase.isReadOnly())) {
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = SQLiteDatabase.openDatabase(mDbPath, null,
					(writable ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY)
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return mDatabase;
	}

	public SQLiteDatabase getWritableDatabase() throws SQLiteException {
		return getDBObject(1);
	}

	public synchronized void close() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
