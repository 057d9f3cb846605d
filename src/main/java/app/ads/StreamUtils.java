/*
 * Copies one stream into another in 8 KB chunks and counts the bytes. Neither stream is closed or
 * flushed, so the caller owns both.
 */
package app.ads;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies in to out until the end of in; returns the number of bytes copied.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
