/*
 * Holds one user's account data, filled either from a stored record through
 * setUserInformationFromDB or from a server JSON reply through updateUserFromService, and can
 * notify soft-referenced UserUpdatedListener objects once a fill completes or a parse fails. A
 * second list of ProfilePicStatus listeners receives profile picture upload results through
 * notifyProfilePicStatus. Neither listener list is synchronized, and both are replaced by empty
 * lists when the object is serialized. The display name is derived from the first and last names,
 * and the rest of the class is plain getters and setters.
 */
package com.rentalio.kitaboocloud.datamodel;

import android.util.Log;

import com.rentalio.kitaboo.camera.interfaces.ProfilePicStatus;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.kitaboocloud.listeners.UserUpdatedListener;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserVO implements IUser, Serializable {
    private String mUserName;
    private String mPassword;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private long mUserID;
    private String mRoleID;
    private String mRoleName;
    private String mRoleDesc;
    private String mToken = "";
    private String mClientId;
    private String mDisplayName;
    private String mColorCode;
    private String mLogoUrl;
    private String mProfilePic;
    private boolean mActionTaken;
    private boolean mHighlightSharedWithUser;
    private boolean mHighlightRecieveWithUser;
    private long loginTime;
    private String mClientAuthToken;
    private String mPrivacyPolicyURL;
    private String mTermsAndConditionsURL;

    /**
     * These defaults mean getToken and getDisplayName return empty strings and getRoleName returns
     * LEARNER before any fill, while the name, email and URL fields stay null and the user ID
     * stays 0 until set.
     */
    public UserVO() {
        mPassword = "";
        mDisplayName = "";
        mProfilePic = "";
        mRoleName = "LEARNER";
        mToken = "";
        mActionTaken = false;
        mHighlightSharedWithUser = false;
        mHighlightRecieveWithUser = false;
    }

    /**
     * Soft references let the garbage collector reclaim a listener that nothing else holds; a
     * cleared entry is skipped on broadcast but is never removed from this list.
     */
    private ArrayList<SoftReference<UserUpdatedListener>> mListeners = new ArrayList<SoftReference<UserUpdatedListener>>();
    private ArrayList<ProfilePicStatus> mProfilePicStatuses = new ArrayList<>();

    /**
     * Listeners are not written out; the stream holds empty lists in their place.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        ArrayList<SoftReference<UserUpdatedListener>> listeners = mListeners;
        ArrayList<ProfilePicStatus> profilePicStatuses = mProfilePicStatuses;
        // SoftReference does not implement Serializable, so writing a non-empty listener list
        // would fail; swapping in empty lists lets defaultWriteObject write every other field.
        mListeners = new ArrayList<SoftReference<UserUpdatedListener>>();
        mProfilePicStatuses = new ArrayList<>();
        try {
            out.defaultWriteObject();
        } finally {
            // Restoring in finally means a write that throws still leaves this live object with
            // its registered listeners.
            mListeners = listeners;
            mProfilePicStatuses = profilePicStatuses;
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice per notification.
     */
    public void registerProfilePicStatus(ProfilePicStatus listener) {
        mProfilePicStatuses.add(listener);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a listener registered twice
     * remains registered once after one call.
     */
    public void unRegisterProfilePicStatus(ProfilePicStatus listener) {
        if (mProfilePicStatuses.contains(listener)) {
            mProfilePicStatuses.remove(listener);
        }
    }

    /**
     * Calls each registered listener in registration order, passing the same status and entry to
     * each one.
     */
    public void notifyProfilePicStatus(boolean status, Map.Entry<String, Integer> profilePicId) {
        if (mProfilePicStatuses != null) {
            for (ProfilePicStatus listener : mProfilePicStatuses) {
                listener.profilePicUploadStatus(status, profilePicId);
            }
        }
    }

    /**
     * Stores every argument exactly as given, nulls included, and overwrites any earlier values
     * for these fields.
     */
    public void setUserInformationFromDB(long mUserID, String mFirstName,
                                         String _lastName, String mEmail,
                                         String mUserName, String mPassword,
                                         String mRoleID, String mRoleName,
                                         String mRoleDesc, String mClientId,
                                         String mToken, String mColorCode,
                                         String mLogoUrl, String mProfilePic,
                                         long loginTime, String mClientAuthToken) {
        this.mUserID = mUserID;
        this.mFirstName = mFirstName;
        this.mLastName = _lastName;
        this.mEmail = mEmail;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.mRoleID = mRoleID;
        this.mRoleName = mRoleName;
        this.mRoleDesc = mRoleDesc;
        this.mClientId = mClientId;
        this.mToken = mToken;
        // First and last name are joined by a single space, so Ana and Lee give "Ana Lee"; a null
        // part appears as the text "null".
        this.mDisplayName = mFirstName + " " + _lastName;
        this.mColorCode = mColorCode;
        this.mLogoUrl = mLogoUrl;
        this.mProfilePic = mProfilePic;
        this.loginTime = loginTime;
        this.mClientAuthToken = mClientAuthToken;
        // A user ID of -1 suppresses the broadcast; any other ID sends status true with
        // shouldUpdate false.
        if (this.mUserID != -1) {
            this.broadcastChangeToListeners(true, false);
        }
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * A null argument rebuilds the name from the current first and last names instead of storing
     * null.
     */
    public void setDisplayName(String mDisplayName) {
        if (mDisplayName == null)
            this.mDisplayName = mFirstName + " " + mLastName;
        else
            this.mDisplayName = mDisplayName;
    }

    @Override
    public String getClientAuth() {
        return mClientAuthToken;
    }

    @Override
    public String getToken() {
        // Surrounding whitespace is stripped only on read, so a stored " abc " returns "abc" while
        // the field keeps the untrimmed value.
        return mToken != null ? mToken.trim() : null;
    }

    @Override
    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    @Override
    public long getUserID() {
        return this.mUserID;
    }

    public void setUserID(long _userID) {
        this.mUserID = _userID;
    }

    @Override
    public String getUserName() {
        return this.mUserName;
    }

    public void setUserName(String _mUserName) {
        this.mUserName = _mUserName;
    }

    public void setUserPassword(String _mPassword) {
        this.mPassword = _mPassword;
    }

    @Override
    public void addUserUpdatedDelegate(SoftReference<UserUpdatedListener> listener) {
        this.mListeners.add(listener);
    }

    /**
     * SoftReference does not override equals, so removal needs the same reference object that was
     * added, not a new wrapper around the same listener.
     */
    @Override
    public void removeUserUpdatedDelegate(SoftReference<UserUpdatedListener> listener) {
        this.mListeners.remove(listener);
    }

    public void clearUserUpdatedDelegate() {
        this.mListeners.clear();
    }

    @Override
    public void updateUserFromService(JSONObject _data, boolean shouldFireBroadcast) {

        try {
            JSONObject userJson = _data.getJSONObject("user");

            mUserID = userJson.getLong("id");

            this.mUserName = userJson.getString("userName");
            this.mPassword = _data.getString("password");
            this.mFirstName = userJson.getString("firstName");
            // lastName is optional and becomes an empty string when absent, which keeps the
            // derived display name free of the text "null".
            if (userJson.has("lastName")) {
                this.mLastName = userJson.getString("lastName");
            } else
                this.mLastName = "";
            this.mEmail = userJson.getString("email");

            // Take the role ID, name and description from the array of roles; the last entry wins.
            JSONArray roles = userJson.getJSONArray("roles");
            // An empty roles array leaves the previous role ID, name and description unchanged.
            for (int i = 0; i < roles.length(); i++) {
                JSONObject jsonObject = roles.getJSONObject(i);
                mRoleID = jsonObject.getString("id");
                mRoleName = jsonObject.getString("name");
                mRoleDesc = jsonObject.getString("desc");
            }

            // When the reply has no clientAuthToken the earlier value is kept, whereas the other
            // fields read here are always overwritten.
            if (_data.has("clientAuthToken")) {
                mClientAuthToken = _data.getString("clientAuthToken");
            }


            this.mClientId = _data.getString("clientID");
            this.mToken = _data.getString("userToken");
            this.mDisplayName = mFirstName + " " + mLastName;
            // Color, logo and profile picture are reset to empty strings on every successful
            // parse; none of them is read from the reply.
            this.mColorCode = "";
            this.mLogoUrl = "";
            this.mProfilePic = "";
            if (shouldFireBroadcast) {
                this.broadcastChangeToListeners(true, true);
            }

        } catch (Exception e) {
            // Any missing key or wrong type lands here; fields assigned before the failing read
            // keep their new values, and listeners receive status false even when
            // shouldFireBroadcast is false.
            this.broadcastChangeToListeners(false, true);
        }

    }

    @Override
    public void logout() {


    }

    @Override
    public String getPassword() {
        return this.mPassword;
    }

    /**
     * Passes status and shouldUpdate unchanged to every listener whose referent has not been
     * cleared, in registration order.
     */
    void broadcastChangeToListeners(boolean status, boolean shouldUpdate) {

        for (SoftReference<UserUpdatedListener> value : mListeners) {
            UserUpdatedListener _value = value.get();
            if (_value != null)
                _value.userUpdated(status, shouldUpdate);
        }
    }

    @Override
    public String getClientID() {
        return mClientId;
    }

    public void setClientID(String _clientID) {
        this.mClientId = _clientID;
    }

    @Override
    public String getFirstName() {
        return this.mFirstName;
    }

    public void setFirstName(String _firstName) {
        this.mFirstName = _firstName;
    }

    @Override
    public String getLastName() {
        return this.mLastName;
    }

    public void setLastName(String _lastName) {
        this.mLastName = _lastName;
    }


    public void setClientAuthToken(String _clientAuthToken) {
        this.mClientAuthToken = _clientAuthToken;
    }

    @Override
    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String _logoUrl) {
        this.mLogoUrl = _logoUrl;
    }

    @Override
    public String getColor() {
        return mColorCode;
    }

    public void setColor(String _colorCode) {
        this.mColorCode = _colorCode;
    }

    @Override
    public String getProfilePic() {
        return mProfilePic;
    }

    public void setProfilePic(String _profilePic) {
        this.mProfilePic = _profilePic;
    }

    @Override
    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String mRoleName) {
        this.mRoleName = mRoleName;
    }

    @Override
    public boolean isActionTaken() {
        return this.mActionTaken;
    }

    public void setActionTaken(boolean actionTaken) {
        this.mActionTaken = actionTaken;
    }

    @Override
    public boolean ishighlightSharedWithUser() {
        return mHighlightSharedWithUser;
    }

    @Override
    public void sethighlightSharedWithUser(boolean mHighlightSharedWithUser) {
        this.mHighlightSharedWithUser = mHighlightSharedWithUser;

    }

    @Override
    public boolean ishighlightRecieveWithUser() {
        return mHighlightRecieveWithUser;
    }

    @Override
    public void sethighlightRecieveWithUser(boolean mHighlightRecieveWithUser) {
        this.mHighlightRecieveWithUser = mHighlightRecieveWithUser;

    }

    @Override
    public String getEMail() {
        return mEmail;
    }

    public void setEMail(String email) {
        mEmail = email;
    }

    public String getRoleID() {
        return mRoleID;
    }


    public void setRoleID(String _roleID) {
        this.mRoleID = _roleID;
    }

    public String getRoleDesc() {
        return mRoleDesc;
    }

    public void setRoleDesc(String roleDesc) {
        this.mRoleDesc = roleDesc;
    }

    public void setLoginTime(long loginTime) {
        Log.d("TEST", " LOGIN TIME: " + loginTime);
        this.loginTime = loginTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getmPrivacyPolicyURL() {
        return mPrivacyPolicyURL;
    }

    public void setmPrivacyPolicyURL(String mPrivacyPolicyURL) {
        this.mPrivacyPolicyURL = mPrivacyPolicyURL;
    }

    public void setmTermsAndConditionsURL(String mTermsAndConditionsURL) {
        this.mTermsAndConditionsURL = mTermsAndConditionsURL;
    }

    public String getmTermsAndConditionsURL() {
        return mTermsAndConditionsURL;
    }
}
