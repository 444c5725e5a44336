package com.rentalio.kitaboo.iconify;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets, each loaded once per process. Returns null when the font cannot be
 * loaded, so callers keep the default typeface.
 */
public class Typefaces {

    private static final String TAG = "Typefaces";
    private static final Map<String, Typeface> sCache = new HashMap<String, Typeface>();

    public static Typeface get(Context context, String assetPath) {
        synchronized (sCache) {
            if (!sCache.containsKey(assetPath)) {
                try {
                    sCache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "': " + e.getMessage());
                    return null;
                }
            }
            return sCache.get(assetPath);
        }
    }
}
