package com.rentalio.kitaboo.constants;

/**
 * Web page paths of the profile screen and the query fragments that hand the signed-in user to
 * a linked book (jump-to-book links).
 */
public class URLConstant {

    // Profile screen pages. The two management paths follow the portal root and take the user's
    // client auth token.
    public static final String PROFILE_SETTING_CHANGE_PASSWORD_SPIRAL = "https://www.school-portal.example/change-password";
    public static final String PROFILE_SETTING_ACCOUNT_MANAGEMENT = "account-management?token=%s";
    public static final String PROFILE_SETTING_DEVICE_MANAGEMENT = "device-management?token=%s";

    // Appended in this order to the linked book's URL, each followed by its value.
    public static final String SHARED_TOKEN = "?usertoken=";
    public static final String SHARED_USER_ID = "&userID=";
    public static final String SHARED_USER_NAME = "&userName=";
    public static final String SHARED_FIRST_NAME = "&firstName=";
    public static final String SHARED_LAST_NAME = "&lastName=";
    public static final String SHARED_ROLE_NAME = "&roleName=";
    public static final String SHARED_PROFILE_PIC = "&profilePic=";
}
