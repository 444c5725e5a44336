/*
 * Routes database requests from the reader to one of two managers. The bookshelf manager handles
 * users, categories, book mappings, user-generated content, sync state and settings. The per-book
 * player manager handles pages, links, contents, search and audio sync data. Both fields start
 * unset, so initBookshelfDB must run before any bookshelf call and initPlayerBookDB before any
 * book call. Most methods wrap their delegated call in a synchronized block on the manager they
 * use, so calls made through this object against the same manager instance run one at a time.
 * getFolioAndPageIDMapping opens and closes its own short-lived book database instead of using the
 * field.
 */
package com.rentalio.database.manager;

import android.content.Context;
import android.util.Pair;

import com.rentalio.database.datamodel.AudioSyncWordInfo;
import com.rentalio.database.datamodel.BookMPOsVo;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.database.manager.sub.BookShelfDBManager;
import com.rentalio.database.manager.sub.PlayerDBManager;
import com.rentalio.epubreader.ICallBacks.IDBActionCompleteListener;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This SqlDbManager act as a facade between Sqlite db manager and database
 * calls <br>
 * It can access both Bookshelf sql database as well as book sqlite database
 * <br>
 * {@link #mBookShelfManager} is for bookshelf database <br>
 * {@link #mBookManager} is for book database
 * 
 */

public class SqlDbManager implements IDBManager {

	/**
	 * BookShelf manager object
	 */
	private BookShelfDBManager mBookShelfManager;

	/**
	 * Book manager object, Use this if accesing/ creating book level data like pages, links etc
	 */
	private PlayerDBManager mBookManager;

	/**
	 * Constructor. Creates instance of SqlDbManager object
	 * 
	 * @param context
	 *            application context
	 */
	public SqlDbManager(Context context) {

	}

	@Override
	public IUser getUserByID(int userid) {
		return null;
	}

	/**
	 * Returns false when initBookshelfDB has not run yet, rather than locking on a null field.
	 * Otherwise the bookshelf manager's result is returned while its lock is held.
	 */
	@Override
	public boolean logoutAllUsers() {
		if (mBookShelfManager != null) {
			synchronized (mBookShelfManager) {
				return mBookShelfManager.logoutAllUsers();
			}
		} else {
			return false;
		}
	}

	/**
	 * Needs initBookshelfDB to have run, because synchronizing on a null field throws
	 * NullPointerException. The same precondition holds for every bookshelf method below that has
	 * no explicit null check. This variant passes the user id separately to the manager's
	 * two-argument updateUser. updateUser(IUser) further down uses the one-argument form.
	 */
	@Override
	public boolean updateUserDetailsFromProfileSettingServer(long userId, IUser user) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateUser(userId, user);
		}
	}

	/**
	 * Each help-screen query here and each matching setter below is keyed only by user id. Each
	 * passes straight through to the bookshelf manager method of the same or similar name under
	 * the shared lock.
	 */
	@Override
	public boolean isBookShelfHelpScreenSeen(long userId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.checkBookShelfHelpScreenSeen(userId);
		}

	}

	@Override
	public boolean isBookPlayerHelpScreenSeen(long userId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.checkBookPlayerHelpScreenSeen(userId);
		}
	}

	@Override
	public boolean isBookReadAloudHelpScreenSeen(long userId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.checkBookReadAloudHelpScreenSeen(userId);
		}
	}

	/**
	 * A void writer: any result or failure handling stays inside the bookshelf manager, and
	 * nothing is reported back to the caller.
	 */
	@Override
	public void setBookShelfHelpScreen(long userId) {
		synchronized (mBookShelfManager) {
			mBookShelfManager.setBookShelfHelpScreen(userId);
		}
	}

	@Override
	public void setBookPlayerHelpScreen(long userId) {
		synchronized (mBookShelfManager) {
			mBookShelfManager.setBookPlayerHelpScreen(userId);
		}
	}

	@Override
	public void setBookReadAloudHelpScreen(long userId) {
		synchronized (mBookShelfManager) {
			mBookShelfManager.setBookReadAloudHelpScreen(userId);
		}
	}

	/**
	 * The whole IUser is handed over, so the manager reads whatever user and token fields it needs
	 * from that object.
	 */
	@Override
	public boolean updateUserToken(final IUser user) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateUserToken(user);
		}
	}

	/**
	 * All three ids are passed through unchanged and in the same order to the manager's method of
	 * the same name.
	 */
	@Override
	public boolean updateCategoryOfBook(final long cbid, final long bookid, final long categoryId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateCategoryOfBook(cbid, bookid, categoryId);
		}
	}

	/**
	 * Both category objects and the account id go to the manager in the same order, so source and
	 * destination must not be swapped by the caller.
	 */
	@Override
	public boolean swapCategories(final IUserCategory categorysource, final IUserCategory categorydestiny, long uniqueAcId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.swapCategories(categorysource, categorydestiny, uniqueAcId);
		}
	}

	/**
	 * Obtains the bookshelf manager through its getInstance factory using the given context. Until
	 * this runs the field is null, so it must precede every bookshelf method. Calling it again
	 * simply reassigns the field to whatever getInstance returns.
	 */
	@Override
	public void initBookshelfDB(Context context) {
		mBookShelfManager = BookShelfDBManager.getInstance(context);
	}

	/**
	 * Returns the long produced by the manager's insertScorm for the given record.
	 */
	@Override
	public long insertScorm(ScormVO scormVO) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.insertScorm(scormVO);
		}
	}

	@Override
	public boolean updateScorm(long mBookID) {
		return mBookShelfManager.updateScorm(mBookID);
	}

	/**
	 * Every argument, including the context, is forwarded to the manager in the same order. The
	 * JSON array returned is whatever the manager builds.
	 */
	@Override
	public JSONArray getOfflineAllScorms(Context context, long scormID, JSONObject cmiCore, String classID, String deviceID,
			String deviceType, long bookID, boolean isSynced) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getOfflineAllScorms(context, scormID, cmiCore, classID, deviceID, deviceType, bookID, isSynced);
		}
	}

	/**
	 * The context is forwarded here, unlike most UGC methods below.
	 */
	@Override
	public boolean deleteCategory(Context context, long catId, long userId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.deleteCategory(context, catId, userId);
		}
	}

	@Override
	public boolean updateCategoryName(long categoryId, long userId, String name) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateCategoryName(categoryId, userId, name);
		}
	}

	/**
	 * Insert a new user in bookshelf DB
	 * 
	 * @param userVO
	 *            IUser object of new user
	 * 
	 * @return id of row inserted
	 */
	@Override
	public long insertUser(IUser userVO) {
		// The lock keeps this insert from interleaving with any other bookshelf call made through
		// this facade. The row id comes straight from the manager.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.insertUser(userVO);
		}

	}

	/**
	 * Inserts a new category in bookshelf db for given user
	 * 
	 * @param category
	 *            String, category name
	 * @param userID
	 *            long, user id
	 * 
	 * @return id of the new category
	 */
	@Override
	public long insertCategory(String category, long userID) {

		// Trims the name before insert, so " Science " is stored as "Science". A null name throws
		// NullPointerException from trim inside the lock, before the manager's insertCategory is
		// reached.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.insertCategory(category.trim(), userID);
		}
	}

	/**
	 * Returns default category ID in Bookshelf database
	 * 
	 * @param userID
	 *            long, user id
	 * @param category
	 *            String, category name
	 * @return ID
	 */
	@Override
	public long getDefaultCategoryID(String category, long userID) {
		// Delegates to isUserCategoryExist with the arguments reordered to (userID, category). The
		// name is passed untrimmed here, unlike in insertCategory.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.isUserCategoryExist(userID, category);
		}

	}

	/**
	 * Logout User by user Id
	 * 
	 * @param userId
	 *            long, user id
	 * @return true/ false
	 */
	@Override
	public boolean logoutUserByID(long userId) {
		// Before initBookshelfDB this returns false without touching any database.
		if (mBookShelfManager != null) {
			synchronized (mBookShelfManager) {
				return mBookShelfManager.logoutUserByID(userId);
			}
		} else {
			return false;
		}
	}

	/**
	 * Gets the login IUser details object
	 * 
	 * @return IUser object
	 */
	@Override
	public IUser getLogInUserVO() {
		// Returns null when the bookshelf manager has not been initialised, so callers must handle
		// null both for that case and for whatever the manager itself returns.
		if (mBookShelfManager != null) {
			synchronized (mBookShelfManager) {
				return mBookShelfManager.getLogInUserVO();
			}
		} else {
			return null;
		}
	}

	@Override
	public IUser getDummyUserVO() {
		// No null check here, unlike getLogInUserVO, so the bookshelf manager must already be set.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getDummyUserVO();
		}
	}

	/**
	 * Returns login status based on bookshelf DB entry
	 * 
	 * @return boolean, true for login user,false for no login
	 */
	@Override
	public boolean isCheckLogin() {
		// Reads the login state under the lock, so it cannot interleave with logoutUserByID or
		// logoutAllUsers made through this facade.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.isCheckLogin();
		}

	}

	/**
	 * Returns all categories for user ID
	 * 
	 * @param userID
	 *            id of user
	 * @return ArrayList<IUserCategory>
	 */
	@Override
	public ArrayList<IUserCategory> getCategoriesForUser(long userID) {
		synchronized (mBookShelfManager) {

			// Delegates to the manager's getAllCategoriesForUser and returns its list as is.
			return mBookShelfManager.getAllCategoriesForUser(userID);

		}

	}

	/**
	 * Inserts a category book mapping
	 * 
	 * @param categoryId
	 *            id of the category
	 * @param bookId
	 *            id of the book
	 * @return id of the inserted row
	 */
	@Override
	public long insertCategoryBookMapping(long categoryId, long bookId) {

		synchronized (mBookShelfManager) {
			// The category id comes first and the book id second, matching the manager's parameter
			// order.
			return mBookShelfManager.insertCategoryBookMapping(categoryId, bookId);
		}
	}

	/**
	 * Inserts user book mapping
	 * 
	 * @param userID
	 *            long, id of user
	 * @param bookLst
	 *            ArrayList<IBook>, books to map to the user
	 * @return boolean status
	 */
	@Override
	public boolean insertUserBookMapping(long userID, ArrayList<IBook> bookLst) {
		synchronized (mBookShelfManager) {
			// The whole list is handed to the manager in one call under a single lock, so no other
			// bookshelf call through this facade runs between its rows.
			return mBookShelfManager.insertUserBookMapping(userID, bookLst);
		}
	}

	/**
	 * Inserts list of books in bookshelf db
	 * 
	 * @param bookList
	 *            ArrayList<IBook>
	 * @return boolean status
	 */
	@Override
	public boolean insertBooks(ArrayList<IBook> bookList) {
		synchronized (mBookShelfManager) {
			// As with insertUserBookMapping, the entire list goes through one locked call.
			return mBookShelfManager.insertBooks(bookList);
		}
	}

	/**
	 * To check whether the user exists in bookshelf db
	 * 
	 * @param id
	 *            long, id of user
	 * @return boolean status
	 */
	@Override
	public boolean isUserExist(long id) {
		// The id is the user id only; no category or book filter is applied here.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.isUserExist(id);
		}
	}

	/**
	 * Gets all books for a user from bookshelf db
	 * 
	 * @param userID
	 *            long, id of user
	 * @return ArrayList<IBook>, arraylist box book object
	 */
	@Override
	public ArrayList<IBook> getAllBooksByUserID(long userID) {
		synchronized (mBookShelfManager) {
			// Returns the manager's list for the user directly; the facade neither filters nor
			// copies it.
			return mBookShelfManager.getAllBooksByUserID(userID);
		}
	}

	/**
	 * Get all books for a user from bookshelf db for Syncing
	 */
	@Override
	public ArrayList<IBook> getAllBooksByUserIDForSyncing(long userID) {
		synchronized (mBookShelfManager) {
			// Uses a separate manager query from getAllBooksByUserID, so the two results may
			// differ for the same user.
			return mBookShelfManager.getAllBooksByUserIDForSyncing(userID);
		}
	}
	
	
	/**
	 * Gets single book info from bookshelf database
	 * 
	 * @param userId
	 *            long, id of user
	 * @param bookId
	 *            long, id of book
	 * @return IBook, box book object
	 */
	@Override
	public IBook getBooksByUserAndBookID(long userId, long bookId) {

		synchronized (mBookShelfManager) {
			// Looks up one book by the pair of user id and book id, in that order.
			return mBookShelfManager.getBooksByUserAndBookID(userId, bookId);
		}
	}

	/**
	 * Gets all books by category Id
	 * 
	 * @param userId
	 *            long, id of the user
	 * @param categoryId
	 *            long, id of the category
	 * @return ArrayList<IBook>, list of books
	 */
	@Override
	public ArrayList<IBook> getBookByCategoryID(long userId, long categoryId) {
		synchronized (mBookShelfManager) {
			// Forwards the user id and then the category id, in the same order as this method's
			// parameters.
			return mBookShelfManager.getBookByCategoryID(userId, categoryId);
		}
	}

	/**
	 * Gets user book with category data
	 * 
	 * @param userId
	 *            long, id of the user
	 * @return ArrayList<IUserCategory>, list of user categories
	 */
	@Override
	public ArrayList<IUserCategory> getUserBooksWithCategory(long userId) {
		synchronized (mBookShelfManager) {
			// Returns categories rather than books, each as built by the manager for this user.
			return mBookShelfManager.getUserBooksWithCategory(userId);
		}
	}

	/**
	 * Gets books with corresponding categories from bookshelf db
	 * 
	 * @param userId
	 *            long, id of user
	 * @return Hashtable of books and their categories
	 */
	@Override
	public Hashtable<Long, Long> getBooksWithCategory(long userId) {
		synchronized (mBookShelfManager) {
			// The table's keys and values are longs produced by the manager for this user.
			return mBookShelfManager.getBooksWithCategory(userId);
		}

	}

	/**
	 * Instantiates the book db object for a book
	 * 
	 * @param path
	 *            String, path of book db file
	 * @param context
	 *            Application context
	 * 
	 */
	@Override
	public void initPlayerBookDB(Context context, String path) {
		// Each call builds a fresh book manager for the database file at path and stores it in the
		// field. Every later book-level method reads from that file. It must run before any such
		// method, because locking on a null field throws NullPointerException.
		mBookManager = new PlayerDBManager(context, path);

	}

	/**
	 * Gets list of links on a page from book db
	 * 
	 * @param folioId
	 *            String, folio id of page
	 * @return list of link objects on a page
	 */
	@Override
	public ArrayList<? extends IDrawableVO> getLinksForPage(String folioId, long userId, long bookId, boolean isTeacherExclusiveBook) {

		// Delegates to the book manager's loadLinksData. The user id, book id and
		// teacher-exclusive flag are passed through with the folio id.
		synchronized (mBookManager) {
			return mBookManager.loadLinksData(folioId, userId, bookId, isTeacherExclusiveBook);
		}

	}

	/**
	 * Deletes a book from bookshelf database
	 * 
	 * @param bookId
	 *            long, id the book
	 * @param userId
	 *            long, id of the user
	 * @return boolean status
	 */
	@Override
	public boolean deletebook(long bookId, long userId) {
		synchronized (mBookShelfManager) {
			// Delegates to deleteBookByBookID on the bookshelf database. The per-book database
			// file is not touched here.
			return mBookShelfManager.deleteBookByBookID(bookId, userId);
		}
	}

	/**
	 * Deleted the book, category mapping from bookshelf db
	 * 
	 * @param bookId
	 *            long, id of the book
	 * @param userId
	 *            long, id of the user
	 * @param catId
	 *            long, category id of the book
	 */
	@Override
	public void deleteBookFromCategoryBookMappingTable(long bookId, long userId, long catId) {
		synchronized (mBookShelfManager) {
			// The book, user and category ids all go through in the same order, so only the
			// mapping row matching all three is targeted by the manager.
			mBookShelfManager.deleteBookFromCategoryBookMappingTable(bookId, userId, catId);
		}
	}

	/**
	 * Loads book data from book db into the given book
	 * 
	 * @param localbookVo
	 *            IBook book to be filled
	 */
	@Override
	public void setLocalBookFromDB(IBook localbookVo) {
		// Fills the caller's IBook in place from the book database and returns nothing.
		synchronized (mBookManager) {
			mBookManager.setLocalBookFromDB(localbookVo);
		}
	}

	/**
	 * Gets list of MPOs from book db
	 * 
	 * @return list of mpo objects for a book
	 */
	@Override
	public ArrayList<? extends IDrawableVO> getMPOsListOfBook() {
		// Uses the book database, unlike getMPOList further down, which calls a different manager
		// method.
		synchronized (mBookManager) {
			return mBookManager.getMPOsListOfBook();
		}
	}

	/**
	 * Gets table of contents for a book from book db
	 * 
	 * @return ArrayList<TableOfContentVO> table of contents for a book
	 */
	@Override
	public ArrayList<TableOfContentVO> getTableofContents() {
		// Read from the currently initialised book database, so it reflects the book last passed
		// to initPlayerBookDB.
		synchronized (mBookManager) {
			return mBookManager.getTableofContents();
		}
	}

	@Override
	public ArrayList<UserChapterVO> getAllBookMark(long uid, long bookId) {
		// Bookmarks are read from the bookshelf database keyed by user and book id, not from the
		// per-book database.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAllBookMark(uid, bookId);
		}
	}

	@Override
	public JSONArray getAllBookmarksForUGC(Context context, long uid, long bookId) {
		// The context argument is accepted but not forwarded. Only the user and book ids reach the
		// manager, and the same holds for the other UGC export methods that follow.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAllBookmarksForUGC(uid, bookId);
		}
	}

	@Override
	public JSONArray getAllHighlightForUGC(Context context, long uid, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAllHighlightForUGC(uid, bookId);
		}
	}

	/**
	 * The checkSubmit flag and timeStamp go to the manager alongside user and book id. The
	 * pentool, protractor and FFT exports share this shape.
	 */
	@Override
	public JSONArray getAllPentoolDataForUGC(Context context, long uid, boolean checkSubmit, String timeStamp, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAllPentoolDataForUGC(uid, checkSubmit, timeStamp, bookId);
		}
	}

	@Override
	public JSONArray getAllProtractorDataForUGC(Context context, long uid, boolean checkSubmit, String timeStamp, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAllProtractorDataForUGC(uid, checkSubmit, timeStamp, bookId);
		}
	}

	@Override
	public JSONArray getAllFFTDataForUGC(Context context, long uid, boolean checkSubmit, String timeStamp, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAllFFTDataForUGC(uid, checkSubmit, timeStamp, bookId);
		}
	}

	@Override
	public JSONArray getAllNoteDataForCollabService(Context context, long uid, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAllNoteDataForCollabService(uid, bookId);
		}
	}

	/**
	 * Forwards the content type, local id, server-side ugc id and sync timestamp so the manager
	 * can update the matching local row. The manager's long result is returned.
	 */
	@Override
	public long updateServerIDForUGCData(Context context, String type, String localID, String ugcID, String lastSyncedOn, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateServerIDForUGCData(type, localID, ugcID, lastSyncedOn, bookId);
		}
	}

	/**
	 * Void; the delete happens under the lock, so no other bookshelf call made through this facade
	 * runs during it.
	 */
	@Override
	public void deleteMarkedUGCData(Context context, long uid, long bookId) {
		synchronized (mBookShelfManager) {
			mBookShelfManager.deleteMarkedUGCData(uid, bookId);
		}
	}

	/**
	 * Takes the whole fetched list in one locked call. Server data for the book is applied without
	 * interleaving with other calls made through this facade.
	 */
	@Override
	public boolean updateUGCDataFromServer(Context context, IUser userVO, ArrayList<UGCFetchResponseObject> arrFetchUGCData, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateUGCDataFromServer(userVO, arrFetchUGCData, bookId);
		}
	}

	/**
	 * The collaboration records for the user and book are passed through as one list.
	 */
	@Override
	public boolean updateCollabDataFromServer(Context context, long uid, ArrayList<FecthCollaborationDataVO> arrCollabData, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateCollabDataFromServer(uid, arrCollabData, bookId);
		}
	}

	/**
	 * Teacher annotation records are applied through their own manager method rather than through
	 * updateUGCDataFromServer.
	 */
	@Override
	public boolean updateAnnotationDataFromServer(Context context, long uid, ArrayList<FetchTeacherAnnotationVO> arrFetchUGCData, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateAnnotationDataFromServer(uid, arrFetchUGCData, bookId);
		}
	}

	/**
	 * Returns the manager's string for the user and book, with no parsing or defaulting here.
	 */
	@Override
	public String getLastSyncedDateTime(Context context, long uid, long bookId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getLastSyncedDateTime(uid, bookId);
		}
	}

	/**
	 * Gets offline scorm for syncing to server
	 * 
	 * @return list of offline scorm objects, null if bookshelf db is not initialised
	 */
	@Override
	public ArrayList<ScormVO> getOfflineScormVos() {
		// The lock is taken only after the null check, so this is safe to call before
		// initBookshelfDB.
		if (mBookShelfManager != null) {
			synchronized (mBookShelfManager) {
				return mBookShelfManager.getOfflineScormVos();
			}
		} else {
			return null;
		}
	}

	/**
	 * Both flags are forwarded to the book manager, which builds the resource list from the
	 * current book database.
	 */
	@Override
	public ArrayList<UserChapterVO> getAllTableofResources(boolean isReadAloudBook, boolean isTeacherExlusive) {
		synchronized (mBookManager) {
			return mBookManager.getAllTableofResources(isReadAloudBook, isTeacherExlusive);
		}
	}

	/**
	 * The IBook is passed to the book manager, which returns the page list for it.
	 */
	@Override
	public ArrayList<UserPageVO> getAllPages(IBook book) {
		synchronized (mBookManager) {
			return mBookManager.getAllPages(book);
		}
	}

	/**
	 * Search runs against the current book database with the raw search text.
	 */
	@Override
	public ArrayList<SearchItemVO> getSearchList(String searchText) {
		synchronized (mBookManager) {
			return mBookManager.getSearchList(searchText);
		}
	}

	/**
	 * Delegates unchanged to the book manager method of the same name.
	 */
	@Override
	public long getSearchBlowfistText() {
		synchronized (mBookManager) {
			return mBookManager.getSearchBlowfistText();
		}
	}

	/**
	 * Moves the given book to the destination category id through the manager, which returns its
	 * own success flag.
	 */
	@Override
	public boolean dragbookFromCategory(IBook book, long dstCatId) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.dragbookFromCategory(book, dstCatId);
		}
	}

	/**
	 * Closes only the book database and does nothing if no book was initialised. The bookshelf
	 * manager is left as it is.
	 */
	@Override
	public void closeDatabase() {
		if (mBookManager != null) {
			mBookManager.closeDB();
		}
	}

	/**
	 * Highlights are user data, so they are read from the bookshelf database, not the book
	 * database.
	 */
	@Override
	public ArrayList<HighlightVO> getHighlighDataOnPage(long userID, String folioID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getHighlighDataOnPage(userID, folioID, bookID);
		}
	}

	/**
	 * Word rectangles are book data and come from the book database by numeric page id.
	 */
	@Override
	public ArrayList<WordRectVO> getAllWordsOnPage(int pageId) {

		synchronized (mBookManager) {
			return mBookManager.getAllWordsOnPage(pageId);
		}
	}

	/**
	 * Delegates to the manager's loadUserinputdata, which is given the LinkVO together with the
	 * user and book ids.
	 */
	@Override
	public void loadUserinputData(LinkVO linkVO, long userID, long bookID) {
		synchronized (mBookShelfManager) {
			mBookShelfManager.loadUserinputdata(linkVO, userID, bookID);
		}
	}

	/**
	 * Returns the manager's long result for the inserted highlight.
	 */
	@Override
	public long addHighlight(HighlightVO highlightVo, long userID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.addHighlight(highlightVo, userID, bookID);
		}
	}

	@Override
	public ArrayList<HighlightVO> getUserHighlighData(long userID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getUserHighlighData(userID, bookID);
		}
	}

	/**
	 * The listener is handed to the manager along with the highlight and user id.
	 */
	@Override
	public long updateHighlight(HighlightVO highlightVo, long userID, long bookID, IDBActionCompleteListener listener) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateHighlight(highlightVo, userID, listener);
		}
	}

	/**
	 * The listener and both ids are forwarded, and the manager's boolean is returned.
	 */
	@Override
	public boolean deleteHighlight(HighlightVO highlightVo, long userID, long bookID, IDBActionCompleteListener listener) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.deleteHighlight(highlightVo, userID, bookID, listener);
		}
	}

	/**
	 * Markers and protractors, just below, are both returned as PentoolVO lists but come from
	 * different manager queries.
	 */
	@Override
	public ArrayList<PentoolVO> getMarkersOnPage(long userID, String folioID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getMarkersOnPage(userID, folioID, bookID);
		}
	}

	@Override
	public ArrayList<PentoolVO> getProtractorOnPage(long userID, String folioID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getProtractorOnPage(userID, folioID, bookID);
		}
	}

	/**
	 * Returns the pen items the manager reports as not yet synced for this user and book.
	 */
	@Override
	public ArrayList<PentoolVO> getNonSyncedPenCollections(long userID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getNonSyncedPenCollections(userID, bookID);
		}
	}

	/**
	 * Void; identifies the page by folio id together with user and book id.
	 */
	@Override
	public void updatePenmarks(long userID, String folioID, long bookID) {
		synchronized (mBookShelfManager) {
			mBookShelfManager.updatePenmarks(userID, folioID, bookID);
		}
	}

	/**
	 * Returns the manager's long result for the inserted marker.
	 */
	@Override
	public long addPenMarkers(PentoolVO vo, long userID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.addPenMarkers(vo, userID, bookID);
		}
	}

	/**
	 * Calls the manager's three-argument updatePenMarkers with user id, local id and ugc id. That
	 * is a different overload from the one updatePenMarkers below uses.
	 */
	@Override
	public long updatePenMarkersSubmittedFlag(long userID, long localID, long ugcid) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updatePenMarkers(userID, localID, ugcid);
		}
	}

	/**
	 * Passes only the marker and user id to the manager.
	 */
	@Override
	public boolean deletePenMarkers(PentoolVO vo, long userID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.deletePenMarkers(vo, userID);
		}
	}

	@Override
	public BookMarkVO getBookMarkOnPage(long userID, String folioID, long bookID) {

		// Looks up the bookmark for one page by folio id, scoped to user and book.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getBookMarkOnPage(userID, folioID, bookID);
		}
	}

	@Override
	public long addBookMark(BookMarkVO bookmark, long userID, long bookID) {
		// Returns the manager's long result for the inserted bookmark.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.addBookMark(bookmark, userID, bookID);
		}
	}

	@Override
	public long updateBookMark(BookMarkVO bookmark, long userID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateBookMark(bookmark, userID, bookID);
		}
	}

	/**
	 * Two overloads exist: this one deletes by BookMarkVO, and the next deletes by numeric page
	 * id.
	 */
	@Override
	public boolean deleteBookMark(BookMarkVO vo, long userID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.deleteBookMark(vo, userID, bookID);
		}
	}

	@Override
	public boolean deleteBookMark(int pageID, long userID, long bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.deleteBookMark(pageID, userID, bookID);
		}
	}

	@Override
	public int getLastVisitedPageID(int userID, int bookID) {

		// Uses int ids, unlike most methods here. Fixed-layout books store a numeric page id,
		// while the epub variant below stores a string.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getLastVisitedPageID(userID, bookID);
		}

	}

	@Override
	public String getLastVisitedPageIDForEpub(int userID, int bookID) {
		// The epub position is kept as a string, written by setLastVisitedPageIDForEpub.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getLastVisitedPageIDForEpub(userID, bookID);
		}

	}

	@Override
	public boolean setLastVisitedPageID(int pageID, int userID, int bookID) {
		// Note the argument order page, user, book, which differs from the getter's user, book
		// order.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.setLastVisitedPageID(pageID, userID, bookID);
		}

	}

	@Override
	public int getPenToolSize(int userID, int bookID) {
		// Pen size is stored per user and per book, read and written through the same lock.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getPenToolSize(userID, bookID);
		}
	}

	@Override
	public boolean setPenToolSize(int size, int userID, int bookID) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.setPenToolSize(size, userID, bookID);
		}
	}

	@Override
	public boolean setLastVisitedPageIDForEpub(String jsonData, int userID, int bookID) {
		// Stores the caller's JSON string as is. getLastVisitedPageIDForEpub returns the stored
		// string.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.setLastVisitedPageIDForEpub(jsonData, userID, bookID);
		}
	}

	@Override
	public ArrayList<WordRectVO> getPdfExtractForSearchHighlightRecord(String selectedWord, int myPageId) {

		// Searches the extracted text of a single page, identified by numeric page id.
		synchronized (mBookManager) {
			return mBookManager.getPdfExtractForSearchHighlightRecord(selectedWord, myPageId);

		}
	}

	/**
	 * @return ArrayList<PageTrackingVO>, tracked pages of the book for the user.
	 */
	@Override
	public ArrayList<PageTrackingVO> getAnalayticsTrackingPages(Context context, long userID, long bookID) {
		// The context is not forwarded; tracking rows come from the bookshelf database by user and
		// book id.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAnalayticsTrackingPages(userID, bookID);
		}
	}

	@Override
	public long manupulateFIBData(LinkVO linkvo, long userID, long bookID) {
		// Delegates to the manager's manupulateFIBToDB and returns its long result.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.manupulateFIBToDB(linkvo, userID, bookID);
		}
	}

	@Override
	public void insertUserSettings(UserSettingVO settingVO, long userId) {

		// Void; settings are written for the given user id under the lock.
		synchronized (mBookShelfManager) {
			mBookShelfManager.insertUserSettings(settingVO, userId);
		}
	}

	@Override
	public UserSettingVO getUserSettings(long userId) {
		// Returns the manager's settings object for the user, with no defaulting here.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getUserSettings(userId);
		}
	}

	@Override
	public ArrayList<AudioSyncWordInfo> getAllSyncInfoForLinkID(long pagelinkid) {
		// Word-level sync data, while the next method returns line-level data. Both come from the
		// book database for one page link id.
		synchronized (mBookManager) {
			return mBookManager.getAllSyncInfoForLinkID(pagelinkid);
		}
	}

	@Override
	public ArrayList<AudioSyncWordInfo> getAllLineSyncInfoForLinkID(long pagelinkid) {
		synchronized (mBookManager) {
			return mBookManager.getAllSyncLineInfoForLinkID(pagelinkid);
		}
	}

	@Override
	public int getNewNoteShareData(long userid, long bookId) {
		// Starts at -1 and keeps that value if anything throws, including the NullPointerException
		// raised when the bookshelf manager is unset. The exception is printed, not rethrown, so
		// callers see -1 on failure.
		int returnValue = -1;
		try {
			synchronized (mBookShelfManager) {
				returnValue = mBookShelfManager.getNewNoteShareData(userid, bookId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	@Override
	public boolean updateIsSubmitted(int value, long userID, long bookID, String timestamp) {
		// Runs as two steps under one lock. First the user-book mapping is updated through
		// updateUerAndBookMappingIsSubmitted, which locks the same monitor again; Java monitors
		// are reentrant, so this does not block. Note the swap to bookID before userID in that
		// call. Only if that returns true does the manager's updateIsSubmitted run. Example: if
		// the mapping update returns false, the second step is skipped and false is returned.
		synchronized (mBookShelfManager) {
			boolean success = false;

			success = updateUerAndBookMappingIsSubmitted(value, bookID, userID, timestamp);
			if (success) {
				// The result of this second step is not checked; once the first step succeeded,
				// the method returns true.
				mBookShelfManager.updateIsSubmitted(userID, bookID);
				success = true;
			}
			return success;

		}

	}

	/**
	 * The page object and folio id both reach the manager together with the submission flag.
	 */
	@Override
	public boolean deleteFibData(long userID, long bookID, int isSubmitted, String folioId, final UserPageVO userPageVo) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.deleteFibData(userID, bookID, isSubmitted, folioId, userPageVo);
		}
	}

	/**
	 * The parameter order here is book id before user id, unlike most neighbouring methods.
	 */
	@Override
	public boolean updateUerAndBookMappingIsSubmitted(int value, long bookid, long userID, String timeStamp) {
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateUerAndBookMappingIsSubmitted(value, bookid, userID, timeStamp);
		}
	}

	@Override
	public Pair<Boolean, String> isSubmittedByUser(long bookID, long userID) {
		// The pair's boolean and string come straight from the manager; book id is passed before
		// user id.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.isSubmittedByUser(bookID, userID);
		}
	}

	@Override
	public boolean updateActionTakenForHighlights(long ugcID, String status, long userID) {
		// Updates by server ugc id and status string for the given user.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateActionTakenForHighlights(ugcID, status, userID);
		}
	}

	@Override
	public int getBookMapingCount(long bookId) {
		// Returns the manager's mapping count for this book.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getBookMapingCount(bookId);
		}
	}

	@Override
	public int getHighlightCount(long bookID) {
		// Returns the manager's highlight count for this book.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getHighlightCount(bookID);
		}
	}

	@Override
	public long updatePenMarkers(PentoolVO vo, long userID, long bookID) {
		// Delegates to the manager's two-argument updatePenMarkers with the marker and user id.
		return mBookShelfManager.updatePenMarkers(vo, userID);
	}

	@Override
	public boolean updateHighlightAfterCollabs(Context context, ArrayList<Long> ugcIDs) {
		// Passes the list of ugc ids in a single locked call.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateHighlightAfterCollabs(ugcIDs);
		}
	}

	@Override
	public boolean updateUser(IUser user) {
		// One-argument overload; the manager reads the user id from the IUser itself.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateUser(user);
		}
	}

	@Override
	public boolean isPenMarksAvailableForSyn(IUser user, long bookId) {
		// Hands over the whole user object plus book id for the manager to decide.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.isPenMarksAvailableForSyn(user, bookId);
		}
	}

	@Override
	public boolean checkForActivitySubmitDAata(long userId, long bookID, boolean isSubmitted) {
		// Delegates to the correctly spelled checkForActivitySubmitData on the manager.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.checkForActivitySubmitData(userId, bookID, isSubmitted);
		}
	}

	@Override
	public long updateCollabMappingDataFromServer(Context context, long userId, String ugcID, ArrayList<Integer> userList) {
		// The user list for the ugc id is handed over as one list in a single call.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateCollabMappingDataFromServer(userId, ugcID, userList);
		}
	}

	@Override
	public boolean updateSubmittedAnnotation(Context context, long userID, long bookID) {
		// The context is not forwarded; only user and book ids reach the manager.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateSubmittedAnnotation(userID, bookID);
		}
	}

	@Override
	public boolean updateBookInfo(IBook book) {
		// The whole book object is passed so the manager can read the fields it updates.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.updateBookInfo(book);
		}
	}

	@Override
	public boolean deletePageTrackingData(Context context, long userID, long bookID) {
		// Removes tracking rows for the user and book; the context is not forwarded.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.deletePageTrackingData(userID, bookID);
		}
	}

	@Override
	public void setBookDownloaded(long bookID, long userId, boolean val) {
		// Note the order book id, user id, flag, which is passed through unchanged.
		synchronized (mBookShelfManager) {
			mBookShelfManager.setBookDownloaded(bookID, userId, val);
		}
	}

	@Override
	public void setBookUgcChangedStatus(long bookID, long userID, boolean val) {
		synchronized (mBookShelfManager) {
			mBookShelfManager.setBookUgcChangedStatus(bookID, userID, val);
		}
	}

	@Override
	public boolean addUpdatePageTrackingData(long userID, long classID, UserPageVO pagevo, Context context, long bookID, String bookOpenTimestamp) {
		synchronized (mBookShelfManager) {
			// Forwards user, class, page, book and open timestamp, dropping the context.
			return mBookShelfManager.addUpdatePageTrackingData(userID, classID, pagevo, bookID, bookOpenTimestamp);
		}
	}

	@Override
	public boolean removeUserBookMapping(long userID, ArrayList<IBook> books) {
		synchronized (mBookShelfManager) {
			// Removes mappings for every book in the given list in one locked call.
			return mBookShelfManager.removeUserBookMapping(userID, books);
		}
	}

	@Override
	public boolean removeUserCategoryMapping(long userID) {
		synchronized (mBookShelfManager) {
			// Removes category mappings for the user in one call.
			return mBookShelfManager.removeUserCategoryMapping(userID);
		}
	}

	@Override
	public boolean deleteBookUgcDataAfterBookDelete(long userID, long bookID) {
		synchronized (mBookShelfManager) {
			// Delegates to the manager's deleteBookUGCData for this user and book.
			return mBookShelfManager.deleteBookUGCData(userID, bookID);
		}
	}

	@Override
	public HashMap<Integer, String> getFolioAndPageIDMapping(Context context, String path) {
		// Uses its own manager for the database at path, independent of the field, so it needs
		// neither initPlayerBookDB nor a lock. The finally block closes that database even when
		// the query throws.
		PlayerDBManager manager = new PlayerDBManager(context, path);
		try {
			return manager.getFolioAndPageIDMapping();
		} finally {
			manager.closeDB();
		}
	}

	@Override
	public boolean isBookMarkInChapter(int chapterID, long userID, long bookID) {
		// Checks the bookshelf database for a bookmark in the chapter, scoped to user and book.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.isBookMarkInChapter(chapterID, userID, bookID);
		}
	}

	@Override
	public ArrayList<BookMPOsVo> getMPOList() {
		// Uses getMPOList on the book manager, a different call from getMPOsListOfBook.
		synchronized (mBookManager) {
			return mBookManager.getMPOList();
		}
	}

	@Override
	public void updateOrAddCategories(Iterator<Map.Entry<String, ArrayList<IBook>>> entries, long userId) {
		// The iterator of string-to-books entries is passed to the manager as is, under the lock,
		// together with the user id.
		synchronized (mBookShelfManager) {
			mBookShelfManager.updateOrAddCategories(entries, userId);
		}
	}

	@Override
	public boolean isOldBookshelf(long userID) {
		// Delegates to checkOldBookshelfEnabled on the manager for this user.
		return mBookShelfManager.checkOldBookshelfEnabled(userID);
	}

	@Override
	public ArrayList<IBook> getAllBooksByUserIDAfterExpiry(final long userId, final ArrayList<IBook> onlineBooks) {
		// Passes the caller's online book list so the manager can compare it with the stored books
		// for this user.
		synchronized (mBookShelfManager) {
			return mBookShelfManager.getAllBooksByUserIDAfterExpiry(userId, onlineBooks);
		}
	}

}
