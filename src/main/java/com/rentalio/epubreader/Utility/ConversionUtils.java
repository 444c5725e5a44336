package com.rentalio.epubreader.Utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Search text of a book package is shipped with segments marked "$:$...$:$" that hold Base64
 * Blowfish cipher text; the same scheme as PlayerDBManager for the fixed-layout books.
 */
public class ConversionUtils {

    // The book packages' key is not part of this source; same placeholder as PlayerDBManager.
    private static final String BLOWFISH_KEY = "<blowfish-key>";

    /** The marked (encrypted) segment of the text. */
    public static String convertStringTOBlowfish(String mydata) {
        return mydata.replace("$:$", "@").split("@")[1];
    }

    /** Decrypts a Base64 Blowfish segment; "" when it cannot be decrypted. */
    public static String convertBlowFishToBaseString(String blowFishString) {
        String result;
        try {
            SecretKeySpec key = new SecretKeySpec(BLOWFISH_KEY.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(Base64.decode(blowFishString, Base64.DEFAULT));
            result = new String(decrypted);
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }
}
