/*
 * Prepares book 101 on the device through the app's own paths and returns the launch intent, plus
 * helpers the link tests use to open the reader, find a link by tooltip and tap it.
 * downloadAndOpen runs in a fixed order: data paths and database first, then sign-in, book list,
 * download address and a blocking download, and only then the intent, whose book type is read from
 * the unpacked package. Each server call goes through SignedInShelf.call, which hands the adapter
 * a listener and gives back the response that is cast here.
 */
package com.rentalio.bookreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.SignedInShelf;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Puts book 101 on the device as the shelf does (alice signs in, the book list is stored, the
 * server's package is downloaded and unpacked by the app's download manager) and builds the intent
 * the shelf (MobileBookView) opens the reader with. Also taps the reader's links as a finger would.
 */
public class ShelfBook {

    /**
     * The book every reader test opens.
     */
    public static final long BOOK_ID = 101;

    public static Intent downloadAndOpen(Class<?> reader) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so storage access is allowed when the package is written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Data paths point at the test application's external files folder; ALLBOOKROOTPATH is
        // derived from DATA, so DATA is set first.
        Constants.DATA = String.valueOf(app.getExternalFilesDir(""));
        Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
        IDBManager db = DBController.getInstance(app).getManager();
        db.initBookshelfDB(app);

        SignedInShelf.signIn("alice", "alice-pass1");
        // The user id and token read after sign-in key the book mapping and go with the list and
        // download calls.
        long userID = UserController.getInstance(app).getUserVO().getUserID();
        String token = UserController.getInstance(app).getUserVO().getToken();

        ArrayList<IBook> books = ((BookListServiceResponse) SignedInShelf.call(l -> KitabooServiceAPI.getObject()
                .getServiceAdapter().getUserBookList(token, l, false))).getUserBooksVo();
        // The book list is stored and mapped to the user, as the shelf does, before the download
        // is queued.
        db.insertBooks(books);
        db.insertUserBookMapping(userID, books);
        UserBookVO book = null;
        // Picks book 101 from the list; if the server did not list it, book stays null and
        // setDownloadURI throws.
        for (IBook b : books)
            if (b.getBookID() == BOOK_ID)
                book = (UserBookVO) b;

        // The package address comes from a separate download request and is put on the book before
        // queueing.
        String url = ((BookDownloadServiceResponse) SignedInShelf.call(l -> KitabooServiceAPI.getObject().getServiceAdapter()
                .getUserBookDownload(BOOK_ID, token, "ANDROID", l))).getBookURL();
        book.setDownloadURI(url);
        // done[0] marks that the download ended either way, done[1] that it succeeded; waitFor
        // stops on done[0], and done[1] then decides between going on and failing.
        final boolean[] done = new boolean[2];
        DownloadController.getInstance(app).getDownloadManager().addToQue(book, userID, new DownloadCompleteListener() {
            @Override
            public void downloadCompleted(IDownloadable sender, boolean fromService) {
                done[0] = done[1] = true;
            }

            @Override
            public void downloadIntrrupted(IDownloadable sender) {
                done[0] = true;
            }
        });
        SignedInShelf.waitFor(() -> done[0]);
        if (!done[1])
            throw new AssertionError("download of book " + BOOK_ID + " failed");
        // The book is marked downloaded only after its package is in place.
        db.setBookDownloaded(BOOK_ID, userID, true);

        // The unpacked folder gives rootPath and the book type read from its eBook.xml, so the
        // intent can only be built after the download.
        String path = Utils.getBookFolderPathCompat("" + BOOK_ID, book.getBookISBN());
        // The position and size extras are all 0; the rest copy the book's fields under the keys
        // the reader reads.
        return new Intent(app, reader)
                .putExtra(".orientation", app.getResources().getConfiguration().orientation)
                .putExtra(".left", 0).putExtra(".top", 0).putExtra(".width", 0).putExtra(".height", 0)
                .putExtra("isbn", book.getBookISBN())
                .putExtra("rootPath", path)
                .putExtra("booktype", com.rentalio.bookreader.utils.Utils
                        .readBookTypeFromXMLFile(path + "/assets/xml-bin/eBook.xml").toString())
                .putExtra("title", book.getBookTitle())
                .putExtra("bookid", book.getBookID())
                .putExtra("dictid", book.getDictionaryId())
                .putExtra("prepackedbook", book.IsPrepackedBook())
                .putExtra("classAssociated", book.IsClassAssociated())
                .putExtra("chapteraccess", book.getBookChapterAccess())
                .putExtra("bookversion", book.getUpdatedBookVersion())
                .putExtra("bookMaxHeighlights", book.getMaxHighlight())
                .putExtra("bookMaxWords", book.getMaxWords());
    }

    /** Downloads book 101 and opens it in the phone reader. */
    public static KitabooMobilePlayer openReader() throws Exception {
        KitabooMobilePlayer reader = (KitabooMobilePlayer) ScreenWalker.open(downloadAndOpen(KitabooMobilePlayer.class));
        // Idles so the page and its links are laid out before a test searches them.
        SignedInShelf.idle(100);
        return reader;
    }

    /** The reader's link view whose link has this tooltip, on the page shown. */
    public static LinkView link(Activity reader, String tooltip) {
        // Searches the whole window and returns the first LinkView whose data has the tooltip;
        // views without data are skipped.
        for (LinkView v : SignedInShelf.find(reader.getWindow().getDecorView(), LinkView.class))
            if (v.getData() != null && tooltip.equals(((LinkVO) v.getData()).getTooltip()))
                return v;
        throw new AssertionError("no link '" + tooltip + "' on the page");
    }

    /** A finger's tap on the view: down and up, then the double-tap wait so the tap is confirmed. */
    public static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN and ACTION_UP 50 ms apart at (5, 5) inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        SignedInShelf.idle(400);
    }
}
