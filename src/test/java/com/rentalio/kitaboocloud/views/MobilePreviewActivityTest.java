/*
 * Drives the phone shelf's book details screen under Robolectric against a local HTTP server.
 * openPreview signs a user in, taps the info area of the matching shelf row and opens the screen
 * that tap started. Each test then checks what the screen shows and which activities it launches.
 * The class rule keeps one server for all tests and the AppReset rule resets app state for each
 * test, while resetServer posts test/reset after every test. Server-side effects are read back
 * through test/state, and tracking data goes in through the reader's tracking endpoint.
 */
package com.rentalio.kitaboocloud.views;

import static com.rentalio.kitaboocloud.SignedInShelf.answerAlert;
import static com.rentalio.kitaboocloud.SignedInShelf.find;
import static com.rentalio.kitaboocloud.SignedInShelf.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.views.analytics.AnalyticsActivity;
import com.rentalio.bookreader.views.link.LinkSlideShowActivity;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboocloud.SignedInShelf;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.KitabooMobileActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.adapters.StackAdapter;
import com.rentalio.kitaboocloud.controller.UserController;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The phone shelf's book details (MobilePreviewActivity): preview pages, statistics, delete. */
@RunWith(RobolectricTestRunner.class)
public class MobilePreviewActivityTest {

    @ClassRule public static final LocalServer SERVER = new LocalServer();
    @Rule public AppReset reset = new AppReset();

    @After
    public void resetServer() throws Exception {
        // Runs after every test, failed ones included, because the class rule shares one server;
        // otherwise state such as the licence from the delete test would carry over into the next
        // test.
        LocalServer.call("POST", "test/reset");
    }

    /** Taps the info part of the book's shelf row and opens the details screen it starts. */
    private static Activity openPreview(String user, String title) throws Exception {
        // The password follows the tests' convention of user name plus -pass1, and the returned
        // activity is the shelf for that account.
        Activity shelf = SignedInShelf.open(user, user + "-pass1", KitabooMobileActivity.class);
        // Every row whose title matches is clicked; with no match nothing starts, and the
        // assertions below have no started intent to read.
        for (MobileBookView row : find(shelf.getWindow().getDecorView(), MobileBookView.class)) {
            if (title.equals(((TextView) row.findViewById(R.id.txtBookTitle)).getText().toString()))
                row.findViewById(R.id.moreInfo_layout).performClick();
        }
        ShadowActivity.IntentForResult preview = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(MobilePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // Both the target class and the request code of the for-result start are asserted.
        assertEquals(1002, preview.requestCode);
        return ScreenWalker.open(preview.intent);
    }

    private static Intent nextStarted() {
        // Each call removes one started intent, so it must follow the click whose start it is
        // meant to read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void previewPagesOpenInSlideShowAndStatisticsShowServerData() throws Exception {
        Activity preview = openPreview("alice", "Garden Science");
        ViewPager pages = (ViewPager) preview.findViewById(R.id.stackImages);
        // The adapter is set only after the preview pages are fetched, so the test polls until it
        // has become a StackAdapter.
        waitFor(() -> pages.getAdapter() instanceof StackAdapter);
        assertEquals(3, pages.getAdapter().getCount());
        // The fetched page list is cached under the book id, 101, inside thumbnailcache/preview.
        assertTrue(new File(Constants.ALLBOOKROOTPATH, "thumbnailcache/preview/101/pages.xml").isFile());

        pages.performClick();
        Intent slides = nextStarted();
        assertEquals(LinkSlideShowActivity.class.getName(), slides.getComponent().getClassName());
        // imagelist carries one local file path per preview page, matching the adapter's count of
        // 3, and the second path must be an existing file.
        assertEquals(3, slides.getStringArrayExtra("imagelist").length);
        assertTrue(new File(slides.getStringArrayExtra("imagelist")[1]).isFile());
        // Opening the slide show checks only that it can be created from this intent.
        ScreenWalker.open(slides);

        // Two page records for book 101: 65 + 30 = 95 seconds, shown below as 1:35, two pages
        // read, and 2 notes from the first page's totalNotesCreated.
        postTracking("{\"trackings\": [{\"bookID\": 101, \"classID\": \"C-7A\", \"pageTracking\": ["
                + "{\"pageID\": \"1\", \"timeSpent\": 65, \"totalNotesCreated\": 2}, {\"pageID\": \"2\", \"timeSpent\": 30}]}]}");
        preview.findViewById(R.id.btnstatics).performClick();
        Intent statistics = nextStarted();
        assertEquals(AnalyticsActivity.class.getName(), statistics.getComponent().getClassName());
        // The extra is read as a long, so an int extra under BookID would read back as the default
        // 0 and fail here.
        assertEquals(101, statistics.getLongExtra("BookID", 0));
        LinearLayout rows = (LinearLayout) ScreenWalker.open(statistics).findViewById(R.id.analyticsRows);
        // Rows are added only after the statistics screen fetches the data, so the test polls for
        // the first child before reading rows by index.
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("1:35", value(rows, 0));  // time spent
        assertEquals("2", value(rows, 1));     // pages read
        assertEquals("2", value(rows, 3));     // notes
    }

    @Test
    public void deleteReleasesTheLicenceThenRemovesTheBook() throws Exception {
        Activity preview = openPreview("alice", "Garden Science");
        // The download starts once the confirmation on the next line is answered; the archive
        // button turning visible is taken as the end of the download.
        preview.findViewById(R.id.btnOpenDownload).performClick();
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        File folder = new File(Constants.ALLBOOKROOTPATH, "101");
        waitFor(() -> preview.findViewById(R.id.btnArchive).getVisibility() == View.VISIBLE);
        assertTrue(folder.isDirectory());
        // The server must now list licence 101 as held by this user.
        assertTrue(LocalServer.call("GET", "test/state?userName=alice").contains("\"licences\": [101]"));

        preview.findViewById(R.id.btnArchive).performClick();
        // answerAlert presses the positive button and returns the dialog's message, which must
        // match word for word.
        assertEquals("Delete this book from the device? You can download it again later.", answerAlert(AlertDialog.BUTTON_POSITIVE));
        // Polls until the folder is gone; the empty licence list checked next means the licence
        // must also have been released at the server.
        waitFor(() -> !folder.exists());
        assertFalse(folder.exists());
        assertTrue(LocalServer.call("GET", "test/state?userName=alice").contains("\"licences\": []"));
        // The screen must set RESULT_BOOK_DELETED as its result code and leave the book record
        // marked as not downloaded.
        assertEquals(MobilePreviewActivity.RESULT_BOOK_DELETED, shadowOf(preview).getResultCode());
        assertFalse(MobilePreviewActivity.findBook(preview, 101).isBookDownloaded());
    }

    private static String value(LinearLayout rows, int row) {
        // row is a zero-based child index, and each row must hold an R.id.analyticsValue text
        // view.
        return ((TextView) rows.getChildAt(row).findViewById(R.id.analyticsValue)).getText().toString();
    }

    /** Page tracking as a reader sends it (the reader is not part of these tests). */
    private static void postTracking(String json) throws Exception {
        // The null path segment is sent as written; the request is accepted on the strength of the
        // usertoken header alone.
        HttpURLConnection post = (HttpURLConnection) new URL(LocalServer.ROOT
                + "services/api/reader/analytics/null/ANDROID/saveTrackingData").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // The token comes from the signed-in user's UserController record, so openPreview must
        // already have run.
        post.setRequestProperty("usertoken", UserController.getInstance(RuntimeEnvironment.getApplication()).getUserVO().getToken());
        try (OutputStream out = post.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; anything but 200 fails the test before the
        // statistics screen is opened.
        assertEquals(200, post.getResponseCode());
    }
}
