// Stand-in for the Heyzap SDK's HeyzapAds: start and the listener types the library implements.
// Nothing is contacted; fetches and banner loads are answered by InterstitialAd and BannerAdView.
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class HeyzapAds {

    private HeyzapAds() {
    }

    /**
     * Does nothing here; in the Heyzap SDK it turns on verbose logging of the mediated networks.
     */
    public static void setThirdPartyVerboseLogging(boolean enabled) {
    }

    // The stand-in has no service to start.
    public static void start(String publisherId, Activity activity, int flags) {
    }

    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface BannerListener {
        void onAdError(BannerAdView view, BannerError error);

        void onAdLoaded(BannerAdView view);

        void onAdClicked(BannerAdView view);
    }

    public static class BannerError {
        private final String message;

        public BannerError(String message) {
            this.message = message;
        }

        public String getErrorMessage() {
            return message;
        }
    }
}
