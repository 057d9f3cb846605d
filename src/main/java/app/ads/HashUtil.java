/*
 * Computes MD5 digests of strings as lowercase hex.
 */
package app.ads;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String hash(String text) {
        try {
            // Encoding as UTF-8 gives the same bytes, and so the same hash, on every device
            // whatever its default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble, then low. Masking with 0xf drops the sign extension of negative
                // bytes: byte 0xA3 (-93) gives 'a' and then '3'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every JVM and Android ships MD5
            throw new IllegalStateException(e);
        }
    }
}
