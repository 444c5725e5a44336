package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.Log;

import com.rentalio.database.R;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method pairs openDatabase with closeDatabase before it returns, and the cursors it
 * opens are closed in the same call.
 */
public class BookShelfDBManager  {

	/**
	 * Used only to read the label of the "all" entry in getAllBookMark.
	 */
	private Context mContext;

	/**
	 * Sets the downloaded flag of a book for a user.
	 */
	public void setBookDownloaded(long BookId, long UserId, boolean bookDownloaded) {

		SQLiteDatabase db = openDatabase();

		ContentValues UpdatedBooks = new ContentValues();
		UpdatedBooks.put("BookDownloaded", bookDownloaded);

		String whereClause = "UserID=? AND BookId=?";

		String[] args = { UserId + "", BookId + "" };

		// The result is the number of rows changed. It is 0 when no mapping row exists for this
		// user and book, because no row is created here.
		int id = db.updateWithOnConflict("UsersAndBooksMapping",
				UpdatedBooks, whereClause, args, SQLiteDatabase.CONFLICT_IGNORE);

		if (Constants.IS_DEBUG_ENABLED) {
			Log.d("TAG_DEV", id + "");
		}

		closeDatabase();
	}

	/**
	 * Sets the UGC changed status of a book for a user.
	 */
	public void setBookUgcChangedStatus(long BookId, long UserId, boolean bookUgcChangedStatus) {

		SQLiteDatabase db = openDatabase();

		ContentValues UpdatedBooks = new ContentValues();
		UpdatedBooks
				.put("BookUgcChangedStatus", bookUgcChangedStatus);

		String whereClause = "UserID=? AND BookId=?";

		String[] args = { UserId + "", BookId + "" };

		// As with the downloaded flag, a missing mapping row is not created.
		db.updateWithOnConflict("UsersAndBooksMapping", UpdatedBooks,
				whereClause, args, SQLiteDatabase.CONFLICT_IGNORE);

		closeDatabase();
	}

	/**
	 * This method is invoked to get all BookMark, grouped by chapter, with an
	 * "all" entry in front when there are any bookmarks.
	 */

	public ArrayList<UserChapterVO> getAllBookMark(long userID, long bookid) {

		Cursor cursor = null;
		String selectQuery = "";

		ArrayList<UserChapterVO> allbookmarks = new ArrayList<UserChapterVO>();

		ArrayList<BookMarkVO> allChapterBookmarks = new ArrayList<BookMarkVO>();

		try {

			SQLiteDatabase db = openDatabase();

			selectQuery = "SELECT DISTINCT bookmarkchaptername FROM Bookmark WHERE UserID="
					+ userID + " AND BookId=" + bookid
					+ " AND mode != 'D'";

			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {

				// Chapter positions start at 1 because position 0 is kept for the "all" entry
				// added after the loop.
				int postion = 1;

				do {

					UserChapterVO cVO = new UserChapterVO();

					String chaptername = cursor.getString(cursor.getColumnIndex("bookmarkchaptername"));
					cVO.setChapterName(chaptername);

					cVO.setPostion(postion);

					// This call also appends each bookmark to allChapterBookmarks, so that list
					// ends up holding every chapter's bookmarks in chapter order.
					ArrayList<BookMarkVO> mbookmark = getBookMarkByChapterID(allChapterBookmarks, chaptername, userID, bookid);

					cVO.setBookMarkList(mbookmark);

					allbookmarks.add(cVO);

					postion = postion + 1;

				} while (cursor.moveToNext());
			}

			// The "all" entry is added only when some chapter returned bookmarks. With no
			// bookmarks the result is an empty list.
			if (allChapterBookmarks.size() > 0) {

				UserChapterVO cVO = new UserChapterVO();
				cVO.setChapterName(mContext.getResources().getString(R.string.ugc_data_all));
				cVO.setPostion(0);

				cVO.setBookMarkList(allChapterBookmarks);
				allbookmarks.add(0, cVO);
			}

		} catch (Exception e) {
			// On any error, the chapters gathered so far are returned without the "all" entry,
			// since that entry is only added after the loop.
			return allbookmarks;

		} finally {

			if (cursor != null)
				cursor.close();

			closeDatabase();
		}

		return allbookmarks;
	}

	/**
	 * Returns the non-deleted bookmarks of one chapter and also appends each one to the caller's
	 * allChapterBookmarks list.
	 */
	private ArrayList<BookMarkVO> getBookMarkByChapterID(
			ArrayList<BookMarkVO> allChapterBookmarks, String chaptername,
			long userID, long bookid) {

		Cursor cursor = null;
		String selectQuery = "";

		ArrayList<BookMarkVO> allbookmarks = new ArrayList<BookMarkVO>();

		try {

			SQLiteDatabase db = openDatabase();

			selectQuery = "SELECT * FROM Bookmark WHERE UserID=" + userID
					+ " AND BookId=" + bookid
					+ " AND bookmarkchaptername = ? AND mode != 'D'";

			cursor = db.rawQuery(selectQuery, new String[] { chaptername });

			if (cursor.moveToFirst()) {
				do {
					BookMarkVO cVO = new BookMarkVO();
					cVO.setBookmarkTitle(cursor.getString(cursor.getColumnIndex("bookmarkname")));
					// The page id is always 0 in these results. The stored pageID column is not
					// read.
					cVO.setBookmarkPageID(0);

					cVO.setFolioID(cursor.getString(cursor.getColumnIndex("folioID")));

					cVO.setDateTime(cursor.getString(cursor.getColumnIndex("bookmarkdate")));

					try {
						// A null, non-numeric or out-of-int-range bookmarkUgcid falls through to
						// the catch and becomes 0.
						long ugcID = Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("bookmarkUgcid")));
						cVO.setUGCID((long) ugcID);
					} catch (Exception e) {
						cVO.setUGCID((long) 0);
					}

					cVO.setLocalID(cursor.getInt(cursor.getColumnIndex("bookmarkid")));

					allbookmarks.add(cVO);
					allChapterBookmarks.add(cVO);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			// On error, the bookmarks read so far are returned, and those same bookmarks are
			// already in the shared list.
			return allbookmarks;

		} finally {

			if (cursor != null)
				cursor.close();

			closeDatabase();
		}

		return allbookmarks;
	}
	
	public boolean isBookMarkInChapter(int ChapterID, long userID, long bookid) {

		Cursor cursor = null;
		String selectQuery = "";
		try {

			SQLiteDatabase db = openDatabase();

			selectQuery = "SELECT * FROM Bookmark WHERE UserID=" + userID
					+ " AND BookId=" + bookid
					+ " AND bookmarkchapterid = " + ChapterID
					+ " AND mode != 'D'";

			cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			// A query failure is reported as "no bookmark in this chapter".
			return false;

		} finally {

			if (cursor != null)
				cursor.close();

			closeDatabase();

		}
	}

	/**
	 * This method is invoked to add BookMark. An existing bookmark on the same
	 * page is updated instead.
	 *
	 * @return the bookmark's row id, or -1 on error
	 */
	public long addBookMark(BookMarkVO vo, long userID, long bookid) {

		long bookMarkId = 0;
		SQLiteDatabase db = openDatabase();
		boolean blRecExits = false;

		Cursor cursor = null;

		try {
			ContentValues vok = new ContentValues();

			vok.put("bookmarkname", vo.getBookmarkTitle());

			vok.put("pageID", vo.getBookmarkPageID());

			vok.put("UserID", userID);

			vok.put("bookmarkdate", vo.getDateTime());

			vok.put("bookmarkchapterid", vo.getChapterID());

			vok.put("bookmarkchaptername", vo.getChaptername());

			// A new or changed bookmark is unsynced, so getAllBookmarksForUGC picks it up.
			vok.put("isSynced", (int) 0);

			vok.put("mode", vo.getMode());

			vok.put("bookmarkUgcid", vo.getUGCID());

			vok.put("lastSyncedOn", "");

			vok.put("BookId", bookid);

			vok.put("folioID", vo.getFolioID());

			// There is at most one bookmark per user, page and book. A second add on the same page
			// updates that row instead of inserting another.
			String WHERE_CLAUSE = "UserID=? AND pageID=? AND BookId=?";

			String[] ARGS = { userID + "", vo.getBookmarkPageID() + "",
					bookid + "" };

			// Check if to insert or update
			try {
				// If this lookup throws, the cursor stays null and the code falls through to an
				// insert.
				cursor = db.rawQuery("SELECT * FROM Bookmark WHERE UserID = " + userID
						+ " AND pageID = " + vo.getBookmarkPageID()
						+ " AND BookId = " + bookid + " ;", null);

			} catch (Exception e) {

			}

			if (null != cursor) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					blRecExits = true;
					// On update, the existing row's id is returned rather than the update's row
					// count.
					bookMarkId = cursor.getLong(cursor.getColumnIndex("bookmarkid"));
				}
			}

			// update the existing row or insert a new one

			if (blRecExits) {

				db.updateWithOnConflict("Bookmark", vok,
						WHERE_CLAUSE, ARGS, SQLiteDatabase.CONFLICT_IGNORE);

			} else {

				// With CONFLICT_IGNORE, an insert blocked by a constraint returns -1.
				bookMarkId = db.insertWithOnConflict("Bookmark", null, vok,
						SQLiteDatabase.CONFLICT_IGNORE);
			}

		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}

		return bookMarkId;
	}

	/**
	 * This method is invoked to update BookMark
	 *
	 * @return the number of updated rows, or -1 on error
	 */
	public long updateBookMark(BookMarkVO vo, long userID, long bookid) {

		long id = -1;
		SQLiteDatabase db = openDatabase();

		try {

			ContentValues vok = new ContentValues();

			vok.put("bookmarkname", vo.getBookmarkTitle());

			vok.put("bookmarkdate", vo.getDateTime());

			vok.put("mode", vo.getMode());

			// Resetting isSynced puts the edited bookmark back into the set that
			// getAllBookmarksForUGC returns.
			vok.put("isSynced", (int) 0);

			String WHERE_CLAUSE = "UserID=? AND pageID=? AND BookId=?";

			String[] ARGS = { userID + "", vo.getBookmarkPageID() + "",
					bookid + "" };

			// update

			id = db.updateWithOnConflict("Bookmark", vok,
					WHERE_CLAUSE, ARGS, SQLiteDatabase.CONFLICT_IGNORE);

		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.d("BookMaark", e.getMessage());
			}
			return -1;
		} finally {

			closeDatabase();
		}

		return id;
	}

	/**
	 * This method is invoked to delete BookMark
	 */
	public boolean deleteBookMark(BookMarkVO vo, long userID, long bookid) {

		SQLiteDatabase db = openDatabase();
		boolean blnStatus = true;

		try {

			String whereClause = "DELETE from Bookmark where UserID=" + userID
					+ " and pageID = " + vo.getBookmarkPageID()
					+ " and BookId = " + bookid + ";";

			// This removes the row outright rather than marking its mode 'D', so the row no longer
			// appears in any query here, including the unsynced one.
			db.execSQL(whereClause);

		} catch (Exception e) {
			return false;
		} finally {

			closeDatabase();
		}

		return blnStatus;
	}

	/**
	 * This method is invoked to delete BookMark; the given id is matched
	 * against the page id.
	 */
	public boolean deleteBookMark(int chapterID, long userID, long bookid) {

		SQLiteDatabase db = openDatabase();

		boolean blnStatus = true;

		try {

			String whereClause = "DELETE from Bookmark where UserID=" + userID
					+ " and pageID = " + chapterID
					+ " and BookId = " + bookid + ";";

			db.execSQL(whereClause);

		} catch (Exception e) {
			return false;
		} finally {

			closeDatabase();
		}

		return blnStatus;
	}

	/**
	 * This method is invoked to get all non synced Pen tool items
	 */
	public ArrayList<PentoolVO> getNonSyncedPenCollections(long userID, long bookid) {
		Cursor cursor = null;
		ArrayList<PentoolVO> mPentoolVo = new ArrayList<PentoolVO>();
		String selectQuery = "";
		try {
			SQLiteDatabase db = openDatabase();
			selectQuery = "SELECT * FROM Pentool WHERE UserID = " + userID
					+ " AND BookId = " + bookid + " AND doneClicked = 0 ";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					PentoolVO pentoolVO = preparePentoolVO(cursor);
					// Rows whose createdbyme is not 0 keep the object's default for this flag.
					if (pentoolVO != null && cursor
							.getInt(cursor
									.getColumnIndex("createdbyme")) == 0) {
						pentoolVO.setCreatedbyME(false);
					}
					// Rows that preparePentoolVO could not read come back as null and are skipped.
					if (pentoolVO != null)
						mPentoolVo.add(pentoolVO);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
			return mPentoolVo;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();

		}

		return mPentoolVo;
	}

	/**
	 * This method is invoked to get the pen tool items on a page that are not
	 * marked deleted
	 */
	public ArrayList<PentoolVO> getMarkersOnPage(long userID, String folioID,
			long bookid) {
		Cursor cursor = null;
		ArrayList<PentoolVO> mPentoolVo = new ArrayList<PentoolVO>();
		String selectQuery = "";
		try {
			SQLiteDatabase db = openDatabase();
			selectQuery = "SELECT * FROM Pentool WHERE UserID = " + userID
					+ " AND folioID = ?"
					+ " AND BookId = " + bookid + " AND mode != 'D';";

			cursor = db.rawQuery(selectQuery, new String[] { folioID });
			if (cursor.moveToFirst()) {
				do {
					PentoolVO pentoolVO = preparePentoolVO(cursor);
					if (pentoolVO != null && cursor
							.getInt(cursor
									.getColumnIndex("createdbyme")) == 0) {
						pentoolVO.setCreatedbyME(false);
					}
					if (pentoolVO != null)
						mPentoolVo.add(pentoolVO);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			return mPentoolVo;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}

		return mPentoolVo;
	}

	public ArrayList<PentoolVO> getProtractorOnPage(long userID,
			String folioID, long bookid) {
		Cursor cursor = null;
		ArrayList<PentoolVO> mPentoolVo = new ArrayList<PentoolVO>();
		String selectQuery = "";
		try {
			SQLiteDatabase db = openDatabase();
			selectQuery = "SELECT * FROM Pentool WHERE UserID = " + userID
					+ " AND folioID = ?"
					+ " AND BookId = " + bookid + " AND mode != 'D'; ANDisPentool 0";

			cursor = db.rawQuery(selectQuery, new String[] { folioID });
			if (cursor.moveToFirst()) {
				do {
					PentoolVO pentoolVO = preparePentoolVO(cursor);
					if (pentoolVO != null && cursor
							.getInt(cursor
									.getColumnIndex("createdbyme")) == 0) {
						pentoolVO.setCreatedbyME(false);
					}
					if (pentoolVO != null)
						mPentoolVo.add(pentoolVO);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			return mPentoolVo;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}

		return mPentoolVo;
	}

	/**
	 * Builds a PentoolVO from the current cursor row. It returns null if any column is missing or
	 * cannot be read.
	 */
	private PentoolVO preparePentoolVO(Cursor cursor) {

		PentoolVO pentoolVO = new PentoolVO();
		try {
			String xmlPentoolPath = Utils.unescapeString(cursor.getString(cursor
					.getColumnIndex("pentoolPath")));

			// This never returns null. Malformed path JSON gives an object without style or
			// points, and the row fields below are still filled.
			PentoolVO pentoolCollVO = convertToPentoolCollObj(xmlPentoolPath);

			pentoolCollVO.setLocalID(cursor.getInt(cursor
					.getColumnIndex("pentoolID")));

			String folioID = cursor.getString(cursor
					.getColumnIndex("folioID"));

			pentoolCollVO.setFolioID(folioID);

			pentoolCollVO
					.setPageId((cursor.getInt(cursor
							.getColumnIndex("pageID"))) + "");
			pentoolCollVO.setDateTime(cursor.getString(cursor
					.getColumnIndex("dateTime")));
			pentoolCollVO.setUgcID(Utils.Donullcheck(cursor.getString(cursor
					.getColumnIndex("pentoolUgcID"))));

			pentoolCollVO.setMode(cursor.getString(cursor
					.getColumnIndex("mode")));
			// The issubmit check below overwrites this value, so the submitted flag follows
			// issubmit.
			pentoolCollVO.setIsSubmitted(cursor.getInt(cursor
					.getColumnIndex("createdbyme")) == 1);

			pentoolCollVO.setmPentool(cursor.getInt(cursor
					.getColumnIndex("isPentool")) == 1);
			if (cursor.getInt(cursor.getColumnIndex("isSynced")) == 1) {
				pentoolCollVO.setSyncStatus(true);
			} else {
				pentoolCollVO.setSyncStatus(false);
			}

			if (cursor.getInt(cursor.getColumnIndex("issubmit")) == 1) {
				pentoolCollVO.setIsSubmitted(true);
			} else {
				pentoolCollVO.setIsSubmitted(false);
			}

			if (cursor.getInt(cursor.getColumnIndex("isPentool")) == 1) {
				pentoolCollVO.setmPentool(true);
			} else {
				pentoolCollVO.setmPentool(false);
			}

			pentoolVO = pentoolCollVO;

		} catch (Exception e) {
			// Callers treat null as "skip this row".
			pentoolVO = null;
		}

		return pentoolVO;

	}

	private PentoolVO convertToPentoolCollObj(String xmlPentoolPath) {

		PentoolVO pentoolVO = new PentoolVO();

		try {

			// LineWidth, PathPoints and LineStyle are required. If any is missing, or the text is
			// not JSON, no setter runs. LineColor and toolData are optional and become "" when
			// absent.
			JSONObject PentoolJsonObj = new JSONObject(xmlPentoolPath);

			int LineWidth = PentoolJsonObj.getInt("LineWidth");
			String LineColor = PentoolJsonObj.optString("LineColor");
			JSONArray PathPoints = PentoolJsonObj.getJSONArray("PathPoints");
			int LineStyle = PentoolJsonObj.getInt("LineStyle");

			pentoolVO.setmToolData(PentoolJsonObj.optString("toolData"));
			pentoolVO.setColor(LineColor);
			pentoolVO.setThickness(LineWidth);
			pentoolVO.setStyle(LineStyle);
			pentoolVO.setPointarray(setPointsFromJson(pentoolVO, PathPoints));

		} catch (Exception e) {

			e.printStackTrace();
		}

		return pentoolVO;
	}

	private ArrayList<Point> setPointsFromJson(PentoolVO pentoolVO,
			JSONArray Jsonarray) {

		ArrayList<Point> allpoints = new ArrayList<Point>();

		try {

			// A malformed point stops the loop, and the points before it are kept. For example,
			// [{"x":1,"y":2},{"x":3}] yields one point.
			for (int i = 0; i < Jsonarray.length(); i++) {

				JSONObject obj = (JSONObject) Jsonarray.get(i);

				Point tmppoint = new Point();
				tmppoint.x = obj.getInt("x");
				tmppoint.y = obj.getInt("y");

				allpoints.add(tmppoint);
			}

		} catch (Exception e) {

		}

		return allpoints;
	}

	/**
	 * Builds one JSON entry per unsynced bookmark of this user and book.
	 */
	public JSONArray getAllBookmarksForUGC(long userID, long bookID) {

		JSONArray ggc = new JSONArray();
		SQLiteDatabase db = openDatabase();
		Cursor cursor = null;
		try {
			// The mode is not filtered here, so bookmarks marked 'D' are included and carry their
			// status.
			String selectAllBookmarksQuery = "SELECT * FROM Bookmark WHERE UserID=" + userID
					+ " AND BookId=" + bookID + " AND isSynced=0";

			cursor = db.rawQuery(selectAllBookmarksQuery, null);
			if (cursor.moveToFirst()) {
				do {
					String strStatus = getStatus(cursor.getString(cursor.getColumnIndex("mode")));

					JSONObject metadata = new JSONObject();
					metadata.put("ChapterName", cursor.getString(cursor.getColumnIndex("bookmarkchaptername")));
					metadata.put(
							"ChapterId",
							Utils.Donullcheck(cursor.getString(cursor
									.getColumnIndex("bookmarkchapterid"))));

					JSONObject data = new JSONObject();

					data.put("id", cursor.getString(cursor
							.getColumnIndex("bookmarkUgcid")));
					data.put("localId", cursor.getString(cursor
							.getColumnIndex("bookmarkid")));

					// pageId is sent as a number, while the other ids are sent as strings from the
					// cursor.
					int nPageId = (cursor.getInt(cursor
							.getColumnIndex("pageID")));
					data.put("pageId", nPageId);
					data.put("folioID", cursor.getString(cursor
							.getColumnIndex("folioID")));
					data.put("type", "4");
					data.put("ugcData", cursor.getString(cursor
							.getColumnIndex("bookmarkname")));
					data.put("createdOn", cursor.getString(cursor
							.getColumnIndex("bookmarkdate")));
					data.put("status", strStatus);
					// The metadata is sent as an escaped string value, not as a nested object.
					data.put("metadata", Utils.escapeString(metadata.toString()));

					ggc.put(data);

				} while (cursor.moveToNext());
			}
		} catch (JSONException jsonException) {

			// On any error, the entries built so far are returned.
			return ggc;
		} catch (Exception exception) {
			return ggc;
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}

		return ggc;
	}

}
