/*
 * Signs in to the shelf against the local server and resets the app's singletons after the test.
 * It then walks the camera cover finder: the AR button asks for the camera with request code 4.
 * Once granted, the shelf starts CameraPreviewNew for a result with code 100. Covers are fed in as
 * ISBNs through CoverRecognizer.handIsbn: one not on the shelf keeps the camera open with a hint,
 * while a matching one finishes it, and its result narrows the shelf.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IBook;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import coverfinder.CoverRecognizer;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewNewTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    @Test
    public void cameraFinderAsksForTheCameraAndShowsTheBookOfTheCoverOnTheShelf() throws Exception {
        Activity shelf = SignedInShelf.open();
        ListView list = shelf.findViewById(R.id.mobile_listView);
        // Four books at the start, so the single row at the end shows the result filtered the
        // list.
        assertEquals(4, list.getAdapter().getCount());

        shelf.findViewById(R.id.btn_ar).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(shelf).getLastRequestedPermission();
        assertEquals(4, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Granting on the application does not call the activity back, so the result is delivered
        // by hand, with one grant per entry of the results array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.PERMISSIONS_CAMERA);
        shelf.onRequestPermissionsResult(4, Constants.PERMISSIONS_CAMERA,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(CameraPreviewNew.class.getName(), started.intent.getComponent().getClassName());

        Activity camera = ScreenWalker.open(started.intent);
        CoverRecognizer.handIsbn("9780000009999");
        SignedInShelf.waitFor(() -> true);
        // An ISBN that is not on the shelf must leave the camera running and show the not-on-shelf
        // hint.
        assertFalse(camera.isFinishing());
        assertEquals(camera.getString(R.string.camera_book_not_on_shelf),
                ((TextView) camera.findViewById(R.id.txtcamerahint)).getText().toString());

        CoverRecognizer.handIsbn("9780000001027");
        // Waits until the camera finishes itself after the second ISBN.
        SignedInShelf.waitFor(camera::isFinishing);
        assertTrue(camera.isFinishing());
        // Robolectric does not pass results between activities, so the camera's result code and
        // intent are handed to the shelf here.
        shadowOf(shelf).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(102, ((IBook) list.getAdapter().getItem(0)).getBookID());
    }
}
