/*
 * Reads the manager's currentAd when run, not when built, so it shows whatever ad is current at
 * that moment; with none it does nothing.
 */
package app.ads;

/**
 * Shows the interstitial the manager picked for the page, on the main thread, and stamps the show
 * time the gap check reads.
 */
class PageShowTask implements Runnable {
    final InterstitialAdManager manager;
    final String page;

    PageShowTask(InterstitialAdManager manager, String page) {
        this.manager = manager;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            if (manager.currentAd != null) {
                manager.currentAd.showAd(page);
                // Stamped only after showAd returns, so a throwing show leaves the old time.
                InterstitialAdManager.lastShowTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            AdLog.logError("showInterstitial e", e);
        }
    }
}
