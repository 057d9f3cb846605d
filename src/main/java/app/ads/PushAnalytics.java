/*
 * Singleton that starts one logcat child process writing to a file; init creates the log folder,
 * launches the process and keeps it, so later calls return at once.
 */
package app.ads;

import android.content.Context;

import java.io.File;

/**
 * Debug tools: keeps a log file of AdLog's output in external storage, written by logcat while the
 * process lives (<external dir>/<app folder>/log/<package>.log, rotated at 1 MB).
 */
public class PushAnalytics {

    private static PushAnalytics instance = new PushAnalytics();

    private Process logProcess;

    private PushAnalytics() {
    }

    public static PushAnalytics getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (logProcess != null) {
            return;
        }
        try {
            String dir = StorageUtil.getExternalDir().getPath() + File.separator
                    + StorageUtil.getAppFolder() + File.separator + "log";
            StorageUtil.createDir(dir);
            File file = new File(dir, context.getPackageName() + ".log");
            // Only AdLog's tag is kept; apps read only their own log lines from API 16 on.
            logProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    "-f", file.getPath(), "-r", "1024", "-n", "2", AdLog.TAG + ":V", "*:S"});
            AdLog.debug("debug log file: " + file.getPath());
        } catch (Exception e) {
            // On failure logProcess stays null, so a later init tries again.
            AdLog.error("debug log error", e);
        }
    }
}
