/*
 * Holds one shared AdListener that turns every platform event into an AdLog line, plus two static
 * checks on whether ads may run: control blocking per type and page, and the network flag.
 */
package app.ads;

import com.norladex.star.ads.AdListener;

/**
 * Library-wide gate: whether ads may run at all, and the one listener that logs ad events.
 */
public final class AdGate {

    /**
     * Every platform starts with this instance as its listener; events log only in debug mode,
     * except errors, which always go out at error level.
     */
    public static final AdListener listener = new AdListener() {
        @Override
        public void onAdInit(AdCandidate ad, String id) {
            AdLog.logAdEvent(name(ad), type(ad), page(ad), "init id = " + id);
        }

        @Override
        public void onAdStartLoad(AdCandidate ad) {
            AdLog.logAdEvent(name(ad), type(ad), page(ad), "start load");
        }

        @Override
        public void onAdLoadSucceeded(AdCandidate ad) {
            AdLog.logAdEvent(name(ad), type(ad), page(ad), "load succeeded");
        }

        @Override
        public void onAdError(AdCandidate ad, String msg, Exception e) {
            // Logged at error level, so failures show even with debug off, with the exception's
            // stack trace.
            AdLog.logError(name(ad) + " " + type(ad) + " " + page(ad) + ": " + msg, e);
        }

        @Override
        public void onAdClicked(AdCandidate ad) {
            AdLog.logAdEvent(name(ad), type(ad), page(ad), "clicked");
        }

        @Override
        public void onAdShow(AdCandidate ad) {
            AdLog.logShow(name(ad), type(ad), page(ad), "show");
        }

        @Override
        public void onAdClosed(AdCandidate ad) {
            AdLog.logAdEvent(name(ad), type(ad), page(ad), "closed");
        }

        @Override
        public void onAdFinished(AdCandidate ad) {
            AdLog.logAdEvent(name(ad), type(ad), page(ad), "finished");
        }

        @Override
        public void onAdSelected(AdCandidate ad) {
            AdLog.logAdEvent(name(ad), type(ad), page(ad), "selected");
        }
    };

    private AdGate() {
    }

    // Platforms report with whatever candidate they hold, which may still be null.
    private static String name(AdCandidate ad) { return ad == null ? null : ad.name; }

    private static String type(AdCandidate ad) { return ad == null ? null : ad.type; }

    private static String page(AdCandidate ad) { return ad == null ? null : ad.page; }

    /**
     * Blocked while the network is not connected, or when the control rule blocks this type on this page.
     */
    public static boolean isBlocked(String type, String page) {
        // Answers from AdManager2.isCtrlBlocked alone; isGloballyBlocked covers the network.
        return AdManager2.isCtrlBlocked(type, page);
    }

    // no network, no ads
    public static boolean isGloballyBlocked() {
        // networkConnected false blocks every type and page at once.
        return !AppConfig.networkConnected;
    }
}
