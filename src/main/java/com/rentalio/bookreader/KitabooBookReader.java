package com.rentalio.bookreader;

/**
 * The reader chosen by the older tablet player setting; it reads as the tablet reader does.
 */
public class KitabooBookReader extends KitabooEnterpriseReader {
}
