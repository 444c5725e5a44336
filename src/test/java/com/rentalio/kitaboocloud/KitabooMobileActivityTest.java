/*
 * Drives the phone shelf through Robolectric against the local test server. Before each test the
 * server is reset, the first test user is signed in, and the shelf is opened through the splash
 * screen until its four books are listed. The tests then act on the shelf's views (list rows,
 * drawer, search box, pull-to-refresh). They check what the list adapter shows and what the local
 * database and book folders hold. The service root and the shelf opened last are static, shared
 * state, so a test that changes the root restores it, and a test that reopens the shelf closes the
 * old one first.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.KitabooHelpScreenActivity;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;
import com.rentalio.services.constants.ServiceConstants;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The phone shelf, as the splash screen opens it for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class KitabooMobileActivityTest {

    /**
     * One local server serves every test in the class; the reset rule is an instance field, so
     * JUnit applies it around each test.
     */
    @ClassRule
    public static final LocalServer SERVER = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Reassigned whenever a test reopens the shelf, because views found on a closed activity no
     * longer reflect what is shown.
     */
    private Activity mShelf;
    private ListView mList;

    @Before
    public void openAliceShelf() throws Exception {
        // Returns the server to its first state, so book lists changed by an earlier test do not
        // carry over.
        LocalServer.call("POST", "test/reset");
        SignedInShelf.signIn("alice", "alice-pass1");
        mShelf = SignedInShelf.openShelf();
        // The splash must route a signed-in user to the phone shelf; any other shelf kind fails
        // here.
        assertTrue(mShelf instanceof KitabooMobileActivity);
        mList = mShelf.findViewById(R.id.mobile_listView);
        // Books load asynchronously; waitFor idles the main looper in 20 ms steps and fails after
        // 500 tries, about 10 s.
        SignedInShelf.waitFor(() -> mList.getAdapter().getCount() == 4);
    }

    /**
     * Reads titles in adapter order, so the result reflects whatever category or search filter the
     * shelf currently applies.
     */
    private List<String> titles() {
        ListAdapter adapter = mList.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(((IBook) adapter.getItem(i)).getBookTitle());
        return titles;
    }

    /**
     * Lists the books the local database holds for the signed-in user, independent of what the
     * list shows, to check offline storage and removal.
     */
    private List<Long> storedBookIds() {
        List<Long> ids = new ArrayList<>();
        long userId = UserController.getInstance(mShelf).getUserVO().getUserID();
        for (IBook book : DBController.getInstance(mShelf).getManager().getAllBooksByUserID(userId))
            ids.add(book.getBookID());
        return ids;
    }

    @Test
    public void showsTheBooksWithThumbnailsAndKeepsThemForOffline() throws Exception {
        assertEquals(List.of("Garden Science", "River Stories", "Short Tales", "Water Cycle Video"), titles());
        View firstRow = mList.getChildAt(0);
        assertEquals("Garden Science", ((TextView) firstRow.findViewById(R.id.txtBookTitle)).getText().toString());
        ImageView thumb = firstRow.findViewById(R.id.bookThumbImage);
        // The row starts with the placeholder drawable and gets its bitmap later, so the test
        // waits until the drawable no longer comes from that resource.
        SignedInShelf.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        assertNotEquals(R.drawable.placeholder, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        // All four books are written to the database on the first load; the offline start below
        // depends on them.
        assertEquals(List.of(101L, 102L, 103L, 104L), storedBookIds());

        // Offline (the server cannot be reached), the next start shows the books stored before.
        SignedInShelf.closeShelf();
        ServiceConstants.SERVICE_SERVER_ROOT = "http://127.0.0.1:9/";
        try {
            mShelf = SignedInShelf.openShelf();
            mList = mShelf.findViewById(R.id.mobile_listView);
            SignedInShelf.waitFor(() -> mList.getAdapter().getCount() == 4);
            assertEquals(List.of("Garden Science", "River Stories", "Short Tales", "Water Cycle Video"), titles());
        } finally {
            // The root is static, so it is restored even when an assertion fails, or every later
            // test would talk to an unreachable server.
            ServiceConstants.SERVICE_SERVER_ROOT = LocalServer.ROOT;
        }
    }

    @Test
    public void pullToRefreshDropsAnExpiredRentalFromShelfDatabaseAndStorage() throws Exception {
        IBook video = (IBook) mList.getAdapter().getItem(3);
        // Creates a folder for book 104 so its removal can be seen; mkdirs returns true only when
        // it creates the folder, so the assert also shows none existed before.
        File folder = new File(com.rentalio.kitaboo.constants.utils.Utils.getBookFolderPathCompat("104", video.getBookISBN()));
        assertTrue(new File(folder, "assets").mkdirs());
        // From now on the server lists only books 101 to 103 for the user, which makes 104 an
        // expired rental on the next refresh.
        LocalServer.call("POST", "test/user?userName=alice&books=101,102,103");

        SwipeRefreshLayout pull = mShelf.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // Checked right after the call, before any idling, because the reload itself runs later.
        assertTrue(pull.isRefreshing());
        SignedInShelf.waitFor(() -> mList.getAdapter().getCount() == 3);

        assertEquals(List.of("Garden Science", "River Stories", "Short Tales"), titles());
        assertFalse(pull.isRefreshing());
        assertEquals(List.of(101L, 102L, 103L), storedBookIds());
        assertFalse("the expired book's files are still there", folder.exists());
    }

    @Test
    public void drawerListsCategoriesAndShowsTheChosenOne() throws Exception {
        ListView drawer = mShelf.findViewById(R.id.listCategories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            names.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.categoryName)).getText().toString());
        // Two fixed entries come first, then the categories; below, position 2 is Science and
        // position 1 is Downloaded.
        assertEquals(List.of("All books", "Downloaded", "Science", "Stories"), names);

        drawer.performItemClick(drawer.getChildAt(2), 2, 0);
        assertEquals(List.of("Garden Science", "Water Cycle Video"), titles());
        assertEquals("Science", ((TextView) mShelf.findViewById(R.id.categoryLabel)).getText().toString());

        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        // No book has been downloaded, so the Downloaded entry empties the list and shows its own
        // message instead.
        assertEquals(List.of(), titles());
        assertEquals(mShelf.getString(R.string.no_downloaded_books),
                ((TextView) mShelf.findViewById(R.id.txtViewNothingToDownloadMobile)).getText().toString());
    }

    @Test
    public void searchShowsMatchingBooksAndClosingItShowsAllAgain() throws Exception {
        Button search = mShelf.findViewById(R.id.mobileimgserach);
        BookshelfEditSerach box = mShelf.findViewById(R.id.mobileedtserachtext);
        // The same button opens the search box here and closes it again below.
        search.performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setText("stories");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("River Stories", "Short Tales"), titles());

        search.performClick();
        // Closing search reloads the full list, which is not immediate, hence the wait.
        SignedInShelf.waitFor(() -> mList.getAdapter().getCount() == 4);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(4, titles().size());
    }

    @Test
    public void helpOverlayShowsOnlyOnce() throws Exception {
        // Opening the shelf in setup started the help screen; this reads that queued start.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KitabooHelpScreenActivity.class.getName(), help.getComponent().getClassName());
        SignedInShelf.closeShelf();

        mShelf = SignedInShelf.openShelf();
        mList = mShelf.findViewById(R.id.mobile_listView);
        SignedInShelf.waitFor(() -> mList.getAdapter().getCount() == 4);
        // After the first showing, a second opening of the shelf starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void settingsAreStoredAndTheClientLogoShown() throws Exception {
        long userId = UserController.getInstance(mShelf).getUserVO().getUserID();
        // The cached logo's path is built from the book root, the cache folder, the logo prefix
        // and the user ID, so each user gets a separate file.
        File logo = new File(Constants.ALLBOOKROOTPATH + "thumbnailcache/" + Constants.CLIENT_LOGO_PATH_PREFIX + userId + ".png");
        ImageView shown = mShelf.findViewById(R.id.imglogo);
        SignedInShelf.waitFor(() -> logo.isFile() && shown.getDrawable() instanceof BitmapDrawable
                && shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.logo);
        assertTrue(logo.isFile());
        // The logo must end at or left of the toolbar buttons, so the two do not overlap.
        assertTrue(shown.getRight() <= mShelf.findViewById(R.id.shelfToolbarButtons).getLeft());
        assertTrue(UserController.getInstance(mShelf).getUserSettings().getBookshelfClientLogoUrl().endsWith("files/logo.png"));
        assertTrue(UserController.getInstance(mShelf).getUserSettings().ismBookDownloadSizePopup());
        assertFalse(DBController.getInstance(mShelf).getManager().isOldBookshelf(userId));
    }

    @Test
    public void searchMatchingOneBookOfACollectionLeavesTheShelfsCollectionWhole() throws Exception {
        SignedInShelf.closeShelf();
        // A second user whose shelf has a book in two collections; open waits until book views
        // appear and then clears any queued screen starts.
        mShelf = SignedInShelf.open("erin", "erin-pass1", KitabooMobileActivity.class);
        mList = mShelf.findViewById(R.id.mobile_listView);
        mShelf.findViewById(R.id.mobileimgserach).performClick();
        BookshelfEditSerach box = mShelf.findViewById(R.id.mobileedtserachtext);
        box.setText("meadow");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search result's entry lists only the one collection that matched.
        assertEquals(1, ((IBook) mList.getAdapter().getItem(0)).getBookCollections().size());

        // "All books" in the drawer shows the shelf's own entries, without reloading them
        ListView drawer = mShelf.findViewById(R.id.listCategories);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        // The shelf's own entry must still list both collections, so the narrowing done for search
        // must not change the entries the shelf keeps.
        assertEquals(2, ((IBook) mList.getAdapter().getItem(0)).getBookCollections().size());
    }

    @Test
    public void refreshLeavingFewerCategoriesAfterTheLastOneWasChosenShowsAllBooks() throws Exception {
        ListView drawer = mShelf.findViewById(R.id.listCategories);
        // Position 3 is the Stories category, the last one, which holds two books.
        drawer.performItemClick(drawer.getChildAt(3), 3, 0);
        assertEquals(List.of("River Stories", "Short Tales"), titles());
        // Only the two Science books remain, so after the refresh the drawer has fewer entries and
        // position 3 no longer names a category.
        LocalServer.call("POST", "test/user?userName=alice&books=101,104");

        SwipeRefreshLayout pull = mShelf.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        SignedInShelf.waitFor(() -> !pull.isRefreshing());
        // With the chosen position gone, the shelf shows all remaining books rather than an empty
        // or stale list.
        assertEquals(List.of("Garden Science", "Water Cycle Video"), titles());
    }
}
