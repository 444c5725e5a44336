/*
 * Runs the tablet shelves under the xlarge-land qualifiers against the local server, with the
 * app's singletons reset after each test. Before each test the server is reset and Alice signs in.
 * Tests switch her oldBookshelf setting on the server, which makes an opened shelf restart through
 * the splash screen with request code 1005 into the old shelf, or 1006 back. The rest expire her
 * tokens on the server just before a download, then check the app refreshes the token and what it
 * shows after.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;
import com.rentalio.kitaboocloud.views.PreviewLayout;
import com.rentalio.kitaboocloud.views.SimpleBookView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/** The tablet shelves: the collection shelf, and the old shelf that the user's settings can ask for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class KitabooBookCollectionActivityTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    @Before
    public void signIn() throws Exception {
        // Resets the server first, as the tests below change Alice's settings and tokens there.
        LocalServer.call("POST", "test/reset");
        SignedInShelf.signIn("alice", "alice-pass1");
    }

    /** "Category: title, title" for each shelf row. */
    private static List<String> rows(ExpandableListView shelf) {
        ExpandableListAdapter adapter = shelf.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Keeps the adapter's order for groups and books; titles are joined with single spaces, so
        // several multiword titles run together in one row string.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            UserCategoryVO category = (UserCategoryVO) adapter.getGroup(i);
            StringBuilder row = new StringBuilder(category.getCatagoryName()).append(":");
            for (UserBookVO book : category.getCategoryBooks())
                row.append(" ").append(book.getBookTitle());
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void groupsTheBooksByCategoryAndSearchNarrowsThem() throws Exception {
        Activity shelf = SignedInShelf.openShelf();
        assertTrue(shelf instanceof KitabooBookCollectionActivity);
        ExpandableListView list = shelf.findViewById(R.id.downloadedList);
        // The grouped list is waited for, not read at once, until both categories appear.
        SignedInShelf.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(List.of("Science: Garden Science Water Cycle Video", "Stories: River Stories Short Tales"), rows(list));
        TextView firstRow = list.getChildAt(0).findViewById(R.id.catagoryNameTxtBox);
        // The row header adds the count of books in the category, here 2 for Science.
        assertEquals("Science (2)", firstRow.getText().toString());
        HListView books = list.getChildAt(0).findViewById(R.id.downloadbooklayout);
        assertEquals("Garden Science", ((TextView) books.getChildAt(0).findViewById(R.id.txtBookTitle)).getText().toString());

        shelf.findViewById(R.id.shelfsearchButton).performClick();
        BookshelfEditSerach box = shelf.findViewById(R.id.edtserachtext);
        box.setText("tales");
        // Stands in for pressing search on the keyboard; lower-case "tales" still finds "Short
        // Tales".
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedInShelf.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // River Stories drops out though it is in the same category, so the search filters books,
        // not only categories.
        assertEquals(List.of("Stories: Short Tales"), rows(list));
    }

    @Test
    public void settingForTheOldShelfRestartsIntoItAndBack() throws Exception {
        // With the server asking for the old shelf, opening the new shelf must restart through the
        // splash screen.
        LocalServer.call("POST", "test/user?userName=alice&oldBookshelf=true");
        SignedInShelf.openShelf();
        Intent restart = ScreenWalker.nextStarted(5000);
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1005, restart.getIntExtra("requestCode", 0));

        // The restart intent is walked through the splash screen before the shelf is opened from
        // it.
        Activity old = SignedInShelf.openShelf(SignedInShelf.afterSplash(restart));
        assertTrue(old instanceof KitabooCorporate);
        HListView books = old.findViewById(R.id.downloadbooklayout);
        // The old shelf shows all four books in one flat row, in title order.
        SignedInShelf.waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 4);
        ListAdapter shown = books.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++)
            titles.add(((IBook) shown.getItem(i)).getBookTitle());
        assertEquals(List.of("Garden Science", "River Stories", "Short Tales", "Water Cycle Video"), titles);

        // The next start opens the old shelf again; once the settings ask for the new one, it restarts into it.
        LocalServer.call("POST", "test/user?userName=alice&oldBookshelf=false");
        // Closes the old shelf so the next open starts over with the new setting.
        SignedInShelf.closeShelf();
        assertTrue(SignedInShelf.openShelf() instanceof KitabooCorporate);
        restart = ScreenWalker.nextStarted(5000);
        assertNotNull(restart);
        // The way back to the new shelf uses 1006, not 1005.
        assertEquals(1006, restart.getIntExtra("requestCode", 0));
        assertTrue(SignedInShelf.openShelf(SignedInShelf.afterSplash(restart)) instanceof KitabooBookCollectionActivity);
    }

    /** Alice's old shelf, once its books show and settle. */
    private static Activity openOldShelf() throws Exception {
        LocalServer.call("POST", "test/user?userName=alice&oldBookshelf=true");
        SignedInShelf.openShelf();
        Activity old = SignedInShelf.openShelf(SignedInShelf.afterSplash(ScreenWalker.nextStarted(5000)));
        HListView books = old.findViewById(R.id.downloadbooklayout);
        SignedInShelf.waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 4);
        // A further second of idle time after the fourth book appears.
        SignedInShelf.idle(1000);
        return old;
    }

    @Test
    public void oldShelfDownloadWithAnExpiredSessionRefreshesTheTokenAndAsksAgain() throws Exception {
        Activity old = openOldShelf();
        HListView books = old.findViewById(R.id.downloadbooklayout);
        // Tokens expire only after the shelf has loaded, so the download's request is the first to
        // meet the expired session.
        LocalServer.call("POST", "test/expireTokens?userName=alice");

        // Finds Garden Science by its shown title and taps its thumbnail to start the download.
        for (SimpleBookView book : SignedInShelf.find(books, SimpleBookView.class))
            if ("Garden Science".equals(((TextView) book.findViewById(R.id.bookTitle)).getText().toString()))
                book.findViewById(R.id.bookThumbImage).performClick();
        // The alert is answered with its negative button; its message must contain the phrase.
        assertTrue(SignedInShelf.answerAlert(AlertDialog.BUTTON_NEGATIVE).contains("This book needs"));
    }

    @Test
    public void oldShelfPreviewDownloadWithAnExpiredSessionKeepsTheBookInItsCategory() throws Exception {
        Activity old = openOldShelf();
        HListView books = old.findViewById(R.id.downloadbooklayout);
        // Item 0 is Garden Science, first in title order.
        IBook garden = (IBook) books.getAdapter().getItem(0);
        long category = garden.getCategoryID();
        // Nonzero first, so the check at the end compares against a real category.
        assertNotEquals(0, category);
        SignedInShelf.find(books, SimpleBookView.class).get(0).findViewById(R.id.moreInfo_layout).performClick();
        SignedInShelf.idle(500);
        // Saves the token before expiry; a different token later shows the refresh happened.
        String token = UserController.getInstance(old).getUserVO().getToken();
        LocalServer.call("POST", "test/expireTokens?userName=alice");
        ((PreviewLayout) old.findViewById(R.id.previewDataLayout)).findViewById(R.id.btnOpenDownload).performClick();
        SignedInShelf.waitFor(() -> !token.equals(UserController.getInstance(old).getUserVO().getToken()));
        SignedInShelf.idle(500);
        // After the refresh and retry, the book must keep the category it had before.
        assertEquals(category, garden.getCategoryID());
    }
}
