package com.rentalio.bookreader.encryption;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Access tokens for external links (the "?bat=" value the server checks) and playable copies
 * of a book's local media files.
 */
public class ConversionUtils {

    public static final int ASSET_TYPE_VIDEO = 1;

    private static SecretKeySpec mSecretKey;

    /** AES key of the link tokens: the first 16 bytes of the SHA-1 of the given text. */
    public static void setKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            mSecretKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts "bookID|millis|random" with the key of setKey (AES, ECB, PKCS5) and returns it as
     * Base64 text without line breaks.
     */
    public static String encrypt_external_link(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
        return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Returns the path of a playable copy of a book's media file, kept in the app's cache under
     * the given name (callers make names unique per book). The copy is made again when the
     * file's size or date changed. A missing file gives the path back as it is, so the player
     * reports the error.
     */
    public static Object getAssetFromPath(Context context, String path, int type, String name) throws IOException {
        File source = new File(path);
        if (!source.isFile()) {
            return path;
        }
        File folder = new File(context.getCacheDir(), type == ASSET_TYPE_VIDEO ? "video" : "media");
        if (!folder.exists() && !folder.mkdirs()) {
            return path;
        }
        File copy = new File(folder, name);
        if (!copy.isFile() || copy.length() != source.length() || copy.lastModified() < source.lastModified()) {
            InputStream in = new FileInputStream(source);
            OutputStream out;
            try {
                out = new FileOutputStream(copy);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        }
        return copy.getAbsolutePath();
    }
}
