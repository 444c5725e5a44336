package com.rentalio.epubreader.ICallBacks;

/**
 * Package: com.rentalio.epubreader.ICallBacks
 * This is the call back interface when web view is touched
 */
public interface ITouchCallBack {
    /**
     * No touch event is passed, only the fact that a touch happened.
     */
    void webViewTouched();
}
