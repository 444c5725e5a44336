package com.rentalio.kitaboocloud.interfaces;

/**
 * An object that frees its listeners, views or state when its owner goes away.
 */
public interface IDestroyable {

    void destroy();
}
