package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.rentalio.database.R;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfDBManager 
{
	private Context mContext;

	/**
	 * @category json data
	 * @param metaData :(IN) metadata of the object
	 * @return value :(RET) row id
	 */
	@SuppressWarnings("unused")
	private long updateHighlightFromUGCData(IUser iUser, String localID,String ugcID,
			String ugcData,
			String createdOn, 
			String metaData, 
			String status,
			String isImportant,
			String lastSyncedOn,long bookID, String folioID) throws UnsupportedEncodingException, JSONException{
		long rowID=-1;
		// isRecordExist opens and closes the database itself, so the existence check runs before
		// this method opens the handle it writes with.
		boolean flag =isRecordExist(iUser.getUserID(),ugcID,"2");
		SQLiteDatabase sqliteDataBase = openDatabase();
		String selection = null;
		String[] selectionArgs=null;
		ContentValues insertValues=new ContentValues();
		// Row values and the update selection are only filled for NEW and UPDATE. DELETE matches
		// on ugcID alone and needs neither.
		if(status.equalsIgnoreCase("NEW")||
				status.equalsIgnoreCase("UPDATE")){

			insertValues.put("pageID", 0);
			insertValues.put("ugcID", ugcID);
			insertValues.put("BookId", bookID);
			insertValues.put("folioID", folioID);

			if(!TextUtils.isEmpty(ugcData)){
				// ugcData arrives URL-encoded. For example, "%7B%22x%22%3A5%7D" decodes to {"x":5}
				// before parsing. A '+' decodes to a space.
				String strUGCdata=URLDecoder.decode(ugcData, "UTF-8");
				JSONObject jsonUGCdata=new JSONObject(strUGCdata);
				// An empty object {} stores zero positions, empty text and an empty comment array
				// instead of blank strings.
				if(jsonUGCdata.length()>0){
					insertValues.put("xPosition", getJSONValueIfFound(jsonUGCdata, "x"));
					insertValues.put("yPosition", getJSONValueIfFound(jsonUGCdata, "y"));
					insertValues.put("stickyData", getJSONValueIfFound(jsonUGCdata, "Text"));
					insertValues.put("commentedBy", getJSONValueIfFound(jsonUGCdata, "Comments"));
				}else{
					insertValues.put("xPosition", 0);
					insertValues.put("yPosition", 0);
					insertValues.put("stickyData", "");
					insertValues.put("commentedBy", new JSONArray().toString());
				}
			}

			insertValues.put("isSynced", 1);
			insertValues.put("lastSyncedOn", lastSyncedOn);

			JSONObject jsonObj = null;
			String strCreatedOn=null;

			if(metaData!=null && metaData.length()>0){

				String strMetadata=URLDecoder.decode(metaData, "UTF-8");
				jsonObj=new JSONObject(strMetadata);
			}
			// A createdOn inside the metadata takes precedence over the createdOn parameter.
			if(jsonObj != null && jsonObj.has("createdOn")){
				strCreatedOn=jsonObj.getString("createdOn");
			}
			else{
				strCreatedOn=createdOn;
			}
			insertValues.put("dateTime", strCreatedOn);

			insertValues.put("chapterName", getJSONValueIfFound(jsonObj, "ChapterName"));
			insertValues.put("highlightedText", getJSONValueIfFound(jsonObj, "HighlightedText"));
			insertValues.put("startWordIndex", getJSONValueIfFound(jsonObj, "StartWordIndex"));
			insertValues.put("endWordIndex", getJSONValueIfFound(jsonObj, "EndWordIndex"));
			insertValues.put("important", getJSONValueIfFound(jsonObj, "IsImportant"));
			// When the metadata has no color, isImportant "Y" selects the important color
			// resource. Otherwise the empty metadata value is stored. A color present in the
			// metadata is replaced by highlight_color_1.
			if(getJSONValueIfFound(jsonObj, "color").equalsIgnoreCase("")){
				if(isImportant.equalsIgnoreCase("Y")){
					// Needs mContext to be non-null before this method runs.
					insertValues.put("color", mContext.getResources().getString(R.string.highlight_impotant_color));
				}else{
					insertValues.put("color", getJSONValueIfFound(jsonObj, "color"));
				}
			}else{
				insertValues.put("color", mContext.getResources().getString(R.string.highlight_color_1));
			}

			selection = "ugcID=? AND UserID=?";
			selectionArgs = new String[] { ugcID, String.valueOf(iUser.getUserID()) };

		}
		// An existing row is deleted for DELETE or updated with mode "M" for any other status. A
		// missing row is inserted with mode "N", except for DELETE, which does nothing. DELETE
		// leaves rowID at -1.
		if(flag){
			if(status.equalsIgnoreCase("DELETE")){
				String query="DELETE FROM Highlight WHERE ugcID=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
			}
			else{
				insertValues.put("mode", "M");
				// The update returns the number of rows changed, while the insert below returns a
				// row id or -1. Callers get either meaning back from the same method.
				rowID = sqliteDataBase.updateWithOnConflict("Highlight", insertValues,selection, selectionArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		else if(!status.equalsIgnoreCase("DELETE")){
			insertValues.put("UserID", iUser.getUserID());
			insertValues.put("ugcID", ugcID);
			insertValues.put("mode", "N");
			insertValues.put("actionTaken", "Y");
			// Only inserted rows get the owner, the sharing fields and actionTaken. Updates keep
			// the values already stored.
			insertValues.put("createdBy", BookShelfDBManager.createdByUserIDJsonData(iUser));
			insertValues.put("sharedWith", "");
			insertValues.put("sharedDataSyncStatus", 1);
			rowID = sqliteDataBase.insertWithOnConflict("Highlight", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
		}
		closeDatabase();
		return rowID;
	}

	/**
	 * @param jsonObj
	 * @category Get the value from JSON <b>(if found)</b>
	 * @param index
	 * @return
	 * @throws JSONException
	 */
	private String getJSONValueIfFound(JSONObject jsonObj, String index) throws JSONException{
		String returnValue = "";
		if(jsonObj != null && index != null){
			if(jsonObj.has(index)){
				returnValue = jsonObj.getString(index);
			}
		}
		return returnValue;
	}  

	/**
	 * This Method is used to get a boolean response if a particular record is present in the database or not 
	 * @param userID :(IN) - user ID for checking
	 * @param ugcID :(IN) - ugcID corresponding to current update
	 * @param ugcType :(IN) - 2 for highlight,3 for pentool,4 for bookmark,5 for activity user input,6 for protractor
	 * @return
	 */
	private boolean isRecordExist(long userID, String ugcID, String ugcType) {
		boolean result = false;
		SQLiteDatabase sqliteDataBase = openDatabase();
		Cursor cursor = null;
		// The userID is formatted directly into the SQL text, while ugcID is bound as the single
		// "?" argument.
		String query = "SELECT * FROM %1$s WHERE %2$s=%3$s AND %4$s=?";

		try {
			// Types "3" and "6" both look in Pentool by pentoolUgcID. An unlisted type leaves the
			// template unformatted, the query then fails, and the result is false.
			if(ugcType.equalsIgnoreCase("4")){
				query = String.format(query, "Bookmark",
						"UserID",
						userID, 
						"bookmarkUgcid");
			}else if(ugcType.equalsIgnoreCase("3")){
				query = String.format(query, "Pentool",
						"UserID",
						userID, 
						"pentoolUgcID");
			}else if(ugcType.equalsIgnoreCase("5")){
				query = String.format(query, "ActivityUserInput",
						"UserID",
						userID, 
						"linkID");
			}else if(ugcType.equalsIgnoreCase("2")){
				query = String.format(query, "Highlight",
						"UserID",
						userID, 
						"ugcID");
			}else if(ugcType.equalsIgnoreCase("6")){
				query = String.format(query, "Pentool",
						"UserID",
						userID, 
						"pentoolUgcID");
			}

			cursor = sqliteDataBase.rawQuery(query, new String[] { ugcID });
			// An empty cursor means no match.
			if(cursor.moveToFirst()){
				result = true;
			}
		} catch (Exception e) {
			// a failed lookup is treated as "not found"
			return result;
		}finally{
			if(cursor != null){
				cursor.close();
			}
			closeDatabase();
		}
		return result;
	}

	/**
	 * Stores a pen tool mark received as UGC data
	 * @param userID
	 * @param localID
	 * @param ugcID
	 * @param ugcData
	 * @param createdOn
	 * @param metaData
	 * @param status
	 * @param lastSyncedOn
	 * @param issubmitted
	 * @param bookID
	 * @param folioID
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws JSONException 
	 */
	@SuppressWarnings("unused")
	private long updatePentoolFromUGCData(long userID, String localID,String ugcID,
			String ugcData,
			String createdOn, 
			String metaData, 
			String status,
			String lastSyncedOn, boolean issubmitted, long bookID, String folioID) throws UnsupportedEncodingException, JSONException{
		long rowID;
		// The check runs before openDatabase for the same reason as in the highlight method.
		boolean flag =isRecordExist(userID,ugcID,"3");
		SQLiteDatabase sqliteDataBase = openDatabase();
		String selection = null;
		String[] selectionArgs=null;
		ContentValues insertValues=new ContentValues();

		if(status.equalsIgnoreCase("NEW")||
				status.equalsIgnoreCase("UPDATE")){
			insertValues.put("pageID", 0);
			insertValues.put("dateTime", createdOn);
			insertValues.put("isSynced", 1);
			insertValues.put("lastSyncedOn", lastSyncedOn);
			insertValues.put("createdbyme", 1);
			insertValues.put("isPentool", 1);
			insertValues.put("issubmit", (issubmitted==true)?1:0);
			insertValues.put("BookId", bookID);
			insertValues.put("folioID", folioID);
			// The raw metaData string is stored as the path, without URL decoding.
			insertValues.put("pentoolPath", metaData);

			selection = "pentoolUgcID=? AND UserID=?";
			selectionArgs = new String[] { ugcID, String.valueOf(userID) };

		}
		// DELETE on an existing row returns 1 whether or not a row was removed. An update returns
		// the affected row count, and an insert returns a row id or -1.
		if(flag){
			if(status.equalsIgnoreCase("DELETE")){
				String query="DELETE FROM Pentool WHERE pentoolUgcID=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
				rowID=1;
			}else{
				insertValues.put("mode", "M");
				rowID = sqliteDataBase.updateWithOnConflict("Pentool", insertValues,selection, selectionArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		else{
			insertValues.put("UserID", userID);
			insertValues.put("pentoolUgcID", ugcID);
			insertValues.put("issubmit", (issubmitted==true)?1:0);
			insertValues.put("mode", "N");
			insertValues.put("createdbyme", 1); 
			insertValues.put("isPentool", 1);
			insertValues.put("doneClicked", 0); 
			rowID = sqliteDataBase.insertWithOnConflict("Pentool", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
		}
		closeDatabase();
		return rowID;
	}

	/**
	 * Stores a protractor received as UGC data
	 * @param userID
	 * @param localID
	 * @param ugcID
	 * @param ugcData
	 * @param createdOn
	 * @param metaData
	 * @param status
	 * @param lastSyncedOn
	 * @param issubmitted
	 * @param bookID
	 * @param folioID
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws JSONException 
	 */
	@SuppressWarnings("unused")
	private long updateProtractorFromUGCData(long userID, String localID,String ugcID,
			String ugcData,
			String createdOn, 
			String metaData, 
			String status,
			String lastSyncedOn, boolean issubmitted, long bookID, String folioID) throws UnsupportedEncodingException, JSONException{
		long rowID;
		// Protractors share the Pentool table and the existence check with pen tool marks. They
		// differ only by isPentool 0.
		boolean flag =isRecordExist(userID,ugcID,"6");
		SQLiteDatabase sqliteDataBase = openDatabase();
		String selection = null;
		String[] selectionArgs=null;
		ContentValues insertValues=new ContentValues();

		if(status.equalsIgnoreCase("NEW")||
				status.equalsIgnoreCase("UPDATE")){
			insertValues.put("pageID", 0);
			insertValues.put("dateTime", createdOn);
			insertValues.put("isSynced", 1);
			insertValues.put("lastSyncedOn", lastSyncedOn);
			insertValues.put("createdbyme", 1);
			// isPentool 0 marks this row as a protractor rather than a pen tool stroke.
			insertValues.put("isPentool", 0);
			insertValues.put("issubmit", (issubmitted==true)?1:0);
			insertValues.put("BookId", bookID);
			insertValues.put("folioID", folioID);
			insertValues.put("pentoolPath", metaData);

			selection = "pentoolUgcID=? AND UserID=?";
			selectionArgs = new String[] { ugcID, String.valueOf(userID) };

		}
		if(flag){
			if(status.equalsIgnoreCase("DELETE")){
				String query="DELETE FROM Pentool WHERE pentoolUgcID=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
				rowID=1;
			}else{
				insertValues.put("mode", "M");
				rowID = sqliteDataBase.updateWithOnConflict("Pentool", insertValues,selection, selectionArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		else{
			insertValues.put("UserID", userID);
			insertValues.put("pentoolUgcID", ugcID);
			insertValues.put("issubmit", (issubmitted==true)?1:0);
			insertValues.put("mode", "N");
			insertValues.put("createdbyme", 1); 
			insertValues.put("isPentool", 0);
			insertValues.put("doneClicked", 0); 
			rowID = sqliteDataBase.insertWithOnConflict("Pentool", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
		}
		closeDatabase();
		return rowID;
	}
	/**
	 * Method to insert new bookmark in the database
	 * @param userID
	 * @param localID
	 * @param ugcID
	 * @param ugcData
	 * @param createdOn
	 * @param metaData
	 * @param status
	 * @param lastSyncedOn
	 * @param bookID
	 * @param folioID
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws JSONException 
	 */
	@SuppressWarnings("unused")
	private long updateBookmarkFromUGCData(long userID, String localID,String ugcID,
			String ugcData,
			String createdOn, 
			String metaData, 
			String status,
			String lastSyncedOn, long bookID, String folioID) throws UnsupportedEncodingException, JSONException 
			{
		long rowID;
		boolean flag =isRecordExist(userID,ugcID,"4");
		SQLiteDatabase sqliteDataBase = openDatabase();
		String selection = null;
		String[] selectionArgs=null;
		ContentValues insertValues=new ContentValues();

		if(status.equalsIgnoreCase("NEW")||
				status.equalsIgnoreCase("UPDATE")){
			// pageID is set to the folio id here, not 0 as in the other tables.
			insertValues.put("pageID", folioID);
			// The bookmark name is stored as received, without URL decoding.
			insertValues.put("bookmarkname", ugcData);
			insertValues.put("bookmarkdate", createdOn);
			insertValues.put("BookId", bookID);
			insertValues.put("folioID", folioID);

			insertValues.put("isSynced", 1);
			insertValues.put("lastSyncedOn", lastSyncedOn);
			JSONObject jsonObj=null;
			if(metaData!=null && metaData.length()>0){
				String strMetadata=URLDecoder.decode(metaData, "UTF-8");
				jsonObj=new JSONObject(strMetadata);
			}
			insertValues.put("bookmarkchapterid", getJSONValueIfFound(jsonObj, "ChapterId"));
			insertValues.put("bookmarkchaptername", getJSONValueIfFound(jsonObj, "ChapterName"));

			selection = "bookmarkUgcid=? AND UserID=?";
			selectionArgs = new String[] { ugcID, String.valueOf(userID) };

		}
		if(flag){
			if(status.equalsIgnoreCase("DELETE")){
				String query="DELETE FROM Bookmark WHERE bookmarkUgcid=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
				rowID=1;
			}else{
				insertValues.put("mode", "M");
				 rowID = sqliteDataBase.updateWithOnConflict("Bookmark", insertValues,selection, selectionArgs,
						SQLiteDatabase.CONFLICT_IGNORE);

			}
		}
		else{
			insertValues.put("UserID", userID);
			insertValues.put("bookmarkUgcid", ugcID);
			insertValues.put("mode", "N"); 
			rowID = sqliteDataBase.insertWithOnConflict("Bookmark", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
		}

		closeDatabase();
		return rowID;
			}

	/**
	 * Method to insert new ugc for fft in database
	 * @param userID
	 * @param localID
	 * @param ugcID
	 * @param ugcData
	 * @param createdOn
	 * @param metaData
	 * @param status
	 * @param lastSyncedOn
	 * @param isSubmitted
	 * @param bookID
	 * @param folioID
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws JSONException 
	 */
	@SuppressWarnings("unused")
	private long updateFFTFromUGCData(long userID, String localID,String ugcID,
			String ugcData,
			String createdOn, 
			String metaData, 
			String status,
			String lastSyncedOn, boolean isSubmitted,long bookID, String folioID) throws UnsupportedEncodingException, JSONException{
		long rowID;
		
		// Metadata is parsed first because the record key, LinkID, comes from it and not from
		// ugcID.
		JSONObject jsonObj=null;
		if(metaData!=null && metaData.length()>0){
		String strMetadata=URLDecoder.decode(metaData, "UTF-8");
		jsonObj=new JSONObject(strMetadata);
		// a reviewed input is no longer treated as submitted
		if(jsonObj.has("Review")){
			// optBoolean returns false for a missing or non-boolean value, so only an explicit
			// true clears the submitted flag.
			boolean isReviewed = jsonObj.optBoolean("Review");
			if(isReviewed){
				isSubmitted = false;
			}
		}
		}
		
		// Without metadata, the lookup and the stored linkID both use "" from getJSONValueIfFound.
		boolean flag =isRecordExist(userID,getJSONValueIfFound(jsonObj, "LinkID"),"5");
		SQLiteDatabase sqliteDataBase = openDatabase();
		String selection = null;
		String[] selectionArgs=null;
		ContentValues insertValues=new ContentValues();

		if(status.equalsIgnoreCase("NEW")||
				status.equalsIgnoreCase("UPDATE")){
			insertValues.put("userinput", ugcData);
			insertValues.put("dateTime", createdOn);
			insertValues.put("BookId", bookID);
			insertValues.put("folioID", folioID);
			insertValues.put("linkID", getJSONValueIfFound(jsonObj, "LinkID"));
			insertValues.put("isSynced", 1);
			insertValues.put("lastSyncedOn", lastSyncedOn);
			insertValues.put("issubmit", (isSubmitted==true)?1:0);
			

			selection = "linkID=? AND UserID=?";
			selectionArgs = new String[] {getJSONValueIfFound(jsonObj, "LinkID"), String.valueOf(userID) };


		}
		if(flag){
			if(status.equalsIgnoreCase("DELETE")){
				// The delete matches on the ugcid column, while existence and update match on
				// linkID and UserID.
				String query="DELETE FROM ActivityUserInput WHERE ugcid=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
				rowID=1;
			}else{
				insertValues.put("mode", "M");
				rowID = sqliteDataBase.updateWithOnConflict("ActivityUserInput", insertValues,selection, selectionArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		else{
			insertValues.put("UserID", userID);
			insertValues.put("ugcid", ugcID);
			insertValues.put("mode", "N");
			// pageID is only written on insert. Updates keep the stored value.
			insertValues.put("pageID", 0); 
			rowID = sqliteDataBase.insertWithOnConflict("ActivityUserInput", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
		}
		closeDatabase();
		return rowID;
	}
	
	 /**
     * This method performs the updation of collaboration data from server to the HighLight Table 
     * @param userID User ID
     * @param fetchCollabDataVos
     * @param bookID
     * @return
     */
    public boolean updateCollabDataFromServer(long userID, ArrayList<FecthCollaborationDataVO> fetchCollabDataVos, long bookID){
         SQLiteDatabase sqliteDataBase = openDatabase();
         String selection = null;
         String[] selectionArgs=null;
         boolean blReturn = false;
         try {
            for(FecthCollaborationDataVO fetchCollabDataVo : fetchCollabDataVos){
            	// The check runs inside the loop, once per item, after this method has already
            	// opened the database.
            	boolean flag =isRecordExist(userID,fetchCollabDataVo.getUGCID(),"2");
                 ContentValues insertValues=new ContentValues();
                 if(fetchCollabDataVo.getStatus().equalsIgnoreCase("NEW")||
                     fetchCollabDataVo.getStatus().equalsIgnoreCase("UPDATE")){
                      insertValues.put("pageID", fetchCollabDataVo.getPageID());
                      insertValues.put("createdBy", fetchCollabDataVo.getCreatedBy());
                      insertValues.put("isSynced", 1);
                      insertValues.put("lastSyncedOn", fetchCollabDataVo.getTimestamp());
                      insertValues.put("important", fetchCollabDataVo.getImportant());
                      insertValues.put("actionTaken", fetchCollabDataVo.getActionTaken());
                      insertValues.put("BookId", bookID);
                      insertValues.put("folioID", fetchCollabDataVo.getFolioID());
                      // A decode or parse failure is logged and skips the remaining JSON-derived
                      // fields. The row is still written with the values already put.
                      try {
                    	  if(!TextUtils.isEmpty(fetchCollabDataVo.getUGCData())){
                    		  String strUGCdata=URLDecoder.decode(fetchCollabDataVo.getUGCData(), "UTF-8");
                    		  JSONObject jsonUGCdata=new JSONObject(strUGCdata);
                    		 
                    		  if(jsonUGCdata.length()>0){
                    			  insertValues.put("xPosition", getJSONValueIfFound(jsonUGCdata, "x"));
                                  insertValues.put("yPosition", getJSONValueIfFound(jsonUGCdata, "y"));
                                  insertValues.put("stickyData", getJSONValueIfFound(jsonUGCdata, "Text"));
                                  insertValues.put("commentedBy", getJSONValueIfFound(jsonUGCdata, "Comments"));
                    		  }else{
                    			  insertValues.put("xPosition", 0);
                                  insertValues.put("yPosition", 0);
                                  insertValues.put("stickyData", "");
                                  insertValues.put("commentedBy", new JSONArray().toString());
                                  // An empty UGC object overrides the actionTaken value taken from
                                  // the server with "Y".
                                  insertValues.put("actionTaken", "Y");
                    		  }
                    	  }
						JSONObject jsonObj = null;
						if(fetchCollabDataVo.getMetaData() != null &&
								fetchCollabDataVo.getMetaData().length() > 0){

							String strMetadata = URLDecoder.decode(fetchCollabDataVo.getMetaData(), 
									"UTF-8");
							jsonObj = new JSONObject(strMetadata);
						}

						try {
							// A createdOn in the metadata wins, otherwise the item timestamp is
							// used.
							insertValues.put("dateTime",
									jsonObj != null && jsonObj.has("createdOn") 
									? jsonObj.getString("createdOn")
											: fetchCollabDataVo.getTimestamp());

							insertValues.put("chapterName", getJSONValueIfFound(jsonObj, "ChapterName"));
							insertValues.put("highlightedText", getJSONValueIfFound(jsonObj, "HighlightedText"));
							insertValues.put("startWordIndex", getJSONValueIfFound(jsonObj, "StartWordIndex"));
							insertValues.put("endWordIndex", getJSONValueIfFound(jsonObj, "EndWordIndex"));
							// IsImportant from the metadata replaces the important value set from
							// the item above, even when it is "".
							insertValues.put("important", getJSONValueIfFound(jsonObj, "IsImportant"));
						} catch (JSONException e) {
							Log.e("TAG", " msg: " + e.getMessage());
						}
                      } catch (UnsupportedEncodingException e) {
                    	  	Log.e("TAG", " msg: " + e.getMessage());
						} catch (JSONException e) {
							Log.e("TAG", " msg: " + e.getMessage());
						}
                      selection = "ugcID=? AND UserID=?";
                      selectionArgs = new String[] { fetchCollabDataVo.getUGCID(), String.valueOf(userID) };
                 }
                 if(flag){
                      if(fetchCollabDataVo.getStatus().equalsIgnoreCase("DELETE")){
                           String query="DELETE FROM Highlight WHERE ugcID=?";
                           sqliteDataBase.execSQL(query, new Object[] { fetchCollabDataVo.getUGCID() });
                      }else{
                           insertValues.put("mode", "M");
                           sqliteDataBase.updateWithOnConflict("Highlight", insertValues,selection, selectionArgs,
                               SQLiteDatabase.CONFLICT_IGNORE);
                      }
                 }
                 else{
                      insertValues.put("UserID", userID);
                      insertValues.put("ugcID", fetchCollabDataVo.getUGCID());
                      insertValues.put("mode", "N");
                      insertValues.put("sharedWith", "");
                      // Rows from the server start with sharedDataSyncStatus 0, whereas the
                      // single-highlight path uses 1.
                      insertValues.put("sharedDataSyncStatus", 0);
                      sqliteDataBase.insertWithOnConflict("Highlight", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
                 }
            }//end of for loop
            blReturn = true;
       }catch (Exception e) {
            if(Constants.IS_DEBUG_ENABLED){
                 e.printStackTrace();
            }
       }
        
         closeDatabase();
         return blReturn;
    }
}
