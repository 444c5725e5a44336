/*
 * Told after a user update, with its outcome and its source.
 */
package com.rentalio.kitaboocloud.listeners;

public interface UserUpdatedListener {

    void userUpdated(boolean success, boolean isFromService);
}
