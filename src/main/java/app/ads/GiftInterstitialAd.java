/*
 * Serves campaign interstitials from a singleton. loadAd starts image downloads for the ads that
 * fit the page and reports success only if one already has its images. isReady works readiness out
 * again on every call. showAd hands the page to the dialog manager, whose show, close and click
 * notices go to the base listener with the current ad data.
 */
package app.ads;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;

import java.util.List;

/**
 * The "self" interstitial: campaign interstitials shown by InterstitialManager's dialog. Ready once
 * one of them has a cached image.
 */
public final class GiftInterstitialAd extends InterstitialAdBase {

    private static GiftInterstitialAd instance = new GiftInterstitialAd();

    private GiftInterstitialAd() {
    }

    public static InterstitialAdBase getInstance() {
        return instance;
    }

    /**
     * Initialized before the instance block below, since field initializers and instance blocks
     * run in source order.
     */
    private final InterstitialManager manager = new InterstitialManager();

    {
        // The listener reads listener and adData when it is called, so it reports whichever ad was
        // loaded last.
        manager.setListener(new InterstitialManager.InterstitialListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow(adData);
            }

            @Override
            public void onAdClose() {
                listener.onAdClosed(adData);
            }

            @Override
            public void onAdClick() {
                listener.onAdClicked(adData);
            }
        });
    }

    @Override
    public void loadAd(AdCandidate ad) {
        // A null candidate filters with a null page.
        super.loadAd(ad);
        listener.onAdStartLoad(ad);
        // getRandomImage starts the download of every image not cached yet
        List<SelfAdData> ads = AdSelector.getFilteredAds(AdType.TYPE_INTERSTITIAL, ad == null ? null : ad.page);
        if (ads != null) {
            for (SelfAdData entry : ads) {
                entry.getRandomImage();
            }
        }
        // If the images are still downloading, no success is reported here; later readiness shows
        // only through isReady.
        if (isReady()) {
            listener.onAdLoadSucceeded(ad);
        }
    }

    @Override
    public boolean isReady() {
        List<SelfAdData> ads = AdSelector.getFilteredAds(AdType.TYPE_INTERSTITIAL, adData == null ? null : adData.page);
        // Reset on every call, so an ad that no longer passes the filter makes it false again.
        ready = false;
        if (ads != null) {
            for (SelfAdData entry : ads) {
                if (entry.isLoadImages()) {
                    ready = true;
                    break;
                }
            }
        }
        return ready;
    }

    @Override
    public void showAd(String page) {
        try {
            // The page is stored before showing, so later listener calls and isReady filter by
            // this page.
            if (adData != null) {
                adData.page = page;
            }
            manager.show(AdManager.activity, page);
        } catch (Exception e) {
            listener.onAdError(adData, "show self interstitial error!", e);
        }
    }

    @Override
    public void closeAd(String page) {
        // Ignores the page and tears down the dialog manager.
        manager.destroy();
    }

    @Override
    public String getPlatformName() {
        return "self";
    }
}
