/*
 * Collects the crop settings. The output size and URI are fixed in the constructor, while the
 * source image, outline colour and face detection are set by chained setters that return this.
 * getIntent turns these settings into a fresh crop intent on each call without changing the
 * builder, so it can be called more than once.
 */
package com.rentalio.kitaboo.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent of the system crop screen: the source image is cropped to an
 * outputX x outputY JPEG written to the output URI. The result is read from that URI.
 */
public class CropImageIntentBuilder {

    public static final String ACTION_CROP = "com.android.camera.action.CROP";

    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_ASPECT_X = "aspectX";
    private static final String EXTRA_ASPECT_Y = "aspectY";
    private static final String EXTRA_OUTPUT_X = "outputX";
    private static final String EXTRA_OUTPUT_Y = "outputY";
    private static final String EXTRA_SCALE = "scale";
    private static final String EXTRA_SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
    private static final String EXTRA_RETURN_DATA = "return-data";
    private static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    private static final String EXTRA_NO_FACE_DETECTION = "noFaceDetection";
    private static final String EXTRA_OUTLINE_COLOR = "outlineColor";

    private final int mOutputX;
    private final int mOutputY;
    private final Uri mOutput;
    private Uri mSourceImage;
    /**
     * Opaque white in 0xAARRGGBB, sent unless setOutlineColor replaces it.
     */
    private int mOutlineColor = 0xFFFFFFFF;
    private boolean mDoFaceDetection = true;

    public CropImageIntentBuilder(int outputX, int outputY, Uri output) {
        mOutputX = outputX;
        mOutputY = outputY;
        mOutput = output;
    }

    public CropImageIntentBuilder setOutlineColor(int color) {
        mOutlineColor = color;
        return this;
    }

    /**
     * The source image has no default; if this setter is not called before getIntent, the intent's
     * data is null.
     */
    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        mSourceImage = sourceImage;
        return this;
    }

    public CropImageIntentBuilder setDoFaceDetection(boolean doFaceDetection) {
        mDoFaceDetection = doFaceDetection;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(mSourceImage, "image/*");
        // Grants the receiving app read and write permission on the intent's data URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(EXTRA_CROP, "true");
        // The aspect ratio equals the output size. For example, 300 x 200 gives a 3:2 crop box,
        // and the result is scaled to exactly 300 x 200.
        intent.putExtra(EXTRA_ASPECT_X, mOutputX);
        intent.putExtra(EXTRA_ASPECT_Y, mOutputY);
        intent.putExtra(EXTRA_OUTPUT_X, mOutputX);
        intent.putExtra(EXTRA_OUTPUT_Y, mOutputY);
        intent.putExtra(EXTRA_SCALE, true);
        intent.putExtra(EXTRA_SCALE_UP_IF_NEEDED, true);
        // With return-data false and EXTRA_OUTPUT set, the cropped JPEG goes to mOutput instead of
        // coming back in the result intent.
        intent.putExtra(EXTRA_RETURN_DATA, false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutput);
        intent.putExtra(EXTRA_OUTPUT_FORMAT, Bitmap.CompressFormat.JPEG.toString());
        // The extra is the negation of the field: face detection on by default sends
        // noFaceDetection as false.
        intent.putExtra(EXTRA_NO_FACE_DETECTION, !mDoFaceDetection);
        intent.putExtra(EXTRA_OUTLINE_COLOR, mOutlineColor);
        return intent;
    }
}
