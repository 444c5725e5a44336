package com.rentalio.epubreader.Utility;

/**
 * Constants of the EPUB reader.
 */
public interface Constants {

    /** The EPUB reader's own database: books read, contents, spine and the user's highlights. */
    String EPUB_DATABASE_NAME = "EpubReader.db";

    int EPUB_DATABASE_VERSION = 1;

    /** Where every EPUB package names its package (OPF) file. */
    String EPUB_CONTAINER_PATH = "META-INF/container.xml";
}
