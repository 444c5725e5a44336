/*
 * Drives the reader activities under Robolectric against a local server, opening book 101 as the
 * shelf would through ShelfBook.downloadAndOpen and then checking what the user sees and what
 * lands in the database. Each test starts from the intent that method builds, opens it with
 * ScreenWalker, acts through clicks or synthesized touches, and flushes the main looper after each
 * action so posted work has run before the asserts. The server rule wraps the whole class while
 * AppReset wraps every single test.
 */
package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.bookreader.views.link.LinkWebViewPlayer;
import com.rentalio.bookreader.views.toc.TOCMainView;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KitabooMobilePlayerTest {

    /**
     * A class rule, so one server serves every test in the class.
     */
    @ClassRule
    public static final LocalServer SERVER = new LocalServer();
    /**
     * Applied around each test, unlike the class-wide server.
     */
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Reads the page counter text, shaped "current / total" as the asserts compare it, e.g. "4 /
     * 6".
     */
    private static String pageShown(Activity reader) {
        return ((TextView) reader.findViewById(R.id.txtPageNumber)).getText().toString();
    }

    /**
     * Idling the main looper runs whatever the click posted, so a page turn or a started screen is
     * in place before the next assert.
     */
    private static void click(Activity reader, int id) {
        reader.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id of the user signed in by downloadAndOpen; the database calls below are keyed by it.
     */
    private static long userID() {
        return UserController.getInstance(RuntimeEnvironment.getApplication()).getUserVO().getUserID();
    }

    /** Taps the first link of the type on the page shown, as a finger would. */
    private static void tapLink(Activity reader, LinkVO.LinkType type) {
        // Walks the link layer's children in order and taps only the first whose link type
        // matches; every child is cast to LinkView, so the layer must hold nothing else.
        ViewGroup links = reader.findViewById(R.id.linkLayer);
        for (int i = 0; i < links.getChildCount(); i++) {
            LinkView link = (LinkView) links.getChildAt(i);
            if (link.getData().getType() == type) {
                // Down and up share the down time, the up 50 ms later, both at (1, 1) inside the
                // link, which reads as a short tap rather than a press or a drag.
                long now = SystemClock.uptimeMillis();
                link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
                // Advancing the main looper clock by a second lets delayed tap handling run before
                // the test checks what opened.
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                return;
            }
        }
        // Reached only when no child had the type, so a page without such a link fails the test.
        throw new AssertionError("no " + type + " link on the page");
    }

    @Test
    public void opensAtTheLastVisitedPageWithItsImage() throws Exception {
        // The intent is built first so the book is downloaded and the user known; page 4 is stored
        // before the reader opens so that opening picks it up instead of page 1.
        Intent intent = ShelfBook.downloadAndOpen(KitabooMobilePlayer.class);
        DBController.getInstance(RuntimeEnvironment.getApplication()).getManager()
                .setLastVisitedPageID(4, (int) userID(), (int) ShelfBook.BOOK_ID);
        Activity reader = ScreenWalker.open(intent);

        // Page 4 of 6 shows with its image loaded and the placeholder hidden.
        assertEquals("4 / 6", pageShown(reader));
        assertEquals("Garden Science", ((TextView) reader.findViewById(R.id.txtReaderTitle)).getText().toString());
        assertEquals(View.GONE, reader.findViewById(R.id.pagePlaceholder).getVisibility());
        assertNotNull(((android.widget.ImageView) reader.findViewById(R.id.pageImage)).getDrawable());
        // alice reads the book in a class: the sync reads this flag
        assertTrue(intent.getBooleanExtra("classAssociated", false));
        // Opening also records the class flag in shared preferences under this key, spelled as the
        // code reads it.
        assertTrue(Utils.getSharedPreferenceBooleanValue(reader, "isClassAsscocoated", false));
    }

    @Test
    public void turnsPagesAndReturnsToTheShelfAtThePageLeft() throws Exception {
        Intent intent = ShelfBook.downloadAndOpen(KitabooMobilePlayer.class);
        Activity reader = ScreenWalker.open(intent);
        // A fresh book opens at page 1, where there is no previous page, so that button is
        // disabled.
        assertEquals("1 / 6", pageShown(reader));
        assertFalse(reader.findViewById(R.id.btnPrevPage).isEnabled());
        // Two forward turns and one back leave the reader on page 2: 1 to 2 to 3, then back to 2.
        click(reader, R.id.btnNextPage);
        click(reader, R.id.btnNextPage);
        assertEquals("3 / 6", pageShown(reader));
        click(reader, R.id.btnPrevPage);
        assertEquals("2 / 6", pageShown(reader));

        // Leaving through the back button finishes with RESULT_OK and keeps the page left.
        click(reader, R.id.btnReaderBack);
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // the shelves' common launcher sends the folder of all books and no chapter access
        intent.putExtra("rootPath", Constants.ALLBOOKROOTPATH).removeExtra("chapteraccess");
        // Reopening with the all-books root path and without chapter access still resumes at page
        // 2, so the saved page does not depend on those extras.
        assertEquals("2 / 6", pageShown(ScreenWalker.open(intent)));
    }

    @Test
    public void phoneContentsChoiceOpensItsPageOrItsFirstChildsPage() throws Exception {
        Activity reader = ScreenWalker.open(ShelfBook.downloadAndOpen(KitabooMobilePlayer.class));
        // On a phone the contents button starts TOCActivity as its own screen rather than a panel.
        click(reader, R.id.btnReaderContents);
        Intent contents = shadowOf(reader).getNextStartedActivity();
        assertEquals(TOCActivity.class.getName(), contents.getComponent().getClassName());

        // "Unit 2: Water" has no page of its own: its first child, chapter 3, starts on page 5
        Activity toc = ScreenWalker.open(contents);
        // The top-level rows are the two units; the second is clicked directly.
        ViewGroup rows = toc.findViewById(R.id.expandListContainer);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        // Choosing an entry finishes the contents screen and moves the reader that opened it.
        assertTrue(toc.isFinishing());
        assertEquals("5 / 6", pageShown(reader));

        // open unit 1 and choose "Chapter 2: Leaves" (page 3)
        toc = ScreenWalker.open(contents);
        // Clicking wrapParent expands unit 1; its child at index 1 is then the chapter list, whose
        // second entry is chapter 2.
        ViewGroup unit1 = (ViewGroup) ((ViewGroup) toc.findViewById(R.id.expandListContainer)).getChildAt(0);
        unit1.findViewById(R.id.wrapParent).performClick();
        ViewGroup chapters = (ViewGroup) unit1.getChildAt(1);
        assertEquals(2, chapters.getChildCount());
        chapters.getChildAt(1).performClick();
        assertTrue(toc.isFinishing());
        assertEquals("3 / 6", pageShown(reader));
    }

    @Test
    public void tabletContentsPanelChoiceOpensItsPage() throws Exception {
        // The enterprise reader shows the contents inside readerPanel instead of starting a new
        // screen.
        Activity reader = ScreenWalker.open(ShelfBook.downloadAndOpen(KitabooEnterpriseReader.class));
        click(reader, R.id.btnReaderContents);
        ViewGroup panel = reader.findViewById(R.id.readerPanel);
        assertTrue(panel.getChildAt(0) instanceof TOCMainView);
        // Idle again so the panel has finished building its lists before they are searched.
        shadowOf(Looper.getMainLooper()).idle();

        // the first unit opens by itself; its second chapter is "Chapter 2: Leaves" (page 3)
        ListView chapters = (ListView) ((ViewGroup) ((ViewGroup) panel.findViewById(R.id.mainScrollView)).getChildAt(0)).getChildAt(1);
        // Clicks list position 1 with no view; once the page changes the panel is hidden.
        chapters.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 / 6", pageShown(reader));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void bookmarkAddedShowsInTheListAndIsGoneWhenRemoved() throws Exception {
        Activity reader = ScreenWalker.open(ShelfBook.downloadAndOpen(KitabooMobilePlayer.class));
        // Bookmarking page 3 switches the toggle's label to the remove text.
        click(reader, R.id.btnNextPage);
        click(reader, R.id.btnNextPage);
        click(reader, R.id.bookmarkToggle);
        TextView toggle = reader.findViewById(R.id.bookmarkIcon);
        assertEquals(reader.getString(R.string.reader_remove_bookmark), toggle.getText().toString());

        // Stepping back to page 2 first shows that a bookmark entry jumps to its own page, not the
        // current one.
        click(reader, R.id.btnPrevPage);
        click(reader, R.id.btnReaderBookmarks);
        ListView chaptersList = reader.findViewById(R.id.lstchapter);
        // The bookmark screen lists the book's two chapters, the second named "Leaves", and the
        // one bookmark.
        assertEquals(2, chaptersList.getAdapter().getCount());
        assertEquals("Leaves", ((com.rentalio.database.datamodel.UserChapterVO) chaptersList.getAdapter().getItem(1)).getChapterName());
        ListView bookmarks = reader.findViewById(R.id.bookmarkList);
        assertEquals(1, bookmarks.getAdapter().getCount());
        bookmarks.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 / 6", pageShown(reader));

        // Toggling again on page 3 removes it: the list empties and the empty view shows.
        click(reader, R.id.bookmarkToggle);
        assertEquals(reader.getString(R.string.reader_add_bookmark), toggle.getText().toString());
        click(reader, R.id.btnReaderBookmarks);
        assertEquals(0, ((ListView) reader.findViewById(R.id.bookmarkList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bookmarkEmpty).getVisibility());
    }

    @Test
    public void removingABookmarkTheServerHoldsSendsItsDeletion() throws Exception {
        Activity reader = ScreenWalker.open(ShelfBook.downloadAndOpen(KitabooMobilePlayer.class));
        // Bookmarks page 1, then reads back its local id from the rows prepared for upload.
        click(reader, R.id.bookmarkToggle);
        IDBManager db = DBController.getInstance(reader).getManager();
        String localID = db.getAllBookmarksForUGC(reader, userID(), ShelfBook.BOOK_ID).getJSONObject(0).getString("localId");
        // the sync stored the server's id for it
        db.updateServerIDForUGCData(reader, "4", localID, "900", Utils.getDateTime(), ShelfBook.BOOK_ID);

        // Removing a bookmark the server already holds keeps one upload row with the server id 900
        // and status DELETE, so the deletion can be sent.
        click(reader, R.id.bookmarkToggle);
        assertEquals(reader.getString(R.string.reader_add_bookmark), ((TextView) reader.findViewById(R.id.bookmarkIcon)).getText().toString());
        JSONArray upload = db.getAllBookmarksForUGC(reader, userID(), ShelfBook.BOOK_ID);
        assertEquals(1, upload.length());
        assertEquals("900", upload.getJSONObject(0).getString("id"));
        assertEquals("DELETE", upload.getJSONObject(0).getString("status"));
    }

    @Test
    public void timeOnEachPageIsTracked() throws Exception {
        // Page 1 is open; its tracking start time is moved back below.
        Activity reader = ScreenWalker.open(ShelfBook.downloadAndOpen(KitabooMobilePlayer.class));
        // the learner has read page 1 for five minutes
        GlobalDataManager.getInstance().getLocalBookData().setStartTimeOnPage(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 300000)));
        // Opening the web link on page 1 is the one resource counted for that page; the link
        // player starts as a separate activity.
        tapLink(reader, LinkVO.LinkType.WEB_ADDRESSES);
        assertEquals(LinkWebViewPlayer.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // Turning the page and then leaving give one tracking row per page visited, page 1 and
        // page 2.
        click(reader, R.id.btnNextPage);
        click(reader, R.id.btnReaderBack);

        ArrayList<PageTrackingVO> rows = DBController.getInstance(reader).getManager()
                .getAnalayticsTrackingPages(reader, userID(), ShelfBook.BOOK_ID);
        assertEquals(2, rows.size());
        assertEquals("1", rows.get(0).getDisplayNum());
        // The start time was set 300000 ms, that is 300 s, in the past, so page 1 has at least 300
        // seconds although the test runs far faster.
        assertTrue(Integer.parseInt(rows.get(0).getTimeSpent()) >= 300);
        assertEquals(1, rows.get(0).getResourcesOpened().size());
        // Page 2 opened nothing.
        assertEquals(0, rows.get(1).getResourcesOpened().size());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
    }
}
