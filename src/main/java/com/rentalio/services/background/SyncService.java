package com.rentalio.services.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the sync framework (manifest: android.content.SyncAdapter, @xml/syncadapter); hands it the
 * one SyncAdapter of the process.
 */
public class SyncService extends Service {

	private static final Object sSyncAdapterLock = new Object();
	private static SyncAdapter sSyncAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null)
				sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
