package com.rentalio.bookreader;

/**
 * The tablet reader: the phone reader with its contents in a panel over the page.
 */
public class KitabooEnterpriseReader extends KitabooMobilePlayer {

    @Override
    protected boolean isPhoneLayout() {
        return false;
    }
}
