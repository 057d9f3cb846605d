/*
 * Forwards app lifecycle calls and events to the analytics libraries found to be enabled (Umeng,
 * Facebook and Adjust). init starts the SDKs once; onResume, onPause and onExit must be called
 * from the activity's matching lifecycle methods. Each call checks again that the library is
 * enabled, except trackEvent, which always goes to AdjustTracker.
 */
package app.ads;

import android.content.Context;
import android.os.Build;

public class AnalyticsManager {
    /**
     * Set before any SDK is started, so a failure during init is not retried by a later call.
     */
    private static boolean initialized = false;

    /**
     * Initialize all required SDKs
     */
    public static void init(Context activity) {
        if (!initialized) {
            initialized = true;
            if (LibraryChecker.isEnabled("umeng")) {
                // Umeng receives the given context while Adjust receives the application context.
                UmengAnalytics.init(activity);
            }
            if (LibraryChecker.isEnabled("adjust")) {
                AdjustTracker.init(AppInitializer.appContext);
            }
        }
    }

    /**
     * !!! If you want to use the events on this class, you have to
     * call the following methods inside your activity's lifecycle methods.
     */

    public static void onResume(Context context) {
        if (LibraryChecker.isEnabled("umeng")) {
            UmengAnalytics.onResume(context);
        }
        if (LibraryChecker.isEnabled("facebook_analytics")) {
            FacebookAnalytics.activateFacebookApp(context);
        }
        // Adjust resume and pause are only forwarded on versions below API 14; on newer versions
        // this class never calls them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && LibraryChecker.isEnabled("adjust")) {
            AdjustTracker.onResume();
        }
    }

    public static void onPause(Context context) {
        if (LibraryChecker.isEnabled("umeng")) {
            UmengAnalytics.onPause(context);
        }
        if (LibraryChecker.isEnabled("facebook_analytics")) {
            FacebookAnalytics.deactivateFacebookApp(context);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && LibraryChecker.isEnabled("adjust")) {
            AdjustTracker.onPause();
        }
    }

    /**
     * Only Umeng is told about exit; Facebook and Adjust have no exit call here.
     */
    public static void onExit(Context context) {
        if (LibraryChecker.isEnabled("umeng")) {
            UmengAnalytics.onExit(context);
        }
    }

    public static void trackEvent(String event, String category, String action, String label) {
        AdjustTracker.trackEvent(event, category, action, label);
    }
}
