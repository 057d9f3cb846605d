/*
 * Resolves a candidate name to its platform singleton for each ad type and makes sure it is
 * loading. Each get method picks the instance, starting Heyzap first where needed; loadIfNotReady
 * then finds the matching strategy candidate, for its network id, and calls loadAd with it. The
 * has methods walk the strategy's list in order and stop at the first ready platform. The refresh
 * methods load whatever the strategy picks next.
 */
package app.ads;

import com.norladex.star.plugin.AdType;

import java.util.List;

/**
 * Maps a strategy candidate name (heyzap, adcolony, facebook, self) to its platform singleton.
 * A platform that is not ready is started and asked to load, so a later call finds it ready.
 */
public final class AdProvider {

    private AdProvider() {
    }

    public static InterstitialAdBase getInterstitial(String name, String page) {
        // An unknown name leaves ad null, which the caller gets back and loadIfNotReady ignores.
        InterstitialAdBase ad = null;
        if ("heyzap".equals(name)) {
            HeyzapInitializer.initialize();
            ad = HeyzapInterstitial.getInstance();
        } else if ("adcolony".equals(name)) {
            ad = AdColonyInterstitialManager.getInstance();
        } else if ("self".equals(name)) {
            ad = GiftInterstitialAd.getInstance();
        }
        loadIfNotReady(ad, name, AdType.TYPE_INTERSTITIAL, page);
        return ad;
    }

    public static BannerAd getBannerAd(String name, String page) {
        BannerAd ad = null;
        if ("heyzap".equals(name)) {
            HeyzapInitializer.initialize();
            ad = HeyzapBanner.getInstance();
        } else if ("adcolony".equals(name)) {
            ad = AdColonyBannerManager.getInstance();
        } else if ("self".equals(name)) {
            ad = SelfBanner.getInstance();
        }
        loadIfNotReady(ad, name, AdType.TYPE_BANNER, page);
        return ad;
    }

    public static BannerAdBase getNativeAd(String name, String page) {
        BannerAdBase ad = null;
        if ("facebook".equals(name)) {
            ad = FacebookNativeAd.getInstance();
        } else if ("self".equals(name)) {
            ad = SelfBannerAd.getInstance();
        }
        loadIfNotReady(ad, name, AdType.TYPE_NATIVE, page);
        return ad;
    }

    public static RewardedVideoBase getVideoAd(String name, String page) {
        RewardedVideoBase ad = null;
        if ("facebook".equals(name)) {
            // Only facebook has a rewarded video; any other name returns null.
            ad = FacebookRewardedVideo.getInstance();
        }
        loadIfNotReady(ad, name, AdType.TYPE_VIDEO, page);
        return ad;
    }

    public static boolean hasInterstitialAd(String page) {
        // Asking has side effects: every candidate before the first ready one gets a load started.
        for (AdCandidate c : AdStrategyManager.getInstance().getAdList(AdType.TYPE_INTERSTITIAL, page)) {
            InterstitialAdBase ad = getInterstitial(c.name, page);
            if (ad != null && ad.isReady()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNativeAd(String page) {
        for (AdCandidate c : AdStrategyManager.getInstance().getAdList(AdType.TYPE_NATIVE, page)) {
            BannerAdBase ad = getNativeAd(c.name, page);
            if (ad != null && ad.isReady()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasVideo(String page) {
        for (AdCandidate c : AdStrategyManager.getInstance().getAdList(AdType.TYPE_VIDEO, page)) {
            RewardedVideoBase ad = getVideoAd(c.name, page);
            if (ad != null && ad.isReady()) {
                return true;
            }
        }
        return false;
    }

    // Loads the next banner, so it is ready when the AdView turns to it.
    public static void refreshBanner() {
        // The strategy is asked with a null page, and the candidate's own page is used for the
        // load.
        AdCandidate c = AdStrategyManager.getInstance().getAd(AdType.TYPE_BANNER, null);
        if (c != null && c.name != null) {
            getBannerAd(c.name, c.page);
        }
    }

    // Loads the next native.
    public static void refreshNative() {
        AdCandidate c = AdStrategyManager.getInstance().getAd(AdType.TYPE_NATIVE, null);
        if (c != null && c.name != null) {
            getNativeAd(c.name, c.page);
        }
    }

    private static void loadIfNotReady(AdPlatformBase ad, String name, String type, String page) {
        // Ready platforms are skipped, so a loaded ad is kept until its ready flag drops.
        if (ad == null || ad.isReady()) {
            return;
        }
        try {
            ad.loadAd(findCandidate(name, type, page));
        } catch (Exception e) {
            // Errors from a platform's load are logged and swallowed, so the get call still
            // returns the instance.
            AdLog.logError("load " + name + " " + type + " error", e);
        }
    }

    // The candidate of the strategy with the network id for this name, else a bare one.
    private static AdCandidate findCandidate(String name, String type, String page) {
        // name is never null here, since a platform is only found for a matching literal name.
        AdCandidate found = new AdCandidate(name, type);
        List<AdCandidate> list = AdStrategyManager.getInstance().getAdList(type, page);
        for (AdCandidate c : list) {
            // The first candidate of that name wins; its adId is what canLoad needs.
            if (name.equals(c.name)) {
                found = c;
                break;
            }
        }
        // The page is written onto the candidate object itself, which is the one from the strategy
        // list when a match was found.
        found.page = page;
        return found;
    }
}
