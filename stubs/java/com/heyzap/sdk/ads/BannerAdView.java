// Stand-in for the Heyzap SDK's BannerAdView: an empty banner view whose load is answered
// "loaded" later on the main looper. No network.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {

    private HeyzapAds.BannerListener bannerListener;

    public BannerAdView(Activity activity) {
        super(activity);
    }

    public void setBannerListener(HeyzapAds.BannerListener listener) {
        this.bannerListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) bannerListener.onAdLoaded(BannerAdView.this);
            }
        });
    }

    public void destroy() {
        bannerListener = null;
        removeAllViews();
    }
}
