/*
 * Stand-in for the crash reporting service's configuration (see Crittercism): holds the version name.
 */
package com.crittercism.app;

public class CrittercismConfig {

    private String mCustomVersionName;

    public void setCustomVersionName(String customVersionName) {
        mCustomVersionName = customVersionName;
    }
}
