package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.SimpleArrayMap;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the book shelf database: categories, category-to-book mappings,
 * user book mappings and user login records.
 */
public class BookShelfDBManager
{

	/**
	 * Matches the category name case-insensitively for this user. Returns its CategoryID, or -1
	 * when none matches or the query fails.
	 */
	public long isUserCategoryExist(long userid, String categoryName) {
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
		// An existing mapping's CBid is returned as it is. Otherwise the new row id is returned,
		// or -1 when the insert fails.
		long cbid = -1;
		cbid = isCategoryAndBookMapingExists(categoryId, bookID);
		if (cbid == -1) {
			SQLiteDatabase sqliteDataBase = openDatabase();

			try {
				ContentValues insertValues = new ContentValues();
				insertValues.put("CategoryID", categoryId);
				insertValues.put("BookId", bookID);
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

			// count() always yields one row, so the loop reads a single value. 0 is returned when
			// the query fails.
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
	 * Counts this book's user mappings marked as downloaded, across all users. Returns 0 when
	 * there are none or on error.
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
	 * Returns the CBid of the mapping, or -1 when it does not exist or the query fails.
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
		// The loop runs over a snapshot copy, so changes to bookList during the write do not
		// affect it.
		CopyOnWriteArrayList<IBook> threadSafeList = 
				new CopyOnWriteArrayList<IBook>(bookList);
		boolean isSuccessful = true;
		SQLiteDatabase sqliteDataBase = openDatabase();

		SimpleArrayMap<Long, Boolean> mappedBooksInDB = new SimpleArrayMap<Long, Boolean>();
		Cursor cursor = null;
		try {

			// The book ids already mapped to this user are loaded first, so each book in the list
			// can be routed to an update or an insert. Because of the inner joins, only ids that
			// also exist in Users and Books are found.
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

		// All inserts and updates share one transaction, and the two compiled statements are
		// reused for every book.
		sqliteDataBase.beginTransaction();

		SQLiteStatement sqLiteStatementInsert = sqliteDataBase
				.compileStatement("INSERT INTO UsersAndBooksMapping"
						+ " (UserID,BookId,BookUserClassAssociated,BookDownloaded,BookUgcChangedStatus,"
						+ "BookClassLIST,BookChapterAccessList,BookLastVisitedPage,BookPenToolSize) VALUES(?, ?, ?, ?, ?, ?, ?, ? , ?)");

		SQLiteStatement sqLiteStatementUpdate = sqliteDataBase
				.compileStatement("UPDATE UsersAndBooksMapping SET UserID = ? ,BookId = ? ,BookUserClassAssociated = ? ,"
						+ "BookDownloaded = ? ,BookUgcChangedStatus = ? ,BookClassLIST = ? ,BookChapterAccessList = ? ,"
						+ "BookLastVisitedPage = ? ,BookPenToolSize = ?  WHERE UserID = ? AND BookId = ?");

		String lastPage = "1";
		final String DATA = "data";
		String penSize = null;
		try {
			for (final IBook cBook : threadSafeList) {
				// Every element must be a UserBookVO. Any other IBook throws here, and the catch
				// below skips the remaining books.
				UserBookVO book = (UserBookVO) cBook;
				// SimpleArrayMap.get returns null for an absent key, so the null check must come
				// before the Boolean is unboxed. Books already mapped are updated and all others
				// are inserted.
				if (mappedBooksInDB.get(book.getBookID())!=null && mappedBooksInDB.get(book.getBookID())) {
					sqLiteStatementUpdate.bindLong(1, userId);// USERID
					sqLiteStatementUpdate.bindLong(2, cBook.getBookID());// BOOKID
					sqLiteStatementUpdate.bindLong(3,
							cBook.IsClassAssociated() ? 1 : 0);// BOOKUSERCLASSASSOCIATED
					sqLiteStatementUpdate.bindLong(4,
							cBook.isBookDownloaded() ? 1 : 0);// BOOKDOWNLOADED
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

					// lastPage and penSize are read from the book's first class, and only when it
					// has a non-null value.
					if (cBook.getClassList().size() > 0
							&& ((IClass) cBook.getClassList().get(0))
									.getLastPageSync() != null)
						lastPage = ((IClass) cBook.getClassList().get(0))
								.getLastPageSync();
					if (cBook.getClassList().size() > 0
							&& ((IClass) cBook.getClassList().get(0))
									.getSuspendData() != null)
						penSize = ((IClass) cBook.getClassList().get(0))
								.getSuspendData();
					// Map the stored pen size percentage to a pen tool size
					if (penSize != null && !penSize.equalsIgnoreCase(DATA)) {
						int a = 0;


						try {
							a = Double.valueOf(penSize).intValue();
						} catch (NumberFormatException e) {
							e.printStackTrace();
							// In this branch an unparsable value is stored as "1".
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
						penSize = "1";
					}

					sqLiteStatementUpdate.bindString(8, lastPage);// LASTPAGESYNC
					sqLiteStatementUpdate.bindString(9, penSize);// PENSIZE
					// Parameters 10 and 11 fill the WHERE clause and select the row by user and
					// book.
					sqLiteStatementUpdate.bindLong(10, userId);// userid
					sqLiteStatementUpdate.bindLong(11, cBook.getBookID());// bookid
					sqLiteStatementUpdate.execute();
					// Bindings are cleared so that no value from this book stays on the reused
					// statement.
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
							&& ((IClass) book.getClassList().get(0))
									.getLastPageSync() != null)
						lastPage = ((IClass) book.getClassList().get(0))
								.getLastPageSync();
					if (book.getClassList().size() > 0
							&& ((IClass) book.getClassList().get(0))
									.getSuspendData() != null)
						penSize = ((IClass) book.getClassList().get(0))
								.getSuspendData();
					// Map the stored pen size percentage to a pen tool size
					if (penSize != null && !penSize.equalsIgnoreCase(DATA)) {
						int a = 0;
						// Here an unparsable value leaves a at 0, which matches no case, so
						// penSize keeps the stored text.
						try {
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
			sqliteDataBase.setTransactionSuccessful();
			sqliteDataBase.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			return isSuccessful;
		} finally {
			closeDatabase();
		}
		return isSuccessful;
	}

	public ArrayList<IUserCategory> getAllCategoriesForUser(long userId) {
		ArrayList<IUserCategory> IUserCategoryArray = new ArrayList<IUserCategory>();

		SQLiteDatabase sqliteDataBase = openDatabase();

		Cursor cursor = null;
		try {
			String table = "Categories";
			String[] columns = { "CategoryID", "CategoryName" };
			String selection = "UserID=?";
			String[] selectionArgs = { "" + userId };
			// Columns are read by position, so the order in columns must stay CategoryID,
			// CategoryName.
			cursor = sqliteDataBase.query(table, columns, selection, selectionArgs, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					UserCategoryVO iuserCategoryObj = new UserCategoryVO();
					iuserCategoryObj.setCategoryId(cursor.getLong(0));
					iuserCategoryObj.setCategoryName(cursor.getString(1));

					IUserCategoryArray.add(iuserCategoryObj);
				} while (cursor.moveToNext());
			}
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
	 * Returns false only when the statement throws. An update that matches no row still reports
	 * true.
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
	 * Only the Categories row is deleted. Mapping rows for the category are not touched here.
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

			// The placeholder is non-numeric, so it can never equal one of the long category ids
			// being swapped.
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

			// The category with catId2 takes catName1 and the category with catId1 takes catName2,
			// so names and book sets swap together.
			sqliteDataBase.execSQL(updateCatNamesInCatTable1, new Object[] { catName1 });
			sqliteDataBase.execSQL(updateCatNamesInCatTable2, new Object[] { catName2 });
			// The three mapping updates must run in this order. Rows of the second category are
			// parked under the placeholder 'xx' first, so moving the first category's rows onto
			// catId2 does not merge the two sets. With catId1 3 and catId2 7, rows of 7 become
			// 'xx', rows of 3 become 7, then rows of 'xx' become 3.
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
	 * True when at least one user row has IsLogin set to 1.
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
	
	/**
	 * Each logged-in row overwrites the same UserVO, so with several rows the last one read wins.
	 * With none, an empty UserVO is returned.
	 */
	public IUser getLogInUserVO()
	{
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

					// The display name is always null on the returned user.
					userVo.setDisplayName(null);

					userVo.setEMail(cursor.getString(cursor.getColumnIndex("EMail")));

					userVo.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));

					// The stored password is decrypted with the database encryption key before it
					// is placed on the value object.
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
		return userVo;
	}

}
