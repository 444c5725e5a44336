package com.rentalio.services.constants;

/**
 * Server root and the one table of endpoint paths. Every path is appended to SERVICE_SERVER_ROOT
 * (which must end with "/") and formatted with String.format: %1$s is always the device id, the
 * platform segment is the literal ANDROID. Query values are URL-escaped by the request, except
 * timestamps, which the SyncAdapter escapes before it passes them on.
 * Every reply is HTTP 200 with a JSON body holding "responseCode" (200 = success); a failure
 * carries "responseMsg" and "invalidFields" {"field": code} with exactly one entry.
 */
public class ServiceConstants
{
	/** Set by KitabooServiceAPI.init; a book list redirect may replace it. */
	public static String SERVICE_SERVER_ROOT = "";

	/**
	 * responseCode by which the server sends a request that can redirect (access code, book list)
	 * to another server root, given in "responseMsg".
	 */
	public static final int RESPONSE_CODE_REDIRECT = 302;

	// ---- paths the requests spell inline (listed here for the table) ----
	/** POST {accessCode} -> {userToken, clientID, privacyPolicyUrl, termsAndConditionsUrl, user{..}} */
	public static final String PATH_VALIDATE_ACCESS_CODE = "services/api/reader/license/%1$s/ANDROID/validateAccessCode";
	/** GET -> {bookList[{book{..}, classAssociation, encryption, previewURL}]} */
	public static final String PATH_FETCH_BOOK_LIST = "services/api/reader/distribution/%1$s/ANDROID/fetchBookList";
	/** GET, as fetchBookList; %2$s client id */
	public static final String PATH_REFRESH_BOOK_LIST = "services/api/reader/distribution/%1$s/ANDROID/refreshBookList?clientID=%2$s";
	/** GET; %2$s book id; -> {ugcSharelist[{ugcID, shareList[long]}]} */
	public static final String PATH_FETCH_COLLAB_SHARE_DATA = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchCollabShareData?timeStamp=";
	/** POST {trackings[..]} */
	public static final String PATH_SAVE_TRACKING_DATA = "services/api/reader/analytics/%1$s/ANDROID/saveTrackingData";
	/** POST; %2$s book id; {scormDataList[{cmi.core, scoId, classID, pageID, activityName}]} */
	public static final String PATH_SAVE_SCORM_DATA = "services/api/reader/user/%1$s/ANDROID/%2$s/saveScormDataForBook";

	// ---- user account ----
	/** POST {userName, password, clientID} -> {userToken, clientID, clientAuthToken?, user{id, userName, firstName, lastName, email, roles[{id, name, desc}]}} */
	public static final String PATH_LOGIN = "services/api/reader/user/%1$s/ANDROID/login";
	/** POST {userName, email, password, firstName, lastName, accessCode} -> as login */
	public static final String PATH_REGISTER = "services/api/reader/user/%1$s/ANDROID/register";
	/** GET + usertoken; %2$s user id, %3$s status, %4$s bookshelf version, %5$s client id -> as login */
	public static final String PATH_LOGIN_WITH_TOKEN = "services/api/reader/user/%1$s/ANDROID/loginWithToken?userID=%2$s&status=%3$s&bookshelfVersion=%4$s&clientID=%5$s";
	/** GET + usertoken -> as login */
	public static final String PATH_VALIDATE_USER_TOKEN = "services/api/reader/user/%1$s/ANDROID/validateUserToken";
	/** GET + usertoken (the old one); %2$s type of the failed request -> {userToken, user{id, ..}} */
	public static final String PATH_REFRESH_USER_TOKEN = "services/api/reader/user/%1$s/ANDROID/refreshUserToken?requestType=%2$s";
	/** GET + usertoken -> settings JSON (themeJsonURL, fontURL, clientSetting, instituteSetting{readerSetting}, ..) */
	public static final String PATH_FETCH_USER_SETTINGS = "services/api/reader/user/%1$s/ANDROID/fetchUserSettings";
	/** POST + usertoken {userName, oldPassword, newPassword} */
	public static final String PATH_CHANGE_PASSWORD = "services/api/reader/user/%1$s/ANDROID/changePassword";
	/** POST {userName} */
	public static final String PATH_RESET_PASSWORD = "services/api/reader/user/%1$s/ANDROID/resetPassword";
	/** GET; %2$s client id, %3$s request id -> {url} */
	public static final String PATH_FORGOT_PASSWORD_URL = "services/api/reader/user/%1$s/ANDROID/forgotPasswordUrl?clientID=%2$s&requestID=%3$s";
	/** POST + usertoken {profilePic (Base64 PNG, absent when only the name changes), firstName, lastName} -> {profilePicURL?} */
	public static final String PATH_UPDATE_PROFILE = "services/api/reader/user/%1$s/ANDROID/updateProfile";
	/** POST + usertoken {picture} */
	public static final String PATH_SAVE_PICTURE = "services/api/reader/user/%1$s/ANDROID/savePicture";

	// ---- books and licences (%2$s book id / collection id) ----
	/** GET + usertoken; %3$s format (ANDROID, EPUB, FIXED_EPUB_IMAGE, VIDEO) -> {bookURL, fileSize}; 911 = already downloaded */
	public static final String PATH_DOWNLOAD_BOOK = "services/api/reader/distribution/%1$s/ANDROID/%2$s/downloadBook?format=%3$s";
	/** POST + usertoken {format}; 911 = licence already held */
	public static final String PATH_CONSUME_LICENCE = "services/api/reader/license/%1$s/ANDROID/%2$s/consumeLicence";
	/** POST + usertoken {format} */
	public static final String PATH_RELEASE_LICENCE = "services/api/reader/license/%1$s/ANDROID/%2$s/releaseLicence";
	/** POST + usertoken {} */
	public static final String PATH_RELEASE_COLLECTION_LICENCE = "services/api/reader/license/%1$s/ANDROID/collection/%2$s/releaseLicence";
	/** GET + usertoken; + the caller's pairs as query (entryID, type, bookID, classID) -> {url} */
	public static final String PATH_FETCH_SECURE_URL = "services/api/reader/user/%1$s/ANDROID/fetchSecureUrl";
	/** GET + usertoken; + the caller's pairs as query (vimeoID, duration) -> {url} */
	public static final String PATH_FETCH_VIMEO_URL = "services/api/reader/user/%1$s/ANDROID/fetchVimeoUrl";
	/** GET + usertoken; %2$s client id, %3$s asset name -> {url} */
	public static final String PATH_FETCH_CLIENT_SECURE_URL = "services/api/reader/user/%1$s/ANDROID/fetchClientSecureUrl?clientID=%2$s&assetName=%3$s";
	/** GET + usertoken; %2$s book id, %3$s asset -> {url} */
	public static final String PATH_GENERATE_ASSET_URL = "services/api/reader/user/%1$s/ANDROID/%2$s/generateAssetUrl?asset=%3$s";
	/** GET + usertoken; %2$s dictionary id, %3$s keyword -> XML (application/xml) or JSON */
	public static final String PATH_GLOSSARY = "services/api/reader/user/%1$s/ANDROID/glossary?dictionaryID=%2$s&keyword=%3$s";
	/** GET + usertoken -> {classList[..]} */
	public static final String PATH_FETCH_CLASSES = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchClasses";
	/** GET + usertoken; %3$s class id */
	public static final String PATH_FETCH_ANALYTICS = "services/api/reader/analytics/%1$s/ANDROID/%2$s/fetchAnalytics?classID=%3$s";

	// ---- sync: UGC, annotations, collaboration, SCORM (%2$s book id; timestamps arrive escaped) ----
	/** GET + usertoken -> {ugcList[{id, localId, folioID, type, ugcData, metadata, status, timestamp, important, submitted}]} */
	public static final String PATH_FETCH_UGC_DATA = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchUGCData?timeStamp=";
	/** POST + usertoken {ugcList[{id, localId, pageId, folioID, type, ugcData, createdOn, status, metadata, important?}]} -> {ugcList[{localId, id, type, timestamp}]} */
	public static final String PATH_SAVE_UGC_DATA = "services/api/reader/user/%1$s/ANDROID/%2$s/saveUGCData";
	/** POST + usertoken {} */
	public static final String PATH_SUBMIT_ANNOTATIONS = "services/api/reader/user/%1$s/ANDROID/%2$s/submitAnnotations";
	/** GET + usertoken -> {annotationList[{id, type, pageId, folioID, timestamp, createdBy, metadata, status, ugcData}]} */
	public static final String PATH_FETCH_TEACHER_ANNOTATIONS = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchTeacherAnnotations?timeStamp=";
	/** POST + usertoken {learnerID, ugcList[..]} */
	public static final String PATH_SAVE_TEACHER_ANNOTATIONS = "services/api/reader/user/%1$s/ANDROID/%2$s/saveTeacherAnnotations";
	/** GET + usertoken; %3$s learner id, %4$s timestamp */
	public static final String PATH_FETCH_STUDENT_ANNOTATIONS = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchStudentAnnotations?learnerID=%3$s&timeStamp=%4$s";
	/** GET + usertoken -> {collabList[{id, status, pageId, folioID, createdBy, timestamp, important, actionTaken, ugcData, metadata}]} */
	public static final String PATH_FETCH_COLLAB_DATA = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchCollabData?timeStamp=";
	/** POST + usertoken {collabList[{ugcID, receivers[..]}]} -> {ugcIDs[long]} */
	public static final String PATH_SAVE_COLLAB_DATA = "services/api/reader/user/%1$s/ANDROID/%2$s/saveCollabData";
	/** POST + usertoken {ugcList[{id, type}]} */
	public static final String PATH_DELETE_COLLAB_DATA = "services/api/reader/user/%1$s/ANDROID/%2$s/deleteCollabData";
	/** POST + usertoken; no book in the path {sharedID, status} */
	public static final String PATH_ACCEPT_SHARED_DATA = "services/api/reader/user/%1$s/ANDROID/acceptSharedData";
	/** POST + usertoken {classList[{classID, ..}]} */
	public static final String PATH_SAVE_HIGHLIGHT_SETTING = "services/api/reader/user/%1$s/ANDROID/%2$s/saveHighlightSetting";
	/** GET + usertoken; %3$s class id -> {bookscormList[{scormID, classID, bookID, deviceID, deviceType, isSynced, cmiCore{..}, pageID?, activityName?}]} */
	public static final String PATH_FETCH_SCORM_DATA = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchScormDataForBook?classID=%3$s";
}
