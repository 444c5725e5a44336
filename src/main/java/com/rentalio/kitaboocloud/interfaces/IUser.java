/*
 * Current user's account and profile: credentials and a token for service calls, display details,
 * theme values and highlight-sharing flags. Listeners are registered through soft references.
 * updateUserFromService takes a server JSON object together with a flag for whether to broadcast
 * the change.
 */
package com.rentalio.kitaboocloud.interfaces;

import com.rentalio.kitaboocloud.listeners.UserUpdatedListener;

import org.json.JSONObject;

import java.lang.ref.SoftReference;

public interface IUser {

    String getDisplayName();

    String getClientAuth();

    String getToken();

    void setToken(String token);

    long getUserID();

    String getUserName();

    void addUserUpdatedDelegate(SoftReference<UserUpdatedListener> listener);

    void removeUserUpdatedDelegate(SoftReference<UserUpdatedListener> listener);

    void updateUserFromService(JSONObject data, boolean shouldFireBroadcast);

    void logout();

    String getPassword();

    String getClientID();

    String getFirstName();

    String getLastName();

    String getLogoUrl();

    String getColor();

    String getProfilePic();

    String getRoleName();

    boolean isActionTaken();

    boolean ishighlightSharedWithUser();

    void sethighlightSharedWithUser(boolean highlightSharedWithUser);

    boolean ishighlightRecieveWithUser();

    void sethighlightRecieveWithUser(boolean highlightRecieveWithUser);

    String getEMail();
}
