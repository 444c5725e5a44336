/*
 * Callback reporting whether a profile picture upload succeeded, with a string-to-integer entry.
 */
package com.rentalio.kitaboo.camera.interfaces;

import java.util.Map;

public interface ProfilePicStatus {

    void profilePicUploadStatus(boolean status, Map.Entry<String, Integer> entry);
}
