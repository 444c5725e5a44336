/*
 * Stores and reads an e-reader's data in SQLite through one shared DatabaseHelper. Book metadata,
 * table of contents, spine, media overlays, resources, glossary and search text are written under
 * a book id, which insertBookInfo returns and isBookInited lets a caller check by path. Bookmarks,
 * highlights and notes carry a mode ('N', 'M' or 'D') and an isSynced flag: the getAll...ForUGC
 * methods gather unsynced rows as JSON, updateServerIDForUGCData writes server ids back, the two
 * ...FromServer methods merge rows fetched from a server, and deleteMarkedUGCData drops synced
 * deletions. Highlight rows keep creator, share receivers and comments as JSON text, built and
 * parsed by the helpers here, and page-tracking counts are upserted per page.
 */
package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.rentalio.epubreader.ICallBacks.IDBActionCompleteListener;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.ConversionUtils;
import com.rentalio.epubreader.Utility.FileUtil;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.epubreader.datamodel.ChapterOverlay;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.epubreader.datamodel.GlossaryVO;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.PageTrackingVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.epubreader.datamodel.SearchItemVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database Manager is responsible to manage database transactions.
 * 
 */
public class DatabaseManager implements Constants {

	/*
	 * Tag for debugging
	 */
	private static final String TAG = "InitBook";

	/*
	 * Instance of Database manager.
	 */
	private static DatabaseManager mManager;

	/*
	 * Instance of Database helper.
	 */
	private DatabaseHelper dbObject;
	/*
	 * Instance of context.
	 */
	Context mContext;

	/**
	 * private Constructor
	 * 
	 * @param context
	 */
	private DatabaseManager(Context context) {
		// Keeps the context and builds the helper, then calls getDBObject(1) once; an
		// SQLiteException from that call is only printed, so the manager is still created and
		// later calls open the database through the helper again.
		this.mContext = context;
		dbObject = new DatabaseHelper(mContext);
		try {
			dbObject.getDBObject(1);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the single instance on the first call only; the context passed on any later call is
	 * ignored and the first one is kept for the life of the process.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (mManager == null) {
			mManager = new DatabaseManager(context);
		}
		return mManager;
	}

	/**
	 * To insert book information.
	 * 
	 * @param bookInfo
	 *            BookInfo object
	 * 
	 * @return long
	 */
	public synchronized long insertBookInfo(BookInfo bookInfo) {

		// getBookType() must be non-null because name() is called on it; the stored name is what
		// getBookInfo later compares against "EPUB", "TEXT" and "HTML".
		SQLiteDatabase db = dbObject.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("book_type", bookInfo.getBookType().name());
		// A null title is stored as an empty string, while the other text fields are stored as
		// given, including null.
		values.put("book_title", (bookInfo.getTitle() == null ? "" : bookInfo
				.getTitle()));
		values.put("book_author", bookInfo.getAuthor());
		values.put("book_publisher", bookInfo.getPublisher());
		values.put("book_isbn", bookInfo.getIsbn());
		values.put("book_language", bookInfo.getLanguage());
		values.put("book_image", bookInfo.getCoverImg());
		values.put("book_path", bookInfo.getPath());
		// insertOrThrow raises an SQLException instead of returning -1, so any value returned here
		// is a real row id, which callers pass as bookId to the chapter, spine, overlay and search
		// inserts.
		long bookId = db.insertOrThrow("BOOK", null, values);

		db.close();
		return bookId;
	}

	/**
	 * To get book information from database.
	 * 
	 * @param bookPath
	 *            path of book.
	 * 
	 * @return BookInfo object
	 */
	public BookInfo getBookInfo(String bookPath) {
		String[] from = { "_id", "book_type", "book_title", "book_author",
				"book_publisher", "book_isbn", "book_language", "book_image", "book_path" };
		SQLiteDatabase db = dbObject.getReadableDatabase();
		Cursor cursor = db.query("BOOK", from, "book_path=?",
				new String[] { bookPath }, null, null, null);
		// When no row has this path the method returns an empty BookInfo rather than null, and
		// only the first matching row is read when several share a path.
		BookInfo book = new BookInfo();

		if (cursor.moveToFirst()) {

			long _id = cursor.getLong(cursor.getColumnIndex("_id"));
			String title = cursor.getString(cursor.getColumnIndex("book_title"));
			String author = cursor
					.getString(cursor.getColumnIndex("book_author"));
			String publisher = cursor.getString(cursor
					.getColumnIndex("book_publisher"));
			String isbn = cursor.getString(cursor.getColumnIndex("book_isbn"));
			String language = cursor.getString(cursor
					.getColumnIndex("book_language"));
			byte[] coverImg = cursor.getBlob(cursor
					.getColumnIndex("book_image"));
			String path = cursor.getString(cursor.getColumnIndex("book_path"));

			book.setId(_id);
			book.setTitle(title);
			book.setAuthor(author);
			book.setPublisher(publisher);
			book.setIsbn(isbn);
			book.setLanguage(language);
			// The stored cover bytes are passed through FileUtil.resizingByteArrayImage with 120
			// and 160 before being set, so the object holds the resized bytes, not the raw blob.
			book.setCoverImg(FileUtil.resizingByteArrayImage(coverImg, 120, 160));
			book.setPath(path);

			// A stored type other than the three known names leaves the book type as the new
			// BookInfo had it; this method sets nothing in that case.
			String bookType = cursor.getString(cursor
					.getColumnIndex("book_type"));
			if ("EPUB".equals(bookType)) {
				book.setBookType(BookInfo.BOOK_TYPE.EPUB);
			} else if ("TEXT".equals(bookType)) {
				book.setBookType(BookInfo.BOOK_TYPE.TEXT);
			} else if ("HTML".equals(bookType)) {
				book.setBookType(BookInfo.BOOK_TYPE.HTML);
			}
		}

		cursor.close();
		db.close();
		return book;
	}

	/**
	 * To check if book is already stored into database.
	 * 
	 * @param bookPath
	 *            path of book
	 * @return true if book is already stored in database,false otherwise.
	 */
	public boolean isBookInited(String bookPath) {
		SQLiteDatabase db = dbObject.getReadableDatabase();
		// A null projection fetches every column just to test whether any row exists; only
		// moveToFirst is used for the answer.
		Cursor cursor = db.query("BOOK", null, "book_path=?",
				new String[] { bookPath }, null, null, null);
		boolean isExist = false;

		if (cursor.moveToFirst()) {
			isExist = true;
		}

		// Logs at error level on every call, including when the book is found, with the row count
		// for the path.
		Log.e(TAG, "isBookInited: " + isExist + ",count:" + cursor.getCount());
		cursor.close();
		db.close();
		return isExist;
	}

	/**
	 * To insert chapter overlay information.
	 * 
	 * @param toc
	 *            table of contents
	 * @param bookId
	 *            id of book
	 * 
	 */
	public synchronized void insertChapterOverlay(TableOfContent toc,
			long bookId) {
		// Only chapters whose overlaySequence is non-null produce rows; each id in that sequence
		// is looked up in the chapter's overlayInfo map and written as one Overlay row, so rows go
		// in sequence order and carry the chapter idref.
		ArrayList<TableOfContent.Chapter> chapterList = toc.getChapterList();
		TableOfContent.Chapter chapter = null;
		SQLiteDatabase db = dbObject.getWritableDatabase();
		for (int i = 0; i < chapterList.size(); i++) {
			chapter = chapterList.get(i);
			if (chapter.overlaySequence != null) {
				for (int j = 0; j < chapter.overlaySequence.size(); j++) {
					ChapterOverlay overlay = chapter.overlayInfo.get(chapter.overlaySequence
							.get(j));
					ContentValues values = new ContentValues();
					values.put("overlay_book_id", bookId);
					values.put("overlay_chapter_idref", chapter.getIdref());
					values.put("overlay_parid", overlay.getParId());
					values.put("overlay_text", overlay.getText());
					values.put("overlay_audio", overlay.getAudio());
					values.put("overlay_clipstart", overlay.getClipBegin());
					values.put("overlay_clipend", overlay.getClipEnd());
					db.insertOrThrow("Overlay", null, values);
				}

			}

		}

		db.close();
	}

	/**
	 * To insert table of contents into database.
	 * 
	 * @param toc
	 *            table of contents
	 * @param bookId
	 *            id of book
	 * 
	 */
	public synchronized void insertTableOfContents(TableOfContent toc,
			long bookId) {
		// Writes one TOC row per chapter in list order; the title is joined onto an empty string,
		// so a null title is stored as the text "null" rather than as SQL NULL.
		ArrayList<TableOfContent.Chapter> chapterList = toc.getChapterList();
		TableOfContent.Chapter chapter = null;
		SQLiteDatabase db = dbObject.getWritableDatabase();
		for (int i = 0; i < chapterList.size(); i++) {
			chapter = chapterList.get(i);
			ContentValues values = new ContentValues();
			values.put("toc_book_id", bookId);
			values.put("toc_seq", chapter.getSeq());
			values.put("toc_title", "" + chapter.getTitle());
			values.put("toc_url", chapter.getUrl());
			values.put("toc_anchor", chapter.getAnchor());
			values.put("toc_overlaypath", chapter.getOverlayPath());
			values.put("toc_idref", chapter.getIdref());
			values.put("toc_header", chapter.header);
			db.insertOrThrow("TOC", null, values);
		}
		db.close();
	}

	/**
	 * Opens and closes a writable database for each resource in turn, and stores the book id in
	 * the bm_book_id column; an empty list writes nothing.
	 */
	public synchronized void insertResources(ArrayList<ResourceVO> resources,
			long bookInfo) {
		for (ResourceVO bVO : resources) {
			SQLiteDatabase db = dbObject.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("bm_book_id", bookInfo);

			values.put("resources_type", bVO.getType());
			values.put("resources_caption", bVO.getCaption());
			values.put("resources_href", bVO.getHref());

			db.insertOrThrow("Resources", null, values);
			db.close();
		}

	}
	
	/**
	 * Like insertResources, each glossary entry gets its own open, insert and close, with the book
	 * id kept in bm_book_id; an insert failure throws and stops the remaining entries.
	 */
	public synchronized void insertGLossary(ArrayList<GlossaryVO> glossarys,
			long bookInfo) {
		for (GlossaryVO bVO : glossarys) {
			SQLiteDatabase db = dbObject.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("bm_book_id", bookInfo);

			values.put("glossary_id", bVO.getGlossary_id());
			values.put("term", bVO.getTerm());
			values.put("definition", bVO.getDefination());
			values.put("audio", bVO.getAudio());
			values.put("video", bVO.getVideo());
			values.put("url", bVO.getUrl());
			values.put("pronunciation", bVO.getPronouncition());
			values.put("image", bVO.getImage());
			values.put("translation", bVO.getTranslation());

			db.insertOrThrow("Glossary", null, values);
			db.close();
		}

	}
	/**
	 * To insert spine list.
	 * 
	 * @param bookInfo
	 *            BookInfo object
	 * @param bookId
	 *            book id
	 */
	public synchronized void insertSpine(BookInfo bookInfo, long bookId) {
		// For each spine id in spine order the whole manifest is scanned, and every manifest item
		// whose id equals it ignoring case gives one Spine row with that item's href. Example:
		// spine [c1, c2] and manifest [C2, c1] yield rows for c1's href and then C2's href, so
		// reading order follows the spine; work grows as spine size times manifest size.
		ArrayList<String> spineList = bookInfo.getSpineList();
		SQLiteDatabase db = dbObject.getWritableDatabase();
		for (int i = 0; i < spineList.size(); i++) {
			for (int j = 0; j < bookInfo.getManifestList().size(); j++) {
				String id = bookInfo.getManifestList().get(j).id;
				String href = bookInfo.getManifestList().get(j).href;
				String currSpine = spineList.get(i);
				if (id.equalsIgnoreCase(currSpine)) {
					ContentValues values = new ContentValues();
					values.put("toc_book_id", bookId);
					values.put("spine_url", href);
					db.insertOrThrow("Spine", null, values);
				}
			}
		}
		db.close();
	}

	public synchronized long insertHighlight(HighlightVO userHighlightVO,
			long bookID, long userID) {

		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		long rowID = -1;
		long highlightId = -1;
		try {
			ContentValues insertValues = new ContentValues();
			// chapter_id and folioID both take the folio id, so the two columns hold the same
			// value for highlights created locally.
			insertValues.put("chapter_id",
					userHighlightVO.getFolioID());// chapter_id
			insertValues.put("actionTaken",
					userHighlightVO.getActionTakenStatus());// actionTakenStatus
			// An empty lastSyncedOn marks a row never received from the server;
			// getLastSyncedDateTime sorts such rows after real timestamps.
			insertValues.put("lastSyncedOn", "");
			insertValues.put("createdBy",
					getCreatedByUserJsonData(userHighlightVO));// createdBy
			insertValues.put("isSynced", userHighlightVO.getSyncStatus() ? 1
					: 0);// isSynced
			insertValues.put("important", userHighlightVO.getIsImportant()); // important
			insertValues.put("chapter_name",
					userHighlightVO.getChapterName());// chapter_name
			insertValues.put("mode", userHighlightVO.getMode());// mode
			insertValues.put("ugcID", userHighlightVO.getUGCID());// ugcID
			insertValues.put("hl_book_id", bookID); // hl_book_id
			insertValues.put("user_id", userID); // user_id
			// New highlights start with an empty JSON array of comments, the format
			// prepareHighlight parses back into CommentsVO objects.
			insertValues.put("commentedBy", new JSONArray().toString());
			// Color is stored as empty text; getAllHighlightForUGC reads the column with getInt,
			// which turns that into 0.
			insertValues.put("color", ""); // color
			insertValues.put("start_word_id",
					userHighlightVO.getStartWordId()); // start_word_id
			insertValues
					.put("end_word_id", userHighlightVO.getEndWordId()); // end_word_id
			insertValues.put("created_date_time",
					userHighlightVO.getDateTime());

			insertValues.put("highlight_text",
					userHighlightVO.getHighlightedText()); // highlight_text
			insertValues.put("sharedWith",
					getSharedWithUsersJsonData(userHighlightVO)); // sharedWith
			insertValues
					.put("xPosition", userHighlightVO.getX());// xPosition
			insertValues.put("yPosition", userHighlightVO.getY());// yPosition
			insertValues.put("user_data",
					userHighlightVO.getNoteData());// user_data
			insertValues.put("folioID", userHighlightVO.getFolioID());// folioID

			insertValues.put("isNoteShared",
					userHighlightVO.isNoteShared());
			// Zero means shared data still has to be sent; getAllNoteDataForCollabService selects
			// rows with 0 and updateHighlightAfterCollabs sets them to 1.
			insertValues.put("sharedDataSyncStatus", 0);// sharedData_sync_status

			// With CONFLICT_IGNORE a row blocked by a constraint returns -1 instead of throwing;
			// any other exception is printed and also gives -1.
			rowID = sqliteDataBase.insertWithOnConflict("Highlight", null,
					insertValues, SQLiteDatabase.CONFLICT_IGNORE);
			highlightId = rowID;

		} catch (Exception ex) {
			highlightId = -1;
			ex.printStackTrace();
		}
		return highlightId;
	}

	public long insertBookMark(BookMarkVO bookMarkVO, long userID, long bookID) {

		// New bookmarks are stored unsynced (isSynced 0) with an empty lastSyncedOn, so the next
		// getAllBookmarksForUGC call picks them up with the mode given in the VO.
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		Cursor cursor = null;
		long rowID = -1;
		try {

			ContentValues insertValues = new ContentValues();
			insertValues.put("bookmarkname", bookMarkVO.getBookmarkTitle());
			insertValues.put("pageID", bookMarkVO.getBookmarkPageID());
			insertValues.put("user_id", userID);
			insertValues.put("bookmarkdate", bookMarkVO.getDateTime());
			insertValues.put("chapter_id", bookMarkVO.getChapterID());
			insertValues.put("chapter_name", bookMarkVO.getChaptername());
			insertValues.put("isSynced", 0);
			insertValues.put("mode", bookMarkVO.getMode());
			insertValues.put("ugcID", bookMarkVO.getUGCID());
			insertValues.put("lastSyncedOn", "");
			insertValues.put("hl_book_id", bookID);
			insertValues.put("folioID", bookMarkVO.getFolioID());

			String[] selectionArgs = { "" + userID };
			// Returns the new row id, or -1 when a constraint conflict is ignored or any exception
			// is caught.
			rowID = sqliteDataBase.insertWithOnConflict("Bookmark", null,
					insertValues, SQLiteDatabase.CONFLICT_IGNORE);

		} catch (Exception ex) {
			rowID = -1;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return rowID;
	}
	
	/**
	 * Function to get all unsynced bookmarks for a book
	 */
	public JSONArray getAllBookmarksForUGC(long iUserID, long bookID) {

		JSONArray bookmarks = new JSONArray();
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Selects every unsynced bookmark whatever its mode, so rows marked 'D' are included
			// and reach the server with status DELETE before deleteMarkedUGCData removes them once
			// synced.
			String query = "SELECT * FROM Bookmark WHERE user_id=" + iUserID
					+ " AND hl_book_id=" + bookID + " AND isSynced=0";

			cursor = sqliteDataBase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					// getStatus maps the mode to NEW, UPDATE or DELETE; a null, empty, "NULL" or
					// "N" mode counts as NEW.
					String status = getStatus(cursor.getString(cursor
							.getColumnIndex("mode")));

					JSONObject jsonMetaData = new JSONObject();
					jsonMetaData
							.put("ChapterName",
									cursor.getString(cursor
											.getColumnIndex("chapter_name")));
					// The metadata ChapterId goes through Utils.Donullcheck, while the chapter
					// name is put as read, including null.
					jsonMetaData
							.put("ChapterId",
									Utils.Donullcheck(cursor
											.getString(cursor
													.getColumnIndex("chapter_id"))));

					JSONObject bookmark = new JSONObject();
					bookmark.put("id",
							cursor.getString(cursor
									.getColumnIndex("ugcID")));
					bookmark.put("localId",
							cursor.getString(cursor
									.getColumnIndex("bookmarkid")));

					// pageId is the chapter_id column read as an int; "type" 4 is the bookmark
					// type that updateUGCDataFromServer also dispatches on.
					int pageId = cursor.getInt(cursor
							.getColumnIndex("chapter_id"));
					bookmark.put("pageId", pageId);
					bookmark.put("folioID", cursor.getString(cursor
							.getColumnIndex("folioID")));
					bookmark.put("type", "4");

					bookmark.put("ugcData", cursor.getString(cursor
							.getColumnIndex("bookmarkname")));

					bookmark.put("createdOn",
							cursor.getString(cursor.getColumnIndex("bookmarkdate")));
					bookmark.put("status", status);
					// The metadata object is serialized and passed through Utils.escapeString, so
					// the server receives it as a string field, not as a nested object.
					bookmark.put("metadata",
							Utils.escapeString(jsonMetaData.toString()));

					// Any exception ends the loop silently, and the array built so far is
					// returned, so a failing row also hides every row after it.
					bookmarks.put(bookmark);
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
		} catch (Exception exception) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bookmarks;
	}

	public ArrayList<BookMarkVO> getAllbookmarks(long userID, long bookID) {
		BookMarkVO bookMark;
		ArrayList<BookMarkVO> _collBookMarks = new ArrayList<BookMarkVO>();
		// Skips bookmarks marked 'D' and orders by bookmarkdate as stored text, so the order is
		// chronological only when dates are stored in a sortable text form.
		String sql = "SELECT * FROM Bookmark WHERE user_id = " + userID
				+ " AND hl_book_id =" + bookID
				+ " AND mode != 'D' ORDER BY bookmarkdate ASC;";
		Cursor cursor = null;
		try {
			cursor = dbObject.getWritableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					// The per-row try means a row that fails, for example when ugcID is null or
					// not an integer and parseInt throws, is left out while the loop moves on to
					// the next row.
					try {
						bookMark = new BookMarkVO();
						bookMark.setLocalID(cursor.getInt(cursor
								.getColumnIndex("bookmarkid")));
						bookMark.setBookmarkTitle(cursor.getString(cursor
								.getColumnIndex("bookmarkname")));
						bookMark.setUGCID(Integer.parseInt(cursor
								.getString(cursor
										.getColumnIndex("ugcID"))));
						String folio = cursor.getString(cursor
								.getColumnIndex("folioID"));
						bookMark.setFolioID(folio);
						bookMark.setBookmarkPageID(cursor.getInt(cursor
								.getColumnIndex("pageID")));
						bookMark.setChapterID(cursor.getInt(cursor
								.getColumnIndex("chapter_id")));
						String chaptername = cursor.getString(cursor
								.getColumnIndex("chapter_name"));
						bookMark.setChaptername(chaptername);
						bookMark.setMode(cursor.getString(cursor
								.getColumnIndex("mode")));
						String bookmarkdate = cursor.getString(cursor
								.getColumnIndex("bookmarkdate"));
						bookMark.setDateTime(bookmarkdate);
						_collBookMarks.add(bookMark);
					} catch (Exception ex) {
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return _collBookMarks;
	}

	public ArrayList<PageVO> getAllBookMark(long userID, long bookID) {
		
		ArrayList<PageVO> allbookmarks = new ArrayList<PageVO>();
		ArrayList<PageVO> allbookmarksNoChapter = new ArrayList<PageVO>();
		ArrayList<BookMarkVO> allChapterBookmarks = new ArrayList<BookMarkVO>();

		Cursor cursor = null;
		
		// Each distinct (chapter_name, chapter_id) pair becomes one group, numbered by a 1-based
		// position in query order; getBookMarkByChapterID fills the group and also appends its
		// bookmarks to allChapterBookmarks for the "All" group.
		String sql = "SELECT  DISTINCT chapter_name,chapter_id FROM Bookmark WHERE user_id="
				+ userID + " AND hl_book_id=" + bookID + " AND mode != 'D'";
		try {
			cursor = dbObject.getWritableDatabase().rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				int postion = 1;
				do {
					PageVO cVO = new PageVO();
					String chaptername = cursor.getString(cursor
							.getColumnIndex("chapter_name"));
					cVO.setChaptername(chaptername);
					int chapterID = cursor.getInt(cursor
							.getColumnIndex("chapter_id"));
					cVO.setChapterindex(chapterID);
					cVO.setPostion(postion);
					postion++;

					// Named groups are added at once; groups with an empty name are held aside so
					// they can be placed back at their query position after the loop.
					if (!chaptername.isEmpty()) {
						ArrayList<BookMarkVO> vos = getBookMarkByChapterID(
								allChapterBookmarks, chaptername, userID,
								bookID);
						cVO.setBookmarkVo(vos);	
						allbookmarks.add(cVO);

					} else {
					
						ArrayList<BookMarkVO> vos = getBookMarkByChapterID(
								allChapterBookmarks, chaptername, userID,
								bookID);
						cVO.setBookmarkVo(vos);
						
						allbookmarksNoChapter.add(cVO);
					}

				} while (cursor.moveToNext());
			}

			// bookmarks without a chapter name go back to their original position
			if (allbookmarksNoChapter.size() > 0) {
				// Only the first empty-name group is put back, at index position minus one.
				// Example: groups A (1), "" (2), B (3) give [A, B] after the loop, then "" goes to
				// index 1 giving [A, "", B]; the index is always valid because every group before
				// the first empty one is a named group already in the list.
				allbookmarks.add(
						allbookmarksNoChapter.get(0).getPostion() - 1,
						allbookmarksNoChapter.get(0));
			}

			// add All
			if (allChapterBookmarks.size() > 0) {
				PageVO cVO = new PageVO();
				cVO.setChaptername("All");
				cVO.setBookmarkVo(allChapterBookmarks);
				// The "All" group holding every bookmark gathered above goes first; it is added
				// only when at least one bookmark was found, and any exception returns the groups
				// built so far.
				allbookmarks.add(0, cVO);
			}

		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return allbookmarks;
	}

	public ArrayList<PageVO> getAllBookMarkFixedLayout(long userID, long bookID) {

		ArrayList<PageVO> allbookmarks = new ArrayList<PageVO>();
		ArrayList<BookMarkVO> allChapterBookmarks = new ArrayList<BookMarkVO>();

		Cursor cursor = null;
		// Returns only the distinct chapter groups with their 1-based positions; unlike
		// getAllBookMark, no bookmark lists are attached and no "All" group is added.
		String sql = "SELECT  DISTINCT chapter_name,chapter_id FROM Bookmark WHERE user_id="
				+ userID + " AND hl_book_id=" + bookID + " AND mode != 'D'";
		try {
			cursor = dbObject.getWritableDatabase().rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				int postion = 1;
				do {
					PageVO cVO = new PageVO();
					String chaptername = cursor.getString(cursor
							.getColumnIndex("chapter_name"));
					cVO.setChaptername(chaptername);
					int chapterID = cursor.getInt(cursor
							.getColumnIndex("chapter_id"));
					cVO.setChapterindex(chapterID);
					cVO.setPostion(postion);
					postion++;
					allbookmarks.add(cVO);

				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return allbookmarks;
	}

	public ArrayList<PageVO> modifygetAllBookMark(long userID, long bookID) {

		ArrayList<PageVO> allbookmarks = new ArrayList<PageVO>();
		ArrayList<BookMarkVO> allChapterBookmarks = new ArrayList<BookMarkVO>();

		Cursor cursor = null;
		// Keeps every group, empty names included, in query order with its bookmarks, and puts the
		// "All" group first when any bookmark was found.
		String sql = "SELECT  DISTINCT chapter_name,chapter_id FROM Bookmark WHERE user_id="
				+ userID + " AND hl_book_id=" + bookID + " AND mode != 'D'";
		try {
			cursor = dbObject.getWritableDatabase().rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				int postion = 1;
				do {
					PageVO cVO = new PageVO();
					String chaptername = cursor.getString(cursor
							.getColumnIndex("chapter_name"));
					cVO.setChaptername(chaptername);
					int chapterID = cursor.getInt(cursor
							.getColumnIndex("chapter_id"));
					cVO.setChapterindex(chapterID);
					cVO.setPostion(postion);
					postion++;

					ArrayList<BookMarkVO> vos = getBookMarkByChapterID(
							allChapterBookmarks, chaptername, userID, bookID);
					cVO.setBookmarkVo(vos);

					allbookmarks.add(cVO);

				} while (cursor.moveToNext());
			}

			// add All
			if (allChapterBookmarks.size() > 0) {
				PageVO cVO = new PageVO();
				cVO.setChaptername("All");
				cVO.setBookmarkVo(allChapterBookmarks);
				allbookmarks.add(0, cVO);
			}

		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return allbookmarks;
	}

	private ArrayList<BookMarkVO> getBookMarkByChapterID(
			ArrayList<BookMarkVO> allChapterBookmarks, String chaptername,
			long userID, long bookID) {
		BookMarkVO bMark = null;
		ArrayList<BookMarkVO> allbookmarks = new ArrayList<BookMarkVO>();
		Cursor cursor = null;
		try {
			// Matches by chapter_name through a bound argument and ignores chapter_id; a null name
			// is bound as the text "null".
			String sql = "SELECT * FROM Bookmark WHERE user_id=" + userID
					+ " AND hl_book_id=" + bookID
					+ " AND chapter_name = ? AND mode != 'D'";
			cursor = dbObject.getWritableDatabase().rawQuery(sql,
					new String[] { "" + chaptername });

			if (cursor.moveToFirst()) {
				do {

					bMark = new BookMarkVO();
					bMark.setBookmarkTitle(cursor.getString(cursor
							.getColumnIndex("bookmarkname")));
					// The page id is always set to -1 here rather than read from the pageID
					// column.
					bMark.setBookmarkPageID(-1);

					bMark.setFolioID(cursor.getString(cursor
							.getColumnIndex("folioID")));
					bMark.setDateTime(cursor.getString(cursor
							.getColumnIndex("bookmarkdate")));
					// A missing or non-numeric ugcID becomes 0 here, so the bookmark is kept,
					// unlike getAllbookmarks where the same failure drops the row.
					try {
						String ugcID = cursor.getString(cursor
								.getColumnIndex("ugcID"));
						bMark.setUGCID(Integer.parseInt(ugcID));
					} catch (Exception ex) {
						bMark.setUGCID(0L);
					}

					bMark.setLocalID(cursor.getInt(cursor
							.getColumnIndex("bookmarkid")));

					allbookmarks.add(bMark);
					// Each bookmark goes both into the list for this chapter and into the caller's
					// shared list, which is how the callers build their "All" group over repeated
					// calls.
					allChapterBookmarks.add(bMark);
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return allbookmarks;
	}

	public long updateBookMark(BookMarkVO bookMarkVO, long userID, long bookID) {
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		long rowID = -1;
		try {
			// Only name, date and mode are changed, and isSynced is reset to 0 so the next upload
			// sends the change.
			ContentValues insertValues = new ContentValues();
			insertValues.put("bookmarkname", bookMarkVO.getBookmarkTitle());
			insertValues.put("bookmarkdate", bookMarkVO.getDateTime());
			insertValues.put("mode", bookMarkVO.getMode());
			insertValues.put("isSynced", 0);

			// Rows are matched by user, chapter_id, book and folio rather than by bookmarkid, so
			// every bookmark sharing those values is updated together.
			String whereClause = "user_id=? AND chapter_id=? AND hl_book_id=? AND folioID=? ";
			String[] whereArgs = { "" + userID, "" + bookMarkVO.getChapterID(),
					"" + bookID, "" + bookMarkVO.getFolioID() };
			// updateWithOnConflict returns the number of rows changed, not a row id; 0 means
			// nothing matched and -1 means an exception was caught.
			rowID = sqliteDataBase.updateWithOnConflict("Bookmark",
					insertValues, whereClause, whereArgs,
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception ex) {
			// The exception message is logged only when the debug flag is on; the method returns
			// -1 either way.
			if (com.rentalio.kitaboo.constants.Constants.IS_DEBUG_ENABLED) {
				Log.d("BookMaark", ex.getMessage());
			}
			rowID = -1;
		}

		return rowID;
	}

	public boolean isBookMarkInChapter(int chapterID, long userID, long bookID) {
		Cursor cursor = null;
		try {
			// Returns true as soon as one non-deleted bookmark exists for the chapter; a query
			// failure is swallowed and reported as false.
			String sql = "SELECT * FROM Bookmark WHERE user_id=" + userID
					+ " AND hl_book_id=" + bookID + " AND chapter_id = "
					+ chapterID + " AND mode != 'D'";
			cursor = dbObject.getWritableDatabase().rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				return true;
			}

		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	public ArrayList<BookMarkVO> getBookMarkOnPage(long userID, String folioID, long bookID) {

		BookMarkVO bookMark;
		ArrayList<BookMarkVO> _collBookMarks = new ArrayList<BookMarkVO>();
		// The folioID argument is compared with the chapter_id column, not with folioID, and
		// deleted ('D') rows are skipped.
		String sql = "SELECT * FROM Bookmark WHERE user_id = " + userID
				+ " AND chapter_id =? AND hl_book_id =" + bookID
				+ " AND mode != 'D';";
		Cursor cursor = null;
		try {
			cursor = dbObject.getWritableDatabase().rawQuery(sql,
					new String[] { "" + folioID });
			if (cursor.moveToFirst()) {
				do {
					// As in getAllbookmarks, a row whose ugcID does not parse as an integer is
					// dropped by this inner catch while the loop continues.
					try {
						bookMark = new BookMarkVO();
						bookMark.setLocalID(cursor.getInt(cursor
								.getColumnIndex("bookmarkid")));
						bookMark.setBookmarkTitle(cursor.getString(cursor
								.getColumnIndex("bookmarkname")));
						bookMark.setUGCID(Integer.parseInt(cursor
								.getString(cursor
										.getColumnIndex("ugcID"))));
						String folio = cursor.getString(cursor
								.getColumnIndex("folioID"));
						bookMark.setFolioID(folio);
						bookMark.setBookmarkPageID(cursor.getInt(cursor
								.getColumnIndex("pageID")));
						bookMark.setChapterID(cursor.getInt(cursor
								.getColumnIndex("chapter_id")));
						String chaptername = cursor.getString(cursor
								.getColumnIndex("chapter_name"));
						bookMark.setChaptername(chaptername);
						bookMark.setMode(cursor.getString(cursor
								.getColumnIndex("mode")));
						String bookmarkdate = cursor.getString(cursor
								.getColumnIndex("bookmarkdate"));
						bookMark.setDateTime(bookmarkdate);
						_collBookMarks.add(bookMark);
					} catch (Exception ex) {
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return _collBookMarks;
	}

	public boolean deleteBookMark(BookMarkVO bookMarkVO, long userID, long bookID) {
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		boolean blReturn;
		try {
			// Removes matching rows outright instead of marking them 'D', so such a deletion never
			// appears in getAllBookmarksForUGC; rows are matched by user, chapter, book and folio.
			String query = "DELETE from Bookmark where user_id=" + userID
					+ " and chapter_id = " + bookMarkVO.getChapterID()
					+ " and hl_book_id = " + bookID + " and folioID = ?;";
			sqliteDataBase.execSQL(query,
					new Object[] { "" + bookMarkVO.getFolioID() });
			// True means only that execSQL did not throw; it stays true when no row matched, and
			// the database is closed in either case.
			blReturn = true;
		} catch (Exception ex) {
			blReturn = false;
		} finally {
			sqliteDataBase.close();
		}

		return blReturn;
	}

	/**
	 * function to update the the UserHighlightVO
	 * 
	 * @param userHighlightVO
	 *            : updated UserHighlightVO
	 * @param iUserID
	 *            : localUserID
	 */
	public long updateHighlight(HighlightVO userHighlightVO, long iUserID) {
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		long rowID = -1;

		try {
			// Rewrites almost every column of the row found by user and local _id; chapter_id,
			// hl_book_id and lastSyncedOn are left as they were.
			ContentValues insertValues = new ContentValues();
			insertValues.put("chapter_name",
					userHighlightVO.getChapterName());// chapter_name
			insertValues.put("actionTaken",
					userHighlightVO.getActionTakenStatus());// actionTaken
			insertValues.put("createdBy",
					getCreatedByUserJsonData(userHighlightVO));// createdBy
			insertValues.put("user_data",
					userHighlightVO.getNoteData());// user_data
			insertValues.put("created_date_time",
					userHighlightVO.getDateTime());
			insertValues.put("end_word_id",
					userHighlightVO.getEndWordId());
			insertValues.put("start_word_id",
					userHighlightVO.getStartWordId());
			insertValues.put("isSynced", userHighlightVO
					.getSyncStatus() ? 1 : 0);// isSynced
			insertValues.put("important",
					userHighlightVO.getIsImportant());// important

			insertValues.put("mode", userHighlightVO.getMode());// mode

			insertValues.put("highlight_text",
					userHighlightVO.getHighlightedText());// highlight_text

			insertValues.put("user_id", iUserID);// user_id
			insertValues.put("ugcID", userHighlightVO.getUGCID()); // ugcID

			insertValues.put("sharedWith",
					getSharedWithUsersJsonData(userHighlightVO)); // sharedWith

			insertValues.put("commentedBy", getCommenByUsersJsonData(userHighlightVO));
			insertValues.put("xPosition", userHighlightVO.getX());// xPosition

			insertValues.put("yPosition", userHighlightVO.getY());// yPosition
			// A changed shared state stores 0, making the row eligible for the collaboration
			// upload; otherwise 1 marks it done.
			insertValues.put("sharedDataSyncStatus", userHighlightVO
					.isSharedDataChanged() ? 0 : 1);// sharedData_sync_status

			insertValues.put("color", userHighlightVO.getColor());// color
			insertValues.put("folioID", userHighlightVO.getFolioID());// folioID
			insertValues.put("isNoteShared",
					userHighlightVO.isNoteShared());
			String whereClause = "user_id=? AND _id=?";
			String[] whereArgs = { "" + iUserID, "" + userHighlightVO.getId() };

			// Returns the number of rows changed, 0 when the user and id match nothing, or -1 when
			// an exception was caught.
			rowID = sqliteDataBase.updateWithOnConflict("Highlight",
					insertValues, whereClause, whereArgs,
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception ex) {
			rowID = -1;
		}

		return rowID;
	}

	/**
	 * To get highlights of a chapter.
	 * 
	 * @param iUserID
	 *            id of user.
	 * 
	 * @return all UserHighlightVO.
	 * 
	 */

	public synchronized ArrayList<HighlightVO> getHighlightByChapter(long bookID,
			long iUserID, int chapterID) {
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		// Leaves out deleted rows and rows whose actionTaken is 'N', the shared highlights counted
		// by getHighlightCount; the chapter id is compared with folioID and ordering is by
		// created_date_time as text.
		String query = "SELECT * FROM Highlight WHERE user_id=" + iUserID
				+ " AND mode != 'D' AND actionTaken != 'N' AND folioID="
				+ chapterID + " AND hl_book_id=" + bookID
				+ " ORDER BY created_date_time;";

		ArrayList<HighlightVO> mUserHighlight = new ArrayList<HighlightVO>();
		Cursor cursor = null;
		try {
			cursor = sqliteDataBase.rawQuery(query, null);
			mUserHighlight = prepareHighlight(cursor);
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mUserHighlight;
	}

	/**
	 * To get highlight.
	 * 
	 * @param iUserID
	 *            id of user.
	 * 
	 * @return all UserHighlightVO.
	 * 
	 */

	public synchronized ArrayList<HighlightVO> getHighlight(long iUserID, long bookID) {
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		// Unlike getHighlightByChapter, rows with actionTaken 'N' are included here; only mode 'D'
		// is left out.
		String query = "SELECT * FROM Highlight WHERE user_id=" + iUserID
				+ " AND mode != 'D' AND hl_book_id=" + bookID
				+ " ORDER BY created_date_time;";

		ArrayList<HighlightVO> mUserHighlight = new ArrayList<HighlightVO>();
		Cursor cursor = null;
		try {
			cursor = sqliteDataBase.rawQuery(query, null);
			mUserHighlight = prepareHighlight(cursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return mUserHighlight;
	}

	/**
	 * To get count of newly shared highlights.
	 * 
	 * @param iUserID
	 *            id of user.
	 * @return count of UserHighlightVO.
	 * 
	 */

	public synchronized int getHighlightCount(long iUserID, long bookID) {
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		Cursor cursor = null;
		int newNoteShareCount = 0;

		try {
			// COUNT gives a single row, so the loop runs once; if the value fails to parse the
			// count stays 0.
			String query = "SELECT COUNT(actionTaken) FROM Highlight WHERE user_id="
					+ iUserID + " AND hl_book_id=" + bookID
					+ " AND actionTaken = 'N';";

			cursor = sqliteDataBase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					try {
						newNoteShareCount = Integer.parseInt(cursor
								.getString(0));
					} catch (Exception exception) {
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return newNoteShareCount;
	}

	/*
	 * Get highlights by start and end word ids on a chapter
	 */

	public synchronized ArrayList<HighlightVO> getHighlightByID(int startId,
			int endId, long bookID, long iUserID, int chapterID) {
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		// Requires an exact match on both word ids, so a highlight covering a wider or narrower
		// range on the same chapter is not returned.
		String query = "SELECT * FROM Highlight WHERE user_id=" + iUserID
				+ " AND start_word_id=" + startId + " AND end_word_id="
				+ endId + " AND folioID=" + chapterID
				+ " AND mode != 'D' AND hl_book_id=" + bookID
				+ " ORDER BY created_date_time;";

		ArrayList<HighlightVO> mUserHighlight = new ArrayList<HighlightVO>();
		Cursor cursor = null;
		try {
			cursor = sqliteDataBase.rawQuery(query, null);
			mUserHighlight = prepareHighlight(cursor);
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mUserHighlight;
	}

	/**
	 * Function for form HighlightVO Collection
	 */
	public ArrayList<HighlightVO> prepareHighlight(Cursor mCursor) {
		// Every row yields a HighlightVO: when a column read throws, the outer catch prints it and
		// the partly filled object is still added, so the list length always equals the cursor's
		// row count.
		ArrayList<HighlightVO> mUserHighlight = new ArrayList<HighlightVO>();
		if (mCursor.moveToFirst()) {
			do {
				HighlightVO userHighlightVO = new HighlightVO();
				try {

					userHighlightVO.setId(mCursor.getInt(mCursor
							.getColumnIndex("_id")));

					userHighlightVO.setChapterId(mCursor.getInt(mCursor
							.getColumnIndex("folioID")));

					// folioID is read as an integer and turned back into a string, so the VO holds
					// its numeric form.
					userHighlightVO.setFolioID(""
							+ mCursor.getInt(mCursor
									.getColumnIndex("folioID")));
					userHighlightVO.setChapterName(mCursor.getString(mCursor
							.getColumnIndex("chapter_name")));
					userHighlightVO.setUGCID(mCursor.getInt(mCursor
							.getColumnIndex("ugcID")));
					userHighlightVO
							.setImportant(mCursor
									.getInt(mCursor
											.getColumnIndex("important")) == 1 ? true
									: false);
					userHighlightVO.setMode(mCursor.getString(mCursor
							.getColumnIndex("mode")));
					// Color is always reset to empty here, whatever the stored value.
					userHighlightVO.setColor("");

					userHighlightVO
							.setStartWordId(mCursor.getInt(mCursor
									.getColumnIndex("start_word_id")));
					userHighlightVO.setEndWordId(mCursor.getInt(mCursor
							.getColumnIndex("end_word_id")));

					userHighlightVO.setHighlightedText(mCursor
							.getString(mCursor
									.getColumnIndex("highlight_text")));
					userHighlightVO.setNoteData(mCursor.getString(mCursor
							.getColumnIndex("user_data")));
					userHighlightVO.setDateTime(mCursor.getString(mCursor
							.getColumnIndex("created_date_time")));

					userHighlightVO.setActionTakenStatus(mCursor
							.getString(mCursor
									.getColumnIndex("actionTaken")));

					userHighlightVO
							.setSyncStatus(mCursor
									.getInt(mCursor
											.getColumnIndex("isSynced")) == 1);

					// Stored 0 maps to sharedDataChanged true, the inverse of the write in
					// updateHighlight, so a read and write round trip keeps the flag.
					userHighlightVO
							.setSharedDataChanged(mCursor
									.getInt(mCursor
											.getColumnIndex("sharedDataSyncStatus")) == 0);

					String createdByUserJsonData = mCursor.getString(mCursor
							.getColumnIndex("createdBy"));
					// A null createdBy becomes "[]", which does not parse as a JSON object; the
					// catch then leaves the highlight without a creator, and an empty object also
					// sets none.
					if (createdByUserJsonData == null) {
						createdByUserJsonData = "[]";
					}
					try {
						JSONObject userObj = new JSONObject(
								createdByUserJsonData);
						if (userObj.length() > 0) {
							UserVO userDAO = new UserVO();
							userHighlightVO.setCreatedByUserVO(userDAO);
							// The creator object must carry id, firstName and lastName, the keys
							// createdByUserIDJsonData and getCreatedByUserJsonData write; the
							// display name is built as first name, a space and last name.
							userDAO.setUserID(userObj.getLong("id"));
							userDAO.setFirstName(userObj.getString("firstName"));
							userDAO.setLastName(userObj.getString("lastName"));
							userDAO.setDisplayName(userDAO.getFirstName() + " "
									+ userDAO.getLastName());
						}
					} catch (Exception ex) {
					}

					try {
						String sharedWithUsersJsonData = mCursor
								.getString(mCursor
										.getColumnIndex("sharedWith"));
						// sharedWith is expected as {"receivers":[{"id":n},...]}; empty or null
						// becomes "[]", which fails to parse as an object, so the catch skips the
						// clear below and leaves the share list as the new VO had it.
						if (sharedWithUsersJsonData == null
								|| sharedWithUsersJsonData
										.equalsIgnoreCase("")) {
							sharedWithUsersJsonData = "[]";
						}
						JSONObject jsonObject = new JSONObject(
								sharedWithUsersJsonData);
						JSONArray usersJObjs = jsonObject
								.getJSONArray("receivers");
						userHighlightVO.getUserShareColl().clear();
						for (int userCount = 0; userCount < usersJObjs.length(); userCount++) {
							JSONObject usrObj = usersJObjs
									.getJSONObject(userCount);
							userHighlightVO.getUserShareColl().add(
									usrObj.getInt("id"));
						}
					} catch (Exception exception) {
					}

					// commentedBy is a JSON array of objects with Text, Date, UserID and
					// DisplayName keys, the format getCommenByUsersJsonData writes; an entry
					// missing a key stops the loop, keeping the comments read before it.
					String commentByUsersJsonData = mCursor.getString(mCursor
							.getColumnIndex("commentedBy"));
					if (commentByUsersJsonData == null
							|| commentByUsersJsonData.equalsIgnoreCase("")) {
						commentByUsersJsonData = "[]";
					}

					try {
						JSONArray usersJObjs = new JSONArray(
								commentByUsersJsonData);
						userHighlightVO.getCommentVos().clear();
						JSONObject userObj;
						for (int userCount = 0; userCount < usersJObjs.length(); userCount++) {
							userObj = usersJObjs.getJSONObject(userCount);
							CommentsVO userCommentDAO = new CommentsVO();
							userCommentDAO.setCommentData(userObj
									.getString("Text"));
							userCommentDAO.setDateTime(userObj
									.getString("Date"));
							userCommentDAO.setUserID(userObj.getLong("UserID"));
							userCommentDAO.setDisplayName(userObj
									.getString("DisplayName"));
							userHighlightVO.getCommentVos().add(userCommentDAO);
						}
					} catch (Exception exception) {
					}

				} catch (Exception ex) {
					ex.printStackTrace();

				}
				mUserHighlight.add(userHighlightVO);
			} while (mCursor.moveToNext());
		}
		return mUserHighlight;
	}

	/**
	 * function to delete the HighlightVO
	 * 
	 * @param userHighlightVO
	 *            : HighlightVO to delete
	 */

	public synchronized boolean deleteHighlight(HighlightVO userHighlightVO) {
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		boolean isSuccess = true;
		try {
			// Deletes by local _id alone, without checking the user, and removes the row outright
			// rather than marking it 'D'.
			String whereClause = "_id=?";
			String[] whereArgs = { "" + userHighlightVO.getId() };
			sqliteDataBase.delete("Highlight", whereClause, whereArgs);
		} catch (Exception ex) {
			isSuccess = false;
		} finally {
			sqliteDataBase.close();
		}

		// Stays true when no row matched; only a thrown exception gives false, and the database is
		// closed either way.
		return isSuccess;
	}

	/**
	 * Function to get all unsynced Highlights for a book
	 */
	public JSONArray getAllHighlightForUGC(long iUserID, long bookID) {

		JSONArray highlights = new JSONArray();
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		Cursor cursor = null;

		try {
			// Collects every unsynced highlight of the user and book whatever its mode, so deleted
			// rows go to the server with status DELETE.
			String query = "SELECT * FROM Highlight WHERE user_id=" + iUserID
					+ " AND hl_book_id=" + bookID + " AND isSynced=0";

			cursor = sqliteDataBase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					String status = getStatus(cursor.getString(cursor
							.getColumnIndex("mode")));

					JSONObject jsonUGCData = new JSONObject();
					String noteText = cursor.getString(cursor
							.getColumnIndex("user_data"));

					// Position, text and comments go into ugcData only for notes; a plain
					// highlight sends an empty object, which updateHighlightFromUGCData treats as
					// a highlight with no note.
					if (!TextUtils.isEmpty(noteText)) {
						jsonUGCData.put(
								"x",
								cursor.getString(cursor
										.getColumnIndex("xPosition")));
						jsonUGCData.put(
								"y",
								cursor.getString(cursor
										.getColumnIndex("yPosition")));
						jsonUGCData.put("Text", noteText);

						// commentedBy must be a JSON array string; a null or invalid value throws,
						// and the outer catch ends the loop, returning only highlights gathered
						// before this row.
						jsonUGCData
								.put("Comments",
										new JSONArray(
												cursor.getString(cursor
														.getColumnIndex("commentedBy"))));
					}

					JSONObject jsonMetaData = new JSONObject();
					jsonMetaData
							.put("createdOn",
									cursor.getString(cursor
											.getColumnIndex("created_date_time")));
					jsonMetaData
							.put("ChapterName",
									cursor.getString(cursor
											.getColumnIndex("chapter_name")));
					jsonMetaData
							.put("HighlightedText",
									cursor.getString(cursor
											.getColumnIndex("highlight_text")));
					jsonMetaData
							.put("StartWordIndex",
									cursor.getInt(cursor
											.getColumnIndex("start_word_id")));
					jsonMetaData
							.put("EndWordIndex",
									cursor.getInt(cursor
											.getColumnIndex("end_word_id")));
					jsonMetaData
							.put("IsImportant",
									Util.Donullcheck(cursor.getString(cursor
											.getColumnIndex("important"))));
					// Color is read with getInt, so the empty text written by insertHighlight is
					// sent as 0.
					jsonMetaData.put("color",
							cursor.getInt(cursor.getColumnIndex("color")));

					JSONObject highlight = new JSONObject();

					highlight.put(
							"id",
							cursor.getString(cursor
									.getColumnIndex("ugcID")));
					highlight.put("localId",
							cursor.getString(cursor
									.getColumnIndex("_id")));
					// Highlights always send pageId 0 and type "2", the type
					// updateUGCDataFromServer uses to route highlights back into this table.
					highlight.put("pageId", 0);

					highlight.put("folioID", cursor.getString(cursor
							.getColumnIndex("folioID")));
					highlight.put("type", "2");

					highlight.put("ugcData", Util.escapeString(jsonUGCData.toString()));

					highlight.put("createdOn",
							cursor.getString(cursor
									.getColumnIndex("created_date_time")));
					highlight.put("status", status);
					highlight.put("metadata",
							Util.escapeString(jsonMetaData.toString()));

					// The important column goes through Util.Donullcheck, and only a result of 1
					// is sent as "Y"; anything else is sent as "N".
					if (Util.Donullcheck(cursor.getString(cursor
							.getColumnIndex("important"))) == 1) {
						highlight.put("important", "Y");
					} else {
						highlight.put("important", "N");
					}

					highlights.put(highlight);
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
		} catch (Exception exception) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return highlights;
	}

	/**
	 * Maps a local mode value to the sync status sent to the server.
	 */
	private String getStatus(String ugcModeType) {
		// Any mode other than the ones listed leaves the status null, and putting a null value
		// into an org.json object removes the key, so such rows carry no status field.
		String strStatus = null;
		if (null == ugcModeType || ugcModeType.isEmpty()
				|| ugcModeType.equalsIgnoreCase("NULL")
				|| ugcModeType.equalsIgnoreCase("N")) {
			strStatus = "NEW";
		} else if (ugcModeType.equalsIgnoreCase("M")) {
			strStatus = "UPDATE";
		} else if (ugcModeType.equalsIgnoreCase("D")) {
			strStatus = "DELETE";
		}
		return strStatus;
	}

	/**
	 * Function to update the fetched UGC data from server
	 */
	public boolean updateUGCDataFromServer(UserVO iUser,
			ArrayList<UGCFetchResponseObject> fetchUGCResponse, long bookID) {
		boolean blReturn = false;
		try {
			// Type "2" items are merged into highlights and type "4" into bookmarks; other types
			// are skipped. The fetched timestamp is passed both as the creation time and as
			// lastSyncedOn.
			for (UGCFetchResponseObject ugcFetchResponseObject : fetchUGCResponse) {
				if (ugcFetchResponseObject.getType().equalsIgnoreCase("2")) {
					updateHighlightFromUGCData(
							iUser,
							ugcFetchResponseObject.getLocalID(),
							ugcFetchResponseObject.getUGCID(),
							ugcFetchResponseObject.getUGCData(),
							ugcFetchResponseObject.getTimestamp(),
							ugcFetchResponseObject.getMetaData(),
							ugcFetchResponseObject.getStatus(),
							ugcFetchResponseObject.getImportant(),
							ugcFetchResponseObject.getTimestamp(), bookID, ugcFetchResponseObject.getFolioID());
				} else if (ugcFetchResponseObject.getType().equalsIgnoreCase("4")) {
					updateBookmarkFromUGCData(iUser.getUserID(),
							ugcFetchResponseObject.getLocalID(),
							ugcFetchResponseObject.getUGCID(),
							ugcFetchResponseObject.getUGCData(),
							ugcFetchResponseObject.getTimestamp(),
							ugcFetchResponseObject.getMetaData(),
							ugcFetchResponseObject.getStatus(),
							ugcFetchResponseObject.getTimestamp(), bookID, ugcFetchResponseObject.getFolioID());
				}
			}
			// Items are written one at a time without a transaction, so an exception part way
			// returns false with the earlier items already saved.
			blReturn = true;
		} catch (Exception ex) {
			blReturn = false;
		}

		return blReturn;
	}

	/**
	 * Function to update the BookMark data from the server
	 */
	private long updateBookmarkFromUGCData(long iUserID, String localID,
			String ugcID, String ugcData, String createdOn, String metaData,
			String status, String lastSyncedOn, long bookID, String folioID) throws UnsupportedEncodingException,
			JSONException {
		long rowID = -1;
		JSONObject jsonObj = null;
		int chapterID = 0;
		// The metadata arrives URL-encoded; it is decoded as UTF-8 and parsed, and an integer
		// ChapterId becomes the first chapter_id value.
		if (null != metaData && !metaData.isEmpty() && metaData.length() > 0) {
			String strMetadata = URLDecoder.decode(metaData, "UTF-8");
			jsonObj = new JSONObject(strMetadata);
			if (jsonObj.has("ChapterId")) {
				chapterID = jsonObj.getInt("ChapterId");
			}
		}

		// Existence is checked by server id and user, not by local id, so a bookmark received
		// before is updated rather than duplicated.
		boolean recordExists = isBookMarkRecordExist(iUserID, ugcID, "4");

		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		String whereClause = null;
		String[] whereArgs = null;
		ContentValues insertValues = new ContentValues();

		if (status.equalsIgnoreCase("NEW")
				|| status.equalsIgnoreCase("UPDATE")) {
			insertValues.put("pageID", "-1");
			insertValues.put("bookmarkname", ugcData);
			insertValues.put("bookmarkdate", createdOn);
			insertValues.put("hl_book_id", bookID);
			insertValues.put("chapter_id", chapterID);
			insertValues.put("folioID", folioID);
			insertValues.put("ugcID", ugcID);
			// Merged rows are stored as synced with the server's timestamp, so
			// getAllBookmarksForUGC does not send them back.
			insertValues.put("isSynced", 1);// isSynced
			insertValues.put("lastSyncedOn", lastSyncedOn);
			// Putting chapter_id again replaces the integer above with the metadata ChapterId as a
			// string, or "" when the key or the metadata is missing; for metadata {"ChapterId":7}
			// the stored value is "7".
			insertValues.put("chapter_id",
					getJSONValueIfFound(jsonObj, "ChapterId"));
			insertValues.put("chapter_name",
					getJSONValueIfFound(jsonObj, "ChapterName"));
			whereClause = "ugcID=? AND user_id=?";
			whereArgs = new String[] { "" + ugcID,
					String.valueOf(iUserID) };
		}

		if (recordExists) {
			if (status.equalsIgnoreCase("DELETE")) {
				// DELETE removes every Bookmark row with this server id, without limiting it to
				// the user, and reports 1 without checking how many rows went.
				String query = "DELETE FROM Bookmark WHERE ugcID=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
				rowID = 1;
			} else {
				// A known record is rewritten with mode 'M'; the return is the number of rows
				// changed.
				insertValues.put("mode", "M");
				rowID = sqliteDataBase.updateWithOnConflict("Bookmark",
						insertValues, whereClause, whereArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		} else if (!status.equalsIgnoreCase("DELETE")) {
			// An unknown record is inserted with mode 'N' unless the server says DELETE, in which
			// case nothing is written and -1 is returned.
			insertValues.put("user_id", iUserID);
			insertValues.put("ugcID", ugcID);
			insertValues.put("mode", "N");
			rowID = sqliteDataBase.insertWithOnConflict("Bookmark", null,
					insertValues, SQLiteDatabase.CONFLICT_IGNORE);
		}

		return rowID;
	}

	/**
	 * Function to update the fetched HighlightVO data from server
	 */
	public long updateHighlightFromUGCData(UserVO iUser, String localID,
			String ugcID, String ugcData, String createdOn, String metaData,
			String status, String isImportant, String lastSyncedOn, long bookID, String folioID)
			throws UnsupportedEncodingException, JSONException {
		long rowID = -1;
		// Looks up an existing highlight by server id and user before opening the database for
		// writing, so the same ugcID is updated instead of inserted twice.
		boolean recordExists = isRecordExist(iUser.getUserID(), ugcID, "2");
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		String whereClause = null;
		String[] whereArgs = null;
		ContentValues insertValues = new ContentValues();
		if (status.equalsIgnoreCase("NEW")
				|| status.equalsIgnoreCase("UPDATE")) {
			// chapter_id and folioID both take the server's folio id, matching what
			// insertHighlight stores locally.
			insertValues.put("chapter_id", folioID);
			insertValues.put("ugcID", ugcID);
			insertValues.put("hl_book_id", bookID);
			insertValues.put("folioID", folioID);

			// ugcData is URL-decoded and parsed; a non-empty object fills position, note text and
			// comments, the Comments array being stored as its JSON text, while an empty object
			// resets them to 0, "" and "[]".
			if (!TextUtils.isEmpty(ugcData)) {
				String strUGCdata = URLDecoder.decode(ugcData, "UTF-8");
				JSONObject jsonUGCdata = new JSONObject(strUGCdata);
				if (jsonUGCdata.length() > 0) {
					insertValues.put("xPosition",
							getJSONValueIfFound(jsonUGCdata, "x"));
					insertValues.put("yPosition",
							getJSONValueIfFound(jsonUGCdata, "y"));
					insertValues.put("user_data",
							getJSONValueIfFound(jsonUGCdata, "Text"));
					insertValues.put("commentedBy",
							getJSONValueIfFound(jsonUGCdata, "Comments"));
				} else {
					insertValues.put("xPosition", 0);
					insertValues.put("yPosition", 0);
					insertValues.put("user_data", "");
					insertValues.put("commentedBy",
							new JSONArray().toString());
				}
			}

			insertValues.put("isSynced", 1);
			insertValues.put("lastSyncedOn", lastSyncedOn);

			JSONObject jsonObj = null;
			if (null != metaData && metaData.length() > 0) {
				String strMetadata = URLDecoder.decode(metaData, "UTF-8");
				jsonObj = new JSONObject(strMetadata);
			}

			// The creation time comes from the metadata's createdOn when present, otherwise from
			// the fetched timestamp.
			insertValues.put("created_date_time", jsonObj
					.has("createdOn") ? jsonObj
					.getString("createdOn") : createdOn);
			insertValues.put("chapter_name",
					getJSONValueIfFound(jsonObj, "ChapterName"));
			insertValues.put("highlight_text",
					getJSONValueIfFound(jsonObj, "HighlightedText"));
			insertValues.put("start_word_id",
					getJSONValueIfFound(jsonObj, "StartWordIndex"));
			insertValues.put("end_word_id",
					getJSONValueIfFound(jsonObj, "EndWordIndex"));
			insertValues.put("important",
					getJSONValueIfFound(jsonObj, "IsImportant"));

			// Color is reset to empty on every merge, matching insertHighlight.
			insertValues.put("color", "");
			whereClause = "ugcID=? AND user_id=?";
			whereArgs = new String[] { ugcID, String.valueOf(iUser.getUserID()) };
		}

		if (recordExists) {
			if (status.equalsIgnoreCase("DELETE")) {
				// DELETE removes every Highlight row with this server id, for any user, and rowID
				// stays -1 in this branch.
				String query = "DELETE FROM Highlight WHERE ugcID=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
			} else {
				insertValues.put("mode", "M");
				rowID = sqliteDataBase.updateWithOnConflict("Highlight",
						insertValues, whereClause, whereArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		} else {
			if (!status.equalsIgnoreCase("DELETE")) {
				// New rows from the server are stored as accepted ('Y') with the current user as
				// creator, no receivers and shared data marked as sent (1), so neither sync path
				// sends them back.
				insertValues.put("user_id", iUser.getUserID());
				insertValues.put("ugcID", ugcID);
				insertValues.put("mode", "N");
				insertValues.put("actionTaken", "Y");

				insertValues.put("createdBy",
						createdByUserIDJsonData(iUser));
				insertValues.put("sharedWith", "");
				insertValues.put("sharedDataSyncStatus", 1);
				rowID = sqliteDataBase.insertWithOnConflict("Highlight", null,
						insertValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}

		return rowID;
	}

	/**
	 * Function for form JSON for Created By Field
	 */

	public static String createdByUserIDJsonData(UserVO iUser) {

		// Writes id, firstName, lastName and userName, the last taken from the display name; "[]"
		// is returned when building fails, which prepareHighlight then reads as no creator.
		String createdByUserJsonData = "[]";
		try {
			JSONObject userJObj = new JSONObject();
			userJObj.put("id", iUser.getUserID());
			userJObj.put("firstName", iUser.getFirstName());
			userJObj.put("lastName", iUser.getLastName());
			userJObj.put("userName", iUser.getDisplayName());
			createdByUserJsonData = userJObj.toString();
		} catch (Exception ex) {
		}
		return createdByUserJsonData;
	}

	/**
	 * Function to check if the recorded exists in the database for a particular user and ugcid
	 */
	private boolean isRecordExist(long iUserID, String ugcID,
			String ugcTypeHighlight) {
		// Returns false without querying when the type is not "2"; otherwise true when the user
		// has a Highlight row with this server id, and a query failure is swallowed as false.
		boolean recordExists = false;
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		Cursor cursor = null;
		String query = "SELECT * FROM Highlight WHERE user_id=" + iUserID
				+ " AND ugcID=?";
		try {
			if (ugcTypeHighlight.equalsIgnoreCase("2")) {
				cursor = sqliteDataBase.rawQuery(query, new String[] { ugcID });
				if (cursor.moveToFirst()) {
					recordExists = true;
				} else {
					recordExists = false;
				}
			} else {
				recordExists = false;
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return recordExists;
	}

	/**
	 * Function to check if the recorded exists in the database for a particular user and ugcid
	 */
	private boolean isBookMarkRecordExist(long iUserID, String ugcID,
			String ugcTypeBookMark) {

		// Same test for the Bookmark table, answered only for type "4".
		boolean recordExists = false;
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		Cursor cursor = null;
		String query = "SELECT * FROM Bookmark WHERE user_id=" + iUserID
				+ " AND ugcID=?";
		try {
			if (ugcTypeBookMark.equalsIgnoreCase("4")) {
				cursor = sqliteDataBase.rawQuery(query, new String[] { ugcID });
				if (cursor.moveToFirst()) {
					recordExists = true;
				} else {
					recordExists = false;
				}
			} else {
				recordExists = false;
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return recordExists;
	}

	/**
	 * Function to get the JSON value based on Entry field
	 */

	private String getJSONValueIfFound(JSONObject jsonObj, String entry)
			throws JSONException {
		// Returns "" when the object or key is null or the key is absent; Android's org.json
		// getString turns non-string values into their text, so a number comes back as digits and
		// an array as its JSON.
		String returnValue = "";
		if (null != jsonObj && null != entry) {
			if (jsonObj.has(entry)) {
				returnValue = jsonObj.getString(entry);
			} else {
				returnValue = "";
			}
		}
		return returnValue;
	}

	/**
	 * function to get Last Synced Date time
	 */
	public String getLastSyncedDateTime(long iUserID, long bookID) {
		// Takes the newest lastSyncedOn from Highlight and then from Bookmark for this user and
		// book, and keeps the later of the two; "" is returned when neither table has a value.
		String[] tables = { "Highlight", "Bookmark" };
		String lastSyncDateTime = "";
		SQLiteDatabase sqlDB = dbObject.getWritableDatabase();
		Cursor cursor = null;
		String tempDateTime = null;

		try {
			for (int i = 0; i < tables.length; i++) {
				// DATETIME turns an empty value into NULL, and NULLs sort last in descending
				// order, so the single row fetched is a real timestamp whenever one exists.
				String query = "SELECT lastSyncedOn FROM " + tables[i]
						+ " WHERE user_id = " + iUserID + " AND hl_book_id = "
						+ bookID + " ORDER BY DATETIME(lastSyncedOn) DESC LIMIT 1";

				// The cursor of the previous table is closed before the variable is reused for the
				// next query.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				cursor = sqlDB.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					tempDateTime = cursor.getString(cursor
							.getColumnIndex("lastSyncedOn"));
				}
				if (tempDateTime != null && tempDateTime.length() > 0) {
					if (lastSyncDateTime != null && lastSyncDateTime.length() > 0) {
						// Both values are parsed as yyyy-MM-dd HH:mm:ss; on a tie the Highlight
						// value is replaced by the equal Bookmark value, and a parse failure is
						// printed and returns the value found so far.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date1 = null;
						Date date2 = null;
						date1 = format.parse(lastSyncDateTime);
						date2 = format.parse(tempDateTime);
						if (date1.compareTo(date2) <= 0) {
							lastSyncDateTime = tempDateTime;
						}
					} else {
						lastSyncDateTime = tempDateTime;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return lastSyncDateTime;
	}

	/**
	 * Function to update the serverID for the UGC data
	 */
	public long updateServerIDForUGCData(String type, String localID,
			String ugcID, String lastSyncedOn, long bookID) {
		long rowID = -1;
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		try {
			ContentValues insertValues = new ContentValues();

			// Type "2" updates the Highlight row by local _id and type "4" the Bookmark row by
			// bookmarkid, setting the server id, sync time and isSynced 1; any other type leaves
			// -1.
			if (type.equalsIgnoreCase("2")) {
				insertValues.put("ugcID", ugcID);
				insertValues.put("lastSyncedOn", lastSyncedOn);
				insertValues.put("isSynced", 1);// isSynced
				String whereClause = "_id=?";
				String[] whereArgs = { localID };
				rowID = sqliteDataBase.updateWithOnConflict("Highlight",
						insertValues, whereClause, whereArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			} else if (type.equalsIgnoreCase("4")) {
				insertValues.put("ugcID", ugcID);
				insertValues.put("lastSyncedOn", lastSyncedOn);
				insertValues.put("isSynced", 1);// isSynced
				String whereClause = "bookmarkid=?";
				String[] whereArgs = { localID };
				rowID = sqliteDataBase.updateWithOnConflict("Bookmark",
						insertValues, whereClause, whereArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		} catch (Exception ex) {
		}
		// Returns the number of rows changed, 0 when the local id matches nothing, or -1 for an
		// unknown type or a swallowed exception.
		return rowID;
	}

	/**
	 * Function to delete all the records which are marked as deleted and synced
	 */
	public void deleteMarkedUGCData(long iUserID, long bookID) {
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		try {
			// Only deletions already acknowledged by the server (isSynced 1) are purged; rows
			// marked 'D' but unsynced stay so they are still uploaded.
			String query = "DELETE FROM Highlight WHERE user_id=" + iUserID
					+ " AND isSynced=1 AND hl_book_id=" + bookID
					+ " AND mode='D'";
			sqliteDataBase.execSQL(query);

			query = "DELETE FROM Bookmark WHERE user_id=" + iUserID
					+ " AND isSynced=1 AND hl_book_id=" + bookID
					+ " AND mode='D'";
			sqliteDataBase.execSQL(query);
		} catch (Exception e) {
		} finally {
			// The database is closed after both deletes, whether or not they succeeded.
			sqliteDataBase.close();
		}
	}

	public long updateHighlight(HighlightVO userHighlightVO,
			long localUserId, final IDBActionCompleteListener listener) {
		// Same rewrite as the two-argument updateHighlight, except chapter_id is also set from the
		// folio id.
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		long rowID = -1;

		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("chapter_name",
					userHighlightVO.getChapterName());// chapter_name
			insertValues.put("actionTaken",
					userHighlightVO.getActionTakenStatus());// actionTaken
			insertValues.put("createdBy",
					getCreatedByUserJsonData(userHighlightVO));// createdBy
			insertValues.put("user_data",
					userHighlightVO.getNoteData());// user_data
			insertValues.put("created_date_time",
					userHighlightVO.getDateTime());
			insertValues.put("end_word_id",
					userHighlightVO.getEndWordId());
			insertValues.put("start_word_id",
					userHighlightVO.getStartWordId());
			insertValues.put("isSynced", userHighlightVO
					.getSyncStatus() ? 1 : 0);// isSynced
			insertValues.put("important",
					userHighlightVO.getIsImportant());// important

			insertValues.put("mode", userHighlightVO.getMode());// mode

			insertValues.put("highlight_text",
					userHighlightVO.getHighlightedText());// highlight_text

			insertValues.put("user_id", localUserId);// user_id
			insertValues.put("chapter_id", userHighlightVO.getFolioID());
			
			insertValues.put("ugcID", userHighlightVO.getUGCID()); // ugcID

			insertValues.put("sharedWith",
					getSharedWithUsersJsonData(userHighlightVO)); // sharedWith

			insertValues.put("commentedBy",
					getCommenByUsersJsonData(userHighlightVO)); // commentedBy
			insertValues.put("xPosition", userHighlightVO.getX());// xPosition

			insertValues.put("yPosition", userHighlightVO.getY());// yPosition
			insertValues.put("sharedDataSyncStatus", userHighlightVO
					.isSharedDataChanged() ? 0 : 1);// sharedData_sync_status

			insertValues.put("color", userHighlightVO.getColor());// color
			insertValues.put("folioID", userHighlightVO.getFolioID());// folioID
			insertValues.put("isNoteShared",
					userHighlightVO.isNoteShared());
			String whereClause = "user_id=? AND _id=?";
			String[] whereArgs = { "" + localUserId,
					"" + userHighlightVO.getId() };

			rowID = sqliteDataBase.updateWithOnConflict("Highlight",
					insertValues, whereClause, whereArgs,
					SQLiteDatabase.CONFLICT_IGNORE);

			// The page refresh is requested only when at least one row changed; an exception
			// raised by the listener is swallowed and rowID is still returned.
			if (rowID > 0) {
				listener.shouldRefreshPage();
			}

		} catch (Exception ex) {
		}

		return rowID;
	}

	public static String getCreatedByUserJsonData(HighlightVO highlightVO) {
		// Returns "[]" when the creator is missing, since the thrown exception is caught; the
		// userName value comes from getUserName here, not from the display name used by
		// createdByUserIDJsonData.
		String createdByUserJsonData = "[]";
		try {
			JSONObject userJObj = new JSONObject();
			userJObj.put("id", highlightVO.getCreatedByUserVO().getUserID());
			userJObj.put("firstName", highlightVO.getCreatedByUserVO()
					.getFirstName());
			userJObj.put("lastName", highlightVO.getCreatedByUserVO()
					.getLastName());
			userJObj.put("userName", highlightVO.getCreatedByUserVO()
					.getUserName());
			createdByUserJsonData = userJObj.toString();
		} catch (Exception exception) {
		}
		return createdByUserJsonData;
	}

	/**
	 * Function for form JSON data for Comment By field
	 */

	private String getCommenByUsersJsonData(HighlightVO highlightVO) {
		// Builds a JSON array with one object per comment using the keys prepareHighlight reads;
		// an empty comment list gives "[]".
		String CommentbyUsersJsonData = "[]";
		try {
			JSONArray usersJObjs = new JSONArray();
			JSONObject userJObj;
			for (CommentsVO commentDAO : highlightVO.getCommentVos()) {
				userJObj = new JSONObject();
				userJObj.put("UserID", commentDAO.getUserID());
				userJObj.put("DisplayName", commentDAO.getDisplayName());
				userJObj.put("Text", commentDAO.getCommentData());
				userJObj.put("Date", commentDAO.getDateTime());
				usersJObjs.put(userJObj);
			}
			CommentbyUsersJsonData = usersJObjs.toString();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return CommentbyUsersJsonData;
	}

	/**
	 * Function for form JSON data for SharedWith Users
	 */

	private String getSharedWithUsersJsonData(HighlightVO highlightVO) {
		// Produces {"receivers":[{"id":n},...]}; ids [5, 9] give
		// {"receivers":[{"id":5},{"id":9}]}. If reading the share list throws, obj has no
		// receivers key and "{}" is returned.
		JSONObject obj = null;

		try {
			obj = new JSONObject();
			JSONArray usersJObjs = new JSONArray();
			JSONObject userJObj;
			for (Integer sharedUserID : highlightVO.getUserShareColl()) {
				userJObj = new JSONObject();
				userJObj.put("id", sharedUserID.intValue());
				usersJObjs.put(userJObj);
			}
			obj.put("receivers", usersJObjs);

		} catch (Exception ex) {
		}
		return obj.toString();
	}

	/**
	 * Marks a shared highlight as accepted ("y") or removes it ("r").
	 */
	public boolean updateActionTakenForHighlights(long ugcID, String status,
			long iUserID, long bookID) {
		boolean blReturn = false;
		String query = "";
		// "y" sets actionTaken to the status text as given for this server id, book and user,
		// while "r" deletes the user's rows with that server id in any book.
		if (status.equalsIgnoreCase("y")) {
			query = " UPDATE Highlight SET actionTaken='" + status
					+ "' WHERE ugcID= " + ugcID + " AND hl_book_id= "
					+ bookID + " AND user_id= " + iUserID + ";";
		} else if (status.equalsIgnoreCase("r")) {
			query = "DELETE FROM Highlight WHERE user_id=" + iUserID
					+ " AND ugcID = " + ugcID + ";";
		}
		try {
			SQLiteStatement stmt = dbObject.getWritableDatabase()
					.compileStatement(query);
			if (stmt != null) {
				stmt.execute();
			}
			// True whenever compiling and executing did not throw; it does not report how many
			// rows were touched.
			blReturn = true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			blReturn = false;
		}
		return blReturn;
	}

	public boolean updateCollabDataFromServer(long iUserID,
			ArrayList<FecthCollaborationDataVO> fetchCollabDataVos, long bookID) {
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		String whereClause = null;
		String[] whereArgs = null;
		boolean blReturn = false;
		try {

			// Each item is matched to an existing highlight by server id and user, then deleted,
			// updated with mode 'M' or inserted with mode 'N', following the same NEW, UPDATE and
			// DELETE rules as updateHighlightFromUGCData.
			for (FecthCollaborationDataVO fetchCollabDataVo : fetchCollabDataVos) {
				boolean recordExists = isRecordExist(iUserID,
						fetchCollabDataVo.getUGCID(), "2");

				ContentValues insertValues = new ContentValues();

				if (fetchCollabDataVo.getStatus().equalsIgnoreCase("NEW")
						|| fetchCollabDataVo.getStatus().equalsIgnoreCase("UPDATE")) {
					insertValues.put("chapter_id",
							fetchCollabDataVo.getFolioID());
					// Unlike the plain UGC merge, the creator and actionTaken come from the server
					// data, so shared highlights can arrive with actionTaken 'N'.
					insertValues.put("createdBy",
							fetchCollabDataVo.getCreatedBy());
					insertValues.put("isSynced", 1);
					insertValues.put("lastSyncedOn",
							fetchCollabDataVo.getTimestamp());
					insertValues.put("actionTaken",
							fetchCollabDataVo.getActionTaken());
					insertValues.put("hl_book_id", bookID);
					insertValues.put("folioID",
							fetchCollabDataVo.getFolioID());

					// Decoding and JSON errors for one item are logged here, and the item is still
					// written with whatever fields were set before the error.
					try {
						if (!TextUtils.isEmpty(fetchCollabDataVo.getUGCData())) {
							String strUGCdata = URLDecoder.decode(
									fetchCollabDataVo.getUGCData(), "UTF-8");
							JSONObject jsonUGCdata = new JSONObject(strUGCdata);
							if (jsonUGCdata.length() > 0) {
								insertValues.put("xPosition",
										getJSONValueIfFound(jsonUGCdata, "x"));
								insertValues.put("yPosition",
										getJSONValueIfFound(jsonUGCdata, "y"));
								insertValues
										.put("user_data",
												getJSONValueIfFound(jsonUGCdata,
														"Text"));
								insertValues.put(
										"commentedBy",
										getJSONValueIfFound(jsonUGCdata,
												"Comments"));
							} else {
								insertValues.put("xPosition", 0); // xPosition
								insertValues.put("yPosition", 0);// yPosition
								insertValues.put("user_data", "");// user_data
								insertValues.put("commentedBy",
										new JSONArray().toString());// comment
								// An empty ugcData object marks the highlight as accepted,
								// replacing the actionTaken value set from the server above.
								insertValues.put("actionTaken", "Y");
							}
						}

						JSONObject jsonObj = null;
						if (null != fetchCollabDataVo.getMetaData()
								&& fetchCollabDataVo.getMetaData().length() > 0) {
							String strMetadata = URLDecoder.decode(
									fetchCollabDataVo.getMetaData(), "UTF-8");
							jsonObj = new JSONObject(strMetadata);
						}

						insertValues.put("created_date_time", jsonObj
								.has("createdOn") ? jsonObj
								.getString("createdOn")
								: fetchCollabDataVo.getTimestamp());

						insertValues
								.put("chapter_name",
										getJSONValueIfFound(jsonObj,
												"ChapterName"));
						insertValues.put("highlight_text",
								getJSONValueIfFound(jsonObj,
										"HighlightedText"));
						insertValues.put("start_word_id",
								getJSONValueIfFound(jsonObj,
										"StartWordIndex"));
						insertValues.put("end_word_id",
								getJSONValueIfFound(jsonObj,
										"EndWordIndex"));
						insertValues.put("important",
								getJSONValueIfFound(jsonObj,
										"IsImportant"));

					} catch (UnsupportedEncodingException ex) {
						Log.e("TAG", " msg: " + ex.getMessage());
					} catch (JSONException ex) {
						Log.e("TAG", " msg: " + ex.getMessage());
					}

					whereClause = "ugcID=? AND user_id=?";
					whereArgs = new String[] {
							fetchCollabDataVo.getUGCID(),
							String.valueOf(iUserID) };
				}

				if (recordExists) {
					if (fetchCollabDataVo.getStatus().equalsIgnoreCase("DELETE")) {
						String query = "DELETE FROM Highlight WHERE ugcID=?";
						sqliteDataBase.execSQL(query,
								new Object[] { fetchCollabDataVo.getUGCID() });
					} else {
					    insertValues.put("mode", "M");
						long rowID = sqliteDataBase.updateWithOnConflict(
								"Highlight", insertValues, whereClause,
								whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

					}

				} else if (!fetchCollabDataVo.getStatus().equalsIgnoreCase("DELETE")) {
						insertValues.put("user_id", iUserID);
						insertValues.put("ugcID", fetchCollabDataVo.getUGCID());
						// New shared rows get no receivers and sharedDataSyncStatus 0, unlike
						// updateHighlightFromUGCData, which stores 1.
						insertValues.put("mode", "N");
						insertValues.put("sharedWith", "");
						insertValues.put("sharedDataSyncStatus", 0);
						sqliteDataBase.insertWithOnConflict("Highlight", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
			// True only when every item was processed; an exception stops the loop with earlier
			// items already written.
			blReturn = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return blReturn;
	}

	public long updateCollabMappingDataFromServer(long iUserID, String ugcID,
			ArrayList<Integer> iEntry) {
		long rowID = -1;
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();

		try {
			// Replaces the receiver list of the user's highlight with this server id, keeping the
			// same JSON shape prepareHighlight parses; returns the rows changed or -1.
			ContentValues insertValues = new ContentValues();
			insertValues.put("sharedWith",
					getSharedWithUsersData(iEntry));
			String whereClause = "user_id=? AND ugcID=?";
			String[] whereArgs = { "" + iUserID, ugcID };
			rowID = sqliteDataBase
					.updateWithOnConflict("Highlight", insertValues, whereClause,
							whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

		} catch (Exception ex) {
		}

		return rowID;
	}

	/**
	 * Function for form SharedWith JSON Array
	 */
	private String getSharedWithUsersData(ArrayList<Integer> iEntry) {
		// Builds {"receivers":[{"id":n},...]} from the given ids; if reading the list throws, "{}"
		// is returned.
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			JSONArray usersJObjs = new JSONArray();
			JSONObject userJObj;
			for (Integer userID : iEntry) {
				userJObj = new JSONObject();
				userJObj.put("id", userID.intValue());
				usersJObjs.put(userJObj);
			}
			obj.put("receivers", usersJObjs);

		} catch (Exception ex) {
		}
		return obj.toString();
	}

	/**
	 * Function to get all Highlight for Collaboration
	 */
	public JSONArray getAllNoteDataForCollabService(long iUserID, long bookID) {
		JSONArray noteCollabArray = new JSONArray();
		SQLiteDatabase sqliteDataBase = dbObject.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Picks synced highlights whose shared data is still pending (0); a pending row must
			// already have a server id, since the output is keyed by ugcID.
			String query = "SELECT * FROM Highlight WHERE user_id=" + iUserID
					+ " AND isSynced = 1 AND hl_book_id = " + bookID
					+ " AND sharedDataSyncStatus = 0;";
			cursor = sqliteDataBase.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					String ugcID = cursor.getString(cursor
							.getColumnIndex("ugcID"));
					String receivers = cursor.getString(cursor
							.getColumnIndex("sharedWith"));
					// Rows with empty sharedWith are skipped; the others yield {ugcID, receivers},
					// and a row whose sharedWith lacks a receivers array ends the loop through the
					// catch.
					if (!TextUtils.isEmpty(receivers)) {
						JSONObject jsonData = new JSONObject();
						jsonData.put("ugcID", ugcID);
						JSONObject jsonObject = new JSONObject(receivers);
						JSONArray receiversArray = jsonObject
								.getJSONArray("receivers");

						jsonData.put("receivers", receiversArray);
						noteCollabArray.put(jsonData);
					}
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return noteCollabArray;
	}

	/**
	 * Function for updating the highlight table after successful collaboration
	 * 
	 * @param ugcIDs
	 * @return
	 */
	public boolean updateHighlightAfterCollabs(ArrayList<Long> ugcIDs) {
		StringBuilder sbUgcIDs = new StringBuilder();
		String strSubString = "";
		// Joins the ids with commas and drops the last one, so [12, 40] becomes "12,40" and the
		// statement is "... WHERE ugcID in(12,40)".
		for (Long ugcID : ugcIDs) {
			sbUgcIDs.append(ugcID + ",");
		}

		if (sbUgcIDs.length() > 0) {
			strSubString = sbUgcIDs.substring(0, sbUgcIDs.length() - 1).trim();
		}

		// An empty id list runs no statement and still returns true; the update is not limited to
		// a user or book.
		if (!strSubString.equals("")) {
			String query = " UPDATE Highlight SET sharedDataSyncStatus = 1 WHERE ugcID in("
					+ strSubString + ");";
			try {
				SQLiteStatement stmt = dbObject.getWritableDatabase()
						.compileStatement(query);
				if (stmt != null) {
					stmt.execute();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/*
	 * Page Tracking Functions
	 */

	public boolean addUpdatePageTrackingData(long mUserID, long classID,
			PageVO pageVo, long bookID, String pageOpenTimeStamp) {
		Cursor cursor = null;
		boolean blReturn = false;

		try {
			// Looks for an existing row for this user, book and page, keying the page by the
			// chapter index stored as text in folioID.
			cursor = dbObject.getWritableDatabase().rawQuery(
					"SELECT pageTrackingID FROM PageTrackingTable WHERE userID = "
							+ mUserID + " AND BookId = " + bookID
							+ " AND folioID = '" + pageVo.getChapterindex()
							+ "'", null);

			// Each call stores timeSpent 0, the current Util.getDateTime as lastSyncedOn and the
			// VO's counts, so an existing row is overwritten with these values, not added to.
			ContentValues cv = new ContentValues();
			cv.put("userID", mUserID);
			cv.put("folioID", "" + pageVo.getChapterindex());
			cv.put("BookId", bookID);
			cv.put("lastSyncedOn", Util.getDateTime());
			cv.put("resource", "");
			cv.put("timeSpent", 0);
			cv.put("ChapterID", pageVo.getChapterindex());
			cv.put("ChapterName", pageVo.getChaptername());
			cv.put("OpenTimeStamp", pageOpenTimeStamp);
			cv.put("impHighLightDeletedCount",
					pageVo.getTotalImpHightlightDeleted());
			cv.put("normalHighLightDeletedCount",
					pageVo.getTotalNormalHightlightDeleted());
			cv.put("impHighlightCreatedCount",
					pageVo.getTotalImpHightlightCreated());
			cv.put("imphighlightReceivedCount",
					pageVo.getTotalImpHighlightsReceived());
			cv.put("imphighlightSharedCount",
					pageVo.getTotalImpHighlightsShared());

			cv.put("normHighlightCreatedCount",
					pageVo.getTotalNormalHightlightCreated());
			cv.put("highlightReceivedCount",
					pageVo.getTotalHighlightsReceived());
			cv.put("highlightSharedCount",
					pageVo.getTotalHighlightsShared());
			cv.put("noteCreatedCount",
					pageVo.getTotalNotesCreated());
			cv.put("noteReceivedCount",
					pageVo.getTotalNotesReceived());
			cv.put("noteSharedCount",
					pageVo.getTotalNotesShared());
			cv.put("noteDeletedCount",
					pageVo.getTotalNotesDeleted());

			// A found row is updated through the same three keys; otherwise a new row is inserted.
			// Both branches return true even when the conflict is ignored and nothing is written.
			if (null != cursor && cursor.getCount() > 0) {
				String whereClause = "userID=? AND folioID=? AND BookId=?";
				String[] whereArgs = { "" + mUserID, "" + pageVo.getChapterindex(),
						"" + bookID };
				dbObject.getWritableDatabase().updateWithOnConflict("PageTrackingTable", cv,
						whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
				blReturn = true;
			} else {
				dbObject.getWritableDatabase().insertWithOnConflict("PageTrackingTable", null,
						cv, SQLiteDatabase.CONFLICT_IGNORE);
				blReturn = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return blReturn;
	}

	public ArrayList<PageTrackingVO> getAnalayticsTrackingPages(
			long iUserID, long bookID) {
		// Locks on dbObject, not on this manager as the synchronized methods do, so it only
		// excludes other code that locks the same helper.
		synchronized (dbObject) {
			ArrayList<PageTrackingVO> totalpages = new ArrayList<PageTrackingVO>();

			PageTrackingVO pageVO = null;
			Cursor cursor = null;
			String sql = "SELECT * FROM PageTrackingTable WHERE userID = "
					+ iUserID + " AND BookId = " + bookID;
			try {
				// Reads every tracked page of the user and book in table order; an exception is
				// swallowed and returns the pages read so far.
				cursor = dbObject.getWritableDatabase().rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					do {
						pageVO = new PageTrackingVO();
						pageVO.setDisplayNum(cursor.getString(cursor
								.getColumnIndex("folioID")));
						pageVO.setDateTime(cursor.getString(cursor
								.getColumnIndex("lastSyncedOn")));
						pageVO.setChapterID(cursor.getString(cursor
								.getColumnIndex("ChapterID")));
						pageVO.setChapterName(cursor.getString(cursor
								.getColumnIndex("ChapterName")));
						pageVO.setOpenTimeStamp(""
								+ cursor.getString(cursor
										.getColumnIndex("OpenTimeStamp")));
						pageVO.setTimeSpent(cursor.getString(cursor
								.getColumnIndex("timeSpent")));

						pageVO.setTotalImpHighlightDeleted(cursor.getInt(cursor
								.getColumnIndex("impHighLightDeletedCount")));
						pageVO.setTotalNormalHighlightDeleted(cursor.getInt(cursor
								.getColumnIndex("normalHighLightDeletedCount")));
						pageVO.setTotalImpHightlightCreated(cursor.getInt(cursor
								.getColumnIndex("impHighlightCreatedCount")));
						pageVO.setTotalImpHighlightsShared(cursor.getInt(cursor
								.getColumnIndex("imphighlightSharedCount")));
						pageVO.setTotalImpHighlightsReceived(cursor.getInt(cursor
								.getColumnIndex("imphighlightReceivedCount")));
						pageVO.setTotalNormalHightlightCreated(cursor.getInt(cursor
								.getColumnIndex("normHighlightCreatedCount")));
						pageVO.setTotalHighlightsShared(cursor.getInt(cursor
								.getColumnIndex("highlightSharedCount")));
						pageVO.setTotalHighlightsReceived(cursor.getInt(cursor
								.getColumnIndex("highlightReceivedCount")));
						pageVO.setTotalNotesCreated(cursor.getInt(cursor
								.getColumnIndex("noteCreatedCount")));
						pageVO.setTotalNotesShared(cursor.getInt(cursor
								.getColumnIndex("noteSharedCount")));
						pageVO.setTotalNotesDeleted(cursor.getInt(cursor
								.getColumnIndex("noteDeletedCount")));
						pageVO.setTotalNotesReceived(cursor.getInt(cursor
								.getColumnIndex("noteReceivedCount")));
						totalpages.add(pageVO);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
			}finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return totalpages;
		}
	}

	public boolean deletePageTrackingData(long iUserID, long bookID) {

		boolean blReturn = false;
		// Removes all tracking rows for the user and book; true unless an SQLiteException is
		// thrown.
		String query = "DELETE FROM PageTrackingTable WHERE userID = "
				+ iUserID + " AND BookId = " + bookID + ";";

		try {
			SQLiteStatement stmt = dbObject.getWritableDatabase()
					.compileStatement(query);
			if (stmt != null) {
				stmt.execute();
			}
			blReturn = true;
		} catch (SQLiteException e) {
			blReturn = false;
			e.printStackTrace();
		}
		return blReturn;
	}

	/**
	 * To insert encrypted search item.
	 * 
	 * @param bookId
	 *            id of book
	 * @param searchItem
	 *            instance of SearchItemVO
	 * @return row id.
	 */
	public synchronized long insertEncryptedSearch(long bookId,
			SearchItemVO searchItem) {
		SQLiteDatabase db = dbObject.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bookID", bookId);
		// pageNum and displayNum are always stored as 0, so getSearchList returns "0" for both.
		values.put("pageNum", 0);
		values.put("displayNum", 0);
		values.put("tocName", searchItem.getTocTitle());
		values.put("pageName", searchItem.get_chapterName());
		values.put("pageAnchor", searchItem.getAnchorPoint());
		// Text containing "$:$" is converted by the two ConversionUtils calls before storage;
		// other text is stored unchanged. The database is closed after the insert.
		if (searchItem.get_pageTextData().contains("$:$")) {
			values.put("pageText", ConversionUtils
					.convertBlowFishToBaseString(ConversionUtils
							.convertStringTOBlowfish(searchItem
									.get_pageTextData())));
		} else {
			values.put("pageText", searchItem.get_pageTextData());
		}

		long value = db.insertOrThrow("Search", null, values);
		db.close();
		return value;
	}

	/**
	 * To get search list from database.
	 * 
	 * @param querystring
	 *            query string.
	 * @param bookId
	 *            id of book.
	 * @return array of search item.
	 */
	public ArrayList<SearchItemVO> getSearchList(String querystring, long bookId) {
		ArrayList<SearchItemVO> list = new ArrayList<SearchItemVO>();
		// The query is bound as %query% so LIKE does a first, case-insensitive (for ASCII) filter
		// in SQLite.
		String sqlStm = "SELECT * FROM Search WHERE BookId = " + bookId
				+ " AND pageText LIKE ?";
		SearchItemVO objUrlVO = null;
		Cursor cursor = null;
		try {
			cursor = dbObject.getWritableDatabase().rawQuery(sqlStm,
					new String[] { "%" + querystring + "%" });
			if (cursor.moveToFirst()) {
				do {
					// LIKE also treats % and _ in the query as wildcards, so each row is checked
					// again as a plain case-insensitive substring; for query "a_c", a page
					// containing "abc" passes LIKE but is dropped here.
					if (cursor
							.getString(cursor.getColumnIndex("pageText"))
							.toLowerCase()
							.indexOf(querystring.toLowerCase()) != -1) {
						objUrlVO = new SearchItemVO();
						objUrlVO.set_pageNumber(cursor.getString(cursor
								.getColumnIndex("pageNum")));
						// The stored text is cut down to a snippet with up to 80 characters on
						// each side of the match.
						objUrlVO.set_pageTextData(getTrimmedData(
								cursor.getString(cursor
										.getColumnIndex("pageText")),
								querystring, 80, 80));
						objUrlVO.setAnchorPoint(cursor.getString(cursor
								.getColumnIndex("pageAnchor")));
						objUrlVO.set_displayNumber(cursor.getString(cursor
								.getColumnIndex("displayNum")));
						objUrlVO.set_chapterName(cursor.getString(cursor
								.getColumnIndex("pageName")));
						objUrlVO.setTocTitle(cursor.getString(cursor
								.getColumnIndex("tocName")));
						list.add(objUrlVO);
					} else {
						Log.d("", "");
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Log.d("", "");
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Cuts the page text down to the match with some surrounding words.
	 */
	private String getTrimmedData(String pagaData, String querystring,
			int noOfbeforeAfterText, int pageDataCheck) {
		// Text of 80 characters or fewer is returned whole. Longer text keeps up to 80 characters
		// before the first case-insensitive match and up to 80 after it, with the query as typed
		// in between, then cuts up to the first space and from the last space. Example: a
		// 200-character page with a 5-character match at index 100 keeps indexes 20 to 99 before
		// and 105 to 184 after, then trims the edges to whole words.
		String strReturn = pagaData;
		if (pagaData.length() > pageDataCheck) {
			String strBefore = "";
			int startIndex = pagaData.toLowerCase().indexOf(
					querystring.toLowerCase());
			if (startIndex != -1) {
				// When the match starts within the first 80 characters the snippet starts at the
				// beginning of the text instead.
				if (startIndex > noOfbeforeAfterText) {
					strBefore = pagaData.substring(pagaData.toLowerCase()
							.indexOf(querystring.toLowerCase())
							- noOfbeforeAfterText, startIndex);
				} else {
					strBefore = pagaData.substring(0, startIndex);
				}
			}

			String strAfter = pagaData.substring(pagaData.toLowerCase()
					.indexOf(querystring.toLowerCase())
					+ querystring.length());
			// At most 80 characters after the match are kept.
			if (strAfter.length() > noOfbeforeAfterText) {
				strAfter = strAfter.substring(0, noOfbeforeAfterText);
			}
			strReturn = strBefore + querystring + strAfter;
			// Drops everything up to and including the first space, and then everything from the
			// last space, so partly cut words at both edges are removed.
			if (strReturn.contains(" ")) {
				strReturn = strReturn.substring(strReturn.indexOf(" ") + 1);
			}
			if (strReturn.contains(" ")) {
				strReturn = strReturn.substring(0, strReturn.lastIndexOf(" "));
			}
		}
		return strReturn;
	}

}
