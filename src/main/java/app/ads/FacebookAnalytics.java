/*
 * Sends Facebook "activate app" and "deactivate app" events from AnalyticsManager's lifecycle
 * calls. Both only run when AppConfig.enableCrash is set, and both catch and log any exception so
 * the lifecycle call continues.
 */
package app.ads;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

public class FacebookAnalytics {
    /**
     * Log 'activate app' and 'deactivate app' events
     */
    public static void activateFacebookApp(Context context) {
        if (AppConfig.enableCrash) {
            AdLog.i("facebook app events start active ... ");
            try {
                // Activation uses the application context and not the context passed in, while
                // deactivation uses the passed context.
                AppEventsLogger.activateApp(AppInitializer.appContext);
            } catch (Exception e) {
                AdLog.e(e);
            }
        }
    }

    public static void deactivateFacebookApp(Context context) {
        if (AppConfig.enableCrash) {
            AdLog.i("facebook app events start deactive ... ");
            try {
                AppEventsLogger.deactivateApp(context);
            } catch (Exception e) {
                AdLog.e(e);
            }
        }
    }
}
