// Stand-in for the AdColony SDK's AdColonyInterstitial: show reports "opened" later on the main
// looper.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (listener == null) return false;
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
