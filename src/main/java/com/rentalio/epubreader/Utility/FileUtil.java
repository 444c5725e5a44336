package com.rentalio.epubreader.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * File and image helpers of the EPUB reader.
 */
public class FileUtil {

    /**
     * Scales an encoded image (the book cover) to width x height and returns it PNG-encoded.
     * Null or undecodable input gives the input back.
     */
    public static byte[] resizingByteArrayImage(byte[] image, int width, int height) {
        if (image == null || image.length == 0) {
            return image;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            return image;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        bitmap.recycle();
        return out.toByteArray();
    }
}
