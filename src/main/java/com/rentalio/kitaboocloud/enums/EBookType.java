package com.rentalio.kitaboocloud.enums;

/**
 * Book formats. The constant names are the server's format names (the book list parses them with
 * valueOf) and toString() is what is sent back as the download format; DEFAULT is sent as "ANDROID".
 */
public enum EBookType {
    DEFAULT,
    EPUB,
    FIXED_EPUB_IMAGE,
    VIDEO
}
