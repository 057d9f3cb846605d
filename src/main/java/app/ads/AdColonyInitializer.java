/*
 * One-time AdColony setup: reads the app id and zone list from the strategy, logs an init event,
 * configures the SDK with the current activity and sets the configured flag.
 */
package app.ads;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;

/**
 * Configures AdColony with the app id and zone ids the strategy collected. AppConfig.adColonyConfigured
 * is the flag the AdColony slots read as "already configured".
 */
public final class AdColonyInitializer {

    private AdColonyInitializer() {
    }

    /**
     * synchronized, so two callers cannot both pass the flag check and configure twice.
     */
    public static synchronized void initialize() {
        if (AppConfig.adColonyConfigured) {
            return;
        }
        String appId = AdStrategyManager.getInstance().adcolonyAppId;
        // Zone ids are kept comma-terminated, e.g. "z1,z2,".
        String zoneIds = AdStrategyManager.getInstance().adcolonyZoneId;
        // Returning without setting the flag lets a later call retry once the activity and ids
        // exist; a failed configure also leaves the flag false.
        if (AdManager.activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(zoneIds)) {
            return;
        }
        try {
            AdGate.listener.onAdInit(new AdCandidate("adcolony", "sdk_appid"), appId);
            // split drops the trailing empty piece, so "z1,z2," gives two zones.
            AdColony.configure(AdManager.activity, appId, zoneIds.split(","));
            AppConfig.adColonyConfigured = true;
        } catch (Exception e) {
            AdGate.listener.onAdError(new AdCandidate("adcolony", "sdk_appid"), "adcolony configure error!", e);
        }
    }
}
