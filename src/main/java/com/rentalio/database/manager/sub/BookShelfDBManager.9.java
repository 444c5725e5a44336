package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.database.handler.BookShelfDBHandler;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the Pentool, ActivityUserInput, Highlight and PageTracking rows of one user and
 * book. Each method opens the database with openDatabase() and ends with closeDatabase().
 */
public class BookShelfDBManager {
  private Context mContext;
  private BookShelfDBHandler mBbObject;


  /**
   * Update downloaded data for teacher page Table
   * ===============when teacher receive shared data====================
   * 
   * @param teacherAnnotationVos
   * @return
   */
  public boolean updateAnnotationDataFromServer(long userID, ArrayList<FetchTeacherAnnotationVO> teacherAnnotationVos, long bookID) {
    boolean blReturn = false;
    try {
      for (FetchTeacherAnnotationVO teacherAnnotationVo : teacherAnnotationVos) {
        // Type "3" goes to the Pentool table and "5" to ActivityUserInput. Any other type is
        // skipped. A null type throws, which ends the loop and returns false.
        if (teacherAnnotationVo.getType().equalsIgnoreCase("3")) { // if
                                                                   // its
                                                                   // pentool
                                                                   // related
          updatePentoolDataFromServerForAnnotation(userID, teacherAnnotationVo, bookID);
        } else if (teacherAnnotationVo.getType().equalsIgnoreCase("5")) { // if
                                                                          // its
                                                                          // fft
                                                                          // related
          updateFFTDataFromServerForAnnotation(userID, teacherAnnotationVo, bookID);
        }
      }
      // True only when every item was handled without an exception. A failure partway leaves the
      // earlier items already written.
      blReturn = true;
    } catch (Exception e) {
      if (Constants.IS_DEBUG_ENABLED) {
        e.printStackTrace();
      }
    }
    return blReturn;
  }
  /**
   * internal method will updated the pentool from activated annotation
   * 
   * @param userID
   * @param teacherAnnotationVo
   * @return
   */
  private long updatePentoolDataFromServerForAnnotation(long userID, FetchTeacherAnnotationVO teacherAnnotationVo, long bookID) {
    long rowID = -1;
    // Picks the branch below. An existing row is updated, or deleted when the server status is
    // DELETE. A missing row is inserted unless its status is DELETE, in which case nothing happens
    // and -1 is returned.
    boolean recordExists = isRecordExist(userID, teacherAnnotationVo.getUGCID(), "3");
    SQLiteDatabase sqliteDataBase = openDatabase();
    ContentValues insertValues = new ContentValues();
    insertValues.put("pageID", teacherAnnotationVo.getPageID());
    insertValues.put("folioID", teacherAnnotationVo.getFolioID());
    insertValues.put("pentoolUgcID", teacherAnnotationVo.getUGCID());
    insertValues.put("UserID", userID);
    // Server data counts as synced. lastSyncedOn carries the server timestamp that
    // getLastSyncedDateTime later reads.
    insertValues.put("isSynced", 1);
    insertValues.put("lastSyncedOn", teacherAnnotationVo.getTimestamp());
    // Set to 1 only when the server reports this same user as the creator.
    insertValues.put("createdbyme", (((userID == teacherAnnotationVo.getCreatedByID()) ? 1 : 0)));
    insertValues.put("pentoolPath", teacherAnnotationVo.getMetaData());
    insertValues.put("BookId", bookID);
    String whereClause = "pentoolUgcID=? AND UserID=?";
    String[] whereArgs = { teacherAnnotationVo.getUGCID(), String.valueOf(userID) };
    if (recordExists) {
      if (teacherAnnotationVo.getStatus().equalsIgnoreCase("DELETE")) {
        sqliteDataBase.delete("Pentool", whereClause, whereArgs);
      } else {
        insertValues.put("mode", "M");// Update mode
        // updateWithOnConflict returns the number of rows changed, not a row ID. So here rowID is
        // a count, e.g. 1, while the insert branch returns the new row ID, or -1 when the insert
        // is ignored.
        rowID = sqliteDataBase.updateWithOnConflict("Pentool", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
      }
    } else {
      if (!teacherAnnotationVo.getStatus().equalsIgnoreCase("DELETE")) {
        // Set only on insert, so an update keeps the row's original dateTime.
        insertValues.put("dateTime", teacherAnnotationVo.getTimestamp()); // last
                                                                          // modified
                                                                          // time
        insertValues.put("mode", "N");// Add normal mode
        // Pen marks arriving from the server are stored as submitted. The FFT path below stores 0
        // instead.
        insertValues.put("issubmit", 1);
        rowID = sqliteDataBase.insertWithOnConflict("Pentool", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
      }
    }
    closeDatabase();
    return rowID;
  }
  /**
   * internal method will updated the fft from activated annotation
   * 
   * @param userID
   * @param teacherAnnotationVo
   * @return
   */
  private long updateFFTDataFromServerForAnnotation(long userID, FetchTeacherAnnotationVO teacherAnnotationVo, long bookID) {
    long rowID = -1;
    boolean recordExists = isRecordExist(userID, teacherAnnotationVo.getUGCID(), "5");
    SQLiteDatabase sqliteDataBase = openDatabase();
    ContentValues insertValues = new ContentValues();
    insertValues.put("pageID", teacherAnnotationVo.getPageID());
    insertValues.put("folioID", teacherAnnotationVo.getFolioID());
    insertValues.put("userinput", teacherAnnotationVo.getUGCData());
    insertValues.put("dateTime", teacherAnnotationVo.getTimestamp());
    insertValues.put("ugcid", teacherAnnotationVo.getUGCID());
    insertValues.put("isSynced", 1);
    insertValues.put("lastSyncedOn", teacherAnnotationVo.getTimestamp());
    insertValues.put("createdbyme", (((userID == teacherAnnotationVo.getCreatedByID()) ? 1 : 0)));
    insertValues.put("BookId", bookID);
    JSONObject jsonObj = null;
    try {
      // Metadata is URL-encoded JSON. Null or empty metadata leaves jsonObj null.
      if (teacherAnnotationVo.getMetaData() != null && teacherAnnotationVo.getMetaData().length() > 0) {
        String strMetadata = URLDecoder.decode(teacherAnnotationVo.getMetaData(), "UTF-8");
        jsonObj = new JSONObject(strMetadata);
      }
      // If decoding or parsing fails, linkID is never put. An update then leaves the stored linkID
      // unchanged, and an insert gets the column default.
      insertValues.put("linkID", getJSONValueIfFound(jsonObj, "LinkID"));
    } catch (UnsupportedEncodingException | JSONException e) {}
    String whereClause = "ugcid=? AND UserID=?";
    String[] whereArgs = { teacherAnnotationVo.getUGCID(), String.valueOf(userID) };
    if (recordExists) {
      if (teacherAnnotationVo.getStatus().equalsIgnoreCase("DELETE")) {
        sqliteDataBase.delete("ActivityUserInput", whereClause, whereArgs);
      } else {
        insertValues.put("mode", "M");// Update mode
        // An update from the server always clears the submitted flag for this input.
        insertValues.put("issubmit", 0);
        rowID = sqliteDataBase.updateWithOnConflict("ActivityUserInput", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
      }
    } else {
      if (!teacherAnnotationVo.getStatus().equalsIgnoreCase("DELETE")) {
        // UserID is put only on insert. On update the where clause already matches it.
        insertValues.put("UserID", userID);
        insertValues.put("mode", "N");// Add normal mode
        insertValues.put("issubmit", 0);
        rowID = sqliteDataBase.insertWithOnConflict("ActivityUserInput", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
      }
    }
    closeDatabase();
    return rowID;
  }
  /**
   * This method will create the user Json Data
   * 
   * @param iUser
   * @return
   */
  public static String createdByUserIDJsonData(IUser iUser) {
    // On success the result is a JSON object such as
    // {"id":..,"firstName":..,"lastName":..,"userName":..}. If building fails, the string "[]" is
    // returned instead.
    String createdByUserJsonData = "[]";
    try {
      JSONObject userJObj = new JSONObject();
      userJObj.put("id", iUser.getUserID());
      userJObj.put("firstName", iUser.getFirstName());
      userJObj.put("lastName", iUser.getLastName());
      userJObj.put("userName", iUser.getDisplayName());
      createdByUserJsonData = userJObj.toString();
    } catch (Exception e) {}
    return createdByUserJsonData;
  }
  /**
   * This method will create comment by users Json Data
   * 
   * @return
   */
  private String getCommenByUsersJsonData(HighlightVO vo) {
    // An empty comment list also yields "[]". A failure partway returns "[]" rather than the
    // entries built so far.
    String CommentbyUsersJsonData = "[]";
    try {
      JSONArray usersJObjs = new JSONArray();
      for (CommentsVO commentDAO : vo.getCommentVos()) {
        JSONObject userJObj = new JSONObject();
        userJObj.put("UserID", commentDAO.getUserID());
        userJObj.put("DisplayName", commentDAO.getDisplayName());
        userJObj.put("Text", commentDAO.getCommentData());
        userJObj.put("Date", commentDAO.getDateTime());
        usersJObjs.put(userJObj);
      }
      CommentbyUsersJsonData = usersJObjs.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return CommentbyUsersJsonData;
  }
  /**
   * This method will create the user Json Data
   * 
   * @return
   */
  private String getSharedWithUsersJsonData(HighlightVO highlightVO) {
    // Result shape for shared users 7 and 9: {"receivers":[{"id":7},{"id":9}]}. obj is created
    // before anything can throw, so toString() at the end always has an object, at worst {}.
    JSONObject obj = null;
    try {
      obj = new JSONObject();
      JSONArray usersJObjs = new JSONArray();
      for (Integer integer : highlightVO.getUserShareColl()) {
        JSONObject userJObj = new JSONObject();
        userJObj.put("id", integer.intValue());
        usersJObjs.put(userJObj);
      }
      obj.put("receivers", usersJObjs);
    } catch (Exception e) {}
    return obj.toString();
  }
  /**
   * This is will return pages from the PageTracking
   * 
   * @param userID
   * @return
   */
  public ArrayList<PageTrackingVO> getAnalayticsTrackingPages(long userID, long bookID) {
    // Holds the handler's monitor for the whole read, including closing the cursor and the
    // database.
    synchronized (mBbObject) {
      ArrayList<PageTrackingVO> totalpages = new ArrayList<PageTrackingVO>();
      Cursor cursor = null;
      // userID and bookID are longs, so they are concatenated straight into the SQL.
      String sql = "SELECT * FROM " + "PageTracking" + " WHERE " + "userID" + " = " + userID + " AND " + "BookId" + " = " + bookID;
      try {
        cursor = openDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
          do {
            PageTrackingVO pageVO = new PageTrackingVO();
            pageVO.setPageID(cursor.getInt(cursor.getColumnIndex("pageID")));
            pageVO.setDisplayNum(cursor.getString(cursor.getColumnIndex("folioID")));
            pageVO.setDateTime(cursor.getString(cursor.getColumnIndex("lastSyncedOn")));
            pageVO.setmChapterID(cursor.getString(cursor.getColumnIndex("ChapterID")));
            pageVO.setmChapterName(cursor.getString(cursor.getColumnIndex("ChapterName")));
            // The "" prefix turns a null column into the text "null".
            pageVO.setmOpenTimeStamp("" + cursor.getString(cursor.getColumnIndex("OpenTimeStamp")));
            pageVO.setTimeSpent(cursor.getString(cursor.getColumnIndex("timeSpent")));
            pageVO.setResourcesOpened(getResourcesOpened(cursor.getString(cursor.getColumnIndex("resource"))));
            pageVO.setTotalImpHighlightDeleted(cursor.getInt(cursor.getColumnIndex("impHighLightDeletedCount")));
            pageVO.setTotalNormalHighlightDeleted(cursor.getInt(cursor.getColumnIndex("normalHighLightDeleteCount")));
            pageVO.setTotalImpHightlightCreated(cursor.getInt(cursor.getColumnIndex("impHighlightCreatedCount")));
            pageVO.setTotalImpHighlightsShared(cursor.getInt(cursor.getColumnIndex("imphighlightSharedCount")));
            pageVO.setTotalImpHighlightsReceived(cursor.getInt(cursor.getColumnIndex("imphighlightReceivedCount")));
            pageVO.setTotalNormalHightlightCreated(cursor.getInt(cursor.getColumnIndex("normHighlightCreatedCount")));
            pageVO.setTotalHighlightsShared(cursor.getInt(cursor.getColumnIndex("highlightSharedCount")));
            pageVO.setTotalHighlightsReceived(cursor.getInt(cursor.getColumnIndex("highlightReceivedCount")));
            pageVO.setTotalNotesCreated(cursor.getInt(cursor.getColumnIndex("noteCreatedCount")));
            pageVO.setTotalNotesShared(cursor.getInt(cursor.getColumnIndex("noteSharedCount")));
            pageVO.setTotalNotesDeleted(cursor.getInt(cursor.getColumnIndex("noteDeletedCount")));
            pageVO.setTotalNotesReceived(cursor.getInt(cursor.getColumnIndex("noteReceivedCount")));
            totalpages.add(pageVO);
          } while (cursor.moveToNext());
        }
      } catch (Exception e) {
        // On failure, the pages read so far are returned. The finally block still closes the
        // cursor and the database.
        return totalpages;
      }
      finally {
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }
        closeDatabase();
      }
      return totalpages;
    }
  }
  /**
   * This will return the list of resources opened on a tracked page
   * 
   * @param string
   * @return
   */
  private ArrayList<LinkVO> getResourcesOpened(String string) {
    ArrayList<LinkVO> resources = new ArrayList<LinkVO>();
    try {
      // The column holds {"resources":[...]}. A JSONException in any entry stops parsing and
      // returns the entries collected up to that point.
      JSONArray jsonArray = new JSONObject(string).getJSONArray("resources");
      for (int i = 0; i < jsonArray.length(); i++) {
        LinkVO linkvo = new LinkVO(mContext);
        JSONObject obj = jsonArray.getJSONObject(i);
        // Resources of category ACTIVITY_INJECTION are left out of the result. The title is stored
        // through setUrl.
        if (!obj.getString("category").equalsIgnoreCase(LinkVO.LinkType.ACTIVITY_INJECTION.toString())) {
          linkvo.setLinkID(obj.getLong("id"));
          linkvo.setResourceViewMode(obj.getString("type"));
          linkvo.setType(obj.getString("category"));
          linkvo.setUrl(obj.getString("title"));
          resources.add(linkvo);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return resources;
  }
  /**
   * if item is not in DB insert it ,if item is already exist in DB update it
   * 
   * @param linkVo
   * @return always 0
   */
  public long manupulateFIBToDB(LinkVO linkVo, long userID, long bookID) {
    try {
      String check = "SELECT * FROM " + "ActivityUserInput" + " WHERE " + "linkID" + " = " + linkVo.getLinkID() + " AND " + "UserID" + " = "
          + userID + " AND " + "BookId" + " = " + bookID + " ;";
      ContentValues insertValues = new ContentValues();
      insertValues.put("linkID", linkVo.getLinkID());
      insertValues.put("userinput", linkVo.getUserAnswer());
      insertValues.put("dateTime", linkVo.getDateTime());
      insertValues.put("ugcid", linkVo.getUGCID());
      insertValues.put("isSynced", (linkVo.getSyncStatus() ? 1 : 0));
      insertValues.put("mode", linkVo.getMode());
      insertValues.put("UserID", userID);
      insertValues.put("pageID", linkVo.getPageID());
      insertValues.put("BookId", bookID);
      insertValues.put("issubmit", 0);
      insertValues.put("folioID", linkVo.getFolioID());
      Cursor cursor = null;
      SQLiteDatabase database = openDatabase();
      try {
        cursor = database.rawQuery(check, null);
        int numberOfRows = cursor.getCount();
        // A new row is inserted only when the answer is non-empty. An existing row is updated even
        // with an empty answer. A null answer throws and returns 0.
        if (numberOfRows <= 0) {
          if (!linkVo.getUserAnswer().isEmpty()) {
            database.insert("ActivityUserInput", null, insertValues);
          }
        } else {
          // Updates every row matching linkID, UserID and BookId, the same keys as the check query
          // above.
          database.update("ActivityUserInput", insertValues, "" + "linkID" + " = ? AND " + "UserID" + " = ? AND " + "BookId" + " = ?",
              new String[] { "" + linkVo.getLinkID(), "" + userID, "" + bookID });
        }
      } catch (Exception e) {
        return 0L;
      }
      finally {
        if (cursor != null) {
          cursor.close();
        }
        closeDatabase();
      }
    } catch (Exception e) {}
    return 0L;
  }
  /**
   * This method returns the latest sync time stamp for particular user for
   * particular book
   * 
   * @param userID
   * @param bookID
   * @return
   */
  public String getLastSyncedDateTime(long userID, long bookID) {
    // Each table gives its newest lastSyncedOn for this user and book. The newest across all
    // tables wins. If no table has a value, an empty string is returned.
    String[] tables = { "Bookmark", "Highlight", "Pentool",
        "ActivityUserInput" };
    String lastSyncDateTime = "";
    SQLiteDatabase sqlDB = openDatabase();
    Cursor cursor = null;
    // Not reset per table. A table with no rows re-compares the previous value, and an equal date
    // keeps lastSyncDateTime as it was.
    String tempDateTime = null;
    try {
      for (int i = 0; i < tables.length; i++) {
        String query = "SELECT lastSyncedOn FROM " + tables[i] + " WHERE UserID = " + userID + " AND BookId = " + bookID
            + " ORDER BY DATETIME(lastSyncedOn) DESC LIMIT 1";
        // close the cursor of the previous table before querying the next one
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }
        cursor = sqlDB.rawQuery(query, null);
        if (cursor.moveToFirst()) {
          tempDateTime = cursor.getString(cursor.getColumnIndex("lastSyncedOn"));
        }
        if (tempDateTime != null && tempDateTime.length() > 0) {
          if (lastSyncDateTime != null && lastSyncDateTime.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both strings must match yyyy-MM-dd HH:mm:ss. A parse failure ends the loop and
            // returns the newest value found so far.
            Date date1 = format.parse(lastSyncDateTime);
            Date date2 = format.parse(tempDateTime);
            if (date1.compareTo(date2) <= 0) {
              lastSyncDateTime = tempDateTime;
            }
          } else {
            lastSyncDateTime = tempDateTime;
          }
        }
      }
    } catch (Exception ex) {
      if (Constants.IS_DEBUG_ENABLED) {
        ex.printStackTrace();
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      closeDatabase();
    }
    return lastSyncDateTime;
  }
  /**
   * This method set is submit 1 for Pentool and FIB
   * 
   * @param userID
   * @param bookID
   * @return
   */
  public boolean updateIsSubmitted(long userID, long bookID) {
    boolean z = false;
    // The two updates run in order. If the Pentool update fails, false is returned and
    // ActivityUserInput is not touched.
    String sql = " update " + "Pentool" + " SET issubmit=1 where UserID= " + userID + " AND BookId= " + bookID;
    String sqlFIB = " update " + "ActivityUserInput" + " SET issubmit=1 where UserID= " + userID + " AND BookId= " + bookID;
    SQLiteDatabase database = openDatabase();
    SQLiteStatement stmt;
    try {
      stmt = database.compileStatement(sql);
      if (stmt != null) {
        stmt.execute();
      }
    } catch (SQLiteException ex) {
      if (Constants.IS_DEBUG_ENABLED) {
        ex.printStackTrace();
      }
      return z;
    }
    try {
      stmt = database.compileStatement(sqlFIB);
      if (stmt != null) {
        stmt.execute();
      }
    } catch (SQLiteException ex) {
      if (Constants.IS_DEBUG_ENABLED) {
        ex.printStackTrace();
      }
      return z;
    } finally {
      closeDatabase();
    }
    return true;
  }
  /**
   * This method sets issubmit to 1 for synced Pentool and FIB records
   * 
   * @param userID
   * @param bookID
   * @return
   */
  public boolean updateSubmittedAnnotation(long userID, long bookID) {
    boolean z = false;
    // Unlike updateIsSubmitted, only rows already synced (isSynced=1) are marked submitted.
    String sql = "UPDATE Pentool SET issubmit=1 WHERE UserID=" + userID + " AND BookId=" + bookID + " AND isSynced=1";
    String sqlFIB = "UPDATE ActivityUserInput SET issubmit=1 WHERE UserID=" + userID + " AND BookId=" + bookID + " AND isSynced=1";
    SQLiteDatabase database = openDatabase();
    SQLiteStatement stmt;
    try {
      stmt = database.compileStatement(sql);
      if (stmt != null) {
        stmt.execute();
      }
    } catch (SQLiteException ex) {
      if (Constants.IS_DEBUG_ENABLED) {
        ex.printStackTrace();
      }
      return z;
    }
    try {
      stmt = database.compileStatement(sqlFIB);
      if (stmt != null) {
        stmt.execute();
      }
    } catch (SQLiteException ex) {
      if (Constants.IS_DEBUG_ENABLED) {
        ex.printStackTrace();
      }
      return z;
    } finally {
      closeDatabase();
    }
    return true;
  }
  /**
   * This method returns number of shared with me notes
   * 
   * @param userID
   * @param bookID
   * @return
   */
  public int getNewNoteShareData(long userID, long bookID) {
    Cursor cursor = null;
    int newNoteShareCount = 0;
    try {
      // COUNT always returns exactly one row, so the loop below runs once. Rows whose actionTaken
      // is NULL fail the != comparison in SQL and are not counted.
      String query = "SELECT COUNT(actionTaken)" + " FROM " + "Highlight" + " WHERE " + "UserID" + "=" + userID + " AND " + "BookId" + "="
          + bookID + " AND actionTaken != 'Y';";
      cursor = openDatabase().rawQuery(query, null);
      if (cursor.moveToFirst()) {
        do {
          try {
            newNoteShareCount = Integer.parseInt(cursor.getString(0));
          } catch (Exception ex) {}
        } while (cursor.moveToNext());
      }
    } catch (Exception ex) {
      return newNoteShareCount;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return newNoteShareCount;
  }
  /**
   * This method used for update action taken in Highlights
   * 
   * @param ugcID
   * @param status
   * @param userID
   * @return
   */
  public boolean updateActionTakenForHighlights(long ugcID, String status, long userID) {
    // "y" (any case) stores the status in actionTaken. "r" deletes the highlight row instead. Both
    // are limited to this user's row with the given ugcID.
    String query = "";
    if (status.equalsIgnoreCase("y")) {
      query = " UPDATE " + "Highlight" + " SET " + "actionTaken" + "='" + status + "' WHERE " + "ugcID" + "= " + ugcID + " AND " + "UserID"
          + "= " + userID + ";";
    } else if (status.equalsIgnoreCase("r")) {
      query = "DELETE FROM " + "Highlight" + " WHERE " + "UserID" + "=" + userID + " AND " + "ugcID" + " = " + ugcID + ";";
    }
    try {
      SQLiteStatement stmt = openDatabase().compileStatement(query);
      if (stmt != null) {
        stmt.execute();
      }
    } catch (SQLiteException ex) {
      if (Constants.IS_DEBUG_ENABLED) {
        ex.printStackTrace();
      }
      return false;
    } finally {
      closeDatabase();
    }
    return true;
  }
  /**
   * This method update sharedDataSyncStatus in Highlight Table
   * 
   * @param ugcIDs
   * @return
   */
  public boolean updateHighlightAfterCollabs(ArrayList<Long> ugcIDs) {
    boolean z = false;
    StringBuilder sbUgcIDs = new StringBuilder();
    String strSubString = "";
    // IDs are joined for the IN list, e.g. [12, 34] gives "12,34". The update is not limited to
    // one user. An empty list runs no query and still returns true.
    for (Long ugcID : ugcIDs) {
      sbUgcIDs.append(ugcID + ",");
    }
    if (sbUgcIDs.length() > 0) {
      strSubString = sbUgcIDs.substring(0, sbUgcIDs.length() - 1).trim();
    }
    if (!strSubString.equals("")) {
      String query = " UPDATE " + "Highlight" + " SET " + "sharedDataSyncStatus" + " = 1 WHERE " + "ugcID" + " in(" + strSubString + ");";
      try {
        SQLiteStatement stmt = openDatabase().compileStatement(query);
        if (stmt != null) {
          stmt.execute();
        }
      } catch (SQLiteException ex) {
        if (Constants.IS_DEBUG_ENABLED) {
          ex.printStackTrace();
        }
        return z;
      } finally {
        closeDatabase();
      }
    }
    return true;
  }
  /**
   * database method, checks if new Pentool annotation exists or not
   * 
   * @param user
   * @return
   */
  public boolean isPenMarksAvailableForSyn(IUser user, long bookID) {
    Cursor cursor = null;
    // True when at least one unsynced pen mark for this user and book exists whose mode is not
    // 'D'.
    String check = "SELECT * " + "FROM " + "Pentool" + " WHERE " + "isSynced" + " = 0  AND " + "UserID" + " = " + user.getUserID() + " AND "
        + "BookId" + " = " + bookID + " AND " + "mode" + " != 'D'";
    try {
      cursor = openDatabase().rawQuery(check, null);
      if (cursor.moveToFirst()) {
        return true;
      } else {
        return false;
      }
    } catch (Exception ex) {
      return false;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      closeDatabase();
    }
  }
}
