/*
 * Receives Heyzap banner callbacks for one BannerAdHolder and reports them through the owning
 * HeyzapBanner's listener with the holder's adData. Error and success both mark the holder loaded
 * and clear requested, so the holder's next startLoad can request again.
 */
package app.ads;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;

class HeyzapBannerListener implements HeyzapAds.BannerListener{
	final HeyzapBanner.BannerAdHolder holder;
	HeyzapBannerListener(HeyzapBanner.BannerAdHolder holder){
		this.holder = holder;
	}
	@Override

	public void onAdError(BannerAdView view, HeyzapAds.BannerError error) {
		holder.loaded = true;
		holder.requested = false;
		if(error != null)
			holder.owner.listener.onAdError(holder.adData, error.getErrorMessage(), null);
		else
			holder.owner.listener.onAdError(holder.adData, "banner ad error!",null);
	}

	@Override
	public void onAdLoaded(BannerAdView view) {
		holder.loaded = true;
		holder.requested = false;
		holder.owner.listener.onAdLoadSucceeded(holder.adData);
	}
	@Override
	public void onAdClicked(BannerAdView view) {
		holder.owner.listener.onAdClicked(holder.adData);
	}
}
