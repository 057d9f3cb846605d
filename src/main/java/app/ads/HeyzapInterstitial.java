/*
 * Fetches and displays Heyzap interstitials under the AdType.TYPE_INTERSTITIAL tag. loadAd
 * registers one status listener on first use, then starts a fetch unless one is pending;
 * HeyzapInterstitialStatusListener clears loading, raises ready on availability, clears it on hide
 * and reports events. showAd displays on AdManager.activity.
 */
package app.ads;

import android.os.Build;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;
import com.norladex.star.plugin.AdType;

public final class HeyzapInterstitial extends InterstitialAdBase {

	boolean loading = false;
	private static HeyzapInterstitial instance = new HeyzapInterstitial();

	private HeyzapInterstitial() {
	}

	public static InterstitialAdBase getInstance() {
		return instance;
	}

	/**
	 * Set once the static status listener is attached, so later loads do not replace it.
	 */
	private boolean listenerRegistered = false;
	@Override
	public void loadAd(AdCandidate adData) {
		super.loadAd(adData);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)return;
		// loading is cleared by onAvailable and onFailedToFetch in the status listener.
		if(loading)return;
		if(!listenerRegistered){
			InterstitialAd.setOnStatusListener(createStatusListener());
			listenerRegistered = true;
		}
		try{
			listener.onAdStartLoad(adData);
			// loading is set before fetch; if fetch throws it stays set and later loadAd calls
			// return early.
			loading = true;
			InterstitialAd.fetch(AdType.TYPE_INTERSTITIAL);
		}catch(Exception e){
			listener.onAdError(adData, "load add error!",e);
		}
	}
	
	@Override
	public void showAd(String page) {

		try{
			adData.page = page;
			// display is called without checking ready; exceptions are reported here, while a
			// failure the SDK reports later arrives through onFailedToShow.
			InterstitialAd.display(AdManager.activity, AdType.TYPE_INTERSTITIAL);
		}catch(Exception e){
			listener.onAdError(adData, "showInterstitial error!",e);
		}
	}
	

	
	@Override
	public boolean isReady() {
		return ready;
	}
	
	public HeyzapAds.OnStatusListener createStatusListener(){
		return new HeyzapInterstitialStatusListener(this);
	}

	@Override
	public String getPlatformName() {
		return "heyzap";
	}
}
