/*
 * Robolectric tests of the EPUB reader activity InitBook. @Before queues book 103's zip from the
 * local server on the download manager. It polls until the completion callback fires, then maps
 * the book to user 1001. open() starts InitBook with a full set of extras, and the helpers read
 * the WebView's last URL and the chapter label, click list rows, and wait for the highlight list.
 * The tests cover opening at the first chapter, contents navigation, resuming after a reopen, the
 * highlight list and its important-only filter, keeping a pending share, an EPUB 2 NCX contents
 * file with a nested anchor, and a missing book folder.
 */
package com.rentalio.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The EPUB reader as the shelf opens it, on the sample EPUB (book 103) fetched from the local server. */
@RunWith(RobolectricTestRunner.class)
public class InitBookTest {

    /**
     * A static class rule: one local server instance serves every test in the class.
     */
    @ClassRule
    public static final LocalServer SERVER = new LocalServer();

    @Rule
    public AppReset reset = new AppReset();

    /**
     * These ids are used both for the download and mapping and for the extras open() sends, so all
     * of them refer to the same stored book.
     */
    private static final long USER = 1001, BOOK = 103;
    private static final String ISBN = "9780000001034";

    @Before
    public void downloadBook() throws Exception {
        // the shelf's start sets the books' root like this (BaseActivity)
        Constants.ALLBOOKROOTPATH = RuntimeEnvironment.getApplication().getExternalFilesDir("") + "/" + Constants.getROOTFOLDER();
        UserBookVO book = new UserBookVO();
        book.setBookID(BOOK);
        book.setBookISBN(ISBN);
        book.setBookAssetType("EPUB");
        book.setDownloadURI(LocalServer.ROOT + "files/books/103/book.zip");
        // A one-element array because the anonymous listener can only capture effectively final
        // locals; the completion callback flips it.
        final boolean[] done = {false};
        DownloadController.getInstance(RuntimeEnvironment.getApplication()).getDownloadManager()
                .addToQue(book, USER, new DownloadCompleteListener() {
                    public void downloadCompleted(IDownloadable sender, boolean fromService) { done[0] = true; }
                    public void downloadIntrrupted(IDownloadable sender) { }
                });
        // Polls up to 400 times with 25 ms sleeps, about 10 s, idling the main looper each round
        // so callbacks posted to it can run.
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("book 103 was not downloaded", done[0]);
        ArrayList<IBook> books = new ArrayList<IBook>();
        books.add(book);
        // The book is mapped to the user only after its files are in place.
        DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().insertUserBookMapping(USER, books);
    }

    /** InitBook with the extras MobileBookView sends for an EPUB book (alice, highlights on, notes off). */
    private static InitBook open(String rootPath) {
        // rootPath is a parameter so the EPUB 2 test can point the reader at a hand-built folder
        // instead of book 103's.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitBook.class)
                .putExtra("userToken", "token").putExtra("clientID", "client-1").putExtra("roleName", "LEARNER")
                .putExtra("firstName", "Alice").putExtra("id", USER).putExtra("isEncrypt", false)
                .putExtra("userName", "alice").putExtra("lastName", "Reed")
                .putExtra("isHighlightEnabled", true).putExtra("isNoteEnabled", false)
                .putExtra("isHighStudStudEnabled", true).putExtra("isHighTechStudEnabled", true)
                .putExtra("isNoteStudStudEnabled", true).putExtra("isNoteTechStudEnabled", true)
                .putExtra("isAutoLogOffEnabled", false).putExtra("isUGCShareEnabled", true)
                .putExtra(".orientation", 1).putExtra(".left", 0).putExtra(".top", 0).putExtra(".width", 0)
                .putExtra(".height", 0).putExtra("isbn", ISBN).putExtra("rootPath", rootPath)
                .putExtra("booktype", "EPUB").putExtra("title", "Short Tales").putExtra("bookid", BOOK)
                .putExtra("dictid", "").putExtra("prepackedbook", false).putExtra("classAssociated", true)
                .putExtra("chapteraccess", "").putExtra("bookversion", "1.0")
                .putExtra("bookMaxHeighlights", 10).putExtra("bookMaxWords", 50);
        // setup() runs create, start and resume, so the first chapter is already requested when
        // open() returns.
        return Robolectric.buildActivity(InitBook.class, intent).setup().get();
    }

    private static InitBook open() {
        // The default folder is derived from the book id and ISBN, the same path the
        // missing-folder test deletes.
        return open(Utils.getBookFolderPathCompat("" + BOOK, ISBN));
    }

    private static String shownUrl(Activity reader) {
        // Robolectric's WebView shadow records the last URL loaded instead of rendering it.
        return shadowOf((WebView) reader.findViewById(R.id.epub_webview)).getLastLoadedUrl();
    }

    private static String label(Activity reader) {
        return ((TextView) reader.findViewById(R.id.epub_chapter_label)).getText().toString();
    }

    private static void clickItem(ListView list, int position) {
        // Gives the list a fixed size and lays it out so its rows exist as child views before the
        // click is performed.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        shadowOf(list).performItemClick(position);
    }

    /** Lets the highlight list's background task run until the list has the rows expected (5 s at most). */
    private static int highlightRows(Activity reader, int expected) throws InterruptedException {
        ListView list = reader.findViewById(R.id.epub_highlights_list);
        // Stops early once the count matches. The count is returned even if the wait runs out, so
        // a failing assertEquals shows the real number.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != expected; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter().getCount();
    }

    @Test
    public void sampleBookOpensAtItsFirstChapter() {
        InitBook reader = open();
        // The URL doubles as the failure message, so a wrong chapter shows where the reader went.
        assertTrue(shownUrl(reader), shownUrl(reader).endsWith("/103/OEBPS/tale1.xhtml"));
        // The label pairs the chapter title with its position out of the chapter count, here 1 of
        // 2.
        assertEquals("The Fox and the Kite (1/2)", label(reader));
        assertEquals("Short Tales", ((TextView) reader.findViewById(R.id.epub_book_title)).getText().toString());
        // A positive width shows the title view was laid out, not just given text.
        assertTrue(reader.findViewById(R.id.epub_book_title).getWidth() > 0);
        // the user's settings: highlights offered, notes not
        assertEquals(View.VISIBLE, reader.findViewById(R.id.epub_btn_highlight).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.epub_btn_note).getVisibility());
    }

    @Test
    public void contentsChoiceOpensItsChapter() {
        InitBook reader = open();
        reader.findViewById(R.id.epub_btn_contents).performClick();
        ListView contents = reader.findViewById(R.id.epub_contents_list);
        // The sample book lists two chapters.
        assertEquals(2, contents.getAdapter().getCount());
        clickItem(contents, 1);
        assertTrue(shownUrl(reader), shownUrl(reader).endsWith("/103/OEBPS/tale2.xhtml"));
        assertEquals("The Lamp in the Window (2/2)", label(reader));
        // Choosing an entry hides the contents list again.
        assertEquals(View.GONE, contents.getVisibility());
    }

    @Test
    public void reopenedBookStartsWhereItWasLeft() {
        InitBook reader = open();
        reader.findViewById(R.id.epub_btn_next).performClick();
        assertTrue(shownUrl(reader), shownUrl(reader).endsWith("/OEBPS/tale2.xhtml"));
        // On the last chapter the next button is disabled.
        assertTrue(!reader.findViewById(R.id.epub_btn_next).isEnabled());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        // Back finishes with RESULT_OK and returns the book id in the "bookID" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals(BOOK, shadowOf(reader).getResultIntent().getLongExtra("bookID", 0));

        // A new activity instance for the same book resumes at tale2, so the position outlives the
        // first activity.
        InitBook again = open();
        assertTrue(shownUrl(again), shownUrl(again).endsWith("/OEBPS/tale2.xhtml"));
    }

    @Test
    public void storedHighlightIsListedAndImportantOnesWhenAsked() throws Exception {
        InitBook reader = open();
        DatabaseManager db = DatabaseManager.getInstance(reader);
        // insertHighlight returns a positive id on success; the second highlight is flagged
        // important.
        assertTrue(db.insertHighlight(highlight("A fox found a red kite", false), BOOK, USER) > 0);
        assertTrue(db.insertHighlight(highlight("the wind set the kite free", true), BOOK, USER) > 0);

        reader.findViewById(R.id.epub_btn_highlights).performClick();
        assertEquals(2, highlightRows(reader, 2));
        ((CheckBox) reader.findViewById(R.id.epub_important_only)).setChecked(true);
        // Checking the box filters the list to the single important highlight.
        assertEquals(1, highlightRows(reader, 1));
        ListView list = reader.findViewById(R.id.epub_highlights_list);
        assertEquals("the wind set the kite free", ((HighlightVO) list.getAdapter().getItem(0)).getHighlightedText());
    }

    @Test
    public void importantToggleKeepsAPendingShare() throws Exception {
        InitBook reader = open();
        DatabaseManager db = DatabaseManager.getInstance(reader);
        long id = db.insertHighlight(highlight("A fox found a red kite", false), BOOK, USER);
        assertTrue(db.insertHighlight(highlight("the wind set the kite free", false), BOOK, USER) > 0);
        // Gives the first highlight server id 55, after which the collab query returns one entry
        // for it.
        db.updateServerIDForUGCData("2", "" + id, "55", "2024-01-01 11:00:00", BOOK);
        assertEquals(1, db.getAllNoteDataForCollabService(USER, BOOK).length());

        reader.findViewById(R.id.epub_btn_highlights).performClick();
        assertEquals(2, highlightRows(reader, 2));
        ListView list = reader.findViewById(R.id.epub_highlights_list);
        // The list order is not fixed here, so the row is chosen by matching the stored id.
        int row = ((HighlightVO) list.getAdapter().getItem(0)).getId() == id ? 0 : 1;
        // A long click on that row toggles its importance; the filter below then shows exactly one
        // row, the toggled highlight.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ((CheckBox) reader.findViewById(R.id.epub_important_only)).setChecked(true);
        assertEquals(1, highlightRows(reader, 1));
        // A second update with a later timestamp still leaves one collab entry, so the toggle did
        // not drop the pending share.
        db.updateServerIDForUGCData("2", "" + id, "55", "2024-01-01 12:00:00", BOOK);
        assertEquals(1, db.getAllNoteDataForCollabService(USER, BOOK).length());
    }

    private static HighlightVO highlight(String text, boolean important) {
        HighlightVO highlight = new HighlightVO();
        highlight.setFolioID("0");
        highlight.setChapterName("The Fox and the Kite");
        highlight.setHighlightedText(text);
        highlight.setImportant(important);
        // The seconds digit is 1 for important highlights and 0 otherwise, so the two highlights
        // have distinct times.
        highlight.setDateTime("2024-01-01 10:00:0" + (important ? 1 : 0));
        highlight.setMode("N");
        return highlight;
    }

    @Test
    public void epub2ContentsFileLeadsToChapterAnchors() throws Exception {
        // A hand-built book in folder "77" under the same root, separate from book 103.
        File root = new File(Constants.ALLBOOKROOTPATH, "77");
        // The container file points the reader at OPS/book.opf as the package.
        write(root, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>");
        // A version 2.0 package whose spine names the NCX as its table of contents and orders
        // chapters a then b.
        write(root, "OPS/book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Old Book</dc:title></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"a\" href=\"text/a.html\"/><item id=\"b\" href=\"text/b.html\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>");
        // Three navPoints, the third nested inside "Two" and pointing at the #partb anchor in
        // b.html.
        write(root, "OPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                + "<navPoint><navLabel><text>One</text></navLabel><content src=\"text/a.html\"/></navPoint>"
                + "<navPoint><navLabel><text>Two</text></navLabel><content src=\"text/b.html\"/>"
                + "<navPoint><navLabel><text>Two, part B</text></navLabel><content src=\"text/b.html#partb\"/></navPoint>"
                + "</navPoint></navMap></ncx>");
        write(root, "OPS/text/a.html", "<html><body><p>One.</p></body></html>");
        write(root, "OPS/text/b.html", "<html><body><p>Two.</p><p id=\"partb\">B.</p></body></html>");

        InitBook reader = open(root.getAbsolutePath());
        reader.findViewById(R.id.epub_btn_contents).performClick();
        ListView contents = reader.findViewById(R.id.epub_contents_list);
        // The nested navPoint counts as its own row, giving three entries.
        assertEquals(3, contents.getAdapter().getCount());
        // Position 2 is the nested "Two, part B" entry.
        clickItem(contents, 2);
        assertTrue(shownUrl(reader), shownUrl(reader).endsWith("/77/OPS/text/b.html#partb"));
        // The label shows the spine chapter's title "Two" and its spine position 2 of 2, not the
        // nested entry's text.
        assertEquals("Two (2/2)", label(reader));
    }

    private static void write(File root, String path, String text) throws Exception {
        FileUtils.writeStringToFile(new File(root, path), text, StandardCharsets.UTF_8);
    }

    @Test
    public void missingBookFolderGoesBackToTheShelf() throws Exception {
        // Removes the downloaded folder before opening, so the reader finds no book at its root
        // path.
        FileUtils.deleteDirectory(new File(Utils.getBookFolderPathCompat("" + BOOK, ISBN)));
        InitBook reader = open();
        // The reader finishes at once, still returns the book id, and shows the epub_open_error
        // text as a toast.
        assertTrue(reader.isFinishing());
        assertEquals(BOOK, shadowOf(reader).getResultIntent().getLongExtra("bookID", 0));
        assertEquals(reader.getString(R.string.epub_open_error), ShadowToast.getTextOfLatestToast());
    }
}
