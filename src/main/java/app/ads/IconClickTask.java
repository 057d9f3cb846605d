/*
 * Runnable for one icon ad's click: opens the ad through CoinRewarder on AdManager.activity, then
 * records a click event; any exception is logged instead of thrown.
 */
package app.ads;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;

/**
 * The deferred icon click, run on the main thread: opens the ad and tracks the click.
 */
public class IconClickTask implements Runnable {

    final SelfAdData adData;

    public IconClickTask(IconManager manager, SelfAdData adData) {
        this.adData = adData;
    }

    @Override
    public void run() {
        try {
            // Set first so that openAd and the click event both run with res pointing at the icon.
            adData.res = adData.icon;
            CoinRewarder.openAd(AdManager.activity, adData, AdType.TYPE_ICON);
            EventTracker.getInstance().track(null, AdType.TYPE_ICON, "click", adData);
        } catch (Exception e) {
            AdLog.error("icon click error", e);
        }
    }
}
