package com.rentalio.database.controller;

import android.content.Context;

import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.database.manager.SqlDbManager;

/**
 * Single entry point to the local databases. The manager it hands out already has the bookshelf
 * database open; the reader opens a book's own database with initPlayerBookDB.
 */
public class DBController {

	private static DBController sInstance;

	private final IDBManager mManager;

	private DBController(Context context) {
		SqlDbManager manager = new SqlDbManager(context);
		manager.initBookshelfDB(context);
		mManager = manager;
	}

	public static synchronized DBController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DBController(context.getApplicationContext());
		}
		return sInstance;
	}

	public IDBManager getManager() {
		return mManager;
	}
}
