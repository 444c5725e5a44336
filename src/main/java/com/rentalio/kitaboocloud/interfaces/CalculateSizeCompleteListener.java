/*
 * Receives a book's measured on-disk size as text, in megabytes.
 */
package com.rentalio.kitaboocloud.interfaces;

public interface CalculateSizeCompleteListener {

    void filesSizeCalculated(String fileSize);
}
