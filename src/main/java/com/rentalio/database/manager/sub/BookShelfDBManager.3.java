package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.SimpleArrayMap;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;

public class BookShelfDBManager
{
	/*
	 * Gets the user's books whose IDs are mapped to false from the given books,
	 * together with their categories
	 */
	public ArrayList<IBook> getAllBooksByUserIDAfterExpiry(long userID, ArrayList<IBook> onlineBooks)
	{
		// Every online book is mapped to true, and the filter below keeps only IDs that map to
		// false.
		SimpleArrayMap<Long, Boolean> bookMap = new SimpleArrayMap<Long, Boolean>();
		for(IBook book : onlineBooks)
			bookMap.put(book.getBookID(), true);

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

		SQLiteDatabase database = openDatabase();

		try 
		{
			UserBookVO userBookVO ;
			Cursor cursor = database.rawQuery(query, null);

			// On a fresh cursor, moveToNext moves to the first row; an empty result skips the loop
			// and leaves the list empty.
			if(cursor.moveToNext())
			{
				do
				{
					// Rows whose BookId is absent from bookMap are skipped because get returns
					// null; a row is kept only when its ID is present and mapped to false.
					if(bookMap.get(cursor.getLong(cursor.getColumnIndex("BookId"))) != null && !bookMap.get(cursor.getLong(cursor.getColumnIndex("BookId"))))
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

						// getEbookType needs a non-null BookType. A null value throws, and the
						// catch below then ends the read at this row.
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

						setClassData(cursor, userBookVO);

						list.add(userBookVO);
					}

				} while (cursor.moveToNext());
			}
			// This second query reads the user's categories; the results are joined to the
			// collected books in memory instead of in SQL.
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

					// Hashtable.put overwrites, so a book listed under several categories keeps
					// the category from the last row read. A non-numeric BookId or CategoryID
					// throws here, and the outer catch returns the list without categories.
					bookNcategoryMapping.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("BookId"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))));

					// The first name read for a category ID is kept, and later rows with the same
					// ID do not replace it.
					if(!categoryNameMapping.containsKey(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID")))))
					{
						categoryNameMapping.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))), cursor.getString(cursor.getColumnIndex("CategoryName")));
					}
				} while (cursor.moveToNext());
			}

			for(IBook book :list)
			{
				// The long book ID is narrowed to int to match the Hashtable keys, so IDs beyond
				// the int range wrap; for example, 4294967297 becomes 1 and would pick up book 1's
				// category.
				Integer Id = bookNcategoryMapping.get(((Long)book.getBookID()).intValue());
				String name = null;
				if(Id != null)
				{
					name = categoryNameMapping.get(Id);
				}
				// A missing or non-positive category leaves the CategoryID of 0 set while the row
				// was read, and the name stays unset.
				if (Id!=null && Id > 0) {
					book.setCategoryID(Id);
					book.setCategoryName(name);
				}
			}
		}
		catch (Exception e) 
		{
			// On any failure, the books added so far are still returned, so a partly filled list
			// is possible.
			e.printStackTrace();
		}
		finally
		{
			closeDatabase();
		}

		return list;
	}

	public UserBookVO getBooksByUserAndBookID(long userID, long bookID)
	{
		// The caller always gets an object, never null; when no row matches, it keeps its default
		// values.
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

			if(cursor.moveToNext())
			{
				do
				{
					// If more than one row matches, each row overwrites the same object, so the
					// last row wins.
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

					userBookVO.setBookType(getEbookType(cursor.getString(cursor.getColumnIndex("BookType"))));

					userBookVO.setClassJsonList(cursor.getString(cursor.getColumnIndex("BookClassLIST")));
					userBookVO.setBookChapterAccess(cursor.getString(cursor.getColumnIndex("BookChapterAccessList")));

					setClassData(cursor, userBookVO);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e) 
		{
			// Failures are printed only in debug builds, and the partly filled object is still
			// returned.
			if(Constants.IS_DEBUG_ENABLED) e.printStackTrace();
		}
		closeDatabase();

		return userBookVO;
	}



	/*
	 * Parsing classData JSON
	 */
	private void setClassData(Cursor cursor , UserBookVO bookVO)
	{
		try{

			String classJSON = cursor.getString(cursor.getColumnIndex("BookClassLIST"));
			// A null column is treated as an empty array, which clears the class list and adds
			// nothing.
			if(classJSON == null)
				classJSON = "[]";

			// Parsing runs before the class list is cleared, so a malformed string throws here and
			// leaves the existing list as it was.
			JSONArray classObject = new JSONArray(classJSON);
			bookVO.getClassList().clear();


			UserClassVO userclass;
			ArrayList<IClass> list = new ArrayList<IClass>();
			for(int j = 0 ; j< classObject.length(); j++)
			{
				userclass = new UserClassVO();

				// Each key is copied only when present, so missing keys leave the UserClassVO
				// defaults in place.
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
			// An empty array leaves the cleared list in place instead of setting a new one.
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
	 * Matching ignores case against each constant's toString. Any unrecognised value falls back to
	 * DEFAULT, and type must not be null.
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

		// A result of -1 is treated as "user not stored"; any other value is used as the row to
		// update.
		long rowID = this.isUserExists(userVO.getUserID());
		if(rowID == -1)
		{
			SQLiteDatabase database = openDatabase();
			try 
			{
				ContentValues values = new ContentValues();
				values.put("UserID",      	userVO.getUserID());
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
				// A UserID of -1 is stored as logged out, and any other ID is stored as logged in.
				if(userVO.getUserID() == -1)
				{
					values.put("IsLogin",  false);
				}
				else
				{
					values.put("IsLogin",  true);
				}

				// CONFLICT_REPLACE replaces an existing row that clashes on a unique key instead
				// of failing. SQLite returns -1 if the insert fails, and an exception also leaves
				// rowID at -1.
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
			// The update result is not checked, so the returned value is the existing row ID even
			// if the update fails.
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
		boolean isSuccessful = false;
		SQLiteDatabase database = openDatabase();
		try 
		{
			// The update always sets IsLogin to 1, whatever the stored state was.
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

			// execSQL reports failure only by throwing, so true means the statement ran, even if
			// no row had this UserID.
			database.execSQL(updateQuery, bindArgs);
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
			// As with updateUser, success means the statement ran; an unknown ID changes nothing
			// and still returns true.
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
			// This has no WHERE clause, so every stored user is marked as logged out.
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
		// A category is unique per user and name, so an existing pair returns its stored ID
		// without opening the database.
		long categoryID = isUserCategoryExist(userId,categoryName);
		if(categoryID == -1)
		{
			SQLiteDatabase database = openDatabase();
			try 
			{
				ContentValues values = new ContentValues();
				values.put("CategoryName", categoryName);
				values.put("UserID",userId);

				// SQLite returns -1 if the insert fails, and an exception also leaves -1, so
				// callers must treat -1 as "no category".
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

}
