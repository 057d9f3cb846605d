// Stand-in for the AdColony SDK's AdColonyInterstitial: show works once and reports "opened" later
// on the main looper.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (listener == null || shown) return false;
        shown = true;
        final AdColonyInterstitialListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onOpened(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
