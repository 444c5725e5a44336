package com.rentalio.kitaboocloud.interfaces;

/**
 * Choices offered by the profile picture dialog.
 */
public interface CameraGalleryController {

    void defaultPicture();

    void cameraPicture();

    void galleryPicture();
}
