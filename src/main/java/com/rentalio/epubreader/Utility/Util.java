package com.rentalio.epubreader.Utility;

import com.rentalio.kitaboo.constants.utils.Utils;

/**
 * Helpers of the EPUB database code; the same rules as the bookshelf's Utils.
 */
public class Util {

    /** The string as an int, 0 when it is null, empty or not a number. */
    public static int Donullcheck(String value) {
        return Utils.Donullcheck(value);
    }

    /** URL-encodes (UTF-8) a value stored or sent as JSON text. */
    public static String escapeString(String value) {
        return Utils.escapeString(value);
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getDateTime() {
        return Utils.getDateTime();
    }
}
