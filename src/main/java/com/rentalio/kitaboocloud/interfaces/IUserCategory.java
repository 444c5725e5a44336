/*
 * A user's shelf category, with a numeric ID and a name.
 */
package com.rentalio.kitaboocloud.interfaces;

public interface IUserCategory {

    String getCatagoryName();

    long getCategoryId();
}
