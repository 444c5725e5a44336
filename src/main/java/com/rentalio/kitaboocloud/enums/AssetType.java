package com.rentalio.kitaboocloud.enums;

/**
 * Archive kind of a downloaded book package.
 */
public enum AssetType {
    ZIP,
    TAR
}
