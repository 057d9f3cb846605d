/*
 * Answers where files can go: whether shared external storage is mounted and where its root is,
 * the app's own external files folder with the internal one as fallback, a folder name taken from
 * the host package, and a create-if-missing helper.
 */
package app.ads;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the library keeps its files (AppInitializer.initStorage picks one of these).
 */
public class StorageUtil {

    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalDir() {
        return Environment.getExternalStorageDirectory();
    }

    // App-specific external files dir (no storage permission needed); internal files dir when
    // external storage is not there.
    public static String getExternalFilesRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    // One folder per host app, named after its package.
    public static String getAppFolder() {
        return AppInitializer.appContext.getPackageName();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just made, parents included. False when a
        // file sits at the path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }
}
