package com.rentalio.services.exception;

import com.rentalio.kitaboo.constants.Constants;

import java.util.HashMap;

/**
 * Error of a service call: the server's responseCode and responseMsg, the request type and the
 * invalidFields map (field name to error code, e.g. 103 for an expired session).
 */
public class ServiceException extends Exception
{
	private final int mErrorCode;
	private final Constants.SERVICETYPES mRequestType;
	private final HashMap<String, Integer> mInvalidFields;

	public ServiceException(int errorCode, String message, Constants.SERVICETYPES requestType,
			HashMap<String, Integer> invalidFields)
	{
		super(message);
		mErrorCode = errorCode;
		mRequestType = requestType;
		mInvalidFields = invalidFields != null ? invalidFields : new HashMap<String, Integer>();
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public Constants.SERVICETYPES getResponseRequestType()
	{
		return mRequestType;
	}

	public HashMap<String, Integer> getInvalidFields()
	{
		return mInvalidFields;
	}
}
