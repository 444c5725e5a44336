package com.rentalio.kitaboocloud.interfaces;

/**
 * A class (course group) a book is associated with.
 */
public interface IClass {

    String getID();

    /**
     * Folio of the last page synced for this class.
     */
    String getLastPageSync();

    String getSuspendData();
}
