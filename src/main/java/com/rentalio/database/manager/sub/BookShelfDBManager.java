package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.database.handler.BookShelfDBHandler;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import java.util.ArrayList;
import java.util.Hashtable;

public class BookShelfDBManager 
{
	private SQLiteDatabase mDatabase;
	private BookShelfDBHandler mBbObject;
	private Context mContext;
	private static BookShelfDBManager dbManager;
	private int mOpenCounter;

	public BookShelfDBHandler getdbObject()
	{
		return mBbObject;
	}

	// Private constructor; instances are obtained through getInstance
	private BookShelfDBManager(Context context)
	{
		mContext = context;
		mBbObject = new BookShelfDBHandler(context);
	}
	
	public static BookShelfDBManager getInstance(Context context)
	{
		// The first caller's context is kept for the life of the process; later contexts are
		// ignored.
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
		// A negative count can only come from more close calls than open calls; resetting it keeps
		// the next open counted as the first.
		if(mOpenCounter < 0)
		{
			mOpenCounter = 0;
		}
		// The counter counts nested users of one shared connection. It reopens when this is the
		// first user, or when the connection was closed underneath while the count was still
		// positive; in that case the count restarts at 1.
		if(++mOpenCounter == 1 || !mDatabase.isOpen())
		{
			// Opening new database
			mOpenCounter = 1;
			mDatabase = mBbObject.getWritableDatabase();
		}
		return mDatabase;
	}

	/**
	 * Close SQLITE connection
	 */
	private synchronized void closeDatabase()
	{
		// The connection is closed only when the last holder releases it, so every openDatabase
		// call must be paired with exactly one closeDatabase call, including on error paths.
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
		Log.e("BOOKSHELF", "insert book size " + books.size());
		boolean status = true;
		
		SQLiteDatabase sqliteDataBase = openDatabase();
		SimpleArrayMap<Long, Boolean> allBooks = new SimpleArrayMap<Long, Boolean>();
		Cursor bookCursor = null;
		try
		{
			// The existing ids are loaded once, before the transaction, so duplicate ids within
			// one books list are not detected against each other.
			bookCursor = sqliteDataBase.rawQuery("SELECT BookId FROM Books", null);
			if (bookCursor.moveToFirst())
			{
				do
				{
					// BookId is read as text and parsed, so a non-numeric stored value throws and
					// ends the scan early. Books after that point are then treated as new.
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
		
		sqliteDataBase.beginTransaction();
		// Bindings are positional, so the getter order below must follow this column list exactly;
		// there are 34 placeholders.
		SQLiteStatement sqLiteStatementInsert = sqliteDataBase.compileStatement("INSERT INTO Books (BookId,ISBN,Title,Description,Author,Prepacked,PreviewUrl,bookThumbnail,PreviousVersion,UpdatedVersion,BookType,BookDictID,BookReadItemID,BookAssetType,Source,mode,filepath,bookPageCount,bookCollectionType,bookCollectionId,bookCollectionTitle,bookCollectionThumbnail,MaxNumOfHighlights,MaxNumWords,CopyrightYear,SeriesTitle,direction,locale,ARLevel,LexileMeasure,showFolio,InterestLevel,PublisherName,metaDataPages) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		// Placeholders 1 to 32 are the SET values and 33 is the WHERE key, so adding a column
		// shifts the WHERE index. This statement leaves bookThumbnail and UpdatedVersion
		// unchanged.
		SQLiteStatement sqLiteStatementUpdate = sqliteDataBase.compileStatement("UPDATE Books SET BookId = ? ,ISBN = ? ,Title = ? ,Description = ? ,Author = ? ,Prepacked = ? ,PreviewUrl = ? ,PreviousVersion = ? ,BookType = ? ,BookDictID = ? ,BookReadItemID = ? ,BookAssetType = ? ,Source = ? ,mode = ? ,filepath = ? ,bookPageCount = ? ,bookCollectionType = ? ,bookCollectionId = ? ,bookCollectionTitle = ? ,bookCollectionThumbnail = ? ,MaxNumOfHighlights = ? ,MaxNumWords = ?,CopyrightYear = ?,SeriesTitle = ?,direction = ?,locale = ?,ARLevel = ?,LexileMeasure = ?,showFolio = ?,InterestLevel = ?,PublisherName = ?,metaDataPages = ? WHERE BookId = ?");

		try
		{
			for (IBook bookAdd : books)
			{
				// Every stored id maps to true, so a stored book always takes the update branch
				// and an unknown id always takes the insert branch.
				if (allBooks.get(bookAdd.getBookID()) == null)
				{
					sqLiteStatementInsert.bindLong(1, bookAdd.getBookID());
					// bindString rejects null, so getters passed without a null check must return
					// non-null; otherwise the loop stops there and status becomes false.
					sqLiteStatementInsert.bindString(2, bookAdd.getBookISBN());
					sqLiteStatementInsert.bindString(3, bookAdd.getBookTitle());
					sqLiteStatementInsert.bindString(4, bookAdd.getDescription());
					sqLiteStatementInsert.bindString(5, bookAdd.getAuthorName());
					sqLiteStatementInsert.bindLong(6, (bookAdd.IsPrepackedBook()) ? 1 : 0);
					sqLiteStatementInsert.bindString(7, (bookAdd.getPreviewUri() != null) ? bookAdd.getPreviewUri() : "");
					sqLiteStatementInsert.bindString(8, bookAdd.getThumbURI());
					// Both PreviousVersion (9) and UpdatedVersion (10) receive the updated version
					// on first insert.
					sqLiteStatementInsert.bindString(9, bookAdd.getUpdatedBookVersion());
					sqLiteStatementInsert.bindString(10, bookAdd.getUpdatedBookVersion());
					sqLiteStatementInsert.bindString(11, bookAdd.getBookType().toString());
					sqLiteStatementInsert.bindString(12, (bookAdd.getDictionaryId() != null) ? bookAdd.getDictionaryId() : "");
					sqLiteStatementInsert.bindString(13, (bookAdd.getReadItemId() != null) ? bookAdd.getReadItemId() : "");
					sqLiteStatementInsert.bindString(14, (bookAdd.getBookAssetType() != null) ? bookAdd.getBookAssetType() : "");
					sqLiteStatementInsert.bindString(15, (bookAdd.getBookSource() != null) ? bookAdd.getBookSource() : "");
					sqLiteStatementInsert.bindString(16, (bookAdd.getBookMode() != null) ? bookAdd.getBookMode() : "");
					sqLiteStatementInsert.bindString(17, (bookAdd.getBookFilePath() != null) ? bookAdd.getBookFilePath() : "");
					sqLiteStatementInsert.bindLong(18, bookAdd.getBookPages());
					sqLiteStatementInsert.bindString(19, (bookAdd.getBookAssetType() != null) ? bookAdd.getBookAssetType() : "");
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
					sqLiteStatementInsert.execute();
					// Bindings are cleared so that values from this book cannot leak into the next
					// execution of the reused statement.
					sqLiteStatementInsert.clearBindings();
				}
				else if (allBooks.get(bookAdd.getBookID()))
				{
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
					sqLiteStatementUpdate.bindString(17, (bookAdd.getBookAssetType() != null) ? bookAdd.getBookAssetType() : "");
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
			status = false;
			e.printStackTrace();
		}
		finally
		{
			// This runs in finally, so statements executed before an exception are still committed
			// and the method returns false with a partly written batch.
			sqliteDataBase.setTransactionSuccessful();
			sqliteDataBase.endTransaction();
			closeDatabase();
			sqLiteStatementInsert.close();
			sqLiteStatementUpdate.close();
		}
		return status;
	}

	
	/**
	 * Updates the stored version and file size information of a book.
	 * @param dao book holding the new values
	 * @return false if the update failed
	 */
	public boolean updateBookInfo(IBook dao)
	{
		boolean status = true;
		SQLiteDatabase sqliteDataBase = openDatabase();

		try
		{

			ContentValues updateValues = new ContentValues();
			updateValues.put("PreviousVersion", dao.getPreviousBookVersion());
			updateValues.put("UpdatedVersion", dao.getUpdatedBookVersion());
			updateValues.put("BookFileSize", dao.getBookFileSize());
			String where = "BookId=?";
			String args[] = {dao.getBookID()+""};
			// Zero matched rows is not an error here, so an unknown BookId still returns true.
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
		ArrayList<IUserCategory> userCategories = getAllCategoriesForUser(userID);
		
		// all categories array
		for(int i =0;i<userCategories.size();i++)
		{
			 tmpvar = userCategories.get(i);
			 tmpcategories = new UserCategoryVO();
			 tmpcategories.setCategoryName(tmpvar.getCatagoryName());
			 tmpcategories.setCategoryId(tmpvar.getCategoryId());
			 // Each category runs its own query and opens its own connection reference. A category
			 // with no books is still added, with an empty book list.
			 userbooks = getBookByCategoryID(userID, tmpvar.getCategoryId());
			 
			// add books
			 for(int j =0;j<userbooks.size();j++)
			 {
				 tmpcategories.addBook(userbooks.get(j));
			 }
			 
			 // add list to category
			 alllist.add(tmpcategories);
		}
		return alllist;
	}
	
	public Hashtable<Long, Long> getBooksWithCategory(long userID)
	{
		Hashtable<Long, Long> bookNcategoryMapping = new Hashtable<Long, Long>(); 
		
		SQLiteDatabase sqliteDataBase = openDatabase();

		try
		{
			String query = "SELECT Books.BookId,Categories.CategoryID FROM CategoriesAndBooksMapping INNER JOIN Categories ON (CategoriesAndBooksMapping.CategoryID=Categories.CategoryID) INNER JOIN Books ON (CategoriesAndBooksMapping.BookId=Books.BookId) WHERE Categories.UserID=" + userID;
			
			Cursor cursor = sqliteDataBase.rawQuery(query, null);
			if (cursor.moveToNext())
			{
				do
				{
					// Keyed by BookId, so a book mapped to several of the user's categories keeps
					// only the CategoryID of the last row read.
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
			closeDatabase();
		}
		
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
					// Columns are read by position in the SELECT list above, so reordering or
					// adding selected columns changes what each setter receives.
					booVo = new UserBookVO();
					booVo.setBookID(cursor.getLong(0));
					booVo.setBookISBN(cursor.getString(1));
					booVo.setThumbURI("");
					booVo.setBookTitle(cursor.getString(2));
				
					booVo.setDictionaryId(cursor.getString(4));
					booVo.setReadItemId(cursor.getString(5));
					booVo.setBookDownloaded(true);
					booVo.setCategoryID(cursor.getLong(9));
					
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
		SQLiteDatabase sqliteDataBase = openDatabase();
		
		try
		{
			// Both ids are longs, so the concatenated text can only be numeric. A missing row is
			// not an error and still returns true.
			String query = "DELETE from Books where UserID=" + userid + " and BookId = " + bookid + ";";
			sqliteDataBase.execSQL(query);
		}
		catch (Exception e)
		{
			// The finally block still runs on this early return, so the connection reference is
			// released.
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
		long scormID = object.getmSCO_ID();
		String cmi = object.getmCMICORE().toString();
		String classID = object.getmCLASS_ID();
		long bookID = object.getmBOOK_ID();
		String deviceID = object.getmDEVICE_ID();
		String deviceType = object.getmDEVICE_TYPE();
		boolean isSynced = object.ismIsSync();
		// Looks for any unsynced row in ActivityScorm, regardless of the book or SCO in the
		// object.
		long sId = isScormSynced("" + object.ismIsSync());

		// An unsynced row already exists, so its sid is returned and nothing is inserted.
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
				contentValues.put("isSynced", (isSynced) ? 1 : 0);

				// With CONFLICT_IGNORE a conflicting row is skipped and -1 is returned. An
				// exception also leaves sId at -1.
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
		return sId;
	}
	
	private long isScormSynced(String isSynced)
	{
		String query;
		long sSynced = -1;
		Cursor cursor = null;
		try
		{
			query = "SELECT * FROM ActivityScorm WHERE isSynced=0;";
			// This opens and closes its own connection reference before insertScorm opens another,
			// so the lookup and the insert are not atomic.
			cursor = openDatabase().rawQuery(query, null);
			if (cursor.moveToNext())
			{
				// Only the first unsynced row is reported; -1 means none was found or the query
				// failed.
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
			// Removes every scorm row of the book, synced or not.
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
	

}
