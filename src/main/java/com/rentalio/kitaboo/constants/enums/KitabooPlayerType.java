package com.rentalio.kitaboo.constants.enums;

/**
 * Reader variant, stored by name in the "myPrefs" preference Constants.PLAYER_TYPE.
 */
public enum KitabooPlayerType {
    MOBILE,
    TAB_ENTERPRISE,
    TAB_OLD
}
