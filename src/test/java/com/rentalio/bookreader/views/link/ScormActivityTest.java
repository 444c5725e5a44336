/*
 * Robolectric tests of the SCORM link flow inside the reader. Each test opens the shelf book's
 * reader on display page 4. playScorm then taps the page's SCORM link, builds the ScormActivity
 * that the tap started, and checks the player page it loads from the book's resources/scorm
 * folder. It ends the session through the JavaScript bridge with a cmi JSON string. The first test
 * follows the result to the local test server and then to the offline SCORM table when the server
 * refuses it. The second checks that a broken manifest starts nothing.
 */
package com.rentalio.bookreader.views.link;

import static com.rentalio.kitaboocloud.SignedInShelf.idle;
import static com.rentalio.bookreader.ShelfBook.link;
import static com.rentalio.bookreader.ShelfBook.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.ShelfBook;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Runs on Robolectric, so the reader activity, its WebView and the main looper are simulated on
 * the JVM and can be inspected through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScormActivityTest {

    /**
     * JUnit requires a class rule to be a public static field; one LocalServer instance serves
     * both tests.
     */
    @ClassRule
    public static LocalServer server = new LocalServer();
    /**
     * A new AppReset instance wraps each test method.
     */
    @Rule
    public AppReset reset = new AppReset();

    /** Taps the SCORM link, lets the packaged player page close with the given cmi values. */
    private static ScormActivity playScorm(KitabooMobilePlayer reader, String cmi) throws Exception {
        tap(link(reader, "Leaf quiz (SCORM)"));
        // Robolectric records started activities instead of launching them; this pops the first
        // recorded intent, which must name ScormActivity.
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(ScormActivity.class.getName(), started.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the player WebView
        // exists and has been given its URL.
        ScormActivity scorm = Robolectric.buildActivity(ScormActivity.class, started).setup().get();
        WebView player = scorm.findViewById(R.id.scormplayer);
        String folder = GlobalDataManager.getInstance().getLocalBookData().getBookFolderPath() + "/resources/scorm";
        // The shadow keeps only the last URL passed to the WebView: the packaged player page with
        // path=index.html, empty data, close=true and devicetype=Android as its query.
        assertEquals("file://" + folder + "/kitabooscormplayer.html?path=index.html&data={}&close=true&devicetype=Android",
                shadowOf(player).getLastLoadedUrl());
        assertTrue(new File(folder, "kitabooscormplayer.html").isFile());
        ((ScormPlayer.ScormBridge) shadowOf(player).getJavascriptInterface("AndroidScormPlayer")).onClose(cmi);
        // Gives the close handling time to run before the test checks that the activity is
        // finishing.
        idle(50);
        assertTrue(scorm.isFinishing());
        return scorm;
    }

    @Test
    public void scormResultIsSavedToTheServerAndKeptForTheSyncWhenTheSaveFails() throws Exception {
        KitabooMobilePlayer reader = ShelfBook.openReader();
        // The page chosen here is what later appears as the saved record's pageID "4".
        GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByDisplayNum("4", true);
        idle(100);
        playScorm(reader, "{\"cmi.core.lesson_status\":\"passed\",\"cmi.core.score.raw\":\"80\"}");
        JSONArray saved = new JSONArray();
        // The save is asynchronous, so this polls the server's test state up to 200 times, idling
        // 20 between tries, until a SCORM record appears.
        for (int i = 0; i < 200 && saved.length() == 0; i++) {
            idle(20);
            saved = new JSONObject(LocalServer.call("GET", "test/state?userName=alice&bookID=101")).getJSONArray("scorm");
        }
        assertEquals(1, saved.length());
        assertEquals("passed", saved.getJSONObject(0).getJSONObject("cmiCore").getString("cmi.core.lesson_status"));
        assertEquals("7", saved.getJSONObject(0).getString("classID"));
        assertEquals("4", saved.getJSONObject(0).getString("pageID"));
        idle(200);
        // A successful save leaves nothing in the offline SCORM table.
        assertEquals(0, DBController.getInstance(reader).getManager().getOfflineScormVos().size());

        // The server refuses (session gone): the result stays in the database for the sync.
        LocalServer.call("POST", "test/expireTokens?userName=alice");
        playScorm(reader, "{\"cmi.core.lesson_status\":\"failed\"}");
        // A fixed wait instead of polling, because nothing should reach the server; the failed
        // attempt must finish before the table is read.
        idle(500);
        ArrayList<ScormVO> offline = DBController.getInstance(reader).getManager().getOfflineScormVos();
        assertEquals(1, offline.size());
        assertEquals("failed", offline.get(0).getmCMICORE().getString("cmi.core.lesson_status"));
        // The stored row carries the book id 101, which is the same book the server state was
        // queried for above.
        assertEquals(101, offline.get(0).getmBOOK_ID());

        // Back from the activity: the page's links open again.
        tap(link(reader, "Leaf quiz (SCORM)"));
        // The second start is never played; pressing back on it must still release the reader.
        Robolectric.buildActivity(ScormActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get().onBackPressed();
        assertFalse(GlobalDataManager.getInstance().IsAnyPopupVisible());
    }

    @Test
    public void scormLinkWithAnUnreadableManifestOpensNothingAndLeavesTheLinksUsable() throws Exception {
        KitabooMobilePlayer reader = ShelfBook.openReader();
        GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByDisplayNum("4", true);
        idle(100);
        String folder = GlobalDataManager.getInstance().getLocalBookData().getBookFolderPath() + "/resources/scorm";
        // Overwrites the book's manifest with text that is not a manifest before the link is
        // tapped.
        Files.write(new File(folder, "imsmanifest.xml").toPath(), "not a manifest".getBytes());
        tap(link(reader, "Leaf quiz (SCORM)"));
        // null means no activity was started at all.
        assertNull(shadowOf(reader).getNextStartedActivity());
        // The link-click flag is cleared again, so later taps on the page are not blocked.
        assertFalse(GlobalDataManager.getInstance().IsAnyLinkClicked());
    }
}
