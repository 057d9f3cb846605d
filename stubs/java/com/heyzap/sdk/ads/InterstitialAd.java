// Stand-in for the Heyzap SDK's InterstitialAd: a fetch is answered "available" and a display
// "shown", each later on the main looper, through the one status listener. No network.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private static HeyzapAds.OnStatusListener statusListener;

    private InterstitialAd() {
    }

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        statusListener = listener;
    }

    public static void fetch(final String tag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) statusListener.onAvailable(tag);
            }
        });
    }

    public static void display(Activity activity, final String tag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) statusListener.onShow(tag);
            }
        });
    }
}
