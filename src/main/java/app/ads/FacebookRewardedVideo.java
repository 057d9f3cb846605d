/*
 * Loads and shows Facebook rewarded videos, one RewardedVideoAd per activity. Each call picks its
 * holder by the hash code of AdManager.activity, falling back to the application context's hash,
 * or -1 if both are null; loadAd creates the holder on first use, while isReady and showAd only
 * look it up. A holder ignores load calls while its request is outstanding and maps the SDK's
 * callbacks onto listener. onActivityDestroyed destroys and drops the destroyed activity's holder.
 */
package app.ads;

import android.app.Activity;
import android.os.Build;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public class FacebookRewardedVideo extends RewardedVideoBase {
	private static FacebookRewardedVideo instance = new FacebookRewardedVideo();
	/**
	 * Keyed by context hash code; a holder lives until its activity is destroyed.
	 */
	private Map<Integer,VideoAdHolder> holders = new HashMap<Integer, FacebookRewardedVideo.VideoAdHolder>();

	private FacebookRewardedVideo() {
	}

	public static FacebookRewardedVideo getInstance() {
		return instance;
	}
	
	@Override
	public void loadAd(AdCandidate adData) {
		super.loadAd(adData);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)return;
		if(!canLoad())return;
		try{
			int key = -1;
			if(AdManager.activity != null){
				key = AdManager.activity.hashCode();
			}else if(AppInitializer.appContext != null){
				key = AppInitializer.appContext.hashCode();
			}
			VideoAdHolder holder;
			if(!holders.containsKey(key)){
				holder = new VideoAdHolder();
				holders.put(key, holder);
			}else{
				holder = holders.get(key);
			}
			holder.load(adData);
		}catch(Exception e){
			listener.onAdError(adData, "loadAd error!", e);
		}
	}
	
	
	
	@Override
	public boolean isReady() {
		try{
			int key = -1;
			if(AdManager.activity != null){
				key = AdManager.activity.hashCode();
			}else if(AppInitializer.appContext != null){
				key = AppInitializer.appContext.hashCode();
			}
			// No holder for the current key means nothing was loaded for this activity, so the
			// answer is false.
			if(holders.containsKey(key)){
				return holders.get(key).isReady();
			}
		}catch(Exception e){
			listener.onAdError(adData, "ready error!", e);
		}
		return false;
	}

	@Override
	public void showAd(String page) {
		try{
			int key = -1;
			if(AdManager.activity != null){
				key = AdManager.activity.hashCode();
			}else if(AppInitializer.appContext != null){
				key = AppInitializer.appContext.hashCode();
			}
			if(holders.containsKey(key)){
				holders.get(key).show(page);
			}
		}catch(Exception e){
			listener.onAdError(adData, "showVideo error!", e);
		}
	}
	
	@Override
	public void onActivityDestroyed(Activity activity){
		super.onActivityDestroyed(activity);
		int key = activity.hashCode();
		if(holders.containsKey(key)){
			holders.get(key).destroy();
			holders.remove(key);
		}
	}

	@Override
	public String getPlatformName() {
		return "facebook";
	}
	
	class VideoAdHolder{

		/**
		 * Created on the holder's first load and reused afterwards, so its ad id never changes.
		 */
		private RewardedVideoAd rewardedVideoAd = null;
		/**
		 * Set while a request is in flight; cleared by onError or onAdLoaded so the next load can
		 * request again.
		 */
		boolean requested = false;
		
		public void load(AdCandidate adData){
			
			if(requested)return;
			
			requested = true;
			
			if(rewardedVideoAd == null){
				// onAdInit uses the adData passed in, while startLoad and the callbacks report the
				// outer class's adData field.
				listener.onAdInit(adData, adData.adId);
				rewardedVideoAd = new RewardedVideoAd(AppInitializer.appContext, adData.adId);
				rewardedVideoAd.setAdListener(createListener());
			}
			
			startLoad();
		}
		
		private void startLoad(){
			listener.onAdStartLoad(adData);
			try{
				rewardedVideoAd.loadAd();
			}catch(Exception e){
				listener.onAdError(adData, "load video error!", e);
			}
		}
		
		private RewardedVideoAdListener createListener(){
			return new RewardedVideoAdListener(){

				@Override
				public void onError(Ad ad, AdError error) {
					// Clearing requested lets the next loadAd retry.
					requested = false;
					if(error != null)
						listener.onAdError(adData, error.getErrorMessage(), null);
					else
						listener.onAdError(adData, "load video ad error!", null);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					listener.onAdLoadSucceeded(adData);
					requested = false;
				}

				@Override
				public void onAdClicked(Ad ad) {
					listener.onAdClicked(adData);
				}

				@Override
				public void onVideoCompleted(Ad ad) {
					// The finish event comes from onVideoCompleted; onRewardedVideoCompleted below
					// reports nothing.
					listener.onAdFinished(adData);
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					listener.onAdShow(adData);
				}

				@Override
				public void onRewardedVideoClosed() {
					listener.onAdClosed(adData);
				}

				@Override
				public void onRewardedVideoCompleted() {
				}
				
			};
		}
		
		public void show(String page){
			if(rewardedVideoAd != null){
				// page is stored on the outer adData before showing, and only when an ad object
				// exists.
				adData.page = page;
				rewardedVideoAd.show();
			}
		}
		
		public boolean isReady(){
			if(rewardedVideoAd != null){
				// Reflects the SDK's loaded state rather than a flag kept here.
				return rewardedVideoAd.isAdLoaded();
			}
			return false;
		}
		
		public void destroy(){
			if(rewardedVideoAd != null){
				rewardedVideoAd.destroy();
			}
		}
	}
}
