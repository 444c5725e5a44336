package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * this class is a pojo class which holds response data of access code request.
 * <p>
 * any fields which do not present in UserVO and needed for functionality, then
 * those fields should be maintained here only.
 * 
 * @see UserVO
 * 
 * @see IServiceResponse
 */

public class AccessCodeServiceResponse implements IServiceResponse {
	/**
	 * Starts with an empty code and a false success flag, so a response that was never filled
	 * reads as a failure. The user and both link URLs stay null until they are set.
	 */
	private String accesscode = "";
	private boolean _isSuccess = false;
	private UserVO _userVO;
	private ServiceException _error;
	private String privacyPolicyLinkUrl, termsAndConditionsLinkUrl;

	/**
	 * Lets callers match this response to the access code request.
	 */
	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		return Constants.SERVICETYPES.ACCESSCODEREQUEST;
	}	

	public String getAccesscode() {
		return accesscode;
	}

	public void setAccesscode(String accesscode) {
		this.accesscode = accesscode;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this._isSuccess = isSuccess;
	}

	public UserVO getUserVO() {
		return _userVO;
	}

	public void setUserVO(UserVO _userVO) {
		this._userVO = _userVO;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException msg) {
		this._error = msg;
	}

	public void setPrivacyPolicyLinkUrl(String privacyPolicyLinkUrl) {
		this.privacyPolicyLinkUrl = privacyPolicyLinkUrl;
	}

	public void setTermsAndConditionsLinkUrl(String termsAndConditionsLinkUrl) {
		this.termsAndConditionsLinkUrl = termsAndConditionsLinkUrl;
	}

	public String getPrivacyPolicyLinkUrl() {
		return privacyPolicyLinkUrl;
	}

	public String getTermsAndConditionsLinkUrl() {
		return termsAndConditionsLinkUrl;
	}
}
