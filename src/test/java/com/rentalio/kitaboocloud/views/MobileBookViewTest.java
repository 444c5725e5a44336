/*
 * Robolectric tests for downloads started from the phone shelf's book rows. Each test first opens
 * the shelf for a test user and finds rows by title, scrolling the list when a row is not yet
 * bound. A test follows a book through the state held in the row's private mBook field, the alerts
 * it shows, the files under the book root, the database flag and the server's licence list.
 * Covered cases are a plain zip, a licence already held, an interrupted download that resumes, a
 * video tar, and an online video book. The server is reset after each test.
 */
package com.rentalio.kitaboocloud.views;

import static com.rentalio.kitaboocloud.SignedInShelf.answerAlert;
import static com.rentalio.kitaboocloud.SignedInShelf.find;
import static com.rentalio.kitaboocloud.SignedInShelf.idle;
import static com.rentalio.kitaboocloud.SignedInShelf.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.KitabooMobileActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.SignedInShelf;
import com.rentalio.kitaboocloud.YoutubeViewActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Locale;

/** Downloads from the phone shelf's book rows (MobileBookView) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MobileBookViewTest {

    @ClassRule public static final LocalServer SERVER = new LocalServer();
    @Rule public AppReset reset = new AppReset();

    /**
     * Each test sets this first by opening the shelf; every row lookup below searches this
     * activity's views.
     */
    private Activity mShelf;

    /**
     * Clears the licences and cut downloads left on the server by the test that just ran.
     */
    @After
    public void resetServer() throws Exception {
        LocalServer.call("POST", "test/reset");
    }

    /**
     * If the row is not bound yet, selects the last item and lays the list out again at its
     * current size so the lower rows get built, then searches once more.
     */
    private MobileBookView row(String title) {
        MobileBookView row = findRow(title);
        if (row == null) { // scrolled out of sight: the user scrolls down the list
            ListView list = (ListView) mShelf.findViewById(R.id.mobile_listView);
            list.setSelection(list.getCount() - 1);
            // Measuring with EXACTLY at the list's own width and height, then laying it out at its
            // current bounds, binds the rows around the new selection without changing the list's
            // size.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            row = findRow(title);
        }
        if (row == null)
            throw new AssertionError("no row " + title);
        return row;
    }

    /**
     * Returns null instead of failing, so row can try scrolling before it gives up.
     */
    private MobileBookView findRow(String title) {
        for (MobileBookView row : find(mShelf.getWindow().getDecorView(), MobileBookView.class)) {
            if (title.equals(((TextView) row.findViewById(R.id.txtBookTitle)).getText().toString()))
                return row;
        }
        return null;
    }

    /** The book that the row shows. */
    private IBook book(String title) throws Exception {
        // Reads the private mBook field by reflection, so the state checks see the same book
        // object the row updates.
        Field book = MobileBookView.class.getDeclaredField("mBook");
        book.setAccessible(true);
        return (IBook) book.get(row(title));
    }

    /**
     * Searches the current user's books in the database; false means either not downloaded or not
     * stored.
     */
    private static boolean downloadedInDb(long id) {
        long userId = UserController.getInstance(RuntimeEnvironment.getApplication()).getUserVO().getUserID();
        for (IBook book : DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().getAllBooksByUserID(userId)) {
            if (book.getBookID() == id)
                return book.isBookDownloaded();
        }
        return false;
    }

    /**
     * Same extraction as in the collection tests: the bracketed list after the last "licences":
     * key, or the text unchanged when the key is absent.
     */
    private static String licences() throws Exception {
        String state = LocalServer.call("GET", "test/state?userName=alice");
        return state.replaceAll("(?s).*\"licences\": (\\[[^]]*\\]).*", "$1");
    }

    /**
     * The thumbnail is the part of the row that starts a download or opens a book.
     */
    private void tap(String title) {
        row(title).findViewById(R.id.bookThumbImage).performClick();
    }

    /**
     * The assertion after the wait reports both the expected and the actual state when they
     * differ.
     */
    private void waitForState(String title, BookState state) throws Exception {
        IBook book = book(title);
        waitFor(() -> book.getCurrentState() == state);
        assertEquals(state, book.getCurrentState());
    }

    @Test
    public void tapDownloadsWithSizePromptProgressUnpacksAndConsumesLicence() throws Exception {
        mShelf = SignedInShelf.open("alice", "alice-pass1", KitabooMobileActivity.class);
        tap("Garden Science");
        // The prompt gives the zip's length in MB to four decimals; for example, 2097152 bytes
        // gives 2097152 / 1048576.0 = 2.0000.
        long size = new URL(LocalServer.ROOT + "files/books/101/book.zip").openConnection().getContentLengthLong();
        assertEquals(String.format(Locale.US, "You are on mobile data. This book needs %.4f MB. Download now?", size / 1048576.0),
                answerAlert(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(BookState.NOT_STARTED, book("Garden Science").getCurrentState());

        tap("Garden Science");
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        // Idling after UNZIPPED gives the row time to show 100% before the text is read.
        waitForState("Garden Science", BookState.UNZIPPED);
        idle(300);
        assertEquals("100%", ((TextView) row("Garden Science").findViewById(R.id.tvProgress)).getText().toString());
        assertTrue(new File(Constants.ALLBOOKROOTPATH, "101/assets/xml-bin/eBook.xml").isFile());
        // Once unpacked, the book folder holds eBook.xml and the downloaded zip has been removed.
        assertFalse(new File(Constants.ALLBOOKROOTPATH, "101.zip").exists());
        assertEquals("[101]", licences());
        assertTrue(downloadedInDb(101));
    }

    @Test
    public void licenceAnswer911MarksBookDownloaded() throws Exception {
        mShelf = SignedInShelf.open("alice", "alice-pass1", KitabooMobileActivity.class);
        // Consumes the licence for book 102 through the service adapter before the download, so
        // the licence call made during the download finds it already taken.
        final boolean[] held = new boolean[1];
        KitabooServiceAPI.getObject().getServiceAdapter().bookLicenceConsumed(
                UserController.getInstance(mShelf).getUserVO().getToken(), 102, "ANDROID", new IServiceResponseListener() {
                    public void requestCompleted(IServiceResponse response) { held[0] = true; }
                    public void requestErrorOccured(ServiceException e) { }
                });
        waitFor(() -> held[0]);

        tap("River Stories");
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        // With that answer the book ends in DOWNLOADED rather than UNZIPPED, yet it is still
        // marked downloaded, and the server lists 102 only once.
        waitForState("River Stories", BookState.DOWNLOADED);
        assertTrue(book("River Stories").isBookDownloaded());
        idle(300);
        assertTrue(downloadedInDb(102));
        assertEquals("[102]", licences());
    }

    @Test
    public void interruptedDownloadShowsErrorUsesNoLicenceAndResumesOnTap() throws Exception {
        mShelf = SignedInShelf.open("alice", "alice-pass1", KitabooMobileActivity.class);
        // Makes the server cut the next download of book 101 partway through.
        LocalServer.call("POST", "test/cutDownload?bookID=101");
        tap("Garden Science");
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        waitForState("Garden Science", BookState.DOWNLOAD_ERROR);
        assertEquals("The download was interrupted. Tap the book to resume.", answerAlert(AlertDialog.BUTTON_POSITIVE));
        // The partial zip stays on disk for the resume, and no licence may be consumed for a
        // download that failed.
        long partial = new File(Constants.ALLBOOKROOTPATH, "101.zip").length();
        assertTrue(partial > 0);
        assertFalse(book("Garden Science").isBookDownloaded());
        assertEquals("[]", licences());

        // Tapping again must resume from the partial zip and end unpacked, and only then consume
        // the licence.
        tap("Garden Science");
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        waitForState("Garden Science", BookState.UNZIPPED);
        assertTrue(new File(Constants.ALLBOOKROOTPATH, "101/assets/xml-bin/eBook.xml").isFile());
        assertEquals("[101]", licences());
    }

    @Test
    public void videoBookDownloadsItsTarAndPlaysInTheVideoPlayer() throws Exception {
        mShelf = SignedInShelf.open("alice", "alice-pass1", KitabooMobileActivity.class);
        tap("Water Cycle Video");
        // Video books say "This video needs" in their size prompt instead of naming a book.
        assertTrue(answerAlert(AlertDialog.BUTTON_POSITIVE).contains("This video needs"));
        waitForState("Water Cycle Video", BookState.UNZIPPED);
        // The tar is removed after unpacking, as the zip is for ordinary books.
        assertFalse(new File(Constants.ALLBOOKROOTPATH, "104.tar").exists());
        assertEquals("[104]", licences());

        tap("Water Cycle Video");
        // Once unpacked, a second tap opens the video player with the path of the unpacked video
        // file and isBookshelfLaunch set.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LinkVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(Constants.ALLBOOKROOTPATH, "104/water-cycle.mp4").getAbsolutePath(),
                new File(player.getStringExtra("videopath")).getAbsolutePath());
        assertTrue(player.getBooleanExtra("isBookshelfLaunch", false));
        ScreenWalker.open(player);
    }

    @Test
    public void onlineYoutubeBookOpensTheYoutubeScreen() throws Exception {
        mShelf = SignedInShelf.open("dave", "dave-pass1", KitabooMobileActivity.class);
        // The online video book starts its screen straight from the tap, with VideoID and bookID
        // 105 in the intent, and no download prompt comes first.
        tap("Cloud Shapes Online");
        Intent youtube = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YoutubeViewActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("cloudShapes1", youtube.getStringExtra("VideoID"));
        assertEquals(105, youtube.getLongExtra("bookID", 0));
        ScreenWalker.open(youtube);
    }
}
