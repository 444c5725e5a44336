package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Response that carries only success and error, of the request type it was made for. Base of the
 * responses with a payload; used as it is for the requests whose callers read nothing more.
 */
public class ServiceStatusResponse implements IServiceResponse {
	private final Constants.SERVICETYPES mRequestType;
	private boolean _isSuccess = false;
	private ServiceException _error;

	public ServiceStatusResponse(Constants.SERVICETYPES requestType) {
		mRequestType = requestType;
	}

	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		return mRequestType;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this._isSuccess = isSuccess;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException msg) {
		this._error = msg;
	}
}
