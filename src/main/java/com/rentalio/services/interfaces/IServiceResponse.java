package com.rentalio.services.interfaces;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;

/**
 * Result of one request, handed to the IServiceResponseListener of the call.
 */
public interface IServiceResponse
{
	Constants.SERVICETYPES getResponseRequestType();

	boolean isSuccess();

	ServiceException getErrorMessage();
}
