/*
 * Starts the Heyzap SDK at most once, using the publisher id from app metadata and
 * AdManager.activity. The started flag is set before any other check, so a too-old API, a missing
 * activity, an empty pubid or a failed start all end attempts for good.
 */
package app.ads;

import android.os.Build;
import android.text.TextUtils;

import com.heyzap.sdk.ads.HeyzapAds;

public final class HeyzapInitializer {

	static Object lock = new Object();
	
	public static void initialize(){

		// The unlocked check skips the lock once started; the check inside the lock stops a thread
		// that was waiting while another one started the SDK.
		if(SdkFlags.heyzapStarted){
			return;
		}
		synchronized(lock){
			if(SdkFlags.heyzapStarted){
				return;
			}
			SdkFlags.heyzapStarted = true;

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)return;
			if(AdManager.activity==null)return;
			try{
			
				String pubid = SettingsConfig.getMetaString("heyzap.sdk.pubid");
				if(TextUtils.isEmpty(pubid)){
					AdLog.log("heyzap", "sdk_pubid", null, "sdk pubid is not configed!");
					return;
				}
				AdGate.listener.onAdInit(new AdCandidate("heyzap", "sdk_pubid"), pubid);
				HeyzapAds.setThirdPartyVerboseLogging(false);
				HeyzapAds.start(pubid, AdManager.activity,1);
			}catch(Exception e){
				AdGate.listener.onAdError(new AdCandidate("heyzap", "sdk_pubid"), "heyzap sdk not found,if not use applovin, please ignore!",e);
			}
		}
	}
}
