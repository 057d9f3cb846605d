/*
 * Listener bound to one AdColonyInterstitialManager slot; it writes the slot's interstitial, ready
 * and loading fields and reports each event to AdGate.listener with the slot's adInfo.
 */
package app.ads;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;

/**
 * AdColony interstitial listener of one slot: a filled request gives the slot its interstitial
 * and makes it ready; opening is reported as a show and uses the interstitial up, so the next load
 * requests a new one.
 */
class InterstitialSlotListener extends AdColonyInterstitialListener {
    final AdColonyInterstitialManager.InterstitialSlot slot;

    InterstitialSlotListener(AdColonyInterstitialManager.InterstitialSlot slot) {
        this.slot = slot;
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        slot.interstitial = ad;
        slot.ready = true;
        // Success is reported only after the slot holds the ad and is marked ready, so a listener
        // reacting to it finds the slot usable.
        AdGate.listener.onAdLoadSucceeded(slot.adInfo);
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
        slot.ready = false;
        slot.loading = false;
        AdGate.listener.onAdShow(slot.adInfo);
    }
}
