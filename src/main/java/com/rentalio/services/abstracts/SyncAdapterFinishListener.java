package com.rentalio.services.abstracts;

/**
 * Told when the SyncAdapter has finished the chain of the current book.
 */
public interface SyncAdapterFinishListener
{
	void onSyncFinished();
}
