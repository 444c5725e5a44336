/*
 * A lazily created singleton holding the signed-in user's profile, settings and book manager,
 * reached through getInstance. Database and service data are copied into the existing user object
 * rather than replacing it, so references to that object held elsewhere see the new values. Login
 * results and login errors from the service update the user, and destroy drops everything so the
 * next getInstance builds a fresh controller.
 */
package com.rentalio.kitaboocloud.controller;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import org.json.JSONObject;

public class UserController implements IDestroyable {
    private Context _context;
    private UserVO _user;
    private UserSettingVO _settings;
    private UserBookManager _bookManager;
    private static UserController _instance = null;

    private UserController(Context context) {
        _context = context;
        _bookManager = new UserBookManager();
        _user = new UserVO();
        _settings = new UserSettingVO();
    }

    /**
     * Not synchronized; the context from the first call is the one kept.
     */
    public static UserController getInstance(Context context) {
        if(_instance == null) {
            _instance = new UserController(context);
        }
        return _instance;
    }

    public UserBookManager getBookManager() {
        return _bookManager;
    }

    public UserVO getUserVO() {
        return _user;
    }

    public UserSettingVO getUserSettings() {
        // After destroy the settings are null, and a fresh default object is returned each time
        // without being stored.
        if(_settings == null) {
            return new UserSettingVO();
        }
        return _settings;
    }

    public void fillUserVOFromDB(UserVO user) {
        _user.setUserInformationFromDB(user.getUserID(), user.getFirstName(), user.getLastName(), user.getEMail(),
                user.getUserName(), user.getPassword(), user.getRoleID(), user.getRoleName(), user.getRoleDesc(), user.getClientID(), user.getToken(),
                user.getColor(), user.getLogoUrl(), user.getProfilePic(), user.getLoginTime(), user.getClientAuth());
    }

    /**
     * Copies the same fields through the same setter as fillUserVOFromDB.
     */
    public void fillUserVOFromResponse(UserVO user) {
        _user.setUserInformationFromDB(user.getUserID(), user.getFirstName(), user.getLastName(), user.getEMail(),
                user.getUserName(), user.getPassword(), user.getRoleID(), user.getRoleName(), user.getRoleDesc(), user.getClientID(), user.getToken(),
                user.getColor(), user.getLogoUrl(), user.getProfilePic(), user.getLoginTime(), user.getClientAuth());
    }

    public void requestCompleted(Constants.SERVICETYPES requestType, JSONObject data) {
        if(requestType.equals(Constants.SERVICETYPES.LOGINREQUEST)) {
            // Only login requests change the user, always with the flag set to true.
            _user.updateUserFromService(data, true);
        }
    }

    public void requestErrorFromResponse(Constants.SERVICETYPES requestType) {
        if(requestType.equals(Constants.SERVICETYPES.LOGINREQUEST)) {
            // A failed login updates the user with null data.
            _user.updateUserFromService(null, true);
        }
    }

    public void fillUserSettingsFromDB(UserSettingVO settingVO, boolean isFromService){
    	_settings.updateSettingsFromService(settingVO,isFromService);
    }

    public void requestErrorOccured(Constants.SERVICETYPES requestType, Exception error) {
        if(requestType.equals(Constants.SERVICETYPES.LOGINREQUEST)) {
            _user.updateUserFromService(null, true);
        }
    }

    @Override
    public void destroy()  {
        if(_user != null) {
            _user.clearUserUpdatedDelegate();
            _user = null;
        }
        if(_settings != null) {
            _settings = null;
        }
        if(_bookManager != null) {
            _bookManager = null;
        }
        // Resetting the static instance makes the next getInstance build a new controller with the
        // context it is given.
        _instance = null;
    }
}
