package app.ads;

import com.norladex.star.plugin.AdType;

public final class GiftAdChecker {

    private static GiftAdChecker mInstance = new GiftAdChecker();

    public static GiftAdChecker getInstance() {
        return mInstance;
    }

    /**
     * True when a video or interstitial can be shown for the page. False when the network is not
     * connected, control reports "gift" done, or anything throws.
     */
    public static boolean hasGift(String page) {
        try {
            if (!AppConfig.networkConnected) {
                return false;
            }

            // Check if controller blocks gift ads
            if (AdPolicy.getInstance().getCtrlConfig() != null &&
                    AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), "gift", page, null)) {
                AdLog.log("gift interstitial Ctrl is done!");
                return false;
            }

            // First check preferred ad type
            if (AdStrategyManager.getPreferredType() != -1) {
                if (VideoAdManager.getInstance().isVideoReady(page) ||
                        InterstitialAdManager.getInstance().hasInterstitial(page)) {
                    return true;
                }
            }

            // Then check other ad types
            if (AdStrategyManager.isTypeEnabled(AdType.TYPE_VIDEO) &&
                    VideoAdManager.getInstance().isVideoReady(page)) {
                return true;
            } else {
                return AdStrategyManager.isTypeEnabled(AdType.TYPE_INTERSTITIAL) &&
                        InterstitialAdManager.getInstance().hasInterstitial(page);
            }
        } catch (Exception exception) {
            AdLog.logError("hasGift e", exception);
            return false;
        }
    }

    /**
     * pickAdType 0 means video first and 1 means interstitial first. Any other value shows
     * nothing. showCount rises only when an ad is handed off. The fallback format must be enabled,
     * but the first-choice format need not be.
     */
    public void showGift(String page) {
        // Get appropriate ad type based on current strategy
        int adType = AdStrategyManager.pickAdType();

        if (adType == 0) {
            // Try video first
            if (VideoAdManager.getInstance().isVideoReady(page)) {
                VideoAdManager.getInstance().loadVideo(page);
                AdStrategyManager.getInstance().showCount++;
            }
            // Fall back to interstitial
            else if (AdStrategyManager.isTypeEnabled(AdType.TYPE_INTERSTITIAL) &&
                    InterstitialAdManager.getInstance().hasInterstitial(page)) {
                InterstitialAdManager.getInstance().showIfGift(page);
                AdStrategyManager.getInstance().showCount++;
            }
        }
        else if (adType == 1) {
            // Try interstitial first
            if (InterstitialAdManager.getInstance().hasInterstitial(page)) {
                InterstitialAdManager.getInstance().showIfGift(page);
                AdStrategyManager.getInstance().showCount++;
            }
            // Fall back to video
            else if (AdStrategyManager.isTypeEnabled(AdType.TYPE_VIDEO) &&
                    VideoAdManager.getInstance().isVideoReady(page)) {
                VideoAdManager.getInstance().loadVideo(page);
                AdStrategyManager.getInstance().showCount++;
            }
        }
    }

}
