package com.rentalio.database.manager.sub;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookShelfDBManager {

    //context reference for database manager instance
    private Context mContext;

    /*
     * To get offline scorm data
     */
    public JSONArray getOfflineAllScorms(Context context, long scormID, JSONObject cmiCore, String classID, String deviceID, String deviceType, long bookID, boolean isSynced) {
        JSONArray offlineScorms = new JSONArray();
        SQLiteDatabase sqliteDataBase = openDatabase();
        Cursor cursor = null;
        try {
            // isSynced is written into the SQL text as the word true or false, while the other six
            // values are bound in order, so selectionArgs must keep the same order as the
            // placeholders.
            String query = "SELECT * FROM ActivityScorm WHERE scormId = ? AND cmicore = ? AND classID = ? AND deviceID = ? AND deviceType = ? AND bookId = ? AND isSynced = " + isSynced;
            // cmiCore is matched by its String.valueOf text, so a row matches only if its stored
            // cmicore is exactly that text, key order included. A null argument becomes the
            // literal text "null".
            String[] selectionArgs = new String[]{String.valueOf(scormID), String.valueOf(cmiCore), String.valueOf(classID),
                    String.valueOf(deviceID), String.valueOf(deviceType), String.valueOf(bookID)};
            cursor = sqliteDataBase.rawQuery(query, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject scormVO = new JSONObject();
                    // The output keys (scormID, cmiCore, bookID) differ in case from the column
                    // names, so readers of this array must use these keys.
                    scormVO.put("scormID", cursor.getLong(cursor.getColumnIndex("scormId")));
                    scormVO.put("classID", cursor.getString(cursor.getColumnIndex("classID")));
                    // Each cmicore value is parsed back into a JSONObject. A row with malformed
                    // JSON throws, which ends the loop, and the rows gathered before it are still
                    // returned.
                    scormVO.put("cmiCore", new JSONObject(cursor.getString(cursor.getColumnIndex("cmicore"))));
                    scormVO.put("bookID", cursor.getLong(cursor.getColumnIndex("bookId")));
                    scormVO.put("deviceID",cursor.getString(cursor.getColumnIndex("deviceID")));
                    scormVO.put("deviceType",cursor.getString(cursor.getColumnIndex("deviceType")));
                    offlineScorms.put(scormVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return offlineScorms;
    }

    /*
    * To get all records of offline scorm data
    * */
    public ArrayList<ScormVO> getOfflineScormVos() {
        JSONArray offlineScormData = new JSONArray();
        // Only rows with isSynced = 0 are returned, so rows already marked synced are left out.
        String query = "SELECT * FROM ActivityScorm WHERE isSynced =  0  ;";
        ScormVO scormVO;
        Cursor cursor = null;
        SQLiteDatabase sqliteDataBase = openDatabase();
        ArrayList<ScormVO> getScormVos = new ArrayList<>();
        try {
            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("isSynced");
                    scormVO = new ScormVO(mContext);
                    scormVO.setmSCO_ID(cursor.getLong(cursor.getColumnIndex("scormId")));
                    scormVO.setmCLASS_ID(cursor.getString(cursor.getColumnIndex("classID")));
                    scormVO.setmCMICORE(new JSONObject(cursor.getString(cursor.getColumnIndex("cmicore"))));
                    scormVO.setmBOOK_ID(cursor.getLong(cursor.getColumnIndex("bookId")));
                    scormVO.setmDEVICE_ID(cursor.getString(cursor.getColumnIndex("deviceID")));
                    scormVO.setmDEVICE_TYPE(cursor.getString(cursor.getColumnIndex("deviceType")));

                    getScormVos.add(scormVO);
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
        return getScormVos;
    }

    /**
     * Writes every ActivityScorm row to the debug log, with each column prefixed by " || ". For
     * example, a row with columns a and b logs " || a || b". An empty table logs nothing.
     */
    public void getScormDetails(){
        // Select All Query
        String selectQuery = "SELECT * FROM " + "ActivityScorm";

        SQLiteDatabase db = this.openDatabase();
        Cursor cur = db.rawQuery(selectQuery,  null);

        if(cur.getCount() != 0){
            cur.moveToFirst();
            while(!cur.isAfterLast()){
                String row_values = "";
                for (int i = 0; i < cur.getColumnCount(); i ++){
                    row_values += " || " + cur.getString(i);
                }
                Log.d("LOG_TAG_HERE", row_values);
                cur.moveToNext();
            }
        }
        this.closeDatabase();
    }

    /**
     * @param userID <Long>:User ID for which Books are required.
     * @return ArrayList<IBook>: All books which are associated with user.
     */
    public ArrayList<IBook> getAllBooksByUserID(long userID) {
        ArrayList<IBook> ibooks = new ArrayList<>();

        /** Query to fetch all the books which are associated with particular user. */
        String query = "SELECT Books.BookId,Books.ISBN,Books.Title,Books.Description,Books.Author,Books.Prepacked,Books.isEncrypt,Books.PreviousVersion,Books.UpdatedVersion,Books.PreviewUrl,Books.bookThumbnail,Books.MaxNumOfHighlights,Books.MaxNumWords,Books.BookType,Books.BookDictID,Books.BookReadItemID,Books.BookFileSize,Books.BookAssetType,Books.mode,Books.Source,Books.filepath,Books.bookPageCount,Books.bookCollectionType,Books.bookCollectionTitle,Books.bookCollectionId,Books.bookCollectionThumbnail,Books.CopyrightYear,Books.SeriesTitle,Books.direction,Books.locale,Books.ARLevel,Books.LexileMeasure,Books.showFolio,Books.InterestLevel,Books.PublisherName,Books.metaDataPages,UsersAndBooksMapping.BookUserClassAssociated,UsersAndBooksMapping.BookDownloaded,UsersAndBooksMapping.BookUgcChangedStatus,UsersAndBooksMapping.BookClassLIST,UsersAndBooksMapping.BookChapterAccessList FROM UsersAndBooksMapping INNER JOIN Users ON (UsersAndBooksMapping.UserID = Users.UserID) INNER JOIN Books ON (UsersAndBooksMapping.BookId = Books.BookId) WHERE Users.UserID="
                + userID;
        SQLiteDatabase sqliteDataBase = openDatabase();
        try {
            Cursor cursor = sqliteDataBase.rawQuery(query, null);
            // A new cursor sits before the first row, so moveToNext here acts like moveToFirst. An
            // empty result leaves the list empty.
            if (cursor.moveToNext()) {
                do {
                    UserBookVO bookVo = new UserBookVO();
                    // Every book starts as NOT_STARTED with category 0. The category query below
                    // fills in the real category where one exists.
                    bookVo.setCurrentState(BookState.NOT_STARTED);
                    bookVo.setBookID(cursor.getLong(cursor.getColumnIndex("BookId")));
                    bookVo.setBookISBN(cursor.getString(cursor.getColumnIndex("ISBN")));
                    bookVo.setBookTitle(cursor.getString(cursor.getColumnIndex("Title")));
                    bookVo.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                    bookVo.setAuthorName(cursor.getString(cursor.getColumnIndex("Author")));
                    bookVo.setDictionaryId(cursor.getString(cursor.getColumnIndex("BookDictID")));
                    bookVo.setReadItemId(cursor.getString(cursor.getColumnIndex("BookReadItemID")));
                    bookVo.setBookFileSize(cursor.getString(cursor.getColumnIndex("BookFileSize")));
                    bookVo.setCategoryID(0L);
                    bookVo.setPreviewUri(cursor.getString(cursor.getColumnIndex("PreviewUrl")));
                    bookVo.setThumbURI(cursor.getString(cursor.getColumnIndex("bookThumbnail")));
                    // Integer flags are read as booleans, where any value above 0 means true.
                    bookVo.setBookDownloaded(cursor.getInt(cursor.getColumnIndex("BookDownloaded")) > 0);
                    bookVo.setBookEncrypt(cursor.getInt(cursor.getColumnIndex("isEncrypt")) > 0);
                    bookVo.setUgcChangedStatus(cursor.getInt(cursor.getColumnIndex("BookUgcChangedStatus")) > 0);
                    bookVo.setPrepackedBook(cursor.getInt(cursor.getColumnIndex("Prepacked")) > 0);
                    bookVo.setPreviousBookVersion(cursor.getString(cursor.getColumnIndex("PreviousVersion")));
                    bookVo.setUpdatedBookVersion(cursor.getString(cursor.getColumnIndex("UpdatedVersion")));
                    bookVo.setClassAssociated(cursor.getInt(cursor.getColumnIndex("BookUserClassAssociated")) > 0);
                    // Whether the package is on disk is worked out from the ISBN and the book ID
                    // as a string, not from the database.
                    bookVo.setPhysicalPackageAvailable(Utils.checkPhysicalZipFile(bookVo.getBookISBN(), bookVo.getBookID() + ""));
                    bookVo.setBookType(getEbookType(cursor.getString(cursor.getColumnIndex("BookType"))));
                    bookVo.setClassJsonList(cursor.getString(cursor.getColumnIndex("BookClassLIST")));
                    bookVo.setBookChapterAccess(cursor.getString(cursor.getColumnIndex("BookChapterAccessList")));

                    // Nullable columns call their setter only when a value is present, so a null
                    // column leaves the field at its default.
                    if (!cursor.isNull(cursor.getColumnIndex("BookAssetType"))) {
                        bookVo.setBookAssetType(cursor.getString(cursor.getColumnIndex("BookAssetType")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("filepath"))) {
                        bookVo.setBookFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("mode"))) {
                        bookVo.setBookMode(cursor.getString(cursor.getColumnIndex("mode")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("Source"))) {
                        bookVo.setBookSource(cursor.getString(cursor.getColumnIndex("Source")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookPageCount"))) {
                        bookVo.setBookPages(cursor.getInt(cursor.getColumnIndex("bookPageCount")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookCollectionId"))) {
                        bookVo.setBookCollectionID(cursor.getInt(cursor.getColumnIndex("bookCollectionId")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookCollectionType"))) {
                        bookVo.setBookCollectionType(cursor.getString(cursor.getColumnIndex("bookCollectionType")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookCollectionTitle"))) {
                        bookVo.setBookCollectionTitle(cursor.getString(cursor.getColumnIndex("bookCollectionTitle")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("bookCollectionThumbnail"))) {
                        bookVo.setBookCollectionThumbnail(cursor.getString(cursor.getColumnIndex("bookCollectionThumbnail")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("CopyrightYear"))) {
                        bookVo.setCopyRightYear(cursor.getString(cursor.getColumnIndex("CopyrightYear")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("SeriesTitle"))) {
                        bookVo.setSeriesTitle(cursor.getString(cursor.getColumnIndex("SeriesTitle")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("direction"))) {
                        bookVo.setDirection(cursor.getString(cursor.getColumnIndex("direction")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("locale"))) {
                        bookVo.setLanguage(cursor.getString(cursor.getColumnIndex("locale")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("ARLevel"))) {
                        bookVo.setARLevel(cursor.getString(cursor.getColumnIndex("ARLevel")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("LexileMeasure"))) {
                        bookVo.setLexileMeasure(cursor.getString(cursor.getColumnIndex("LexileMeasure")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("showFolio"))) {
                        bookVo.setShowFolio(cursor.getInt(cursor.getColumnIndex("showFolio"))>0);
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("InterestLevel"))) {
                        bookVo.setInterestLevel(cursor.getString(cursor.getColumnIndex("InterestLevel")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("PublisherName"))) {
                        bookVo.setPublisherName(cursor.getString(cursor.getColumnIndex("PublisherName")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("metaDataPages"))) {
                        bookVo.setMetaDataPages(cursor.getString(cursor.getColumnIndex("metaDataPages")));
                    }

                    setClassData(cursor, bookVo);
                    ibooks.add(bookVo);
                } while (cursor.moveToNext());
            }
            /* Categories of the user's books */
            Hashtable<Integer, Integer> bookNcategoryMapping = new Hashtable<Integer, Integer>();
            Hashtable<Integer, String> categoryIdNameMapping = new Hashtable<Integer, String>();
            // Categories are filtered by Categories.UserID, not through UsersAndBooksMapping.
            query = "SELECT Books.BookId,Categories.CategoryID,Categories.CategoryName FROM CategoriesAndBooksMapping INNER JOIN Categories ON (CategoriesAndBooksMapping.CategoryID=Categories.CategoryID) INNER JOIN Books ON (CategoriesAndBooksMapping.BookId=Books.BookId) WHERE Categories.UserID="
                    + userID;

            cursor = sqliteDataBase.rawQuery(query, null);
            if (cursor.moveToNext()) {
                do {
                    // Book and category IDs are parsed as int. An ID outside the int range throws,
                    // which skips category assignment for every book, but the list built above is
                    // still returned.
                    bookNcategoryMapping.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("BookId"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))));
                    if (!categoryIdNameMapping.containsKey(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))))) {
                        categoryIdNameMapping.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))), cursor.getString(cursor.getColumnIndex("CategoryName")));
                    }
                } while (cursor.moveToNext());
            }
            for (IBook book : ibooks) {
                // The book ID is narrowed to int so it matches the int keys built above.
                Integer temp = bookNcategoryMapping.get(Long.valueOf(book.getBookID()).intValue());
                if (temp != null) {
                    String catName = categoryIdNameMapping.get(temp);
                    // Only positive category IDs are applied. Otherwise the book keeps the
                    // category 0 it was given earlier.
                    if (temp != null && temp > 0) {
                        book.setCategoryID(temp.longValue());
                        book.setCategoryName(catName);
                    }
                }
            }

        } catch(Exception e){
            e.printStackTrace();
        }finally
        {
            closeDatabase();
        }
        return ibooks;
    }
    /**
     * @param iterator iterates over category names and the books of each category
     * @param userId is the user for which all categories are provided
     */
    public void updateOrAddCategories(Iterator<Map.Entry<String, ArrayList<IBook>>> iterator,long userId ) {
        SQLiteDatabase sqliteDataBase = this.openDatabase();
        try {
            sqliteDataBase.beginTransaction();
            SQLiteStatement sqLiteStatementInsertCategory = sqliteDataBase.compileStatement("INSERT INTO Categories (CategoryName,UserID) VALUES(?, ?)");
            SQLiteStatement sqLiteStatementInsertCategoryBookMapping = sqliteDataBase.compileStatement("INSERT INTO CategoriesAndBooksMapping (CategoryID,BookId) VALUES(?, ?)");
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<IBook>> item = iterator.next();
                StringBuilder categoryName = new StringBuilder(item.getKey());
                // The lookup uses the same handle inside the transaction, so a category inserted
                // earlier in this loop is found again. Keys that differ only in letter case
                // resolve to the same category.
                long categoryID = isUserCategoryExistNew(sqliteDataBase,userId,categoryName.toString());
                if(categoryID == -1L){
                    sqLiteStatementInsertCategory.bindString(1, categoryName.toString());
                    sqLiteStatementInsertCategory.bindLong(2, userId);
                    // The row ID returned by the insert is used as the category ID for the mapping
                    // rows below.
                    categoryID = sqLiteStatementInsertCategory.executeInsert();
                    // Bindings are cleared so the compiled statement can be reused on the next
                    // entry.
                    sqLiteStatementInsertCategory.clearBindings();
                }
                for (IBook book : item.getValue()) {
                    sqLiteStatementInsertCategoryBookMapping.bindLong(1, categoryID);
                    sqLiteStatementInsertCategoryBookMapping.bindLong(2, book.getBookID());
                    book.setCategoryID(categoryID);
                    sqLiteStatementInsertCategoryBookMapping.execute();
                    // The mapping statement is reused for every book, so its bindings are reset
                    // after each execute.
                    sqLiteStatementInsertCategoryBookMapping.clearBindings();
                }
            }
            sqliteDataBase.setTransactionSuccessful();
            sqliteDataBase.endTransaction();
            sqLiteStatementInsertCategory.close();
            sqLiteStatementInsertCategoryBookMapping.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally
        {
            this.closeDatabase();
        }
    }


    /**
     * Returns the category ID for this user and name, compared case-insensitively. It returns -1
     * when there is no match or when the query fails, and callers treat -1 as "insert a new
     * category".
     */
    public long isUserCategoryExistNew(final SQLiteDatabase sqLiteDatabase, long userid, String categoryName) {
        Cursor cursor = null;
        long categoryId = -1L;
        try {
            // SQLite's UPPER folds only ASCII letters, so names differing only in the case of
            // non-ASCII letters count as different categories.
            String query = "SELECT * FROM Categories WHERE UserID="+userid+" AND UPPER(CategoryName) = UPPER(?);";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(categoryName)});
            if (cursor.moveToFirst())
            {
                // The ID is read as int and widened to long. Only the first matching row is used.
                categoryId = cursor.getInt(cursor.getColumnIndex("CategoryID"));
            }
        }
        catch (Exception e) {
            return categoryId;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return categoryId;
    }

}
