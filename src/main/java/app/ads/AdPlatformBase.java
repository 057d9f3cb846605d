/*
 * Shared state for ad platforms: loadAd stores the candidate, canLoad checks that it has an id and
 * that the network is up, and the lifecycle and close hooks are empty defaults.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.norladex.star.ads.AdListener;

/**
 * Base of every ad platform singleton: the candidate it loads, the event listener and the ready
 * flag.
 */
public abstract class AdPlatformBase {
    public AdCandidate adData;
    /**
     * Starts as the shared logging listener of AdGate.
     */
    public AdListener listener = AdGate.listener;
    /**
     * isReady reports this as it is; nothing here sets it.
     */
    public boolean ready;

    // Keeps the candidate; subclasses call this first, then do their load.
    public void loadAd(AdCandidate ad) {
        adData = ad;
    }

    // A candidate with a network id, and the network connected.
    public boolean canLoad() {
        // A null candidate, an empty adId or no network each give false.
        return adData != null && !TextUtils.isEmpty(adData.adId) && AppConfig.networkConnected;
    }

    public boolean isReady() {
        return ready;
    }

    // The name the strategy logs this ad under: the platform name.
    public String getAdName() {
        return getPlatformName();
    }

    public abstract String getPlatformName();

    public void onActivityDestroyed(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    // Closes a shown ad; only interstitials that can close themselves override it.
    public void closeAd(String page) {
    }
}
