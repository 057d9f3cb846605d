/*
 * Shows one exit dialog per call, backed either by a network native ad or by self-promotion. show
 * clears the previous ad and dialog. Unless ads are blocked globally or disabled, it then asks the
 * strategy manager for a native candidate on the "exit" page and wraps a usable network ad, or a
 * self-ad config when policy allows, in an ExitAdView. Every path that builds no dialog ends in
 * showSelfExit, so each call invokes show on exactly one ExitAdView. The ad and view then stay in
 * the fields until the next call.
 */
package app.ads;

import android.content.Context;

import com.norladex.star.ads.listener.ExitListener;
import com.norladex.star.plugin.AdType;

/**
 * Eagerly created singleton. exitView and currentAd are kept from the last show call.
 */
public final class ExitAdManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ExitAdManager mInstance = new ExitAdManager();

    public static ExitAdManager getInstance() {
        return mInstance;
    }

    BannerAdBase currentAd;
    private AdCandidate exitConfig;
    public static boolean exitShown = false;

    ExitAdView exitView;

    public void show(Context context, ExitListener listener) {
        // Reset so a ready check below never sees the ad, or shows the dialog, of a previous call.
        this.currentAd = null;
        this.exitView = null;
        // Default to self-promotion if ads are disabled
        if (!AdGate.isGloballyBlocked() && !AdListUtils.isDisabled()) {
            this.exitConfig = AdStrategyManager.getInstance().getAd(AdType.TYPE_NATIVE, "exit");
            // Check if we should show an ad or self-promotion
            if (this.exitConfig != null) {
                this.currentAd = AdProvider.getNativeAd(this.exitConfig.name, "exit");
                // The network ad is used only when all of these hold: the configured name is not
                // "self", the native manager reports an ad for "exit", the provider returned one,
                // it is ready, it has a view, and it is not a SelfBannerAd. Failing any of them
                // falls to the self-ad branch.
                if (!"self".equals(this.exitConfig.name) && NativeAdManager.getInstance().hasNative("exit") && this.currentAd != null
                        && this.currentAd.isReady() && this.currentAd.getBannerView() != null
                        && !(this.currentAd instanceof SelfBannerAd)) {

                    // Replaces the candidate name with the name the loaded ad reports, so the log
                    // line records the ad actually shown.
                    this.exitConfig.name = this.currentAd.getAdName();
                    this.exitView = new ExitAdView(context, this.exitConfig, this.currentAd, listener);
                    AdLog.logShow(this.exitConfig.name, this.exitConfig.type, null, "exit show");
                } else if (AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_NATIVE, "exit")) {
                    // This self config is paired with a null ad, so the dialog is built without a
                    // network ad.
                    AdCandidate selfConfig = new AdCandidate();
                    selfConfig.name = "self";
                    selfConfig.type = AdType.TYPE_NATIVE;
                    this.exitView = new ExitAdView(context, selfConfig, null, listener);
                    AdLog.logShow(selfConfig.name, selfConfig.type, null, "exit show");
                }
            }

            // exitView is still null here when no candidate came back, or when the network ad
            // failed its checks and policy disables self ads.
            if (this.exitView != null) {
                this.exitView.show();
            } else {
                this.showSelfExit(context, listener);
            }
        } else {
            this.showSelfExit(context, listener);
        }
    }

    private void showSelfExit(Context context, ExitListener listener) {
        AdCandidate selfConfig = new AdCandidate();
        selfConfig.name = "self";
        // Built from the context and listener only, with no ad config passed in.
        this.exitView = new ExitAdView(context, listener);
        AdLog.log("exit show type=self");
        this.exitView.show();
    }

}
