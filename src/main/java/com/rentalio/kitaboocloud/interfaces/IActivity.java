/*
 * Single callback an owner uses to have the implementer release itself.
 */
package com.rentalio.kitaboocloud.interfaces;

public interface IActivity {

    void destroy();
}
