/*
 * Keeps one AdColony interstitial slot per activity, keyed by the activity's hash code. loadAd
 * creates and binds a slot the first time it sees a key, then asks it to load. isReady and showAd
 * look up the slot for AdManager.activity, and onActivityDestroyed destroys and removes the slot
 * of the activity passed in. Each slot requests an interstitial for the zone parsed from the
 * candidate's id, through a listener that holds a reference back to the slot. There is no
 * app-context fallback: a null current activity throws inside the try blocks and is reported
 * through onAdError.
 */
package app.ads;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 🧩 AdColonyInterstitialManager
 * <p>
 * AdColony 插屏广告管理器。
 * <p>
 * 主要职责：
 * - 管理 AdColony 插屏广告的唯一实例
 * - 处理插屏广告的生命周期（加载、显示、销毁等）
 * - 按当前 Activity 分别保存广告实例
 */
public final class AdColonyInterstitialManager extends InterstitialAdBase
{
    private static AdColonyInterstitialManager instance = new AdColonyInterstitialManager();
    private Map<Integer, InterstitialSlot> interstitials = new HashMap<>();  // 存储插屏广告实例

    private AdColonyInterstitialManager()
    {
    }

    public static InterstitialAdBase getInstance()
    {
        return instance;
    }

    @Override
    public void loadAd(AdCandidate ad)
    {
        super.loadAd(ad);
        if (!canLoad()) return;
        try
        {
            // Throws when AdManager.activity is null, and the catch below reports it.
            int key = AdManager.activity.hashCode();
            //第一步初始化
            if (!interstitials.containsKey(key))
            {
                // A later call for the same activity keeps this first candidate.
                InterstitialSlot slot = new InterstitialSlot();
                slot.bindAdInfo(ad);
                interstitials.put(key, slot);
                listener.onAdInit(ad, ad.adId);
            }
            //第二步加载
            if (interstitials.containsKey(key))
            {
                // Forwarded every time; the slot's loading flag decides whether a request is
                // actually sent.
                interstitials.get(key).load();
            }

        } catch (Exception e)
        {
            listener.onAdError(ad, "AdColonyInterstitial loadAd error!", e);
        }
    }

    @Override
    public boolean isReady()
    {
        try
        {
            int key = AdManager.activity.hashCode();
            if (interstitials.containsKey(key))
            {
                return interstitials.get(key).isReady();
            }
        } catch (Exception e)
        {
            listener.onAdError(adData, "ready error!", e);
        }
        // False when the current activity has no slot or an exception occurred.
        return false;
    }

    @Override
    public void showAd(String page)
    {
        try
        {
            int key = AdManager.activity.hashCode();
            if (interstitials.containsKey(key))
            {
                // Does nothing when the current activity has no slot.
                interstitials.get(key).show(page);
            }

        } catch (Exception e)
        {
            listener.onAdError(adData, "showInterstitial error!", e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        super.onActivityDestroyed(activity);
        // Uses the destroyed activity, not AdManager.activity, so that activity's slot is the one
        // removed even when the current activity differs.
        int key = activity.hashCode();
        if (interstitials.containsKey(key))
        {
            interstitials.get(key).destroy();
            interstitials.remove(key);
        }
    }

    @Override
    public String getPlatformName()
    {
        return "adcolony";
    }

    class InterstitialSlot
    {
        AdColonyInterstitial interstitial;
        AdCandidate adInfo;
        private String zoneId = "";
        boolean ready;
        boolean loading;
        /**
         * Built once per slot and given this slot as its argument.
         */
        AdColonyInterstitialListener listener = new InterstitialSlotListener(this);

        public void bindAdInfo(AdCandidate info)
        {
            adInfo = info;
            // For example, "x_55" gives zone "55"; ids that do not split into exactly two parts
            // keep the default zone and skip initialisation.
            String[] split = info.adId.split("_");
            if (split == null || split.length != 2)
                return;

            zoneId = split[1];
            if (!AppConfig.adColonyConfigured)
            {
                AdColonyInitializer.initialize();
            }
        }

        public void load()
        {
            if (loading)
                return;

            // Set before the request and never cleared in this class, so repeated load calls send
            // one request per slot.
            loading = true;

            //插屏广告
            AdColonyInterstitialManager.this.listener.onAdStartLoad(adInfo);
            AdColony.requestInterstitial(zoneId, listener);
        }

        public boolean isReady()
        {
            return ready;
        }

        public void show(String page)
        {
            try
            {
                // interstitial is not assigned in this class; until it is set, show does nothing.
                if (interstitial != null)
                {
                    // The page is written onto the shared candidate object before show is called.
                    adInfo.page = page;
                    interstitial.show();
                }
            } catch (Exception e)
            {
                AdColonyInterstitialManager.this.listener.onAdError(adInfo, "showInterstitial error!", e);
            }
        }

        public void destroy()
        {
            try
            {
                if (interstitial!= null)
                {
                    // Errors from destroy are reported, not thrown, so onActivityDestroyed still
                    // removes the slot.
                    interstitial.destroy();
                }
            } catch (Exception e)
            {
                AdColonyInterstitialManager.this.listener.onAdError(adInfo, "destroy error!", e);
            }
        }


    }
}
