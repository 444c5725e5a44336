/*
 * Holds, in a single instance made on the first getInstance call, the shelf's last selected book
 * position and collection position. Both start at -1, the same value clear restores, so a caller
 * can tell that no selection has been stored.
 */
package com.rentalio.bookreader.notifier;

/**
 * Remembers which book and collection the shelf had selected, so that it can select them again.
 */
public class GlobalBookPositionManager {

    private static GlobalBookPositionManager mInstance;
    private int mLastSelectedBookPosition = -1;
    private int mLastSelectedCollectionPosition = -1;

    public static synchronized GlobalBookPositionManager getInstance() {
        if (mInstance == null)
            mInstance = new GlobalBookPositionManager();
        return mInstance;
    }

    public void clear() {
        mLastSelectedBookPosition = -1;
        mLastSelectedCollectionPosition = -1;
    }

    public int getLastSelectedBookPosition() {
        return mLastSelectedBookPosition;
    }

    public void setLastSelectedBookPosition(int position) {
        mLastSelectedBookPosition = position;
    }

    public int getLastSelectedCollectionPosition() {
        return mLastSelectedCollectionPosition;
    }

    public void setLastSelectedCollectionPosition(int position) {
        mLastSelectedCollectionPosition = position;
    }
}
