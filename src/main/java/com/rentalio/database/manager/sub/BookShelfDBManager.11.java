package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each database method calls openDatabase() itself and calls closeDatabase() before returning.
 * Failures are caught inside the method and reported through the return value (-1, false or an
 * unchanged result) rather than thrown to the caller.
 */
public class BookShelfDBManager {

    private Context mContext;

    /**
     * function to add Highlights
     */
    public long addHighlight(HighlightVO vo, long userID, long bookID) {
        long blReturn = -1;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("chapterName", vo.getChapterName());
            insertValues.put("actionTaken", vo.getActionTakenStatus());
            insertValues.put("createdBy", getCreatedByUserJsonData(vo));
            // A new row starts with no last sync time.
            insertValues.put("lastSyncedOn", "");
            insertValues.put("stickyData", vo.getNoteData());
            insertValues.put("dateTime", vo.getDateTime());
            insertValues.put("endWordIndex", vo.getEndIndex());
            insertValues.put("startWordIndex", vo.getStartIndex());
            insertValues.put("isSynced", vo.getSyncStatus() ? 1 : 0);
            insertValues.put("important", vo.isImportant());
            insertValues.put("mode", vo.getMode());
            insertValues.put("highlightedText", vo.getHighlightedData());
            insertValues.put("UserID", userID);
            insertValues.put("pageID", vo.getPageID());
            insertValues.put("ugcID", vo.getUGCID());
            insertValues.put("xPosition", vo.getX());
            insertValues.put("yPosition", vo.getY());
            insertValues.put("sharedWith", getSharedWithUsersJsonData(vo));
            // A new highlight always starts with an empty comment list. Only updateHighlight
            // writes the VO's commenters.
            insertValues.put("commentedBy", (new JSONArray()).toString());
            insertValues.put("BookId", bookID);
            insertValues.put("folioID", vo.getFolioID());
            insertValues.put("isNoteShared", vo.isNoteShared());
            insertValues.put("sharedDataSyncStatus", vo.getStartIndex()!=-1?1:0);// 1 when the highlight has a word range, 0 otherwise
            insertValues.put("color", vo.getColor());

            // With CONFLICT_IGNORE, a row that violates a constraint is skipped and -1 comes back.
            // A caller therefore cannot tell a duplicate from a failure.
            blReturn = sqliteDataBase.insertWithOnConflict("Highlight", null,
                    insertValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            blReturn = -1;
        } finally {
            closeDatabase();
        }
        return blReturn;
    }

    /**
     * function to update Highlights
     */
    public long updateHighlight(HighlightVO vo, long userID, IDBActionCompleteListener dbActionCompleteListener) {
        long blReturn = -1;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("chapterName", vo.getChapterName());
            insertValues.put("actionTaken", vo.getActionTakenStatus());
            insertValues.put("createdBy", getCreatedByUserJsonData(vo));
            insertValues.put("stickyData", vo.getNoteData());
            insertValues.put("dateTime", vo.getDateTime());
            insertValues.put("endWordIndex", vo.getEndIndex());
            insertValues.put("startWordIndex", vo.getStartIndex());
            insertValues.put("isSynced", vo.getSyncStatus() ? 1 : 0);
            insertValues.put("important", vo.isImportant());
            insertValues.put("mode", vo.getMode());
            insertValues.put("highlightedText", vo.getHighlightedData());
            insertValues.put("UserID", userID);
            insertValues.put("pageID", vo.getPageID());
            insertValues.put("ugcID", vo.getUGCID());
            insertValues.put("sharedWith", getSharedWithUsersJsonData(vo));
            insertValues.put("commentedBy", getCommenByUsersJsonData(vo));
            insertValues.put("xPosition", vo.getX());
            insertValues.put("yPosition", vo.getY());
            // This is the reverse of addHighlight. 0 marks changed shared data and 1 marks
            // unchanged, so one highlight can be written with either value depending on the path.
            insertValues.put("sharedDataSyncStatus", vo.isSharedDataChanged() ? 0 : 1);
            insertValues.put("color", vo.getColor());
            insertValues.put("folioID", vo.getFolioID());
            insertValues.put("isNoteShared", vo.isNoteShared());
            // Rows are matched on the local highlight id together with the user. A highlight is
            // never updated under another user's id.
            String whereClause = "UserID=? AND highlightID=?";
            String[] whereArgs = {"" + userID, "" + vo.getLocalID()};
            blReturn = sqliteDataBase.updateWithOnConflict("Highlight", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

            // dbActionCompleteListener must be non-null whenever a row changes. Otherwise the
            // exception is caught here and -1 is returned even though the row was already written.
            if (blReturn > 0) {
                dbActionCompleteListener.shouldRefreshPage();
            }
        } catch (Exception e) {
            blReturn = -1;
        } finally {
            closeDatabase();
        }
        return blReturn;
    }


    /**
     * function returns json object for created by user (json format)
     */
    public static String getCreatedByUserJsonData(HighlightVO vo) {
        // This empty JSON array is returned when building the object throws, for example when
        // there is no creator VO. A successful call returns an object instead.
        String createdJObjData = "[]";
        try {
            JSONObject userJObj = new JSONObject();
            userJObj.put("id", vo.getCreatedByUserVO().getUserID());
            userJObj.put("firstName", vo.getCreatedByUserVO().getFirstName());
            userJObj.put("lastName", vo.getCreatedByUserVO().getLastName());
            userJObj.put("userName", vo.getCreatedByUserVO().getUserName());
            createdJObjData = userJObj.toString();
        } catch (Exception e) {

        }
        return createdJObjData;
    }


    /**
     * function to remove the category mapping of a user
     */
    public boolean removeUserCategoryMapping(long userID) {
        boolean blReturn = false;
        // This removes every category row of the user in a single statement. It returns true even
        // when the user had no rows.
        String removeUserCategoryMapping = "DELETE from Categories where UserID=" + userID + ";";
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            sqliteDataBase.execSQL(removeUserCategoryMapping);
            blReturn = true;
        } catch (Exception e) {
            blReturn = false;
        } finally {
            closeDatabase();
        }

        return blReturn;
    }

    /**
     * Function: Load user page data
     * @param linkVO link whose user input is loaded
     * @param userID userID
     * @param bookID bookID
     */
    public void loadUserinputdata(LinkVO linkVO,long userID, long bookID) {
        LinkVO pageDataVO = linkVO;
        Cursor cursor = null;
        // Rows with mode 'D' are excluded. Every remaining row overwrites the same LinkVO, so with
        // several matches the last row read wins. With none, the VO is left untouched.
        String strdatacheck = "SELECT * FROM ActivityUserInput WHERE linkID = " + linkVO.getLinkID() + " AND UserID = "+ userID + " AND BookId = " + bookID+ " AND mode != 'D' ;";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(strdatacheck, null);
            if (cursor.moveToFirst()) {
                do {
                        pageDataVO.setUserAnswer(cursor.getString(cursor.getColumnIndex("userinput")));
                        pageDataVO.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
                        pageDataVO.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                        // isSynced is read as text. Only the value "1" counts as synced.
                        pageDataVO.setSyncStatus(cursor.getString(cursor.getColumnIndex("isSynced")).equalsIgnoreCase("1") ? true : false);
                        pageDataVO.setUGCID(cursor.getInt(cursor.getColumnIndex("ugcid")));
                        if (cursor.getInt(cursor.getColumnIndex("issubmit")) == 1) {
                            pageDataVO.setSubmitted(true);
                        } else {
                            pageDataVO.setSubmitted(false);
                        }
                    } while (cursor.moveToNext());
                }
        } catch (Exception e) {
            // An exception mid-loop returns with the VO partly filled from the rows read so far.
            return;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }

    }

    /**
     * Function: Check Activity data whether submit or not
     * @param userID userId
     * @param bookID bookID
     * @return Boolean
     */
    public boolean checkForActivitySubmitData(long userID, long bookID, boolean blSubmitClicked) {
        boolean blReturn = false;
        Cursor cursor = null;
        // Any unsubmitted activity row makes the result true. Rows whose input is still the
        // placeholder 'Select' do not count.
        String strActivityDatacheck = "SELECT * FROM ActivityUserInput WHERE issubmit = 0  AND UserID = " + userID + " AND BookId = " + bookID + " AND userinput != 'Select' ";
        String strPenDatacheck = "SELECT * FROM Pentool WHERE issubmit = 0  AND UserID = " + userID + " AND BookId = " + bookID;
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(strActivityDatacheck, null);
            if (cursor.moveToFirst()) {
                do {
                    blReturn = true;
                } while (cursor.moveToNext());
            }
            // Unsubmitted pen tool rows are counted only when the class flag is set and submit was
            // not clicked. The preference key must match the stored key exactly as spelled.
            boolean isClassAssociated = Utils.getSharedPreferenceBooleanValue(mContext, "isClassAsscocoated", false);
            if (isClassAssociated && !blSubmitClicked) {
                // The first cursor is closed before the variable is reused, so the finally block
                // only has to close the second one.
                cursor.close();
                cursor = database.rawQuery(strPenDatacheck, null);
                if (cursor.moveToFirst()) {
                    do {
                        blReturn = true;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return blReturn;
    }

    /**
     * Function: Get list of all downloaded books of the user for syncing.
     * @param userID userId
     * @return ArrayList of IBook
     */
    public ArrayList<IBook> getAllBooksByUserIDForSyncing(long userID) {
        ArrayList<IBook> ibooks = new ArrayList<IBook>();
        String query = "SELECT * FROM UsersAndBooksMapping WHERE UsersAndBooksMapping.UserID=" + userID
                + " AND UsersAndBooksMapping.BookDownloaded = 1;";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, null);
            // A fresh cursor sits before the first row, so moveToNext() here behaves like
            // moveToFirst(). An empty result leaves the list empty.
            if (cursor.moveToNext()) {
                do {
                    UserBookVO bookVo = new UserBookVO();
                    bookVo.setBookID(cursor.getLong(cursor.getColumnIndex("BookId")));
                    bookVo.setBookDownloaded(cursor.getInt(cursor.getColumnIndex("BookDownloaded")) > 0 ? true : false);
                    bookVo.setUgcChangedStatus(cursor.getInt(cursor.getColumnIndex("BookUgcChangedStatus")) > 0 ? true : false);
                    bookVo.setClassAssociated(cursor.getInt(cursor.getColumnIndex("BookUserClassAssociated")) > 0 ? true : false);
                    setClassData(cursor, bookVo);
                    ibooks.add(bookVo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return ibooks;
    }

    /**
     * Function: Delete UGC data of a book
     * @param userID userId
     * @param bookID currentBookID
     * @return blReturn
     */
    public boolean deleteBookUGCData(long userID , long bookID) {
        boolean blReturn = false;
        // The four deletes run one after another with no transaction. If a later statement throws,
        // the earlier tables stay cleared and the method returns false.
        String sqlDeleteBookMarkData = "DELETE FROM Bookmark WHERE UserID = '" + userID + "' AND BookId = " + bookID + ";";
        String sqlDeleteHighlightData = "DELETE FROM Highlight WHERE UserID = '" + userID + "' AND BookId = " + bookID + ";";
        String sqlDeletePentoolData = "DELETE FROM Pentool WHERE UserID = '" + userID + "' AND BookId = " + bookID + ";";
        String sqlDeleteFFTData = "DELETE FROM ActivityUserInput WHERE UserID = '" + userID + "' AND BookId = " + bookID + ";";
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            sqliteDataBase.execSQL(sqlDeleteBookMarkData);
            sqliteDataBase.execSQL(sqlDeleteHighlightData);
            sqliteDataBase.execSQL(sqlDeletePentoolData);
            sqliteDataBase.execSQL(sqlDeleteFFTData);
            blReturn = true;
        } catch (Exception e) {
            blReturn = false;
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
            }
        } finally {
            closeDatabase();
        }
        return blReturn;
    }

    /**
     * Function: Delete fib data
     * @param userID userId
     * @param bookID bookID
     * @param isSubmitted isSubmited
     * @param folioId folioId
     * @return boolean value true or false
     */
    public boolean deleteFibData(long userID, long bookID, int isSubmitted, String folioId, UserPageVO userPageVO) {
        boolean blReturn = false;
        if (isSubmitted == 0) {
            // This path removes only unsubmitted, unsynced rows of the given folio for this user
            // and book.
            String sqlDeleteFibData = "DELETE FROM ActivityUserInput WHERE UserID = '" + userID + "' AND issubmit = '" + isSubmitted + "' AND isSynced = ' 0 ' AND folioID = ? AND BookId = " + bookID + ";";
            SQLiteDatabase sqliteDataBase = openDatabase();
            try {
                sqliteDataBase.execSQL(sqlDeleteFibData, new Object[]{folioId});
                blReturn = true;
            } catch (Exception e) {
                blReturn = false;
                if (Constants.IS_DEBUG_ENABLED) {
                    e.printStackTrace();
                }
            }
            closeDatabase();
        } else {
            // Submitted branch. A link that already has a UGC id is soft-deleted: mode becomes 'D'
            // and isSynced 0, which loadUserinputdata then skips. A submitted link without a UGC
            // id has its rows removed outright. The result is true if any statement for any link
            // succeeded, and false for an empty link collection.
            for (LinkVO pageLinkVo : userPageVO.getLinkCollection()) {
                if (pageLinkVo.getUGCID() != 0) {
                    String sqlUpdateFibData = "UPDATE  ActivityUserInput SET mode='D',isSynced = 0  WHERE UserID = '" + userID + "' AND folioID = ? AND ugcid = '" + pageLinkVo.getUGCID() + "' AND BookId = " + bookID + ";";
                    SQLiteDatabase sqliteDataBase = openDatabase();
                    try {
                        sqliteDataBase.execSQL(sqlUpdateFibData, new Object[]{folioId});
                        blReturn = true;
                    } catch (Exception e) {
                        if (Constants.IS_DEBUG_ENABLED) {
                            e.printStackTrace();
                        }
                    }
                    closeDatabase();
                } else {
                    if (pageLinkVo.IsSubmitted()) {
                        // This delete is not narrowed by link or UGC id. It removes every row for
                        // the user, book and folio whose issubmit equals isSubmitted, so one
                        // submitted link without an id clears them all.
                        String sqlDeleteFibData = "DELETE FROM ActivityUserInput WHERE UserID = '" + userID + "' AND issubmit = '" + isSubmitted + "' AND folioID = ? AND BookId = " + bookID + ";";
                        SQLiteDatabase sqliteDataBase = openDatabase();
                        try {
                            sqliteDataBase.execSQL(sqlDeleteFibData, new Object[]{folioId});
                            blReturn = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        closeDatabase();
                    }
                }
            }
        }
        return blReturn;
    }

    /**
     * Function: Update user token
     * @param userVO IUser
     * @return blReturn
     */
    public boolean updateUserToken(IUser userVO) {

        boolean blReturn = false;
        String updatesql = "";
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            updatesql = "UPDATE Users SET Token = ? WHERE UserID = " + userVO.getUserID();
            // the stored token keeps a trailing space
            sqliteDataBase.execSQL(updatesql, new Object[]{userVO.getToken() + " "});
            blReturn = true;
            // The cached user gets the token without the trailing space. For example, "abc" is
            // stored as "abc " but cached as "abc", so the two differ by one character.
            UserController.getInstance(mContext).getUserVO().setToken(userVO.getToken());
        } catch (Exception e) {
            blReturn = false;
        } finally {
            closeDatabase();
        }
        return blReturn;
    }

    /**
     * Display old bookshelf functionality support
     *
     * @param userId
     * @return true/false
     */
    public boolean checkOldBookshelfEnabled(long userId) {
        boolean status = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String query = "SELECT old_bookshelf_enable FROM UsersSettings WHERE UserID = " + userId;
            Cursor cursor = sqliteDataBase.rawQuery(query, null);
            // If several settings rows exist, the last one read decides. No row, or any exception,
            // gives false.
            if (cursor.moveToNext()) {
                do {
                    int isHelpScreenSeen = cursor.getInt(cursor.getColumnIndex("old_bookshelf_enable"));
                    if (isHelpScreenSeen == 1) {
                        status = true;
                    } else {
                        status = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            status = false;
        } finally {
            closeDatabase();
        }
        return status;
    }

    /**
     * function: to check BookShelfHelpScreen already seen
     *
     * @param userID userId
     */
    public boolean checkBookShelfHelpScreenSeen(long userID) {
        boolean status = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String query = "SELECT IsBookShelfSeen FROM Users WHERE UserID = " + userID;
            Cursor cursor = sqliteDataBase.rawQuery(query, null);
            // The flag counts as seen only when it is exactly 1. A missing user row gives false.
            if (cursor.moveToNext()) {
                do {
                    int isHelpScreenSeen = cursor.getInt(cursor.getColumnIndex("IsBookShelfSeen"));
                    if (isHelpScreenSeen == 1) {
                        status = true;
                    } else {
                        status = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            status = false;
        } finally {
            closeDatabase();
        }
        return status;
    }

    /**
     * function: to check BookPlayerHelpScreen already seen
     *
     * @param userID userId
     */
    public boolean checkBookPlayerHelpScreenSeen(long userID) {
        boolean status = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String query = "SELECT IsBookPlayerSeen FROM Users WHERE UserID = " + userID;
            Cursor cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToNext()) {
                do {
                    int isHelpScreenSeen = cursor.getInt(cursor.getColumnIndex("IsBookPlayerSeen"));
                    if (isHelpScreenSeen == 1) {
                        status = true;
                    } else {
                        status = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            status = false;
        } finally {
            closeDatabase();
        }
        return status;
    }

    /**
     * function: to check BookReadAloudHelpScreen already seen
     *
     * @param userID userId
     */
    public boolean checkBookReadAloudHelpScreenSeen(long userID) {
        boolean status = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String query = "SELECT IsBookReadAloudSeen FROM Users WHERE UserID = " + userID;
            Cursor cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToNext()) {
                do {
                    int isHelpScreenSeen = cursor.getInt(cursor.getColumnIndex("IsBookReadAloudSeen"));
                    if (isHelpScreenSeen == 1) {
                        status = true;
                    } else {
                        status = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            status = false;
        } finally {
            closeDatabase();
        }
        return status;
    }

    /**
     * function: set BookShelfHelpScreen
     *
     * @param userID userId
     */
    public void setBookShelfHelpScreen(long userID) {
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            // ContentValues stores true as 1, which is the value the matching check method
            // compares against.
            insertValues.put("IsBookShelfSeen", true);
            String whereClause = "UserID=?";
            String[] whereArgs = {"" + userID};
            // If no Users row exists for this id, nothing is written and no error is raised. The
            // row count is not passed back to the caller.
            long blReturn = sqliteDataBase.updateWithOnConflict("Users", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * function: set BookPlayerHelpScreen
     *
     * @param userID userId
     */
    public void setBookPlayerHelpScreen(long userID) {
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("IsBookPlayerSeen", true);
            String whereClause = "UserID=?";
            String[] whereArgs = {"" + userID};
            long blReturn = sqliteDataBase.updateWithOnConflict("Users", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * function: set BookReadAloudHelpScreen
     *
     * @param userID userId
     */
    public void setBookReadAloudHelpScreen(long userID) {
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("IsBookReadAloudSeen", true);
            String whereClause = "UserID=?";
            String[] whereArgs = {"" + userID};
            long blReturn = sqliteDataBase.updateWithOnConflict("Users", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }
}
