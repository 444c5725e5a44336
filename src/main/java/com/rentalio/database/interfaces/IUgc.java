package com.rentalio.database.interfaces;

/**
 * User generated content stored locally and synced with the server: local and server ids, folio,
 * date, sync status and mode (N/M/D).
 */
public interface IUgc {

    long getUGCID();

    String getMode();

    boolean getSyncStatus();

    void setSyncStatus(boolean status);

    long getLocalID();

    void setLocalID(long id);

    String getDateTime();

    void setDateTime(String dateTime);

    String getFolioID();

    void setFolioID(String folioID);
}
