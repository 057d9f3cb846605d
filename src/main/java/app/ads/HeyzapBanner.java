/*
 * Provides Heyzap banner views, one per activity, keyed by context hash code like the rewarded
 * video class. The first loadAd for a key builds a holder, which creates and sizes a BannerAdView
 * and attaches a HeyzapBannerListener, then reports onAdInit; every loadAd then calls startLoad,
 * which skips while a request is outstanding. The listener updates the holder's loaded and
 * requested flags, isReady reads loaded and getBannerView hands out the holder's view.
 */
package app.ads;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.norladex.star.plugin.AdSize;

import java.util.HashMap;
import java.util.Map;

public final class HeyzapBanner extends BannerAd {

	private static HeyzapBanner instance = new HeyzapBanner();
	private HeyzapBanner() {
	}
	public static BannerAd getInstance() {
		return instance;
	}
	
	private Map<Integer,BannerAdHolder> holders = new HashMap<Integer, BannerAdHolder>();
	
	@Override
	public void loadAd(AdCandidate adData) {
		super.loadAd(adData);
		// Below API 11 nothing is created, so isReady stays false and getBannerView returns null.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)return;
		try{
			//实例化bannerAdHolder
			int key = -1;
			if(AdManager.activity != null){
				key = AdManager.activity.hashCode();
			}else if(AppInitializer.appContext != null){
				key = AppInitializer.appContext.hashCode();
			}
			if(!holders.containsKey(key)){
				BannerAdHolder holder = new BannerAdHolder();
				// holder.load runs only here, so the holder keeps the first adData for its key.
				holder.load(adData);
				holders.put(key, holder);
				listener.onAdInit(adData,adData.adId);
			}

			// Each loadAd goes on to request through startLoad, including the call that just built
			// the holder.
			if(holders.containsKey(key)){
				BannerAdHolder holder = holders.get(key);
				//运行加载广告
				holder.startLoad();
			}
		}catch(Exception e){
			listener.onAdError(adData, "Heyzap Banner loadAd error!",e);
		}

	}
	


	@Override
	public void onActivityDestroyed(Activity activity){
		super.onActivityDestroyed(activity);
		try{
			// The holder removed is the destroyed activity's, not the current one's.
			int key = -1;
			if(activity != null){
				key = activity.hashCode();
			}else if(AppInitializer.appContext != null){
				key = AppInitializer.appContext.hashCode();
			}
			if(holders.containsKey(key)){
				holders.get(key).destroy();
				holders.remove(key);
			}
		}catch(Exception e){
			listener.onAdError(adData, "onDestroy error!",e);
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
			if(holders.containsKey(key)){
				// loaded is set by both the success and the error callback, so true means a
				// response has arrived.
				return holders.get(key).isLoaded();
			}
		}catch(Exception e){
			listener.onAdError(adData, "ready error!",e);
		}
		return false;
	}

	@Override
	public View getBannerView() {
		try{
			int key = -1;
			if(AdManager.activity != null){
				key = AdManager.activity.hashCode();
			}else if(AppInitializer.appContext != null){
				key = AppInitializer.appContext.hashCode();
			}
			if(holders.containsKey(key)){
				return holders.get(key).getView();
			}
		}catch(Exception e){
			listener.onAdError(adData, "getBannerView error!",e);
		}
		return null;
	}
	
	@Override
	public String getPlatformName() {
		return "heyzap";
	}

	
	class BannerAdHolder{
		final HeyzapBanner owner = HeyzapBanner.this;
		private BannerAdView bannerView;
		/**
		 * loaded turns true after the first load response, success or error, and is never cleared
		 * here; requested guards against overlapping loads.
		 */
		boolean loaded,requested;
		
		public boolean isLoaded(){
			return loaded;
		}
		public View getView(){
			return bannerView;
		}
		AdCandidate adData;
		public void load(AdCandidate adData){
			this.adData = adData;
			if(bannerView == null){
				// The view is bound to the activity current at the first load for this key.
				bannerView = new BannerAdView(AdManager.activity);
				// Mode 0 uses 320x50 dp, e.g. 640x100 px at density 2; other modes take
				// AdSize.bannerHeight as pixels with a width of 728 or 468 dp, or the full parent
				// width.
				if(AdPolicy.getInstance().bannerSizeMode == 0){
					//banner的默认大小是320*50,具体大小需要根据屏幕密度调整
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)(320 * AdSize.density),(int)(50 * AdSize.density));
					bannerView.setLayoutParams(lp);
				}else{
					int bannerHeight = AdSize.bannerHeight;
					if(AdSize.adSize == AdSize.SizeUnit.ADSIZE_UNIT_728){
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)(728 * AdSize.density),bannerHeight);
						bannerView.setLayoutParams(lp);
					}else if(AdSize.adSize == AdSize.SizeUnit.ADSIZE_UNIT_468){
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)(468 * AdSize.density),bannerHeight);
						bannerView.setLayoutParams(lp);
					}else{
						
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,bannerHeight);
						bannerView.setLayoutParams(lp);
					}
				}
			
				bannerView.setBannerListener(createListener());
			}
		}
		
		public void startLoad(){
			try {
				// requested is set before bannerView.load(), so if load() throws the exception is
				// swallowed and later calls return here until a listener callback clears the flag.
				if(requested)return;
				listener.onAdStartLoad(adData);
				requested = true;
				bannerView.load();
			}catch(Exception e){}
		}
	
		private HeyzapAds.BannerListener createListener(){
			// The listener is given this holder, so its callbacks change the holder's flags and
			// report the holder's adData.
			return new HeyzapBannerListener(this);
		}
		
		public void destroy(){
			if(bannerView != null){
				try{
					bannerView.destroy();
				}catch(Exception e){
					listener.onAdError(adData, "destroy error!",e);
				}
			}
		}
		
	}
}
