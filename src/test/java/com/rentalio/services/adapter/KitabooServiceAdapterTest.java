/*
 * Calls the service adapter held by KitabooServiceAPI directly against the local server, one
 * request family per test: sign-in, book list, download link, licence consume and release, saving
 * and fetching a bookmark, and two overlapping calls. Each call gets its own Answer, which records
 * every callback. Answer.await idles the main looper until something arrives and then requires
 * exactly one answer, so a duplicate callback already in by then fails the test. Every request
 * except sign-in needs a token, so signIn runs first in those tests.
 */
package com.rentalio.services.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceInterFaceAdapter;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BackGroungUGCSyncResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Each request family through the adapter the application initialises, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class KitabooServiceAdapterTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    /**
     * URL-encoded, with + for the space and %3A for each colon; it is passed to the save and fetch
     * calls unchanged.
     */
    private static final String SINCE = "1970-01-01+00%3A00%3A01";   // escaped, as the SyncAdapter sends it

    /** Keeps what the adapter reports to one caller. */
    private static class Answer implements IServiceResponseListener {
        /**
         * Success and error go into the same list, so a failed await shows what actually came
         * back.
         */
        final List<Object> got = new ArrayList<Object>();

        @Override
        public void requestCompleted(IServiceResponse response) {
            got.add(response);
        }

        @Override
        public void requestErrorOccured(ServiceException exception) {
            got.add(exception);
        }

        /** Idles the main looper until the answer is in; returns it. */
        Object await() throws InterruptedException {
            // At most 500 rounds of idle plus a 10 ms sleep, about 5 seconds, before the size
            // check fails.
            for (int i = 0; i < 500 && got.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("answers: " + got, 1, got.size());
            return got.get(0);
        }
    }

    private static IServiceInterFaceAdapter adapter() {
        // getObject() returns the shared API holder, and the adapter it hands out is the one under
        // test.
        return KitabooServiceAPI.getObject().getServiceAdapter();
    }

    private static UserVO signIn(String user, String password) throws InterruptedException {
        Answer answer = new Answer();
        adapter().login(user, password, answer);
        return ((LoginResponse) answer.await()).getUserVoFromResponse();
    }

    private static int firstCode(Object error) {
        // Returns the first value of the exception's invalid-fields map, where these tests find
        // the server's error code; an empty map would throw NoSuchElementException.
        return ((ServiceException) error).getInvalidFields().values().iterator().next();
    }

    @Test
    public void signInGivesTheUserAndATokenAndABadPasswordGives101() throws Exception {
        UserVO alice = signIn("alice", "alice-pass1");
        assertEquals("alice", alice.getUserName());
        assertEquals(1001, alice.getUserID());
        // The token must be 32 characters long.
        assertEquals(32, alice.getToken().length());

        Answer wrong = new Answer();
        adapter().login("alice", "not-her-password", wrong);
        ServiceException error = (ServiceException) wrong.await();
        // A wrong password must come back as an error with code 101, tagged with the LOGINREQUEST
        // request type.
        assertEquals(101, firstCode(error));
        assertEquals("LOGINREQUEST", error.getResponseRequestType().toString());
    }

    @Test
    public void bookListHoldsTheSignedInUsersBooksWithTheirFormats() throws Exception {
        Answer answer = new Answer();
        adapter().getUserBookList(signIn("alice", "alice-pass1").getToken(), answer, false);
        StringBuilder books = new StringBuilder();
        for (IBook book : ((BookListServiceResponse) answer.await()).getUserBooksVo())
            books.append(book.getBookID()).append(':').append(book.getBookType()).append(' ');
        // Order and the trailing space are part of the expected text: 101 and 102 DEFAULT, 103
        // EPUB, 104 VIDEO.
        assertEquals("101:DEFAULT 102:DEFAULT 103:EPUB 104:VIDEO ", books.toString());
    }

    @Test
    public void downloadUrlPointsAtTheBookPackage() throws Exception {
        Answer answer = new Answer();
        adapter().getUserBookDownload(101, signIn("alice", "alice-pass1").getToken(), "ANDROID", answer);
        BookDownloadServiceResponse response = (BookDownloadServiceResponse) answer.await();
        assertTrue(response.getBookURL(), response.getBookURL().endsWith(".zip"));
        assertTrue(Double.parseDouble(response.getFileSize()) > 0);
        // The package must be a zip, checked by reading its first two bytes as P and K.
        try (InputStream in = new URL(response.getBookURL()).openStream()) {
            assertEquals('P', in.read());
            assertEquals('K', in.read());
        }
    }

    @Test
    public void licenceIsConsumedOnceThen911UntilReleased() throws Exception {
        String token = signIn("alice", "alice-pass1").getToken();
        Answer first = new Answer(), again = new Answer(), release = new Answer(), afterRelease = new Answer();
        // For book 102 the first consume succeeds, a second is refused with code 911, and after a
        // release the licence can be consumed again.
        adapter().bookLicenceConsumed(token, 102, "ANDROID", first);
        assertTrue(((IServiceResponse) first.await()).isSuccess());
        adapter().bookLicenceConsumed(token, 102, "ANDROID", again);
        assertEquals(911, firstCode(again.await()));
        adapter().BookLicenceRelease(token, 102, "ANDROID", release);
        assertTrue(((IServiceResponse) release.await()).isSuccess());
        adapter().bookLicenceConsumed(token, 102, "ANDROID", afterRelease);
        assertTrue(((IServiceResponse) afterRelease.await()).isSuccess());
    }

    @Test
    public void savedUgcGetsAServerIdAndComesBackInTheFetch() throws Exception {
        UserVO alice = signIn("alice", "alice-pass1");
        BookMarkVO mark = new BookMarkVO();
        mark.setBookmarkTitle("Roots");
        mark.setBookmarkPageID(3);
        mark.setFolioID("3");
        mark.setDateTime("2024-03-01 10:00:00");
        mark.setChapterID(1);
        mark.setChaptername("Seeds");
        mark.setMode("N");
        // The bookmark is stored only in the local database, where backgroundSaveUGC has to find
        // it for book 101.
        long localId = DBController.getInstance(RuntimeEnvironment.getApplication()).getManager().addBookMark(mark, alice.getUserID(), 101);
        UserBookVO book = new UserBookVO();
        book.setBookID(101);

        Answer save = new Answer();
        // backgroundSaveUGC also returns a boolean, which must be true, before the listener gets
        // the saved items.
        assertTrue(adapter().backgroundSaveUGC(book, alice, SINCE, false, save));
        BackGroungUGCSyncResponse.SavedUGCItem saved = ((BackGroungUGCSyncResponse) save.await()).getListOfUGCItems().get(0);
        // The server echoes the local row id, tying its new id to the local bookmark, and reports
        // the bookmark as type 4.
        assertEquals(String.valueOf(localId), saved.getLocalID());
        assertEquals("4", saved.getType());

        Answer fetch = new Answer();
        adapter().backgroundFetchUGC(book, alice, SINCE, fetch);
        List<UGCFetchResponseObject> fetched = ((BackGroungUGCSyncResponse) fetch.await()).getListOfData();
        assertEquals(1, fetched.size());
        // The fetch must return the same server id, with the title as its data and the folio.
        assertEquals(saved.getUGCID(), fetched.get(0).getUGCID());
        assertEquals("Roots", fetched.get(0).getUGCData());
        assertEquals("3", fetched.get(0).getFolioID());
    }

    @Test
    public void eachAnswerReachesItsOwnCallerWhenCallsOverlap() throws Exception {
        String token = signIn("alice", "alice-pass1").getToken();
        Answer shelf = new Answer(), bookView = new Answer();
        // Both requests are in flight before either await, and each listener must get only its own
        // kind of response.
        adapter().getUserBookList(token, shelf, false);
        adapter().getUserBookDownload(103, token, "EPUB", bookView);
        assertTrue(shelf.await() instanceof BookListServiceResponse);
        assertTrue(bookView.await() instanceof BookDownloadServiceResponse);
    }
}
