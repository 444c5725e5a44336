/*
 * Exercises the profile screen opened from the avatar on the signed-in shelf: showing and editing
 * names, the privacy link, sign-out, changing the picture from the gallery or back to the default,
 * the password change, and the about screen. openProfile keeps the shelf and the for-result intent
 * in fields, so backAndReopen can hand the profile's result back to the shelf and open a fresh
 * profile screen. Robolectric does not run started services by itself, so runUploadService finds
 * the intent the screen started and runs ProfilePicUploadService until it stops itself.
 * Server-side effects are checked through the local server's test/state endpoint.
 */
package com.rentalio.kitaboocloud.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.bookreader.views.link.LinkWebViewPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.cloudreader.ScreenWalker;
import com.rentalio.kitaboo.camera.CropImageIntentBuilder;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.NewLoginScreen;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.SignedInShelf;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.background.ProfilePicUploadService;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();
    @Rule
    public AppReset reset = new AppReset();

    /**
     * Both fields are replaced on every profileFromShelf call, and backAndReopen needs them to
     * deliver the result to the shelf that started this screen.
     */
    private Activity mShelf;
    private ShadowActivity.IntentForResult mProfileIntent;

    private ProfileSetting openProfile() throws Exception {
        mShelf = SignedInShelf.open();
        return profileFromShelf();
    }

    private ProfileSetting profileFromShelf() throws Exception {
        mShelf.findViewById(R.id.circleImageView1).performClick();
        mProfileIntent = shadowOf(mShelf).getNextStartedActivityForResult();
        // The shelf must start the profile for a result with code 1009; the same intent is reused
        // later when the result is delivered.
        assertEquals(1009, mProfileIntent.requestCode);
        return (ProfileSetting) ScreenWalker.open(mProfileIntent.intent);
    }

    private ProfileSetting backAndReopen(ProfileSetting screen) throws Exception {
        // Pressing back sets the screen's result, which is then handed to the shelf by hand with
        // receiveResult before a new profile screen opens from the avatar.
        screen.onBackPressed();
        shadowOf(mShelf).receiveResult(mProfileIntent.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return profileFromShelf();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the upload service the screen started, as the system would, until its answer is handed on. */
    private static void runUploadService() throws Exception {
        // Skips any other services started before it; if no ProfilePicUploadService intent is
        // left, getNextStartedService returns null and the loop fails with a NullPointerException.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(ProfilePicUploadService.class.getName()))
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as on a service's first start.
        ProfilePicUploadService running = Robolectric.buildService(ProfilePicUploadService.class, service).create()
                .startCommand(0, 1).get();
        // The service stopping itself is taken as the end of its work.
        SignedInShelf.waitFor(() -> shadowOf(running).isStoppedBySelf());
    }

    private static JSONObject serverUser() throws Exception {
        // The account queried must be the one the no-argument SignedInShelf.open signs in, or the
        // name and password checks would read another user.
        return new JSONObject(LocalServer.call("GET", "test/state?userName=alice")).getJSONObject("user");
    }

    @Test
    public void profileShowsTheUserSavesNamesOpensLinksAndSignsOut() throws Exception {
        ProfileSetting screen = openProfile();
        assertEquals("Welcome, Alice Reed", text(screen, R.id.profile_setting_username));
        assertTrue(text(screen, R.id.profile_setting_email).contains("alice@school.example"));
        assertEquals("Alice", ((EditText) screen.findViewById(R.id.profile_setting_firstnameTxt)).getText().toString());
        // Even the first press of edit starts the service, which is run before checking that the
        // first-name field became editable.
        screen.findViewById(R.id.displayNameEditbtn).performClick();
        runUploadService();
        assertTrue(screen.findViewById(R.id.profile_setting_firstnameTxt).isEnabled());

        // left while editing and opened again: one press of edit opens the fields, the next one sends them
        screen = backAndReopen(screen);
        EditText first = screen.findViewById(R.id.profile_setting_firstnameTxt);
        View edit = screen.findViewById(R.id.displayNameEditbtn);
        // After reopening, the fields start disabled even though editing was left open on the
        // previous screen.
        assertFalse(first.isEnabled());
        edit.performClick();
        runUploadService();
        assertTrue(first.isEnabled());
        // The new text changes nothing at the server until the second press of edit sends it.
        first.setText("Alicia");
        ((EditText) screen.findViewById(R.id.profile_setting_secondnameText)).setText("Stone");
        edit.performClick();
        runUploadService();
        assertFalse(first.isEnabled());
        // The new names must reach both the server and the logged-in user record in the local
        // database.
        assertEquals("Alicia", serverUser().getString("firstName"));
        assertEquals("Stone", serverUser().getString("lastName"));
        assertEquals("Stone", DBController.getInstance(screen).getManager().getLogInUserVO().getLastName());
        screen = backAndReopen(screen);
        // Checked on a newly opened screen, so the welcome line comes from what was stored and not
        // from the fields just typed in.
        assertEquals("Welcome, Alicia Stone", text(screen, R.id.profile_setting_username));

        screen.findViewById(R.id.privacyPolicy).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(LinkWebViewPlayer.class.getName(), link.getComponent().getClassName());
        // The link is the server root plus pages/privacy.html, handed to LinkWebViewPlayer in the
        // path extra.
        assertEquals(LocalServer.ROOT + "pages/privacy.html", link.getStringExtra("path"));

        screen.findViewById(R.id.btnSignOut).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInShelf.waitFor(() -> true);
        assertTrue(screen.isFinishing());
        assertEquals(NewLoginScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Intent result = shadowOf(screen).getResultIntent();
        // The profile reports sign-out in the signout extra; once the shelf gets that result it
        // must clear the saved login and open the login screen itself.
        assertEquals("SignOut", result.getStringExtra("signout"));
        shadowOf(mShelf).receiveResult(mProfileIntent.intent, shadowOf(screen).getResultCode(), result);
        assertFalse(DBController.getInstance(screen).getManager().isCheckLogin());
        assertEquals(NewLoginScreen.class.getName(), shadowOf(mShelf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureFromTheGalleryIsCroppedStoredAtTheServerAndShown() throws Exception {
        ProfileSetting screen = openProfile();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "org.example.gallery";
        galleryApp.activityInfo.name = "org.example.gallery.Pick";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);

        View picture = screen.findViewById(R.id.profile_container);
        picture.performClick();
        // The picture dialog's gallery button must start a for-result pick using
        // ACTION_GET_CONTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.btngallerypicture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(screen.getCacheDir(), "photo.png");
        // A red 200 by 200 PNG in the cache folder is returned as the gallery's result through its
        // file Uri.
        writePng(photo, Color.RED);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the crop screen writes a 200 x 200 picture to the place the intent names
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImageIntentBuilder.ACTION_CROP, crop.intent.getAction());
        // The crop step must work on the very Uri the gallery returned and ask for output 200
        // pixels wide.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        // Blue is written where the crop intent says to put its output, so blue on screen later
        // shows that the cropped file was used rather than the red picked one.
        writePng(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The picture area stays disabled until the upload service has run.
        assertFalse(picture.isEnabled());

        runUploadService();
        assertTrue(new JSONObject(LocalServer.call("GET", "test/state?userName=alice")).getBoolean("hasProfilePicture"));
        assertTrue(picture.isEnabled());
        long userId = UserController.getInstance(screen).getUserVO().getUserID();
        // The picture is kept locally as the user id plus .jpg inside the profile picture folder.
        assertTrue(new File(Utils.getProfilePicFolderPathCompat() + userId + ".jpg").isFile());
        assertEquals(Color.BLUE, centre(screen.findViewById(R.id.profile_setting_pic)));
        // The profile image and the shelf's avatar must both show blue at their centre pixel, so
        // the shelf is updated as well.
        assertEquals(Color.BLUE, centre(mShelf.findViewById(R.id.circleImageView1)));
    }

    @Test
    public void failedUploadPutsThePreviousPictureBackAndSaysSo() throws Exception {
        ProfileSetting screen = openProfile();
        File kept = new File(Utils.getProfilePicFolderPathCompat()
                + UserController.getInstance(screen).getUserVO().getUserID() + ".jpg");
        // A red PNG is written as the current local picture, and its bytes are kept to compare
        // against later.
        writePng(kept, Color.RED);
        byte[] previous = Files.readAllBytes(kept.toPath());
        // Expiring the tokens makes the server refuse the coming upload, which is how the failure
        // is produced.
        LocalServer.call("POST", "test/expireTokens?userName=alice");

        screen.findViewById(R.id.profile_container).performClick();
        // Choosing the default picture overwrites the local file at once, before any upload, as
        // the next assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btndefaultpicture).performClick();
        assertFalse(Arrays.equals(previous, Files.readAllBytes(kept.toPath())));
        runUploadService();
        assertFalse(new JSONObject(LocalServer.call("GET", "test/state?userName=alice")).getBoolean("hasProfilePicture"));
        // After the failed upload the earlier bytes must be back exactly, a toast with
        // profile_pic_upload_failed shown, and the picture area enabled again.
        assertArrayEquals(previous, Files.readAllBytes(kept.toPath()));
        assertEquals(screen.getString(R.string.profile_pic_upload_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.profile_container).isEnabled());
    }

    @Test
    public void passwordChangesAtTheServerAfterLocalChecks() throws Exception {
        ProfileSetting screen = openProfile();
        // This tap must make the password container visible.
        screen.findViewById(R.id.profile_setting_change_password).performClick();
        EditText old = screen.findViewById(R.id.profile_setting_change_password_old);
        EditText fresh = screen.findViewById(R.id.profile_setting_change_password_new);
        EditText confirm = screen.findViewById(R.id.profile_setting_change_password_renew);
        View done = screen.findViewById(R.id.profile_setting_change_password_container_button_done);
        View container = screen.findViewById(R.id.profile_setting_change_password_container);
        assertEquals(View.VISIBLE, container.getVisibility());

        old.setText("alice-pass1");
        confirm.setText("alice-pass2");
        // A field holding only a space counts as empty, so done stays disabled.
        fresh.setText(" ");
        assertFalse("done stays off while a field is empty", done.isEnabled());

        old.setText("wrong-pass");
        fresh.setText("alice-pass2");
        assertTrue(done.isEnabled());
        // A wrong old password is reported as an error on the old-password field.
        done.performClick();
        assertEquals(screen.getString(R.string.wrong_password), old.getError().toString());

        old.setText("alice-pass1");
        done.performClick();
        // Success hides the container; the new password must then be stored at the server and in
        // the local logged-in user record.
        SignedInShelf.waitFor(() -> container.getVisibility() == View.GONE);
        assertEquals(screen.getString(R.string.toast_rest_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals("alice-pass2", serverUser().getString("password"));
        assertEquals("alice-pass2", DBController.getInstance(screen).getManager().getLogInUserVO().getPassword());
    }

    @Test
    public void aboutOpensFromTheProfile() throws Exception {
        ProfileSetting screen = openProfile();
        screen.findViewById(R.id.txtAboutUs).performClick();
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
        Activity aboutScreen = ScreenWalker.open(about);
        assertEquals("Version 1.0", text(aboutScreen, R.id.aboutUsVersion));
        aboutScreen.findViewById(R.id.arrow_back).performClick();
        // The back arrow must finish the about screen.
        assertTrue(aboutScreen.isFinishing());
    }

    private static int centre(ImageView view) {
        // Expects a BitmapDrawable; its centre pixel tells which written file was loaded.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void writePng(File file, int color) throws Exception {
        // Parent folders are created first, since the profile picture folder is not known to
        // exist.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always writes PNG data at quality 100, even when the file name ends in .jpg.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
