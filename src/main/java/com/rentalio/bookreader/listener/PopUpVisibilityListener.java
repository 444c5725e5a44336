package com.rentalio.bookreader.listener;

/**
 * Told when the reader closes the popups open on the page.
 */
public interface PopUpVisibilityListener {

    void closePopUp();
}
