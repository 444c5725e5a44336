package com.rentalio.kitaboo.constants;

import android.Manifest;
import android.os.Environment;

/**
 * Values shared by the shelf, the readers and the service layer. Most fields are public static and
 * not final: the splash screen and the shelves fill the storage paths and the broadcast action
 * names at run time (DATA, ALLBOOKROOTPATH, *_BROADCAST_*, UGC_SYNC_DB_FILE_*), and the
 * access-code / LTI flows store what the server sent (CUSTOME_*).
 */
public class Constants {

    public static boolean IS_DEBUG_ENABLED = false;

    /** Server error code for an expired session token. */
    public static final int SESSION_EXPIRE_ERRORCODE = 103;

    /** Key of the reversible encryption of the local account password (Users.Password). */
    public static final String RENTALIO_ENCRYPTION_KEY_FOR_DB = "CloudReader.LocalAccount.Key";

    // Keys in the "myPrefs" shared preferences.
    public static final String BOOKSHELF_TYPE = "BOOKSHELF_TYPE";
    public static final String PLAYER_TYPE = "PLAYER_TYPE";
    public static final String SELECTED_CATEGORY_POSITION = "SELECTED_CATEGORY_POSITION";
    public static final String customBookID = "customBookID";

    // Intent extras from the splash screen to the shelves.
    public static final String CUSTOME_BOOK_ID = "CUSTOME_BOOK_ID";
    public static final String FROM_CUSTUME_USER = "FROM_CUSTUME_USER";

    // Filled from the LTI deep link or the access-code response.
    public static String CUSTOME_URL_TOKEN = "";
    public static String CUSTOME_CLIENT_ID = "";
    public static String CUSTOME_URL_PRIVACY_POLICY = "";
    public static String CUSTOME_URL_TERMS_AND_CONDITIONS = "";

    /** Name of the category that books without one are put in. */
    public static String DEFAULT_BOOK_CATEGORY = "Default";

    /** True while the background sync is sending or fetching UGC. */
    public static boolean DATASYNCING = false;

    /** Folder of all books, thumbnails and profile pictures, below DATA. Ends with "/". */
    public static String ROOTFOLDER = "CloudReader/";

    /** Storage root the app used before it moved to its own external files folder. Ends with "/". */
    public static String OLDDATA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /** Storage root that holds the camera's DCIM folder. Ends with "/". */
    public static String CAMDATA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /** Storage root of the app (no trailing "/"); the splash screen sets the app's files folder. */
    public static String DATA = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** DATA + "/" + ROOTFOLDER: the folder that holds one folder per book. Ends with "/". */
    public static String ALLBOOKROOTPATH = DATA + "/" + ROOTFOLDER;

    // Client logo cache: ALLBOOKROOTPATH + "thumbnailcache/" + prefix + userID + ".png".
    public static String CLIENT_LOGO_PATH = "";
    public static String CLIENT_LOGO_PATH_PREFIX = "clientlogo_";

    // Local UGC sync database; the splash screen sets both.
    public static String UGC_SYNC_DB_FILE_NAME = "ugc_sync.db";
    public static String UGC_SYNC_DB_FILE_PATH = ALLBOOKROOTPATH + UGC_SYNC_DB_FILE_NAME;

    // Broadcast actions: the splash screen prefixes each tag with the package name.
    public static final String DOWNLOAD_BROADCAST_ACTION_TAG = ".DOWNLOAD_BROADCAST_ACTION";
    public static final String DOWNLOAD_BROADCAST_START_OR_STOP_TAG = ".DOWNLOAD_BROADCAST_START_OR_STOP";
    public static final String UNZIP_BROADCAST_ACTION_TAG = ".UNZIP_BROADCAST_ACTION";
    public static final String UNZIP_BROADCAST_START_OR_STOP_TAG = ".UNZIP_BROADCAST_START_OR_STOP";
    public static final String BROADCAST_START_UGC_SYNC_TAG = ".BROADCAST_START_UGC_SYNC";
    public static final String HOME_BROADCAST_ACTION_TAG = ".HOME_BROADCAST_ACTION";

    public static String DOWNLOAD_BROADCAST_ACTION = DOWNLOAD_BROADCAST_ACTION_TAG;
    public static String DOWNLOAD_BROADCAST_START_OR_STOP = DOWNLOAD_BROADCAST_START_OR_STOP_TAG;
    public static String UNZIP_BROADCAST_ACTION = UNZIP_BROADCAST_ACTION_TAG;
    public static String UNZIP_BROADCAST_START_OR_STOP = UNZIP_BROADCAST_START_OR_STOP_TAG;
    public static String BROADCAST_START_UGC_SYNC = BROADCAST_START_UGC_SYNC_TAG;
    public static String HOME_BROADCAST_ACTION = HOME_BROADCAST_ACTION_TAG;

    /** Storage permissions; index 1 is the one checked before a download. */
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Camera permissions; index 0 is the one whose rationale is checked. */
    public static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String getROOTFOLDER() {
        return ROOTFOLDER;
    }

    /** Type of every service request; responses and errors carry the type of their request. */
    public enum SERVICETYPES {
        LOGINREQUEST,
        LOGINFROMWEBVIEW,
        REGISTRATIONREQUEST,
        VALID_USER_TOKEN,
        REFRESH_USER_TOKEN,
        USER_SETTING_REQUEST,
        ACCESSCODEREQUEST,
        BOOKLISTREQUEST,
        DOWNLOADREQUEST,
        MARK_DEVICE_CONSUME_REQUEST,
        MARK_DEVICE_RELEASE_REQUEST,
        MARK_COLLECTION_RELEASE_REQUEST,
        CHANGE_PASSWORD_REQUEST,
        RESET_PASSWORD_REQUEST,
        FORGOT_PASSWORD_REQUEST,
        UPLOAD_PROFILE_PIC_REQUEST,
        FETCH_SECURE_URL_REQUEST,
        FETCH_VIMEO_URL_REQUEST,
        FETCH_CLIENT_SECURE_URL_REQUEST,
        PAGETRACKINGREQUEST,
        BOOKBACKGROUNDREQUEST,
        SAVETSTUDENTANNOTATIONS,
        FETCH_STUDENT_ANNOTATIONS_REQUEST,
        SAVE_TEACHER_ANNOTATIONS_REQUEST,
        FETCH_TEACHER_ANNOTATIONS_REQUEST,
        FETCH_COLLAB_DATA_REQUEST,
        SAVE_COLLAB_DATA_REQUEST,
        FETCH_COLLAB_SHARE_DATA_REQUEST,
        ACCEPT_COLLAB_DATA_REQUEST,
        DELETE_COLLAB_DATA_REQUEST,
        SCORMLISTREQUEST,
        FETCH_GLOSSARY_REQUEST,
        FETCH_BOOK_CLASS_REQUEST,
        FETCH_ANALYTICS_REQUEST,
        HIGHLIGHT_SETTING_REQUEST,
        GENERATE_ASSET_URL_REQUEST,
        CAMERA_PICTURE_REQUEST
    }
}
