/*
 * Camera book finder using the legacy android.hardware.Camera with a SurfaceView. It follows the
 * same lifecycle as CameraPreviewNew: the camera starts only when the activity is resumed and a
 * surface holder exists, and it is stopped on pause or when the surface is destroyed. mHolder is
 * the shared flag between the surface callbacks and onResume. Recognised ISBNs are matched through
 * CameraPreviewNew.showBookOfCover.
 */
package com.rentalio.kitaboocloud;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import coverfinder.CoverRecognizer;

/**
 * Camera book finder for older devices (android.hardware.Camera preview); finds the book the same
 * way as CameraPreviewNew.
 */
@SuppressWarnings("deprecation")
public class CameraPreviewOld extends Activity implements CoverRecognizer.Listener, SurfaceHolder.Callback {

    private TextView mTxtHint;
    private Camera mCamera;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder mHolder;
    private CoverRecognizer mRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview_old);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camerapreviewsurface);
        mTxtHint = (TextView) findViewById(R.id.txtcamerahint);
        findViewById(R.id.btncameraclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceView.getHolder().addCallback(this);
        mRecognizer = new CoverRecognizer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a holder, surfaceCreated starts the camera instead.
        if (mHolder != null)
            startCamera();
        mRecognizer.start(this);
    }

    @Override
    protected void onPause() {
        mRecognizer.stop();
        stopCamera();
        super.onPause();
    }

    @Override
    public void onCoverRecognised(final String isbn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!CameraPreviewNew.showBookOfCover(CameraPreviewOld.this, isbn))
                    mTxtHint.setText(R.string.camera_book_not_on_shelf);
            }
        });
    }

    private void startCamera() {
        // Already started, so resume and surfaceCreated together do not open the camera twice.
        if (mCamera != null)
            return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mTxtHint.setText(R.string.camera_permission_not_granted);
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            mCamera = Camera.open();
            if (mCamera == null) {
                mTxtHint.setText(R.string.camera_not_available);
                return;
            }
            // In portrait the preview is turned 90 degrees. In landscape the camera's default
            // orientation is kept.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure after opening releases the camera and clears mCamera, so a later start
            // can try again.
            stopCamera();
            mTxtHint.setText(R.string.camera_not_available);
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            // The preview is stopped before the camera is released. Setting mCamera to null lets
            // startCamera open it again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
        // Cleared so onResume does not start a camera without a surface.
        mHolder = null;
    }
}
