/*
 * Stores books, users, categories, per-user book mappings, settings, scorm progress, bookmarks,
 * highlights and notes, pen and protractor marks, activity answers and page tracking in one local
 * SQLite database. The single instance from getInstance shares one connection: each method pairs
 * openDatabase with closeDatabase, and mOpenCounter lets nested calls reuse it, so only the
 * outermost close really closes it. For syncing, unsynced rows are exported as JSON tagged with a
 * type code (2 highlight, 3 pen, 4 bookmark, 5 activity, 6 protractor), server ids are written
 * back by local id, and fetched records are merged after an isRecordExist check. Most failures
 * become false, -1, an empty list or a default object.
 */
package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Point;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.rentalio.database.R;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.handler.BookShelfDBHandler;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.epubreader.ICallBacks.IDBActionCompleteListener;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfDBManager 
{
	/**
	 * The connection handed out by openDatabase. It is replaced whenever the open count restarts
	 * at one or the previous connection is found closed, so a caller must not use it after its own
	 * closeDatabase call has brought the count to zero.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Helper that creates and opens the database file. Besides supplying getWritableDatabase, it
	 * is the lock object for getAnalayticsTrackingPages and addUpdatePageTrackingData, so those
	 * two never run their bodies at the same time.
	 */
	private BookShelfDBHandler mDbObject;
	/**
	 * Context given to the first getInstance call. It is used for string resources, for building
	 * ScormVO and LinkVO objects, for the shared preference read in checkForActivitySubmitData and
	 * for UserController in updateUserToken.
	 */
	private Context mContext;
	/**
	 * The one instance, created lazily by getInstance; every caller shares it and therefore shares
	 * mDatabase and mOpenCounter.
	 */
	private static BookShelfDBManager dbManager;
	/**
	 * How many openDatabase calls are still waiting for their closeDatabase. Example: a method
	 * opens (1), calls a helper that opens (2) and closes (1), then closes itself (0), and only
	 * that last close shuts the connection. Unbalanced closes can push it below zero; openDatabase
	 * pulls it back to zero.
	 */
	private int mOpenCounter;

	/**
	 * Exposes the helper itself; a caller that opens databases through it bypasses mOpenCounter
	 * and the shared connection.
	 */
	public BookShelfDBHandler getdbObject()
	{
		return mDbObject;
	}

	// Private constructor; instances are obtained through getInstance
	private BookShelfDBManager(Context context)
	{
		// Only the helper is created here; no connection is opened until the first openDatabase
		// call.
		mContext = context;
		mDbObject = new BookShelfDBHandler(context);
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; the context
	 * argument of every later call is ignored, so the first caller's context stays in use.
	 */
	public static BookShelfDBManager getInstance(Context context)
	{
		if(dbManager == null)
		{
			dbManager = new BookShelfDBManager(context);
		}
		return dbManager;
	}
	
	/**
	 *  Open SQLITE connection
	 */
	private synchronized SQLiteDatabase openDatabase()
	{
		// More closes than opens can leave the counter negative; it is reset to zero so the
		// increment below yields one and a fresh connection is fetched.
		if(mOpenCounter < 0)
		{
			mOpenCounter = 0;
		}
		// The short-circuit matters: when the count becomes one, isOpen is never called, so a null
		// mDatabase on first use is harmless. Example: a count of 2 becomes 3 and the current
		// connection is reused, unless something closed it, in which case the count is forced back
		// to 1 and getWritableDatabase supplies a new one.
		if(++mOpenCounter == 1 || !mDatabase.isOpen())
		{
			// Opening new database
			mOpenCounter = 1;
			mDatabase = mDbObject.getWritableDatabase();
		}
		return mDatabase;
	}

	/**
	 * Close SQLITE connection
	 */
	private synchronized void closeDatabase()
	{
		// Only the call that brings the count to exactly zero closes the connection; earlier
		// closes just release their share. A cursor still held by an outer caller therefore keeps
		// its connection until the outermost close.
		if(--mOpenCounter == 0)
		{
			// Closing database
			mDatabase.close();
		}
	}

	/**
	 * Inserts books that are not yet in the Books table and updates the ones already stored.
	 * @param books list of books to store
	 */
	public boolean insertBooks(ArrayList<IBook> books)
	{
		// The list size is logged at error level before anything else, so a null list fails here
		// before the database is opened.
		Log.e("BOOKSHELF", "insert book size " + books.size());
		boolean status = true;
		
		// One open covers both the id scan and the transaction; the single closeDatabase in
		// finally balances it.
		SQLiteDatabase sqliteDataBase = openDatabase();
		// Set of BookIds already in Books, each mapped to true. A null lookup below means the book
		// is new and gets inserted; a stored true means it gets updated.
		SimpleArrayMap<Long, Boolean> allBooks = new SimpleArrayMap<Long, Boolean>();
		Cursor bookCursor = null;
		try
		{
			// BookId is read as text and parsed with Long.parseLong; a null or non-numeric value
			// throws, ends the scan in the catch and leaves the map with only the ids read so far,
			// so later stored books may take the insert branch.
			bookCursor = sqliteDataBase.rawQuery("SELECT BookId FROM Books", null);
			if (bookCursor.moveToFirst())
			{
				do
				{
					allBooks.put(Long.parseLong(bookCursor.getString(bookCursor.getColumnIndex("BookId"))), true);
				}
				while (bookCursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (bookCursor != null && !bookCursor.isClosed()) 
			{
				bookCursor.close();
			}
		}
		
		// The whole batch runs in one transaction, and the two statements are compiled once and
		// reused for every book in the list.
		sqliteDataBase.beginTransaction();
		// Thirty-four placeholders in the order of the column list. PreviousVersion and
		// UpdatedVersion both receive getUpdatedBookVersion, so a newly stored book starts with
		// equal versions.
		SQLiteStatement sqLiteStatementInsert = sqliteDataBase.compileStatement("INSERT INTO Books (BookId,ISBN,Title,Description,Author,Prepacked,PreviewUrl,bookThumbnail,PreviousVersion,UpdatedVersion,BookType,BookDictID,BookReadItemID,BookAssetType,Source,mode,filepath,bookPageCount,bookCollectionType,bookCollectionId,bookCollectionTitle,bookCollectionThumbnail,MaxNumOfHighlights,MaxNumWords,CopyrightYear,SeriesTitle,direction,locale,ARLevel,LexileMeasure,showFolio,InterestLevel,PublisherName,metaDataPages) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		// Thirty-two SET placeholders plus the WHERE BookId as the 33rd. The update leaves
		// bookThumbnail, UpdatedVersion and BookFileSize untouched and writes the new version into
		// PreviousVersion.
		SQLiteStatement sqLiteStatementUpdate = sqliteDataBase.compileStatement("UPDATE Books SET BookId = ? ,ISBN = ? ,Title = ? ,Description = ? ,Author = ? ,Prepacked = ? ,PreviewUrl = ? ,PreviousVersion = ? ,BookType = ? ,BookDictID = ? ,BookReadItemID = ? ,BookAssetType = ? ,Source = ? ,mode = ? ,filepath = ? ,bookPageCount = ? ,bookCollectionType = ? ,bookCollectionId = ? ,bookCollectionTitle = ? ,bookCollectionThumbnail = ? ,MaxNumOfHighlights = ? ,MaxNumWords = ?,CopyrightYear = ?,SeriesTitle = ?,direction = ?,locale = ?,ARLevel = ?,LexileMeasure = ?,showFolio = ?,InterestLevel = ?,PublisherName = ?,metaDataPages = ? WHERE BookId = ?");

		try
		{
			for (IBook bookAdd : books)
			{
				// The map is not changed after an insert, so a BookId that appears twice in books
				// takes this branch both times.
				if (allBooks.get(bookAdd.getBookID()) == null)
				{
					sqLiteStatementInsert.bindLong(1, bookAdd.getBookID());
					sqLiteStatementInsert.bindString(2, bookAdd.getBookISBN());
					sqLiteStatementInsert.bindString(3, bookAdd.getBookTitle());
					sqLiteStatementInsert.bindString(4, bookAdd.getDescription());
					sqLiteStatementInsert.bindString(5, bookAdd.getAuthorName());
					// Booleans are stored as 1 or 0, which the readers turn back into booleans
					// with a greater-than-zero test.
					sqLiteStatementInsert.bindLong(6, (bookAdd.IsPrepackedBook()) ? 1 : 0);
					sqLiteStatementInsert.bindString(7, (bookAdd.getPreviewUri() != null) ? bookAdd.getPreviewUri() : "");
					sqLiteStatementInsert.bindString(8, bookAdd.getThumbURI());
					sqLiteStatementInsert.bindString(9, bookAdd.getUpdatedBookVersion());
					sqLiteStatementInsert.bindString(10, bookAdd.getUpdatedBookVersion());
					// getBookType must be non-null; its toString text is what getEbookType later
					// compares, ignoring case, when the row is read back.
					sqLiteStatementInsert.bindString(11, bookAdd.getBookType().toString());
					sqLiteStatementInsert.bindString(12, (bookAdd.getDictionaryId() != null) ? bookAdd.getDictionaryId() : "");
					sqLiteStatementInsert.bindString(13, (bookAdd.getReadItemId() != null) ? bookAdd.getReadItemId() : "");
					sqLiteStatementInsert.bindString(14, (bookAdd.getBookAssetType() != null) ? bookAdd.getBookAssetType() : "");
					sqLiteStatementInsert.bindString(15, (bookAdd.getBookSource() != null) ? bookAdd.getBookSource() : "");
					sqLiteStatementInsert.bindString(16, (bookAdd.getBookMode() != null) ? bookAdd.getBookMode() : "");
					sqLiteStatementInsert.bindString(17, (bookAdd.getBookFilePath() != null) ? bookAdd.getBookFilePath() : "");
					sqLiteStatementInsert.bindLong(18, bookAdd.getBookPages());
					sqLiteStatementInsert.bindString(19, (bookAdd.getBookCollectionType() != null) ? bookAdd.getBookCollectionType() : "");
					sqLiteStatementInsert.bindLong(20, bookAdd.getBookCollectionID());
					sqLiteStatementInsert.bindString(21, (bookAdd.getBookCollectionTitle() != null) ? bookAdd.getBookCollectionTitle() : "");
					sqLiteStatementInsert.bindString(22, (bookAdd.getBookCollectionThumbnail() != null) ? bookAdd.getBookCollectionThumbnail() : "");
					sqLiteStatementInsert.bindLong(23, bookAdd.getMaxHighlight());
					sqLiteStatementInsert.bindLong(24, bookAdd.getMaxWords());
					sqLiteStatementInsert.bindString(25, bookAdd.getCopyRightYear());
					sqLiteStatementInsert.bindString(26, bookAdd.getSeriesTitle());
					sqLiteStatementInsert.bindString(27, bookAdd.getDirection());
					sqLiteStatementInsert.bindString(28, bookAdd.getLanguage());
					sqLiteStatementInsert.bindString(29, (bookAdd.getARLevel() != null) ? bookAdd.getARLevel() : "");
					sqLiteStatementInsert.bindString(30, bookAdd.getLexileMeasure());
					sqLiteStatementInsert.bindLong(31, (bookAdd.isShowFolio()) ? 1:0);
					sqLiteStatementInsert.bindString(32, bookAdd.getInterestLevel());
					sqLiteStatementInsert.bindString(33, bookAdd.getPublisherName());
					sqLiteStatementInsert.bindString(34, bookAdd.getMetaDataPages());
					// clearBindings resets every parameter to null, so no value from this book can
					// carry into the next one through the reused statement.
					sqLiteStatementInsert.execute();
					sqLiteStatementInsert.clearBindings();
				}
				else if (allBooks.get(bookAdd.getBookID()))
				{
					// BookId is bound twice: once as the value of the SET column here and once as
					// the WHERE key at index 33.
					sqLiteStatementUpdate.bindLong(1, bookAdd.getBookID());
					sqLiteStatementUpdate.bindString(2, bookAdd.getBookISBN());
					sqLiteStatementUpdate.bindString(3, bookAdd.getBookTitle());
					sqLiteStatementUpdate.bindString(4, bookAdd.getDescription());
					sqLiteStatementUpdate.bindString(5, bookAdd.getAuthorName());
					sqLiteStatementUpdate.bindLong(6, (bookAdd.IsPrepackedBook()) ? 1 : 0);
					sqLiteStatementUpdate.bindString(7, (bookAdd.getPreviewUri() != null) ? bookAdd.getPreviewUri() : "");
					sqLiteStatementUpdate.bindString(8, bookAdd.getUpdatedBookVersion());
					sqLiteStatementUpdate.bindString(9, bookAdd.getBookType().toString());
					sqLiteStatementUpdate.bindString(10, (bookAdd.getDictionaryId() != null) ? bookAdd.getDictionaryId() : "");
					sqLiteStatementUpdate.bindString(11, (bookAdd.getReadItemId() != null) ? bookAdd.getReadItemId() : "");
					sqLiteStatementUpdate.bindString(12, (bookAdd.getBookAssetType() != null) ? bookAdd.getBookAssetType() : "");
					sqLiteStatementUpdate.bindString(13, (bookAdd.getBookSource() != null) ? bookAdd.getBookSource() : "");
					sqLiteStatementUpdate.bindString(14, (bookAdd.getBookMode() != null) ? bookAdd.getBookMode() : "");
					sqLiteStatementUpdate.bindString(15, (bookAdd.getBookFilePath() != null) ? bookAdd.getBookFilePath() : "");
					sqLiteStatementUpdate.bindLong(16, bookAdd.getBookPages());
					sqLiteStatementUpdate.bindString(17, (bookAdd.getBookCollectionType() != null) ? bookAdd.getBookCollectionType() : "");
					sqLiteStatementUpdate.bindLong(18, bookAdd.getBookCollectionID());
					sqLiteStatementUpdate.bindString(19, (bookAdd.getBookCollectionTitle() != null) ? bookAdd.getBookCollectionTitle() : "");
					sqLiteStatementUpdate.bindString(20, (bookAdd.getBookCollectionThumbnail() != null) ? bookAdd.getBookCollectionThumbnail() : "");
					sqLiteStatementUpdate.bindLong(21, bookAdd.getMaxHighlight());
					sqLiteStatementUpdate.bindLong(22, bookAdd.getMaxWords());
					sqLiteStatementUpdate.bindString(23, bookAdd.getCopyRightYear());
					sqLiteStatementUpdate.bindString(24, bookAdd.getSeriesTitle());
					sqLiteStatementUpdate.bindString(25, bookAdd.getDirection());
					sqLiteStatementUpdate.bindString(26, bookAdd.getLanguage());
					sqLiteStatementUpdate.bindString(27, (bookAdd.getARLevel() != null) ? bookAdd.getARLevel() : "");
					sqLiteStatementUpdate.bindString(28, bookAdd.getLexileMeasure());
					sqLiteStatementUpdate.bindLong(29, (bookAdd.isShowFolio()) ? 1:0 );
					sqLiteStatementUpdate.bindString(30, bookAdd.getInterestLevel());
					sqLiteStatementUpdate.bindString(31, bookAdd.getPublisherName());
					sqLiteStatementUpdate.bindString(32, bookAdd.getMetaDataPages());
					sqLiteStatementUpdate.bindLong(33, bookAdd.getBookID());
					sqLiteStatementUpdate.execute();
					sqLiteStatementUpdate.clearBindings();
				}
			}
		}
		catch (Exception e)
		{
			// A failing bind or execute stops the loop at that book; books after it are neither
			// inserted nor updated, and false is returned.
			status = false;
			e.printStackTrace();
		}
		finally
		{
			// The transaction is marked successful in finally, so rows written before a failure
			// are committed as well.
			sqliteDataBase.setTransactionSuccessful();
			sqliteDataBase.endTransaction();
			// The connection share is released after the transaction ends; the compiled statements
			// are closed after that.
			closeDatabase();
			sqLiteStatementInsert.close();
			sqLiteStatementUpdate.close();
		}
		// False only when the write loop threw; a failure in the id scan is only logged.
		return status;
	}

	
	/**
	 * Updates the stored version and file size information of a book.
	 * @param dao book holding the new values
	 * @return false if the update failed
	 */
	public boolean updateBookInfo(IBook dao)
	{
		// True means no exception was thrown; a BookId with no stored row still returns true
		// because the changed-row count is not checked.
		boolean status = true;
		SQLiteDatabase sqliteDataBase = openDatabase();

		try
		{

			// Only the two version columns and the file size change; every other column of the row
			// is kept.
			ContentValues updateValues = new ContentValues();
			updateValues.put("PreviousVersion", dao.getPreviousBookVersion());
			updateValues.put("UpdatedVersion", dao.getUpdatedBookVersion());
			updateValues.put("BookFileSize", dao.getBookFileSize());
			String where = "BookId=?";
			// The book id is passed as a string selection argument rather than concatenated into
			// the clause.
			String args[] = {dao.getBookID()+""};
			// CONFLICT_IGNORE turns a constraint violation into zero changed rows instead of an
			// exception; the returned count is not used.
			long rowID = sqliteDataBase.updateWithOnConflict("Books", updateValues, where, args, SQLiteDatabase.CONFLICT_IGNORE);
		}
		catch (Exception e)
		{
			status = false;
			e.printStackTrace();
		}
		finally
		{
			closeDatabase();
		}
		return status;
	}
	
	/**
	 * Builds the list of the user's categories, each filled with its books.
	 * @return 
	 */
	public ArrayList<IUserCategory> getUserBooksWithCategory(long userID)
	{
		IUserCategory tmpvar;
		UserCategoryVO tmpcategories;
		ArrayList<IBook> userbooks; 
		ArrayList<IUserCategory> alllist = new ArrayList<IUserCategory>(); 
		// getAllCategoriesForUser opens and closes the connection itself, so the category list is
		// complete before any book query runs; each category then costs one more query with its
		// own open and close.
		ArrayList<IUserCategory> userCategories = getAllCategoriesForUser(userID);
		
		// all categories array
		for(int i =0;i<userCategories.size();i++)
		{
			 // A fresh UserCategoryVO copies only name and id from the stored category; its books
			 // come from a query that requires each book to be both mapped to the user and placed
			 // in this category.
			 tmpvar = userCategories.get(i);
			 tmpcategories = new UserCategoryVO();
			 tmpcategories.setCategoryName(tmpvar.getCatagoryName());
			 tmpcategories.setCategoryId(tmpvar.getCategoryId());
			 userbooks = getBookByCategoryID(userID, tmpvar.getCategoryId());
			 
			// add books
			 for(int j =0;j<userbooks.size();j++)
			 {
				 tmpcategories.addBook(userbooks.get(j));
			 }
			 
			 // add list to category
			 alllist.add(tmpcategories);
		}
		// A category with no books still appears, just without books; the list is empty when the
		// user has no categories.
		return alllist;
	}
	
	/**
	 * Maps each of the user's categorised books to its category id. If a book sits in several of
	 * the user's categories, later rows overwrite earlier ones, so only one category per book
	 * survives in the table.
	 */
	public Hashtable<Long, Long> getBooksWithCategory(long userID)
	{
		Cursor cursor = null;
		Hashtable<Long, Long> bookNcategoryMapping = new Hashtable<Long, Long>(); 
		
		SQLiteDatabase sqliteDataBase = openDatabase();

		try
		{
			// The inner joins keep a mapping only when its category belongs to userID and its book
			// still exists in Books; userID is concatenated into the SQL as a number.
			String query = "SELECT Books.BookId,Categories.CategoryID FROM CategoriesAndBooksMapping INNER JOIN Categories ON (CategoriesAndBooksMapping.CategoryID=Categories.CategoryID) INNER JOIN Books ON (CategoriesAndBooksMapping.BookId=Books.BookId) WHERE Categories.UserID=" + userID;
			
			cursor = sqliteDataBase.rawQuery(query, null);
			// On a new cursor moveToNext moves to the first row, so it acts like moveToFirst here.
			if (cursor.moveToNext())
			{
				do
				{
					// Both ids are read as text and parsed; a non-numeric value throws, and the
					// catch leaves whatever was mapped before it.
					bookNcategoryMapping.put(Long.parseLong(cursor.getString(cursor.getColumnIndex("BookId"))), Long.parseLong(cursor.getString(cursor.getColumnIndex("CategoryID"))));
				}while(cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			closeDatabase();
		}
		
		// Empty when the user has no categorised books or the query failed.
		return bookNcategoryMapping;
	}
	
	/**
	 * Get user books from database by using userId and CategoryIDS
	 * @param userID
	 * @param CategoryID
	 * @return
	 */
	public ArrayList<IBook> getBookByCategoryID(long userID,long CategoryID)
	{
		ArrayList<IBook> ibooks = new ArrayList<IBook>();
		UserBookVO booVo;
		// The joins require the user row, the category (owned by that user and equal to
		// CategoryID), its mapping rows and the book's own user mapping all to match, so a book
		// must be owned by the user and placed in this category. Columns are read by position
		// below: 2 BookId, 3 Isbn, 4 Title, 7 BookDictID, 8 BookReadItemID, 11 CategoryID.
		String sql = "SELECT   IUsersAndBooksMapping.UBid,  CategoriesAndBooksMapping.CBid,  Books.BookId,  Books.Isbn,  Books.Title,  Books.Description,  Books.Author, Books.BookDictID, Books.BookReadItemID,CategoriesAndBooksMapping.CBid,IUsersAndBooksMapping.UBid,CategoriesAndBooksMapping.CategoryID FROM  IUsersAndBooksMapping  INNER JOIN Users ON (IUsersAndBooksMapping.UserID = Users.UserID)  AND (Users.UserID = "
				+ userID
				+ ")  INNER JOIN Categories ON (Users.UserID = Categories.UserID)  AND (Categories.CategoryID = "
				+ CategoryID
				+ ")  INNER JOIN CategoriesAndBooksMapping ON (Categories.CategoryID = CategoriesAndBooksMapping.CategoryID)  INNER JOIN Books ON (CategoriesAndBooksMapping.BookId = Books.BookId)  AND (IUsersAndBooksMapping.BookId = Books.BookId)";

		SQLiteDatabase database = openDatabase();
		
		try
		{
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext())
			{
				do
				{
					// Positions must follow the SELECT list; inserting a column before index 11
					// would shift every positional getter below.
					booVo = new UserBookVO();
					booVo.setBookID(cursor.getLong(2));
					booVo.setBookISBN(cursor.getString(3));
					// The thumbnail is blanked and the downloaded flag forced true for every
					// returned book instead of being read from storage; description and author are
					// selected but not copied.
					booVo.setThumbURI("");
					booVo.setBookTitle(cursor.getString(4));
				
					booVo.setDictionaryId(cursor.getString(7));
					booVo.setReadItemId(cursor.getString(8));
					booVo.setBookDownloaded(true);
					booVo.setCategoryID(cursor.getLong(11));
					
					ibooks.add(booVo);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeDatabase();
		}
		// Empty list when nothing matches or the query throws.
		return ibooks;
	}
	
	
	/**
	 * 
	 * This method will delete book from bookshelfDatabase.
	 * 
	 * @param bookid
	 *            Pass requested bookid.
	 * @param userid
	 *            Id of the user owning the book.
	 * @return This method delete book from database and return true while book
	 *         deleted successfully otherwise return false.
	 */
	public boolean deleteBookByBookID(long bookid,long userid)
	{
		// Deletes from Books only, matching both UserID and BookId; mapping rows in other tables
		// are left as they are.
		SQLiteDatabase sqliteDataBase = openDatabase();
		
		try
		{
			String query = "DELETE from Books where UserID=" + userid + " and BookId = " + bookid + ";";
			sqliteDataBase.execSQL(query);
		}
		catch (Exception e)
		{
			// Returning from the catch still runs finally, so the open count is released on both
			// paths; true means no exception, not that a row was removed.
			return false;
		}
		finally
		{
			closeDatabase();
		}
		return true;
	}
	
	/**
	 * This method will help to store the ScormInformation into ActivityScorm table.
	 * 
	 * @param object
	 *            ScormVO object have scorm related information.
	 * @return the id of an already stored unsynced scorm row if there is one,
	 *         otherwise the row id of the inserted row.
	 */
	public long insertScorm(ScormVO object)
	{
		// Fields are copied from the ScormVO up front; getmCMICORE must be non-null because its
		// JSON text is taken here.
		long scormID = object.getmSCO_ID();
		String cmi = object.getmCMICORE().toString();
		String classID = object.getmCLASS_ID();
		long bookID = object.getmBOOK_ID();
		String deviceID = object.getmDEVICE_ID();
		String deviceType = object.getmDEVICE_TYPE();
		boolean isSynced = object.ismIsSync();
		// isScormSynced opens and closes its own connection before the one opened below.
		long sId = isScormSynced("" + object.ismIsSync());

		// A new row is written only when the table holds no unsynced row at all. Otherwise the sid
		// of the first unsynced row is returned and this object is not stored.
		if (sId == -1)
		{
			SQLiteDatabase sqliteDataBase = openDatabase();
			try
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("scormId", scormID);
				contentValues.put("cmicore", cmi);
				contentValues.put("classID", classID);
				contentValues.put("BookId", bookID);
				contentValues.put("deviceID", deviceID);
				contentValues.put("deviceType", deviceType);
				// Stored as 1 or 0; getOfflineScormVos later selects the rows holding 0.
				contentValues.put("isSynced", (isSynced) ? 1 : 0);

				// Returns the new row id, or -1 when CONFLICT_IGNORE skipped the insert because of
				// a constraint.
				sId = sqliteDataBase.insertWithOnConflict("ActivityScorm", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				closeDatabase();
			}
		}
		// sId stays -1 if the insert threw.
		return sId;
	}
	
	/**
	 * The argument is not used in the query: the lookup covers the whole table and returns the sid
	 * of the first row with isSynced = 0, or -1 when there is none or the query fails.
	 */
	private long isScormSynced(String isSynced)
	{
		String query;
		long sSynced = -1;
		Cursor cursor = null;
		try
		{
			query = "SELECT * FROM ActivityScorm WHERE isSynced=0;";
			// openDatabase is called inside try, so its matching closeDatabase in finally runs
			// even when the query throws.
			cursor = openDatabase().rawQuery(query, null);
			if (cursor.moveToNext())
			{
				sSynced = cursor.getInt(cursor.getColumnIndex("sid"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
			closeDatabase();
		}
		return sSynced;
	}
	
	/**
	 * Deletes the scorm rows stored for the given book.
	 * @param bookid
	 * @return false if the delete failed
	 */
	public boolean updateScorm(long bookid)
	{
		
		SQLiteDatabase sqliteDataBase = openDatabase();
		try
		{
			// Every ActivityScorm row of the book is removed, synced or not; true is returned even
			// when no row matched.
			String query = "DELETE from ActivityScorm where BookId = " + bookid + ";";
			sqliteDataBase.execSQL(query);
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			closeDatabase();
		}
		return true;
	}

    /*
     * To get offline scorm data
     */
    public JSONArray getOfflineAllScorms(Context context, long scormID, JSONObject cmiCore, String classID, String deviceID, String deviceType, long bookID, boolean isSynced) {
        // Returns the stored rows that equal every given field, as a JSON array of objects with
        // scormID, classID, cmiCore, bookID, deviceID and deviceType.
        JSONArray offlineScorms = new JSONArray();
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            // All fields but isSynced are bound as arguments; cmicore is compared with the text
            // form of the given JSONObject, so the JSON must serialise exactly as it was stored.
            String query = "SELECT * FROM ActivityScorm WHERE scormId = ? AND cmicore = ? AND classID = ? AND deviceID = ? AND deviceType = ? AND bookId = ? AND isSynced = " + isSynced;
            // String.valueOf turns a null argument into the text null, which then matches only
            // rows storing that text.
            String[] selectionArgs = new String[]{String.valueOf(scormID), String.valueOf(cmiCore), String.valueOf(classID),
                    String.valueOf(deviceID), String.valueOf(deviceType), String.valueOf(bookID)};
            cursor = sqliteDataBase.rawQuery(query, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject scormVO = new JSONObject();
                    // Column lookups go by name, so the order of columns in the table does not
                    // matter here.
                    scormVO.put("scormID", cursor.getLong(cursor.getColumnIndex("scormId")));
                    scormVO.put("classID", cursor.getString(cursor.getColumnIndex("classID")));
                    // The stored cmicore is parsed back into a JSONObject; malformed JSON throws,
                    // and the catch returns the rows gathered before it.
                    scormVO.put("cmiCore", new JSONObject(cursor.getString(cursor.getColumnIndex("cmicore"))));
                    scormVO.put("bookID", cursor.getLong(cursor.getColumnIndex("bookId")));
                    scormVO.put("deviceID",cursor.getString(cursor.getColumnIndex("deviceID")));
                    scormVO.put("deviceType",cursor.getString(cursor.getColumnIndex("deviceType")));
                    offlineScorms.put(scormVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed here because the catch does not rethrow; the open count is
            // released on every path.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return offlineScorms;
    }

    /*
    * To get all records of offline scorm data
    * */
    public ArrayList<ScormVO> getOfflineScormVos() {
        JSONArray offlineScormData = new JSONArray();
        // Selects unsynced rows of all books and classes; nothing narrows the result to the
        // current user or book.
        String query = "SELECT * FROM ActivityScorm WHERE isSynced =  0  ;";
        ScormVO scormVO;
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        ArrayList<ScormVO> getScormVos = new ArrayList<>();
        try {
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("isSynced");
                    // Each ScormVO is built with the manager's context; its sync flag keeps the
                    // ScormVO default instead of being read from isSynced.
                    scormVO = new ScormVO(mContext);
                    scormVO.setmSCO_ID(cursor.getLong(cursor.getColumnIndex("scormId")));
                    scormVO.setmCLASS_ID(cursor.getString(cursor.getColumnIndex("classID")));
                    // A malformed cmicore ends the loop through the catch; rows already added are
                    // still returned.
                    scormVO.setmCMICORE(new JSONObject(cursor.getString(cursor.getColumnIndex("cmicore"))));
                    scormVO.setmBOOK_ID(cursor.getLong(cursor.getColumnIndex("bookId")));
                    scormVO.setmDEVICE_ID(cursor.getString(cursor.getColumnIndex("deviceID")));
                    scormVO.setmDEVICE_TYPE(cursor.getString(cursor.getColumnIndex("deviceType")));

                    // Each row becomes its own ScormVO; the list keeps the query's row order.
                    getScormVos.add(scormVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return getScormVos;
    }

    /**
     * Debug dump of every ActivityScorm row to the log; it returns nothing and changes no data.
     */
    public void getScormDetails(){
        // Select All Query
        String selectQuery = "SELECT * FROM " + "ActivityScorm";

        SQLiteDatabase db = this.openDatabase();
        Cursor cur = db.rawQuery(selectQuery,  null);

        if(cur.getCount() != 0){
            cur.moveToFirst();
            // The row loop tests isAfterLast instead of the usual moveToNext result.
            while(!cur.isAfterLast()){
                String row_values = "";
                for (int i = 0; i < cur.getColumnCount(); i ++){
                    // Example: a row with values 3, 7 and x logs as ' || 3 || 7 || x'; a NULL
                    // column adds the text null.
                    row_values += " || " + cur.getString(i);
                }
                Log.d("LOG_TAG_HERE", row_values);
                cur.moveToNext();
            }
        }
        this.closeDatabase();
    }

    /**
     * @param userID <Long>:User ID for which Books are required.
     * @return ArrayList<IBook>: All books which are associated with user.
     */
    public ArrayList<IBook> getAllBooksByUserID(long userID) {
        // Two queries share one connection: the first reads every book mapped to the user with its
        // mapping flags, the second reads the user's category assignments, which are then copied
        // onto the books in the list.
        ArrayList<IBook> ibooks = new ArrayList<>();

        /** Query to fetch all the books which are associated with particular user. */
        String query = "SELECT Books.BookId,Books.ISBN,Books.Title,Books.Description,Books.Author,Books.Prepacked,Books.isEncrypt,Books.PreviousVersion,Books.UpdatedVersion,Books.PreviewUrl,Books.bookThumbnail,Books.MaxNumOfHighlights,Books.MaxNumWords,Books.BookType,Books.BookDictID,Books.BookReadItemID,Books.BookFileSize,Books.BookAssetType,Books.mode,Books.Source,Books.filepath,Books.bookPageCount,Books.bookCollectionType,Books.bookCollectionTitle,Books.bookCollectionId,Books.bookCollectionThumbnail,Books.CopyrightYear,Books.SeriesTitle,Books.direction,Books.locale,Books.ARLevel,Books.LexileMeasure,Books.showFolio,Books.InterestLevel,Books.PublisherName,Books.metaDataPages,UsersAndBooksMapping.BookUserClassAssociated,UsersAndBooksMapping.BookDownloaded,UsersAndBooksMapping.BookUgcChangedStatus,UsersAndBooksMapping.BookClassLIST,UsersAndBooksMapping.BookChapterAccessList FROM UsersAndBooksMapping INNER JOIN Users ON (UsersAndBooksMapping.UserID = Users.UserID) INNER JOIN Books ON (UsersAndBooksMapping.BookId = Books.BookId) WHERE Users.UserID="
                + userID;
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToNext()) {
                do {
                    UserBookVO bookVo = new UserBookVO();
                    // Each book starts as NOT_STARTED with category 0; the category pass below may
                    // replace the category.
                    bookVo.setCurrentState(BookState.NOT_STARTED);
                    // Columns are read by name, so the SELECT list order only needs to contain
                    // every name used here.
                    bookVo.setBookID(cursor.getLong(cursor.getColumnIndex("BookId")));
                    bookVo.setBookISBN(cursor.getString(cursor.getColumnIndex("ISBN")));
                    bookVo.setBookTitle(cursor.getString(cursor.getColumnIndex("Title")));
                    bookVo.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                    bookVo.setAuthorName(cursor.getString(cursor.getColumnIndex("Author")));
                    bookVo.setDictionaryId(cursor.getString(cursor.getColumnIndex("BookDictID")));
                    bookVo.setReadItemId(cursor.getString(cursor.getColumnIndex("BookReadItemID")));
                    bookVo.setBookFileSize(cursor.getString(cursor.getColumnIndex("BookFileSize")));
                    bookVo.setCategoryID(0L);
                    bookVo.setPreviewUri(cursor.getString(cursor.getColumnIndex("PreviewUrl")));
                    bookVo.setThumbURI(cursor.getString(cursor.getColumnIndex("bookThumbnail")));
                    bookVo.setBookDownloaded(cursor.getInt(cursor.getColumnIndex("BookDownloaded")) > 0);
                    // Flags are stored as integers and read with a greater-than-zero test, so any
                    // positive value means true.
                    bookVo.setBookEncrypt(cursor.getInt(cursor.getColumnIndex("isEncrypt")) > 0);
                    bookVo.setUgcChangedStatus(cursor.getInt(cursor.getColumnIndex("BookUgcChangedStatus")) > 0);
                    bookVo.setPrepackedBook(cursor.getInt(cursor.getColumnIndex("Prepacked")) > 0);
                    bookVo.setPreviousBookVersion(cursor.getString(cursor.getColumnIndex("PreviousVersion")));
                    bookVo.setUpdatedBookVersion(cursor.getString(cursor.getColumnIndex("UpdatedVersion")));
                    bookVo.setClassAssociated(cursor.getInt(cursor.getColumnIndex("BookUserClassAssociated")) > 0);
                    // Utils.checkPhysicalZipFile is asked with the ISBN and the id as text; its
                    // answer fills the physical package flag.
                    bookVo.setPhysicalPackageAvailable(Utils.checkPhysicalZipFile(bookVo.getBookISBN(), bookVo.getBookID() + ""));
                    // getEbookType compares the stored text ignoring case and falls back to
                    // DEFAULT for an unknown type; a NULL BookType throws there and ends the whole
                    // read with the books collected so far.
                    bookVo.setBookType(getEbookType(cursor.getString(cursor.getColumnIndex("BookType"))));
                    bookVo.setClassJsonList(cursor.getString(cursor.getColumnIndex("BookClassLIST")));
                    bookVo.setBookChapterAccess(cursor.getString(cursor.getColumnIndex("BookChapterAccessList")));

                    // Optional columns are copied only when not SQL NULL, so the VO's own defaults
                    // survive for missing values.
                    if (!cursor.isNull(cursor.getColumnIndex("BookAssetType"))) {
                        bookVo.setBookAssetType(cursor.getString(cursor.getColumnIndex("BookAssetType")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("filepath"))) {
                        bookVo.setBookFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("mode"))) {
                        bookVo.setBookMode(cursor.getString(cursor.getColumnIndex("mode")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("Source"))) {
                        bookVo.setBookSource(cursor.getString(cursor.getColumnIndex("Source")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookPageCount"))) {
                        bookVo.setBookPages(cursor.getInt(cursor.getColumnIndex("bookPageCount")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookCollectionId"))) {
                        bookVo.setBookCollectionID(cursor.getInt(cursor.getColumnIndex("bookCollectionId")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookCollectionType"))) {
                        bookVo.setBookCollectionType(cursor.getString(cursor.getColumnIndex("bookCollectionType")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookCollectionTitle"))) {
                        bookVo.setBookCollectionTitle(cursor.getString(cursor.getColumnIndex("bookCollectionTitle")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookCollectionThumbnail"))) {
                        bookVo.setBookCollectionThumbnail(cursor.getString(cursor.getColumnIndex("bookCollectionThumbnail")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("CopyrightYear"))) {
                        bookVo.setCopyRightYear(cursor.getString(cursor.getColumnIndex("CopyrightYear")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("SeriesTitle"))) {
                        bookVo.setSeriesTitle(cursor.getString(cursor.getColumnIndex("SeriesTitle")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("direction"))) {
                        bookVo.setDirection(cursor.getString(cursor.getColumnIndex("direction")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("locale"))) {
                        bookVo.setLanguage(cursor.getString(cursor.getColumnIndex("locale")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("ARLevel"))) {
                        bookVo.setARLevel(cursor.getString(cursor.getColumnIndex("ARLevel")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("LexileMeasure"))) {
                        bookVo.setLexileMeasure(cursor.getString(cursor.getColumnIndex("LexileMeasure")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("showFolio"))) {
                        bookVo.setShowFolio(cursor.getInt(cursor.getColumnIndex("showFolio"))>0);
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("InterestLevel"))) {
                        bookVo.setInterestLevel(cursor.getString(cursor.getColumnIndex("InterestLevel")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("PublisherName"))) {
                        bookVo.setPublisherName(cursor.getString(cursor.getColumnIndex("PublisherName")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("metaDataPages"))) {
                        bookVo.setMetaDataPages(cursor.getString(cursor.getColumnIndex("metaDataPages")));
                    }

                    // setClassData parses the BookClassLIST JSON of the same row into the book's
                    // class list.
                    setClassData(cursor, bookVo);
                    ibooks.add(bookVo);
                } while (cursor.moveToNext());
            }
            // The first cursor is closed before the variable is reused for the category query.
            cursor.close();
            /* Categories of the user's books */
            Hashtable<Integer, Integer> bookNcategoryMapping = new Hashtable<Integer, Integer>();
            Hashtable<Integer, String> categoryIdNameMapping = new Hashtable<Integer, String>();
            query = "SELECT Books.BookId,Categories.CategoryID,Categories.CategoryName FROM CategoriesAndBooksMapping INNER JOIN Categories ON (CategoriesAndBooksMapping.CategoryID=Categories.CategoryID) INNER JOIN Books ON (CategoriesAndBooksMapping.BookId=Books.BookId) WHERE Categories.UserID="
                    + userID;

            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToNext()) {
                do {
                    // A book in several of the user's categories keeps the last one seen.
                    bookNcategoryMapping.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("BookId"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))));
                    // A category's name is recorded the first time its id appears.
                    if (!categoryIdNameMapping.containsKey(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))))) {
                        categoryIdNameMapping.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))), cursor.getString(cursor.getColumnIndex("CategoryName")));
                    }
                } while (cursor.moveToNext());
            }
            for (IBook book : ibooks) {
                // The book id is narrowed with intValue to match the int keys; for book 42 the
                // lookup key is 42.
                Integer temp = bookNcategoryMapping.get(Long.valueOf(book.getBookID()).intValue());
                if (temp != null) {
                    String catName = categoryIdNameMapping.get(temp);
                    // Only positive category ids are applied; books without a mapping keep
                    // category 0 and no name.
                    if (temp != null && temp > 0) {
                        book.setCategoryID(temp.longValue());
                        book.setCategoryName(catName);
                    }
                }
            }

        } catch(Exception e){
            e.printStackTrace();
        }finally
        {
            // Closes whichever cursor is current; the first one was already closed unless the
            // first loop threw.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return ibooks;
    }
    /**
     * @param iterator iterates over category names and the books of each category
     * @param userId is the user for which all categories are provided
     */
    public void updateOrAddCategories(Iterator<Map.Entry<String, ArrayList<IBook>>> iterator,long userId ) {
        // The same connection serves the lookups and the inserts, so a category inserted earlier
        // in this loop is visible to isUserCategoryExistNew before the commit.
        SQLiteDatabase sqliteDataBase = this.openDatabase();
        SQLiteStatement sqLiteStatementInsertCategory = null;
        SQLiteStatement sqLiteStatementInsertCategoryBookMapping = null;
        try {
            // All category and mapping inserts form one transaction; a SQLException skips
            // setTransactionSuccessful, so the whole batch is rolled back.
            sqliteDataBase.beginTransaction();
            sqLiteStatementInsertCategory = sqliteDataBase.compileStatement("INSERT INTO Categories (CategoryName,UserID) VALUES(?, ?)");
            sqLiteStatementInsertCategoryBookMapping = sqliteDataBase.compileStatement("INSERT INTO CategoriesAndBooksMapping (CategoryID,BookId) VALUES(?, ?)");
            // The iterator is consumed here; the caller cannot walk it again afterwards.
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<IBook>> item = iterator.next();
                StringBuilder categoryName = new StringBuilder(item.getKey());
                // The lookup ignores case: a key 'MATH' reuses an existing 'Math' category of the
                // user instead of creating a second one.
                long categoryID = isUserCategoryExistNew(sqliteDataBase,userId,categoryName.toString());
                if(categoryID == -1L){
                    sqLiteStatementInsertCategory.bindString(1, categoryName.toString());
                    sqLiteStatementInsertCategory.bindLong(2, userId);
                    // The row id returned by executeInsert becomes the id stored in the mapping
                    // rows and on the books.
                    categoryID = sqLiteStatementInsertCategory.executeInsert();
                    sqLiteStatementInsertCategory.clearBindings();
                }
                // A mapping row is inserted for every book, with no check for an existing mapping
                // of the same pair.
                for (IBook book : item.getValue()) {
                    sqLiteStatementInsertCategoryBookMapping.bindLong(1, categoryID);
                    sqLiteStatementInsertCategoryBookMapping.bindLong(2, book.getBookID());
                    // The book objects themselves receive the category id, so callers see it
                    // without reloading.
                    book.setCategoryID(categoryID);
                    sqLiteStatementInsertCategoryBookMapping.execute();
                    sqLiteStatementInsertCategoryBookMapping.clearBindings();
                }
            }
            sqliteDataBase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally
        {
            // Ending a transaction that was not marked successful rolls it back; the inTransaction
            // test skips the call when beginTransaction itself threw.
            if (sqliteDataBase.inTransaction()) {
                sqliteDataBase.endTransaction();
            }
            if (sqLiteStatementInsertCategory != null) {
                sqLiteStatementInsertCategory.close();
            }
            if (sqLiteStatementInsertCategoryBookMapping != null) {
                sqLiteStatementInsertCategoryBookMapping.close();
            }
            this.closeDatabase();
        }
    }


    /**
     * Looks up a user's category by name, ignoring case, on a connection the caller already holds;
     * it neither opens nor closes, which lets updateOrAddCategories call it inside its
     * transaction. Returns the CategoryID read as an int, or -1 when none matches or the query
     * fails.
     */
    public long isUserCategoryExistNew(final SQLiteDatabase sqLiteDatabase, long userid, String categoryName) {
        Cursor cursor = null;
        long categoryId = -1L;
        try {
            String query = "SELECT * FROM Categories WHERE UserID="+userid+" AND UPPER(CategoryName) = UPPER(?);";
            // The name is bound as an argument; String.valueOf turns a null name into the text
            // null.
            cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(categoryName)});
            if (cursor.moveToFirst())
            {
                categoryId = cursor.getInt(cursor.getColumnIndex("CategoryID"));
            }
        }
        catch (Exception e) {
            return categoryId;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return categoryId;
    }

	/*
	 * Gets the user's books that the given online books no longer hold,
	 * together with their categories
	 */
	public ArrayList<IBook> getAllBooksByUserIDAfterExpiry(long userID, ArrayList<IBook> onlineBooks)
	{
		// Every online book is mapped to true, and the filter below keeps only IDs not in the map.
		SimpleArrayMap<Long, Boolean> bookMap = new SimpleArrayMap<Long, Boolean>();
		// The lookup set is built before any query; a null onlineBooks list throws here, outside
		// the try.
		for(IBook book : onlineBooks)
			bookMap.put(book.getBookID(), true);

		// Unlike getAllBooksByUserID, the query below does not select isEncrypt, so the encrypt
		// flag stays at its default on the returned books.
		ArrayList<IBook> list = new ArrayList<IBook>();

		String query = "SELECT "
				+ "Books.BookId,Books.ISBN,Books.Title,Books.Description,Books.Author,Books.Prepacked,"
				+ "Books.PreviousVersion,Books.UpdatedVersion,Books.PreviewUrl,Books.bookThumbnail,"
				+ "Books.MaxNumOfHighlights,Books.MaxNumWords,Books.BookType,Books.BookDictID,"
				+ "Books.BookReadItemID,Books.BookFileSize,Books.BookAssetType,Books.mode,Books.Source,"
				+ "Books.filepath,Books.bookPageCount,Books.bookCollectionType,Books.bookCollectionTitle,"
				+ "Books.bookCollectionId,Books.bookCollectionThumbnail,Books.CopyrightYear,Books.SeriesTitle,"
				+ "Books.direction,Books.locale,Books.ARLevel,Books.LexileMeasure,Books.showFolio,"
				+ "Books.InterestLevel,Books.PublisherName,Books.metaDataPages,"
				+ "UsersAndBooksMapping.BookUserClassAssociated,UsersAndBooksMapping.BookDownloaded,"
				+ "UsersAndBooksMapping.BookUgcChangedStatus,UsersAndBooksMapping.BookClassLIST,"
				+ "UsersAndBooksMapping.BookChapterAccessList"
				+ " FROM UsersAndBooksMapping"
				+ " INNER JOIN Users ON (UsersAndBooksMapping.UserID = Users.UserID)"
				+ " INNER JOIN Books ON (UsersAndBooksMapping.BookId = Books.BookId)"
				+ " WHERE Users.UserID="
				+ userID;

		// One connection serves both the book query and the category query below.
		SQLiteDatabase database = openDatabase();

		try 
		{
			UserBookVO userBookVO ;
			Cursor cursor = database.rawQuery(query, null);

			// Rows for books still listed online are skipped entirely; for example online ids {1,
			// 2} and stored ids {1, 2, 3} leave only book 3 in the list.
			if(cursor.moveToNext())
			{
				do
				{
					// A row is kept only when the online list no longer holds its book.
					if(bookMap.get(cursor.getLong(cursor.getColumnIndex("BookId"))) == null)
					{
						userBookVO = new UserBookVO();

						userBookVO.setCurrentState(BookState.NOT_STARTED);
						userBookVO.setBookID(cursor.getLong(cursor.getColumnIndex("BookId")));
						userBookVO.setBookISBN(cursor.getString(cursor.getColumnIndex("ISBN")));
						userBookVO.setBookTitle(cursor.getString(cursor.getColumnIndex("Title")));
						userBookVO.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
						userBookVO.setAuthorName(cursor.getString(cursor.getColumnIndex("Author")));
						userBookVO.setDictionaryId(cursor.getString(cursor.getColumnIndex("BookDictID")));
						userBookVO.setReadItemId(cursor.getString(cursor.getColumnIndex("BookReadItemID")));
						userBookVO.setBookFileSize(cursor.getString(cursor.getColumnIndex("BookFileSize")));
						userBookVO.setCategoryID(0);
						userBookVO.setPreviewUri(cursor.getString(cursor.getColumnIndex("PreviewUrl")));
						userBookVO.setThumbURI(cursor.getString(cursor.getColumnIndex("bookThumbnail")));
						userBookVO.setBookDownloaded(cursor.getInt(cursor.getColumnIndex("BookDownloaded")) > 0);
						userBookVO.setUgcChangedStatus(cursor.getInt(cursor.getColumnIndex("BookUgcChangedStatus")) > 0);
						userBookVO.setPrepackedBook(cursor.getInt(cursor.getColumnIndex("Prepacked")) > 0);
						userBookVO.setPreviousBookVersion(cursor.getString(cursor.getColumnIndex("PreviousVersion")));
						userBookVO.setUpdatedBookVersion(cursor.getString(cursor.getColumnIndex("UpdatedVersion")));
						userBookVO.setClassAssociated(cursor.getInt(cursor.getColumnIndex("BookUserClassAssociated")) > 0);

						boolean isPhysicalPackage = Utils.checkPhysicalZipFile(userBookVO.getBookISBN(), ( userBookVO.getBookID() + ""));
						userBookVO.setPhysicalPackageAvailable(isPhysicalPackage);

						// An unknown BookType text falls back to DEFAULT.
						userBookVO.setBookType(getEbookType(cursor.getString(cursor.getColumnIndex("BookType"))));

						userBookVO.setClassJsonList(cursor.getString(cursor.getColumnIndex("BookClassLIST")));
						userBookVO.setBookChapterAccess(cursor.getString(cursor.getColumnIndex("BookChapterAccessList")));


						if(!cursor.isNull(cursor.getColumnIndex("BookAssetType")))
							userBookVO.setBookAssetType(cursor.getString(cursor.getColumnIndex("BookAssetType")));

						if(!cursor.isNull(cursor.getColumnIndex("filepath")))
						{
							userBookVO.setBookFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
						}

						if(!cursor.isNull(cursor.getColumnIndex("mode")))
							userBookVO.setBookMode(cursor.getString(cursor.getColumnIndex("mode")));

						if(!cursor.isNull(cursor.getColumnIndex("Source")))
							userBookVO.setBookSource(cursor.getString(cursor.getColumnIndex("Source")));

						if(!cursor.isNull(cursor.getColumnIndex("bookPageCount")))
							userBookVO.setBookPages(cursor.getInt(cursor.getColumnIndex("bookPageCount")));

						if(!cursor.isNull(cursor.getColumnIndex("bookCollectionId")))
							userBookVO.setBookCollectionID(cursor.getInt(cursor.getColumnIndex("bookCollectionId")));

						if(!cursor.isNull(cursor.getColumnIndex("bookCollectionType")))
							userBookVO.setBookCollectionType(cursor.getString(cursor.getColumnIndex("bookCollectionType")));

						if(!cursor.isNull(cursor.getColumnIndex("bookCollectionTitle")))
							userBookVO.setBookCollectionTitle(cursor.getString(cursor.getColumnIndex("bookCollectionTitle")));

						if(!cursor.isNull(cursor.getColumnIndex("bookCollectionThumbnail")))
							userBookVO.setBookCollectionThumbnail(cursor.getString(cursor.getColumnIndex("bookCollectionThumbnail")));

						if(!cursor.isNull(cursor.getColumnIndex("CopyrightYear")))
							userBookVO.setCopyRightYear(cursor.getString(cursor.getColumnIndex("CopyrightYear")));

						if(!cursor.isNull(cursor.getColumnIndex("SeriesTitle")))
							userBookVO.setSeriesTitle(cursor.getString(cursor.getColumnIndex("SeriesTitle")));

						if(!cursor.isNull(cursor.getColumnIndex("direction")))
							userBookVO.setDirection(cursor.getString(cursor.getColumnIndex("direction")));

						if(!cursor.isNull(cursor.getColumnIndex("locale")))
							userBookVO.setLanguage(cursor.getString(cursor.getColumnIndex("locale")));

						if(!cursor.isNull(cursor.getColumnIndex("ARLevel")))
							userBookVO.setARLevel(cursor.getString(cursor.getColumnIndex("ARLevel")));

						if(!cursor.isNull(cursor.getColumnIndex("LexileMeasure")))
							userBookVO.setLexileMeasure(cursor.getString(cursor.getColumnIndex("LexileMeasure")));

						if(!cursor.isNull(cursor.getColumnIndex("showFolio")))
							userBookVO.setShowFolio(cursor.getInt(cursor.getColumnIndex("showFolio")) > 0);

						if(!cursor.isNull(cursor.getColumnIndex("InterestLevel")))
							userBookVO.setInterestLevel(cursor.getString(cursor.getColumnIndex("InterestLevel")));

						if(!cursor.isNull(cursor.getColumnIndex("PublisherName")))
							userBookVO.setPublisherName(cursor.getString(cursor.getColumnIndex("PublisherName")));

						if(!cursor.isNull(cursor.getColumnIndex("metaDataPages")))
							userBookVO.setMetaDataPages(cursor.getString(cursor.getColumnIndex("metaDataPages")));

						// setClassData parses BookClassLIST and replaces the class list only when
						// the array is non-empty.
						setClassData(cursor, userBookVO);

						list.add(userBookVO);
					}

				} while (cursor.moveToNext());
			}
			// Same category merge as getAllBooksByUserID: book and category ids are parsed as int,
			// and the last category seen for a book wins.
			Hashtable<Integer, Integer> bookNcategoryMapping = new Hashtable<Integer, Integer>();
			Hashtable<Integer, String> categoryNameMapping = new Hashtable<Integer, String>();

			query = "SELECT Books.BookId,Categories.CategoryID,Categories.CategoryName"
					+ " FROM CategoriesAndBooksMapping"
					+ " INNER JOIN Categories ON (CategoriesAndBooksMapping.CategoryID=Categories.CategoryID)"
					+ " INNER JOIN Books ON (CategoriesAndBooksMapping.BookId=Books.BookId)"
					+ " WHERE Categories.UserID="
					+ userID;

			cursor = database.rawQuery(query, null);

			if(cursor.moveToNext())
			{
				do
				{

					bookNcategoryMapping.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("BookId"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))));

					if(!categoryNameMapping.containsKey(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID")))))
					{
						categoryNameMapping.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))), cursor.getString(cursor.getColumnIndex("CategoryName")));
					}
				} while (cursor.moveToNext());
			}

			for(IBook book :list)
			{
				// The id is boxed and narrowed to int to match the table keys.
				Integer Id = bookNcategoryMapping.get(((Long)book.getBookID()).intValue());
				String name = null;
				if(Id != null)
				{
					name = categoryNameMapping.get(Id);
				}
				// A category of 0 or no mapping leaves the book with category 0 and no name.
				if (Id!=null && Id > 0) {
					book.setCategoryID(Id);
					book.setCategoryName(name);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Errors anywhere above are only logged; the returned list holds the books built
			// before the failure.
			closeDatabase();
		}

		return list;
	}

	/**
	 * Returns one book of the user with a reduced set of columns (no collection, page count or
	 * metadata fields). A new UserBookVO is returned even when no row matches, so callers get
	 * default values instead of null.
	 */
	public UserBookVO getBooksByUserAndBookID(long userID, long bookID)
	{
		UserBookVO userBookVO = new UserBookVO();

		String query = "SELECT "
				+ "Books.BookId,Books.ISBN,Books.Title,Books.Description,Books.Author,Books.Prepacked,"
				+ "Books.isEncrypt,Books.PreviousVersion,Books.UpdatedVersion,Books.PreviewUrl,"
				+ "Books.bookThumbnail,Books.BookType,Books.BookDictID,Books.BookReadItemID,Books.BookFileSize,"
				+ "UsersAndBooksMapping.BookUserClassAssociated,UsersAndBooksMapping.BookDownloaded,"
				+ "UsersAndBooksMapping.BookUgcChangedStatus,UsersAndBooksMapping.BookClassLIST,"
				+ "UsersAndBooksMapping.BookChapterAccessList"
				+ " FROM UsersAndBooksMapping"
				+ " INNER JOIN Users ON (UsersAndBooksMapping.UserID = Users.UserID)"
				+ " INNER JOIN Books ON (UsersAndBooksMapping.BookId = Books.BookId)"
				+ " WHERE Users.UserID="
				+ userID
				+ " AND UsersAndBooksMapping.BookId="
				+ bookID;

		SQLiteDatabase database = openDatabase();
		
		try 
		{
			Cursor cursor = database.rawQuery(query, null);

			// The user and book pair should give at most one row; if several matched, each
			// overwrites the same VO and the last one wins.
			if(cursor.moveToNext())
			{
				do
				{
					userBookVO.setCurrentState(BookState.NOT_STARTED);
					userBookVO.setBookID(cursor.getLong(cursor.getColumnIndex("BookId")));
					userBookVO.setBookISBN(cursor.getString(cursor.getColumnIndex("ISBN")));
					userBookVO.setBookTitle(cursor.getString(cursor.getColumnIndex("Title")));
					userBookVO.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
					userBookVO.setAuthorName(cursor.getString(cursor.getColumnIndex("Author")));
					userBookVO.setDictionaryId(cursor.getString(cursor.getColumnIndex("BookDictID")));
					userBookVO.setReadItemId(cursor.getString(cursor.getColumnIndex("BookReadItemID")));
					userBookVO.setBookFileSize(cursor.getString(cursor.getColumnIndex("BookFileSize")));
					userBookVO.setCategoryID(0);
					userBookVO.setPreviewUri(cursor.getString(cursor.getColumnIndex("PreviewUrl")));
					userBookVO.setThumbURI(cursor.getString(cursor.getColumnIndex("bookThumbnail")));
					userBookVO.setBookDownloaded(cursor.getInt(cursor.getColumnIndex("BookDownloaded")) > 0);
					userBookVO.setBookEncrypt(cursor.getInt(cursor.getColumnIndex("isEncrypt")) > 0);
					userBookVO.setUgcChangedStatus(cursor.getInt(cursor.getColumnIndex("BookUgcChangedStatus")) > 0);
					userBookVO.setPrepackedBook(cursor.getInt(cursor.getColumnIndex("Prepacked")) > 0);
					userBookVO.setPreviousBookVersion(cursor.getString(cursor.getColumnIndex("PreviousVersion")));
					userBookVO.setUpdatedBookVersion(cursor.getString(cursor.getColumnIndex("UpdatedVersion")));
					userBookVO.setClassAssociated(cursor.getInt(cursor.getColumnIndex("BookUserClassAssociated")) > 0);

					boolean isPhysicalPackage = Utils.checkPhysicalZipFile(userBookVO.getBookISBN(), ( userBookVO.getBookID() + ""));
					userBookVO.setPhysicalPackageAvailable(isPhysicalPackage);

					// The stored type text is mapped back to the enum, ignoring case.
					userBookVO.setBookType(getEbookType(cursor.getString(cursor.getColumnIndex("BookType"))));

					userBookVO.setClassJsonList(cursor.getString(cursor.getColumnIndex("BookClassLIST")));
					userBookVO.setBookChapterAccess(cursor.getString(cursor.getColumnIndex("BookChapterAccessList")));

					setClassData(cursor, userBookVO);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e) 
		{
			// The stack trace is printed only when the debug flag is on.
			if(Constants.IS_DEBUG_ENABLED) e.printStackTrace();
		}
		// Called after the try rather than in finally; the catch above takes every exception, so
		// it is still reached.
		closeDatabase();

		return userBookVO;
	}



	/*
	 * Parsing classData JSON
	 */
	private void setClassData(Cursor cursor , UserBookVO bookVO)
	{
		// Reads the BookClassLIST column of the current row as a JSON array of class objects. The
		// array is parsed before the existing list is cleared, so malformed JSON leaves the book's
		// current classes untouched.
		try{

			// A NULL column is treated as an empty array.
			String classJSON = cursor.getString(cursor.getColumnIndex("BookClassLIST"));
			if(classJSON == null)
				classJSON = "[]";

			JSONArray classObject = new JSONArray(classJSON);
			// For an empty array the list is cleared and nothing replaces it.
			bookVO.getClassList().clear();


			UserClassVO userclass;
			ArrayList<IClass> list = new ArrayList<IClass>();
			for(int j = 0 ; j< classObject.length(); j++)
			{
				userclass = new UserClassVO();

				// Every key is optional; a missing key leaves that UserClassVO field at its
				// default. suspendData is the value insertUserBookMapping later turns into a pen
				// tool size.
				if(classObject.getJSONObject(j).has("classID")) 
					userclass.setID(classObject.getJSONObject(j).getString("classID"));

				if(classObject.getJSONObject(j).has("roleID")) 
					userclass.setRoleID(classObject.getJSONObject(j).getString("roleID"));
				if(classObject.getJSONObject(j).has("roleName")) 
					userclass.setRoleName(classObject.getJSONObject(j).getString("roleName"));
				
				if(classObject.getJSONObject(j).has("lastPageFolio")) 
					userclass.setLastPageSyncID(classObject.getJSONObject(j).getString("lastPageFolio"));
				
				if(classObject.getJSONObject(j).has("suspendData")) 
					userclass.setSuspendData(classObject.getJSONObject(j).getString("suspendData"));
				
				list.add(userclass);
			}
			// The class list is replaced only when at least one class was parsed.
			if(list.size()>0)
			{
				bookVO.setClassList(list);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Matches the stored text against the three enum names ignoring case; anything else becomes
	 * DEFAULT. A null type throws NullPointerException, which the callers' catch blocks absorb.
	 */
	private EBookType getEbookType(String type)
	{
		if(type.equalsIgnoreCase(EBookType.DEFAULT.toString())) return EBookType.DEFAULT;
		else if(type.equalsIgnoreCase(EBookType.EPUB.toString())) return EBookType.EPUB;
		else if(type.equalsIgnoreCase(EBookType.FIXED_EPUB_IMAGE.toString())) return EBookType.FIXED_EPUB_IMAGE;
		
		return EBookType.DEFAULT;

	}

	/**
	 * this method adds the user to the Database, or updates the user if already existing
	 * @param userVO
	 * @return long value of  table id  for table User 
	 */
	public long insertUser(IUser userVO)
	{

		// isUserExists returns the stored UserID or -1, so for an existing user rowID holds the
		// user id, not a table row id. A user whose id is -1 is therefore always sent through the
		// insert branch.
		long rowID = this.isUserExists(userVO.getUserID());
		if(rowID == -1)
		{
			SQLiteDatabase database = openDatabase();
			try 
			{
				ContentValues values = new ContentValues();
				values.put("UserID",      	userVO.getUserID());
				// The password is encrypted with the database key constant before storing;
				// getLogInUserVO decrypts it with the same key.
				values.put("Password", Utils.EnCryptPassword(userVO.getPassword(),Constants.RENTALIO_ENCRYPTION_KEY_FOR_DB));
				values.put("ClientID",   	userVO.getClientID());
				values.put("ColorCode",  	userVO.getColor());
				values.put("LogoURL",  	userVO.getLogoUrl());
				values.put("ProfilePic",  	userVO.getProfilePic());
				values.put("FirstName",  	userVO.getFirstName());
				values.put("LastName",  	userVO.getLastName());
				values.put("EMail",  		userVO.getEMail());
				values.put("UserName",  	userVO.getUserName());
				values.put("RoleName",  	userVO.getRoleName());
				values.put("Token",  	    userVO.getToken());
				values.put("clientAuth",  	    userVO.getClientAuth());
				// The user id -1 is stored as not logged in, and getDummyUserVO reads that row
				// back; any other id is stored as logged in.
				if(userVO.getUserID() == -1)
				{
					values.put("IsLogin",  false);
				}
				else
				{
					values.put("IsLogin",  true);
				}

				// CONFLICT_REPLACE removes a row that conflicts on a unique key and inserts this
				// one; the result is the new row id, or -1 if the insert failed.
				rowID = database.insertWithOnConflict("Users", null, values, SQLiteDatabase.CONFLICT_REPLACE);

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				closeDatabase();
			}
		}
		else if(rowID != -1)
		{
			// For an existing user the profile is rewritten and IsLogin set to 1; the update
			// result is not used and the user id is returned either way.
			if(this.updateUser(rowID,userVO))
			{
			}
		}
		return rowID;
	}


	/**
	 * this method updates the user in Database and marks the user as logged in
	 * @param userid
	 * @param userVO
	 * @return boolean value true if update successful
	 */
	public boolean updateUser(long userid,IUser userVO)
	{
		// Rewrites every profile field of the user row and marks it logged in; false only when
		// execSQL threw.
		boolean isSuccessful = false;
		SQLiteDatabase database = openDatabase();
		try 
		{
			// UserID is concatenated into the WHERE clause; every other value goes through
			// bindArgs.
			String updateQuery = "UPDATE Users"
					+ " SET FirstName = ?"
					+ ", LastName = ?"
					+ ", EMail = ?"
					+ ", UserName = ?"
					+ ", Password = ?"
					+ ", RoleName = ?"
					+ ", ClientID = ?"
					+ ", ColorCode = ?"
					+ ", LogoURL = ?"
					+ ", ProfilePic = ?"
					+ ", Token = ?"
					+ ", clientAuth = ?"
					+ ", IsLogin = 1"
					+ " WHERE UserID = "+userid;

			// values are bound as text, the same text the quoted literals held
			Object[] bindArgs = new Object[] {
					String.valueOf(userVO.getFirstName()),
					String.valueOf(userVO.getLastName()),
					String.valueOf(userVO.getEMail()),
					String.valueOf(userVO.getUserName()),
					String.valueOf(Utils.EnCryptPassword(userVO.getPassword(),Constants.RENTALIO_ENCRYPTION_KEY_FOR_DB)),
					String.valueOf(userVO.getRoleName()),
					String.valueOf(userVO.getClientID()),
					String.valueOf(userVO.getColor()),
					String.valueOf(userVO.getLogoUrl()),
					String.valueOf(userVO.getProfilePic()),
					String.valueOf(userVO.getToken()),
					String.valueOf(userVO.getClientAuth())
			};

			// String.valueOf turns a null field into the text null, and that text is what gets
			// stored for it.
			database.execSQL(updateQuery, bindArgs);
			isSuccessful = true;
		} 
		catch (Exception e) 
		{
			// No log output on failure; only the false result reports it.
			isSuccessful = false;
		}
		finally
		{
			closeDatabase();
		}

		return isSuccessful;
	}

	/**
	 * this method marks the user with the given id as logged out
	 * @param userid
	 * @return boolean value true if logout successful
	 */
	public boolean logoutUserByID(long userid)
	{
		boolean isSuccessful = false;
		SQLiteDatabase database = openDatabase();
		try 
		{
			// Only the IsLogin flag changes; the user row and its data stay, so the user can still
			// be found by isUserExists.
			String updateQuery = "UPDATE Users SET IsLogin=0 WHERE UserID=" + userid;

			database.execSQL(updateQuery);
			isSuccessful = true;
		} 
		catch (Exception e) 
		{
			isSuccessful = false;
		}
		finally
		{
			closeDatabase();
		}
		return isSuccessful;
	}

	/**
	 * this method marks all users as logged out
	 * @return boolean value true if logout successful
	 */
	public boolean logoutAllUsers()
	{
		boolean isSuccessful = false;
		SQLiteDatabase database = openDatabase();
		try 
		{
			// Clears the flag on every user row, so isCheckLogin returns false afterwards.
			String updateQuery = "UPDATE Users SET IsLogin=0";

			database.execSQL(updateQuery);
			isSuccessful = true;
		} 
		catch (Exception e) 
		{
			isSuccessful = false;
		}
		finally
		{
			closeDatabase();
		}
		return isSuccessful;
	}

	/**
	 * Insert the category for any user into the database .
	 * @param categoryName
	 * @param userId
	 * @return the category row id
	 */
	public long insertCategory(String categoryName,long userId)
	{
		// isUserCategoryExist opens and closes its own connection and matches names ignoring case,
		// so 'math' returns the id of an existing 'Math' category and nothing new is inserted.
		long categoryID = isUserCategoryExist(userId,categoryName);
		if(categoryID == -1)
		{
			SQLiteDatabase database = openDatabase();
			try 
			{
				ContentValues values = new ContentValues();
				values.put("CategoryName", categoryName);
				values.put("UserID",userId);

				// CONFLICT_REPLACE swaps in this row if it conflicts on a unique key; -1 comes
				// back if the insert failed.
				categoryID = database.insertWithOnConflict("Categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				closeDatabase();
			}
		}

		return categoryID;
	}

/**
 * Manages the book shelf database: categories, category-to-book mappings,
 * user book mappings and user login records.
 */
	public long isUserCategoryExist(long userid, String categoryName) {
		// Same lookup as isUserCategoryExistNew, but it opens and closes the connection itself.
		// Returns the CategoryID read as an int, or -1.
		long categoryId = -1;
		Cursor cursor = null;
		SQLiteDatabase sqliteDataBase = openDatabase();

		try {

			String query = "SELECT * FROM Categories WHERE UserID=" + userid
					+ " AND UPPER(CategoryName) = UPPER(?);";

			cursor = sqliteDataBase.rawQuery(query, new String[] { categoryName });

			if (cursor.moveToFirst()) {
				categoryId = cursor.getInt(cursor.getColumnIndex("CategoryID"));
			}
			// Returning from inside try still runs finally, so the cursor and connection are
			// released.
			return categoryId;

		} catch (Exception e) {
			return categoryId;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}
	}

	/*
	 * Inserts the IDs of the category and the book into the mapping table,
	 * unless that mapping already exists.
	 */
	public long insertCategoryBookMapping(long categoryId, long bookID) {
		// Returns the existing CBid when the pair is already mapped, otherwise the new row id, or
		// -1 on failure.
		long cbid = -1;
		cbid = isCategoryAndBookMapingExists(categoryId, bookID);
		if (cbid == -1) {
			SQLiteDatabase sqliteDataBase = openDatabase();

			try {
				ContentValues insertValues = new ContentValues();
				insertValues.put("CategoryID", categoryId);
				insertValues.put("BookId", bookID);
				// CONFLICT_REPLACE replaces a conflicting row instead of failing.
				cbid = sqliteDataBase.insertWithOnConflict("CategoriesAndBooksMapping", null, insertValues, SQLiteDatabase.CONFLICT_REPLACE);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
		return cbid;
	}
	
	/*
	 * Checks whether the book and category mapping exists.
	 */

	public int isCategoryAndBookMapingExists(long categoryID, long bookID) {
		// Returns the CBid of the first mapping row for the pair, or -1; both ids are concatenated
		// into the SQL as numbers.
		Cursor cursor = null;
		int cbId = -1;
		try {
			String query = "SELECT * FROM CategoriesAndBooksMapping WHERE BookId=" + bookID + " AND CategoryID="
					+ categoryID + ";";
			cursor = openDatabase().rawQuery(query, null);
			if (cursor.moveToNext()) {
				cbId = cursor.getInt(cursor.getColumnIndex("CBid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}
		return cbId;
	}

	/*
	 * Counts the highlights of the book with an x position of 0.
	 */
	public int getHighlightCount(long bookID) {
		Cursor cursor = null;
		int count = 0;
		try {

			// count(highlightID) ignores rows whose highlightID is NULL; the aggregate gives
			// exactly one row, so the loop below runs once.
			String query = "SELECT count(highlightID) FROM Highlight WHERE BookId='" + bookID + "' AND xPosition= 0;";

			cursor = openDatabase().rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					try {
						count = Integer.parseInt(cursor.getString(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

			// Returning inside try still runs finally; an error falls through to return 0.
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}
		return count;
	}

	/**
	 * Counts, across all users, the mappings that mark this book as downloaded; two users with the
	 * book downloaded give 2. Returns 0 on failure.
	 */
	public int getBookMapingCount(long bookID) {
		Cursor cursor = null;
		int count = 0;
		try {

			String query = "SELECT count(BookDownloaded) FROM UsersAndBooksMapping WHERE BookId='" + bookID
					+ "' AND BookDownloaded= 1;";
			cursor = openDatabase().rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					try {
						count = Integer.parseInt(cursor.getString(0));
					} catch (Exception e) {
						e.printStackTrace();
					}

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}
		return count;
	}

	/**
	 * Returns the CBid for the category and book pair, or -1; it differs from
	 * isCategoryAndBookMapingExists in quoting the BookId and returning long.
	 */
	public long getCategoryAndBookMapingID(long categoryID, long bookID) {
		long categoryId = -1;
		SQLiteDatabase sqliteDataBase = openDatabase();
		Cursor cursor = null;
		try {

			String query = "SELECT * FROM CategoriesAndBooksMapping WHERE CategoryID=" + categoryID + " AND BookId='"
					+ bookID + "';";

			cursor = sqliteDataBase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				categoryId = cursor.getInt(cursor.getColumnIndex("CBid"));
			}
			return categoryId;

		} catch (Exception e) {
			return categoryId;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}
	}

	/*
	 * Inserts or updates the user book mappings for the given books.
	 */

	public boolean insertUserBookMapping(long userId, ArrayList<IBook> bookList) {
		// Iterates over a snapshot copy, so changes to bookList made elsewhere during the loop do
		// not affect it.
		CopyOnWriteArrayList<IBook> threadSafeList = 
				new CopyOnWriteArrayList<IBook>(bookList);
		boolean isSuccessful = true;
		SQLiteDatabase sqliteDataBase = openDatabase();

		// Book ids already mapped to the user; a true value sends a book to the update statement,
		// anything else to the insert.
		SimpleArrayMap<Long, Boolean> mappedBooksInDB = new SimpleArrayMap<Long, Boolean>();
		Cursor cursor = null;
		try {

			String query = "SELECT Books.BookId FROM UsersAndBooksMapping INNER JOIN Users ON (UsersAndBooksMapping.UserID=Users.UserID)"
					+ " INNER JOIN Books ON (UsersAndBooksMapping.BookId=Books.BookId) WHERE Users.UserID=" + userId;

			cursor = sqliteDataBase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					mappedBooksInDB.put(cursor.getLong(cursor.getColumnIndex("BookId")), true);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		// All inserts and updates run in one transaction, committed only if the loop completes.
		sqliteDataBase.beginTransaction();

		// Nine columns are inserted; the last two hold the last visited page and the pen tool size
		// derived below.
		SQLiteStatement sqLiteStatementInsert = sqliteDataBase
				.compileStatement("INSERT INTO UsersAndBooksMapping"
						+ " (UserID,BookId,BookUserClassAssociated,BookDownloaded,BookUgcChangedStatus,"
						+ "BookClassLIST,BookChapterAccessList,BookLastVisitedPage,BookPenToolSize) VALUES(?, ?, ?, ?, ?, ?, ?, ? , ?)");

		// The update sets all nine columns and matches on UserID and BookId, bound again as
		// parameters 10 and 11.
		SQLiteStatement sqLiteStatementUpdate = sqliteDataBase
				.compileStatement("UPDATE UsersAndBooksMapping SET UserID = ? ,BookId = ? ,BookUserClassAssociated = ? ,"
						+ "BookDownloaded = ? ,BookUgcChangedStatus = ? ,BookClassLIST = ? ,BookChapterAccessList = ? ,"
						+ "BookLastVisitedPage = ? ,BookPenToolSize = ?  WHERE UserID = ? AND BookId = ?");

		// lastPage and penSize live outside the loop, so a book with no class data inherits the
		// previous book's values. Example: book A's first class gives a last page of 12 and book B
		// has no classes, so B is also stored with page 12.
		String lastPage = "1";
		// The suspend-data marker that maps straight to pen size 1.
		final String DATA = "data";
		String penSize = null;
		try {
			for (final IBook cBook : threadSafeList) {
				// Every element must be a UserBookVO; any other IBook throws ClassCastException
				// and ends the loop.
				UserBookVO book = (UserBookVO) cBook;
				// Both the null test and the stored value are checked; only ids seen in the scan
				// take the update branch.
				if (mappedBooksInDB.get(book.getBookID())!=null && mappedBooksInDB.get(book.getBookID())) {
					sqLiteStatementUpdate.bindLong(1, userId);// USERID
					sqLiteStatementUpdate.bindLong(2, cBook.getBookID());// BOOKID
					sqLiteStatementUpdate.bindLong(3,
							cBook.IsClassAssociated() ? 1 : 0);// BOOKUSERCLASSASSOCIATED
					sqLiteStatementUpdate.bindLong(4,
							cBook.isBookDownloaded() ? 1 : 0);// BOOKDOWNLOADED
					// The UGC changed flag is reset to 0 on every write, update or insert.
					sqLiteStatementUpdate.bindLong(5, 0);// BOOKUGCCHANGEDSTATUS
					sqLiteStatementUpdate
							.bindString(
									6,
									(cBook.getClassJsonList() != null) ? cBook
											.getClassJsonList() : "");// CLASSlIST
					sqLiteStatementUpdate
							.bindString(
									7,
									(cBook.getBookChapterAccess() != null) ? cBook
											.getBookChapterAccess() : "");// CHAPTERACCESS

					// Only the first class of the book is consulted for the last page and the
					// suspend data.
					if (cBook.getClassList().size() > 0
							&& cBook.getClassList().get(0)
									.getLastPageSync() != null)
						lastPage = cBook.getClassList().get(0)
								.getLastPageSync();
					if (cBook.getClassList().size() > 0
							&& cBook.getClassList().get(0)
									.getSuspendData() != null)
						penSize = cBook.getClassList().get(0)
								.getSuspendData();
					// Map the stored pen size percentage to a pen tool size
					if (penSize != null && !penSize.equalsIgnoreCase(DATA)) {
						int a = 0;


						try {
							// Worked values: '25' gives 1, '50.0' gives 2, '75' gives 4, '100'
							// gives 6; '30' matches none and is stored unchanged as '30'.
							// Non-numeric text is replaced by '1' in the catch, and since a stays
							// 0, '1' is what gets stored.
							a = Double.valueOf(penSize).intValue();
						} catch (NumberFormatException e) {
							e.printStackTrace();
							penSize = "1";
						}
						if (a == 25) {
							penSize = "1";
						} else if (a == 50) {
							penSize = "2";
						} else if (a == 75) {
							penSize = "4";
						} else if (a == 100) {
							penSize = "6";
						}
					} else {
						// A null value or the data marker, in any case, stores pen size 1.
						penSize = "1";
					}

					sqLiteStatementUpdate.bindString(8, lastPage);// LASTPAGESYNC
					sqLiteStatementUpdate.bindString(9, penSize);// PENSIZE
					sqLiteStatementUpdate.bindLong(10, userId);// userid
					sqLiteStatementUpdate.bindLong(11, cBook.getBookID());// bookid
					sqLiteStatementUpdate.execute();
					// Cleared so the next book's binds start from nothing.
					sqLiteStatementUpdate.clearBindings();

				} else {

					sqLiteStatementInsert.bindLong(1, userId);// USERID
					sqLiteStatementInsert.bindLong(2, book.getBookID());// BOOKID
					sqLiteStatementInsert.bindLong(3,
							book.IsClassAssociated() ? 1 : 0);// BOOKUSERCLASSASSOCIATED
					sqLiteStatementInsert.bindLong(4,
							book.isBookDownloaded() ? 1 : 0);// BOOKDOWNLOADED
					sqLiteStatementInsert.bindLong(5, 0);// BOOKUGCCHANGEDSTATUS
					sqLiteStatementInsert.bindString(6, (book
							.getClassJsonList() != null) ? book
							.getClassJsonList() : "");// CLASSlIST
					sqLiteStatementInsert
							.bindString(
									7,
									(book.getBookChapterAccess() != null) ? book
											.getBookChapterAccess() : "");// CHAPTERACCESS

					if (book.getClassList().size() > 0
							&& book.getClassList().get(0)
									.getLastPageSync() != null)
						lastPage = book.getClassList().get(0)
								.getLastPageSync();
					if (book.getClassList().size() > 0
							&& book.getClassList().get(0)
									.getSuspendData() != null)
						penSize = book.getClassList().get(0)
								.getSuspendData();
					// Map the stored pen size percentage to a pen tool size
					if (penSize != null && !penSize.equalsIgnoreCase(DATA)) {
						int a = 0;
						try {
							// In this insert branch a non-numeric value is not reset, so text such
							// as 'thin' is stored as is, while the update branch above stores '1'
							// for it.
							a = Double.valueOf(penSize).intValue();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (a == 25) {
							penSize = "1";
						} else if (a == 50) {
							penSize = "2";
						} else if (a == 75) {
							penSize = "4";
						} else if (a == 100) {
							penSize = "6";
						}
					} else {
						penSize = "1";
					}

					sqLiteStatementInsert.bindString(8, lastPage);// LASTPAGESYNC
					sqLiteStatementInsert.bindString(9, penSize);// PENSIZE
					sqLiteStatementInsert.execute();
					sqLiteStatementInsert.clearBindings();

				}

			}
			// Commit and end happen only here; an exception skips both.
			sqliteDataBase.setTransactionSuccessful();
			sqliteDataBase.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			// isSuccessful is only ever set to true, so the method returns true on both paths.
			return isSuccessful;
		} finally {
			closeDatabase();
		}
		return isSuccessful;
	}

	/**
	 * Returns every category of the user in query order, id from column 0 and name from column 1;
	 * the user id goes through a selection argument.
	 */
	public ArrayList<IUserCategory> getAllCategoriesForUser(long userId) {
		ArrayList<IUserCategory> IUserCategoryArray = new ArrayList<IUserCategory>();

		SQLiteDatabase sqliteDataBase = openDatabase();

		Cursor cursor = null;
		try {
			String table = "Categories";
			String[] columns = { "CategoryID", "CategoryName" };
			String selection = "UserID=?";
			String[] selectionArgs = { "" + userId };
			// The column array fixes the positions read below: 0 is CategoryID, 1 is CategoryName.
			cursor = sqliteDataBase.query(table, columns, selection, selectionArgs, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					UserCategoryVO iuserCategoryObj = new UserCategoryVO();
					iuserCategoryObj.setCategoryId(cursor.getLong(0));
					iuserCategoryObj.setCategoryName(cursor.getString(1));

					IUserCategoryArray.add(iuserCategoryObj);
				} while (cursor.moveToNext());
			}
			// The return inside try still runs finally; an exception falls through to the final
			// return with the categories read so far.
			return IUserCategoryArray;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}
		return IUserCategoryArray;
	}

	/**
	 * The new name is bound; the ids are concatenated. True even if no row matched the id and user
	 * pair.
	 */
	public boolean updateCategoryName(long categoryId, long userId, String name) {
		SQLiteDatabase sqliteDataBase = openDatabase();
		boolean success = true;

		try {
			String query = "UPDATE Categories set CategoryName=? WHERE CategoryID=" + categoryId
					+ " AND UserID=" + userId + ";";
			sqliteDataBase.execSQL(query, new Object[] { name });

		} catch (Exception e) {
			success = false;

		} finally {
			closeDatabase();
		}
		return success;
	}

	// Updates the category id in the mapping table
	public boolean updateCategoryOfBook(long cbid, long bookid, long categoryId) {
		SQLiteDatabase sqliteDataBase = openDatabase();
		boolean success = true;

		try {
			// The row must match both CBid and BookId, so a CBid belonging to another book changes
			// nothing.
			String query = "UPDATE CategoriesAndBooksMapping set CategoryID=" + categoryId
					+ " WHERE CBid=" + cbid + " AND BookId=" + bookid + ";";
			sqliteDataBase.execSQL(query);

		} catch (Exception e) {
			success = false;

		} finally {
			closeDatabase();
		}
		return success;
	}

	/**
	 * Deletes only the category row; mapping rows that point to it stay in
	 * CategoriesAndBooksMapping. The context argument is not used.
	 */
	public boolean deleteCategory(Context context, long categoryId, long userId) {
		SQLiteDatabase sqliteDataBase = openDatabase();
		boolean success = true;

		try {
			String query = "DELETE FROM Categories WHERE CategoryID=" + categoryId
					+ " AND UserID=" + userId + ";";
			sqliteDataBase.execSQL(query);

		} catch (Exception e) {
			success = false;

		} finally {
			closeDatabase();
		}
		return success;
	}

	/**
	 * Rows are matched by book and category only; userId is not part of the condition.
	 */
	public void deleteBookFromCategoryBookMappingTable(long bookID, long userId, long categoryID) {
		SQLiteDatabase sqliteDataBase = openDatabase();
		try {
			String deletUB = "DELETE FROM CategoriesAndBooksMapping WHERE BookId=" + bookID
					+ " AND CategoryID=" + categoryID;

			sqliteDataBase.execSQL(deletUB);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Synchronized on this manager, so two swaps cannot interleave. Example: category 3 'Math'
	 * holds book A and 7 'Art' holds B; afterwards 3 is named 'Art' and holds B, and 7 is named
	 * 'Math' and holds A, so each name keeps its books while the ids trade places.
	 */
	public synchronized boolean swapCategories(IUserCategory cDAO1, IUserCategory cDAO2, long uniqueAcId) {

		// initializing user and category variables for swapping of name and id
		// for categories in categorytable.
		long catId1 = cDAO1.getCategoryId();
		String catName1 = cDAO1.getCatagoryName();
		long catId2 = cDAO2.getCategoryId();
		String catName2 = cDAO2.getCatagoryName();
		boolean success = true;
		try {

			SQLiteDatabase sqliteDataBase = openDatabase();
			String updateCatNamesInCatTable1 = "UPDATE Categories set CategoryName=?"
					+ " WHERE CategoryID=" + "'" + catId2 + "' AND UserID="
					+ uniqueAcId + ";";

			String updateCatNamesInCatTable2 = "UPDATE Categories set CategoryName=?"
					+ " WHERE CategoryID=" + "'" + catId1 + "' AND UserID="
					+ uniqueAcId + ";";

			// Placeholder category value that parks the second category's mappings while the first
			// category's mappings move to the second id; the third update then moves the parked
			// rows to the first id. Without it both groups would end up under one id.
			String tmpCID = "xx";
			// Swap Category of all books assigned to these categories.
			String updateCatIdInCatBookMapTabletemp = "UPDATE CategoriesAndBooksMapping set "
					+ "CategoryID=" + "'" + tmpCID + "'" + " WHERE CategoryID=" + "'"
					+ catId2 + "';";

			String updateCatIdInCatBookMapTable1 = "UPDATE CategoriesAndBooksMapping set "
					+ "CategoryID=" + "'" + catId2 + "'" + " WHERE CategoryID=" + "'"
					+ catId1 + "';";

			String updateCatIdInCatBookMapTable2 = "UPDATE CategoriesAndBooksMapping set "
					+ "CategoryID=" + "'" + catId1 + "'" + " WHERE CategoryID=" + "'"
					+ tmpCID + "';";

			// The five statements run without a transaction; an exception partway leaves the
			// earlier ones applied and returns false.
			sqliteDataBase.execSQL(updateCatNamesInCatTable1, new Object[] { catName1 });
			sqliteDataBase.execSQL(updateCatNamesInCatTable2, new Object[] { catName2 });
			sqliteDataBase.execSQL(updateCatIdInCatBookMapTabletemp);
			sqliteDataBase.execSQL(updateCatIdInCatBookMapTable1);
			sqliteDataBase.execSQL(updateCatIdInCatBookMapTable2);

		} catch (Exception e) {
			success = false;
		} finally {
			closeDatabase();
		}
		return success;
	}

	/**
	 * Synchronized like swapCategories. Moves the book's mapping row from the category stored on
	 * the book object to newCatID; the book object still holds its old category id after the call.
	 */
	public synchronized boolean dragbookFromCategory(IBook bookvoToBeChanged, Long newCatID) {
		boolean success = true;
		try {

			SQLiteDatabase sqliteDataBase = openDatabase();

			// Move the book from its current category to the new one.
			String updateCatIdInCatBookMapTable = "UPDATE CategoriesAndBooksMapping set CategoryID="
					+ newCatID + " WHERE CategoryID=" + "'" + bookvoToBeChanged.getCategoryID() + "' AND "
					+ "BookId = " + bookvoToBeChanged.getBookID();

			sqliteDataBase.execSQL(updateCatIdInCatBookMapTable);

		} catch (Exception e) {
			success = false;
		} finally {
			closeDatabase();
		}
		return success;
	}

	/*
	 * Checks whether the user exists.
	 */
	public long isUserExists(long userID) {
		// Returns the stored UserID, or -1 when no row exists or the query fails; insertUser
		// treats -1 as absent.
		long userIdRet = -1;
		Cursor cursor = null;
		SQLiteDatabase sqliteDataBase = openDatabase();

		String query = "SELECT * FROM Users WHERE UserID=" + userID;
		try {
			cursor = sqliteDataBase.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {

				userIdRet = cursor.getLong(cursor.getColumnIndex("UserID"));
			}
			return userIdRet;
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}
		return userIdRet;

	}
	
	/**
	 * True when at least one user row has IsLogin = 1; errors count as not logged in.
	 */
	public boolean isCheckLogin() {
		boolean retVal = false;
		Cursor cursor = null;
		SQLiteDatabase sqliteDataBase = openDatabase();

		String query = "SELECT * FROM Users where IsLogin = 1";
		try {
			cursor = sqliteDataBase.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				retVal = true;
			}
			return retVal;
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDatabase();
		}
		return retVal;
	}
	
	public IUser getLogInUserVO()
	{
		// Returns a new empty UserVO when nobody is logged in; if several rows are logged in, the
		// fields of the last one read win.
		UserVO userVo = new UserVO();
		Cursor cursor = null;
		SQLiteDatabase sqliteDataBase = openDatabase();

		try
		{
			String query = "SELECT * FROM Users WHERE IsLogin=1";
			cursor = sqliteDataBase.rawQuery(query, null);

			if (cursor.moveToFirst())
			{
				do
				{
					userVo.setUserID(cursor.getLong(cursor
						.getColumnIndex("UserID")));

					userVo.setFirstName(cursor.getString(cursor
					.getColumnIndex("FirstName")));

					userVo.setLastName(cursor.getString(cursor
					.getColumnIndex("LastName")));

					// The display name is set to null rather than read from a column.
					userVo.setDisplayName(null);

					userVo.setEMail(cursor.getString(cursor.getColumnIndex("EMail")));

					userVo.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));

					// The stored password is decrypted with the same key constant used when it was
					// written.
					userVo.setUserPassword( Utils.DeCryptPassword(cursor.getString(cursor.getColumnIndex("Password")), Constants.RENTALIO_ENCRYPTION_KEY_FOR_DB));

					userVo.setRoleName(cursor.getString(cursor.getColumnIndex("RoleName")));

					userVo.setClientID(cursor.getString(cursor.getColumnIndex("ClientID")));

					userVo.setColor(cursor
							.getString(cursor
									.getColumnIndex("ColorCode")));

					userVo.setLogoUrl(cursor
							.getString(cursor
									.getColumnIndex("LogoURL")));

					userVo.setProfilePic(cursor.getString(cursor.getColumnIndex("ProfilePic")));

					userVo.setToken(cursor.getString(cursor.getColumnIndex("Token")));

					userVo.setClientAuthToken(cursor.getString(cursor.getColumnIndex("clientAuth")));
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			closeDatabase();
		}
		// Errors are swallowed, leaving the fields read before the failure.
		return userVo;
	}

/**
 * This class handles user specific data transaction with local datbase.
 */
    public IUser getDummyUserVO() {
        // Reads the row stored under user id -1, the id insertUser stores as not logged in; an
        // empty UserVO comes back when it is absent.
        UserVO userVO = new UserVO();
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT * FROM Users WHERE UserID=-1";
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    userVO.setUserID(cursor.getLong(cursor
                            .getColumnIndex("UserID")));
                    userVO.setFirstName(cursor.getString(cursor
                            .getColumnIndex("FirstName")));
                    userVO.setLastName(cursor.getString(cursor
                            .getColumnIndex("LastName")));
                    userVO.setDisplayName(null);
                    userVO.setEMail(cursor.getString(cursor
                            .getColumnIndex("EMail")));
                    userVO.setUserName(cursor.getString(cursor
                            .getColumnIndex("UserName")));
                    userVO.setUserPassword(Utils.DeCryptPassword(cursor.getString(cursor
                                    .getColumnIndex("Password")),
                            Constants.RENTALIO_ENCRYPTION_KEY_FOR_DB));
                    userVO.setRoleName(cursor.getString(cursor
                            .getColumnIndex("RoleName")));
                    userVO.setClientID(cursor.getString(cursor
                            .getColumnIndex("ClientID")));
                    userVO.setColor(cursor.getString(cursor
                            .getColumnIndex("ColorCode")));
                    userVO.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex("LogoURL")));
                    userVO.setProfilePic(cursor.getString(cursor
                            .getColumnIndex("ProfilePic")));
                    userVO.setToken(cursor.getString(cursor.getColumnIndex("Token")));
                    userVO.setClientAuthToken(cursor.getString(cursor
                            .getColumnIndex("clientAuth")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return userVO;

    }

    /**
     * Same existence test as isUserExists, returned as a boolean; errors count as not found.
     */
    public boolean isUserExist(long userid) {
        boolean retVal = false;
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT * FROM Users where UserID = " + userid;
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    retVal = true;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        return retVal;
    }

    /**
     * Get the previous selected size of canvas tool.
     *
     * @param userID the user id of user.
     * @param bookID the book id of book.
     */
    public int getPenToolSize(int userID, int bookID) {
        // Defaults to 1 when no mapping row exists or the query fails.
        int penToolSize = 1;
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT BookPenToolSize  FROM UsersAndBooksMapping WHERE UserID = "
                    + userID + " AND BookId = " + bookID + ";";
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // Reads the size stored by setPenToolSize or derived in insertUserBookMapping.
                penToolSize = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        // A stored 0 is reported as 1.
        if (penToolSize == 0)
            penToolSize = 1;
        return penToolSize;
    }

    /**
     * Get the previous selected page.
     *
     * @param userID the user id of user.
     * @param bookID the book id of book.
     */
    public int getLastVisitedPageID(int userID, int bookID) {
        // Defaults to page 1 when there is no mapping row; getInt reads the stored value as an
        // integer.
        int lastPage = 1;
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT BookLastVisitedPage  FROM UsersAndBooksMapping WHERE UserID = "
                    + userID + " AND BookId = " + bookID + ";";
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                lastPage = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        return lastPage;
    }

    /**
     * Get the previous selected page.
     *
     * @param userID the user id of user.
     * @param bookID the book id of book.
     */
    public String getLastVisitedPageIDForEpub(int userID, int bookID) {
        // Returns the stored text unconverted, for locations that are not numbers; an empty string
        // when there is no row.
        String lastPage = "";
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT BookLastVisitedPage  FROM UsersAndBooksMapping WHERE UserID = "
                    + userID + " AND BookId = " + bookID + ";";
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                lastPage = cursor.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        return lastPage;
    }

    /**
     * Update the visited page for specific user.
     *
     * @param pageID the id of page to be updated.
     * @param userID the id of the user.
     * @param bookID the id of book.
     */
    public boolean setLastVisitedPageID(int pageID, int userID, int bookID) {
        // The page id is concatenated as a number; true even when no mapping row exists for the
        // pair, since only exceptions give false.
        boolean success = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            // Updating page id at last position
            String query = "UPDATE UsersAndBooksMapping SET BookLastVisitedPage = "
                    + pageID + " WHERE UserID=" + userID + " AND BookId = "
                    + bookID + ";";
            sqliteDataBase.execSQL(query);
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            closeDatabase();
        }
        return success;
    }

    /**
     * Update the present status of the pen tool for specific user.
     *
     * @param size   the size of the pen tool.
     * @param userID the id of the user.
     * @param bookID the id of book.
     */
    public boolean setPenToolSize(int size, int userID, int bookID) {
        // Same pattern as setLastVisitedPageID for the pen tool size column, which getPenToolSize
        // reads back.
        boolean success = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            // Updating size at last position
            String query = "UPDATE UsersAndBooksMapping SET BookPenToolSize = "
                    + size + " WHERE UserID=" + userID + " AND BookId = "
                    + bookID + ";";
            sqliteDataBase.execSQL(query);
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            closeDatabase();
        }
        return success;
    }

    /**
     * Update the visited page for specific user.
     *
     * @param pageID the id of page to be updated.
     * @param userID the id of the user.
     * @param bookID the id of book.
     */
    public boolean setLastVisitedPageIDForEpub(String pageID, int userID,
                                               int bookID) {
        // The location text is bound as an argument, so any string can be stored;
        // getLastVisitedPageIDForEpub returns it unchanged.
        boolean success = false;
        SQLiteDatabase sqliteDataBase = openDatabase();

        try {
            // Updating page id at last position

            String query = "UPDATE UsersAndBooksMapping SET BookLastVisitedPage = ?"
                    + " WHERE UserID=" + userID + " AND BookId = "
                    + bookID + ";";
            sqliteDataBase.execSQL(query, new Object[]{pageID});
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            closeDatabase();
        }
        return success;
    }

    /**
     * Get isbn number of book from book ID.
     *
     * @param bookID the book id of book.
     */
    public String getBookISBNForUGC(long bookID) {
        // Returns null when the book is not in Books or the query fails.
        String ISBN = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            String query = "SELECT ISBN FROM " + "Books" + " WHERE " + "BookId"
                    + "=" + bookID;
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                ISBN = cursor.getString(cursor.getColumnIndex("ISBN"));
                return ISBN;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return ISBN;
    }

    /**
     * Writes one settings row for the user. CONFLICT_REPLACE swaps out a row that conflicts on a
     * unique key, so storing settings again replaces rather than fails when such a key exists.
     */
    public void insertUserSettings(UserSettingVO data, long userID) {
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("UserID", userID);
            // Pen colors are stored as the text form of the getPenColors value; getUserSettings
            // parses that text back as a JSON array.
            insertValues.put("pentool_colors", String.valueOf(data.getPenColors()));
            insertValues.put("privacy_policy", data.getmPrivacyPolicyLinkUrl());
            insertValues.put("terms_conditions", data.getmTermsAndConditionsLinkUrl());
            insertValues.put("client_logoURL", data.getBookshelfClientLogoUrl());
            insertValues.put("institute_logoURL", data.getBookshelfInstituteLogoUrl());
            insertValues.put("bookshelf_back", data.getBookShelfBookshelfBack());
            insertValues.put("bookshelf_downloaded_Area", data.getBookShelfDownloadedArea());
            insertValues.put("bookshelf_font_color", data.getBookShelfFontColor());
            insertValues.put("bookshelf_footer", data.getBookShelfFooter());
            insertValues.put("bookshelf_header", data.getBookShelfHeader());
            insertValues.put("bookshelf_icons_color", data.getBookShelfIconsColor());
            insertValues.put("bookshelf_poweredByKitaboo", data.getBookShelfPoweredByKitaboo());
            insertValues.put("bookshelf_sub_header", data.getBookShelfSubHeader());
            insertValues.put("usertxt", data.getBookShelfUsertxt());
            insertValues.put("new_bookshelf_enable", data.getIsmNewBookShelfEnable());
            insertValues.put("old_bookshelf_enable", data.getIsmOldBookShelfEnable());
            insertValues.put("bookmark_enable", data.getIsmBookmarkEnable());
            insertValues.put("analytic_enable", data.getIsAnalyticsEnabled());
            insertValues.put("auto_logoff_enable", data.getIsAutoLogOffEnabled());
            insertValues.put("highlight_enable", data.getIsHighlightEnabled());
            insertValues.put("note_enable", data.getIsNoteEnabled());
            insertValues.put("pentool_enable", data.getIsPenEnabled());
            insertValues.put("search_enable", data.getIsSearchEnabled());
            insertValues.put("teacher_review_enable", data.getIsTeacherPenToolReviewEnabled());
            insertValues.put("student_review_enable", data.getIsStudentReviewEnabled());
            insertValues.put("sharing_enable", data.getIsUgcShareEnabled());
            insertValues.put("reader_menu_icons_color", data.getReaderMenuIconsColor());
            insertValues.put("reader_panel_selection", data.getReaderPanelSelection());
            insertValues.put("reader_menu_selection", data.getReaderMenuSelection());
            insertValues.put("reader_panel_header", data.getReaderPanelHeader());
            insertValues.put("reader_menu_note", data.getReaderMenuNote());
            insertValues.put("reader_tab_selection", data.getReaderTabSelection());
            insertValues.put("reader_font", data.getReaderFont());
            insertValues.put("reader_footer", data.getReaderFooter());
            insertValues.put("reader_second_coloumn", data.getReaderSecondColoumn());
            insertValues.put("reader_poweredByKitaboo", data.getReaderPoweredByKitaboo());
            insertValues.put("reader_bookmark", data.get_reader_bookmark_selected_color());
            insertValues.put("reader_menu_icon_select", data.getReaderMenuIconSelect());
            insertValues.put("highlight_s_s_enable", data.isHighlightStudentStudentEnable());
            insertValues.put("highlight_t_s_enable", data.isHighlightTeacherStudentEnable());
            insertValues.put("note_s_s_enable", data.isNoteStudentStudentEnable());
            insertValues.put("note_t_s_enable", data.isNoteTeacherStudentEnable());
            // Exceptions are only logged; the caller receives no result.
            sqliteDataBase.insertWithOnConflict("UsersSettings", null, insertValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * Returns a settings object filled from the user's row, or one with defaults when there is no
     * row. Flags are true only for a stored 1.
     */
    public UserSettingVO getUserSettings(long userID) {

        UserSettingVO settingVo = new UserSettingVO();
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT *  FROM " + "UsersSettings"
                    + " WHERE "
                    + "UserID" + "=" + userID;

            cursor = sqliteDataBase.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                settingVo.setBookshelfClientLogoUrl(cursor.getString(cursor
                        .getColumnIndex("client_logoURL")));
                settingVo.setBookshelfInstituteLogoUrl(cursor.getString(cursor
                        .getColumnIndex("institute_logoURL")));
                settingVo.setPrivacyPolicyLinkUrl(cursor.getString(cursor.getColumnIndex("privacy_policy")));
                settingVo.setTermsAndConditionsLinkUrl(cursor.getString(cursor.getColumnIndex("terms_conditions")));
                settingVo.setIsPenEnabled(cursor.getInt(cursor
                        .getColumnIndex("pentool_enable")) == 1);
                // Pen colors are parsed only when the pen tool is enabled; malformed JSON throws
                // into the silent catch and leaves all later fields at their defaults.
                if (cursor.getInt(cursor
                        .getColumnIndex("pentool_enable")) == 1) {
                    settingVo.setPenColors(new JSONArray(cursor.getString(cursor.getColumnIndex("pentool_colors"))));
                }

                settingVo.setBookShelfBookshelfBack(cursor.getString(cursor.getColumnIndex("bookshelf_back")));
                settingVo.setBookShelfDownloadedArea(cursor.getString(cursor.getColumnIndex("bookshelf_downloaded_Area")));
                settingVo.setBookShelfFontColor(cursor.getString(cursor.getColumnIndex("bookshelf_font_color")));
                settingVo.setBookShelfFooter(cursor.getString(cursor.getColumnIndex("bookshelf_footer")));
                settingVo.setBookShelfHeader(cursor.getString(cursor.getColumnIndex("bookshelf_header")));
                settingVo.setBookShelfIconsColor(cursor.getString(cursor.getColumnIndex("bookshelf_icons_color")));
                settingVo.setBookShelfPoweredByKitaboo(cursor.getString(cursor.getColumnIndex("bookshelf_poweredByKitaboo")));
                settingVo.setBookShelfSubHeader(cursor.getString(cursor.getColumnIndex("bookshelf_sub_header")));
                settingVo.setBookShelfUsertxt(cursor.getString(cursor.getColumnIndex("usertxt")));


                settingVo.setIsAnalyticsEnabled(cursor.getInt(cursor.getColumnIndex("analytic_enable")) == 1);
                settingVo.setIsAutoLogOffEnabled(cursor.getInt(cursor.getColumnIndex("auto_logoff_enable")) == 1);
                settingVo.setmNewBookShelfEnable(cursor.getInt(cursor.getColumnIndex("new_bookshelf_enable")) == 1);
                settingVo.setmOldBookShelfEnable(cursor.getInt(cursor.getColumnIndex("old_bookshelf_enable")) == 1);
                settingVo.setmBookmarkEnable(cursor.getInt(cursor.getColumnIndex("bookmark_enable")) == 1);


                settingVo.setIsHighlightEnabled(cursor.getInt(cursor.getColumnIndex("highlight_enable")) == 1);
                settingVo.setIsNoteEnabled(cursor.getInt(cursor.getColumnIndex("note_enable")) == 1);


                settingVo.setIsSearchEnabled(cursor.getInt(cursor.getColumnIndex("search_enable")) == 1);
                settingVo.setIsTeacherPenToolReviewEnabled(cursor.getInt(cursor.getColumnIndex("teacher_review_enable")) == 1);
                settingVo.setIsStudentReviewEnabled(cursor.getInt(cursor.getColumnIndex("student_review_enable")) == 1);
                settingVo.setIsUgcShareEnabled(cursor.getInt(cursor.getColumnIndex("sharing_enable")) == 1);


                settingVo.setHighlightStudentStudentEnable(cursor.getInt(cursor.getColumnIndex("highlight_s_s_enable")) == 1);
                settingVo.setHighlightTeacherStudentEnable(cursor.getInt(cursor.getColumnIndex("highlight_t_s_enable")) == 1);
                settingVo.setNoteStudentStudentEnable(cursor.getInt(cursor.getColumnIndex("note_s_s_enable")) == 1);
                settingVo.setNoteTeacherStudentEnable(cursor.getInt(cursor.getColumnIndex("note_t_s_enable")) == 1);

                settingVo.setReaderMenuIconsColor(cursor.getString(cursor.getColumnIndex("reader_menu_icons_color")));
                settingVo.setReaderPanelSelection(cursor.getString(cursor.getColumnIndex("reader_panel_selection")));
                settingVo.setReaderMenuSelection(cursor.getString(cursor.getColumnIndex("reader_menu_selection")));
                settingVo.setReaderPanelHeader(cursor.getString(cursor.getColumnIndex("reader_panel_header")));
                settingVo.setReaderMenuNote(cursor.getString(cursor.getColumnIndex("reader_menu_note")));
                settingVo.setReaderTabSelection(cursor.getString(cursor.getColumnIndex("reader_tab_selection")));
                settingVo.setReaderFont(cursor.getString(cursor.getColumnIndex("reader_font")));
                settingVo.setReaderFooter(cursor.getString(cursor.getColumnIndex("reader_footer")));
                settingVo.setReaderSecondColoumn(cursor.getString(cursor.getColumnIndex("reader_second_coloumn")));
                settingVo.setReaderPoweredByKitaboo(cursor.getString(cursor.getColumnIndex("reader_poweredByKitaboo")));
                // reader_menu_icon_select, written by insertUserSettings, is not read back in this
                // method.
                settingVo.set_reader_bookmark_selected_color(cursor.getString(cursor.getColumnIndex("reader_bookmark")));

            }

        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        return settingVo;
    }

    /**
     * Sets the submitted value and its timestamp on the user's mapping for the book; the timestamp
     * is bound and the numbers concatenated. The ',' is a char appended to the string, giving
     * 'issubmitted = 1,timestamp = ? ...'.
     */
    public boolean updateUerAndBookMappingIsSubmitted(int value, long bookid, long userID, String timeStamp) {
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String updatesql = "UPDATE UsersAndBooksMapping SET issubmitted = " + value + ',' +
                    "timestamp = ? " +
                    "WHERE UserID = " + userID + " AND BookId = " + bookid;

            // True even when no mapping row matched; only an exception gives false.
            sqliteDataBase.execSQL(updatesql, new Object[]{timeStamp});

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Returns the pair (issubmitted == 1, stored timestamp); (false, '0') when no mapping exists
     * or the query fails.
     */
    public Pair<Boolean, String> isSubmittedByUser(long bookID, long userID) {
        Pair<Boolean, String> returnValue = new Pair<Boolean, String>(false, "0");
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String query = "SELECT * FROM UsersAndBooksMapping WHERE UserID = " + userID + " AND BookId = " + bookID;
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                int isSubmittedValue = cursor.getInt(cursor.getColumnIndex("issubmitted"));
                String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                // Any stored value other than 1 counts as not submitted.
                returnValue = new Pair<Boolean, String>((isSubmittedValue == 1), timeStamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return returnValue;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return returnValue;
    }

    public boolean updateUser(IUser user) {
        try {
            // Only the password changes; its encrypted text is quoted into the SQL string.
            String query = " UPDATE Users SET Password = '"
                    + Utils.EnCryptPassword(user.getPassword(), Constants.RENTALIO_ENCRYPTION_KEY_FOR_DB) + "' "
                    + "WHERE UserID= " + user.getUserID() + ";";
            SQLiteStatement stmt = (openDatabase()).compileStatement(query);
            if (stmt != null) {
                stmt.execute();
            }
        } catch (Exception ex) {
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
     * Removes the user's mappings for the given books, then the mappings of those books in the
     * user's categories.
     */
    public boolean removeUserBookMapping(long userID, ArrayList<IBook> books) {
        boolean success = false;
        try {
            StringBuilder sbBooks = new StringBuilder();
            String strSubString = "";
            // Example: books 5 and 9 give '5,9,' and the trailing comma is cut to '5,9'. An empty
            // list gives 'in()', which SQLite accepts and which matches nothing.
            for (IBook iBook : books) {
                sbBooks.append(iBook.getBookID() + ",");
            }
            if (sbBooks.length() > 0) {
                strSubString = sbBooks.substring(0, sbBooks.length() - 1);
            }
            String strRemoveUserBookMapping = "DELETE FROM UsersAndBooksMapping WHERE "
                    + "UserID" + " = " + userID + " AND " +
                    "BookId in(" + strSubString + ");";

            // The subquery limits the category mapping delete to categories owned by this user;
            // the same books in other users' categories are kept.
            String strRemoveBookCategoryMapping = "DELETE FROM CategoriesAndBooksMapping " +
                    "WHERE CBid in(SELECT c.CBid FROM CategoriesAndBooksMapping c,Categories d " +
                    "WHERE d.UserID = " + userID +
                    " AND c.CategoryID = d.CategoryID AND c.BookId in(" + strSubString + "));";
            // Each statement gets its own open and close pair.
            SQLiteStatement stmt = (openDatabase()).compileStatement(strRemoveUserBookMapping);
            if (stmt != null) {
                stmt.execute();
            }
            closeDatabase();

            stmt = (openDatabase()).compileStatement(strRemoveBookCategoryMapping);
            if (stmt != null) {
                stmt.execute();
            }
            closeDatabase();
            // True only if both deletes ran; an exception after the first leaves the first
            // applied.
            success = true;
        } catch (Exception ex) {
            if (Constants.IS_DEBUG_ENABLED) {
                ex.printStackTrace();
            }
        }
        return success;
    }

	/**
	 * Sets the downloaded flag of a book for a user.
	 */
	public void setBookDownloaded(long BookId, long UserId, boolean bookDownloaded) {

		// The flag is stored as 1 or 0 through ContentValues; both ids are passed as selection
		// arguments.
		SQLiteDatabase db = openDatabase();

		ContentValues UpdatedBooks = new ContentValues();
		// Only the downloaded column changes on the matching mapping row.
		UpdatedBooks.put("BookDownloaded", bookDownloaded);

		String whereClause = "UserID=? AND BookId=?";

		String[] args = { UserId + "", BookId + "" };

		// id is the number of rows changed, logged only when debugging is enabled.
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

		// Same update as setBookDownloaded for the UGC changed flag; insertUserBookMapping resets
		// that flag to 0.
		SQLiteDatabase db = openDatabase();

		ContentValues UpdatedBooks = new ContentValues();
		UpdatedBooks
				.put("BookUgcChangedStatus", bookUgcChangedStatus);

		String whereClause = "UserID=? AND BookId=?";

		String[] args = { UserId + "", BookId + "" };

		db.updateWithOnConflict("UsersAndBooksMapping", UpdatedBooks,
				whereClause, args, SQLiteDatabase.CONFLICT_IGNORE);

		closeDatabase();
	}

	/**
	 * This method is invoked to get all BookMark, grouped by chapter, with an
	 * "all" entry in front when there are any bookmarks.
	 */

	public ArrayList<UserChapterVO> getAllBookMark(long userID, long bookid) {

		// Example: chapters 'Ch1' with two bookmarks and 'Ch2' with one give [all (3 bookmarks,
		// position 0), Ch1 (position 1), Ch2 (position 2)].
		Cursor cursor = null;
		String selectQuery = "";

		ArrayList<UserChapterVO> allbookmarks = new ArrayList<UserChapterVO>();

		ArrayList<BookMarkVO> allChapterBookmarks = new ArrayList<BookMarkVO>();

		try {

			SQLiteDatabase db = openDatabase();

			// Bookmarks with mode 'D' are marked for deletion and hidden from the lists.
			selectQuery = "SELECT DISTINCT bookmarkchaptername FROM Bookmark WHERE UserID="
					+ userID + " AND BookId=" + bookid
					+ " AND mode != 'D'";

			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {

				int postion = 1;

				do {

					UserChapterVO cVO = new UserChapterVO();

					// Chapter groups are keyed by name, so two chapters with the same name share
					// one group.
					String chaptername = cursor.getString(cursor.getColumnIndex("bookmarkchaptername"));
					cVO.setChapterName(chaptername);

					cVO.setPostion(postion);

					// The helper opens the connection again while this cursor is open; the open
					// count keeps the connection alive until this method's own close. It also
					// appends each bookmark to allChapterBookmarks.
					ArrayList<BookMarkVO> mbookmark = getBookMarkByChapterID(allChapterBookmarks, chaptername, userID, bookid);

					cVO.setBookMarkList(mbookmark);

					allbookmarks.add(cVO);

					postion = postion + 1;

				} while (cursor.moveToNext());
			}

			// The 'all' group is added only when at least one bookmark exists, and it is placed in
			// front.
			if (allChapterBookmarks.size() > 0) {

				UserChapterVO cVO = new UserChapterVO();
				cVO.setChapterName(mContext.getResources().getString(R.string.ugc_data_all));
				cVO.setPostion(0);

				cVO.setBookMarkList(allChapterBookmarks);
				allbookmarks.add(0, cVO);
			}

		} catch (Exception e) {
			// Any failure returns the groups built so far.
			return allbookmarks;

		} finally {

			if (cursor != null)
				cursor.close();

			closeDatabase();
		}

		return allbookmarks;
	}

	/**
	 * Loads one chapter's visible bookmarks and adds each both to the returned list and to the
	 * allChapterBookmarks list owned by the caller.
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
					// The page id is set to 0 and the chapter id is not copied onto the bookmark.
					cVO.setBookmarkPageID(0);

					cVO.setFolioID(cursor.getString(cursor.getColumnIndex("folioID")));

					cVO.setDateTime(cursor.getString(cursor.getColumnIndex("bookmarkdate")));

					try {
						// The UGC id is parsed as an int and widened; a NULL or non-numeric value
						// falls back to 0.
						long ugcID = Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("bookmarkUgcid")));
						cVO.setUGCID(ugcID);
					} catch (Exception e) {
						cVO.setUGCID(0);
					}

					// The local row id is kept so later deletes and updates can find the row.
					cVO.setLocalID(cursor.getInt(cursor.getColumnIndex("bookmarkid")));

					allbookmarks.add(cVO);
					allChapterBookmarks.add(cVO);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			return allbookmarks;

		} finally {

			if (cursor != null)
				cursor.close();

			closeDatabase();
		}

		return allbookmarks;
	}
	
	/**
	 * True when any visible bookmark of the user and book has this chapter id; false otherwise or
	 * on error.
	 */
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
				// The return inside try still runs finally, so the cursor and connection are
				// released.
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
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

		// Starts at 0; an existing row's id or the insert result replaces it.
		long bookMarkId = 0;
		SQLiteDatabase db = openDatabase();
		boolean blRecExits = false;

		Cursor cursor = null;

		try {
			ContentValues values = new ContentValues();

			values.put("bookmarkname", vo.getBookmarkTitle());

			values.put("pageID", vo.getBookmarkPageID());

			values.put("UserID", userID);

			values.put("bookmarkdate", vo.getDateTime());

			values.put("bookmarkchapterid", vo.getChapterID());

			values.put("bookmarkchaptername", vo.getChaptername());

			// Every add or re-add resets isSynced to 0 and clears lastSyncedOn, so the row is
			// exported again by getAllBookmarksForUGC.
			values.put("isSynced", 0);

			values.put("mode", vo.getMode());

			values.put("bookmarkUgcid", vo.getUGCID());

			values.put("lastSyncedOn", "");

			values.put("BookId", bookid);

			values.put("folioID", vo.getFolioID());

			// A bookmark is keyed by user, page id and book, so each page holds at most one
			// bookmark through this method.
			String WHERE_CLAUSE = "UserID=? AND pageID=? AND BookId=?";

			String[] ARGS = { userID + "", vo.getBookmarkPageID() + "",
					bookid + "" };

			// Check if to insert or update
			try {
				// If this lookup throws, cursor stays null and the code falls through to the
				// insert.
				cursor = db.rawQuery("SELECT * FROM Bookmark WHERE UserID = " + userID
						+ " AND pageID = " + vo.getBookmarkPageID()
						+ " AND BookId = " + bookid + " ;", null);

			} catch (Exception e) {

			}

			if (null != cursor) {
				// An existing row is overwritten in full and its own id returned.
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					blRecExits = true;
					bookMarkId = cursor.getLong(cursor.getColumnIndex("bookmarkid"));
				}
			}

			// update the existing row or insert a new one

			if (blRecExits) {

				db.updateWithOnConflict("Bookmark", values,
						WHERE_CLAUSE, ARGS, SQLiteDatabase.CONFLICT_IGNORE);

			} else {

				// CONFLICT_IGNORE returns -1 when a constraint blocks the insert.
				bookMarkId = db.insertWithOnConflict("Bookmark", null, values,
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

		// Only name, date and mode change, and isSynced goes back to 0 so the change is exported
		// again; returns the number of rows updated.
		long id = -1;
		SQLiteDatabase db = openDatabase();

		try {

			ContentValues values = new ContentValues();

			values.put("bookmarkname", vo.getBookmarkTitle());

			values.put("bookmarkdate", vo.getDateTime());

			values.put("mode", vo.getMode());

			values.put("isSynced", 0);

			String WHERE_CLAUSE = "UserID=? AND pageID=? AND BookId=?";

			String[] ARGS = { userID + "", vo.getBookmarkPageID() + "",
					bookid + "" };

			// update

			id = db.updateWithOnConflict("Bookmark", values,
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

			// The row is removed outright rather than set to mode 'D', so getAllBookmarksForUGC
			// has nothing to export for it.
			String whereClause = "DELETE from Bookmark where UserID=" + userID
					+ " and pageID = " + vo.getBookmarkPageID()
					+ " and BookId = " + bookid + ";";

			// True even when no row matched; only an exception gives false.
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
	public boolean deleteBookMark(int pageID, long userID, long bookid) {

		SQLiteDatabase db = openDatabase();

		boolean blnStatus = true;

		try {

			// Same outright delete as the other overload, keyed by page id.
			String whereClause = "DELETE from Bookmark where UserID=" + userID
					+ " and pageID = " + pageID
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
		// Rows are selected by doneClicked = 0, which updatePenmarks sets to 1 per page; isSynced
		// is not part of the filter.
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
					// preparePentoolVO returns null for a row it cannot parse; such rows are
					// skipped.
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
			// Both pen and protractor marks of the page are returned; deleted ones are hidden.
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
			// isPentool = 0 keeps only protractor marks.
			selectQuery = "SELECT * FROM Pentool WHERE UserID = " + userID
					+ " AND folioID = ?"
					+ " AND BookId = " + bookid + " AND mode != 'D' AND isPentool = 0;";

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
	 * Builds a PentoolVO from the current row: pentoolPath is unescaped and parsed by
	 * convertToPentoolCollObj, then the row fields are copied onto the result. Any exception
	 * returns null.
	 */
	private PentoolVO preparePentoolVO(Cursor cursor) {

		PentoolVO pentoolVO = new PentoolVO();
		try {
			// The stored path is escaped text; it must be unescaped before it parses as JSON.
			String xmlPentoolPath = Utils.unescapeString(cursor.getString(cursor
					.getColumnIndex("pentoolPath")));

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
			// The UGC id column goes through Utils.Donullcheck before being set.
			pentoolCollVO.setUgcID(Utils.Donullcheck(cursor.getString(cursor
					.getColumnIndex("pentoolUgcID"))));

			pentoolCollVO.setMode(cursor.getString(cursor
					.getColumnIndex("mode")));
			// This submitted flag from createdbyme is replaced a few lines below by the issubmit
			// value, so issubmit decides.
			pentoolCollVO.setIsSubmitted(cursor.getInt(cursor
					.getColumnIndex("createdbyme")) == 1);

			pentoolCollVO.setmPentool(cursor.getInt(cursor
					.getColumnIndex("isPentool")) == 1);
			// Only a stored 1 counts as synced.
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
			pentoolVO = null;
		}

		return pentoolVO;

	}

	/**
	 * Expected JSON: {'LineWidth': 3, 'LineColor': ..., 'LineStyle': 0, 'PathPoints': [{'x': 10,
	 * 'y': 20}], 'toolData': ...}. A missing LineWidth, PathPoints or LineStyle throws before any
	 * setter runs, so an empty PentoolVO is returned.
	 */
	private PentoolVO convertToPentoolCollObj(String xmlPentoolPath) {

		PentoolVO pentoolVO = new PentoolVO();

		try {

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

	/**
	 * Each element must be an object with int x and y; a bad element stops the loop and returns
	 * the points read so far.
	 */
	private ArrayList<Point> setPointsFromJson(PentoolVO pentoolVO,
			JSONArray Jsonarray) {

		ArrayList<Point> allpoints = new ArrayList<Point>();

		try {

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
	 * Exports unsynced bookmarks, deleted ones included, as type '4' objects; status comes from
	 * getStatus on the mode, and the chapter metadata is escaped JSON text.
	 */
	public JSONArray getAllBookmarksForUGC(long userID, long bookID) {

		JSONArray arrBookmarks = new JSONArray();
		SQLiteDatabase db = openDatabase();
		Cursor cursor = null;
		try {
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
					// localId carries the local row id, the key updateServerIDForUGCData matches
					// on.
					data.put("localId", cursor.getString(cursor
							.getColumnIndex("bookmarkid")));

					int nPageId = (cursor.getInt(cursor
							.getColumnIndex("pageID")));
					// The numeric page id is sent here, unlike the other exports, which send 0.
					data.put("pageId", nPageId);
					data.put("folioID", cursor.getString(cursor
							.getColumnIndex("folioID")));
					data.put("type", "4");
					data.put("ugcData", cursor.getString(cursor
							.getColumnIndex("bookmarkname")));
					data.put("createdOn", cursor.getString(cursor
							.getColumnIndex("bookmarkdate")));
					data.put("status", strStatus);
					// Metadata is sent as escaped JSON text, not as a nested object.
					data.put("metadata", Utils.escapeString(metadata.toString()));

					arrBookmarks.put(data);

				} while (cursor.moveToNext());
			}
		} catch (JSONException jsonException) {

			return arrBookmarks;
		} catch (Exception exception) {
			return arrBookmarks;
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}

		return arrBookmarks;
	}

/**
 * Reads and writes the local user content (highlights, notes, bookmarks, pen and protractor
 * drawings, activity inputs) exchanged with the UGC service. Every public method opens the
 * database and closes it again in finally.
 */
    //Collects the unsynced highlights and notes of the book as UGC objects.
    public JSONArray getAllHighlightForUGC(long userID, long bookID) {
        JSONArray arrHighlight = new JSONArray();
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            // Deleted highlights (mode 'D') are included, so their removal reaches the server as
            // status DELETE.
            String strQuery = "UserID=" + userID + " AND BookId=" + bookID + " AND isSynced=0";
            cursor = sqliteDataBase.rawQuery("SELECT * FROM Highlight WHERE " + strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String status = getStatus(cursor.getString(cursor.getColumnIndex("mode")));
                    JSONObject ugcData = new JSONObject();
                    String str = cursor.getString(cursor.getColumnIndex("stickyData"));
                    // Note fields go into ugcData only when stickyData is non-empty; a plain
                    // highlight sends the escaped text of an empty object.
                    if (!TextUtils.isEmpty(str)) {
                        ugcData.put("x", cursor.getString(cursor.getColumnIndex("xPosition")));
                        ugcData.put("y", cursor.getString(cursor.getColumnIndex("yPosition")));
                        ugcData.put("Text", cursor.getString(cursor.getColumnIndex("stickyData")));
                        // commentedBy must parse as a JSON array, or the catch returns the rows
                        // gathered so far.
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
                    // pageId is sent as 0; pages are identified by folioID.
                    highlightObject.put("pageId", 0);
                    highlightObject.put("folioID", cursor.getString(cursor.getColumnIndex("folioID")));
                    highlightObject.put("type", "2");
                    // Both ugcData and metadata are sent as escaped JSON text.
                    highlightObject.put("ugcData", Utils.escapeString(ugcData.toString()));
                    highlightObject.put("createdOn", cursor.getString(cursor.getColumnIndex("dateTime")));
                    highlightObject.put("status", status);
                    highlightObject.put("metadata", Utils.escapeString(metadata.toString()));
                    // The important flag becomes 'Y' when the Donullcheck result for the column is
                    // 1, otherwise 'N'.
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
            // checkSubmit and timeStamp are not used, and strDataCreatedbyMe adds nothing, so
            // every unsynced pen mark of the user and book is exported.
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
                    jsonObjPenData.put("ugcData", "");
                    jsonObjPenData.put("createdOn", cursor.getString(cursor.getColumnIndex("dateTime")));
                    jsonObjPenData.put("status", status);
                    // metadata carries the stored pentoolPath text as is, without escaping;
                    // ugcData stays empty.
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
            // Same as the pen export but with isPentool = 0 and type '6'.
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
            // Every unsynced activity input of the user and book, deleted ones included.
            String strQuery = "SELECT * FROM ActivityUserInput WHERE UserID= " + userID + " AND isSynced= 0 AND BookId= " + bookID;
            cursor = sqliteDataBase.rawQuery(strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String status = getStatus(cursor.getString(cursor.getColumnIndex("mode")));
                    JSONObject metadata = new JSONObject();
                    metadata.put("LinkID", cursor.getString(cursor.getColumnIndex("linkID")));
                    // Review is sent as false from the device.
                    metadata.put("Review", false);

                    JSONObject jsonObjFFTData = new JSONObject();
                    jsonObjFFTData.put("id", cursor.getString(cursor.getColumnIndex("ugcid")));
                    jsonObjFFTData.put("localId", cursor.getLong(cursor.getColumnIndex("fftID")));
                    jsonObjFFTData.put("pageId", 0);
                    jsonObjFFTData.put("folioID", cursor.getString(cursor.getColumnIndex("folioID")));
                    jsonObjFFTData.put("type", "5");
                    jsonObjFFTData.put("ugcData", cursor.getString(cursor.getColumnIndex("userinput")));
                    jsonObjFFTData.put("createdOn", cursor.getString(cursor.getColumnIndex("dateTime")));
                    jsonObjFFTData.put("status", status);
                    // Metadata carries only the link id and the review flag.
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
            // Only rows already synced, so holding a server id, and whose sharing list has not
            // been sent are picked; updateHighlightAfterCollabs is what sets sharedDataSyncStatus
            // to 1.
            String strQuery = "SELECT * FROM Highlight WHERE UserID=" + userID + " AND isSynced = 1 AND BookId = " + bookID + " AND sharedDataSyncStatus = 0;";

            cursor = sqliteDataBase.rawQuery(strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String strUgcId = cursor.getString(cursor.getColumnIndex("ugcID"));
                    String strSharedWith = cursor.getString(cursor.getColumnIndex("sharedWith"));
                    // An empty sharedWith skips the row; otherwise its receivers array is copied,
                    // so {'receivers':[{'id':5}]} sends [{'id':5}].
                    if (!TextUtils.isEmpty(strSharedWith)) {
                        JSONObject obj = new JSONObject();
                        obj.put("ugcID", strUgcId);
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
        // Examples: null, '' or 'NULL' give NEW; 'm' gives UPDATE; 'x' gives null, which
        // JSONObject.put then treats as removing the status key.
        String mode = null;
        // The literal text NULL is treated like a missing mode.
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
        // Inverse of getStatus, ignoring case; a null argument throws NullPointerException.
        String mode = null;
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
     * Writes the server id back onto the local row after an upload. Type codes: 2 Highlight by
     * highlightID, 3 and 6 Pentool by pentoolID, 4 Bookmark by bookmarkid, 5 ActivityUserInput by
     * fftID. Returns the number of rows changed, or -1 for an unknown type or an error.
     */
    public long updateServerIDForUGCData(String type, String localID, String ugcID, String lastSyncedOn, long bookID) {
        long dataVal = -1;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String whereClause = null;
            ContentValues content = new ContentValues();
            String[] whereArgs = null;
            // type must be non-null; the local id alone selects the row, with no user or book
            // condition.
            if (type.equalsIgnoreCase("2")) {
                content.put("ugcID", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "highlightID=?";
                whereArgs = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("Highlight", content, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            } else if (type.equalsIgnoreCase("3")) {
                // Pen and protractor rows are also marked as created by this user.
                content.put("createdbyme", 1);
                content.put("pentoolUgcID", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "pentoolID=?";
                whereArgs = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("Pentool", content, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            } else if (type.equalsIgnoreCase("4")) {
                content.put("bookmarkUgcid", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "bookmarkid=?";
                whereArgs = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("Bookmark", content, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            } else if (type.equalsIgnoreCase("5")) {
                content.put("ugcid", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "fftID=?";
                whereArgs = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("ActivityUserInput", content, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            } else if (type.equalsIgnoreCase("6")) {
                content.put("createdbyme", 1);
                content.put("pentoolUgcID", ugcID);
                content.put("lastSyncedOn", lastSyncedOn);
                content.put("isSynced", 1);
                whereClause = "pentoolID=?";
                whereArgs = new String[]{localID};
                dataVal = sqliteDataBase.updateWithOnConflict("Pentool", content, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            return dataVal;
        } finally {
            closeDatabase();
        }
        return dataVal;
    }

    /**
     * Removes rows that are both marked deleted and synced, in four tables; an exception in one
     * statement skips the rest.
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
            // Each item is dispatched by its type code; an exception from any handler stops the
            // loop, leaves the earlier items applied and returns false.
            for (UGCFetchResponseObject ugcFetchResponse : fetchUGCResponse) {
                // getType must be non-null; unknown types are skipped silently.
                if (ugcFetchResponse.getType().equalsIgnoreCase("2")) {
                    // The timestamp is passed both as the creation time and as the last sync time.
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

            blReturn = true;
        } catch (Exception ex) {
            if (Constants.IS_DEBUG_ENABLED) {
            }
        }
        return blReturn;
    }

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
		// isRecordExist opens and closes its own connection before this one is opened.
		long rowID=-1;
		boolean flag =isRecordExist(iUser.getUserID(),ugcID,"2");
		SQLiteDatabase sqliteDataBase = openDatabase();
		String selection = null;
		String[] selectionArgs=null;
		ContentValues insertValues=new ContentValues();
		// Values are built only for NEW and UPDATE; a DELETE needs none. status must be non-null.
		if(status.equalsIgnoreCase("NEW")||
				status.equalsIgnoreCase("UPDATE")){

			// Server records carry no page number, so pageID is stored as 0.
			insertValues.put("pageID", 0);
			insertValues.put("ugcID", ugcID);
			insertValues.put("BookId", bookID);
			insertValues.put("folioID", folioID);

			// ugcData is URL-decoded and parsed; an empty object resets the note fields to blanks.
			// Decoding or parse errors propagate to updateUGCDataFromServer.
			if(!TextUtils.isEmpty(ugcData)){
				String strUGCdata=URLDecoder.decode(ugcData, "UTF-8");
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
				}
			}

			// Rows merged from the server are marked synced so they are not exported back.
			insertValues.put("isSynced", 1);
			insertValues.put("lastSyncedOn", lastSyncedOn);

			JSONObject jsonObj = null;
			String strCreatedOn=null;

			if(metaData!=null && metaData.length()>0){

				String strMetadata=URLDecoder.decode(metaData, "UTF-8");
				jsonObj=new JSONObject(strMetadata);
			}
			// The metadata's createdOn wins over the passed time.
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
			// Worked cases: metadata without a color and isImportant 'Y' stores the important
			// color resource; without a color and not important stores the empty string; any
			// metadata color is replaced by the first highlight color resource. Missing metadata
			// reads as no color.
			if(getJSONValueIfFound(jsonObj, "color").equalsIgnoreCase("")){
				if(isImportant.equalsIgnoreCase("Y")){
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
		// Existing and DELETE: every Highlight row with that ugcID is removed, whichever user
		// holds it. Existing otherwise: the row is updated with mode 'M'.
		if(flag){
			if(status.equalsIgnoreCase("DELETE")){
				String query="DELETE FROM Highlight WHERE ugcID=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
			}
			else{
				insertValues.put("mode", "M");
				rowID = sqliteDataBase.updateWithOnConflict("Highlight", insertValues,selection, selectionArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		else if(!status.equalsIgnoreCase("DELETE")){
			// A new record is inserted as accepted (actionTaken 'Y') with the current user as
			// creator and its sharing marked as sent.
			insertValues.put("UserID", iUser.getUserID());
			insertValues.put("ugcID", ugcID);
			insertValues.put("mode", "N");
			insertValues.put("actionTaken", "Y");
			// The creator JSON comes from createdByUserIDJsonData, whose userName key holds the
			// display name.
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
		// Returns '' for a null object, a null key or a missing key; otherwise getString, which
		// turns a number such as 12 into '12'.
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
		// Example for type '2' and user 42: SELECT * FROM Highlight WHERE UserID=42 AND ugcID=?,
		// with the id bound. Type '5' compares linkID, so its callers pass a link id. An unknown
		// type leaves the format markers in the SQL, the query throws and false is returned.
		boolean result = false;
		SQLiteDatabase sqliteDataBase = openDatabase();
		Cursor cursor = null;
		String query = "SELECT * FROM %1$s WHERE %2$s=%3$s AND %4$s=?";

		try {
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

			// The id is bound as an argument; only the user id is inlined.
			cursor = sqliteDataBase.rawQuery(query, new String[] { ugcID });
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
		long rowID=-1;
		// Looks up an existing row by pentoolUgcID for the user.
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
			// The server's submitted flag is stored as 1 or 0.
			insertValues.put("issubmit", (issubmitted==true)?1:0);
			insertValues.put("BookId", bookID);
			insertValues.put("folioID", folioID);
			// metaData is stored as pentoolPath without URL-decoding; ugcData and localID are not
			// used.
			insertValues.put("pentoolPath", metaData);

			selection = "pentoolUgcID=? AND UserID=?";
			selectionArgs = new String[] { ugcID, String.valueOf(userID) };

		}
		// Existing and DELETE removes every Pentool row with this ugc id and returns 1; otherwise
		// the row is updated with mode 'M'.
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
		else if(!status.equalsIgnoreCase("DELETE")){
			insertValues.put("UserID", userID);
			insertValues.put("pentoolUgcID", ugcID);
			insertValues.put("issubmit", (issubmitted==true)?1:0);
			insertValues.put("mode", "N");
			insertValues.put("createdbyme", 1); 
			insertValues.put("isPentool", 1);
			// doneClicked 0 makes the new mark visible to getNonSyncedPenCollections.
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
		// Same flow as updatePentoolFromUGCData with isPentool 0, so the row counts as a
		// protractor.
		long rowID=-1;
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
		else if(!status.equalsIgnoreCase("DELETE")){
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
		long rowID=-1;
		boolean flag =isRecordExist(userID,ugcID,"4");
		SQLiteDatabase sqliteDataBase = openDatabase();
		String selection = null;
		String[] selectionArgs=null;
		ContentValues insertValues=new ContentValues();

		if(status.equalsIgnoreCase("NEW")||
				status.equalsIgnoreCase("UPDATE")){
			// The folio id is stored in pageID as well as folioID, and ugcData becomes the
			// bookmark name.
			insertValues.put("pageID", folioID);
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
			// Chapter id and name come from the URL-decoded metadata; missing keys store ''.
			insertValues.put("bookmarkchapterid", getJSONValueIfFound(jsonObj, "ChapterId"));
			insertValues.put("bookmarkchaptername", getJSONValueIfFound(jsonObj, "ChapterName"));

			selection = "bookmarkUgcid=? AND UserID=?";
			selectionArgs = new String[] { ugcID, String.valueOf(userID) };

		}
		// Existing and DELETE removes every Bookmark row with that ugc id and returns 1.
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
		else if(!status.equalsIgnoreCase("DELETE")){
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
		long rowID=-1;
		
		JSONObject jsonObj=null;
		// Metadata is decoded first because the existence test uses its LinkID.
		if(metaData!=null && metaData.length()>0){
		String strMetadata=URLDecoder.decode(metaData, "UTF-8");
		jsonObj=new JSONObject(strMetadata);
		// a reviewed input is no longer treated as submitted
		if(jsonObj.has("Review")){
			// optBoolean reads a missing or non-boolean value as false.
			boolean isReviewed = jsonObj.optBoolean("Review");
			if(isReviewed){
				isSubmitted = false;
			}
		}
		}
		
		// Looks up by link id for the user, not by ugc id; with no metadata the link id is ''.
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
			// The submitted flag stored here already reflects the review override above.
			insertValues.put("issubmit", (isSubmitted==true)?1:0);
			

			selection = "linkID=? AND UserID=?";
			selectionArgs = new String[] {getJSONValueIfFound(jsonObj, "LinkID"), String.valueOf(userID) };


		}
		if(flag){
			if(status.equalsIgnoreCase("DELETE")){
				// The delete uses the ugc id while the existence test used the link id.
				String query="DELETE FROM ActivityUserInput WHERE ugcid=?";
				sqliteDataBase.execSQL(query, new Object[] { ugcID });
				rowID=1;
			}else{
				insertValues.put("mode", "M");
				// The update matches link id and user, not the book.
				rowID = sqliteDataBase.updateWithOnConflict("ActivityUserInput", insertValues,selection, selectionArgs,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		else if(!status.equalsIgnoreCase("DELETE")){
			insertValues.put("UserID", userID);
			insertValues.put("ugcid", ugcID);
			insertValues.put("mode", "N");
			// New rows get page id 0.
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
         // Merges highlights and notes shared by others into Highlight under this user. One
         // connection is held for the whole loop; isRecordExist nests its own open and close
         // inside it.
         SQLiteDatabase sqliteDataBase = openDatabase();
         String selection = null;
         String[] selectionArgs=null;
         boolean blReturn = false;
         try {
            for(FecthCollaborationDataVO fetchCollabDataVo : fetchCollabDataVos){
            	boolean flag =isRecordExist(userID,fetchCollabDataVo.getUGCID(),"2");
                 ContentValues insertValues=new ContentValues();
                 // The status must be non-null.
                 if(fetchCollabDataVo.getStatus().equalsIgnoreCase("NEW")||
                     fetchCollabDataVo.getStatus().equalsIgnoreCase("UPDATE")){
                      // Unlike updateHighlightFromUGCData, the server's page id and creator are
                      // stored as given.
                      insertValues.put("pageID", fetchCollabDataVo.getPageID());
                      insertValues.put("createdBy", fetchCollabDataVo.getCreatedBy());
                      insertValues.put("isSynced", 1);
                      insertValues.put("lastSyncedOn", fetchCollabDataVo.getTimestamp());
                      insertValues.put("important", fetchCollabDataVo.getImportant());
                      insertValues.put("actionTaken", fetchCollabDataVo.getActionTaken());
                      insertValues.put("BookId", bookID);
                      insertValues.put("folioID", fetchCollabDataVo.getFolioID());
                      // Decode or parse errors are logged and the item is still written with the
                      // fields set so far.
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
                                  // An empty ugcData object also marks the item accepted.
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
							// createdOn from the metadata wins over the fetch timestamp.
							insertValues.put("dateTime",
									jsonObj != null && jsonObj.has("createdOn") 
									? jsonObj.getString("createdOn")
											: fetchCollabDataVo.getTimestamp());

							insertValues.put("chapterName", getJSONValueIfFound(jsonObj, "ChapterName"));
							insertValues.put("highlightedText", getJSONValueIfFound(jsonObj, "HighlightedText"));
							insertValues.put("startWordIndex", getJSONValueIfFound(jsonObj, "StartWordIndex"));
							insertValues.put("endWordIndex", getJSONValueIfFound(jsonObj, "EndWordIndex"));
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
                 // Existing and DELETE removes every row with that ugc id; otherwise the row is
                 // updated with mode 'M'.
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
                 else if(!fetchCollabDataVo.getStatus().equalsIgnoreCase("DELETE")){
                      insertValues.put("UserID", userID);
                      insertValues.put("ugcID", fetchCollabDataVo.getUGCID());
                      insertValues.put("mode", "N");
                      insertValues.put("sharedWith", "");
                      // Received items start with sharedDataSyncStatus 0, and actionTaken comes
                      // from the server, so getNewNoteShareData counts them until it becomes 'Y'.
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
        
         // Reached on both paths because the catch does not rethrow.
         closeDatabase();
         return blReturn;
    }

  /**
   * Update downloaded data for teacher page Table
   * ===============when teacher receive shared data====================
   * 
   * @param teacherAnnotationVos
   * @return
   */
  public boolean updateAnnotationDataFromServer(long userID, ArrayList<FetchTeacherAnnotationVO> teacherAnnotationVos, long bookID) {
    // Only types 3 (pen) and 5 (activity) are handled; other types are skipped. An exception stops
    // the loop and returns false.
    boolean blReturn = false;
    try {
      for (FetchTeacherAnnotationVO teacherAnnotationVo : teacherAnnotationVos) {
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
    // isRecordExist runs before this method opens its own connection.
    long rowID = -1;
    boolean recordExists = isRecordExist(userID, teacherAnnotationVo.getUGCID(), "3");
    SQLiteDatabase sqliteDataBase = openDatabase();
    ContentValues insertValues = new ContentValues();
    insertValues.put("pageID", teacherAnnotationVo.getPageID());
    insertValues.put("folioID", teacherAnnotationVo.getFolioID());
    insertValues.put("pentoolUgcID", teacherAnnotationVo.getUGCID());
    insertValues.put("UserID", userID);
    insertValues.put("isSynced", 1);
    insertValues.put("lastSyncedOn", teacherAnnotationVo.getTimestamp());
    // createdbyme is 1 only when the annotation's creator is this user.
    insertValues.put("createdbyme", (((userID == teacherAnnotationVo.getCreatedByID()) ? 1 : 0)));
    insertValues.put("pentoolPath", teacherAnnotationVo.getMetaData());
    insertValues.put("BookId", bookID);
    String whereClause = "pentoolUgcID=? AND UserID=?";
    String[] whereArgs = { teacherAnnotationVo.getUGCID(), String.valueOf(userID) };
    // Existing and DELETE removes this user's row for the ugc id; otherwise the row is updated
    // with mode 'M'.
    if (recordExists) {
      if (teacherAnnotationVo.getStatus().equalsIgnoreCase("DELETE")) {
        sqliteDataBase.delete("Pentool", whereClause, whereArgs);
      } else {
        insertValues.put("mode", "M");// Update mode
        rowID = sqliteDataBase.updateWithOnConflict("Pentool", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
      }
    } else {
      if (!teacherAnnotationVo.getStatus().equalsIgnoreCase("DELETE")) {
        insertValues.put("dateTime", teacherAnnotationVo.getTimestamp()); // last
                                                                          // modified
                                                                          // time
        insertValues.put("mode", "N");// Add normal mode
        // New pen annotations arrive already submitted.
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
    // isActivityUgcExist runs on the connection opened just before, so it needs no open of its
    // own.
    long rowID = -1;
    SQLiteDatabase sqliteDataBase = openDatabase();
    boolean recordExists = isActivityUgcExist(sqliteDataBase, userID, teacherAnnotationVo.getUGCID());
    ContentValues insertValues = new ContentValues();
    insertValues.put("pageID", teacherAnnotationVo.getPageID());
    insertValues.put("folioID", teacherAnnotationVo.getFolioID());
    insertValues.put("userinput", teacherAnnotationVo.getUGCData());
    insertValues.put("dateTime", teacherAnnotationVo.getTimestamp());
    insertValues.put("ugcid", teacherAnnotationVo.getUGCID());
    insertValues.put("isSynced", 1);
    insertValues.put("lastSyncedOn", teacherAnnotationVo.getTimestamp());
    // createdbyme is 1 only when the creator is this user.
    insertValues.put("createdbyme", (((userID == teacherAnnotationVo.getCreatedByID()) ? 1 : 0)));
    insertValues.put("BookId", bookID);
    JSONObject jsonObj = null;
    try {
      if (teacherAnnotationVo.getMetaData() != null && teacherAnnotationVo.getMetaData().length() > 0) {
        String strMetadata = URLDecoder.decode(teacherAnnotationVo.getMetaData(), "UTF-8");
        jsonObj = new JSONObject(strMetadata);
      }
      // A decode or parse failure silently leaves linkID unset.
      insertValues.put("linkID", getJSONValueIfFound(jsonObj, "LinkID"));
    } catch (UnsupportedEncodingException | JSONException e) {}
    String whereClause = "ugcid=? AND UserID=?";
    String[] whereArgs = { teacherAnnotationVo.getUGCID(), String.valueOf(userID) };
    if (recordExists) {
      if (teacherAnnotationVo.getStatus().equalsIgnoreCase("DELETE")) {
        sqliteDataBase.delete("ActivityUserInput", whereClause, whereArgs);
      } else {
        insertValues.put("mode", "M");// Update mode
        // Updates and inserts both reset issubmit to 0.
        insertValues.put("issubmit", 0);
        rowID = sqliteDataBase.updateWithOnConflict("ActivityUserInput", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
      }
    } else {
      if (!teacherAnnotationVo.getStatus().equalsIgnoreCase("DELETE")) {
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
   * True when at least one ActivityUserInput row has this ugc id for the user; false on any error.
   */
  private boolean isActivityUgcExist(SQLiteDatabase sqliteDataBase, long userID, String ugcID) {
    try {
      // queryNumEntries counts matching rows without reading them.
      return DatabaseUtils.queryNumEntries(sqliteDataBase, "ActivityUserInput", "ugcid=? AND UserID=?",
          new String[] { ugcID, String.valueOf(userID) }) > 0;
    } catch (Exception e) {
      return false;
    }
  }
  /**
   * This method will create the user Json Data
   * 
   * @param iUser
   * @return
   */
  public static String createdByUserIDJsonData(IUser iUser) {
    // Example: {'id':42,'firstName':...,'lastName':...,'userName':<display name>}; the userName
    // key holds the display name. On failure '[]' is returned, which prepareUserHighlighVO cannot
    // parse as an object, so the creator stays unset.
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
    // Produces the array shape prepareUserHighlighVO reads back: objects with UserID, DisplayName,
    // Text and Date.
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
    // Example: share ids 5 and 8 give {'receivers':[{'id':5},{'id':8}]}; a failure partway returns
    // the object built so far.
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
    // Holding mDbObject keeps this read from interleaving with the read-and-update in
    // addUpdatePageTrackingData.
    synchronized (mDbObject) {
      ArrayList<PageTrackingVO> totalpages = new ArrayList<PageTrackingVO>();
      Cursor cursor = null;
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
            // String concatenation turns a NULL OpenTimeStamp into the text null.
            pageVO.setmOpenTimeStamp("" + cursor.getString(cursor.getColumnIndex("OpenTimeStamp")));
            pageVO.setTimeSpent(cursor.getString(cursor.getColumnIndex("timeSpent")));
            // The resource column holds the JSON written by getResourcesJsonData.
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
        // Errors return the pages read so far.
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
    // Expects {'resources':[...]} as written by getResourcesJsonData; a malformed value returns
    // the resources read so far.
    ArrayList<LinkVO> resources = new ArrayList<LinkVO>();
    try {
      // The stored title is put back through setUrl below.
      JSONArray jsonArray = new JSONObject(string).getJSONArray("resources");
      for (int i = 0; i < jsonArray.length(); i++) {
        LinkVO linkvo = new LinkVO(mContext);
        JSONObject obj = jsonArray.getJSONObject(i);
        // Resources of the activity injection category are left out of the result.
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
    // Upserts the answer keyed by link, user and book. A new row is written only for a non-empty
    // answer, while an existing row is updated even with an empty one; issubmit is reset to 0
    // either way.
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
        // Existence is decided by the row count of the lookup.
        cursor = database.rawQuery(check, null);
        int numberOfRows = cursor.getCount();
        if (numberOfRows <= 0) {
          // getUserAnswer must be non-null here, or the inner catch returns 0 without writing.
          if (!linkVo.getUserAnswer().isEmpty()) {
            database.insert("ActivityUserInput", null, insertValues);
          }
        } else {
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
    // Example: if Highlight's newest time is later than Bookmark's, it replaces it; equal times
    // also replace. Times must follow yyyy-MM-dd HH:mm:ss, and a parse failure ends the loop with
    // the latest value so far.
    String[] tables = { "Bookmark", "Highlight", "Pentool",
        "ActivityUserInput" };
    String lastSyncDateTime = "";
    SQLiteDatabase sqlDB = openDatabase();
    Cursor cursor = null;
    String tempDateTime = null;
    try {
      // A table with no rows keeps tempDateTime from the previous table, which then compares equal
      // and changes nothing.
      for (int i = 0; i < tables.length; i++) {
        String query = "SELECT lastSyncedOn FROM " + tables[i] + " WHERE UserID = " + userID + " AND BookId = " + bookID
            + " ORDER BY DATETIME(lastSyncedOn) DESC LIMIT 1";
        // close the cursor of the previous table before querying the next one
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }
        // DATETIME in the ORDER BY sorts the text by time, so the first row is the newest.
        cursor = sqlDB.rawQuery(query, null);
        if (cursor.moveToFirst()) {
          tempDateTime = cursor.getString(cursor.getColumnIndex("lastSyncedOn"));
        }
        if (tempDateTime != null && tempDateTime.length() > 0) {
          if (lastSyncDateTime != null && lastSyncDateTime.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
    // Marks every pen mark and activity input of the user and book submitted, synced or not.
    String sql = " update " + "Pentool" + " SET issubmit=1 where UserID= " + userID + " AND BookId= " + bookID;
    String sqlFIB = " update " + "ActivityUserInput" + " SET issubmit=1 where UserID= " + userID + " AND BookId= " + bookID;
    SQLiteDatabase database = openDatabase();
    SQLiteStatement stmt;
    try {
      // Each statement is compiled and run on its own; only SQLiteException is caught.
      stmt = database.compileStatement(sql);
      if (stmt != null) {
        stmt.execute();
      }
    } catch (SQLiteException ex) {
      if (Constants.IS_DEBUG_ENABLED) {
        ex.printStackTrace();
      }
      return false;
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
      return false;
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
    // Like updateIsSubmitted, limited to rows already synced.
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
      return false;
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
      return false;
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
      // Counts received highlights not yet accepted; rows with a NULL actionTaken are not counted,
      // since != against NULL is not true in SQL.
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
    // 'y' (any case) stores the status text as given; 'r' deletes the received highlight for this
    // user. ugcID is compared as a number.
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
    StringBuilder sbUgcIDs = new StringBuilder();
    String strSubString = "";
    // Example: ids 12 and 15 give 'in(12,15)'. An empty list runs no statement and returns true.
    for (Long ugcID : ugcIDs) {
      sbUgcIDs.append(ugcID + ",");
    }
    if (sbUgcIDs.length() > 0) {
      strSubString = sbUgcIDs.substring(0, sbUgcIDs.length() - 1).trim();
    }
    if (!strSubString.equals("")) {
      // Rows are matched by ugc id alone, for every user.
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
        return false;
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
    // True when the user has any unsynced pen or protractor mark for the book that is not marked
    // deleted.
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
            // The whole sharing list is replaced, so [5, 8] stores
            // {'receivers':[{'id':5},{'id':8}]}; isSynced is left unchanged.
            ContentValues insertValues = new ContentValues();
            insertValues.put("sharedWith", getSharedWithUsersData(userList));

            String whereClause = "UserID=? AND ugcID=?";
            String[] whereArgs = {"" + userID, ugcID};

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
        // Only callers that also lock mDbObject are excluded.
        synchronized (mDbObject)
        {
            Cursor cursor = null;
            boolean blReturn = false;
            String sqlQuery;

            SQLiteDatabase sqLiteDatabase = openDatabase();
            try
            {
                // The page is found by folio id, the same key the update below uses.
                sqlQuery = "SELECT pageTrackingID,timeSpent FROM PageTracking WHERE userID = " + userID
                        + " AND BookId = " + bookID + " AND folioID = ?";
                // String.valueOf turns a null folio id into the text null.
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
                    if (cursor.moveToFirst())
                    {
                        // Time accumulates: stored 30 plus a new '15' stores 45. A non-integer
                        // getTimeSpent throws and returns false.
                        previousTimeSpend = cursor.getInt(cursor.getColumnIndex("timeSpent"));
                    }
                    cv.put("timeSpent", Integer.parseInt(pageVo.getTimeSpent()) + previousTimeSpend);

                    // Every other column is replaced by the latest values from pageVo.
                    String whereClause = "userID=? AND folioID=? AND BookId=?";
                    String[] whereArgs = {"" + userID, pageVo.getFolioID(), "" + bookID};
                    sqLiteDatabase.updateWithOnConflict("PageTracking", cv, whereClause, whereArgs,
                            SQLiteDatabase.CONFLICT_IGNORE);
                    blReturn = true;
                } else
                {
                    /**
                     * If cursor does not report any pageTrackingID then new
                     * insert data to be done in database.
                     */
                    cv.put("timeSpent", pageVo.getTimeSpent());
                    // A first visit stores the time as given.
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
     * Example: a link with id 7 becomes
     * {'id':'7','title':<tooltip>,'category':<type>,'type':<click mode>}; id and title are stored
     * as strings. Returns '[]' on failure, which getResourcesOpened cannot read as an object.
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

        // Removes every tracked page of the user for the book.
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
     * Same receivers shape as getSharedWithUsersJsonData, built from a plain list; a null list
     * yields '{}'.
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
        // The row is removed outright by local id and user; bookID is not part of the condition.
        boolean success = false;
        final int deletedRows;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try
        {
            String whereClause = "UserID=? AND highlightID=?";
            String[] whereArgs = {String.valueOf(userID), String.valueOf(hightlightVO.getLocalID())};

            deletedRows = sqliteDataBase.delete("Highlight", whereClause, whereArgs);

            if (deletedRows > 0)
            {
                // The listener is told to refresh only when a row was actually removed.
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
        // New marks start unsynced, unsubmitted and with doneClicked 0, so
        // getNonSyncedPenCollections lists them until updatePenmarks runs for the page.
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
            insertValues.put("isSynced", 0);
            insertValues.put("isPentool", vo.ismPentool() ? 1 : 0);
            insertValues.put("mode", vo.getMode());
            insertValues.put("issubmit", 0);
            insertValues.put("lastSyncedOn", "");
            insertValues.put("BookId", bookID);
            insertValues.put("createdbyme", vo.isCreatedbyME() ? 1 : 0);
            insertValues.put("folioID", vo.getFolioID());
            insertValues.put("doneClicked", 0);
            // Returns the new row id, or -1 when a constraint blocked the insert or it threw.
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
            // Every pen mark of the user on the page is marked done, which hides it from
            // getNonSyncedPenCollections.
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
     * Updates the mark matched by its ugc id and user, resetting isSynced and issubmit to 0 so the
     * change is exported again.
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


    /**
     * Sets the server id and clears issubmit on the row matched by local id and user; errors are
     * swallowed and -1 returned.
     */
    public long updatePenMarkers(long userID, long localID, long ugcID)
    {
        SQLiteDatabase sqliteDataBase = openDatabase();
        long result = -1L;
        try
        {
            ContentValues insertValues = new ContentValues();
            insertValues.put("issubmit", "0");
            // issubmit is given as the text '0' here.
            insertValues.put("pentoolUgcID", ugcID);

            String whereclause = "pentoolID=? AND UserID=?";
            String[] whereargs = {String.valueOf(localID), String.valueOf(userID)};
            result = sqliteDataBase.updateWithOnConflict("Pentool", insertValues, whereclause, whereargs,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e)
        {
        }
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
            // Removes the row outright by local id.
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
        // Returns a new empty BookMarkVO when the page has no visible bookmark; with several rows
        // the last one wins.
        String selectQuery = "SELECT * FROM Bookmark WHERE UserID = " + userID + " AND folioID =?"
                + " AND BookId =" + bookID + " AND mode != 'D';";
        BookMarkVO bookMarkVO = new BookMarkVO();

        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;

        try
        {
            // String.valueOf turns a null folio id into the text null.
            cursor = sqliteDataBase.rawQuery(selectQuery, new String[]{String.valueOf(pageFolioID)});

            if (cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        bookMarkVO.setLocalID(cursor.getInt(cursor.getColumnIndex("bookmarkid")));

                        bookMarkVO.setBookmarkTitle(cursor.getString(cursor.getColumnIndex("bookmarkname")));
                        // A NULL or non-numeric bookmarkUgcid throws here, and the inner catch
                        // skips every field after it for that row.
                        bookMarkVO.setUGCID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("bookmarkUgcid"))));
                        cursor.getString(cursor.getColumnIndex("folioID"));
                        // The folio id comes from the argument; the value read just above is
                        // discarded.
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
        // Only accepted (actionTaken 'Y'), non-deleted highlights, ordered by the dateTime text.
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
                        // prepareUserHighlighVO catches its own errors, so each row yields a VO,
                        // possibly only partly filled.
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
        // All non-deleted highlights of the user for the book, accepted or not.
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
        // Builds a HighlightVO field by field; each JSON part has its own catch, so one bad part
        // does not stop the others.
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
            // The server id is read as a number; a row without one reads as 0.
            userhighlightVO.setUGCID(cursor.getLong(cursor.getColumnIndex("ugcID")));

            userhighlightVO.setY(cursor.getInt(cursor.getColumnIndex("yPosition")));
            userhighlightVO.setX(cursor.getInt(cursor.getColumnIndex("xPosition")));

            userhighlightVO.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));

            userhighlightVO.setActionTakenStatus(cursor.getString(cursor.getColumnIndex("actionTaken")));

            userhighlightVO.setHighlightedText(cursor.getString(cursor.getColumnIndex("highlightedText")));
            userhighlightVO.setNoteShared(
                    cursor.getInt(cursor.getColumnIndex("isNoteShared")) > 0);

            String color;
            // This color is overwritten below by the important test whenever the important column
            // is non-null.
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

            // sharedDataSyncStatus 0 means the sharing list still needs sending.
            if (cursor.getInt(cursor.getColumnIndex("sharedDataSyncStatus")) == 0)
            {
                userhighlightVO.setSharedDataChanged(true);
            } else
            {
                userhighlightVO.setSharedDataChanged(false);
            }

            // Stored booleans read back as '1' or '0'; '1' sets the important color, anything else
            // the first highlight color. A NULL column throws here and ends parsing, leaving the
            // color chosen above.
            if (cursor.getString(cursor.getColumnIndex("important")).equals("1"))
            {
                userhighlightVO.setImportant(true);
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

                if (createdByUserJsonData == null)
                {
                    createdByUserJsonData = "[]";
                }

                // The '[]' fallback is not an object, so it throws and leaves the creator unset.
                JSONObject userObj = new JSONObject(createdByUserJsonData);
                if (userObj.length() > 0)
                {
                    UserVO userDAO = new UserVO();
                    userhighlightVO.setCreatedByUserVO(userDAO);

                    userDAO.setUserID(userObj.getLong("id"));
                    userDAO.setFirstName(userObj.getString("firstName"));
                    userDAO.setLastName(userObj.getString("lastName"));
                    // The display name is built as the first name, a space and the last name.
                    userDAO.setDisplayName(userDAO.getFirstName() + " " + userDAO.getLastName());
                }
            } catch (Exception e)
            {
            }
            try
            {
                String sharedWithUsersJsonData = cursor.getString(cursor
                        .getColumnIndex("sharedWith"));

                if (sharedWithUsersJsonData == null)
                {
                    sharedWithUsersJsonData = "[]";
                }

                // Expects {'receivers':[{'id':...}]}; the share list is cleared before it is
                // filled.
                JSONObject obj = new JSONObject(sharedWithUsersJsonData);
                JSONArray usersJObjs = obj.getJSONArray("receivers");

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

                if (commentByUsersJsonData == null)
                {
                    commentByUsersJsonData = "[]";
                }

                // Expects an array of objects with Text, Date, UserID and DisplayName; a malformed
                // entry stops the loop with the comments read so far.
                JSONArray usersJObjs = new JSONArray(commentByUsersJsonData);
                userhighlightVO.getCommentVos().clear();
                for (int i = 0; i < usersJObjs.length(); i++)
                {
                    JSONObject userObj = usersJObjs.getJSONObject(i);
                    CommentsVO userCommentDAO = new CommentsVO();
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

    /**
     * function to add Highlights
     */
    public long addHighlight(HighlightVO vo, long userID, long bookID) {
        // Inserts a new highlight or note row; returns the row id, or -1 when the insert failed or
        // a constraint blocked it.
        long blReturn = -1;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("chapterName", vo.getChapterName());
            insertValues.put("actionTaken", vo.getActionTakenStatus());
            insertValues.put("createdBy", getCreatedByUserJsonData(vo));
            insertValues.put("lastSyncedOn", "");
            insertValues.put("stickyData", vo.getNoteData());
            insertValues.put("dateTime", vo.getDateTime());
            insertValues.put("endWordIndex", vo.getEndIndex());
            insertValues.put("startWordIndex", vo.getStartIndex());
            insertValues.put("isSynced", vo.getSyncStatus() ? 1 : 0);
            // Booleans are stored as 1 or 0, which prepareUserHighlighVO reads back as '1' or '0'.
            insertValues.put("important", vo.isImportant());
            insertValues.put("mode", vo.getMode());
            insertValues.put("highlightedText", vo.getHighlightedData());
            insertValues.put("UserID", userID);
            insertValues.put("pageID", vo.getPageID());
            insertValues.put("ugcID", vo.getUGCID());
            insertValues.put("xPosition", vo.getX());
            insertValues.put("yPosition", vo.getY());
            insertValues.put("sharedWith", getSharedWithUsersJsonData(vo));
            // A new row starts with no comments.
            insertValues.put("commentedBy", (new JSONArray()).toString());
            insertValues.put("BookId", bookID);
            insertValues.put("folioID", vo.getFolioID());
            insertValues.put("isNoteShared", vo.isNoteShared());
            insertValues.put("sharedDataSyncStatus", vo.getStartIndex()!=-1?1:0);// 1 when the highlight has a word range, 0 otherwise
            insertValues.put("color", vo.getColor());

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
        // Overwrites the row matched by local id and user, including comments and sharing.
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
            // A changed sharing list stores 0, so getAllNoteDataForCollabService picks the note up
            // again once it is synced.
            insertValues.put("sharedDataSyncStatus", vo.isSharedDataChanged() ? 0 : 1);
            insertValues.put("color", vo.getColor());
            insertValues.put("folioID", vo.getFolioID());
            insertValues.put("isNoteShared", vo.isNoteShared());
            String whereClause = "UserID=? AND highlightID=?";
            String[] whereArgs = {"" + userID, "" + vo.getLocalID()};
            // blReturn holds the number of rows changed; the listener is called only when it is
            // positive.
            blReturn = sqliteDataBase.updateWithOnConflict("Highlight", insertValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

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
        // Unlike createdByUserIDJsonData, userName here holds the user name. '[]' is returned when
        // the creator is missing.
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
        // Deletes the user's categories; the mapping rows that point to them are left.
        boolean blReturn = false;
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
        Cursor cursor = null;
        // Fills the given link in place; the last matching row wins, and deleted rows are ignored.
        String strdatacheck = "SELECT * FROM ActivityUserInput WHERE linkID = " + linkVO.getLinkID() + " AND UserID = "+ userID + " AND BookId = " + bookID+ " AND mode != 'D' ;";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(strdatacheck, null);
            if (cursor.moveToFirst()) {
                do {
                        linkVO.setUserAnswer(cursor.getString(cursor.getColumnIndex("userinput")));
                        linkVO.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
                        linkVO.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                        // isSynced is compared as text, so only a stored 1 counts as synced.
                        linkVO.setSyncStatus(cursor.getString(cursor.getColumnIndex("isSynced")).equalsIgnoreCase("1") ? true : false);
                        linkVO.setUGCID(cursor.getInt(cursor.getColumnIndex("ugcid")));
                        if (cursor.getInt(cursor.getColumnIndex("issubmit")) == 1) {
                            linkVO.setSubmitted(true);
                        } else {
                            linkVO.setSubmitted(false);
                        }
                    } while (cursor.moveToNext());
                }
        } catch (Exception e) {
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
        // True when an unsubmitted activity answer other than 'Select' exists, or, for a
        // class-associated book before submit is clicked, any unsubmitted pen mark.
        boolean blReturn = false;
        Cursor cursor = null;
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
            // The flag comes from the shared preference stored under the key isClassAsscocoated,
            // defaulting to false.
            boolean isClassAssociated = Utils.getSharedPreferenceBooleanValue(mContext, "isClassAsscocoated", false);
            if (isClassAssociated && !blSubmitClicked) {
                cursor.close();
                // The first cursor is closed before the pen query reuses the variable.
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
        // Reads only downloaded mappings; no Books columns are joined, so only id, flags and class
        // data are set.
        ArrayList<IBook> ibooks = new ArrayList<IBook>();
        String query = "SELECT * FROM UsersAndBooksMapping WHERE UsersAndBooksMapping.UserID=" + userID
                + " AND UsersAndBooksMapping.BookDownloaded = 1;";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToNext()) {
                do {
                    UserBookVO bookVo = new UserBookVO();
                    bookVo.setBookID(cursor.getLong(cursor.getColumnIndex("BookId")));
                    bookVo.setBookDownloaded(cursor.getInt(cursor.getColumnIndex("BookDownloaded")) > 0 ? true : false);
                    bookVo.setUgcChangedStatus(cursor.getInt(cursor.getColumnIndex("BookUgcChangedStatus")) > 0 ? true : false);
                    bookVo.setClassAssociated(cursor.getInt(cursor.getColumnIndex("BookUserClassAssociated")) > 0 ? true : false);
                    // BookClassLIST is in the mapping table, so setClassData can read it from this
                    // cursor.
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
        // UserID is compared as quoted text. The four deletes run in order, and a failure stops
        // the rest.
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
        // isSubmitted 0 deletes the page's unsubmitted inputs. Otherwise each link with a ugc id
        // is marked 'D' and unsynced so the next export sends DELETE, and links without one that
        // were submitted delete the matching local rows. Each statement opens and closes
        // separately.
        boolean blReturn = false;
        if (isSubmitted == 0) {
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
            for (LinkVO pageLinkVo : userPageVO.getLinkCollection()) {
                if (pageLinkVo.getUGCID() != 0) {
                    // The folio id is bound; user, ugc id and book are concatenated.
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
        // True if at least one statement succeeded.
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
            // The token is bound; the user id is concatenated.
            updatesql = "UPDATE Users SET Token = ? WHERE UserID = " + userVO.getUserID();
            // the stored token keeps a trailing space
            sqliteDataBase.execSQL(updatesql, new Object[]{userVO.getToken() + " "});
            blReturn = true;
            // The in-memory user held by UserController gets the token without the trailing space.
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
        // True only if the stored value is 1; with no row or an error it is false.
        boolean status = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String query = "SELECT old_bookshelf_enable FROM UsersSettings WHERE UserID = " + userId;
            Cursor cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToNext()) {
                do {
                    // With several rows the last one decides.
                    int isOldBookshelfEnabled = cursor.getInt(cursor.getColumnIndex("old_bookshelf_enable"));
                    if (isOldBookshelfEnabled == 1) {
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
        // The help screen flag is true only for a stored 1; a missing user gives false.
        boolean status = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String query = "SELECT IsBookShelfSeen FROM Users WHERE UserID = " + userID;
            Cursor cursor = sqliteDataBase.rawQuery(query, null);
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
        // Same check as the bookshelf help screen, for the book player column.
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
        // Same check as the bookshelf help screen, for the read-aloud column.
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
        // The boolean is stored as 1, which checkBookShelfHelpScreenSeen reads back; the
        // changed-row count is not used.
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("IsBookShelfSeen", true);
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
     * function: set BookPlayerHelpScreen
     *
     * @param userID userId
     */
    public void setBookPlayerHelpScreen(long userID) {
        // Same update as setBookShelfHelpScreen, for the book player column read by
        // checkBookPlayerHelpScreenSeen.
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
        // Same update as setBookShelfHelpScreen, for the read-aloud column read by
        // checkBookReadAloudHelpScreenSeen.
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
