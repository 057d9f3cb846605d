/*
 * Fills one AdColony banner slot when its native view request succeeds, marks the shared banner
 * manager ready and reports the slot's ad as loaded.
 */
package app.ads;

import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;

/**
 * AdColony native view listener of one banner slot: a filled request gives the slot its view and
 * makes the banner ready.
 */
class BannerSlotListener extends AdColonyNativeAdViewListener {
    final AdColonyBannerManager.BannerSlot slot;

    BannerSlotListener(AdColonyBannerManager.BannerSlot slot) {
        this.slot = slot;
    }

    @Override
    public void onRequestFilled(AdColonyNativeAdView view) {
        // The view is stored before the load is reported, so the success handler can already read
        // it.
        slot.bannerView = view;
        // The slot has no flag of its own; it reads the banner's ready.
        AdColonyBannerManager.getInstance().ready = true;
        AdGate.listener.onAdLoadSucceeded(slot.adInfo);
    }
}
