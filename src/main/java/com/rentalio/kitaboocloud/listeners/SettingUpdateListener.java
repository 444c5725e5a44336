/*
 * Told when theme settings change, and whether the server sent them.
 */
package com.rentalio.kitaboocloud.listeners;

public interface SettingUpdateListener {

    void themeUpdated(boolean isFromService);
}
