/*
 * A single-tag logging facade: the debug flag, off until setDebug(true), gates all the debug and
 * info methods, while the error methods always call Log.e; ad formats the per-ad lines.
 */
package app.ads;

import android.util.Log;

/**
 * Log facade over android.util.Log with one tag. Debug-level names print only in debug mode,
 * error names always.
 */
public final class AdLog {

    public static final String TAG = "norladex";

    /**
     * Static, so one setDebug call switches logging for the whole process.
     */
    private static boolean debug = false;

    private AdLog() {
    }

    public static void setDebug(boolean on) { debug = on; }

    public static boolean isDebug() { return debug; }

    // debug level
    public static void debug(String msg) { if (debug) Log.d(TAG, msg); }

    /**
     * i and logInfo both use Log.i, as debug and log both use Log.d; all four stay silent while
     * debug is off.
     */
    public static void i(String msg) { if (debug) Log.i(TAG, msg); }

    public static void logInfo(String msg) { if (debug) Log.i(TAG, msg); }

    public static void log(String msg) { if (debug) Log.d(TAG, msg); }

    /**
     * The four-part variants differ only in level: log and logAd use debug, the rest use info.
     */
    public static void log(String name, String type, String page, String msg) { if (debug) Log.d(TAG, ad(name, type, page, msg)); }

    public static void logAd(String name, String type, String page, String msg) { if (debug) Log.d(TAG, ad(name, type, page, msg)); }

    public static void logAdEvent(String name, String type, String page, String msg) { if (debug) Log.i(TAG, ad(name, type, page, msg)); }

    public static void logEvent(String name, String type, String page, String msg) { if (debug) Log.i(TAG, ad(name, type, page, msg)); }

    public static void logShow(String name, String type, String page, String msg) { if (debug) Log.i(TAG, ad(name, type, page, msg)); }

    // error level
    public static void e(String msg, Throwable t) { Log.e(TAG, msg, t); }

    /**
     * The message is the throwable's toString, or "null" when t is null.
     */
    public static void e(Throwable t) { Log.e(TAG, String.valueOf(t), t); }

    public static void error(String msg, Throwable t) { Log.e(TAG, msg, t); }

    public static void error(Throwable t) { Log.e(TAG, String.valueOf(t), t); }

    public static void logError(String msg) { Log.e(TAG, msg); }

    public static void logError(String msg, Throwable t) { Log.e(TAG, msg, t); }

    public static void logError(Throwable t) { Log.e(TAG, String.valueOf(t), t); }

    public static void logException(Throwable t) { Log.e(TAG, String.valueOf(t), t); }

    // "name type page: msg", e.g. "heyzap interstitial home: will show"
    private static String ad(String name, String type, String page, String msg) {
        // Null parts print as the word null rather than being skipped.
        return name + " " + type + " " + page + ": " + msg;
    }
}
