/*
 * String helpers for repeating-key XOR and Base64 decoding, and for reading the device's region,
 * area and language codes with fallbacks.
 */
package app.ads;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Locale;

public class LocaleUtils {
    /**
     * xor encrypt or decrypt
     */
    public static String xor(String input, String key) {
        // Each byte is XORed with the key byte at the same position modulo the key length, so
        // applying it twice with the same key restores the input.
        byte[] bytesInput = input.getBytes();
        byte[] bytesKey = key.getBytes();
        for (int i = 0, j = 0; i < input.length(); i++) {
            bytesInput[i] = (byte) (bytesInput[i] ^ bytesKey[j]);
            j++;
            if (j == bytesKey.length)
                j = 0;
        }
        return new String(bytesInput);
    }

    public static String decodeXorBase64(String value, String key) {
        // "-1" is treated as a no-value marker and yields null without decoding.
        if ("-1".equals(value)) {
            return null;
        }
        // XOR is undone first, and the result is then read as Base64 text.
        String xored = xor(value, key);
        return new String(Base64.decode(xored, Base64.DEFAULT));
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    public static String getRegionCode() {
        String country = PreferenceStore.getInstance().getGeoCountry();

        // A stored geo country wins; otherwise the lower-cased default Locale country is used.
        if (TextUtils.isEmpty(country)) {
            return getCountryCode();
        } else {
            return country;
        }
    }

    public static String getGeoAreaCode() {
        return PreferenceStore.getInstance().getGeoAreaCode();
    }

    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage().toLowerCase().trim();

        // An empty Locale language falls back to "en".
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        return language;
    }
}
