package com.rentalio.kitaboo.constants.enums;

/**
 * Shelf screen variant, stored by name in the "myPrefs" preference Constants.BOOKSHELF_TYPE.
 */
public enum KitabooBookShelfType {
    BOOK_COLLECTION,
    TAB_ENTERPRISE,
    MOBILE
}
