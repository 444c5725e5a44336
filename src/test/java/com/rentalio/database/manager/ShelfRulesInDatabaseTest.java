/*
 * Tests of shelf rules against the database manager from DBController. The @Before method inserts
 * users 1001 and 1002. books(...) builds minimal UserBookVO rows that insertBooks stores. Each
 * test inserts books, then maps them to users or categories and reads them back through the
 * manager's queries. The tests cover which books count as expired against the server's list,
 * case-insensitive merging of category names per user, collection type surviving a re-insert, and
 * category rename, swap and delete.
 */
package com.rentalio.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules the shelves rest on in the database: rental expiry and the user's categories. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesInDatabaseTest {

    @Rule
    public AppReset reset = new AppReset();
    private IDBManager mDb;

    @Before
    public void twoUsers() {
        mDb = DBController.getInstance(RuntimeEnvironment.getApplication()).getManager();
        for (long id : new long[]{1001, 1002}) {
            UserVO user = new UserVO();
            user.setUserID(id);
            mDb.insertUser(user);
        }
    }

    /**
     * Builds one book per id with ISBN "isbn-<id>" and title "Book <id>", the default book type
     * and version "1.0".
     */
    private static ArrayList<IBook> books(long... ids) {
        ArrayList<IBook> books = new ArrayList<>();
        for (long id : ids) {
            UserBookVO book = new UserBookVO();
            book.setBookID(id);
            book.setBookISBN("isbn-" + id);
            book.setBookTitle("Book " + id);
            book.setThumbURI("");
            book.setUpdatedBookVersion("1.0");
            book.setBookType(EBookType.DEFAULT);
            // Calls the setter "set" plus each listed name with an empty string through
            // reflection, so a misspelt name fails only when this helper runs.
            for (String blank : new String[]{"CopyRightYear", "SeriesTitle", "Direction", "Language", "LexileMeasure",
                    "InterestLevel", "PublisherName", "MetaDataPages"})
                ReflectionHelpers.callInstanceMethod(book, "set" + blank, ClassParameter.from(String.class, ""));
            books.add(book);
        }
        return books;
    }

    /**
     * Keeps the list's order, so the assertions below also check the order in which the manager
     * returns books.
     */
    private static List<Long> ids(List<IBook> books) {
        List<Long> ids = new ArrayList<>();
        for (IBook book : books)
            ids.add(book.getBookID());
        return ids;
    }

    @Test
    public void expiryFindsOnlyTheUsersBooksTheServerNoLongerLists() {
        // Book 103 ends up mapped to both users, while 102 belongs to 1001 alone.
        mDb.insertBooks(books(101, 102, 103, 104));
        mDb.insertUserBookMapping(1001, books(101, 102, 103));
        mDb.insertUserBookMapping(1002, books(103, 104));

        mDb.setBookDownloaded(103, 1001, true);
        mDb.setBookDownloaded(103, 1002, true);

        // The server list holds only 101. Of user 1001's books 101, 102 and 103, the unlisted 102
        // and 103 come back in that order.
        ArrayList<IBook> expired = mDb.getAllBooksByUserIDAfterExpiry(1001, books(101));
        assertEquals(Arrays.asList(102L, 103L), ids(expired));
        // Book 102 is held by user 1001 alone and was never marked downloaded, so its count is 0.
        // Book 103 is mapped to and downloaded by both users, so its count is 2.
        assertEquals(0, mDb.getBookMapingCount(102));
        assertEquals("another user still holds its files, so they stay", 2, mDb.getBookMapingCount(103));
        // When the server lists all three books, nothing counts as expired and the result is
        // empty.
        assertEquals(List.of(), ids(mDb.getAllBooksByUserIDAfterExpiry(1001, books(101, 102, 103))));

        // Removing 1001's mappings for the expired books leaves it only 101 and does not touch
        // user 1002's 103 and 104.
        mDb.removeUserBookMapping(1001, expired);
        assertEquals(List.of(101L), ids(mDb.getAllBooksByUserID(1001)));
        assertEquals(Arrays.asList(103L, 104L), ids(mDb.getAllBooksByUserID(1002)));
    }

    @Test
    public void serverCategoryNamesBecomeEachUsersOwnCategoriesIgnoringCase() {
        mDb.insertBooks(books(101, 102, 103));
        // A LinkedHashMap keeps insertion order, so "Science" is handled before "SCIENCE"; the
        // second name is merged into the first and the first spelling is kept.
        Map<String, ArrayList<IBook>> names = new LinkedHashMap<>();
        names.put("Science", books(101));
        names.put("SCIENCE", books(102));
        names.put("Stories", books(103));
        mDb.updateOrAddCategories(names.entrySet().iterator(), 1001);

        ArrayList<IUserCategory> categories = mDb.getCategoriesForUser(1001);
        List<String> categoryNames = new ArrayList<>();
        for (IUserCategory category : categories)
            categoryNames.add(category.getCatagoryName());
        assertEquals(Arrays.asList("Science", "Stories"), categoryNames);
        // Index 0 is Science because the categories come back in the order they were created.
        long science = categories.get(0).getCategoryId();
        // Maps book id to category id for the user; 101 and 102 share Science's id and 103 has
        // Stories' id.
        Hashtable<Long, Long> mapping = mDb.getBooksWithCategory(1001);
        assertEquals(Long.valueOf(science), mapping.get(101L));
        assertEquals(Long.valueOf(science), mapping.get(102L));
        assertEquals(Long.valueOf(categories.get(1).getCategoryId()), mapping.get(103L));

        // A lower-case name for the same user returns the existing Science id rather than a new
        // category.
        assertEquals(science, mDb.insertCategory("science", 1001));
        // Categories are per user: the same name for user 1002 gets its own id, and no books are
        // mapped to it.
        assertNotEquals(science, mDb.insertCategory("Science", 1002));
        assertEquals(0, mDb.getBooksWithCategory(1002).size());
    }

    @Test
    public void storedAndUpdatedBooksKeepTheirCollectionType() {
        ArrayList<IBook> books = books(101);
        books.get(0).setBookAssetType("EPUB");
        books.get(0).setBookCollectionType("series");
        mDb.insertBooks(books);
        mDb.insertUserBookMapping(1001, books);
        assertEquals("series", mDb.getAllBooksByUserID(1001).get(0).getBookCollectionType());

        books.get(0).setBookCollectionType("bundle");
        // Inserting a book with an id that is already stored replaces its collection type instead
        // of keeping "series".
        mDb.insertBooks(books);
        assertEquals("bundle", mDb.getAllBooksByUserID(1001).get(0).getBookCollectionType());
    }

    @Test
    public void categoriesCanBeRenamedSwappedEmptiedAndDeleted() {
        mDb.insertBooks(books(101, 102));
        // insertCategory returns the new category's id, which the mapping, rename and delete calls
        // below take.
        long first = mDb.insertCategory("First", 1001);
        long second = mDb.insertCategory("Second", 1001);
        mDb.insertCategoryBookMapping(first, 101);
        mDb.insertCategoryBookMapping(second, 102);

        mDb.updateCategoryName(first, 1001, "Renamed");
        ArrayList<IUserCategory> categories = mDb.getCategoriesForUser(1001);
        assertEquals("Renamed", categories.get(0).getCatagoryName());
        // The swap exchanges the two categories' positions, so "Second" is listed first
        // afterwards.
        mDb.swapCategories(categories.get(0), categories.get(1), 1001);
        assertEquals("Second", mDb.getCategoriesForUser(1001).get(0).getCatagoryName());

        // Book 101 is unmapped from the first category before that category is deleted. What
        // remains is one category holding one book, 102.
        mDb.deleteBookFromCategoryBookMappingTable(101, 1001, first);
        mDb.deleteCategory(RuntimeEnvironment.getApplication(), first, 1001);
        assertEquals(1, mDb.getCategoriesForUser(1001).size());
        assertEquals(1, mDb.getBooksWithCategory(1001).size());
    }
}
