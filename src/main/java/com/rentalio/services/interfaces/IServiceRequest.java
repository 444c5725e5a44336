package com.rentalio.services.interfaces;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;

/**
 * One server call. ServiceManager executes getClient() with getRequestMethod(), then calls
 * fillData with the body when isRequestSuccessful says so, else fillError with the body or with
 * one of the transport failure names "ConnectTimeoutException", "SocketTimeoutException",
 * "Exception".
 */
public interface IServiceRequest
{
	NewRestClient getClient();

	Constants.SERVICETYPES getRequestType();

	RequestMethod getRequestMethod();

	boolean isRequestSuccessful(String data);

	boolean canRedirect();

	void updateRedirectionUrl();

	void fillData(String data);

	IServiceResponse getData();

	void fillError(String data);
}
