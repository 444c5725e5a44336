/*
 * Shows a camera2 preview in a TextureView while a CoverRecognizer runs, and matches each ISBN it
 * reports against the user's book collection on the UI thread. The camera opens only once the
 * texture surface exists: onResume opens it if the texture is already available, and
 * onSurfaceTextureAvailable opens it otherwise. onPause and the destruction of the surface close
 * it. openCamera registers a state callback whose onOpened starts the preview session, and
 * mOpenCallback marks which open request is current, so a device that opens after closeCamera is
 * closed again rather than kept. Camera failures are shown in the hint text instead of being
 * thrown.
 */
package com.rentalio.kitaboocloud;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.util.Arrays;

import coverfinder.CoverRecognizer;

/**
 * Camera book finder (camera2 preview): the user points the camera at a book cover; when the cover
 * recognizer reports the ISBN of a book on the shelf, that book becomes GlobalDataManager's current
 * book and the screen returns result "finishActivity" to the shelf, which shows the book.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraPreviewNew extends Activity implements CoverRecognizer.Listener, TextureView.SurfaceTextureListener {

    private TextureView mTextureView;
    private TextView mTxtHint;
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    private CoverRecognizer mRecognizer;
    /**
     * Callback of the latest open request. closeCamera clears it, so any later onOpened from an
     * older request sees that it is stale.
     */
    private CameraDevice.StateCallback mOpenCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview_new);
        mTextureView = (TextureView) findViewById(R.id.camerapreviewtexture);
        mTxtHint = (TextView) findViewById(R.id.txtcamerahint);
        findViewById(R.id.btncameraclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextureView.setSurfaceTextureListener(this);
        mRecognizer = new CoverRecognizer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the texture is not ready yet, onSurfaceTextureAvailable opens the camera later.
        if (mTextureView.isAvailable())
            openCamera();
        // Recognition starts whether or not the camera opened, with this activity as the listener.
        mRecognizer.start(this);
    }

    @Override
    protected void onPause() {
        // The recognizer and then the camera are shut down before super.onPause, which mirrors
        // onResume in reverse.
        mRecognizer.stop();
        closeCamera();
        super.onPause();
    }

    @Override
    public void onCoverRecognised(final String isbn) {
        // Matching touches the hint view and can finish the activity, so it runs on the UI thread.
        // runOnUiThread runs it at once if it is already there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On a miss the screen stays open and the hint tells the user the book is not on
                // the shelf.
                if (!showBookOfCover(CameraPreviewNew.this, isbn))
                    mTxtHint.setText(R.string.camera_book_not_on_shelf);
            }
        });
    }

    /**
     * Looks for the shelf book with this ISBN; on a hit it is made the current book and the screen
     * returns to the shelf. Returns false when no book of the shelf has the ISBN.
     */
    static boolean showBookOfCover(Activity activity, String isbn) {
        // A null ISBN counts as a miss and is never compared.
        if (isbn == null)
            return false;
        for (IBook book : UserController.getInstance(activity).getBookManager().getBookCollection()) {
            // Both sides are trimmed and compared without case, so " 978ABC " matches "978abc".
            // Books with no ISBN are skipped, and the first match in the collection wins.
            if (book.getBookISBN() != null && book.getBookISBN().trim().equalsIgnoreCase(isbn.trim())) {
                // The current book is set before finishing so the shelf can read it when it
                // handles the result.
                GlobalDataManager.getInstance().setCurrentSelectedBookId(book.getBookID());
                GlobalDataManager.getInstance().setmIsThroughCamera(true);
                Intent result = new Intent();
                // The shelf tells this result apart by the "result" extra.
                result.putExtra("result", "finishActivity");
                activity.setResult(RESULT_OK, result);
                activity.finish();
                return true;
            }
        }
        return false;
    }

    private void openCamera() {
        // mCamera is set only in onOpened, so a second call before that point starts another open.
        // Replacing mOpenCallback then makes the first request's onOpened close its device.
        if (mCamera != null)
            return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mTxtHint.setText(R.string.camera_permission_not_granted);
            return;
        }
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String cameraId = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first id is the fallback, and any back-facing camera overrides it. With ids
                // "0" (front) and "1" (back), "0" is chosen and then replaced by "1". With "0"
                // (back) and "1" (front), "0" stays.
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK))
                    cameraId = id;
            }
            if (cameraId == null) {
                mTxtHint.setText(R.string.camera_not_available);
                return;
            }
            mOpenCallback = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // This open was superseded or cancelled by closeCamera, so its device is
                    // released at once.
                    if (mOpenCallback != this) {
                        camera.close();
                        return;
                    }
                    mCamera = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    // The field is cleared only if it holds this device, leaving any newer device
                    // alone.
                    if (mCamera == camera)
                        mCamera = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    if (mCamera == camera)
                        mCamera = null;
                    mTxtHint.setText(R.string.camera_not_available);
                }
            };
            // A null handler delivers the callbacks on the calling thread's looper, which here is
            // the main thread.
            manager.openCamera(cameraId, mOpenCallback, null);
        } catch (CameraAccessException | SecurityException e) {
            mTxtHint.setText(R.string.camera_not_available);
        }
    }

    private void startPreview() {
        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // The preview buffer takes the view's current pixel size.
            texture.setDefaultBufferSize(mTextureView.getWidth(), mTextureView.getHeight());
            Surface surface = new Surface(texture);
            final CaptureRequest.Builder request = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            mCamera.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera was closed while the session was being configured, so the session
                    // is not stored or used.
                    if (mCamera == null)
                        return;
                    mSession = session;
                    try {
                        // The repeating request keeps preview frames flowing into the texture
                        // until the session is closed.
                        session.setRepeatingRequest(request.build(), null, null);
                    } catch (CameraAccessException e) {
                        mTxtHint.setText(R.string.camera_not_available);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    mTxtHint.setText(R.string.camera_not_available);
                }
            }, null);
        } catch (CameraAccessException e) {
            mTxtHint.setText(R.string.camera_not_available);
        }
    }

    private void closeCamera() {
        // Cleared first so an open still in progress is treated as stale when it completes.
        mOpenCallback = null;
        // The session is closed before the device it belongs to.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself once the camera is
        // closed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
