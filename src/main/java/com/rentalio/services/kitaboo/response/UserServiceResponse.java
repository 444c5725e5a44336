package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;

/**
 * Response that carries the user of a login-type reply (login, registration, web view login,
 * token validation, token refresh). The password and the login time are not part of the reply:
 * the caller sets them before it takes the user.
 */
public class UserServiceResponse extends ServiceStatusResponse {
	private UserVO _userVO;

	public UserServiceResponse(Constants.SERVICETYPES requestType) {
		super(requestType);
	}

	public UserVO getUserVO() {
		return _userVO;
	}

	public void setUserVO(UserVO userVO) {
		this._userVO = userVO;
	}

	/** Same user as getUserVO(), under the name the login screens use. */
	public UserVO getUserVoFromResponse() {
		return _userVO;
	}

	public void setPassword(String password) {
		if (_userVO != null) {
			_userVO.setUserPassword(password);
		}
	}

	public void setLoginTime(long loginTime) {
		if (_userVO != null) {
			_userVO.setLoginTime(loginTime);
		}
	}
}
