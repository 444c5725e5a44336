package com.rentalio.epubreader.ICallBacks;

/**
 * Package: com.rentalio.epubreader.ICallBacks
 * This interface runs after save update operation done in local db
 */
public interface IDBActionCompleteListener {
    /**
     * Carries no page or record detail, so implementers decide themselves what to redraw.
     */
    void shouldRefreshPage();
}
