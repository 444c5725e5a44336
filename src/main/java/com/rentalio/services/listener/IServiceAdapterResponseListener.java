package com.rentalio.services.listener;

import com.rentalio.services.interfaces.IServiceRequest;

import java.lang.ref.SoftReference;

/**
 * Listener ServiceManager reports finished requests to (the service adapter). The reference is
 * null when there was no request to run.
 */
public interface IServiceAdapterResponseListener
{
	void requestCompleted(SoftReference<IServiceRequest> request);

	void requestErrorOccured(SoftReference<IServiceRequest> request);
}
