/*
 * Stand-in for the crash reporting service's client, which is not served here: it keeps what the app hands
 * it and sends nothing anywhere. Only the members the app calls.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

    private static String sAppId;
    private static String sUsername;

    public static void initialize(Context context, String appId, CrittercismConfig config) {
        sAppId = appId;
    }

    public static void setUsername(String username) {
        sUsername = username;
    }
}
