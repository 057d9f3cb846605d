/*
 * Starts Adjust once from the settings read through SettingsConfig, then passes activity resume
 * and pause and named events on to it. init checks the switch and app token, falls back to a
 * default environment, creates the Adjust config and sets the shared started flag. onResume,
 * onPause and trackEvent reach Adjust only after that. Calls made before a successful init, or
 * when the switch is off or the token is empty, are dropped. A lifecycle callback registered in
 * init calls onResume and onPause for every activity.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

/**
 * Adjust tracking. The switch, app token and environment come from the meta-data ADJUST_SWITCH,
 * ADJUST_APPTOKEN and ADJUST_ENVIRONMENT, as for AdjustPurchaseManager; event tokens from
 * AdPolicy.eventTokens.
 */
public class AdjustTracker {

    /**
     * Set only after Adjust.onCreate returns and never set back to false; every later call into
     * the SDK checks it.
     */
    private static boolean started = false;

    public static void init(Context context) {
        try {
            // With the switch off Adjust is never created and started stays false, so the other
            // methods here do nothing.
            if (!SettingsConfig.getMetaBoolean("ADJUST_SWITCH")) {
                AdLog.i("adjust switch is off");
                return;
            }
            String appToken = SettingsConfig.getMetaString("ADJUST_APPTOKEN");
            String environment = SettingsConfig.getMetaString("ADJUST_ENVIRONMENT");
            // An empty or missing environment becomes sandbox; the token is checked afterwards, so
            // a missing token still returns before anything starts.
            if (TextUtils.isEmpty(environment)) {
                environment = "sandbox";
            }
            if (TextUtils.isEmpty(appToken)) {
                AdLog.i("adjust appToken is empty!");
                return;
            }
            AdLog.i("adjust appToken = " + appToken + " adjust environment = " + environment);
            // If onCreate throws, the catch below logs it and started stays false.
            Adjust.onCreate(new AdjustConfig(context, appToken, environment));
            started = true;
            // From API 14 on, sessions follow the application's activity lifecycle.
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Each resumed activity reaches Adjust through onResume, which checks started
                    // again.
                    onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    onPause();
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        } catch (Exception e) {
            // Setup failures are logged here and not thrown. This includes a ClassCastException
            // when the application context is not an Application.
            AdLog.e("Adjust init error", e);
        }
    }

    /**
     * Passes the call to Adjust only after init has started it; before that it does nothing.
     */
    public static void onResume() {
        if (started) {
            Adjust.onResume();
        }
    }

    public static void onPause() {
        if (started) {
            Adjust.onPause();
        }
    }

    /**
     * Sent only after init started Adjust and when AdPolicy.eventTokens has a token for the event;
     * category, action and label go along as callback parameters.
     */
    public static void trackEvent(String event, String category, String action, String label) {
        // Before a successful init the event is dropped without its token being looked up.
        if (!started) {
            return;
        }
        try {
            // The event name is mapped to an Adjust token through the policy table; an unknown
            // name gives null, which isEmpty treats as empty.
            String token = AdPolicy.getInstance().eventTokens.get(event);
            if (TextUtils.isEmpty(token)) {
                AdLog.i("adjust token of event " + event + " is not found!");
                return;
            }
            AdjustEvent adjustEvent = new AdjustEvent(token);
            // Null or empty values are left out, not sent as empty parameters; trackEvent("x",
            // "game", "", null) sends only category=game.
            if (!TextUtils.isEmpty(category)) {
                adjustEvent.addCallbackParameter("category", category);
            }
            if (!TextUtils.isEmpty(action)) {
                adjustEvent.addCallbackParameter("action", action);
            }
            if (!TextUtils.isEmpty(label)) {
                adjustEvent.addCallbackParameter("label", label);
            }
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            // Lookup and SDK exceptions are logged, not thrown to the caller.
            AdLog.e(e);
        }
    }
}
