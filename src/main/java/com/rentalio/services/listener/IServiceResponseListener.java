package com.rentalio.services.listener;

import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Listener of the app side. The error may be null when the request carried no readable error.
 */
public interface IServiceResponseListener
{
	void requestCompleted(IServiceResponse response);

	void requestErrorOccured(ServiceException exception);
}
