package com.rentalio.kitaboo.constants.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.rentalio.kitaboo.cloudreader.LaunchActivity;
import com.rentalio.kitaboo.cloudreader.R;
import com.rentalio.kitaboo.constants.Constants;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Static helpers shared by the shelf, the readers, the database and the service layer.
 */
public class Utils {

    private static final String PREFS_NAME = "myPrefs";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Random sRandom = new Random();

    // ---------------------------------------------------------------- shared preferences

    public static String getSharedPreferenceStringValue(Context context, String prefsName, String key,
                                                        String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void insertSharedPrefernceStringValues(Context context, String prefsName, String key,
                                                         String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean getSharedPreferenceBooleanValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void insertSharedPreferenceBooleanValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // ---------------------------------------------------------------- device and network

    /** Phone by screen size class: small or normal screens. */
    public static boolean isMobile(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Phone by smallest screen width: below 600dp. */
    public static boolean IsDeviceTypeMobile(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** True when the active connection is a mobile data one. */
    public static boolean isMobileData(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when storage may be written. */
    public static boolean checkPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The client this build is made for. */
    public static String clientIDCheck(Context context) {
        return context.getResources().getString(R.string.clientid);
    }

    public static boolean canResolveIntent(Intent intent, Context context) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }

    /** Back to the launcher as an expired session: it opens the login screen in a fresh task. */
    public static void startLauncherActivity(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("isSessionExpired", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Text for an error code of the server (invalidFields) or of the client (1001-1003). */
    public static String getMessageForError(Context context, int errorCode) {
        int resId;
        switch (errorCode) {
            case 101:
                resId = R.string.error_msg_invalid_user;
                break;
            case Constants.SESSION_EXPIRE_ERRORCODE:
                resId = R.string.error_msg_session_expired;
                break;
            case 400:
                resId = R.string.error_msg_general;
                break;
            case 800:
                resId = R.string.error_msg_device_limit;
                break;
            case 911:
                resId = R.string.error_msg_already_downloaded;
                break;
            case 1001:
                resId = R.string.error_msg_connection_timeout;
                break;
            case 1002:
                resId = R.string.error_msg_connection_failed;
                break;
            case 1003:
                resId = R.string.error_msg_bad_response;
                break;
            default:
                return context.getResources().getString(R.string.error_msg_code, errorCode);
        }
        return context.getResources().getString(resId);
    }

    // ---------------------------------------------------------------- keyboard

    public static void hideKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(context, view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---------------------------------------------------------------- drawables

    /** Rectangle with the given fill, corner radii (8 values), stroke width and stroke colour. */
    public static Drawable getRectAngleDrawable(int fillColor, float[] radii, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(radii);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** Circle with the given fill, stroke colour and stroke width. */
    public static Drawable getCircleDrawableWithStroke(int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    // ---------------------------------------------------------------- storage

    /** Root of the shared external storage (no trailing "/"). */
    public static String getDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Folder of an extracted book (no trailing "/"). Downloaded books are in a folder named by the
     * book ID, prepackaged ones by the ISBN; a folder still at the old storage root is used when
     * it was not moved. When none exists the folder by book ID below ALLBOOKROOTPATH is returned.
     */
    public static String getBookFolderPathCompat(String bookId, String isbn) {
        String[] roots = {Constants.ALLBOOKROOTPATH, Constants.OLDDATA + Constants.getROOTFOLDER()};
        for (String root : roots) {
            File byId = new File(root, bookId);
            if (byId.isDirectory()) {
                return byId.getAbsolutePath();
            }
            if (isbn != null && !isbn.isEmpty()) {
                File byIsbn = new File(root, isbn);
                if (byIsbn.isDirectory()) {
                    return byIsbn.getAbsolutePath();
                }
            }
        }
        return new File(Constants.ALLBOOKROOTPATH, bookId).getAbsolutePath();
    }

    /**
     * Folder of the profile pictures, ending with "/". The picture editor crops into the folder
     * at the old storage root; when that folder exists it is used, else the one below
     * ALLBOOKROOTPATH.
     */
    public static String getProfilePicFolderPathCompat() {
        File oldFolder = new File(Constants.OLDDATA + Constants.getROOTFOLDER() + "ProfilePics");
        if (oldFolder.isDirectory()) {
            return oldFolder.getAbsolutePath() + "/";
        }
        File folder = new File(Constants.ALLBOOKROOTPATH + "ProfilePics");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + "/";
    }

    /** True when the extracted package of the book is on disk (its folder holds files). */
    public static boolean checkPhysicalZipFile(String isbn, String bookId) {
        String[] files = new File(getBookFolderPathCompat(bookId, isbn)).list();
        return files != null && files.length > 0;
    }

    /**
     * True when the book must be downloaded again: its folder is missing or empty, or, for a
     * video book, holds no video file.
     */
    public static boolean isPhysicalPackageMissing(long bookId, String isbn, boolean isEpub, boolean isVideo) {
        File[] files = new File(getBookFolderPathCompat(String.valueOf(bookId), isbn)).listFiles();
        if (files == null || files.length == 0) {
            return true;
        }
        if (isVideo) {
            for (File file : files) {
                if (file.isFile() && getMimeType(file.getAbsolutePath()).contains("video")) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Size in MB (2 decimals) of the partly downloaded package of a book:
     * ALLBOOKROOTPATH + bookId + extension (".zip" or ".tar"), or the same by ISBN. 0 when none.
     */
    public static double getDownloadedZipFileSize(String bookId, String isbn, String extension) {
        File file = new File(Constants.ALLBOOKROOTPATH, bookId + extension);
        if (!file.isFile() && isbn != null && !isbn.isEmpty()) {
            file = new File(Constants.ALLBOOKROOTPATH, isbn + extension);
        }
        if (!file.isFile()) {
            return 0;
        }
        return round(file.length() / (1024.0 * 1024.0), 2);
    }

    /** MIME type from the file extension, "" when unknown. */
    public static String getMimeType(String path) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension == null || extension.isEmpty()) {
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        if (!extension.isEmpty()) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(path);
        }
        return type == null ? "" : type;
    }

    /** Contents of a JSON file in the assets, below the given asset folder ("" for the top). */
    public static String getJsonString(String fileName, Context context, String assetFolder) {
        String path = (assetFolder == null || assetFolder.isEmpty()) ? fileName : assetFolder + "/" + fileName;
        StringBuilder builder = new StringBuilder();
        try {
            InputStream in = context.getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    // ---------------------------------------------------------------- JSON and XML

    /** True when the key is present, not null and not an empty string. */
    public static boolean hasValue(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key)
                && !object.optString(key, "").trim().isEmpty();
    }

    /** The key's value as a string, "" when missing. */
    public static String getValueFromJsonObj(JSONObject object, String key) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    public static Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource source = new InputSource(new StringReader(xml));
            return builder.parse(source);
        } catch (Exception e) {
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Text of the first element with the tag below the given element, "" when there is none. */
    public static String getTextValue(Element element, String tagName) {
        if (element == null) {
            return "";
        }
        NodeList list = element.getElementsByTagName(tagName);
        if (list == null || list.getLength() == 0) {
            return "";
        }
        String text = list.item(0).getTextContent();
        return text == null ? "" : text.trim();
    }

    /** Value named by the key: the text of a child element, else the attribute; "" when neither. */
    public static String getValue(Element element, String key) {
        if (element == null) {
            return "";
        }
        NodeList list = element.getElementsByTagName(key);
        if (list != null && list.getLength() > 0) {
            Node node = list.item(0);
            return node.getTextContent() == null ? "" : node.getTextContent().trim();
        }
        return element.getAttribute(key);
    }

    /** The string as an int, 0 when it is null, empty or not a number. */
    public static int Donullcheck(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- text

    /** URL-encodes (UTF-8) a value for a query string or a stored JSON text. */
    public static String escapeString(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** Reverses escapeString; a value that is not URL-encoded is returned as it is. */
    public static String unescapeString(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** Random positive number, used as a reading session ID. */
    public static int generateRandomNumber() {
        return sRandom.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    // ---------------------------------------------------------------- date and time

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /** Seconds between two getDateTime() values; 0 when either cannot be read. */
    public static long getTimeSpentInSecond(String startTime, String endTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
            long start = format.parse(startTime).getTime();
            long end = format.parse(endTime).getTime();
            return (end - start) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- local password

    /** Encrypts the password with the key (AES, random IV in front), as Base64. */
    public static String EnCryptPassword(String password, String key) {
        if (password == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(password.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Reverses EnCryptPassword with the same key; "" when the text cannot be decrypted. */
    public static String DeCryptPassword(String encrypted, String key) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
            }
            return "";
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
