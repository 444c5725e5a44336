/*
 * Builds a GET request for a device's book list from the reader distribution service and turns the
 * JSON reply into a list of book objects. The constructor fixes the URL and the user-token header
 * on a NewRestClient. The request takes the refresh endpoint, which also carries the client id, or
 * the plain fetch endpoint. isRequestSuccessful checks the response code, and on refresh it also
 * clears the image loader cache. updateRedirectionUrl can replace the shared server root and
 * rebuild the URL. fillData parses the bookList entries into UserBookVO objects, sorted by title
 * and with duplicate ids removed, and fillError turns failure markers or an error body into a
 * failed response; getData returns null until one of these two has run.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one request's URL, client, parsed book list and response object, so each
 * call needs its own instance.
 */
public class BookListServiceRequest implements IServiceRequest {
	/**
	 * JSON keys for each entry of the bookList array and its nested book object.
	 */
	private final String BOOKLIST_MAIN_TAG = "bookList";
	private final String BOOKLIST_BOOK_TAG = "book";
	private final String BOOKLIST_ID_TAG = "id";
	private final String BOOKLIST_ISBN_TAG = "isbn";
	private final String BOOKLIST_CATEGORY_TAG = "category";
	private final String BOOKLIST_TITLE_TAG = "title";
	private final String BOOKLIST_DESCRIPTION_TAG = "description";
	private final String BOOKLIST_THUMBNAIL_TAG = "thumbURL";
	private final String BOOKLIST_PAGES_TAG = "pages";
	/**
	 * These three keys are read from the outer bookList entry, the sibling of the book object, not
	 * from inside it.
	 */
	private final String BOOKLIST_CLASSASSOCIATION_TAG = "classAssociation";
	private final String BOOKLIST_ENCRYPTION_TAG = "encryption";
	private final String BOOKLIST_PREVIEWURL_TAG = "previewURL";

	private final String BOOKLIST_VERSION_TAG = "version";
	private final String BOOKLIST_TYPE_TAG = "type";

	/**
	 * Values of the book's type field; any other number leaves the prepacked flag at whatever
	 * UserBookVO holds by default.
	 */
	private final int BOOK_TYPE_PREPACKED = 2;
	private final int BOOK_TYPE_LICENCED = 1;

	private final String BOOKLIST_AUTHOR_NAME_TAG = "author";
	private final String BOOKLST_META_DETA = "clientBookMetaData";
	private final String BOOKLIST_DICT_ID = "dictionaryId";
	private final String BOOKLIST_READ_ITEM_ID = "readItemId";
	private final String BOOKLIST_CATEGORY_ID = "categoryId";
	private final String BOOKLIST_ASSET_TYPE = "assetType";
	private final String BOOKLIST_BOOK_MODE = "MODE";
	private final String BOOKLIST_BOOK_FILE_PATH = "FILE_PATH";
	private final String BOOKLIST_BOOK_SOURCE = "SOURCE";
	private final String BOOKLIST_BOOK_COLLECTIONTYPE = "collectionType";
	private final String BOOKLIST_BOOK_COLLECTIONTITLE = "collectionTitle";
	private final String BOOKLIST_BOOK_COLLECTIONID = "collectionID";
	private final String BOOKLIST_BOOK_COLLECTIONTHUMBNAIL = "collectionThumbnail";
	private final String BOOK_CHAPTER_ACCESS_LIST ="chapterAccessIdsList";
	private final String BOOK_FORMAT_NAME ="name";

	/**
	 * Keys inside the clientBookMetaData object; max-highlight and max-selectable-words come as
	 * strings and are parsed to ints.
	 */
	private final String MAX_HIGHLIGHT = "max-highlight";
	private final String MAX_WORDS = "max-selectable-words";
	private final String COPYRIGHT_YEAR = "Copyright-Year";
	private final String Series_Title = "Series-Title";
	private final String DIRECTION = "direction";
	private final String LOCALE = "locale";
	private final String AR_Level = "AR-Level";
	private final String Lexile_Measure = "Lexile-Measure";
	private final String show_Folio = "showFolio";
	private final String Interest_Level = "Interest-Level";
	private final String PUBLISHER_NAME = "Publisher";
	private final String META_DATA_PAGES = "Pages";
	/**
	 * Empty until fillData succeeds, then replaced by the parsed, sorted and de-duplicated list.
	 */
	private ArrayList<IBook> mOnlineBookList = new ArrayList<IBook>();
	private String mDeviceID = null;
	/**
	 * Chooses the refresh endpoint and, on a successful response, triggers clearing of the image
	 * cache.
	 */
	private boolean isRefresh = false;
	private NewRestClient mClient;
	private BookListServiceResponse mRetObj;
	private String mClientID = null;
	private Context mContext = null;

	/**
	 * With deviceID D1 and clientID C1, a refresh gives root +
	 * "services/api/reader/distribution/D1/ANDROID/refreshBookList?clientID=C1", and a fetch gives
	 * the same path ending in fetchBookList with no query. The user token goes out as the
	 * usertoken header on each call through mClient.
	 */
	public BookListServiceRequest(Context context, final String userToken, final String clientID,
			final String deviceID, boolean isRefresh) {
		this.mDeviceID = deviceID;
		this.mClientID = clientID;
		this.mContext = context;
		this.isRefresh = isRefresh;
		String serviceURL;
		if (isRefresh) {
			serviceURL = ServiceConstants.SERVICE_SERVER_ROOT
					+ String.format("services/api/reader/distribution/%1$s/ANDROID/refreshBookList?clientID=%2$s", deviceID, mClientID);
		} else {
			serviceURL = ServiceConstants.SERVICE_SERVER_ROOT
					+ String.format("services/api/reader/distribution/%1$s/ANDROID/fetchBookList", deviceID);
		}
		mClient = new NewRestClient(serviceURL, context);
		mClient.addHeader("usertoken", userToken);
	}

	/**
	 * Returns the held list itself, the same instance the response object carries after a
	 * successful fillData.
	 */
	public ArrayList<IBook> getUserBooks() {
		return mOnlineBookList;
	}

	@Override
	public NewRestClient getClient() {
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.BOOKLISTREQUEST;
	}

	/**
	 * Success means the responseCode string equals "200", ignoring case; malformed JSON or a
	 * missing responseCode makes getString throw and yields false. On a successful refresh this
	 * check also empties the LrImageLoader cache, so calling it changes cache state.
	 */
	@Override
	public boolean isRequestSuccessful(final String data) {
		boolean isSuccessful = false;
		try {
			final JSONObject object = new JSONObject(data);
			isSuccessful = object.getString("responseCode").equalsIgnoreCase("200");
			if (isRefresh && isSuccessful) {
				LrImageLoader imageLoader = new LrImageLoader(mContext);
				imageLoader.removeCache();  
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccessful;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	public boolean canRedirect() {
		return true;
	}

	/**
	 * Reads the client's last response body. If it has responseMsg, that text replaces the static
	 * SERVICE_SERVER_ROOT, which every request building URLs from that root shares, and then this
	 * request's URL is rebuilt. The path is appended without a leading slash, so the new root must
	 * end with one.
	 */
	@Override
	public void updateRedirectionUrl() {
		try {
			final JSONObject object = new JSONObject(getClient().getResponse());
			if (object.has("responseMsg")) {
				ServiceConstants.SERVICE_SERVER_ROOT = object.getString("responseMsg");
				setServiceUrl();
			}
		} catch (JSONException e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the constructor's URL from the stored device and client ids and the current server
	 * root.
	 */
	private void setServiceUrl() {
		String serviceURL = ServiceConstants.SERVICE_SERVER_ROOT
				+ (isRefresh ? String.format("services/api/reader/distribution/%1$s/ANDROID/refreshBookList?clientID=%2$s", mDeviceID, mClientID)
						: String.format("services/api/reader/distribution/%1$s/ANDROID/fetchBookList", mDeviceID, mClientID));
		mClient.setUrl(serviceURL);
	}

	/**
	 * mRetObj is replaced first, so getData never returns a result from an earlier call. A non-200
	 * code leaves the response failed with no books and mOnlineBookList unchanged. Any exception
	 * leaves the response as far as it had been filled.
	 */
	@Override
	public void fillData(String data) {
		mRetObj = new BookListServiceResponse();
		try {
			final JSONObject object = new JSONObject(data);
			mRetObj.setSuccess(object.getString("responseCode").equalsIgnoreCase("200"));
			if (mRetObj.isSuccess()) {
				// The list is stored in both places, so getUserBooks and the response share one
				// instance.
				mOnlineBookList = getBookListVo(object);
				mRetObj.setUserBooksVo(mOnlineBookList);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A missing or non-array bookList gives an empty list. Each entry is parsed in its own try, so
	 * an entry lacking the required id, isbn, title or thumbURL, or failing any other step, is
	 * dropped and the rest are kept.
	 */
	private ArrayList<IBook> getBookListVo(final JSONObject object) {
		ArrayList<IBook> arrBookVo = new ArrayList<IBook>();
		try {
			final JSONArray jArray = object.getJSONArray(BOOKLIST_MAIN_TAG);
			for (int i = 0; i < jArray.length(); i++) {
				try {
				UserBookVO bookVo = new UserBookVO();
				JSONObject book = jArray.getJSONObject(i).getJSONObject(BOOKLIST_BOOK_TAG);
				bookVo.setId(book.getLong(BOOKLIST_ID_TAG));
				bookVo.setBookISBN(book.getString(BOOKLIST_ISBN_TAG));
				bookVo.setBookTitle(book.getString(BOOKLIST_TITLE_TAG));
				bookVo.setThumbURI(book.getString(BOOKLIST_THUMBNAIL_TAG));
				if(book.has(BOOKLIST_AUTHOR_NAME_TAG)){
					bookVo.setAuthorName(book.getString(BOOKLIST_AUTHOR_NAME_TAG));
				}
				// Only the first format is read. An unknown or missing name falls back to DEFAULT,
				// and an empty formats array throws and drops the book.
				if (book.has("formats")) {
					JSONArray formatArr = book.getJSONArray("formats");
					JSONObject formatObj = formatArr.getJSONObject(0);
					if (formatObj.has(BOOK_FORMAT_NAME)) {
						EBookType bookType;
						try {
							bookType = EBookType.valueOf(formatObj.getString(BOOK_FORMAT_NAME));
						} catch (IllegalArgumentException ex) {
							bookType = EBookType.DEFAULT;
						}
						bookVo.setBookType(bookType);						
					}else{
						bookVo.setBookType(EBookType.DEFAULT);		
					}
				}else{
					bookVo.setBookType(EBookType.DEFAULT);
				}
				bookVo.setBookDownloaded(false); // initially book is not downloaded

				// The updated and previous versions start equal, because both come from the same
				// server value.
				if (book.has(BOOKLIST_VERSION_TAG)) {
					bookVo.setUpdatedBookVersion(book.getString(BOOKLIST_VERSION_TAG));
					bookVo.setPreviousBookVersion(book.getString(BOOKLIST_VERSION_TAG));
				}
				if (book.has(BOOKLIST_DESCRIPTION_TAG)) {
					bookVo.setDescription(book.getString(BOOKLIST_DESCRIPTION_TAG));
				}
				if (book.has(BOOKLIST_ASSET_TYPE)) {
					bookVo.setBookAssetType(book.getString(BOOKLIST_ASSET_TYPE));
				}

				if (book.has(BOOKLIST_PAGES_TAG)) {
					bookVo.setBookPages(book.getInt(BOOKLIST_PAGES_TAG));
				}
				
				if (book.has(BOOKLIST_BOOK_COLLECTIONTYPE)) {
					bookVo.setBookCollectionType(book.getString(BOOKLIST_BOOK_COLLECTIONTYPE));
				}
				// without a collection id the book id serves as collection id
				if (book.has(BOOKLIST_BOOK_COLLECTIONID)) {
					bookVo.setBookCollectionID(book.getInt(BOOKLIST_BOOK_COLLECTIONID));
				}else {
					// The cast narrows the long id to int; an id of 2147483648 would become
					// -2147483648.
					bookVo.setBookCollectionID((int) bookVo.getBookID());
				}
				if (book.has(BOOKLIST_BOOK_COLLECTIONTITLE)) {
					bookVo.setBookCollectionTitle(book.getString(BOOKLIST_BOOK_COLLECTIONTITLE));
				}
				if (book.has(BOOKLIST_BOOK_COLLECTIONTHUMBNAIL)) {
					bookVo.setBookCollectionThumbnail(book.getString(BOOKLIST_BOOK_COLLECTIONTHUMBNAIL));
				}
				//For metaData
				if(book.has(BOOKLST_META_DETA)){
					JSONObject bookMetaData=book.getJSONObject(BOOKLST_META_DETA);
					if(bookMetaData.has(MAX_HIGHLIGHT)){
						// Non-numeric text makes parseInt throw NumberFormatException, which the
						// per-entry catch handles by dropping the whole book.
						bookVo.setMaxHighlight(Integer.parseInt(bookMetaData.getString(MAX_HIGHLIGHT)));
					}
					if(bookMetaData.has(MAX_WORDS)){
						bookVo.setMaxWords(Integer.parseInt(bookMetaData.getString(MAX_WORDS)));
					}
					if(bookMetaData.has(BOOKLIST_DICT_ID)){
						bookVo.setDictionaryId(bookMetaData.getString(BOOKLIST_DICT_ID));
					}
					if(bookMetaData.has(BOOKLIST_READ_ITEM_ID)){
						bookVo.setReadItemId(bookMetaData.getString(BOOKLIST_READ_ITEM_ID));
					}
					if(bookMetaData.has(BOOKLIST_READ_ITEM_ID)){
						bookVo.setReadItemId(bookMetaData.getString(BOOKLIST_READ_ITEM_ID));
					}
					if (bookMetaData.has(BOOKLIST_BOOK_MODE)) {
						bookVo.setBookMode(bookMetaData.getString(BOOKLIST_BOOK_MODE));
					}
					if (bookMetaData.has(BOOKLIST_BOOK_FILE_PATH)) {
						bookVo.setBookFilePath(bookMetaData.getString(BOOKLIST_BOOK_FILE_PATH));
					}
					if (bookMetaData.has(BOOKLIST_BOOK_SOURCE)) {
						bookVo.setBookSource(bookMetaData.getString(BOOKLIST_BOOK_SOURCE));
					}
					if (bookMetaData.has(COPYRIGHT_YEAR)) {
						bookVo.setCopyRightYear(bookMetaData.getString(COPYRIGHT_YEAR));
					}
					if (bookMetaData.has(Series_Title)) {
						bookVo.setSeriesTitle(bookMetaData.getString(Series_Title));
					}
					if (bookMetaData.has(DIRECTION)) {
						bookVo.setDirection(bookMetaData.getString(DIRECTION));
					}
					if (bookMetaData.has(LOCALE)) {
						bookVo.setLanguage(bookMetaData.getString(LOCALE));
					}
					if (bookMetaData.has(AR_Level)) {
						bookVo.setARLevel(bookMetaData.getString(AR_Level));
					}
					if (bookMetaData.has(Lexile_Measure)) {
						bookVo.setLexileMeasure(bookMetaData.getString(Lexile_Measure));
					}
					if (bookMetaData.has(show_Folio)) {
						// org.json's getBoolean accepts a JSON boolean or the strings "true" and
						// "false"; any other value throws and drops the book.
						bookVo.setShowFolio(bookMetaData.getBoolean(show_Folio));
					}
					if (bookMetaData.has(Interest_Level)) {
						bookVo.setInterestLevel(bookMetaData.getString(Interest_Level));
					}
					if (bookMetaData.has(PUBLISHER_NAME)) {
						bookVo.setPublisherName(bookMetaData.getString(PUBLISHER_NAME));
					}
					if (bookMetaData.has(META_DATA_PAGES)) {
						bookVo.setMetaDataPages(bookMetaData.getString(META_DATA_PAGES));
					}
				}
				// Type 1 marks the book as licensed (not prepacked) and 2 as prepacked; other
				// values change nothing.
				if (book.has(BOOKLIST_TYPE_TAG)) {
					int type = book.getInt(BOOKLIST_TYPE_TAG);
					if (type == BOOK_TYPE_LICENCED) {
						bookVo.setPrepackedBook(false);
					} else if (type == BOOK_TYPE_PREPACKED) {
						bookVo.setPrepackedBook(true);
					}
				}
				if (book.has(BOOKLIST_CATEGORY_TAG)) {
					bookVo.setCategoryName(book.getString(BOOKLIST_CATEGORY_TAG));
				}
				// getting class association
				if (book.has("classList")) {
					// The raw classList JSON is kept as text alongside the parsed objects. Each
					// element must be an object, or the book is dropped. An empty array stores
					// "[]" but sets no class list.
					final JSONArray arrClass = book.getJSONArray("classList");
					bookVo.setClassJsonList(arrClass.toString());
					ArrayList<IClass> classes = new ArrayList<IClass>();
					for (int j = 0; j < arrClass.length(); j++) {
						UserClassVO userclass = new UserClassVO();

						if (arrClass.getJSONObject(j).has("classID")) {
							userclass.setID(arrClass.getJSONObject(j).getString("classID"));
						}
						if (arrClass.getJSONObject(j).has("roleID")) {
							userclass.setRoleID(arrClass.getJSONObject(j).getString("roleID"));
						}
						if (arrClass.getJSONObject(j).has("roleName")) {
							userclass.setRoleName(arrClass.getJSONObject(j).getString("roleName"));
						}
						if (arrClass.getJSONObject(j).has("lastPageFolio")) {
							userclass.setLastPageSyncID(
									arrClass.getJSONObject(j).getString("lastPageFolio"));
						}
						if (arrClass.getJSONObject(j).has("suspendData")) {
							userclass.setSuspendData(
									arrClass.getJSONObject(j).getString("suspendData"));
						}

						classes.add(userclass);
					}
					// Leaves the book's class list unset, rather than empty, when classList has no
					// elements.
					if (classes.size() > 0)
						bookVo.setClassList(classes);
				}
				// The classAssociation, encryption and previewURL values come from the outer
				// entry, next to the book object.
				if (jArray.getJSONObject(i).has(BOOKLIST_CLASSASSOCIATION_TAG)) {
					bookVo.setClassAssociated(jArray.getJSONObject(i).getBoolean(BOOKLIST_CLASSASSOCIATION_TAG));
				}
				if (jArray.getJSONObject(i).has(BOOKLIST_ENCRYPTION_TAG)) {
					bookVo.setBookEncrypt(jArray.getJSONObject(i).getBoolean(BOOKLIST_ENCRYPTION_TAG));
				}
				if (jArray.getJSONObject(i).has(BOOKLIST_PREVIEWURL_TAG)) {
					bookVo.setPreviewUri(jArray.getJSONObject(i).getString(BOOKLIST_PREVIEWURL_TAG));
				}
				// The chapter access ids are stored as the raw JSON array text, not parsed.
				if (book.has(BOOK_CHAPTER_ACCESS_LIST)) {
					bookVo.setBookChapterAccess(book.getJSONArray(BOOK_CHAPTER_ACCESS_LIST).toString());
            }
				// Every parsed book starts NOT_STARTED and not downloaded, whatever was stored
				// locally before.
				bookVo.setCurrentState(BookState.NOT_STARTED);
				arrBookVo.add(bookVo);
				} catch (Exception ex) {
					if (Constants.IS_DEBUG_ENABLED)
						ex.printStackTrace();
				}
				
			}
			// Sorting and de-duplication run only on the books that parsed without error.
			arrBookVo=compareBookList(arrBookVo);
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
		return arrBookVo;
	}
	
	/**
	 * Sorts the given list in place by upper-cased title, then keeps the first book seen for each
	 * id in that sorted order. For example, beta (id 7), Alpha (id 7) and Gamma (id 3) sort to
	 * Alpha, beta, Gamma, and the result is Alpha (7) and Gamma (3).
	 */
	public ArrayList<IBook> compareBookList(ArrayList<IBook> bookVoList) {

		Collections.sort(bookVoList, new Comparator<IBook>() {

					@Override
					public int compare(IBook lhs, IBook rhs) {
						return lhs.getBookTitle().toUpperCase()
								.compareTo(rhs.getBookTitle().toUpperCase());
					}

				});

		// The TreeSet works as a set of seen ids; add returns false when its comparator finds an
		// equal id, which skips the duplicate.
		Set<IBook> removingSet = new TreeSet<IBook>(
				new Comparator<IBook>() {

					@Override
					public int compare(IBook lhs, IBook rhs) {
						return lhs.getBookID() == rhs.getBookID() ? 0 : (lhs.getBookID() < rhs.getBookID() ? -1 : 1);
					}
				});

		ArrayList<IBook> returnBookList = new ArrayList<IBook>();
		for (IBook book : bookVoList) {
			if (removingSet.add(book))
				returnBookList.add(book);
		}

		return returnBookList;
	}

	@Override
	public IServiceResponse getData() {
		return mRetObj;
	}

	/**
	 * Exact marker strings, matched ignoring case, map to codes 1001, 1002 or 1003 under the key
	 * connectionerror. Any other text is parsed as a JSON error body, and text that is not JSON
	 * falls back to the 1003 unknown error.
	 */
	@Override
	public void fillError(String data) {
		mRetObj = new BookListServiceResponse();
		if (data.equalsIgnoreCase("ConnectTimeoutException")) {
			mRetObj.setSuccess(false);
			HashMap<String, Integer> hashmap = new HashMap<String, Integer>();
			hashmap.put("connectionerror", 1001);
			mRetObj.setErrorMessage(new ServiceException(1,
					"SERVER_CONNECTIONEXCEPTION", getRequestType(), hashmap));
		} else if (data.equalsIgnoreCase("SocketTimeoutException")) {
			mRetObj.setSuccess(false);
			HashMap<String, Integer> hashmap = new HashMap<String, Integer>();
			hashmap.put("connectionerror", 1002);
			mRetObj.setErrorMessage(new ServiceException(1,
					"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), hashmap));
		} else if (data.equalsIgnoreCase("Exception")) {
			mRetObj.setSuccess(false);
			HashMap<String, Integer> hashmap = new HashMap<String, Integer>();
			hashmap.put("connectionerror", 1003);
			mRetObj.setErrorMessage(new ServiceException(1,
					"SERVER_UNKNOWNEXCEPTION", getRequestType(), hashmap));
		} else {
			try {
				final JSONObject object = new JSONObject(data);

				mRetObj.setSuccess(false);
				// The error carries the body's own responseCode and responseMsg instead of a
				// connection code.
				mRetObj.setErrorMessage(getExeptionFromRespose(object));
			} catch (Exception e) {
				mRetObj.setSuccess(false);
				HashMap<String, Integer> hashmap = new HashMap<String, Integer>();
				hashmap.put("connectionerror", 1003);
				mRetObj.setErrorMessage(new ServiceException(1,
						"SERVER_UNKNOWNEXCEPTION", getRequestType(), hashmap));
			}
		}
	}

	/**
	 * A present invalidFields object is turned into a field map, and a missing one gives an empty
	 * map. A missing responseCode or any other exception makes this return null, so the response's
	 * error message can be null.
	 */
	private ServiceException getExeptionFromRespose(JSONObject object) {
		ServiceException e = null;
		try {
			HashMap<String, Integer> fileds = object.has("invalidFields") ? (HashMap<String, Integer>) ServiceUtility
					.jsontoMap(object.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			e = new ServiceException(object.getInt("responseCode"),
					object.has("responseMsg") ? object.getString("responseMsg") : "", getRequestType(), fileds);
		} catch (Exception exp) {

		}
		return e;
	}
}
