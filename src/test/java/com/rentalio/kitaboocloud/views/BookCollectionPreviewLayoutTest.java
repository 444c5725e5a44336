/*
 * Robolectric tests for the tablet collection shelf under the xlarge-land qualifier. They download
 * a single book from its cover, or a collection with Download All, then delete from the preview
 * layout. Each test checks files on disk, the download flags in the database and the licence list
 * that the server's test state reports. After each test, the server's state is reset so licences
 * do not carry over.
 */
package com.rentalio.kitaboocloud.views;

import static com.rentalio.kitaboocloud.SignedInShelf.answerAlert;
import static com.rentalio.kitaboocloud.SignedInShelf.find;
import static com.rentalio.kitaboocloud.SignedInShelf.idle;
import static com.rentalio.kitaboocloud.SignedInShelf.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboocloud.SignedInShelf;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.KitabooBookCollectionActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The tablet collection shelf: download from a cover or Download All, delete from its preview with licence release. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class BookCollectionPreviewLayoutTest {

    @ClassRule public static final LocalServer SERVER = new LocalServer();
    @Rule public AppReset reset = new AppReset();

    /**
     * Runs after every test so licences and cut downloads set on the server do not leak into the
     * next test.
     */
    @After
    public void resetServer() throws Exception {
        LocalServer.call("POST", "test/reset");
    }

    /**
     * Finds the cover by its title text and fails the test with an AssertionError when no cover
     * matches.
     */
    private static BookCollectionBookView cover(Activity shelf, String title) {
        for (BookCollectionBookView cover : find(shelf.getWindow().getDecorView(), BookCollectionBookView.class)) {
            if (title.equals(((TextView) cover.findViewById(R.id.txtBookTitle)).getText().toString()))
                return cover;
        }
        throw new AssertionError("no cover " + title);
    }

    private static String licences() throws Exception {
        return licences("alice");
    }

    /**
     * The dotall pattern replaces the whole state text with the bracketed list after the last
     * "licences": key; for example, text containing "licences": [101] gives "[101]". Text without
     * the key comes back unchanged.
     */
    private static String licences(String user) throws Exception {
        return LocalServer.call("GET", "test/state?userName=" + user).replaceAll("(?s).*\"licences\": (\\[[^]]*\\]).*", "$1");
    }

    @Test
    public void coverTapDownloadsThenPreviewDeleteReleasesLicenceAndRemovesFiles() throws Exception {
        Activity shelf = SignedInShelf.open("alice", "alice-pass1", KitabooBookCollectionActivity.class);
        // Tapping the download layer asks for confirmation first, and the positive button starts
        // the download.
        cover(shelf, "Garden Science").findViewById(R.id.download_layer).performClick();
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        File folder = new File(Constants.ALLBOOKROOTPATH, "101");
        // licencesSafe turns a failed call into an empty string, which never equals "[101]", so a
        // failed poll keeps the wait going instead of ending the test.
        waitFor(() -> licencesSafe().equals("[101]"));
        assertEquals("[101]", licences());
        assertTrue(new File(folder, "assets/xml-bin/eBook.xml").isFile());

        // The more-info layer opens the preview; idling 500 lets it be added before it is looked
        // up.
        cover(shelf, "Garden Science").findViewById(R.id.moreInfo_layout).performClick();
        idle(500);
        BookCollectionPreviewLayout preview = find(shelf.getWindow().getDecorView(), BookCollectionPreviewLayout.class).get(0);
        View delete = preview.findViewById(R.id.btnArchive);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !folder.exists());
        assertFalse(folder.exists());
        assertEquals("[]", licences());
    }

    @Test
    public void downloadAllFetchesTheCollectionAndDeleteAllReleasesItAndRemovesBoth() throws Exception {
        Activity shelf = SignedInShelf.open("erin", "erin-pass1", KitabooBookCollectionActivity.class);
        cover(shelf, "Nature Notes").findViewById(R.id.download_layer).performClick();
        idle(500);
        BookCollectionPreviewLayout preview = find(shelf.getWindow().getDecorView(), BookCollectionPreviewLayout.class).get(0);
        // Before Download All is tapped, no book inside the preview may show its progress circle.
        for (BookCollectionInnerBookView book : find(preview, BookCollectionInnerBookView.class))
            assertEquals(View.GONE, book.findViewById(R.id.circularProgress).getVisibility());
        preview.findViewById(R.id.txtDownloadAll).performClick();
        // Books 106 and 107 make up erin's "Nature Notes" collection, and each gets its own folder
        // under the book root.
        File[] folders = {new File(Constants.ALLBOOKROOTPATH, "106"), new File(Constants.ALLBOOKROOTPATH, "107")};
        IDBManager db = DBController.getInstance(shelf).getManager();
        long user = UserController.getInstance(shelf).getUserVO().getUserID();
        // Waits on the database flags rather than the folders, because a folder can exist before
        // unpacking has finished.
        waitFor(() -> db.getBooksByUserAndBookID(user, 106).isBookDownloaded() && db.getBooksByUserAndBookID(user, 107).isBookDownloaded());
        for (File folder : folders)
            assertTrue(new File(folder, "assets/xml-bin/eBook.xml").isFile());
        assertEquals("[106, 107]", licences("erin"));

        // Delete All must remove both folders, release both licences and clear both download
        // flags.
        preview.findViewById(R.id.txtDeleteAll).performClick();
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !folders[0].exists() && !folders[1].exists());
        assertEquals("[]", licences("erin"));
        assertFalse(db.getBooksByUserAndBookID(user, 106).isBookDownloaded());
        assertFalse(db.getBooksByUserAndBookID(user, 107).isBookDownloaded());
    }

    /**
     * Same as licences(), except that any exception gives an empty string instead of being thrown.
     */
    private static String licencesSafe() {
        try {
            return licences();
        } catch (Exception e) {
            return "";
        }
    }
}
