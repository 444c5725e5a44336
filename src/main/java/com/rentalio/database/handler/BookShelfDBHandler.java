/*
 * Creates and upgrades the local SQLite database for the bookshelf and reader. It holds books,
 * users, categories, user-book and category-book mappings, theme and feature settings, and
 * per-page user content: bookmarks, highlights, pen strokes, page-time tracking, activity input
 * and SCORM data. SQLiteOpenHelper calls onCreate once for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION. The upgrade path runs a fixed list of add-if-missing
 * column checks through insertColumnIfNotAvailableinTable, so it works against a schema from any
 * earlier version. The public string constants give callers the table and column names without
 * repeating literals, and manipulateUGCData combines getDownloadedBooks with each book's page
 * database to fill folioID columns.
 */
package com.rentalio.database.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/***********************************
 * 
 * The Following class is SQLHelper class which creates and upgrades the bookshelf database
 * 
 */
public class BookShelfDBHandler extends SQLiteOpenHelper {
	
	/**
	 * File name passed to SQLiteOpenHelper, stored in the app's database directory; changing it
	 * would make the helper open or create a different file and leave existing data in the old
	 * one.
	 */
	public static final String DATABASE_NAME = "KitabooBookShelf.db";   
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
	 * onCreate, and a stored version lower than 40 triggers onUpgrade. Raising it makes existing
	 * installs run onUpgrade again, so a column added to a CREATE statement below also needs a
	 * matching add-if-missing call in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 40;
	
	/**
	 * Set once in the constructor; manipulateUGCData passes it to DBController and to the
	 * page-mapping lookup.
	 */
	Context mContext;
	
	/**
	 * Only records the context; the database is not opened here. SQLiteOpenHelper opens it on the
	 * first getReadableDatabase or getWritableDatabase call, and onCreate or onUpgrade runs at
	 * that point.
	 */
	public BookShelfDBHandler(Context context) {
		// A null CursorFactory makes queries return the platform's default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	/**
	 * BookId is the primary key, so a plain insert of an id already present fails. PreviousVersion
	 * and UpdatedVersion default to '0.0' and BookType to 'default' when an insert leaves them
	 * out.
	 */
	private static final String CREATE_BOOKS_TABLE = "CREATE TABLE Books (BookId integer PRIMARY KEY NOT NULL, ISBN varchar(50), Title varchar(255), Description varchar(455), Author varchar(255), PreviewUrl varchar(255), Prepacked bool, PreviousVersion varchar(10) DEFAULT ('0.0'), UpdatedVersion varchar(10) DEFAULT ('0.0'), BookType varchar(10) DEFAULT ('default'), BookDictID varchar(255), BookReadItemID varchar(255), BookFileSize varchar(10), BookAssetType varchar(50), Source varchar(50), mode varchar(50), filepath varchar(255),bookPageCount integer, bookCollectionType varchar(100), bookCollectionId integer, bookCollectionTitle varchar(255), bookCollectionThumbnail varchar(100), bookThumbnail varchar(255) ,MaxNumOfHighlights integer ,MaxNumWords integer ,isEncrypt bool ,CopyrightYear varchar(255) , SeriesTitle varchar(255) , direction varchar(255) , locale varchar(255) , ARLevel varchar(255) , LexileMeasure varchar(255) , showFolio bool , InterestLevel varchar(255) , PublisherName varchar(255) , metaDataPages varchar(255) );";
	
	/**
	 * One row per UserID. SQLite has no boolean storage class, so the bool columns keep whatever
	 * numbers or text callers write.
	 */
	private static final String CREATE_USER_TABLE = "CREATE TABLE Users (UserID integer PRIMARY KEY NOT NULL,FirstName varchar(50),LastName varchar(50),EMail varchar(255),UserName varchar(255),Password varchar(50),RoleName varchar(50),ClientID varchar(20),ColorCode varchar(20),LogoURL varchar(50),ProfilePic varchar(50),Token TEXT,IsLogin bool,SettingsData TEXT,clientAuth TEXT,IsBookShelfSeen bool, IsBookPlayerSeen bool, IsBookReadAloudSeen bool );";
	
	/**
	 * CategoryID is autoincremented, so inserts leave it out. SQLite enforces the declared foreign
	 * keys only when foreign key support is switched on for the connection, and no code here
	 * switches it on.
	 */
	private static final String CREATE_CATAGOTY_TABLE = "CREATE TABLE Categories (CategoryID integer PRIMARY KEY AUTOINCREMENT NOT NULL, CategoryName varchar(50),UserID integer, FOREIGN KEY (UserID) REFERENCES Users(UserID) ON DELETE NO ACTION ON UPDATE NO ACTION );";
	
	/**
	 * One row per category-book pair under its own CBid; no unique constraint stops the same pair
	 * being stored twice.
	 */
	private static final String CREATE_CATEGORY_BOOK_MAPPING_TABLE = "CREATE TABLE CategoriesAndBooksMapping (CBid integer PRIMARY KEY AUTOINCREMENT NOT NULL,CategoryID integer,BookId integer,FOREIGN KEY (CategoryID)REFERENCES Categories(CategoryID) ON DELETE NO ACTION ON UPDATE NO ACTION,FOREIGN KEY (BookId)REFERENCES Books(BookId)ON DELETE NO ACTION ON UPDATE NO ACTION );";
	
	/**
	 * Per-user state for a book: visit count, last page, class association, download and
	 * UGC-change flags, class and chapter access lists, and pen tool size. issubmitted defaults to
	 * 0, and as with the category mapping nothing makes (UserID, BookId) unique.
	 */
	private static final String CREATE_USER_BOOK_MAPPING_TABLE = "CREATE TABLE UsersAndBooksMapping (UBid integer PRIMARY KEY AUTOINCREMENT NOT NULL,UserID integer,BookId integer,issubmitted integer DEFAULT(0),timestamp varchar(20),BookVisitCount integer,BookLastVisitedPage text,BookUserClassAssociated bool,BookDownloaded bool,BookUgcChangedStatus bool,BookClassLIST text,BookChapterAccessList text,BookPenToolSize text,FOREIGN KEY (BookId)REFERENCES Books(BookId) ON DELETE NO ACTION ON UPDATE NO ACTION,FOREIGN KEY (UserID)REFERENCES Users(UserID) ON DELETE NO ACTION ON UPDATE NO ACTION);";
	
	/**
	 * One settings row per user, since UserID is the primary key. Colour values are short strings
	 * and feature switches are integer(1) columns. IF NOT EXISTS makes the statement do nothing
	 * when the table is already there.
	 */
	private static final String CREATE_USER_SETTING_TABLE ="CREATE TABLE IF NOT EXISTS UsersSettings (UserID integer PRIMARY KEY NOT NULL, client_logoURL varchar(100), institute_logoURL varchar(100), bookshelf_header varchar(10), bookshelf_downloaded_Area varchar(10), bookshelf_back varchar(10), bookshelf_footer varchar(10), bookshelf_font_color varchar(10), bookshelf_icons_color varchar(10), bookshelf_sub_header varchar(10), usertxt varchar(10), bookshelf_poweredByKitaboo varchar(10), reader_menu_note varchar(10), reader_panel_selection varchar(10), reader_menu_selection varchar(10), reader_panel_header varchar(10), reader_menu_icons_color varchar(10), reader_tab_selection varchar(10), reader_font varchar(10), reader_footer varchar(10),reader_second_coloumn varchar(10),reader_poweredByKitaboo varchar(10),reader_bookmark varchar(10),reader_menu_icon_select varchar(10),note_enable integer(1),highlight_enable integer(1),sharing_enable integer(1),pentool_enable integer(1),search_enable integer(1),analytic_enable integer(1),teacher_review_enable integer(1),student_review_enable integer(1),auto_logoff_enable integer(1),highlight_s_s_enable integer(1),highlight_t_s_enable integer(1),note_s_s_enable integer(1),note_t_s_enable integer(1),new_bookshelf_enable integer(1),old_bookshelf_enable integer(1),bookmark_enable integer(1),pentool_colors varchar(50),book_download_size_popup integer(1),privacy_policy varchar(50),terms_conditions varchar(50));";
	
	/**
	 * Bookmarks under an autoincremented bookmarkid, located by BookId plus pageID or folioID;
	 * isSynced and lastSyncedOn hold their sync state.
	 */
	protected static final String CREATE_BOOKMARK_TABLE = "create table if not exists Bookmark (bookmarkid integer primary key autoincrement, pageID integer, bookmarkname text, bookmarkdate text, lastSyncedOn datetime, bookmarkUgcid text, UserID text ,bookmarkchapterid integer,bookmarkchaptername text,isSynced integer,mode text, BookId integer, folioID text);";
	
	/**
	 * A highlight is located by BookId, pageID or folioID and a start/end word index pair. ugcID
	 * is declared integer here, while Bookmark and Pentool keep their UGC id as text.
	 */
	private static final String CREATE_HIGHLIGHT_TABLE = "CREATE TABLE if not exists Highlight (highlightID integer PRIMARY KEY AUTOINCREMENT, pageID integer, startWordIndex integer, endWordIndex integer, stickyData text, chapterName text, dateTime text, ugcID integer, UserID text, highlightedText text, isSynced integer, mode text, createdBy text, lastSyncedOn datetime, sharedWith text, commentedBy text, actionTaken text, important integer, xPosition integer, yPosition integer, sharedDataSyncStatus integer, color text, BookId integer, folioID text, isNoteShared bool);";
	
	private static final String CREATE_PENTOOL_TABLE = "create table if not exists Pentool (pentoolID integer primary key autoincrement, pageID integer, pentoolPath text, UserID text, dateTime text, lastSyncedOn datetime, pentoolUgcID text, isSynced integer,mode text,createdbyme integer,issubmit boolean, BookId integer, doneClicked integer, protractorpathtext, folioID text, isPentool integer);";
	
	/**
	 * Rows hold timeSpent and note/highlight counters for a page, with OpenTimeStamp and chapter
	 * fields. Several counters are also added by onUpgrade, so older files gain them with NULL in
	 * existing rows.
	 */
	private static final String CREATE_PAGE_TRACKING_TABLE = "create table if not exists PageTracking (pageTrackingID integer primary key autoincrement, userID integer, pageID integer, folioID text, lastSyncedOn datetime, resource text, timeSpent integer,noteCreatedCount integer,impHighlightCreatedCount integer,normHighlightCreatedCount integer, noteSharedCount integer,noteReceivedCount integer,noteDeletedCount integer,highlightSharedCount integer, highlightReceivedCount integer, ChapterName text, ChapterID integer, OpenTimeStamp text, BookId integer, imphighlightSharedCount integer, imphighlightReceivedCount integer, impHighLightDeletedCount integer, normalHighLightDeleteCount integer);";
	
	/**
	 * Input rows under an autoincremented fftID, tied to a link by linkID and to a page by pageID
	 * and folioID; createdbyme is also added by onUpgrade for older files.
	 */
	private static final String CREATE_ACTIVITY_INJECTION_USER_INPUT_TABLE = "create table if not exists ActivityUserInput (fftID integer primary key autoincrement, linkID integer, userinput text, dateTime text, mode text,isSynced boolean, lastSyncedOn datetime, ugcid integer, UserID integer, issubmit integer,pageID integer, BookId integer, folioID text, createdbyme integer);";
	
	/**
	 * The only CREATE statement that onUpgrade also executes; IF NOT EXISTS turns it into a no-op
	 * when the table already exists.
	 */
	private static final String CREATE_SCORM_ACTIVITY_TABLE = "CREATE TABLE if not exists ActivityScorm (scoid integer primary key autoincrement, scormId String, bookId String, deviceType String, deviceID String, classID String, cmicore String, isSynced boolean );";
	
	/**
	 * Table names used by onUpgrade and by callers; each must match the name in its CREATE
	 * statement, or the add-if-missing checks fail on a missing table.
	 */
	public static final String BOOKS_TABLE         			  = "Books";
	public static final String USERS_TABLE         			  = "Users";
	public static final String CATEGORIES_TABLE    			  = "Categories";
	public static final String CATEGORIES_AND_BOOKS_MAPPING_TABLE = "CategoriesAndBooksMapping";
	public static final String USERS_AND_BOOKS_MAPPING_TABLE      = "UsersAndBooksMapping";
	public static final String PREPACKED_BOOKS_TABLE  		  = "Book";
	public static final String USERS_SETTING_TABLE            =  "UsersSettings";
	public static final String HIGHTLIGHT_TABLE             =  "Highlight";
	public static final String BOOKMARK_TABLE             =  "Bookmark";
	public static final String PENTOOL_TABLE             = "Pentool";
	public static final String PAGE_TRACKING_TABLE             = "PageTracking";
	public static final String ACTIVITY_USER_INPUT_TABLE = "ActivityUserInput";
	public static final String SCORM_ACTIVITY_TABLE = "ActivityScorm";
	
	/**
	 * Column names of the Users table as declared in CREATE_USER_TABLE.
	 */
	public static final String USERS_FIRST_NAME = "FirstName";
	public static final String USERS_LAST_NAME = "LastName";
	public static final String USERS_EMAIL = "EMail";
    public static final String USERS_NAME = "UserName";
    public static final String PASSWORD = "Password";
    public static final String ROLE_NAME = "RoleName";
    public static final String USERS_CLIENT_ID = "ClientID";
    public static final String USERS_COLOR_CODE = "ColorCode";
    public static final String USERS_LOGO_URL = "LogoURL";  
    public static final String USERS_PROFILE_PIC = "ProfilePic";
    public static final String USERS_TOKEN = "Token";   
    public static final String USERS_TYPE = "Type";
    public static final String USERS_SETTINGDATA = "SettingsData";
    public static final String USER_CLIENT_AUTH = "clientAuth";
    public static final String CUSTOME_URL_PRIVACY_POLICY = "clientAuth";
    public static final String CUSTOME_URL_TERMS_AND_CONDITIONS = "clientAuth";
   
    /**
     * Flag columns of Users; the three Seen columns are also added by onUpgrade for files created
     * before they existed.
     */
    public static final String USERS_IS_LOGEDIN = "IsLogin";
    public static final String USERS_IS_BOOKSHELF_SEEN = "IsBookShelfSeen";
    public static final String USERS_IS_BOOKPLAYER_SEEN = "IsBookPlayerSeen";
    public static final String USERS_IS_BOOKREADALOUD_SEEN = "IsBookReadAloudSeen";
    
    /**
     * Key and name columns of Categories and the ids of the two mapping tables.
     */
    public final static String CATEGORY_ID = "CategoryID";
    public final static String CATEGORY_NAME = "CategoryName";
    public final static String CATAGORY = "Catagory";
    public final static String CBID = "CBid";
    public final static String UBID = "UBid";
    /**
     * UserID is a column of Users, Categories, UsersAndBooksMapping, UsersSettings, Bookmark,
     * Highlight, Pentool and ActivityUserInput. SQLite ignores case in column names, so this name
     * also resolves to PageTracking's userID.
     */
    public final static String USER_ID = "UserID";
    /**
     * Differs from BOOKID below only in case. It names ActivityScorm's bookId and, since SQLite
     * column names ignore case, the BookId columns of the other tables as well.
     */
    public final static String BOOK_ID = "bookId";
    public final static String COURSE_ID = "CourseId";
    
    public final static String BOOKINDEX = "BookIndex";   
    public final static String BOOK_DICT_ID = "BookDictID";
    public final static String BOOK_READ_ITEM_ID = "BookReadItemID";
    public final static String BOOK_ASSET_TYPE = "BookAssetType";
    public final static String ISBN = "ISBN";
    /**
     * Columns of UsersAndBooksMapping; issubmitted defaults to 0 there.
     */
    public final static String TIMESTAMP = "timestamp";
    public final static String ISSUBMITTED = "issubmitted";
    
    /**
     * Per-user book state columns of UsersAndBooksMapping; BookChapterAccessList and
     * BookPenToolSize are also added by onUpgrade for older files.
     */
    public final static String BOOK_VISIT_COUNT = "BookVisitCount";
    public final static String BOOK_LAST_VISITED_PAGE = "BookLastVisitedPage";
    public final static String BOOK_USER_CLASS_ASSOCIATION = "BookUserClassAssociated";
    public final static String BOOK_DOWNLOADED = "BookDownloaded";
    public final static String BOOK_UGC_CHANGED_STATUS = "BookUgcChangedStatus";
    public final static String BOOK_CLASS_LIST= "BookClassLIST";
    public final static String BOOK_CHAPTER_ACCESS_LIST= "BookChapterAccessList";
    public final static String BOOK_PEN_TOOL_SIZE = "BookPenToolSize";
    
    
    public final static String ISPREPACKEDBOOK = "IsPrepackagedBook";
    public final static String ISINDELETEMODE  = "IsInDeleteMode";
    
    public static final String BOOKDOWNLOADURL            = "BookDownloadUrl";
    public static final String ISDUMMYVO            = "IsDummyVo";
    public final static String SID                   = "sid";
    /**
     * BookId is in Books, both mapping tables and every user-content table except ActivityScorm.
     * manipulateUGCData and getDownloadedBooks query the tables they are given by this column.
     */
    public final static String BOOKID = "BookId";
    public final static String BOOK_FILE_PATH = "filepath";
    /**
     * mode is a column of Books, Bookmark, Highlight, Pentool and ActivityUserInput. MODE,
     * BOOKMARK_MODE, HIGHLIGHT_TABLE_MODE and BOOK_MODE all hold this same name.
     */
    public final static String MODE = "mode";
    
    
    // Table 1 - >    Books Table
    
	public static final String BOOK_TITLE              = "Title";
	/**
	 * Books columns; Source is among those onUpgrade adds when missing.
	 */
	public static final String DESCRIPTION             = "Description";
	public static final String BOOK_SOURCE             = "Source";
	public static final String BOOK_THUMBNAIL             = "bookThumbnail";
	
	public final static String AUTHOR_NAME = "Author";
    
	public final static String BOOKPREVIEWURL            = "PreviewUrl";	
	public final static String PREPACKEDBOOK            = "Prepacked";
	public final static String PREVIOUSBOOKVERSION       = "PreviousVersion";
	public final static String UPDATEDBOOKVERSION        = "UpdatedVersion";  
	public static final String BOOKTYPE                = "BookType";
	public final static String BOOK_FILE_SIZE                 = "BookFileSize";
    /**
     * bookPageCount and the four bookCollection columns are added by onUpgrade when an older Books
     * table lacks them.
     */
    public final static String BOOK_TOTAL_PAGES                 = "bookPageCount";
    public final static String BOOK_COLLECTION_ID =  "bookCollectionId";
	public final static String BOOK_COLLECTION_TYPE =  "bookCollectionType";
	public final static String BOOK_COLLECTION_THUMBNAIL =  "bookCollectionThumbnail";
	public final static String BOOK_COLLECTION_TITLE =  "bookCollectionTitle";
	/**
	 * Per-book highlight limits, stored as integers and added by onUpgrade when missing.
	 */
	public final static String MAX_NUM_HIGHLIGHTS = "MaxNumOfHighlights";
	public final static String MAX_WORDS_IN_HIGHLIGHT = "MaxNumWords";
	/**
	 * isEncrypt and the metadata columns that follow are all added by onUpgrade when missing.
	 */
	public final static String IS_ENCRYPT = "isEncrypt";
	public final static String COPYRIGHT_YEAR = "CopyrightYear";
	public final static String Series_Title = "SeriesTitle";
	public final static String DIRECTION = "direction";
	public final static String LOCALE = "locale";
	public final static String AR_Level = "ARLevel";
	public final static String Lexile_Measure = "LexileMeasure";
	public final static String IS_Show_Folio = "showFolio";
	public final static String Interest_Level = "InterestLevel";
	public final static String PUBLISHER_NAME = "PublisherName";
	public final static String META_DATA_PAGES = "metaDataPages";
	
	/**
	 * Holds ActivityScorm's scormId column, while SCORM_ID further down holds the scoid primary
	 * key, so the two names are easy to confuse.
	 */
	public static final String SCO_ID               = "scormId";
	public static final String BOOKMARK_ID      = "bookmarkid";
	public static final String BOOKMARK_NAME      = "bookmarkname";
	public static final String BOOKMARK_DATE      = "bookmarkdate";
	public static final String BOOKMARK_UGC_ID      = "bookmarkUgcid";
	public static final String BOOKMARK_CHAPTER_ID = "bookmarkchapterid";
	public static final String BOOKMARK_CHAPTER_NAME = "bookmarkchaptername";
	public static final String BOOKMARK_MODE = "mode";	
	public final static String BOOK_JSON = "pagedata";
	
	/**
	 * Column names of the Highlight table.
	 */
	public final static String HIGHLIGHT_TABLE_HIGHLIGHT_ID = "highlightID";
	public final static String HIGHLIGHT_TABLE_STARTWORD_INDEX = "startWordIndex";
	public final static String HIGHLIGHT_TABLE_ENDWORD_INDEX = "endWordIndex";
	public final static String HIGHLIGHT_TABLE_DATA = "stickyData";
	public final static String HIGHLIGHT_TABLE_CHAPTER_NAME = "chapterName";
	public final static String HIGHLIGHT_TABLE_DATE_TIME = "dateTime";
	public final static String HIGHLIGHT_TABLE_UGC_ID = "ugcID";
	public final static String HIGHLIGHT_TABLE_SHARED_WITH = "sharedWith";
	public final static String HIGHLIGHT_TABLE_COMMENTED_BY = "commentedBy";
	public final static String HIGHLIGHT_TABLE_ACTION_TAKEN = "actionTaken";
	public final static String HIGHLIGHT_TABLE_HIGHLIGHTED_TEXT = "highlightedText";
	public final static String HIGHLIGHT_TABLE_IMPORTANT = "important";
	public static final String HIGHLIGHT_TABLE_MODE = "mode";	
	public static final String HIGHLIGHT_TABLE_X_POSTION = "xPosition";
	public static final String HIGHLIGHT_TABLE_Y_POSTION = "yPosition";
	public static final String HIGHLIGHT_TABLE_HIGHLIGHT_COLOR = "color";
	public static final String HIGHLIGHT_TABLE_CREATED_BY = "createdBy";	
	public static final String HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS = "sharedDataSyncStatus";
	/**
	 * isNoteShared is a bool column of Highlight, added by onUpgrade for older files.
	 */
	public static final String HIGHLIGHT_NOTE_SHARED = "isNoteShared";
	public static final String NOTE_UGC_ID = "noteUgcID";
	
	/**
	 * pageID is the page key in Bookmark, Highlight, Pentool, PageTracking and ActivityUserInput;
	 * manipulateUGCData reads it to look up a folio. PAGE_ID has the same value.
	 */
	public final static String PAGEID = "pageID";
	public static final String ISSUBMIT = "issubmit";
	public final static String LINK_ID = "linkID";
	public final static String FFT_ID = "fftID";
	public static final String USER_INPUT = "userinput";
	public final static String CLASS_ID = "classID";
	public static final String CREATED_BY_ME = "createdbyme";
	
	
	// Common columns for all the tables
	public final static String FOLIOID                            = "folioID";
	/**
	 * dateTime appears in Highlight, Pentool and ActivityUserInput, matching
	 * HIGHLIGHT_TABLE_DATE_TIME.
	 */
	public final static String DATE_TIME = "dateTime";
	/**
	 * ISSYNCED and ISSYNC name the same isSynced column of Bookmark, Highlight, Pentool,
	 * ActivityUserInput and ActivityScorm.
	 */
	public final static String ISSYNCED = "isSynced";
	public final static String ISSYNC = "isSynced";
	
     // columns in Activity Table
	public final static String DEVICE_TYPE                   = "deviceType";
	/**
	 * Device and cmicore columns of ActivityScorm.
	 */
	public final static String DEVICE_ID                     = "deviceID";
	public final static String CMI                           = "cmicore";
	
    public final static String SIZE                     = "Size";
    public final static String USEDNUMBERS               = "UsedNumbers";  
	
	/**
	 * ugcid column of ActivityUserInput; since column names ignore case, it would also match
	 * Highlight's ugcID.
	 */
	public final static String LINK_UGC_ID = "ugcid";
	public final static String PENTOOL_ID = "pentoolID";
	
	public final static String BOOKPACKAGEPATH                = "BookPackagePath";
	public final static String BOOKDOWNLOADSTATE              = "BookDownloadState";
	public final static String THUMBNAILPATH                  = "ThumbnailPath"; 
	public final static String THUMBNAILDOWNLOADSTATE         = "ThumbnailDownloadState"; 
	public final static String UNZIPSTATE                     = "UnzipState";
    public final static String THUMBNAIL_URL                  = "ThumbnailURL"; 
	
	/**
	 * doneClicked and isPentool are Pentool columns that onUpgrade adds when missing.
	 */
	public static final String ISDONECLICKED = "doneClicked";
	public final static String NOTEURL = "noteUrl";
	public final static String IS_PENTOOL = "isPentool";
    
	public static final String COMMA_SEPERATOR = ",";
	
	// Theme colours and feature settings of the Bookshelf and Reader
	
	public static final String THEAM_CLIENT_LOGO_URL = "client_logoURL";
	/**
	 * Colour and logo columns of UsersSettings, one value per user row.
	 */
	public static final String THEAM_INSTITUTE_LOGO_URL = "institute_logoURL";
	public static final String THEAM_BOOKSHELF_HEADER = "bookshelf_header";
	public static final String THEAM_BOOKSHELF_DOWNLOADED_AREA = "bookshelf_downloaded_Area";
	public static final String THEAM_BOOKSHELF_BACK = "bookshelf_back";
	public static final String THEAM_BOOKSHELF_FOOTER = "bookshelf_footer";
	public static final String THEAM_BOOKSHELF_FONT_COLOR = "bookshelf_font_color";
	public static final String THEAM_BOOKSHELF_ICONS_COLOR = "bookshelf_icons_color";
	public static final String THEAM_BOOKSHELF_SUB_HEADER = "bookshelf_sub_header";
	public static final String THEAM_BOOKSHELF_USER_TEXT = "usertxt";
	public static final String THEAM_BOOKSHELF_POWEREDBYKITABOO = "bookshelf_poweredByKitaboo";
	public static final String THEAM_READER_MENU_NOTE = "reader_menu_note";
	public static final String THEAM_READER_PANEL_SELECTION = "reader_panel_selection";
	public static final String THEAM_READER_MENU_SELECTION = "reader_menu_selection";
	public static final String THEAM_READER_PANEL_HEADER = "reader_panel_header";
	public static final String THEAM_READER_MENU_ICON_COLOR = "reader_menu_icons_color";
	public static final String THEAM_READER_TAB_SELECTION = "reader_tab_selection";
	public static final String THEAM_READER_FONT = "reader_font";
	public static final String THEAM_READER_FOOTER = "reader_footer";
	public static final String THEAM_READER_SECOND_COLOMN = "reader_second_coloumn";
	public static final String THEAM_READER_POWEREDBYKITABOO = "reader_poweredByKitaboo";
	public static final String THEAM_READER_BOOKMARK = "reader_bookmark";
	public static final String THEAM_READER_MENU_ICON_SELECT = "reader_menu_icon_select";
	/**
	 * Feature switches of UsersSettings, declared integer(1).
	 */
	public static final String THEAM_READER_SETTING_NOTE_ENALBLE = "note_enable";
	public static final String THEAM_READER_SETTING_HIGHLIGHT_ENALBLE = "highlight_enable";
	public static final String THEAM_READER_SETTING_SHARING_ENALBLE = "sharing_enable";
	public static final String THEAM_READER_SETTING_PENTOOL_ENALBLE = "pentool_enable";
	public static final String THEAM_READER_SETTING_SEARCH_ENALBLE = "search_enable";
	public static final String THEAM_READER_SETTING_ANALYTICS_ENALBLE = "analytic_enable";
	public static final String THEAM_READER_SETTING_TEACHER_REVIEW_ENALBLE = "teacher_review_enable";
	public static final String THEAM_READER_SETTING_STUDENT_REVIEW_ENALBLE = "student_review_enable";
	public static final String THEAM_READER_SETTING_AUTOLOGOFF_ENABLE = "auto_logoff_enable";
	public static final String THEAM_READER_SETTING_HIGHLIGHT_STUDENT_STUDENT_ENABLE = "highlight_s_s_enable";
	public static final String THEAM_READER_SETTING_HIGHLIGHT_TEACHER_STUDENT_ENABLE = "highlight_t_s_enable";
	public static final String THEAM_READER_SETTING_NOTE_STUDENT_STUDENT_ENABLE = "note_s_s_enable";
	public static final String THEAM_READER_SETTING_NOTE_TEACHER_STUDENT_ENABLE = "note_t_s_enable";
	/**
	 * pentool_colors, privacy_policy and terms_conditions are varchar(50) columns that onUpgrade
	 * adds when missing.
	 */
	public static final String THEAM_READER_SETTING_PENTOOL_COLORS = "pentool_colors";
	public static final String THEAM_READER_PRIVACY_POLICY_ENALBLE  = "privacy_policy";
	public static final String THEAM_READER_TERMS_CONDITIONS_ENALBLE  = "terms_conditions";
	/**
	 * Bookshelf-layout and bookmark switches, added by onUpgrade as integer(1) when missing.
	 */
	public static final String NEW_BOOKSHELF_ENABLE = "new_bookshelf_enable";
	public static final String OLD_BOOKSHELF_ENABLE = "old_bookshelf_enable";
	public static final String BOOKMARK_ENABLE = "bookmark_enable";
	public static final String THEAM_READER_SETTING_BOOK_SIZE_POPUP_ENALBLE  = "book_download_size_popup";
	
	//Constants for tracking the time spent on each page
	
    public static final String PAGE_TRACKING_USERID = "userID";
    /**
     * Same value as PAGEID; both refer to the pageID column.
     */
    public static final String PAGE_ID = "pageID";
    public static final String PAGE_TRACKING_RESOURCE = "resource";
    public static final String PAGE_TRACKING_TIME_SPENT = "timeSpent";
    public static final String PAGE_TRACKING_CHAPTER_NAME = "ChapterName";
    public static final String PAGE_TRACKING_CHAPTER_ID = "ChapterID";
    public static final String PAGE_TRACKING_OPEN_TIMESTAMP = "OpenTimeStamp";
    public static final String PAGE_TRACKING_ID = "pageTrackingID";
    
    /**
     * Per-page counters in PageTracking; the important/normal highlight shared, received and
     * deleted counts and noteDeletedCount are added by onUpgrade when missing.
     */
    public static final String PAGE_TRACKING_NOTE_CREATED_COUNT = "noteCreatedCount";
    public static final String PAGE_TRACKING_NOTE_SHARED_COUNT = "noteSharedCount";
    public static final String PAGE_TRACKING_NOTE_RECEIVED_COUNT = "noteReceivedCount";
    public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT = "impHighlightCreatedCount";
    public static final String PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT = "normHighlightCreatedCount";
    public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT = "imphighlightSharedCount";
    public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT = "imphighlightReceivedCount";
    public static final String PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT = "highlightSharedCount";
    public static final String PAGE_TRACKING_HIGHLIGHT_RECEIVED_COUNT = "highlightReceivedCount";
    public static final String PAGE_TRACKING_NOTE_DELETED_COUNT = "noteDeletedCount";
    public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT = "impHighLightDeletedCount";
    public static final String PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT = "normalHighLightDeleteCount"; 
    
	
	/**
	 * lastSyncedOn is in Bookmark, Highlight, Pentool, PageTracking and ActivityUserInput.
	 */
	public static final String LAST_SYNCED_ON = "lastSyncedOn";
	/**
	 * Pentool column holding the stroke path as text.
	 */
	public static final String PENTOOL_PATH_ARRAY = "pentoolPath";
	public static final String PROTRACTOR_PATH_ARRAY = "protractorpath";
	/**
	 * Primary key of ActivityScorm, autoincremented.
	 */
	public static final String SCORM_ID = "scoid";
	public static final String BOOK_MODE = "mode";
	
	public static final String SSYNCED = "sid";
	public static final String ACTIVITY_NAME = "activityName";
	public static final String PENTOOL_UGC_ID = "pentoolUgcID";
	/**
	 * Added to ActivityScorm by onUpgrade as an integer column.
	 */
	public static final String SCORM_INPUT = "scormInput";
	
	

	  
	// creating the tables in the database in the OnCreate method
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a new file. Books and Users are created before the tables whose foreign
		// keys name them. The first five statements have no IF NOT EXISTS, so running this on a
		// file that already has one of those tables throws at that statement.
		db.execSQL(CREATE_BOOKS_TABLE);
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_CATAGOTY_TABLE);
		db.execSQL(CREATE_CATEGORY_BOOK_MAPPING_TABLE);
		db.execSQL(CREATE_USER_BOOK_MAPPING_TABLE);
		db.execSQL(CREATE_USER_SETTING_TABLE);
		db.execSQL(CREATE_BOOKMARK_TABLE);
		db.execSQL(CREATE_HIGHLIGHT_TABLE);
		db.execSQL(CREATE_PENTOOL_TABLE);
		db.execSQL(CREATE_PAGE_TRACKING_TABLE);
		db.execSQL(CREATE_ACTIVITY_INJECTION_USER_INPUT_TABLE);
		db.execSQL(CREATE_SCORM_ACTIVITY_TABLE);
	}
	
	
	// brings an older schema up to date by adding every column it may still be missing
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every check runs whatever oldVersion is, and each one is a no-op when the column already
		// exists, so an install at any earlier version ends with the same column set. Example: a
		// Books table without LexileMeasure gains it further down, with NULL in its existing rows.
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_FILE_SIZE,"varchar(10)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_ASSET_TYPE,"varchar(50)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_SOURCE,"varchar(50)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_MODE,"varchar(50)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_FILE_PATH,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_TOTAL_PAGES,"integer");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_COLLECTION_TYPE,"varchar(100)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_COLLECTION_ID,"integer");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_COLLECTION_TITLE,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_COLLECTION_THUMBNAIL,"varchar(100)");
		// PageTracking, ActivityUserInput, Highlight and UsersAndBooksMapping columns added after
		// those tables first shipped.
		insertColumnIfNotAvailableinTable(db,PAGE_TRACKING_TABLE,PAGE_TRACKING_NOTE_DELETED_COUNT,"integer");
		insertColumnIfNotAvailableinTable(db,ACTIVITY_USER_INPUT_TABLE,CREATED_BY_ME,"integer");
		insertColumnIfNotAvailableinTable(db,HIGHTLIGHT_TABLE,HIGHLIGHT_NOTE_SHARED,"bool");
		insertColumnIfNotAvailableinTable(db,USERS_AND_BOOKS_MAPPING_TABLE,BOOK_CHAPTER_ACCESS_LIST,"text");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,BOOK_THUMBNAIL,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,MAX_NUM_HIGHLIGHTS,"integer");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,MAX_WORDS_IN_HIGHLIGHT,"integer");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,COPYRIGHT_YEAR,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,Series_Title,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,DIRECTION,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,LOCALE,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,AR_Level,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,Lexile_Measure,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,IS_Show_Folio,"bool");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,Interest_Level,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,PUBLISHER_NAME,"varchar(255)");
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,META_DATA_PAGES,"varchar(255)");
		// UsersSettings and Users flag columns, added with the same declared types as in the
		// CREATE statements.
		insertColumnIfNotAvailableinTable(db,USERS_SETTING_TABLE,NEW_BOOKSHELF_ENABLE,"integer(1)");
		insertColumnIfNotAvailableinTable(db,USERS_SETTING_TABLE,OLD_BOOKSHELF_ENABLE,"integer(1)");
		insertColumnIfNotAvailableinTable(db,USERS_SETTING_TABLE,BOOKMARK_ENABLE,"integer(1)");
		insertColumnIfNotAvailableinTable(db,USERS_TABLE,USERS_IS_BOOKSHELF_SEEN,"bool");
		insertColumnIfNotAvailableinTable(db,USERS_TABLE,USERS_IS_BOOKPLAYER_SEEN,"bool");
		insertColumnIfNotAvailableinTable(db,USERS_TABLE,USERS_IS_BOOKREADALOUD_SEEN,"bool");
		insertColumnIfNotAvailableinTable(db,PAGE_TRACKING_TABLE,PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT,"integer");
		insertColumnIfNotAvailableinTable(db,PAGE_TRACKING_TABLE,PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT,"integer");
		insertColumnIfNotAvailableinTable(db,PAGE_TRACKING_TABLE,PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT,"integer");
		insertColumnIfNotAvailableinTable(db,PAGE_TRACKING_TABLE,PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT,"integer");
		// Some columns here get a declared type that differs from the fresh-install schema; SQLite
		// stores values by affinity, so reads through the Cursor getters work on either.
		insertColumnIfNotAvailableinTable(db,BOOKS_TABLE,IS_ENCRYPT,"bool");
		insertColumnIfNotAvailableinTable(db,PENTOOL_TABLE,ISDONECLICKED,"bool");
		insertColumnIfNotAvailableinTable(db,USERS_SETTING_TABLE,THEAM_READER_SETTING_PENTOOL_COLORS,"varchar(50)");
		insertColumnIfNotAvailableinTable(db,USERS_SETTING_TABLE,THEAM_READER_PRIVACY_POLICY_ENALBLE,"varchar(50)");
		insertColumnIfNotAvailableinTable(db,USERS_SETTING_TABLE,THEAM_READER_TERMS_CONDITIONS_ENALBLE,"varchar(50)");
		insertColumnIfNotAvailableinTable(db,USERS_SETTING_TABLE,THEAM_READER_SETTING_BOOK_SIZE_POPUP_ENALBLE,"integer(1)");
		insertColumnIfNotAvailableinTable(db,PENTOOL_TABLE,IS_PENTOOL,"integer");
		// Creates ActivityScorm on files that predate it. It has to come before the scormInput
		// check, because on a missing table both the probe SELECT and the ALTER would fail and the
		// exception would leave onUpgrade.
		db.execSQL(CREATE_SCORM_ACTIVITY_TABLE);
		insertColumnIfNotAvailableinTable(db,SCORM_ACTIVITY_TABLE,SCORM_INPUT,"integer");
		// Pen tool size per user and book, stored as text.
		insertColumnIfNotAvailableinTable(db,USERS_AND_BOOKS_MAPPING_TABLE,BOOK_PEN_TOOL_SIZE,"text");
	}

	/**
	 * Fills the folioID column of the given table from each downloaded book's page-to-folio mapping
	 * @param db database to update
	 * @param tableName table holding BookId and pageID columns
	 */
	private void manipulateUGCData(SQLiteDatabase db,String tableName) {
		// Every distinct BookId in the table counts as a book to process; an empty table or a
		// failed query yields an empty list and the loop does nothing.
		ArrayList<Integer> alDownloadedBooks	=getDownloadedBooks(db,tableName);
		
		for(int bookID:alDownloadedBooks){
			// Path of the book's page database: ALLBOOKROOTPATH, the book id, then
			// assets/xml-bin/xml.sqlite. For book 12 with "/" as separator that is ALLBOOKROOTPATH
			// + "12/assets/xml-bin/xml.sqlite".
			String strSQLPath = Constants.ALLBOOKROOTPATH + bookID + File.separator + "assets/xml-bin/xml.sqlite";
			// Map from pageID to folio id read from that book's database; it is fetched once per
			// book and reused for all of that book's rows.
			HashMap<Integer,String> folioAndPageIDMapping= DBController.getInstance(mContext).getManager().getFolioAndPageIDMapping(mContext,strSQLPath);
			
			// A failure for one book is caught here, so the remaining books are still processed.
			try {
				// Reads every row of this book so each row's pageID can be mapped to a folio.
				Cursor cursor = db.rawQuery("SELECT * FROM "+tableName+" WHERE BookId = " + bookID,null);
				// moveToNext on a fresh cursor moves to the first row, so an empty result skips
				// the do-while and the body otherwise runs once per row.
				if (cursor.moveToNext()) {
					do {
						try {


							// The table must have a pageID column; its value is the key into the
							// folio mapping.
							int pageID=cursor.getInt(cursor.getColumnIndex(PAGEID));
							// A page with no entry makes get return null and toString throw; the
							// inner catch then skips the row and leaves its folioID unchanged.
							// trim drops surrounding whitespace from the stored folio id.
							String folioID=folioAndPageIDMapping.get(pageID).toString().trim();

							// Updates every row of this book on that page, not just the current
							// one, so rows sharing a pageID get the same folio and later rows
							// repeat the same write. Example: book 12, page 5 mapped to folio "x"
							// sets folioID = "x" on all rows with BookId 12 and pageID 5.
							String updatesql="UPDATE "+tableName+ " SET folioID = ? WHERE BookId = ? AND pageID = ?;";
							// The folio, book and page are bound as arguments, so the folio text
							// needs no quoting.
							db.execSQL(updatesql, new Object[]{folioID, bookID, pageID});
						} catch (Exception e) {

						}
					} while (cursor.moveToNext());

				}

			} catch(Exception exception){

			}
		}
	}


	/**
	 * Returns the distinct BookId values of the given table and never null. A query error leaves
	 * only what was collected before it, and a per-row read error skips just that row.
	 */
	private ArrayList<Integer> getDownloadedBooks(SQLiteDatabase db, String tableName) {
		ArrayList<Integer> downloadedBooks = new ArrayList<Integer>();
		
		try {
			Cursor cursor = db.rawQuery("Select distinct BookId from "+tableName,null);

			if (cursor.moveToNext()) {
				do {
					try {
						// The query selects only BookId, so it is column 0.
						int bookID = cursor.getInt(0);
						downloadedBooks.add(bookID);
						
						
					} catch (Exception e) {

					}
				} while (cursor.moveToNext());

			}

		} catch(Exception exception){

		}
		
		// The order follows what SQLite returns for DISTINCT, which the query does not fix.
		return downloadedBooks;
	}


	/**
	 * Replaces the table with a new empty one built from query, discarding all its rows.
	 */
	private void recreateTable(SQLiteDatabase db,String tableName,String query) {
		try
		{
			// If DROP fails, for example because the table does not exist, control goes to the
			// catch, which runs only the create.
			db.execSQL("DROP TABLE "+tableName);
			db.execSQL(query);
			
		}
		catch(Exception e)
		{
			// Also reached when the create in the try fails after a successful drop; a second
			// failure here is not caught and propagates to the caller.
			db.execSQL(query);
		}
		
	}
	
/**
 * Runs an ALTER TABLE ... MODIFY COLUMN statement built from the arguments.
 */
void  alterColumnType(SQLiteDatabase db,String tableName,String columnName,String columnType)
{
	String s = "ALTER TABLE "+tableName+" MODIFY COLUMN "+columnName+" "+columnType+";";
	try {
		db.execSQL(s);
		
	} catch (SQLException e) {
		// An SQLException is printed and not rethrown, so the caller carries on whether or not the
		// statement ran.
		e.printStackTrace();
	}
}

// selecting the column fails when it does not exist yet, in which case it is added
void insertColumnIfNotAvailableinTable(SQLiteDatabase db,String tableName,String columnName,String columnType)
{
  // Any exception from this probe, not only an unknown column, leads to the ALTER below.
  try
  {
	   // rawQuery compiles the SELECT before returning, so an unknown column throws here even
	   // though no row is fetched. The returned cursor is closed at once.
	   String DATABASE_QUERY="SELECT "+ columnName+" FROM "+tableName+";";
	  	db.rawQuery(DATABASE_QUERY,null).close();
  }
  catch(Exception e)
  {
	  // Printing the stack trace is the only trace left of the probe failure; the column is then
	  // added.
	  e.printStackTrace();
	  // The column is appended with the given type and no default, so existing rows read NULL in
	  // it. If the table itself is missing this ALTER throws too, and the exception leaves the
	  // method and onUpgrade. Example: Books without LexileMeasure runs ALTER TABLE Books ADD
	  // COLUMN LexileMeasure varchar(255);.
	  db.execSQL("ALTER TABLE "+tableName+" ADD COLUMN "+columnName+" "+columnType+";");
  }
}
	
	
}
