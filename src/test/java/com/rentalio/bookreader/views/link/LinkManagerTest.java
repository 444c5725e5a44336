/*
 * Opens book 101 in the phone reader for each test, moves to a page by its display number, taps a
 * link by its tooltip and checks what the reader shows or starts: activities, popups, dialogs, a
 * service or a stored answer. Started activities are taken from the reader's shadow, then built
 * and set up with Robolectric so their content can be checked, and their results are handed back
 * to the reader by hand. Many steps end with assertBackOnPage, since a popup still counted as open
 * would block the next tap. Steps that need the local server's reply wait for it.
 */
package com.rentalio.bookreader.views.link;

import static com.rentalio.kitaboocloud.SignedInShelf.idle;
import static com.rentalio.bookreader.ShelfBook.link;
import static com.rentalio.bookreader.ShelfBook.openReader;
import static com.rentalio.bookreader.ShelfBook.tap;
import static com.rentalio.kitaboocloud.SignedInShelf.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeStandInPlayerActivity;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboocloud.SignedInShelf;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

/** Each family of link types on book 101's pages, tapped in the reader as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LinkManagerTest {

    /**
     * A class rule, so one local server serves every test here.
     */
    @ClassRule
    public static LocalServer server = new LocalServer();
    /**
     * Applied around each test.
     */
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Set at the start of each test by openReader; the helpers below read it.
     */
    private KitabooMobilePlayer mReader;

    private void page(String folio) throws Exception {
        // Moves through the shared book data rather than by swiping; idling lets the new page and
        // its links appear.
        GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByDisplayNum(folio, true);
        idle(100);
    }

    private static String bookFile(String name) {
        // Absolute path of a file inside the unpacked book, used to build the paths and URIs the
        // reader is expected to use.
        return GlobalDataManager.getInstance().getLocalBookData().getBookFolderPath() + "/" + name;
    }

    /** The activity the reader started last for a result (with that request code), created and shown. */
    private <T extends Activity> T nextScreen(Class<T> expected, int requestCode) throws Exception {
        // Takes the next activity started for a result, fails if there is none, and checks its
        // class and request code before building it with setup().
        ShadowActivity.IntentForResult started = shadowOf(mReader).getNextStartedActivityForResult();
        assertNotNull("nothing opened", started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(expected, started.intent).setup().get();
    }

    private <T extends Activity> T nextScreen(Class<T> expected) throws Exception {
        // Same check for an activity started without a result request.
        Intent intent = shadowOf(mReader).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Back on the page: no popup is counted as open, so the next tap opens its link. */
    private static void assertBackOnPage() throws InterruptedException {
        // A short idle lets the dismiss handling run; then the global popup flag must be clear.
        idle(20);
        assertFalse(GlobalDataManager.getInstance().IsAnyPopupVisible());
    }

    private static PopupWindow latestPopup() {
        // The latest popup window the application showed, read from the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void webAndDocumentLinksOpenInTheWebPlayerTheFloatingViewOrAViewer() throws Exception {
        mReader = openReader();
        // The web link opens LinkWebViewPlayer on the page's address under the local server; its
        // close button finishes it.
        tap(link(mReader, "Garden web page"));
        LinkWebViewPlayer web = nextScreen(LinkWebViewPlayer.class);
        assertEquals(LocalServer.ROOT + "pages/garden.html", shadowOf(web.getWebView()).getLastLoadedUrl());
        web.findViewById(R.id.webviewclose).performClick();
        assertTrue(web.isFinishing());
        assertBackOnPage();

        // The widget keeps open in the floating view: the overlay permission first; its result (6) opens it.
        page("4");
        // With overlays refused, tapping the widget asks for the overlay permission with request
        // code 6 instead of opening it.
        ShadowSettings.setCanDrawOverlays(false);
        tap(link(mReader, "Leaf counter"));
        ShadowActivity.IntentForResult permission = shadowOf(mReader).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.intent.getAction());
        assertEquals(6, permission.requestCode);
        // Permission is granted before the result arrives; the result code is RESULT_CANCELED, and
        // the reader still starts the floating service, as the asserts below show.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(mReader).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
        Intent floating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingHTMLViewService.class.getName(), floating.getComponent().getClassName());
        assertEquals("file://" + bookFile("resources/html/widget.html"), floating.getStringExtra("path"));
        // Robolectric does not run started services, so the test creates it and sends one start
        // command to bring up the view.
        Robolectric.buildService(FloatingHTMLViewService.class, floating).create().startCommand(0, 1);
        assertTrue(FloatingHTMLViewService.isFloatingViewVisible);

        // The survey's address comes from the server.
        tap(link(mReader, "Short survey"));
        // The survey address comes back from the server, so the test waits until the player has
        // been started before taking it.
        waitFor(() -> shadowOf(mReader).peekNextStartedActivity() != null);
        LinkWebViewPlayer survey = nextScreen(LinkWebViewPlayer.class);
        assertTrue(shadowOf(survey.getWebView()).getLastLoadedUrl().startsWith(LocalServer.ROOT + "media/"));
        survey.findViewById(R.id.webviewclose).performClick();

        // The worksheet goes to a PDF viewer, for result 1003.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("file://" + bookFile("resources/docs/worksheet.pdf")), "application/pdf");
        // Registers a PDF viewer for the worksheet's view intent so the package manager can
        // resolve it.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.Main";
        shadowOf(mReader.getPackageManager()).addResolveInfoForIntent(view, viewer);
        tap(link(mReader, "Worksheet"));
        ShadowActivity.IntentForResult document = shadowOf(mReader).getNextStartedActivityForResult();
        // The viewer is started for result 1003 with the PDF type.
        assertEquals(1003, document.requestCode);
        assertEquals("application/pdf", document.intent.getType());
    }

    @Test
    public void audioPlaysInItsPopupAndVideosPlayInThePlayer() throws Exception {
        mReader = openReader();
        // Registers a 500 ms clip with no preparation delay for the bird sound so the shadow media
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bookFile("resources/audio/bird.wav")),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        tap(link(mReader, "Bird song"));
        PopupWindow audio = latestPopup();
        assertTrue(audio.isShowing());
        // The audio popup carries the link's tooltip as its content description.
        assertEquals("Bird song", audio.getContentView().getContentDescription());
        audio.getContentView().findViewById(R.id.audioClose).performClick();
        assertFalse(audio.isShowing());
        assertBackOnPage();

        page("2");
        // On page 2 the video link starts LinkVideoPlayer for result 1004; the path is set after
        // start, hence the wait.
        tap(link(mReader, "Sprouting seed"));
        LinkVideoPlayer player = nextScreen(LinkVideoPlayer.class, 1004);
        VideoView video = (VideoView) player.findViewById(R.id.videoview);
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        assertTrue(shadowOf(video).getVideoPath().endsWith("sprout.mp4"));
        // The file at that path must exist and hold data.
        assertTrue(new File(shadowOf(video).getVideoPath()).length() > 0);
        player.findViewById(R.id.btnclose).performClick();
        assertTrue(player.isFinishing());
        // The finished player's result is handed back to the reader by hand; Robolectric does not
        // deliver it.
        shadowOf(mReader).receiveResult(player.getIntent(), Activity.RESULT_OK, null);
        assertBackOnPage();

        // Kaltura and Vimeo: the server gives the address to play; when it refuses, the player says so.
        page("3");
        // The first streamed link gets its address from the server, under media/ on the local
        // server.
        tap(link(mReader, "Leaves video (Kaltura)"));
        LinkVideoPlayer kaltura = nextScreen(LinkVideoPlayer.class);
        VideoView stream = (VideoView) kaltura.findViewById(R.id.videoview);
        waitFor(() -> shadowOf(stream).getVideoURIString() != null);
        assertTrue(shadowOf(stream).getVideoURIString().startsWith(LocalServer.ROOT + "media/"));
        kaltura.onBackPressed();

        // With the test user's tokens expired on the server, the second streamed link cannot get
        // an address, and its player must show the initialisation error text instead of playing.
        LocalServer.call("POST", "test/expireTokens?userName=alice");
        tap(link(mReader, "Leaves video (Vimeo)"));
        LinkVideoPlayer vimeo = nextScreen(LinkVideoPlayer.class, 1004);
        TextView message = (TextView) vimeo.findViewById(R.id.tv_mediaplayer_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(vimeo.getString(R.string.alert_vimeo_player_initialisation_error), message.getText().toString());
    }

    @Test
    public void youTubeLinksOpenThePlayerAndComeBack() throws Exception {
        mReader = openReader();
        page("3");
        tap(link(mReader, "Leaves video (YouTube)"));
        YouTubeStandInPlayerActivity youTube = nextScreen(YouTubeStandInPlayerActivity.class, 1);
        assertEquals("YouTube video: yt-leaf-0001", youTube.getVideoText().getText().toString());
        youTube.finish();
        shadowOf(mReader).receiveResult(youTube.getIntent(), Activity.RESULT_OK, null);
        assertBackOnPage();

        // Without a player on the device: the player's error dialog (request 2), and the page stays usable.
        shadowOf(mReader.getPackageManager()).removeActivity(new android.content.ComponentName(mReader, YouTubeStandInPlayerActivity.class));
        tap(link(mReader, "Leaves video (YouTube)"));
        // An error dialog shows instead, and the popup flag is clear again afterwards.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertBackOnPage();
    }

    @Test
    public void imagesSlideshowCommentsInstructionsAndMultiLinksShowTheirViewers() throws Exception {
        mReader = openReader();
        page("2");
        // The image link shows a dialog with the image's caption.
        tap(link(mReader, "A seed"));
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertEquals("A bean seed", text(image.getWindow().getDecorView(), R.id.linkImageCaption));
        image.dismiss();
        assertBackOnPage();

        // The slideshow opens as its own activity with three slides in its pager.
        tap(link(mReader, "Seed to sprout"));
        LinkSlideShowActivity slides = nextScreen(LinkSlideShowActivity.class);
        assertEquals(3, ((ViewPager) slides.findViewById(R.id.viewpager)).getAdapter().getCount());
        slides.findViewById(R.id.btnclose).performClick();
        assertTrue(slides.isFinishing());
        assertBackOnPage();

        // A page link jumps straight to folio 5.
        tap(link(mReader, "Go to page 5"));
        assertEquals("5", GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
        // Sends DOWN, MOVE and UP on the link layer with x falling 300, 200, 100 at times 100,
        // 200, 300 ms (400 minus x) and y fixed at 250: a leftward swipe that turns page 5 into
        // page 6.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 100}})
            mReader.findViewById(R.id.linkLayer).dispatchTouchEvent(MotionEvent.obtain(0, 400 - e[1], e[0], e[1], 250, 0)); // swipe left
        assertEquals("6", GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
        // Idle so page 6's links are placed before they are tapped.
        idle(100);
        // The teacher's note shows as a dialog with the comment text and a close button.
        tap(link(mReader, "Teacher's note"));
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("Clouds are made of tiny drops of water.", text(note.getWindow().getDecorView(), R.id.commentsdescription));
        note.findViewById(R.id.closebutton).performClick();
        assertBackOnPage();

        // The instruction link shows a popup window, not a dialog.
        tap(link(mReader, "How to read"));
        PopupWindow instruction = latestPopup();
        assertTrue(instruction.isShowing());
        assertEquals("Follow the arrows from the sea to the cloud.", text(instruction.getContentView(), R.id.instructionText));

        // The cloud picture and the rain sound share one spot: a list to choose from.
        page("5");
        // Tapping the shared spot shows a list popup with one row per link; choosing the first row
        // closes the list and opens that link's dialog.
        tap(multiLink());
        PopupWindow choices = latestPopup();
        ViewGroup rows = (ViewGroup) choices.getContentView().findViewById(R.id.multiLinkContainer);
        assertEquals(2, rows.getChildCount());
        View cloud = rows.getChildAt(0);
        assertEquals("Rain cloud", ((TextView) cloud).getText().toString());
        cloud.performClick();
        assertFalse(choices.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void glossaryLinkShowsTheTermFromTheBooksGlossary() throws Exception {
        mReader = openReader();
        // The glossary link on page 1 opens a GlossaryViewPopUpWindow with the word and its
        // description from the book's glossary.
        tap(link(mReader, "Germination"));
        PopupWindow glossary = latestPopup();
        assertTrue(glossary instanceof GlossaryViewPopUpWindow);
        assertTrue(glossary.isShowing());
        assertEquals("Germination", text(glossary.getContentView(), R.id.glossary_keyword));
        assertEquals("The moment a seed starts to grow into a plant.", text(glossary.getContentView(), R.id.glossary_desc));
    }

    @Test
    public void dropdownAnswerIsStoredAndShownWhenThePageOpensAgain() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // selections reach the listener as on a device
        mReader = openReader();
        page("4");
        Spinner choices = dropdown().findViewById(R.id.spinner);
        // Before any answer the spinner shows the "Select" item.
        assertEquals("Select", choices.getSelectedItem());
        // The dropdown's right edge must stay within the link layer's width, so it is not pushed
        // off the page.
        assertTrue(dropdown().getX() + dropdown().getWidth() <= mReader.findViewById(R.id.linkLayer).getWidth());
        choices.performClick();
        // Picks position 3 from the spinner's list popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(3);
        idle(100);
        // Leaving page 4 and coming back rebuilds its links, so the "Leaf" shown afterwards must
        // come from the stored answer.
        page("5");
        page("4");
        assertEquals("Leaf", dropdown().<Spinner>findViewById(R.id.spinner).getSelectedItem());
        // Restores the default spinner selection behaviour for later tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private LinkView multiLink() {
        // Returns the first MULTIPLE_LINK view in the window.
        ArrayList<View> views = SignedInShelf.find(mReader.getWindow().getDecorView(), View.class);
        for (View v : views)
            if (v instanceof LinkView && ((LinkView) v).getData().getType() == LinkVO.LinkType.MULTIPLE_LINK)
                return (LinkView) v;
        throw new AssertionError("no multi-link on the page");
    }

    private LinkDropDownViewer dropdown() {
        // Returns the first LinkDropDownViewer in the window; the test looks it up again after
        // each page change.
        ArrayList<View> views = SignedInShelf.find(mReader.getWindow().getDecorView(), View.class);
        for (View v : views)
            if (v instanceof LinkDropDownViewer)
                return (LinkDropDownViewer) v;
        throw new AssertionError("no dropdown on the page");
    }

    @Test
    public void glossaryEntryWithoutAWordShowsItsDescription() throws Exception {
        mReader = openReader();
        // Opens the unpacked book's own database and clears the alphabet column of glossary entry
        // '2' before page 3 is shown.
        SQLiteDatabase book = SQLiteDatabase.openDatabase(bookFile("assets/xml-bin/xml.sqlite"), null, SQLiteDatabase.OPEN_READWRITE);
        book.execSQL("UPDATE Glossary SET alphabet = NULL WHERE glossaryID = '2'");
        book.close();
        page("3");
        // With that column empty the popup still shows the description.
        tap(link(mReader, "Chlorophyll"));
        PopupWindow glossary = latestPopup();
        assertTrue(glossary.isShowing());
        assertEquals("The green matter in leaves that uses sunlight to make food.", text(glossary.getContentView(), R.id.glossary_desc));
    }

    @Test
    public void floatingViewRestartedByTheSystemWithoutAnIntentStaysUp() throws Exception {
        // Overlays are allowed so the service can put up its view.
        ShadowSettings.setCanDrawOverlays(true);
        // The service is created without an intent, and the null-intent start below is what a
        // sticky restart delivers; it must return START_STICKY without failing.
        ServiceController<FloatingHTMLViewService> floating = Robolectric.buildService(FloatingHTMLViewService.class).create();
        // A sticky service restarted after its process was killed gets no intent.
        assertEquals(Service.START_STICKY, floating.get().onStartCommand(null, 0, 1));
        floating.destroy();
    }
}
