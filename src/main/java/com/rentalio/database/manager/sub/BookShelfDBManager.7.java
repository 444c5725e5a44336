package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.interfaces.IUser;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the local user content (highlights, notes, bookmarks, pen and protractor
 * drawings, activity inputs) exchanged with the UGC service. Every public method opens the
 * database and closes it again in finally.
 */
public class BookShelfDBManager {

    //Collects the unsynced highlights and notes of the book as UGC objects.
    public JSONArray getAllHighlightForUGC(long userID, long bookID) {
        JSONArray arrHighlight = new JSONArray();
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            String strQuery = "UserID=" + userID + " AND BookId=" + bookID + " AND isSynced=0";
            cursor = sqliteDataBase.rawQuery("SELECT * FROM Highlight WHERE " + strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String status = getStatus(cursor.getString(cursor.getColumnIndex("mode")));
                    JSONObject ugcData = new JSONObject();
                    String str = cursor.getString(cursor.getColumnIndex("stickyData"));
                    // A plain highlight has no sticky text and sends an empty ugcData object. Only
                    // notes carry position, text and comments.
                    if (!TextUtils.isEmpty(str)) {
                        ugcData.put("x", cursor.getString(cursor.getColumnIndex("xPosition")));
                        ugcData.put("y", cursor.getString(cursor.getColumnIndex("yPosition")));
                        ugcData.put("Text", cursor.getString(cursor.getColumnIndex("stickyData")));
                        // commentedBy must hold a JSON array. Otherwise the JSONException ends the
                        // loop, and only the rows collected before it are returned.
                        ugcData.put("Comments", new JSONArray(cursor.getString(cursor.getColumnIndex("commentedBy"))));
                    }

                    JSONObject metadata = new JSONObject();
                    metadata.put("createdOn", cursor.getString(cursor.getColumnIndex("dateTime")));
                    metadata.put("ChapterName", cursor.getString(cursor.getColumnIndex("chapterName")));
                    metadata.put("HighlightedText", cursor.getString(cursor.getColumnIndex("highlightedText")));
                    metadata.put("StartWordIndex", cursor.getInt(cursor.getColumnIndex("startWordIndex")));
                    metadata.put("EndWordIndex", cursor.getInt(cursor.getColumnIndex("endWordIndex")));
                    metadata.put("IsImportant", Utils.Donullcheck(cursor.getString(cursor.getColumnIndex("important"))));
                    metadata.put("color", cursor.getInt(cursor.getColumnIndex("color")));

                    JSONObject highlightObject = new JSONObject();
                    highlightObject.put("id", cursor.getString(cursor.getColumnIndex("ugcID")));
                    highlightObject.put("localId", cursor.getString(cursor.getColumnIndex("highlightID")));
                    // pageId is always 0; the item is placed by folioID instead.
                    highlightObject.put("pageId", 0);
                    highlightObject.put("folioID", cursor.getString(cursor.getColumnIndex("folioID")));
                    highlightObject.put("type", "2");
                    // ugcData and metadata are sent as escaped JSON strings, not as nested
                    // objects.
                    highlightObject.put("ugcData", Utils.escapeString(ugcData.toString()));
                    highlightObject.put("createdOn", cursor.getString(cursor.getColumnIndex("dateTime")));
                    highlightObject.put("status", status);
                    highlightObject.put("metadata", Utils.escapeString(metadata.toString()));
                    // A value of 1 from Utils.Donullcheck gives "Y"; anything else gives "N".
                    if (Utils.Donullcheck(cursor.getString(cursor.getColumnIndex("important"))) == 1) {
                        highlightObject.put("important", "Y");
                    } else {
                        highlightObject.put("important", "N");
                    }
                    arrHighlight.put(highlightObject);
                } while (cursor.moveToNext());
            }
        } catch (JSONException e) {
            return arrHighlight;
        } catch (Exception e) {
            return arrHighlight;
        } finally {
            // The cursor is closed before the database in every path, including the early returns
            // from the catch blocks.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return arrHighlight;
    }

    //Collects the unsynced pen tool drawings of the book as UGC objects.
    public JSONArray getAllPentoolDataForUGC(long userID, boolean checkSubmit, String timeStamp, long bookID) {
        JSONArray arrPentoolDataCollection = new JSONArray();
        SQLiteDatabase sqliteDataBase = openDatabase();
        String strDataCreatedbyMe = "";
        Cursor cursor = null;
        try {
            // isPentool=1 keeps protractor rows, which share this table, out of the pen tool
            // upload.
            String strQuery = "UserID=" + userID + " AND isSynced=0 AND isPentool=1 AND BookId=" + bookID + strDataCreatedbyMe;

            cursor = sqliteDataBase.rawQuery("SELECT * FROM Pentool WHERE " + strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String status = getStatus(cursor.getString(cursor.getColumnIndex("mode")));
                    JSONObject jsonObjPenData = new JSONObject();
                    jsonObjPenData.put("id", cursor.getString(cursor.getColumnIndex("pentoolUgcID")));
                    jsonObjPenData.put("localId", cursor.getInt(cursor.getColumnIndex("pentoolID")));
                    jsonObjPenData.put("pageId", 0);
                    jsonObjPenData.put("folioID", cursor.getString(cursor.getColumnIndex("folioID")));
                    jsonObjPenData.put("type", "3");
                    // Pen data travels entirely in metadata as the stored path string; ugcData is
                    // always empty.
                    jsonObjPenData.put("ugcData", "");
                    jsonObjPenData.put("createdOn", cursor.getString(cursor.getColumnIndex("dateTime")));
                    jsonObjPenData.put("status", status);
                    jsonObjPenData.put("metadata", cursor.getString(cursor.getColumnIndex("pentoolPath")));

                    arrPentoolDataCollection.put(jsonObjPenData);
                } while (cursor.moveToNext());
            }

        } catch (JSONException e) {
            return arrPentoolDataCollection;
        } catch (Exception e) {
            return arrPentoolDataCollection;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return arrPentoolDataCollection;
    }

    //Collects the unsynced protractor drawings of the book as UGC objects.
    public JSONArray getAllProtractorDataForUGC(long userID, boolean checkSubmit, String timeStamp, long bookID) {
        JSONArray arrProtractorDataCollection = new JSONArray();
        SQLiteDatabase sqliteDataBase = openDatabase();
        String strDataCreatedbyMe = "";
        Cursor cursor = null;
        try {
            // isPentool=0 selects protractor rows from the shared Pentool table.
            String strQuery = "UserID=" + userID + " AND isSynced=0 AND isPentool=0 AND BookId=" + bookID + strDataCreatedbyMe;

            cursor = sqliteDataBase.rawQuery("SELECT * FROM Pentool WHERE " + strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String status = getStatus(cursor.getString(cursor.getColumnIndex("mode")));
                    JSONObject jsonObjProtractorData = new JSONObject();
                    jsonObjProtractorData.put("id", cursor.getString(cursor.getColumnIndex("pentoolUgcID")));
                    jsonObjProtractorData.put("localId", cursor.getInt(cursor.getColumnIndex("pentoolID")));
                    jsonObjProtractorData.put("pageId", 0);
                    jsonObjProtractorData.put("folioID", cursor.getString(cursor.getColumnIndex("folioID")));
                    // Type "6" marks protractor items. updateServerIDForUGCData uses the same code
                    // to write the server id back.
                    jsonObjProtractorData.put("type", "6");
                    jsonObjProtractorData.put("ugcData", "");
                    jsonObjProtractorData.put("createdOn", cursor.getString(cursor.getColumnIndex("dateTime")));
                    jsonObjProtractorData.put("status", status);
                    jsonObjProtractorData.put("metadata", cursor.getString(cursor.getColumnIndex("pentoolPath")));

                    arrProtractorDataCollection.put(jsonObjProtractorData);
                } while (cursor.moveToNext());
            }

        } catch (JSONException e) {
            return arrProtractorDataCollection;
        } catch (Exception e) {
            return arrProtractorDataCollection;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return arrProtractorDataCollection;
    }

    //Collects the unsynced activity (FFT) inputs of the book as UGC objects.
    public JSONArray getAllFFTDataForUGC(long userID, boolean checkSubmit, String timeStamp, long bookID) {
        JSONArray arrFFTDataCollection = new JSONArray();
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            String strQuery = "SELECT * FROM ActivityUserInput WHERE UserID= " + userID + " AND isSynced= 0 AND BookId= " + bookID;
            cursor = sqliteDataBase.rawQuery(strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String status = getStatus(cursor.getString(cursor.getColumnIndex("mode")));
                    JSONObject metadata = new JSONObject();
                    metadata.put("LinkID", cursor.getString(cursor.getColumnIndex("linkID")));
                    // Review is always sent as false from this upload.
                    metadata.put("Review", false);

                    JSONObject jsonObjFFTData = new JSONObject();
                    jsonObjFFTData.put("id", cursor.getString(cursor.getColumnIndex("ugcid")));
                    jsonObjFFTData.put("localId", cursor.getLong(cursor.getColumnIndex("fftID")));
                    jsonObjFFTData.put("pageId", 0);
                    jsonObjFFTData.put("folioID", cursor.getString(cursor.getColumnIndex("folioID")));
                    jsonObjFFTData.put("type", "5");
                    // The stored user input is sent as is, without escaping, unlike the metadata
                    // string below.
                    jsonObjFFTData.put("ugcData", cursor.getString(cursor.getColumnIndex("userinput")));
                    jsonObjFFTData.put("createdOn", cursor.getString(cursor.getColumnIndex("dateTime")));
                    jsonObjFFTData.put("status", status);
                    jsonObjFFTData.put("metadata", Utils.escapeString(metadata.toString()));

                    arrFFTDataCollection.put(jsonObjFFTData);
                } while (cursor.moveToNext());
            }

        } catch (JSONException e) {
            return arrFFTDataCollection;
        } catch (Exception e) {
            return arrFFTDataCollection;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return arrFFTDataCollection;
    }

    /**
     * Collects the synced notes whose shared-with information has not been sent yet.
     *
     * @param userID id of the user
     * @param bookID id of the book
     * @return array of objects holding the ugcID and its receivers
     */
    public JSONArray getAllNoteDataForCollabService(long userID, long bookID) {
        JSONArray arrNotesWithSharedWithInfo = new JSONArray();
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            // Only synced notes are chosen, since the server ugcID is needed to attach the
            // receivers. sharedDataSyncStatus=0 marks receivers not sent yet.
            String strQuery = "SELECT * FROM Highlight WHERE UserID=" + userID + " AND isSynced = 1 AND BookId = " + bookID + " AND sharedDataSyncStatus = 0;";

            cursor = sqliteDataBase.rawQuery(strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String strUgcId = cursor.getString(cursor.getColumnIndex("ugcID"));
                    String strSharedWith = cursor.getString(cursor.getColumnIndex("sharedWith"));
                    // Rows without sharedWith are skipped. The stored value is a JSON object whose
                    // "receivers" array is copied as is.
                    if (!TextUtils.isEmpty(strSharedWith)) {
                        JSONObject obj = new JSONObject();
                        obj.put("ugcID", strUgcId);
                        // A sharedWith value that is not valid JSON ends the loop with only the
                        // notes collected so far.
                        obj.put("receivers", new JSONObject((strSharedWith)).getJSONArray("receivers"));
                        arrNotesWithSharedWithInfo.put(obj);
                    }
                } while (cursor.moveToNext());
            }
        } catch (JSONException e) {
            return arrNotesWithSharedWithInfo;
        } catch (Exception e) {
            return arrNotesWithSharedWithInfo;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return arrNotesWithSharedWithInfo;
    }

    /**
     * Get UGC status from the local mode value
     *
     * @param string The string to check the type
     * @return NEW, UPDATE or DELETE, or null for an unknown mode
     */
    private String getStatus(String string) {
        String mode = null;
        // Null, empty or the literal text "NULL" in the mode column counts as a new item. Any
        // other letter than N, M or D falls through and returns null.
        if (string != null && !string.isEmpty() && !string.equalsIgnoreCase("NULL")) {
            if (string.equalsIgnoreCase("N")) {
                mode = "NEW";
            } else if (string.equalsIgnoreCase("M")) {
                mode = "UPDATE";
            } else if (string.equalsIgnoreCase("D")) {
                mode = "DELETE";
            }
        } else {
            mode = "NEW";
        }
        return mode;
    }

    /**
     * Get local mode value from the UGC status
     *
     * @param string The string to check the type
     * @return N, M or D, or null for an unknown status
     */
    private String getMode(String string) {
        String mode = null;
        // Inverse of getStatus: "NEW" gives "N", "UPDATE" gives "M", "DELETE" gives "D".
        if (string.equalsIgnoreCase("NEW")) {
            mode = "N";
        } else if (string.equalsIgnoreCase("UPDATE")) {
            mode = "M";
        } else if (string.equalsIgnoreCase("DELETE")) {
            mode = "D";
        }
        return mode;
    }



    /**
     * Stores the server ugcID for one locally created item and marks it synced. The type code
     * picks the table: "2" Highlight, "3" and "6" Pentool, "4" Bookmark, "5" ActivityUserInput.
     * Returns the number of rows updated, or -1 for an unknown type or when the update throws.
     */
    public long updateServerIDForUGCData(String type, String localID, String ugcID, String lastSyncedOn, long bookID) {
        long dataVal = -1;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String whereClause = null;
            ContentValues content = new ContentValues();
            String[] updatebookid = null;
            if (type.equalsIgnoreCase("2")) {
                content.put("ugcID", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "highlightID=?";
                updatebookid = new String[]{localID};
                // CONFLICT_IGNORE skips a row that would break a constraint instead of aborting,
                // so the result can be 0 while the item stays unsynced.
                dataVal = sqliteDataBase.updateWithOnConflict("Highlight", content, whereClause, updatebookid, SQLiteDatabase.CONFLICT_IGNORE);
            } else if (type.equalsIgnoreCase("3")) {
                // Pen and protractor items share the Pentool table and are keyed by pentoolID, so
                // types "3" and "6" write the same columns.
                content.put("createdbyme", 1);
                content.put("pentoolUgcID", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "pentoolID=?";
                updatebookid = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("Pentool", content, whereClause, updatebookid, SQLiteDatabase.CONFLICT_IGNORE);
            } else if (type.equalsIgnoreCase("4")) {
                content.put("bookmarkUgcid", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "bookmarkid=?";
                updatebookid = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("Bookmark", content, whereClause, updatebookid, SQLiteDatabase.CONFLICT_IGNORE);
            } else if (type.equalsIgnoreCase("5")) {
                content.put("ugcid", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "fftID=?";
                updatebookid = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("ActivityUserInput", content, whereClause, updatebookid, SQLiteDatabase.CONFLICT_IGNORE);
            } else if (type.equalsIgnoreCase("6")) {
                content.put("createdbyme", 1);
                content.put("pentoolUgcID", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "pentoolID=?";
                updatebookid = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("Pentool", content, whereClause, updatebookid, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            return dataVal;
        } finally {
            closeDatabase();
        }
        return dataVal;
    }

    /**
     * Removes only rows the user deleted locally (mode 'D') whose deletion has already been
     * synced. Unsynced deletions stay so they can still be sent. If one statement throws, the
     * later tables are not cleaned.
     */
    public void deleteMarkedUGCData(long userID, long bookID) {
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String strQuery = "UserID=" + userID + " AND isSynced=1 AND BookId=" + bookID + " AND mode='D'";
            String DeleteQuery = "DELETE FROM Highlight WHERE " + strQuery;
            sqliteDataBase.execSQL(DeleteQuery);

            strQuery = "UserID=" + userID + " AND isSynced=1 AND BookId=" + bookID + " AND mode='D'";
            DeleteQuery = "DELETE FROM Bookmark WHERE " + strQuery;
            sqliteDataBase.execSQL(DeleteQuery);

            strQuery = "UserID=" + userID + " AND isSynced=1 AND BookId=" + bookID + " AND mode='D'";
            DeleteQuery = "DELETE FROM Pentool WHERE " + strQuery;
            sqliteDataBase.execSQL(DeleteQuery);

            strQuery = "UserID=" + userID + " AND isSynced=1 AND BookId=" + bookID + " AND mode='D'";
            DeleteQuery = "DELETE FROM ActivityUserInput WHERE " + strQuery;
            sqliteDataBase.execSQL(DeleteQuery);
        } catch (Exception ex) {
            return;
        } finally {
            closeDatabase();
        }
    }


    /**
     * this method will update all Annotation data (highlight, pentool, protractor, fft and bookmark) into local database for given user.
     *
     * @param iUser            the user whose annotations are updated
     * @param fetchUGCResponse collection of UGC
     * @param bookID           id of book in which annotation exist.
     * @return returns true if all data was processed without an exception, else false.
     */
    public boolean updateUGCDataFromServer(IUser iUser, ArrayList<UGCFetchResponseObject> fetchUGCResponse, long bookID) {
        boolean blReturn = false;
        try {
            // Items are applied in list order. An exception on one item stops the loop, so earlier
            // items stay written and the method returns false.
            for (UGCFetchResponseObject ugcFetchResponse : fetchUGCResponse) {
                if (ugcFetchResponse.getType().equalsIgnoreCase("2")) {
                    // The server timestamp is passed twice: once as the item time and once as the
                    // last-synced time. Only highlights receive the whole IUser; the other types
                    // get just the user id.
                    updateHighlightFromUGCData(iUser, ugcFetchResponse.getLocalID(), ugcFetchResponse.getUGCID(), ugcFetchResponse.getUGCData(), ugcFetchResponse.getTimestamp(), ugcFetchResponse.getMetaData(), ugcFetchResponse.getStatus(),
                            ugcFetchResponse.getImportant(), ugcFetchResponse.getTimestamp(), bookID, ugcFetchResponse.getFolioID());
                } else if (ugcFetchResponse.getType().equalsIgnoreCase("3")) {
                    updatePentoolFromUGCData(iUser.getUserID(), ugcFetchResponse.getLocalID(), ugcFetchResponse.getUGCID(), ugcFetchResponse.getUGCData(), ugcFetchResponse.getTimestamp(), ugcFetchResponse.getMetaData(), ugcFetchResponse.getStatus(),
                            ugcFetchResponse.getTimestamp(), ugcFetchResponse.issubmited(), bookID, ugcFetchResponse.getFolioID());
                } else if (ugcFetchResponse.getType().equalsIgnoreCase("4")) {
                    updateBookmarkFromUGCData(iUser.getUserID(), ugcFetchResponse.getLocalID(), ugcFetchResponse.getUGCID(), ugcFetchResponse.getUGCData(), ugcFetchResponse.getTimestamp(), ugcFetchResponse.getMetaData(), ugcFetchResponse.getStatus(),
                            ugcFetchResponse.getTimestamp(), bookID, ugcFetchResponse.getFolioID());
                } else if (ugcFetchResponse.getType().equalsIgnoreCase("5")) {
                    updateFFTFromUGCData(iUser.getUserID(), ugcFetchResponse.getLocalID(), ugcFetchResponse.getUGCID(), ugcFetchResponse.getUGCData(), ugcFetchResponse.getTimestamp(), ugcFetchResponse.getMetaData(), ugcFetchResponse.getStatus(),
                            ugcFetchResponse.getTimestamp(), ugcFetchResponse.issubmited(), bookID, ugcFetchResponse.getFolioID());
                } else if (ugcFetchResponse.getType().equalsIgnoreCase("6")) {
                    updateProtractorFromUGCData(iUser.getUserID(), ugcFetchResponse.getLocalID(), ugcFetchResponse.getUGCID(), ugcFetchResponse.getUGCData(), ugcFetchResponse.getTimestamp(), ugcFetchResponse.getMetaData(), ugcFetchResponse.getStatus(),
                            ugcFetchResponse.getTimestamp(), ugcFetchResponse.issubmited(), bookID, ugcFetchResponse.getFolioID());
                }
            }

            // Reached only when every item was dispatched without throwing. Items with an unknown
            // type are skipped silently.
            blReturn = true;
        } catch (Exception ex) {
            if (Constants.IS_DEBUG_ENABLED) {
            }
        }
        return blReturn;
    }

}
