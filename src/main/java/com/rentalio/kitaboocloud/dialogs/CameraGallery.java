/*
 * Each picture button either calls the CameraGalleryController at once or, for camera and gallery,
 * first checks every permission in its Constants list. If any permission is missing, the request
 * goes through the activity with code 11 or 12 and the dialog stays open. The activity must pass
 * its permission result on to updatePermissionInPreview. That method checks the code, needs every
 * result granted, and then dismisses and makes the same controller call a direct tap would.
 * Cancel, and any other view, only dismisses.
 */
package com.rentalio.kitaboocloud.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.interfaces.CameraGalleryController;

/**
 * Choice of a new profile picture: the default picture, a photo from the camera or one from the
 * gallery. Camera and gallery ask for their permissions first; the answer comes back through
 * updatePermissionInPreview, and a granted request goes on with the choice.
 */
public class CameraGallery extends Dialog implements View.OnClickListener {

    /**
     * The activity receives every permission result, so these codes must differ from its other
     * requests or this dialog would act on their answers.
     */
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_GALLERY = 12;

    private final Activity mActivity;
    private final CameraGalleryController mController;

    public CameraGallery(Activity activity, CameraGalleryController controller) {
        super(activity);
        mActivity = activity;
        mController = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_gallery_dialog);
        findViewById(R.id.btndefaultpicture).setOnClickListener(this);
        findViewById(R.id.btncamerapicture).setOnClickListener(this);
        findViewById(R.id.btngallerypicture).setOnClickListener(this);
        findViewById(R.id.btncameragallerycancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btndefaultpicture) {
            dismiss();
            mController.defaultPicture();
        } else if (id == R.id.btncamerapicture) {
            if (granted(Constants.PERMISSIONS_CAMERA)) {
                dismiss();
                mController.cameraPicture();
            } else {
                ActivityCompat.requestPermissions(mActivity, Constants.PERMISSIONS_CAMERA, REQUEST_CAMERA);
            }
        } else if (id == R.id.btngallerypicture) {
            if (granted(Constants.PERMISSIONS_STORAGE)) {
                dismiss();
                mController.galleryPicture();
            } else {
                ActivityCompat.requestPermissions(mActivity, Constants.PERMISSIONS_STORAGE, REQUEST_GALLERY);
            }
        } else {
            dismiss();
        }
    }

    /**
     * Returns true only when every listed permission is granted; an empty array returns true.
     */
    private boolean granted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Answer to a permission request made by this dialog; other request codes are ignored.
     */
    public void updatePermissionInPreview(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)
            return;
        // An empty result array, as from an interrupted request, counts as denied; for example
        // [GRANTED, DENIED] also ends in the toast.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }
        if (!allGranted) {
            // The request code decides which permission the toast names.
            DialogUtils.displayToast(mActivity, mActivity.getString(requestCode == REQUEST_CAMERA
                    ? R.string.camera_permission_not_granted : R.string.storage_permission_not_granted),
                    Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        // Dismissing before the controller call matches the direct-tap path in onClick.
        dismiss();
        if (requestCode == REQUEST_CAMERA)
            mController.cameraPicture();
        else
            mController.galleryPicture();
    }
}
