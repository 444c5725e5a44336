/*
 * Opens the EPUB reader's own SQLite file and creates its ten tables the first time it is opened.
 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when EPUB_DATABASE_VERSION
 * rises above the stored version. Both run the same list of CREATE TABLE IF NOT EXISTS statements,
 * so an upgrade only adds tables that are absent. Callers get a connection through getDBObject and
 * run their own queries against these table and column names.
 */
package com.rentalio.epubreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalio.epubreader.Utility.Constants;

/**
 * The EPUB reader's database: the books read (BOOK), their contents (TOC, Overlay, Spine,
 * Resources, Glossary, Search) and the user's data (Highlight, Bookmark, PageTrackingTable).
 */
public class DatabaseHelper extends SQLiteOpenHelper implements Constants {

    /**
     * Run in array order inside one onCreate call. Because every statement uses IF NOT EXISTS, a
     * changed column list here reaches only newly created files, never a table that already exists
     * on a device. TOC, Spine, Resources, Glossary and Search have no primary key, so inserting
     * the same row twice keeps both copies. The DEFAULT 0 columns start at 0 when an insert omits
     * them.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS BOOK (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_type TEXT,"
                    + " book_title TEXT, book_author TEXT, book_publisher TEXT, book_isbn TEXT,"
                    + " book_language TEXT, book_image BLOB, book_path TEXT)",
            "CREATE TABLE IF NOT EXISTS TOC (toc_book_id INTEGER, toc_seq INTEGER, toc_title TEXT,"
                    + " toc_url TEXT, toc_anchor TEXT, toc_overlaypath TEXT, toc_idref TEXT, toc_header TEXT)",
            "CREATE TABLE IF NOT EXISTS Overlay (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " overlay_book_id INTEGER, overlay_chapter_idref TEXT, overlay_parid TEXT,"
                    + " overlay_text TEXT, overlay_audio TEXT, overlay_clipstart TEXT, overlay_clipend TEXT)",
            "CREATE TABLE IF NOT EXISTS Spine (toc_book_id INTEGER, spine_url TEXT)",
            "CREATE TABLE IF NOT EXISTS Resources (bm_book_id INTEGER, resources_type TEXT,"
                    + " resources_caption TEXT, resources_href TEXT)",
            "CREATE TABLE IF NOT EXISTS Glossary (bm_book_id INTEGER, glossary_id TEXT, term TEXT,"
                    + " definition TEXT, audio TEXT, video TEXT, url TEXT, pronunciation TEXT, image TEXT,"
                    + " translation TEXT)",
            "CREATE TABLE IF NOT EXISTS Highlight (_id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_id INTEGER,"
                    + " actionTaken TEXT, lastSyncedOn TEXT, createdBy TEXT, isSynced INTEGER DEFAULT 0,"
                    + " important INTEGER DEFAULT 0, chapter_name TEXT, mode TEXT, ugcID INTEGER,"
                    + " hl_book_id INTEGER, user_id INTEGER, commentedBy TEXT, color TEXT,"
                    + " start_word_id INTEGER, end_word_id INTEGER, created_date_time TEXT,"
                    + " highlight_text TEXT, sharedWith TEXT, xPosition INTEGER, yPosition INTEGER,"
                    + " user_data TEXT, folioID INTEGER, isNoteShared INTEGER DEFAULT 0,"
                    + " sharedDataSyncStatus INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Bookmark (bookmarkid INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " bookmarkname TEXT, pageID INTEGER, user_id INTEGER, bookmarkdate TEXT,"
                    + " chapter_id INTEGER, chapter_name TEXT, isSynced INTEGER DEFAULT 0, mode TEXT,"
                    + " ugcID INTEGER, lastSyncedOn TEXT, hl_book_id INTEGER, folioID TEXT)",
            "CREATE TABLE IF NOT EXISTS PageTrackingTable (pageTrackingID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " userID INTEGER, folioID TEXT, BookId INTEGER, lastSyncedOn TEXT, resource TEXT,"
                    + " timeSpent TEXT, ChapterID INTEGER, ChapterName TEXT, OpenTimeStamp TEXT,"
                    + " impHighLightDeletedCount INTEGER DEFAULT 0, normalHighLightDeletedCount INTEGER DEFAULT 0,"
                    + " impHighlightCreatedCount INTEGER DEFAULT 0, imphighlightReceivedCount INTEGER DEFAULT 0,"
                    + " imphighlightSharedCount INTEGER DEFAULT 0, normHighlightCreatedCount INTEGER DEFAULT 0,"
                    + " highlightReceivedCount INTEGER DEFAULT 0, highlightSharedCount INTEGER DEFAULT 0,"
                    + " noteCreatedCount INTEGER DEFAULT 0, noteReceivedCount INTEGER DEFAULT 0,"
                    + " noteSharedCount INTEGER DEFAULT 0, noteDeletedCount INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Search (bookID INTEGER, pageNum INTEGER, displayNum INTEGER,"
                    + " tocName TEXT, pageName TEXT, pageAnchor TEXT, pageText TEXT)"
    };

    /**
     * Passing null as the cursor factory gives the platform's default cursors, and the file is not
     * opened until getDBObject asks for it.
     */
    public DatabaseHelper(Context context) {
        super(context, EPUB_DATABASE_NAME, null, EPUB_DATABASE_VERSION);
    }

    /**
     * Opens the database, creating its tables on first use: mode 1 writable, any other mode
     * read-only.
     */
    public SQLiteDatabase getDBObject(int mode) throws SQLiteException {
        // For example, mode 1 gives a writable connection, while 0 or 2 go to getReadableDatabase.
        // That call normally returns the same writable connection and falls back to read-only only
        // when the file cannot be opened for writing.
        if (mode == 1) {
            return getWritableDatabase();
        }
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The platform runs onCreate inside a transaction, so if one statement throws, none of the
        // tables are kept and the next open tries again.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * Reusing onCreate means raising the version drops nothing and alters no existing column, so
     * rows in Highlight and Bookmark survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists; tables missing from an older file are added.
        onCreate(db);
    }
}
