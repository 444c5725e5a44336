package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.rentalio.database.R;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.handler.BookShelfDBHandler;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookShelfDBManager
{

    private              BookShelfDBHandler mBbObject;

    private Context mContext;

    /**
     * This method is used to update the list of users a highlight is shared with
     *
     * @param userID   loggedin UserID
     * @param ugcID    ugcID of the highlight
     * @param userList list of user which used to be updated
     * @return number of updated rows, -1 on error
     */
    public long updateCollabMappingDataFromServer(long userID, String ugcID, ArrayList<Integer> userList)
    {
        SQLiteDatabase sqliteDataBase = openDatabase();
        long result = -1L;
        try
        {
            ContentValues insertValues = new ContentValues();
            insertValues.put("sharedWith", getSharedWithUsersData(userList));

            String whereClause = "UserID=? AND ugcID=?";
            String[] whereArgs = {"" + userID, ugcID};

            // Returns the number of rows changed. -1 remains only when an exception was caught.
            result = sqliteDataBase.updateWithOnConflict("Highlight", insertValues, whereClause,
                    whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e)
        {
        } finally
        {
            closeDatabase();
        }
        return result;
    }

    /**
     * This method is used to collect page tracking data.
     *
     * @param userID        loggedin UserID
     * @param classID       class ID
     * @param pageVo        userPageVO resource VOs
     * @param bookID        BookID
     * @param openTimeStamp - time at which page opens
     * @return boolean (true/false)
     */
    public boolean addUpdatePageTrackingData(long userID, long classID, UserPageVO pageVo, long bookID,
            String openTimeStamp)
    {
        // The lookup and the following update or insert run under this lock, so two callers
        // recording the same page cannot both insert a row or both add to the same old timeSpent.
        // Only callers that also lock mBbObject are excluded.
        synchronized (mBbObject)
        {
            Cursor cursor = null;
            boolean blReturn = false;
            String sqlQuery;

            SQLiteDatabase sqLiteDatabase = openDatabase();
            try
            {
                // Only the long IDs are concatenated into the SQL. The folioID string is bound as
                // a parameter.
                sqlQuery = "SELECT pageTrackingID,timeSpent FROM PageTracking WHERE userID = " + userID
                        + " AND BookId = " + bookID + " AND folioID = ?";
                cursor = sqLiteDatabase.rawQuery(sqlQuery, new String[]{String.valueOf(pageVo.getFolioID())});
                ContentValues cv = new ContentValues();
                cv.put("userID", userID);
                cv.put("pageID", pageVo.getPageID());
                cv.put("folioID", pageVo.getFolioID());
                cv.put("BookId", bookID);
                cv.put("lastSyncedOn", pageVo.getDateTime());
                cv.put("resource", getResourcesJsonData(pageVo));
                cv.put("ChapterID", pageVo.getChapterID());
                cv.put("ChapterName", pageVo.getChapterName());
                cv.put("OpenTimeStamp", openTimeStamp);
                cv.put("impHighLightDeletedCount", pageVo.getTotalImpHightlightDeleted());
                cv.put("normalHighLightDeleteCount", pageVo.getTotalNormalHightlightDeleted());
                cv.put("impHighlightCreatedCount", pageVo.getTotalImpHightlightCreated());
                cv.put("imphighlightReceivedCount", pageVo.getTotalImpHighlightsReceived());
                cv.put("imphighlightSharedCount", pageVo.getTotalImpHighlightsShared());
                cv.put("normHighlightCreatedCount", pageVo.getTotalNormalHightlightCreated());
                cv.put("highlightReceivedCount", pageVo.getTotalHighlightsReceived());
                cv.put("highlightSharedCount", pageVo.getTotalHighlightsShared());
                cv.put("noteCreatedCount", pageVo.getTotalNotesCreated());
                cv.put("noteReceivedCount", pageVo.getTotalNotesReceived());
                cv.put("noteSharedCount", pageVo.getTotalNotesShared());
                cv.put("noteDeletedCount", pageVo.getTotalNotesDeleted());

                if (cursor != null && cursor.getCount() > 0)
                {
                    /**
                     * If cursor reports a pageTrackingID then data has to
                     * updated specific to the pageTrackingID
                     */
                    int previousTimeSpend = 0;
                    // If several rows match, only the first row's timeSpent is added, but the
                    // update below is applied to every matching row.
                    if (cursor.moveToFirst())
                    {
                        previousTimeSpend = cursor.getInt(cursor.getColumnIndex("timeSpent"));
                    }
                    // Time accumulates across visits. For example, a stored 30 plus a reported
                    // "12" gives 42. A non-numeric getTimeSpent() throws here, and the catch below
                    // returns false with nothing written.
                    cv.put("timeSpent", Integer.parseInt(pageVo.getTimeSpent()) + previousTimeSpend);

                    // These are the same three keys as the lookup above, so the update hits the
                    // row the cursor found.
                    String whereClause = "userID=? AND folioID=? AND BookId=?";
                    String[] whereArgs = {"" + userID, pageVo.getFolioID(), "" + bookID};
                    sqLiteDatabase.updateWithOnConflict("PageTracking", cv, whereClause, whereArgs,
                            SQLiteDatabase.CONFLICT_IGNORE);
                    // True means no exception was thrown, not that a row changed. An update that
                    // matches nothing or is ignored on conflict still returns true.
                    blReturn = true;
                } else
                {
                    /**
                     * If cursor does not report any pageTrackingID then new
                     * insert data to be done in database.
                     */
                    cv.put("timeSpent", pageVo.getTimeSpent());
                    // With CONFLICT_IGNORE a clashing row is skipped and the returned row ID is
                    // not checked, so blReturn is still set to true.
                    sqLiteDatabase.insertWithOnConflict("PageTracking", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                    blReturn = true;
                }
            } catch (Exception e)
            {
                if (Constants.IS_DEBUG_ENABLED)
                {
                    e.printStackTrace();
                }
            } finally
            {
                if (cursor != null)
                {
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                }
                closeDatabase();
            }
            return blReturn;
        }
    }

    /**
     * Builds {"resources":[{"id","title","category","type"},...]} from the resources opened on the
     * page. On any exception, including a null resource list, it returns "[]" instead.
     */
    private String getResourcesJsonData(UserPageVO pageVO)
    {
        String resourcesJsonData = "[]";

        try
        {
            JSONObject jObject = new JSONObject();
            JSONArray usersJObjs = new JSONArray();

            for (LinkVO linkVO : pageVO.getResourcesOpened())
            {
                JSONObject resourcesJObj = new JSONObject();
                // String concatenation turns IDs and tooltips into strings, so a null tooltip is
                // stored as "null".
                resourcesJObj.put("id", "" + linkVO.getLinkID());
                resourcesJObj.put("title", "" + linkVO.getTooltip());
                resourcesJObj.put("category", linkVO.getType());
                resourcesJObj.put("type", linkVO.getmResourceClickMode());
                usersJObjs.put(resourcesJObj);
            }

            jObject.put("resources", usersJObjs);
            resourcesJsonData = jObject.toString();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return resourcesJsonData;
    }

    /**
     * Deletes the page tracking data of a user for a book.
     *
     * @param userID
     * @param bookID
     * @return boolean
     */
    public boolean deletePageTrackingData(long userID, long bookID)
    {
        SQLiteStatement stmt;

        // Removes every tracking row of this user for this book. Only numeric values are embedded
        // in the SQL.
        String query = "DELETE FROM PageTracking WHERE userID = " + userID + " AND BookId = " + bookID + ";";

        try
        {
            SQLiteDatabase sqLiteDatabase = openDatabase();

            stmt = sqLiteDatabase.compileStatement(query);
            if (stmt != null)
            {
                stmt.execute();
            }
        } catch (SQLiteException ex)
        {
            if (Constants.IS_DEBUG_ENABLED)
            {
                ex.printStackTrace();
            }
            return false;
        } finally
        {
            closeDatabase();
        }
        return true;
    }

    /**
     * Produces {"receivers":[{"id":n},...]}, the same shape prepareUserHighlighVO reads back from
     * sharedWith. An empty list gives {"receivers":[]}. A null list or a null element throws
     * before "receivers" is added, so the result is "{}".
     */
    private String getSharedWithUsersData(ArrayList<Integer> userList)
    {
        JSONObject obj = null;
        try
        {
            obj = new JSONObject();
            JSONArray usersJObjs = new JSONArray();

            for (Integer integer : userList)
            {
                JSONObject userJObj = new JSONObject();
                userJObj.put("id", integer.intValue());
                usersJObjs.put(userJObj);
            }

            obj.put("receivers", usersJObjs);
        } catch (Exception e)
        {

        }

        return obj.toString();
    }


    /**
     * This method deletes highlight data from DB after completion of edit action or is deleted
     *
     * @param hightlightVO , userID , bookID , dbActionCompleteListener
     * @return boolean value
     */
    public boolean deleteHighlight(final HighlightVO hightlightVO, long userID, long bookID,
            final IDBActionCompleteListener dbActionCompleteListener)
    {
        boolean success = false;
        final int deletedRows;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try
        {
            String whereClause = "UserID=? AND highlightID=?";
            String[] whereArgs = {String.valueOf(userID), String.valueOf(hightlightVO.getLocalID())};

            // Rows are matched on the local highlight ID, not on ugcID.
            deletedRows = sqliteDataBase.delete("Highlight", whereClause, whereArgs);

            // The listener is called only when a row was removed. A null listener then throws, and
            // success stays false. Deleting nothing still returns true.
            if (deletedRows > 0)
            {
                dbActionCompleteListener.shouldRefreshPage();
            }
            success = true;
        } catch (Exception e)
        {
        } finally
        {
            closeDatabase();
        }
        return success;
    }


    /**
     * This method inserts pen marker data into DB
     *
     * @param vo , userID , bookID
     * @return row ID of the inserted row, -1 on error
     */
    public long addPenMarkers(PentoolVO vo, long userID, long bookID)
    {
        SQLiteDatabase sqliteDataBase = openDatabase();
        long result = -1L;
        try
        {
            ContentValues insertValues = new ContentValues();
            insertValues.put("pageID", vo.getPageID());
            insertValues.put("pentoolPath", vo.getpentoolData());
            insertValues.put("UserID", userID);
            insertValues.put("dateTime", vo.getDateTime());
            insertValues.put("pentoolUgcID", vo.getUGCID());
            // A new pen marker always starts unsynced, not submitted and not done, with an empty
            // lastSyncedOn.
            insertValues.put("isSynced", 0);
            insertValues.put("isPentool", vo.ismPentool() ? 1 : 0);
            insertValues.put("mode", vo.getMode());
            insertValues.put("issubmit", 0);
            insertValues.put("lastSyncedOn", "");
            insertValues.put("BookId", bookID);
            insertValues.put("createdbyme", vo.isCreatedbyME() ? 1 : 0);
            insertValues.put("folioID", vo.getFolioID());
            insertValues.put("doneClicked", 0);
            result = sqliteDataBase.insertWithOnConflict("Pentool", null, insertValues,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            closeDatabase();
        }
        return result;
    }

    public boolean updatePenmarks(long userID, String folioID, long bookID)
    {
        SQLiteDatabase sqliteDataBase = openDatabase();
        boolean result = false;
        try
        {
            // Marks every pen mark of this user on this page of the book as done, not just one.
            String query = "UPDATE Pentool SET doneClicked=1" + " WHERE UserID=" + userID + " AND folioID=?"
                    + " AND bookId=" + bookID;
            sqliteDataBase.execSQL(query, new Object[]{folioID});

            result = true;
        } catch (Exception e)
        {
        } finally
        {
            closeDatabase();
        }
        return result;
    }

    /**
     * Rows are matched on pentoolUgcID and the user. The isSynced and issubmit flags go back to 0
     * on every update.
     */
    public long updatePenMarkers(PentoolVO vo, long userID)
    {
        SQLiteDatabase sqliteDataBase = openDatabase();
        long result = -1L;
        try
        {
            ContentValues insertValues = new ContentValues();
            insertValues.put("dateTime", vo.getDateTime());
            insertValues.put("pentoolUgcID", vo.getUGCID());
            insertValues.put("isSynced", 0);
            insertValues.put("mode", vo.getMode());
            insertValues.put("issubmit", 0);


            String whereClause = "pentoolUgcID=? AND UserID=?";
            String[] whereArgs = {String.valueOf(vo.getUGCID()), String.valueOf(userID)};
            result = sqliteDataBase.updateWithOnConflict("Pentool", insertValues, whereClause, whereArgs,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            closeDatabase();
        }
        return result;
    }


    public long updatePenMarkers(long userID, long localID, long ugcID)
    {
        SQLiteDatabase sqliteDataBase = openDatabase();
        long result = -1L;
        try
        {
            ContentValues insertValues = new ContentValues();
            insertValues.put("issubmit", "0");
            insertValues.put("UserID", ugcID);

            String whereclause = "pentoolID=? AND UserID=?";
            String[] whereargs = {String.valueOf(localID), String.valueOf(userID)};
            result = sqliteDataBase.updateWithOnConflict("Pentool", insertValues, whereclause, whereargs,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e)
        {
        }
        // Every Exception is caught above, so the database is closed here without a finally.
        closeDatabase();
        return result;
    }

    /**
     * This method deletes a pen marker from DB
     *
     * @param vo , userID
     * @return boolean value
     */
    public boolean deletePenMarkers(PentoolVO vo, long userID)
    {
        SQLiteDatabase sqliteDataBase = openDatabase();
        boolean success = false;
        try
        {
            // The user ID and local ID are longs concatenated into the SQL.
            String query = "DELETE from Pentool where UserID=" + userID + " and pentoolID = " + vo.getLocalID() + ";";
            sqliteDataBase.execSQL(query);
            success = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            closeDatabase();
        }
        return success;
    }

    /**
     * This method fetch a bookMark specific to the page, returns an empty
     * BookMarkVO if no bookMark found in specific to the page
     *
     * @param userID , pageFolioID , bookID
     * @return BookMarkVO
     */

    public BookMarkVO getBookMarkOnPage(long userID, String pageFolioID, long bookID)
    {
        // Bookmarks in mode 'D' are excluded. When no row matches, the caller gets a BookMarkVO
        // with default fields, never null.
        String selectQuery = "SELECT * FROM Bookmark WHERE UserID = " + userID + " AND folioID =?"
                + " AND BookId =" + bookID + " AND mode != 'D';";
        BookMarkVO bookMarkVO = new BookMarkVO();

        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;

        try
        {
            cursor = sqliteDataBase.rawQuery(selectQuery, new String[]{String.valueOf(pageFolioID)});

            if (cursor.moveToFirst())
            {
                // Each row overwrites the same VO, so with several matches the last row wins.
                do
                {
                    try
                    {
                        bookMarkVO.setLocalID(cursor.getInt(cursor.getColumnIndex("bookmarkid")));

                        bookMarkVO.setBookmarkTitle(cursor.getString(cursor.getColumnIndex("bookmarkname")));
                        // bookmarkUgcid is read as text and parsed. A non-numeric value throws and
                        // skips the remaining fields of that row, while fields already set stay.
                        bookMarkVO.setUGCID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("bookmarkUgcid"))));
                        cursor.getString(cursor.getColumnIndex("folioID"));
                        // The folioID comes from the argument, which equals the column value
                        // because of the WHERE clause.
                        bookMarkVO.setFolioID(pageFolioID);
                        bookMarkVO.setBookmarkPageID(cursor.getInt(cursor.getColumnIndex("pageID")));
                        bookMarkVO.setChapterID(cursor.getInt(cursor.getColumnIndex("bookmarkchapterid")));
                        bookMarkVO.setChaptername(cursor.getString(cursor.getColumnIndex("bookmarkchaptername")));
                        bookMarkVO.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                        bookMarkVO
                                .setDateTime(cursor.getString(cursor.getColumnIndex("bookmarkdate")));

                    } catch (Exception ex)
                    {
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }
            closeDatabase();
        }
        return bookMarkVO;
    }

    /**
     * This method fetch the Highlights specific to the page, returns an empty
     * list if no highlight found in specific to the page
     *
     * @param userID , pageFolioID , bookID
     * @return ArrayList of HighlightVO
     */
    public ArrayList<HighlightVO> getHighlighDataOnPage(long userID, String pageFolioID, long bookID)
    {
        // Only highlights with actionTaken 'Y' and a mode other than 'D' are returned, oldest
        // first by dateTime.
        String selectQuery = "SELECT * FROM Highlight WHERE UserID = " + userID + " AND folioID = ?"
                + " AND actionTaken = 'Y' AND BookId = " + bookID + " AND mode != 'D'  order by dateTime;";

        SQLiteDatabase sqliteDataBase = openDatabase();
        HighlightVO userhighlightVO = null;
        Cursor cursor = null;

        ArrayList<HighlightVO> mUserHighlight = new ArrayList<HighlightVO>();
        try
        {
            cursor = sqliteDataBase.rawQuery(selectQuery, new String[]{String.valueOf(pageFolioID)});

            if (cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        // prepareUserHighlighVO catches its own errors, so a partly filled VO is
                        // still added to the list.
                        userhighlightVO = prepareUserHighlighVO(cursor, userID);
                        mUserHighlight.add(userhighlightVO);

                    } catch (Exception ex)
                    {
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }
            closeDatabase();
        }
        return mUserHighlight;
    }

    /**
     * This method fetch all the Highlights of the loggedin user in a book,
     * returns an empty list if no highlight found
     *
     * @param userID , bookID
     * @return ArrayList of HighlightVO
     */
    public ArrayList<HighlightVO> getUserHighlighData(long userID, long bookID)
    {
        // Unlike the per-page query, this one does not filter on actionTaken.
        String selectQuery = "SELECT * FROM Highlight WHERE UserID = " + userID + " AND mode != 'D'"
                + " AND BookId = " + bookID + "  order by dateTime;";

        SQLiteDatabase sqliteDataBase = openDatabase();
        HighlightVO userhighlightVO = null;
        Cursor cursor = null;

        ArrayList<HighlightVO> mUserHighlight = new ArrayList<HighlightVO>();
        try
        {
            cursor = sqliteDataBase.rawQuery(selectQuery, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        userhighlightVO = prepareUserHighlighVO(cursor, userID);
                        mUserHighlight.add(userhighlightVO);

                    } catch (Exception ex)
                    {
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }
            closeDatabase();
        }
        return mUserHighlight;
    }


    /**
     * This method is used to prepare the highlightVO
     *
     * @param cursor,userID
     * @return HighLightVO
     */

    private HighlightVO prepareUserHighlighVO(Cursor cursor, long userID)
    {
        // Fields are filled in order. An exception in the main block stops at that field and
        // leaves the later ones at their defaults. Each JSON column has its own try, so one bad
        // column does not stop the others.
        HighlightVO userhighlightVO;
        userhighlightVO = new HighlightVO();
        try
        {
            userhighlightVO.setLocalID(cursor.getLong(cursor.getColumnIndex("highlightID")));

            String folioID = cursor.getString(cursor.getColumnIndex("folioID"));
            userhighlightVO.setFolioID(folioID);
            userhighlightVO.setPageID(cursor.getInt(cursor.getColumnIndex("pageID")));

            userhighlightVO.setStartIndex(cursor.getInt(cursor.getColumnIndex("startWordIndex")));
            userhighlightVO.setEndIndex(cursor.getInt(cursor.getColumnIndex("endWordIndex")));

            userhighlightVO.setNoteData(cursor.getString(cursor.getColumnIndex("stickyData")));
            userhighlightVO.setDateTime("" + cursor.getString(cursor.getColumnIndex("dateTime")));
            userhighlightVO.setUGCID(cursor.getLong(cursor.getColumnIndex("ugcID")));

            userhighlightVO.setY(cursor.getInt(cursor.getColumnIndex("yPosition")));
            userhighlightVO.setX(cursor.getInt(cursor.getColumnIndex("xPosition")));

            userhighlightVO.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));

            userhighlightVO.setActionTakenStatus(cursor.getString(cursor.getColumnIndex("actionTaken")));

            userhighlightVO.setHighlightedText(cursor.getString(cursor.getColumnIndex("highlightedText")));
            userhighlightVO.setNoteShared(
                    cursor.getInt(cursor.getColumnIndex("isNoteShared")) > 0);

            String color;
            if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("color"))))
            {
                color = mContext.getResources().getString(R.string.highlight_impotant_color);
            } else
            {
                color = cursor.getString(cursor.getColumnIndex("color"));
            }
            userhighlightVO.setColor(color);

            if (cursor.getInt(cursor.getColumnIndex("isSynced")) == 1)
            {
                userhighlightVO.setSyncStatus(true);
            } else
            {
                userhighlightVO.setSyncStatus(false);
            }

            if (cursor.getInt(cursor.getColumnIndex("sharedDataSyncStatus")) == 1)
            {
                userhighlightVO.setSharedDataChanged(true);
            } else
            {
                userhighlightVO.setSharedDataChanged(false);
            }

            // important is read as text. A null value throws here, and the outer catch returns the
            // VO without mode, creator, sharing or comments.
            if (cursor.getString(cursor.getColumnIndex("important")).equals("1"))
            {
                userhighlightVO.setImportant(true);
                // Important highlights always get the important colour. All others get
                // highlight_color_1, whatever the color column holds.
                userhighlightVO.setColor(mContext.getResources().getString(R.string.highlight_impotant_color));
            } else
            {
                userhighlightVO.setImportant(false);
                userhighlightVO.setColor(mContext.getResources().getString(R.string.highlight_color_1));
            }
            userhighlightVO.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            try
            {
                String createdByUserJsonData = cursor.getString(cursor
                        .getColumnIndex("createdBy"));

                // A null column becomes "[]", which JSONObject rejects, so the catch below leaves
                // no creator set.
                if (createdByUserJsonData == null)
                {
                    createdByUserJsonData = "[]";
                }

                JSONObject userObj = new JSONObject(createdByUserJsonData);
                if (userObj.length() > 0)
                {
                    UserVO userDAO = new UserVO();
                    // The UserVO is attached before its fields are set. A missing id, firstName or
                    // lastName key therefore leaves a partly filled creator on the highlight.
                    userhighlightVO.setCreatedByUserVO(userDAO);

                    userDAO.setUserID(userObj.getLong("id"));
                    userDAO.setFirstName(userObj.getString("firstName"));
                    userDAO.setLastName(userObj.getString("lastName"));
                    // The display name is "First Last", joined with one space.
                    userDAO.setDisplayName(userDAO.getFirstName() + " " + userDAO.getLastName());
                }
            } catch (Exception e)
            {
            }
            try
            {
                String sharedWithUsersJsonData = cursor.getString(cursor
                        .getColumnIndex("sharedWith"));

                // As above, "[]" is not a JSON object, so a null sharedWith throws before the
                // clear and the share list is left as it was.
                if (sharedWithUsersJsonData == null)
                {
                    sharedWithUsersJsonData = "[]";
                }

                JSONObject obj = new JSONObject(sharedWithUsersJsonData);
                JSONArray usersJObjs = obj.getJSONArray("receivers");

                // Clearing first means reading the same VO twice does not duplicate receivers.
                userhighlightVO.getUserShareColl().clear();
                for (int i = 0; i < usersJObjs.length(); i++)
                {
                    JSONObject userObj = usersJObjs.getJSONObject(i);
                    userhighlightVO.getUserShareColl().add(userObj.getInt("id"));
                }

            } catch (Exception e)
            {
            }

            try
            {
                String commentByUsersJsonData = cursor.getString(cursor
                        .getColumnIndex("commentedBy"));

                // commentedBy is parsed as an array, so "[]" yields an empty comment list.
                if (commentByUsersJsonData == null)
                {
                    commentByUsersJsonData = "[]";
                }

                JSONArray usersJObjs = new JSONArray(commentByUsersJsonData);
                userhighlightVO.getCommentVos().clear();
                for (int i = 0; i < usersJObjs.length(); i++)
                {
                    JSONObject userObj = usersJObjs.getJSONObject(i);
                    CommentsVO userCommentDAO = new CommentsVO();
                    // Keys are capitalised: Text, Date, UserID, DisplayName. A missing key stops
                    // at that comment, and the comments added before it are kept.
                    userCommentDAO.setCommentData(userObj.getString("Text"));
                    userCommentDAO.setDateTime(userObj.getString("Date"));
                    userCommentDAO.setUserID(userObj.getLong("UserID"));
                    userCommentDAO.setDisplayName(userObj.getString("DisplayName"));
                    userhighlightVO.getCommentVos().add(userCommentDAO);
                }
            } catch (Exception e)
            {
            }
        } catch (Exception ex)
        {
        }

        return userhighlightVO;
    }

    /**
     * Currently does nothing.
     *
     * @param userhighlightVO
     */
    private void setPageIDFromFolio(HighlightVO userhighlightVO)
    {

    }
}
