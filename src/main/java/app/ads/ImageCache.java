/*
 * Stores image bytes on disk under a hashed name and reads them back as bitmaps; put, contains and
 * getBitmap all go through fileFor, so they agree on one path per name.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of downloaded images. A name is stored at AppConfig.storageDir + HashUtil.hash(name);
 * the offer, more and task pages read the same path.
 */
public class ImageCache {

    private File fileFor(String name) {
        // Plain concatenation, so storageDir must end with a separator for the file to sit inside
        // it.
        return new File(AppConfig.storageDir + HashUtil.hash(name));
    }

    public boolean contains(String name) {
        return fileFor(name).exists();
    }

    public Bitmap getBitmap(String name) {
        File file = fileFor(name);
        if (!file.exists()) {
            return null;
        }
        // Also null when the file exists but does not decode.
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void put(String name, byte[] data) {
        File file = fileFor(name);
        // Written beside the target and renamed, so a half-written file never counts as cached.
        File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            AdLog.error("cache write failed " + name, e);
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
