/*
 * Shares one NativeAdsManager that prefetches up to five native ads for the facebook platform.
 * load records the latest adData and listener, then starts a fetch on the main handler unless one
 * is running or has finished; loading and loaded are also written by FacebookNativeAd's listener.
 * nextAd hands out cached ads and, after five, clears loaded and fetches a new batch.
 */
package app.ads;

import android.text.TextUtils;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.norladex.star.ads.AdListener;
import com.norladex.star.plugin.AdType;

public class FacebookNativeAdsLoader {
	private static FacebookNativeAdsLoader instance = new FacebookNativeAdsLoader();
	/**
	 * Created once with the first valid adData's id; later loads with a different id keep using
	 * it.
	 */
	NativeAdsManager adsManager;
	boolean loading;
	boolean loaded;
	/**
	 * Both the batch size asked of the manager and the count of taken ads that triggers a refetch.
	 */
	final private int maxAds = 5;
	int remainingAds = maxAds;
	AdListener listener;
	AdCandidate adData;
	private FacebookNativeAdsLoader() {
	}

	public static FacebookNativeAdsLoader getInstance() {
		return instance;
	}

	/**
	 * adData and listener are stored before the guard, so even a skipped call changes where later
	 * error reports go.
	 */
	public void load(AdCandidate adData,AdListener listener){
		this.adData = adData;
		this.listener = listener;
		if(loading || loaded)return;
		if(adData == null){
			listener.onAdError(new AdCandidate("facebook", AdType.TYPE_NATIVE), "adData is null!",null);return;
		}
		if(TextUtils.isEmpty(adData.adId)){
			listener.onAdError(new AdCandidate("facebook", AdType.TYPE_NATIVE), "id is null!",null);return;
		}
		if(!TextUtils.isEmpty(AppConfig.facebookTestDevice)){
			AdSettings.addTestDevice(AppConfig.facebookTestDevice);
		}
		if(adsManager == null){
			adsManager = new NativeAdsManager(AppInitializer.appContext,adData.adId, maxAds);
			if(!TextUtils.isEmpty(AppConfig.facebookTestDevice)){
				AdSettings.addTestDevice(AppConfig.facebookTestDevice);
			}

			adsManager.setListener(createListener());
			// onAdInit is reported only when the manager is first created.
			listener.onAdInit(adData,adData.adId);
		}

		try{
			loading = true;
			// loadAds runs later on the main thread; the catch below only sees failures to post,
			// not failures inside loadAds.
			AdManager.mainHandler.post(new Runnable(){
				@Override
				public void run() {
					adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
				}
			});

			// Reported right after posting, before the fetch itself runs.
			listener.onAdStartLoad(adData);
		}catch(Exception e){
			listener.onAdError(adData, "loadAd error!", e);
		}

	}
	public boolean isLoaded(){
		return loaded;
	}

	private NativeAdsManager.Listener createListener(){
		return new NativeAdsManager.Listener() {
			public void onAdsLoaded() {
				loaded = true;
				loading = false;
			}

			// An error still sets loaded, so load() keeps returning at its guard until nextAd
			// clears it.
			public void onAdError(AdError adError) {
				loaded = true;
				loading = false;
				if(adError != null)
					listener.onAdError(adData, adError.getErrorMessage(), null);
				else
					listener.onAdError(adData, "load native ad error!",null);
			}
		};
	}

	/**
	 * Synchronized so two callers cannot both decrement remainingAds and start the refetch
	 * together.
	 */
	public synchronized NativeAd nextAd(){
		if(adsManager == null)return null;
		NativeAd ad = null;
		try{
			ad = adsManager.nextNativeAd();
		}catch(Exception e){
			listener.onAdError(adData, "create facebook native ads error!",e);
		}
		// A null ad, whether none was cached or nextNativeAd threw, does not use up the count.
		if(ad == null)return ad;
		// Example: from 5, the fifth ad returned brings the count to 0 and triggers the refetch
		// below; if a fetch is already running the count stays at or below 0 and the next returned
		// ad tries again.
		remainingAds --;
		// Once maxAds ads have been taken, the count starts again and loaded is cleared so load()
		// passes its guard and fetches again.
		if(remainingAds<=0 && !loading && adsManager != null){
			try{
				remainingAds = maxAds;
				loaded = false;
				load(adData,listener);
			}catch(Exception e){
				listener.onAdError(adData, "load facebook native ads error!",e);
			}
		}
		return  ad;
	}
}
