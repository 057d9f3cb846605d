// Stand-in for the AdColony SDK's AdColony: configure keeps the app context, and each request
// made after it is answered "filled" later on the main looper. No network.
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {

    private static Context context;

    private AdColony() {
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        context = activity.getApplicationContext();
        return true;
    }

    // As the SDK does, a request before configure is refused.
    public static boolean requestInterstitial(String zoneId, final AdColonyInterstitialListener listener) {
        if (context == null) return false;
        final AdColonyInterstitial interstitial = new AdColonyInterstitial(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(interstitial);
            }
        });
        return true;
    }

    public static boolean requestNativeAdView(String zoneId, final AdColonyNativeAdViewListener listener, final AdColonyAdSize size) {
        if (context == null) return false;
        final Context ctx = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(new AdColonyNativeAdView(ctx, size));
            }
        });
        return true;
    }
}
