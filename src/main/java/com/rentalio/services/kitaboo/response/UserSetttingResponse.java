/*
 * Holds the user-settings reply: the request type is fixed to USER_SETTING_REQUEST, the caller
 * stores the parsed settings, and getPenColors reads through to them.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import org.json.JSONArray;

public class UserSetttingResponse extends ServiceStatusResponse {
	private UserSettingVO mSettingVO;

	public UserSetttingResponse() {
		super(Constants.SERVICETYPES.USER_SETTING_REQUEST);
	}

	public UserSettingVO getSettingVO() {
		return mSettingVO;
	}

	public void setSettingVO(UserSettingVO settingVO) {
		this.mSettingVO = settingVO;
	}

	/** Pen colours of the reader settings, null when the settings name none. */
	public JSONArray getPenColors() {
		// A reply without settings yields null instead of throwing.
		return mSettingVO != null ? mSettingVO.getPenColors() : null;
	}
}
