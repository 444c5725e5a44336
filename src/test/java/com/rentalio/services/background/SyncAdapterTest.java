/*
 * Runs the background sync end to end under Robolectric. Each test sets up local reader data and
 * server data and calls backgroundSync; runRequestedSync then does the framework's part by reading
 * the requested sync's extras from ShadowContentResolver, binding SyncService and calling
 * startSync as the system. logInAlice signs in through the real adapter, stores the user, the
 * books and the user-to-book mapping locally, and installs a finish listener that counts finished
 * syncs in mFinished. Results are checked both in the local database and in the server's
 * test/state output, and saveOnServer writes items from another device so the sync has something
 * to fetch.
 */
package com.rentalio.services.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.R;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Syncs as the shelf starts it: backgroundSync asks the framework for a sync, and the test then does what the
 * framework does with that request (binds SyncService and starts the adapter with the request's extras).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Counts finish-listener calls; tests expect exactly 1 per sync they run.
     */
    private final AtomicInteger mFinished = new AtomicInteger();
    private IDBManager mDb;
    private IUser mUser;

    @Before
    public void logInAlice() throws Exception {
        // The server is reset before, not after, each test, so every test starts from its seed
        // data.
        LocalServer.call("POST", "test/reset");
        LoginResponse login = (LoginResponse) await(l -> KitabooServiceAPI.getObject().getServiceAdapter().login("alice", "alice-pass1", l));
        // The login is stored both in UserController and in the database; the 103 test later
        // compares the two after a token refresh.
        UserController.getInstance(mApp).fillUserVOFromResponse(login.getUserVoFromResponse());
        mDb = DBController.getInstance(mApp).getManager();
        mDb.insertUser(login.getUserVoFromResponse());
        BookListServiceResponse books = (BookListServiceResponse) await(l -> KitabooServiceAPI.getObject().getServiceAdapter()
                .getUserBookList(login.getUserVoFromResponse().getToken(), l, false));
        mDb.insertBooks(books.getUserBooksVo());
        mDb.insertUserBookMapping(login.getUserVoFromResponse().getUserID(), books.getUserBooksVo());
        // mUser is read back from the database, so its token is the one stored at login.
        mUser = mDb.getLogInUserVO();
        SyncAdapter.setFinishListener(mFinished::incrementAndGet);   // not syncing: told at once
        // Reset after registering, so the immediate call made when no sync is running is not
        // counted.
        mFinished.set(0);
    }

    @Test
    public void bookSyncMovesTheReadersDataBothWays() throws Exception {
        Utils.insertSharedPreferenceBooleanValue(mApp, "isClassAsscocoated", true);   // the reader's mark for a class book
        addBookmark(101, 3);
        addHighlight(101, 4);
        addPageTracking(101, 4);
        mDb.setBookUgcChangedStatus(101, mUser.getUserID(), true);   // as the reader leaves it on closing
        // A pen mark of type 1, saved by a second account as a teacher annotation for learner
        // 1001; its LineColor is what the local marker must show after the sync.
        JSONObject pen = ugc("1", 5, "3", "").put("metadata", "{\"LineWidth\":3,\"LineColor\":\"#E53935\",\"LineStyle\":0,\"PathPoints\":[{\"x\":10,\"y\":10},{\"x\":40,\"y\":40}]}");
        saveOnServer("bob", "bob-pass1", "101/saveTeacherAnnotations", new JSONObject().put("learnerID", 1001), pen);
        // A type 4 item on page 6 saved by the same user from another device, so the sync has to
        // fetch it.
        saveOnServer("alice", "alice-pass1", "101/saveUGCData", new JSONObject(), ugc("1", 6, "4", "Made elsewhere"));

        KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(101, mUser.getUserID());
        runRequestedSync();

        assertEquals("the finish listener", 1, mFinished.get());
        JSONObject server = new JSONObject(LocalServer.call("GET", "test/state?userName=alice&bookID=101"));
        // The server must hold 3 items, among them the pushed bookmark (type 4, page 3) and
        // highlight (type 2, page 4), whose server ids must be written back to the local rows.
        JSONArray ugc = server.getJSONArray("ugc");
        assertEquals(3, ugc.length());
        BookMarkVO bookmark = mDb.getBookMarkOnPage(mUser.getUserID(), "3", 101);
        HighlightVO highlight = mDb.getUserHighlighData(mUser.getUserID(), 101).get(0);
        assertEquals(serverId(ugc, "4", "3"), bookmark.getUGCID());
        assertEquals(serverId(ugc, "2", "4"), highlight.getUGCID());
        // Items made elsewhere must reach the local tables: the other-device bookmark by its
        // title, and the teacher's pen as a marker on page 5 with the metadata colour.
        assertEquals("Made elsewhere", mDb.getBookMarkOnPage(mUser.getUserID(), "6", 101).getBookmarkTitle());
        assertEquals("#E53935", mDb.getMarkersOnPage(mUser.getUserID(), "5", 101).get(0).getColor());
        JSONArray tracked = server.getJSONArray("trackings").getJSONObject(0).getJSONArray("pageTracking");
        // The page tracking must have reached the server and been cleared locally, and the book's
        // change mark must be reset.
        assertEquals("4", tracked.getJSONObject(0).getString("pageID"));
        assertEquals(0, mDb.getAnalayticsTrackingPages(mApp, mUser.getUserID(), 101).size());
        assertFalse("the book's change mark", mDb.getBooksByUserAndBookID(mUser.getUserID(), 101).IsUgcChanged());
    }

    @Test
    public void a103AnswerRefreshesTheTokenAndTheSyncGoesOn() throws Exception {
        addBookmark(101, 3);
        addPageTracking(101, 4);
        // Expiring the tokens makes the sync's first call fail with code 103, after which the sync
        // must sign in again and carry on.
        LocalServer.call("POST", "test/expireTokens?userName=alice");

        KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(101, mUser.getUserID());
        runRequestedSync();

        assertEquals("the finish listener", 1, mFinished.get());
        JSONObject server = new JSONObject(LocalServer.call("GET", "test/state?userName=alice&bookID=101"));
        assertEquals(serverId(server.getJSONArray("ugc"), "4", "3"), mDb.getBookMarkOnPage(mUser.getUserID(), "3", 101).getUGCID());
        assertEquals(1, server.getJSONArray("trackings").length());
        // After the refresh the stored token must differ from the one stored at login, and the
        // database and UserController must agree on it; both database tokens are trimmed before
        // comparing.
        String token = mDb.getLogInUserVO().getToken().trim();
        assertNotEquals(mUser.getToken().trim(), token);
        assertEquals(token, UserController.getInstance(mApp).getUserVO().getToken());
    }

    @Test
    public void scheduledSyncRunsForTheDownloadedBookUntilTheAppStops() throws Exception {
        addBookmark(101, 2);
        addPageTracking(101, 2);
        // Book 101 is marked as downloaded and changed, the state the scheduled sync is tested
        // against.
        mDb.setBookDownloaded(101, mUser.getUserID(), true);
        mDb.setBookUgcChangedStatus(101, mUser.getUserID(), true);   // as the reader leaves it on closing
        // as BaseActivity.startStopBackgroudSyncService does when the shelf starts and when it is destroyed
        Intent broadcast = new Intent(UnboundedBackgroudSyncService.BROADCAST_START_TIMEOUT);
        // The scheduler is created and started first, so it is already running when the broadcast
        // is sent.
        UnboundedBackgroudSyncService scheduler = Robolectric.buildService(UnboundedBackgroudSyncService.class).create().startCommand(0, 1).get();
        mApp.sendBroadcast(broadcast.putExtra("stopService", false));
        // Polls until a sync request exists for the app's account; BOOKID 0 in its extras is the
        // all-books form of backgroundSync.
        waitFor(() -> ShadowContentResolver.getStatus(account(), authority()).syncRequests > 0);
        assertEquals(0, ShadowContentResolver.getStatus(account(), authority()).syncExtras.getLong("BOOKID"));
        runRequestedSync();

        JSONObject server = new JSONObject(LocalServer.call("GET", "test/state?userName=alice&bookID=101"));
        assertEquals(serverId(server.getJSONArray("ugc"), "4", "2"), mDb.getBookMarkOnPage(mUser.getUserID(), "2", 101).getUGCID());
        // The same intent is sent again with stopService set to true, and after the looper runs
        // the posted work the scheduler must have stopped itself.
        mApp.sendBroadcast(broadcast.putExtra("stopService", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(scheduler).isStoppedBySelf());
    }

    @Test
    public void aFailedFetchEndsTheSyncAndKeepsTheChangeMark() throws Exception {
        addBookmark(101, 3);
        mDb.setBookUgcChangedStatus(101, mUser.getUserID(), true);   // as the reader leaves it on closing
        LocalServer.call("POST", "test/user?userName=alice&books=102");   // the server now refuses book 101
        for (boolean classBook : new boolean[] {false, true}) {   // the UGC fetch fails, then the teacher annotation fetch
            Utils.insertSharedPreferenceBooleanValue(mApp, "isClassAsscocoated", classBook);
            // Reset in each round, so each round checks its own single finish call.
            mFinished.set(0);
            KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(101, mUser.getUserID());
            runRequestedSync();

            assertEquals("the finish listener, class book " + classBook, 1, mFinished.get());
            // Even a failed sync must call the finish listener once and leave the book's change
            // mark set.
            assertTrue("the change mark, class book " + classBook, mDb.getBooksByUserAndBookID(mUser.getUserID(), 101).IsUgcChanged());
        }
    }

    @Test
    public void aBookWithNoPageTrackingToSendStillEndsTheSync() throws Exception {
        // Nothing was added locally, so there is no page tracking to send, yet the sync must still
        // reach the finish listener.
        KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(101, mUser.getUserID());
        runRequestedSync();

        assertEquals("the finish listener", 1, mFinished.get());
    }

    @Test
    public void eachBookFetchesTheScormDataOfItsOwnClass() throws Exception {
        addPageTracking(101, 2);
        // The list is fetched again so book 102 can be given another class before the mapping is
        // stored.
        BookListServiceResponse books = (BookListServiceResponse) await(l -> KitabooServiceAPI.getObject().getServiceAdapter()
                .getUserBookList(UserController.getInstance(mApp).getUserVO().getToken(), l, false));
        for (IBook book : books.getUserBooksVo()) {
            if (book.getBookID() == 102)
                book.setClassJsonList("[{\"classID\":\"9\"}]");   // book 101 stays in class 7
        }
        mDb.insertUserBookMapping(mUser.getUserID(), books.getUserBooksVo());
        mDb.setBookDownloaded(101, mUser.getUserID(), true);
        mDb.setBookDownloaded(102, mUser.getUserID(), true);
        JSONObject core = new JSONObject().put("lesson_status", "completed");
        JSONObject scorm = new JSONObject().put("scoId", "11").put("classID", "7").put("cmiCore", core);
        // One SCORM record for sco 11 in class 7 is saved for book 101 from another device.
        saveOnServer("alice", "alice-pass1", "101/saveScormDataForBook", new JSONObject().put("scormDataList", new JSONArray().put(scorm)), new JSONObject());

        KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(0, mUser.getUserID());   // all downloaded books: 101 first, 102 last
        runRequestedSync();
        // Queries book 101's stored records for sco 11 in class 7; waitFor polls it until one
        // appears.
        Callable<Integer> stored = () -> mDb.getOfflineAllScorms(mApp, 11, core, "7", "other-device", "Android", 101, true).length();
        waitFor(() -> stored.call() > 0);

        // Exactly one record is expected, even though book 102 was synced after 101 under class 9.
        assertEquals("book 101's SCORM record of class 7", 1, (int) stored.call());
    }

    private Account account() {
        // Takes the first account of the app's account type; if none is registered this throws
        // ArrayIndexOutOfBoundsException.
        return AccountManager.get(mApp).getAccountsByType(mApp.getString(R.string.account_type))[0];
    }

    private String authority() {
        return mApp.getString(R.string.account_authority);
    }

    private long serverId(JSONArray ugc, String type, String folio) throws Exception {
        // Both type and folio are compared as strings, and the first matching item's id is
        // returned.
        for (int i = 0; i < ugc.length(); i++) {
            JSONObject item = ugc.getJSONObject(i);
            if (item.getString("type").equals(type) && item.getString("folioID").equals(folio))
                return item.getLong("id");
        }
        // The AssertionError names the missing type and page in the test report.
        throw new AssertionError("not on the server: type " + type + " page " + folio);
    }

    /** Runs the sync that addToBackgroundQueue asked for as the framework would: binds SyncService, starts the adapter. */
    private void runRequestedSync() throws Exception {
        Account account = account();
        String authority = authority();
        // getStatus returns null when no sync was requested for this account and authority, which
        // the next line turns into a readable failure.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        assertNotNull("no sync was requested", status);
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(mApp.getPackageName());
        // Resolving the SyncAdapter action inside the app's package checks that a matching service
        // is declared.
        assertNotNull("no sync service", mApp.getPackageManager().resolveService(bind, 0));
        SyncService service = Robolectric.buildService(SyncService.class, bind).create().get();
        final AtomicReference<SyncResult> result = new AtomicReference<>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);   // the adapter takes start requests from the system only
        // The stub context keeps the SyncResult passed to onFinished and ignores heartbeats.
        ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() { }
            @Override public void onFinished(SyncResult r) { result.set(r); }
        }, authority, account, status.syncExtras);
        // Waits for both the framework-side onFinished and the app's own finish listener.
        waitFor(() -> result.get() != null && mFinished.get() > 0);
        // The result must be exactly SyncResult, not a subclass.
        assertEquals(SyncResult.class, result.get().getClass());
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // At most 600 rounds of 25 ms, about 15 seconds; the condition is checked before each
        // idle, and on timeout the loop just returns, leaving the caller's assertions to fail.
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    interface Call { void run(IServiceResponseListener l) throws Exception; }

    /**
     * An error is stored as its string, so the instanceof check below fails with the error text in
     * its message.
     */
    private IServiceResponse await(Call call) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        call.run(new IServiceResponseListener() {
            @Override public void requestCompleted(IServiceResponse r) { out.set(r); }
            @Override public void requestErrorOccured(ServiceException e) { out.set(String.valueOf(e)); }
        });
        waitFor(() -> out.get() != null);
        assertTrue("no answer: " + out.get(), out.get() instanceof IServiceResponse);
        return (IServiceResponse) out.get();
    }

    private void addBookmark(long bookID, int page) {
        BookMarkVO vo = new BookMarkVO();
        vo.setBookmarkTitle("Chapter 1");
        // The page number serves as both page id and folio string, which is how serverId and
        // getBookMarkOnPage look the item up later.
        vo.setBookmarkPageID(page);
        vo.setFolioID(String.valueOf(page));
        vo.setChapterID(1);
        vo.setChaptername("Chapter 1");
        vo.setDateTime(Utils.getDateTime());
        vo.setMode("N");
        mDb.addBookMark(vo, mUser.getUserID(), bookID);
    }

    private void addHighlight(long bookID, int page) {
        HighlightVO vo = new HighlightVO();
        vo.setFolioID(String.valueOf(page));
        // Page 4 becomes both page id and folio, matching the serverId lookup of type 2 on folio
        // 4.
        vo.setPageID(page);
        vo.setStartIndex(2);
        vo.setEndIndex(5);
        vo.setHighlightedText("the garden gate");
        vo.setChapterName("Chapter 1");
        vo.setDateTime(Utils.getDateTime());
        vo.setColor("1");
        vo.setMode("N");
        mDb.addHighlight(vo, mUser.getUserID(), bookID);
    }

    private void addPageTracking(long bookID, int page) {
        UserPageVO vo = new UserPageVO();
        vo.setPageID(page);
        vo.setFolioID(String.valueOf(page));
        vo.setChapterName("Chapter 1");
        // Time spent is set as the string 12.
        vo.setTimeSpent("12");
        vo.setDateTime(Utils.getDateTime());
        mDb.addUpdatePageTrackingData(mUser.getUserID(), 0, vo, mApp, bookID, Utils.getDateTime());
    }

    /**
     * Builds one item in the shape the save endpoints take; the metadata is escaped with
     * Utils.escapeString and may be replaced by the caller, as the pen mark does.
     */
    private static JSONObject ugc(String localId, int page, String type, String data) throws Exception {
        return new JSONObject().put("localId", localId).put("pageId", page).put("folioID", String.valueOf(page))
                .put("type", type).put("ugcData", data).put("status", "NEW").put("createdOn", Utils.getDateTime())
                .put("metadata", Utils.escapeString("{\"ChapterName\":\"Chapter 2\",\"ChapterId\":2}"));
    }

    /** What a user does on another device: signs in there and saves one item for the book. */
    private static void saveOnServer(String name, String password, String action, JSONObject body, JSONObject item) throws Exception {
        // The other-device path segment sends these calls as a device other than the test app.
        String base = "services/api/reader/user/other-device/ANDROID/";
        String token = new JSONObject(post(base + "login", null,
                new JSONObject().put("userName", name).put("password", password))).getString("userToken");
        // body is changed in place by adding the item as a one-entry ugcList, and the reply's
        // responseCode must be 200.
        assertEquals(200, new JSONObject(post(base + action, token, body.put("ugcList", new JSONArray().put(item)))).getInt("responseCode"));
    }

    private static String post(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.ROOT + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The login post goes without a token, and every later call sends one in the usertoken
        // header.
        if (token != null)
            c.setRequestProperty("usertoken", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole response body; an empty body makes next()
        // throw NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
