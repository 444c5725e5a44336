package com.rentalio.database.interfaces;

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
 * Interface responsible to outline the basic functionality of every
 * Data manager concrete classes
 */

public interface IDBManager {

	public boolean insertBooks(ArrayList<IBook> bookList);

	/**
	 * 
	 * This method fetches all books for the specific user by userId
	 * 
	 * @param userId
	 * @return Books
	 */
	public ArrayList<IBook> getAllBooksByUserID(long userId);

	public ArrayList<IBook> getAllBooksByUserIDForSyncing(long userId);

	/**
	 * 
	 * This method fetches a specific book for the specific user by userId
	 * 
	 * @param userId
	 * @param bookId
	 * @return Book Model
	 */
	public IBook getBooksByUserAndBookID(long userId, long bookId);

	/**
	 * 
	 * This method will check value and check whether value is exist or not, if
	 * exists then it will delete in database
	 * 
	 * @param userId
	 * @param bookId
	 */
	public boolean deletebook(long bookId, long userId);

	public ArrayList<TableOfContentVO> getTableofContents();

	public UserSettingVO getUserSettings(long userId);

	public void insertUserSettings(UserSettingVO _settings, long _userID);

	public ArrayList<UserChapterVO> getAllTableofResources(boolean isReadAloudBook,
			boolean isTeacherExclusive);

	public long addBookMark(BookMarkVO _bookMark, long _userId, long _bookId);

	public ArrayList<SearchItemVO> getSearchList(String _searchStr);

	public ArrayList<UserChapterVO> getAllBookMark(long userId, long bookId);

	/**
	 * The argument named bookmarkID is the whole BookMarkVO.
	 */
	public boolean deleteBookMark(BookMarkVO bookmarkID, long userId, long bookId);

	/**
	 * This overload takes a bare int page id instead of the VO. Both overloads also need the
	 * user and book ids.
	 */
	public boolean deleteBookMark(int pageID, long userId, long bookId);

	/**
	 * The chapter id is an int while user and book ids are long.
	 */
	public boolean isBookMarkInChapter(int chapterId, long userId, long LocalBookID);

	public BookMarkVO getBookMarkOnPage(long userId, String pageId, long bookId);

	public long updateBookMark(BookMarkVO bookMark, long userId, long bookId);

	public long addHighlight(HighlightVO highlight, long userId, long bookId);

	public ArrayList<HighlightVO> getUserHighlighData(long userId, long bookId);

	/**
	 * @param userId
	 * @param pageId
	 * @param bookId
	 * @return
	 */
	public ArrayList<HighlightVO> getHighlighDataOnPage(long userId, String pageId,
			long bookId);

	/**
	 * Unlike addHighlight, delete and update also take an IDBActionCompleteListener as well as
	 * returning a result.
	 */
	public boolean deleteHighlight(HighlightVO highlightId, long userId, long bookId,
			IDBActionCompleteListener listener);

	public long updateHighlight(HighlightVO highlightId, long userId, long bookId,
			IDBActionCompleteListener listener);

	/**
	 * Takes int ids, while most methods here take long ids.
	 */
	public boolean setLastVisitedPageID(int pageId, int userId, int bookId);

	/**
	 * Takes int ids, while most methods here take long ids.
	 */
	public int getLastVisitedPageID(int userId, int bookId);

	/**
	 * Closes the database connection.
	 */
	public void closeDatabase();

	/**
	 * 
	 * This method will fetch the already exist logged in user from database for
	 * the associated user id
	 * 
	 * @return IUser
	 */
	public IUser getLogInUserVO();

	public boolean deleteBookUgcDataAfterBookDelete(long userId, long bookId);

	public boolean updateUser(IUser user);

	public long insertUser(IUser user);

	/**
	 * 
	 * This method is used to check if the user login for the first time or not
	 * 
	 * @return boolean value whether query has been successfully executed or not
	 */
	public boolean isCheckLogin();

	/**
	 * Here user id comes first and the page id is a String, unlike setLastVisitedPageID, which
	 * takes an int page id.
	 */
	String getLastVisitedPageIDForEpub(int userId, int bookIdForDownloadedStatus);

	boolean setLastVisitedPageIDForEpub(String pageId, int userId, int bookId);

	void setBookDownloaded(long bookId, long userId, boolean bookDownloaded);

	/**
	 * 
	 * This method will get all Note data(local)
	 * 
	 * @param context
	 * @param userID
	 * @param bookID
	 * @return JSONArray
	 */

	public JSONArray getAllNoteDataForCollabService(Context context,
			long userID, long bookID);

	/**
	 * 
	 * This method will get all FFT data(local)
	 * 
	 * @param context
	 * @param userID
	 * @param bookID
	 * @return JSONArray
	 */
	public JSONArray getAllFFTDataForUGC(Context context, long userID,
			boolean checkSubmit, String timeStamp, long bookID);

	/**
	 * 
	 * This method will get all Markers data(local)
	 * 
	 * @param context
	 * @param userID
	 * @param bookID
	 * @return JSONArray
	 */
	public JSONArray getAllPentoolDataForUGC(Context context, long userID,
			boolean checkSubmit, String timeStamp, long bookID);

	/**
	 * 
	 * This method will get all Protractor data(local)
	 * 
	 * @param context
	 * @param userID
	 * @param bookID
	 * @return JSONArray
	 */
	public JSONArray getAllProtractorDataForUGC(Context context, long userID,
			boolean checkSubmit, String timeStamp, long bookID);

	/**
	 * 
	 * This method will get all Highlight data(local)
	 * 
	 * @param context
	 * @param userID
	 * @param bookID
	 * @return JSONArray
	 */

	public JSONArray getAllHighlightForUGC(Context context, long userID,
			long bookID);

	/**
	 * 
	 * This method will get all Bookmarks data(local)
	 * 
	 * @param context
	 * @param userID
	 * @param bookID
	 * @return JSONArray
	 */
	public JSONArray getAllBookmarksForUGC(Context context, long userID,
			long bookID);

	/**
	 * 
	 * This method will update the associated UGC id with respect to the local
	 * i.e insert into the database
	 * 
	 * @param context
	 * @param type
	 * @param localId
	 * @param serverId
	 */
	public long updateServerIDForUGCData(Context context,
			String type, String localId, String serverId,
			String lastSyncedOn, long bookID);

	/**
	 * 
	 * This method will fetches all the records from the database with respect
	 * to the user
	 */
	public ArrayList<UserPageVO> getAllPages(IBook book);

	/**
	 * 
	 * This method will update the UGC data from server in DB
	 * 
	 * @param context
	 * @return boolean value whether query has been successfully executed or not
	 */
	public boolean updateUGCDataFromServer(Context context, IUser iUser,
			ArrayList<UGCFetchResponseObject> mCloudData, long bookID);

	/**
	 * 
	 * This method will fetches all the books with respect to the login user id
	 */

	public Hashtable<Long, Long> getBooksWithCategory(long userId);

	/**
	 * Takes the previously held book list alongside the user id.
	 */
	public ArrayList<IBook> getAllBooksByUserIDAfterExpiry(long userId,
			ArrayList<IBook> oldBooks);

	public boolean deleteCategory(Context context, long id, long userId);

	public boolean updateCategoryName(long id, long idOfUserToReturn,
			String name);

	public long getDefaultCategoryID(String string, long id);

	public boolean removeUserCategoryMapping(long id);

	/**
	 * An Iterator can be walked only once, so each call needs a fresh one from the map's
	 * entrySet().
	 */
	void updateOrAddCategories(Iterator<Map.Entry<String, ArrayList<IBook>>> entrySet, long id);

	public ArrayList<IUserCategory> getCategoriesForUser(long userId);

	public void initPlayerBookDB(Context context, String name);

	public ArrayList<AudioSyncWordInfo> getAllSyncInfoForLinkID(long linkID);

	public ArrayList<IUserCategory> getUserBooksWithCategory(long id);

	/**
	 * The user id is an int here, while other methods take long user ids.
	 */
	public IUser getUserByID(int localMO);

	public boolean swapCategories(IUserCategory first, IUserCategory second, long id);

	/**
	 * Takes the path of a book's database file as a String, not a book id.
	 */
	public HashMap<Integer, String> getFolioAndPageIDMapping(Context context,String path);

	public void loadUserinputData(LinkVO loadFibData, long idOfUserToReturn,
			long bId);

	/**
	 * @param fIBAudioInfo
	 * @param idOfUserToReturn
	 * @param bId
	 * @return
	 */
	public long manupulateFIBData(LinkVO fIBAudioInfo, long idOfUserToReturn,
			long bId);

	/**
	 * Needs the submitted flag as an int and the folio id as a String, together with the UserPageVO.
	 */
	public boolean deleteFibData(long idOfUserToReturn, long bId,int isSubmitted,String folioId,UserPageVO userPageVO);

	public boolean logoutAllUsers();

	public boolean logoutUserByID(long userId);

	/**
	 * Because of the wildcard return type, callers cannot add elements other than null to the
	 * returned list. The folio id is a String here.
	 */
	public ArrayList<? extends IDrawableVO> getLinksForPage(String folioId,long nUserId,long nBookId,boolean isTeacherExclusiveBook);

	/**
	 * This method will return all words on page by using the pageID
	 * 
	 * @param pageID
	 * @return
	 */
	ArrayList<WordRectVO> getAllWordsOnPage(int pageID);

	public ArrayList<AudioSyncWordInfo> getAllLineSyncInfoForLinkID(long mSyncID);

	public ArrayList<? extends IDrawableVO> getMPOsListOfBook();

	public ArrayList<BookMPOsVo> getMPOList();

	/**
	 * This method will provide intial data for the user not signted in.
	 * 
	 * @return
	 */
	public IUser getDummyUserVO();

	/**
	 * 
	 * This method will get Annotation data(local)
	 * 
	 * @param context
	 * @return JSONArray
	 */
	public JSONArray getOfflineAllScorms(Context context, long scormID,
			JSONObject cmiCore, String classID, String deviceID,
			String deviceType, long bookId, boolean isSynced);

	/**
	 * 
	 * This method preserves initial offline scorm data into db
	 * 
	 * @param scorm
	 */
	public long insertScorm(ScormVO scorm);

	/**
	 * 
	 * This method preserves from server scorm data into db
	 * 
	 * @param annotations
	 * @return boolean value whether query has been successfully executed or not
	 */
	public boolean updateAnnotationDataFromServer(Context context, long userId,
			ArrayList<FetchTeacherAnnotationVO> annotations, long localBookID);

	/**
	 * 
	 * This method Updated after download for annotation ( is downloaded or not
	 * check)
	 * 
	 * @param bookId
	 * @return boolean value whether query has been successfully executed or not
	 * 
	 */

	public boolean updateScorm(long bookId);

	/**
	 * 
	 * This method fetches all scorms inserted not respective of user login
	 * 
	 * @return ScormVOs
	 */

	public ArrayList<ScormVO> getOfflineScormVos();

	public ArrayList<PentoolVO> getNonSyncedPenCollections(long nUserID,
			long nBookID);

	/**
	 * Markers and protractors are both returned as PentoolVO and looked up by a String folio id.
	 */
	public ArrayList<PentoolVO> getMarkersOnPage(long idOfUserToReturn, String currentFolioId,
			long bId);

	public long addPenMarkers(PentoolVO pentool, long idOfUserToReturn, long bId);

	public ArrayList<PentoolVO> getProtractorOnPage(long idOfUserToReturn, String currentFolioId,
			long bId);

	public void updatePenmarks(long mUserId, String mFolioId, long mBookId);

	public boolean dragbookFromCategory(IBook book, long id);

	public void deleteBookFromCategoryBookMappingTable(long bookId, long userId,
			long categoryId);

	public void setBookShelfHelpScreen(long userId);

	public void setBookReadAloudHelpScreen(long userId);

	public boolean isBookShelfHelpScreenSeen(long userId);

	public boolean isBookReadAloudHelpScreenSeen(long userId);

	long updatePenMarkers(PentoolVO pentool, long nUserId, long bId);

	/**
	 * Pen size uses int user and book ids, unlike the long ids of the pen-mark methods.
	 */
	int getPenToolSize(int userId, int bookID);

	boolean setPenToolSize(int size, int userId, int bookID);

	/**
	 * Unlike addPenMarkers and updatePenMarkers, no book id is passed.
	 */
	public boolean deletePenMarkers(PentoolVO pentool, long userId);

	public ArrayList<IBook> getBookByCategoryID(long userId, long categoryID);

	public long insertCategory(String categoryName, long userId);

	/**
	 * @param userId
	 * @param bookId
	 * @return
	 */
	public Pair<Boolean,String> isSubmittedByUser(long bookId, long userId);

	/**
	 * @param book
	 */
	public void setLocalBookFromDB(IBook book);

	public void deleteMarkedUGCData(Context context, long id, long bId);

	public boolean updateActionTakenForHighlights(long ugcID, String status, long userId);

	public boolean insertUserBookMapping(long idOfUserToReturn, ArrayList<IBook> bookToAdd);

	public boolean removeUserBookMapping(long idOfUserToReturn,
			ArrayList<IBook> bookToRemove);

	boolean isOldBookshelf(long userId);

	public void setBookPlayerHelpScreen(long userId);

	public boolean isBookPlayerHelpScreenSeen(long userId);

	/**
	 * The submitted value is an int, the book id comes before the user id and the timestamp is a
	 * String in this call.
	 */
	public boolean updateUerAndBookMappingIsSubmitted(int value,
			long bookId, long userId, String timeStamp);

	public boolean updateUserDetailsFromProfileSettingServer(long idOfUserToReturn,
			IUser localMO);

	public void initBookshelfDB(Context ctx);

	/**
	 * The timestamp is a String.
	 */
	public boolean updateIsSubmitted(int value, long userId,
			long bookId, String timestamp);

	public boolean updateSubmittedAnnotation(Context context, long idOfUserToReturn,
			long bId);

	public boolean checkForActivitySubmitDAata(long mUserID, long mBookID,
			boolean mIsSubmit);

	public boolean addUpdatePageTrackingData(long mUserId, long classID,
			UserPageVO mCurrentUserPage, Context mContext,long bookID,String bookOpenTimestamp);

	public boolean deletePageTrackingData(Context ctx,long mUserId, long mBookID);

	public ArrayList<PageTrackingVO> getAnalayticsTrackingPages(Context ctx,long mUserId, long mBookID);

	public boolean updateCategoryOfBook(long cbid, long bookId, long categoryId);

	public boolean isUserExist(long userId);

	public boolean updateUserToken(IUser downloadUserVO);

	boolean updateBookInfo(IBook book);

	long insertCategoryBookMapping(long categoryId, long bookId);

	/**
	 * Links one highlight's ugc id, passed as a String, to the list of user ids it is shared with.
	 */
	long updateCollabMappingDataFromServer(Context context, long mUserId,
			String ugcID, ArrayList<Integer> userList);

	public boolean updateCollabDataFromServer(Context context,
			long idOfUserToReturn, ArrayList<FecthCollaborationDataVO> collabData, long bId);

	String getLastSyncedDateTime(Context context, long idOfUserToReturn, long bId);

	/**
	 * @param userId
	 * @param bookId
	 * @param bookUgcChangedStatus
	 */
	public void setBookUgcChangedStatus(long bookId, long userId,
			boolean bookUgcChangedStatus);

	public long updatePenMarkersSubmittedFlag(long userId, long localID,
			long ugcID);
	
	public int getNewNoteShareData(long mUserID,long mBookID);

	public int getBookMapingCount(long mARbookId);

	public int getHighlightCount(long mARbookId);

	/**
	 * Takes the whole IUser rather than a user id.
	 */
	public boolean isPenMarksAvailableForSyn(IUser mUserData, long mBookId);

	public long getSearchBlowfistText();

	/**
	 * @param context
	 * @param ugcIDs
	 * @return
	 */
	public boolean updateHighlightAfterCollabs(Context context,
			ArrayList<Long> ugcIDs);

	public ArrayList<WordRectVO> getPdfExtractForSearchHighlightRecord(
			String searchText,int pageID);

}
