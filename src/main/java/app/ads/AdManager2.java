/*
 * Static entry point that the host app calls from its activity lifecycle callbacks and from its ad
 * display points. It forwards each request to the manager for offers, the "more" list, push,
 * icons, self ads or native ads. Every show method first asks isAdDelayed, which holds ads back
 * for a time after appStartTime while applyAdDelay is set, and initFirstRun sets that flag on the
 * first app run. The native getters also check isCtrlBlocked and AdPolicy.isAllowed, and return
 * null when either refuses. State lives in AppConfig statics and PreferenceStore, which PushHelper
 * also reads for pushEnabled, rewardRatio and taskListener.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.listener.TaskActiveListener;
import com.norladex.star.plugin.AdType;
import com.norladex.star.self.IconClickListener;
import com.norladex.star.self.NativeAdData;

import java.util.ArrayList;
import java.util.List;

public class AdManager2 {

    /**
     * Read by PushHelper.handleInstall to pay offer install rewards; while it is null, installs
     * are still tracked but no reward is given.
     */
    public static TaskActiveListener taskListener;

    // 1.activity
    public static void onActivityStart(Activity activity) {
        // Runs before the icon layout and task ads are set up, so on a first run applyAdDelay is
        // already true when any later show call checks isAdDelayed.
        initFirstRun();
        // 2.icon manager
        IconManager.ensureLayout(activity);
        // 5.task ads
        TaskAdManager.loadTaskAds();
    }

    public static void onActivityResume(Activity activity) {
        long millis = System.currentTimeMillis();
        if (AppConfig.startupTime > 0) {
            // A resume within freshStartWindowMillis of startupTime clears freshStart. A startupTime
            // of zero or less means it is unset, and the check is skipped.
            if (millis - AppConfig.startupTime < AppConfig.freshStartWindowMillis) {
                AppConfig.freshStart = false;
            }
        }
    }

    public static void onActivityPause(Activity activity) {
        // The icon layout is removed on every pause and added back by ensureLayout in
        // onActivityStart.
        IconManager.removeLayout(activity);
    }

    public static void onActivityDestroy(Activity activity) {

    }

    // 2.offer
    public static void showDefaultOffer(Context context) {
        try {
            if (isAdDelayed()) return;
            if (hasOffer()) {
                // Uses task 0 and only needs some offer to exist, unlike showOffer, which needs an
                // offer for the given task.
                OfferManager.getInstance().show(context, 0);
            }
        } catch (Exception e) {
            AdLog.error("showOffer error", e);
        }
    }

    public static void showOffer(Context context, int taskName) {
        try {
            if (isAdDelayed()) return;
            if (isOfferReady(taskName)) {
                // The offer is shown only when the manager reports an offer for this exact task.
                OfferManager.getInstance().show(context, taskName);
            }
        } catch (Exception e) {
            AdLog.error("showOffer error", e);
        }
    }

    public static boolean isOfferReady(int taskName) {
        return OfferManager.getInstance().hasOfferForTask(taskName);
    }

    public static boolean hasOffer() {
        return OfferManager.getInstance().hasOffer();
    }

    // 3.more
    public static void showMore(Activity activity) {
        try {
            if (isAdDelayed()) return;

            if (isMoreReady()) {
                // Nothing is shown while ads are delayed or when the manager has no "more"
                // content; errors are logged and swallowed.
                MoreManager.getInstance().show(activity);
            }
        } catch (Exception e) {
            AdLog.error("showMore error", e);
        }
    }

    public static boolean isMoreReady() {
        return MoreManager.getInstance().hasMore();
    }

    // 4.push
    public static void showPush(Context context) {
        try {
            // setPushEnabled(false) turns this push off too, as it does the broadcast pushes.
            if (isAdDelayed() || !AppConfig.pushEnabled) return;
            PushManager.getInstance().showPush(context);
        } catch (Exception e) {
            AdLog.error("showPush error", e);
        }
    }

    public static void postToUiThread(final Activity activity) {
        // Posts UiRunnable without checking the ad delay or any readiness flag.
        activity.runOnUiThread(new UiRunnable());
    }

    // 5.icon
    public static void showIcon(final Activity activity, int left, int top, int width, int height, IconClickListener listener) {
        try {
            if (isAdDelayed()) return;
            if (isIconReady()) {
                // Posted to the UI thread because it adds a view at the given position and size;
                // it only runs when an icon is ready and ads are not delayed.
                activity.runOnUiThread(new IconRunnable(activity, left, top, width, height, listener));
            }
        } catch (Exception e) {
            AdLog.error("showIcon error", e);
        }
    }

    public static void onIconClick() {
        try {
            // Passes null to onAdClick, so the click is reported without a view.
            IconManager.getInstance().onAdClick(null);
        } catch (Exception e) {
            AdLog.error("iconClick error", e);
        }
    }

    public static boolean isIconReady() {
        return IconManager.getInstance().hasIcon();
    }

    // 6.self
    public static boolean isSelfAdReady() {
        return AdSelector.hasAnyDueFollowTask();
    }

    public static boolean hasSelfAd(String adPlacement) {
        return AdSelector.hasDueFollowTaskFor(adPlacement);
    }

    public static void recordSelfAdShow(String adPlacement, int taskName) {
        // Records the shown self ad by calling AdSelector.clickFollowTask with the placement and
        // task.
        AdSelector.clickFollowTask(adPlacement, taskName);
    }

    // 7.native
    public static NativeAdData getNativeAd(String adPlacement) {
        // The control check runs first, then the policy check, and either one returns null, so
        // callers must handle a null result.
        if (isCtrlBlocked(AdType.TYPE_NATIVE, adPlacement)) {
            return null;
        }

        if (!AdPolicy.getInstance().isAllowed(AdType.TYPE_NATIVE, adPlacement)) {
            return null;
        }

        // Wraps the randomly drawn self ad for this placement and tags it TYPE_NATIVE.
        SelfAdData selfAdData = AdSelector.randomAd(AdType.TYPE_NATIVE, adPlacement);
        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.setSelfAdData(selfAdData, AdType.TYPE_NATIVE);
        return nativeAdData;
    }

    public static List<NativeAdData> getSelfNativeAds(String adPlacement, int count) {
        // Both checks use a null placement, so only type-wide rules for TYPE_SELFNATIVE apply
        // here; adPlacement reaches only drawAds.
        if (isCtrlBlocked(AdType.TYPE_SELFNATIVE, null)) {
            return null;
        }

        if (!AdPolicy.getInstance().isAllowed(AdType.TYPE_SELFNATIVE, null)) {
            return null;
        }
        List<SelfAdData> drawAds = AdSelector.drawAds(adPlacement, count);
        List<NativeAdData> list = new ArrayList<>();
        // When drawAds returns null, the result is an empty list. So null from this method means
        // blocked or not allowed, and an empty list means nothing was drawn.
        if (drawAds != null) {
            for (SelfAdData item : drawAds) {
                NativeAdData nativeAdData = new NativeAdData();
                nativeAdData.setSelfAdData(item, AdType.TYPE_SELFNATIVE);
                list.add(nativeAdData);
            }
        }
        return list;
    }

    public static NativeAdData getDefaultNativeAd() {
        // A null placement makes the control and policy checks work at the ad type level.
        return getNativeAd(null);
    }

    public static boolean isAdDelayed() {
        try {
            if (AppConfig.applyAdDelay) {
                long deltaMillis = System.currentTimeMillis() - AppConfig.appStartTime;
                // adDelaySeconds is in seconds. For example, 30 means no ads for 30000 ms after
                // appStartTime. The delay applies only while applyAdDelay is true, and any error
                // counts as not delayed.
                if (deltaMillis < AdPolicy.getInstance().adDelaySeconds * 1000) {
                    AdLog.debug("ad is delay");
                    return true;
                }
            }
        } catch (Exception e) {
            AdLog.error("isDelay error", e);
        }
        return false;
    }

    // 卡控的机制:预加载 广告平台控制 广告位控制
    public static boolean isCtrlBlocked(String adType, String adPlacement) {
        // Without a network connection, every ad type and placement is blocked.
        if (!AppConfig.networkConnected) return true;

        if (AdPolicy.getInstance().getCtrlConfig() != null) {
            // Called only when a control config exists; the last argument is always null here.
            if (AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), adType, adPlacement, null)) {
                AdLog.debug("Ctrl is done!");
                return true;
            }
        }
        return false;
    }

    public static void resetPendingFlag() {
        // Only clears AppConfig.showCoinAmounts.
        AppConfig.showCoinAmounts = false;
    }

    public static void setRewardRatio(float rewardRatio) {
        AppConfig.rewardRatio = rewardRatio;
    }

    public static float getRewardRatio() {
        return AppConfig.rewardRatio;
    }

    /**
     * @param flag true:开 false:关
     */
    public static void setPushEnabled(boolean flag) {
        AppConfig.pushEnabled = flag;
        // Stores 1 for on and 2 for off under "app_push_enable".
        PreferenceStore.getInstance().putInt("app_push_enable", flag ? 1 : 2);
    }

    public static void setUserKey(String userKey) {
        // The user key is stored in AppConfig.coinName.
        AppConfig.coinName = userKey;
    }

    private static void initFirstRun() {
        // 是否激活首次
        if (PreferenceStore.getInstance().isFirstRunningApp()) {
            // This is the only place in this file that sets applyAdDelay, and nothing here clears
            // it.
            AppConfig.applyAdDelay = true;
        }
        // 是否启动首次
        if (!PreferenceStore.getInstance().getBoolean("has_send_event")) {
            try {
                if (AppConfig.networkConnected) {
                    EventTracker.getInstance().sendActiveEvent();
                    // The flag is set only after the event is sent with the network connected. Otherwise
                    // the send is retried on the next activity start.
                    PreferenceStore.getInstance().putBoolean("has_send_event", true);
                }
            } catch (Exception e) {
                AdLog.logException(e);
            }
        }
    }
}
