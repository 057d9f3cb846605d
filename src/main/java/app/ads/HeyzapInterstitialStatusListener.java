/*
 * Turns Heyzap's interstitial status callbacks into HeyzapInterstitial state changes and listener
 * reports. Every handler except the two audio ones acts only for the TYPE_INTERSTITIAL tag, so
 * events for other tags are ignored. onAvailable and onFailedToFetch end a pending fetch;
 * onAvailable sets ready and onHide clears it.
 */
package app.ads;

import com.heyzap.sdk.ads.HeyzapAds;
import com.norladex.star.plugin.AdType;

class HeyzapInterstitialStatusListener implements HeyzapAds.OnStatusListener{
	final HeyzapInterstitial owner;
	HeyzapInterstitialStatusListener(HeyzapInterstitial owner){
		this.owner = owner;
	}
	@Override
	public void onAudioFinished() {
		
	}

	@Override
	public void onAudioStarted() {
		
	}

	@Override
	public void onAvailable(String tag) {
		if(AdType.TYPE_INTERSTITIAL.equals(tag)){
			owner.ready = true;
			owner.loading = false;
			owner.listener.onAdLoadSucceeded(owner.adData);
		}
	}

	@Override
	public void onClick(String tag) {
		if(AdType.TYPE_INTERSTITIAL.equals(tag)){
			owner.listener.onAdClicked(owner.adData);
		}
	}

	@Override
	public void onFailedToFetch(String tag) {
		if(AdType.TYPE_INTERSTITIAL.equals(tag)){
			// A failed fetch leaves ready unchanged and lets the next loadAd fetch again.
			owner.loading = false;
			owner.listener.onAdError(owner.adData, "fetch ad fail!", null);
		}
	}

	@Override
	public void onFailedToShow(String tag) {
		if(AdType.TYPE_INTERSTITIAL.equals(tag)){
			// A failed show leaves ready as it was, so isReady can still report true.
			owner.listener.onAdError(owner.adData, "show ad failed!", null);
		}
	}

	@Override
	public void onHide(String tag) {
		if(AdType.TYPE_INTERSTITIAL.equals(tag)){
			owner.ready = false;
			owner.listener.onAdClosed(owner.adData);
		}
	}

	@Override
	public void onShow(String tag) {
		if(AdType.TYPE_INTERSTITIAL.equals(tag)){
			owner.listener.onAdShow(owner.adData);
		}
	}
}
