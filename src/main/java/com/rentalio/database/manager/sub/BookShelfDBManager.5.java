package com.rentalio.database.manager.sub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * This class handles user specific data transaction with local datbase.
 */
public class BookShelfDBManager {

    /**
     * Reads the Users row whose UserID is -1. If several rows match, the loop overwrites the
     * fields, so the last row wins. With no row, or on any exception, the caller gets an empty
     * UserVO and never null.
     */
    public IUser getDummyUserVO() {
        UserVO userVO = new UserVO();
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT * FROM Users WHERE UserID=-1";
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    userVO.setUserID(cursor.getLong(cursor
                            .getColumnIndex("UserID")));
                    userVO.setFirstName(cursor.getString(cursor
                            .getColumnIndex("FirstName")));
                    userVO.setLastName(cursor.getString(cursor
                            .getColumnIndex("LastName")));
                    // DisplayName is always set to null here, whatever the row holds.
                    userVO.setDisplayName(null);
                    userVO.setEMail(cursor.getString(cursor
                            .getColumnIndex("EMail")));
                    userVO.setUserName(cursor.getString(cursor
                            .getColumnIndex("UserName")));
                    // The stored password goes through Utils.DeCryptPassword with the same
                    // constant key that updateUser passes to Utils.EnCryptPassword. Changing the
                    // key on one side only leaves stored passwords unreadable.
                    userVO.setUserPassword(Utils.DeCryptPassword(cursor.getString(cursor
                                    .getColumnIndex("Password")),
                            Constants.RENTALIO_ENCRYPTION_KEY_FOR_DB));
                    userVO.setRoleName(cursor.getString(cursor
                            .getColumnIndex("RoleName")));
                    userVO.setClientID(cursor.getString(cursor
                            .getColumnIndex("ClientID")));
                    userVO.setColor(cursor.getString(cursor
                            .getColumnIndex("ColorCode")));
                    userVO.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex("LogoURL")));
                    userVO.setProfilePic(cursor.getString(cursor
                            .getColumnIndex("ProfilePic")));
                    userVO.setToken(cursor.getString(cursor.getColumnIndex("Token")));
                    userVO.setClientAuthToken(cursor.getString(cursor
                            .getColumnIndex("clientAuth")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed before closeDatabase, and both run in finally, so they also run
            // when a getter throws partway through.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return userVO;

    }

    /**
     * Returns true if at least one row exists for the id. It returns false both when no row exists
     * and when the query throws, so a caller cannot tell the two apart.
     */
    public boolean isUserExist(long userid) {
        boolean retVal = false;
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT * FROM Users where UserID = " + userid;
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    retVal = true;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        return retVal;
    }

    /**
     * Get the previous selected size of canvas tool.
     *
     * @param userID the user id of user.
     * @param bookID the book id of book.
     */
    public int getPenToolSize(int userID, int bookID) {
        // Starts at 1, so a missing mapping row yields size 1.
        int penToolSize = 1;
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT BookPenToolSize  FROM UsersAndBooksMapping WHERE UserID = "
                    + userID + " AND BookId = " + bookID + ";";
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                penToolSize = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        // This runs after finally, so a stored 0 is also reported as 1. The method never returns
        // 0. For example, a stored 0 gives 1 and a stored 3 gives 3.
        if (penToolSize == 0)
            penToolSize = 1;
        return penToolSize;
    }

    /**
     * Get the previous selected page.
     *
     * @param userID the user id of user.
     * @param bookID the book id of book.
     */
    public int getLastVisitedPageID(int userID, int bookID) {
        // Defaults to 1 only when no mapping row exists. Unlike getPenToolSize, a stored 0 is
        // returned unchanged.
        int lastPage = 1;
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT BookLastVisitedPage  FROM UsersAndBooksMapping WHERE UserID = "
                    + userID + " AND BookId = " + bookID + ";";
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                lastPage = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        return lastPage;
    }

    /**
     * Get the previous selected page.
     *
     * @param userID the user id of user.
     * @param bookID the book id of book.
     */
    public String getLastVisitedPageIDForEpub(int userID, int bookID) {
        // Reads the same BookLastVisitedPage column as getLastVisitedPageID, but as text. The
        // result is "" when no row exists or the query throws.
        String lastPage = "";
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT BookLastVisitedPage  FROM UsersAndBooksMapping WHERE UserID = "
                    + userID + " AND BookId = " + bookID + ";";
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                lastPage = cursor.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        return lastPage;
    }

    /**
     * Update the visited page for specific user.
     *
     * @param pageID the id of page to be updated.
     * @param userID the id of the user.
     * @param bookID the id of book.
     */
    public boolean setLastVisitedPageID(int pageID, int userID, int bookID) {
        // This is an UPDATE only, so it never creates the mapping row. If no row matches, nothing
        // changes but true is still returned. True means only that the statement did not throw.
        boolean success = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            // Updating page id at last position
            String query = "UPDATE UsersAndBooksMapping SET BookLastVisitedPage = "
                    + pageID + " WHERE UserID=" + userID + " AND BookId = "
                    + bookID + ";";
            sqliteDataBase.execSQL(query);
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            closeDatabase();
        }
        return success;
    }

    /**
     * Update the present status of the pen tool for specific user.
     *
     * @param size   the size of the pen tool.
     * @param userID the id of the user.
     * @param bookID the id of book.
     */
    public boolean setPenToolSize(int size, int userID, int bookID) {
        // Like setLastVisitedPageID, this needs an existing UsersAndBooksMapping row for the pair
        // to have any effect.
        boolean success = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            // Updating size at last position
            String query = "UPDATE UsersAndBooksMapping SET BookPenToolSize = "
                    + size + " WHERE UserID=" + userID + " AND BookId = "
                    + bookID + ";";
            sqliteDataBase.execSQL(query);
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            closeDatabase();
        }
        return success;
    }

    /**
     * Update the visited page for specific user.
     *
     * @param pageID the id of page to be updated.
     * @param userID the id of the user.
     * @param bookID the id of book.
     */
    public boolean setLastVisitedPageIDForEpub(String pageID, int userID,
                                               int bookID) {
        boolean success = false;
        SQLiteDatabase sqliteDataBase = openDatabase();

        try {
            // Updating page id at last position

            String query = "UPDATE UsersAndBooksMapping SET BookLastVisitedPage = ?"
                    + " WHERE UserID=" + userID + " AND BookId = "
                    + bookID + ";";
            // The string page id is bound as an argument, so it reaches the column as given. The
            // numeric ids are concatenated into the SQL.
            sqliteDataBase.execSQL(query, new Object[]{pageID});
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            closeDatabase();
        }
        return success;
    }

    /**
     * Get isbn number of book from book ID.
     *
     * @param bookID the book id of book.
     */
    public String getBookISBNForUGC(long bookID) {
        // Returns null when the book has no row or the query throws.
        String ISBN = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            String query = "SELECT ISBN FROM " + "Books" + " WHERE " + "BookId"
                    + "=" + bookID;
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                ISBN = cursor.getString(cursor.getColumnIndex("ISBN"));
                // Returning from inside try still runs finally, so the cursor and database are
                // closed on this path too.
                return ISBN;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return ISBN;
    }

    /**
     * Writes one settings row per call. CONFLICT_REPLACE means that if the row collides with a
     * table constraint, the existing row is deleted and this one is inserted, instead of the
     * insert failing. Any column not put here then falls back to its column default.
     */
    public void insertUserSettings(UserSettingVO data, long userID) {
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("UserID", userID);
            // Pen colors are stored as their string form. getUserSettings rebuilds them with new
            // JSONArray, so this text has to stay valid JSON array syntax.
            insertValues.put("pentool_colors", String.valueOf(data.getPenColors()));
            insertValues.put("privacy_policy", data.getmPrivacyPolicyLinkUrl());
            insertValues.put("terms_conditions", data.getmTermsAndConditionsLinkUrl());
            insertValues.put("client_logoURL", data.getBookshelfClientLogoUrl());
            insertValues.put("institute_logoURL", data.getBookshelfInstituteLogoUrl());
            insertValues.put("bookshelf_back", data.getBookShelfBookshelfBack());
            insertValues.put("bookshelf_downloaded_Area", data.getBookShelfDownloadedArea());
            insertValues.put("bookshelf_font_color", data.getBookShelfFontColor());
            insertValues.put("bookshelf_footer", data.getBookShelfFooter());
            insertValues.put("bookshelf_header", data.getBookShelfHeader());
            insertValues.put("bookshelf_icons_color", data.getBookShelfIconsColor());
            insertValues.put("bookshelf_poweredByKitaboo", data.getBookShelfPoweredByKitaboo());
            insertValues.put("bookshelf_sub_header", data.getBookShelfSubHeader());
            insertValues.put("usertxt", data.getBookShelfUsertxt());
            insertValues.put("new_bookshelf_enable", data.getIsmNewBookShelfEnable());
            insertValues.put("old_bookshelf_enable", data.getIsmOldBookShelfEnable());
            insertValues.put("bookmark_enable", data.getIsmBookmarkEnable());
            insertValues.put("analytic_enable", data.getIsAnalyticsEnabled());
            insertValues.put("auto_logoff_enable", data.getIsAutoLogOffEnabled());
            insertValues.put("highlight_enable", data.getIsHighlightEnabled());
            insertValues.put("note_enable", data.getIsNoteEnabled());
            insertValues.put("pentool_enable", data.getIsPenEnabled());
            insertValues.put("search_enable", data.getIsSearchEnabled());
            insertValues.put("teacher_review_enable", data.getIsTeacherPenToolReviewEnabled());
            insertValues.put("student_review_enable", data.getIsStudentReviewEnabled());
            insertValues.put("sharing_enable", data.getIsUgcShareEnabled());
            insertValues.put("reader_menu_icons_color", data.getReaderMenuIconsColor());
            insertValues.put("reader_panel_selection", data.getReaderPanelSelection());
            insertValues.put("reader_menu_selection", data.getReaderMenuSelection());
            insertValues.put("reader_panel_header", data.getReaderPanelHeader());
            insertValues.put("reader_menu_note", data.getReaderMenuNote());
            insertValues.put("reader_tab_selection", data.getReaderTabSelection());
            insertValues.put("reader_font", data.getReaderFont());
            insertValues.put("reader_footer", data.getReaderFooter());
            insertValues.put("reader_second_coloumn", data.getReaderSecondColoumn());
            insertValues.put("reader_poweredByKitaboo", data.getReaderPoweredByKitaboo());
            insertValues.put("reader_bookmark", data.get_reader_bookmark_selected_color());
            insertValues.put("reader_menu_icon_select", data.getReaderMenuIconSelect());
            insertValues.put("highlight_s_s_enable", data.isHighlightStudentStudentEnable());
            insertValues.put("highlight_t_s_enable", data.isHighlightTeacherStudentEnable());
            insertValues.put("note_s_s_enable", data.isNoteStudentStudentEnable());
            insertValues.put("note_t_s_enable", data.isNoteTeacherStudentEnable());
            // Failures are printed and swallowed. The caller gets no signal that the settings were
            // not saved.
            sqliteDataBase.insertWithOnConflict("UsersSettings", null, insertValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * Returns a default UserSettingVO when the user has no settings row. Integer flag columns
     * count as enabled only when they equal exactly 1.
     */
    public UserSettingVO getUserSettings(long userID) {

        UserSettingVO settingVo = new UserSettingVO();
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {

            String query = "SELECT *  FROM " + "UsersSettings"
                    + " WHERE "
                    + "UserID" + "=" + userID;

            cursor = sqliteDataBase.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                settingVo.setBookshelfClientLogoUrl(cursor.getString(cursor
                        .getColumnIndex("client_logoURL")));
                settingVo.setBookshelfInstituteLogoUrl(cursor.getString(cursor
                        .getColumnIndex("institute_logoURL")));
                settingVo.setPrivacyPolicyLinkUrl(cursor.getString(cursor.getColumnIndex("privacy_policy")));
                settingVo.setTermsAndConditionsLinkUrl(cursor.getString(cursor.getColumnIndex("terms_conditions")));
                settingVo.setIsPenEnabled(cursor.getInt(cursor
                        .getColumnIndex("pentool_enable")) == 1);
                // Pen colors are parsed only when the pen tool is enabled. Otherwise the VO keeps
                // its own default for them.
                if (cursor.getInt(cursor
                        .getColumnIndex("pentool_enable")) == 1) {
                    // If the stored text is not a JSON array, this throws. Every setter below is
                    // then skipped, so those fields keep their defaults, while the fields above
                    // keep their read values.
                    settingVo.setPenColors(new JSONArray(cursor.getString(cursor.getColumnIndex("pentool_colors"))));
                }

                settingVo.setBookShelfBookshelfBack(cursor.getString(cursor.getColumnIndex("bookshelf_back")));
                settingVo.setBookShelfDownloadedArea(cursor.getString(cursor.getColumnIndex("bookshelf_downloaded_Area")));
                settingVo.setBookShelfFontColor(cursor.getString(cursor.getColumnIndex("bookshelf_font_color")));
                settingVo.setBookShelfFooter(cursor.getString(cursor.getColumnIndex("bookshelf_footer")));
                settingVo.setBookShelfHeader(cursor.getString(cursor.getColumnIndex("bookshelf_header")));
                settingVo.setBookShelfIconsColor(cursor.getString(cursor.getColumnIndex("bookshelf_icons_color")));
                settingVo.setBookShelfPoweredByKitaboo(cursor.getString(cursor.getColumnIndex("bookshelf_poweredByKitaboo")));
                settingVo.setBookShelfSubHeader(cursor.getString(cursor.getColumnIndex("bookshelf_sub_header")));
                settingVo.setBookShelfUsertxt(cursor.getString(cursor.getColumnIndex("usertxt")));


                settingVo.setIsAnalyticsEnabled(cursor.getInt(cursor.getColumnIndex("analytic_enable")) == 1);
                settingVo.setIsAutoLogOffEnabled(cursor.getInt(cursor.getColumnIndex("auto_logoff_enable")) == 1);
                settingVo.setmNewBookShelfEnable(cursor.getInt(cursor.getColumnIndex("new_bookshelf_enable")) == 1);
                settingVo.setmOldBookShelfEnable(cursor.getInt(cursor.getColumnIndex("old_bookshelf_enable")) == 1);
                settingVo.setmBookmarkEnable(cursor.getInt(cursor.getColumnIndex("bookmark_enable")) == 1);


                settingVo.setIsHighlightEnabled(cursor.getInt(cursor.getColumnIndex("highlight_enable")) == 1);
                settingVo.setIsNoteEnabled(cursor.getInt(cursor.getColumnIndex("note_enable")) == 1);


                settingVo.setIsSearchEnabled(cursor.getInt(cursor.getColumnIndex("search_enable")) == 1);
                settingVo.setIsTeacherPenToolReviewEnabled(cursor.getInt(cursor.getColumnIndex("teacher_review_enable")) == 1);
                settingVo.setIsStudentReviewEnabled(cursor.getInt(cursor.getColumnIndex("student_review_enable")) == 1);
                settingVo.setIsUgcShareEnabled(cursor.getInt(cursor.getColumnIndex("sharing_enable")) == 1);


                settingVo.setHighlightStudentStudentEnable(cursor.getInt(cursor.getColumnIndex("highlight_s_s_enable")) == 1);
                settingVo.setHighlightTeacherStudentEnable(cursor.getInt(cursor.getColumnIndex("highlight_t_s_enable")) == 1);
                settingVo.setNoteStudentStudentEnable(cursor.getInt(cursor.getColumnIndex("note_s_s_enable")) == 1);
                settingVo.setNoteTeacherStudentEnable(cursor.getInt(cursor.getColumnIndex("note_t_s_enable")) == 1);

                settingVo.setReaderMenuIconsColor(cursor.getString(cursor.getColumnIndex("reader_menu_icons_color")));
                settingVo.setReaderPanelSelection(cursor.getString(cursor.getColumnIndex("reader_panel_selection")));
                settingVo.setReaderMenuSelection(cursor.getString(cursor.getColumnIndex("reader_menu_selection")));
                settingVo.setReaderPanelHeader(cursor.getString(cursor.getColumnIndex("reader_panel_header")));
                settingVo.setReaderMenuNote(cursor.getString(cursor.getColumnIndex("reader_menu_note")));
                settingVo.setReaderTabSelection(cursor.getString(cursor.getColumnIndex("reader_tab_selection")));
                settingVo.setReaderFont(cursor.getString(cursor.getColumnIndex("reader_font")));
                settingVo.setReaderFooter(cursor.getString(cursor.getColumnIndex("reader_footer")));
                settingVo.setReaderSecondColoumn(cursor.getString(cursor.getColumnIndex("reader_second_coloumn")));
                settingVo.setReaderPoweredByKitaboo(cursor.getString(cursor.getColumnIndex("reader_poweredByKitaboo")));
                settingVo.set_reader_bookmark_selected_color(cursor.getString(cursor.getColumnIndex("reader_bookmark")));

            }

        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();

        }
        return settingVo;
    }

    /**
     * Sets the flag and the timestamp together on the existing mapping row. The timestamp is bound
     * as an argument and the other values are concatenated.
     */
    public boolean updateUerAndBookMappingIsSubmitted(int value, long bookid, long userID, String timeStamp) {
        boolean success = false;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String updatesql = "UPDATE UsersAndBooksMapping SET issubmitted = " + value + ',' +
                    "timestamp = ? " +
                    "WHERE UserID = " + userID + " AND BookId = " + bookid;

            sqliteDataBase.execSQL(updatesql, new Object[]{timeStamp});

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        // This is reached only when execSQL did not throw. An UPDATE matching no row still returns
        // true.
        success = true;
        return success;
    }

    public Pair<Boolean, String> isSubmittedByUser(long bookID, long userID) {
        // Returned when no mapping row exists or the read fails: not submitted, timestamp "0".
        Pair<Boolean, String> returnValue = new Pair<Boolean, String>(false, "0");
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            String query = "SELECT * FROM UsersAndBooksMapping WHERE UserID = " + userID + " AND BookId = " + bookID;
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                int isSubmittedValue = cursor.getInt(cursor.getColumnIndex("issubmitted"));
                String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                // Only an issubmitted value of 1 counts as submitted. The timestamp is passed
                // through as stored, possibly null.
                returnValue = new Pair<Boolean, String>((isSubmittedValue == 1), timeStamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The isClosed check in finally keeps this early close from being repeated.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return returnValue;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return returnValue;
    }

    public boolean updateUser(IUser user) {
        try {
            // The password is encrypted with the same key getDummyUserVO uses to decrypt. It is
            // then written as a quoted SQL literal.
            String query = " UPDATE Users SET Password = '"
                    + Utils.EnCryptPassword(user.getPassword(), Constants.RENTALIO_ENCRYPTION_KEY_FOR_DB) + "' "
                    + "WHERE UserID= " + user.getUserID() + ";";
            SQLiteStatement stmt = (openDatabase()).compileStatement(query);
            if (stmt != null) {
                stmt.execute();
            }
        } catch (Exception ex) {
            if (Constants.IS_DEBUG_ENABLED) {
                ex.printStackTrace();
            }
            // Returns false on any exception. Stack traces are printed only when
            // Constants.IS_DEBUG_ENABLED is set.
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    public boolean removeUserBookMapping(long userID, ArrayList<IBook> books) {
        boolean success = false;
        try {
            StringBuilder sbBooks = new StringBuilder();
            String strSubString = "";
            // Builds a comma-separated id list. For example, books 12 and 34 give "12,34,",
            // trimmed to "12,34" below.
            for (IBook iBook : books) {
                sbBooks.append(iBook.getBookID() + ",");
            }
            // With an empty list the string stays "", giving "in()". SQLite accepts an empty IN
            // list and matches no rows, so nothing is deleted.
            if (sbBooks.length() > 0) {
                strSubString = sbBooks.substring(0, sbBooks.length() - 1);
            }
            String strRemoveUserBookMapping = "DELETE FROM UsersAndBooksMapping WHERE "
                    + "UserID" + " = " + userID + " AND " +
                    "BookId in(" + strSubString + ");";

            // The category mappings are removed only for categories whose UserID matches. Another
            // user's categories holding the same books are left alone.
            String strRemoveBookCategoryMapping = "DELETE FROM CategoriesAndBooksMapping " +
                    "WHERE CBid in(SELECT c.CBid FROM CategoriesAndBooksMapping c,Categories d " +
                    "WHERE d.UserID = " + userID +
                    " AND c.CategoryID = d.CategoryID AND c.BookId in(" + strSubString + "));";
            // The two deletes run as separate statements, each with its own open and close and no
            // shared transaction. If the second throws, the first stays applied and false is
            // returned.
            SQLiteStatement stmt = (openDatabase()).compileStatement(strRemoveUserBookMapping);
            if (stmt != null) {
                stmt.execute();
            }
            closeDatabase();

            stmt = (openDatabase()).compileStatement(strRemoveBookCategoryMapping);
            if (stmt != null) {
                stmt.execute();
            }
            closeDatabase();
            success = true;
        } catch (Exception ex) {
            if (Constants.IS_DEBUG_ENABLED) {
                ex.printStackTrace();
            }
        }
        return success;
    }
}
