/*
 * Keeps one AdColony banner slot per key, where the key is the hash code of the current activity,
 * else of the app context, else -1 when neither is set. loadAd creates and binds a slot the first
 * time it sees a key, reports onAdInit, then asks that slot to load. The pause, resume, view and
 * readiness calls look up the same key and forward to the slot, and onActivityDestroyed destroys
 * and removes it. Each slot parses its zone id from the candidate's id and requests a native ad
 * view sized from the policy and screen settings. Exceptions inside these lookups go to the
 * inherited listener's onAdError instead of being thrown.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.norladex.star.plugin.AdSize;

import java.util.HashMap;
import java.util.Map;

/**
 * 🧩 AdColonyBannerManager
 * <p>
 * AdColony 横幅广告管理器。
 * <p>
 * 主要职责：
 * - 管理 AdColony 横幅广告的唯一实例
 * - 处理横幅广告的生命周期（加载、显示、销毁等）
 * - 按当前 Activity（或应用 Context）分别保存广告实例
 */
public final class AdColonyBannerManager extends BannerAd
{
    /**
     * Created eagerly at class load; with the private constructor, getInstance returns this one
     * object.
     */
    private static AdColonyBannerManager instance = new AdColonyBannerManager();  // 唯一实例
    /**
     * Slot per hash code of an activity or app context; two objects with equal hash codes would
     * share one slot.
     */
    private Map<Integer, BannerSlot> banners = new HashMap<>();  // 存储横幅广告实例

    private AdColonyBannerManager()
    {
    }

    public static BannerAd getInstance()
    {
        return instance;
    }

    @Override
    public void loadAd(AdCandidate ad)
    {
        super.loadAd(ad);
        // canLoad is checked only after super.loadAd has run with this candidate.
        if (!canLoad()) return;

        // Every method derives the key this same way (onActivityDestroyed from the destroyed
        // activity), so lifecycle calls reach the slot that loadAd created.
        int key = -1;
        try
        {
            if (AdManager.activity != null)
            {
                key = AdManager.activity.hashCode();
            } else if (AppInitializer.appContext != null)
            {
                key = AppInitializer.appContext.hashCode();
            }
            //第一步初始化
            if (!banners.containsKey(key))
            {
                // First load for this key. Later calls with the same key reuse this slot and keep
                // its first candidate, even if a different ad is passed.
                BannerSlot slot = new BannerSlot();
                slot.bindAdInfo(ad);
                banners.put(key, slot);
                listener.onAdInit(ad, ad.adId);
            }
            //第二步加载
            if (banners.containsKey(key))
            {
                // True after the block above, so every call reaches the slot's load, which ignores
                // repeats once its loaded flag is set.
                banners.get(key).load();
            }
        } catch (Exception e)
        {
            // Reports the candidate passed in, not the stored adData, for failures in hashing,
            // binding or loading.
            listener.onAdError(ad, "AdColonyBanner loadAd error!", e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        super.onActivityDestroyed(activity);

        int key = -1;
        try
        {
            if (activity != null)
            {
                key = activity.hashCode();
            } else if (AppInitializer.appContext != null)
            {
                key = AppInitializer.appContext.hashCode();
            }
            if (banners.containsKey(key))
            {
                // The native view is destroyed before the slot is dropped, so the next loadAd for
                // this key builds a new slot and a new request.
                banners.get(key).destroy();
                banners.remove(key);
            }
        } catch (Exception e)
        {
            // No candidate is passed here, so the error is reported against adData.
            listener.onAdError(adData, "onDestroy error!", e);
        }
    }

    @Override
    public void onPause(Activity activity)
    {
        super.onPause(activity);

        int key = -1;
        try
        {
            if (AdManager.activity != null)
            {
                key = AdManager.activity.hashCode();
            } else if (AppInitializer.appContext != null)
            {
                key = AppInitializer.appContext.hashCode();
            }
            if (banners.containsKey(key))
            {
                // Forwards only when a slot exists, and the slot itself skips the call while its
                // view is still null.
                banners.get(key).pause();
            }
        } catch (Exception e)
        {
            listener.onAdError(adData, "onPause error!", e);
        }
    }

    @Override
    public void onResume(Activity activity)
    {
        super.onResume(activity);
        int key = -1;
        try
        {
            if (AdManager.activity != null)
            {
                key = AdManager.activity.hashCode();
            } else if (AppInitializer.appContext != null)
            {
                key = AppInitializer.appContext.hashCode();
            }
            if (banners.containsKey(key))
            {
                banners.get(key).resume();
            }
        } catch (Exception e)
        {
            listener.onAdError(adData, "onResume error!", e);
        }
    }

    @Override
    public View getBannerView()
    {
        int key = -1;
        try
        {
            if (AdManager.activity != null)
            {
                key = AdManager.activity.hashCode();
            } else if (AppInitializer.appContext != null)
            {
                key = AppInitializer.appContext.hashCode();
            }
            if (banners.containsKey(key))
            {
                // Null until a view has arrived; reading it also clears readiness, as described in
                // getView.
                return banners.get(key).getView();
            }
        } catch (Exception e)
        {
            listener.onAdError(adData, "getBannerView error!", e);
        }
        // Null both when the key has no slot and after an exception.
        return null;
    }

    @Override
    public boolean isReady()
    {
        int key = -1;
        try
        {
            if (AdManager.activity != null)
            {
                key = AdManager.activity.hashCode();
            } else if (AppInitializer.appContext != null)
            {
                key = AppInitializer.appContext.hashCode();
            }
            if (banners.containsKey(key))
            {
                return banners.get(key).isReady();
            }
        } catch (Exception e)
        {
            listener.onAdError(adData, "ready error!", e);
        }
        // False when no slot exists for the current key or a lookup throws.
        return false;
    }

    @Override
    public String getPlatformName()
    {
        return "adcolony";
    }

    /**
     * One banner's state: its candidate, zone id, loaded flag and delivered view, plus a listener
     * built with a reference back to this slot.
     */
    class BannerSlot
    {
        AdColonyNativeAdView bannerView;
        AdCandidate adInfo;
        boolean loaded;
        private String zoneId = "";

        public void bindAdInfo(AdCandidate info)
        {
            adInfo = info;
            // An id such as "x_123" splits into two parts and gives zone id "123". Ids with no
            // underscore or more than one keep the default zone and skip initialisation.
            String[] split = info.adId.split("_");
            if (split == null || split.length != 2)
                return;

            zoneId = split[1];
            // Initialisation runs only while AppConfig.adColonyConfigured is false.
            if (!AppConfig.adColonyConfigured)
            {
                AdColonyInitializer.initialize();
            }
        }

        /**
         * Built once per slot and given this slot, so its callbacks can reach the slot's fields.
         */
        AdColonyNativeAdViewListener listener = new BannerSlotListener(this);

        public void load()
        {
            if (loaded)
                return;
            try
            {
                // loaded is set before the request and never cleared in this class, so each slot
                // requests a view at most once.
                loaded = true;
                //默认高度为50
                //默认宽度为屏幕宽度
                AdColonyAdSize size = null;
                // Mode 0 asks for 320x50 dp. Otherwise it asks for 728x90 dp when the shared size
                // unit is the 728 unit, else full width (-1) at 50 dp. For example, density 2.0
                // gives 640x100 pixels in mode 0.
                if (AdPolicy.getInstance().bannerSizeMode == 0)
                {
                    size = new AdColonyAdSize((int) (320 * AdSize.density), (int) (50 * AdSize.density));
                } else
                {
                    size = AdSize.adSize == AdSize.SizeUnit.ADSIZE_UNIT_728 ? new AdColonyAdSize((int) (728 * AdSize.density), (int) (90 * AdSize.density)) : new AdColonyAdSize(-1, (int) (50 * AdSize.density));
                }

                //加载横幅
                AdColonyBannerManager.this.listener.onAdStartLoad(adInfo);
                // The listener here is the slot's own. The line before used the manager's listener
                // for the start-of-load event.
                AdColony.requestNativeAdView(zoneId, listener, size);
            } catch (Exception e)
            {
                AdColonyBannerManager.this.listener.onAdError(adInfo, "loadAd error!", e);
            }
        }

        public void destroy()
        {
            // No-op until a view has been delivered; pause and resume below follow the same rule.
            if (bannerView != null)
                bannerView.destroy();
        }

        public void pause()
        {
            if (bannerView != null)
                bannerView.pause();
        }

        public void resume()
        {
            if (bannerView != null)
                bannerView.resume();
        }

        public View getView()
        {
            // Reading the view clears ready, so isReady returns false after each getView
            // until the flag is set again.
            ready = false;
            return bannerView;
        }

        public boolean isReady()
        {
            return ready;
        }
    }
}
