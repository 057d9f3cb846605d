/*
 * Handles the ad SDK's broadcasts, which are referrer intents, connectivity changes and package
 * changes, and builds its push notifications. When the network comes up, it may refetch config
 * once updateInterval has passed. checkPushAndSchedule then preloads the push images and posts
 * PushRunnable after a random delay, and an immediate push may follow. An install of a task ad's
 * package pays an offer reward through AdManager2.taskListener and marks the ad with hasInstall.
 * pushImageKey is set by checkPushAndSchedule and read by getAppIcon, so a cached custom image
 * replaces the app icon only after a push was scheduled.
 */
package app.ads;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.data.TaskAdData;
import com.norladex.star.plugin.AdType;

import java.util.Random;

/**
 * 推广辅助类
 */
public final class PushHelper {

    /**
     * Holds the full URL built in checkPushAndSchedule, or the raw value when that value was
     * empty.
     */
    static String randomImageUrl;

    private static String pushImageKey;
    /**
     * One of these is picked at random as the small icon for each notification.
     */
    public static final int[] iconResIds = new int[]{
        android.R.drawable.star_on,
        android.R.drawable.ic_input_add
    };

    public static final String[] utmParams = new String[]{
        "utm_source",
        "utm_medium",
        "utm_term",
        "utm_content",
        "utm_campaign"
    };

    /**
     * A null intent is ignored, and any exception is logged and swallowed so the broadcast
     * handling never throws.
     */
    public static void dispatchAction(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            // 安装事件
            if ("com.android.app.START_REFERRER".equals(action)) {
                String packageName = intent.getStringExtra("data");
                // The action comes in two forms. A "data" extra means an app install. Otherwise a
                // "realIntent" extra is launched as a self-ad click, but only when the
                // "packageName" extra is this app and the target resolves to an exported activity.
                if (!TextUtils.isEmpty(packageName)) {
                    handleInstall(context, packageName);
                } else if (intent.getParcelableExtra("realIntent") != null) {
                    packageName = intent.getStringExtra("packageName");
                    if (context.getPackageName().equals(packageName)) {
                        Intent targetIntent = intent.getParcelableExtra("realIntent");
                        if (isExportedTarget(context, targetIntent)) {
                            // The clicked ad's data comes from the JSON in the "selfAdData" extra.
                            SelfAdData data = JsonUtils.fromJson(intent.getStringExtra("selfAdData"), SelfAdData.class);
                            onSelfAdClick(context, targetIntent, data);
                        }
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    // With no usable network, the push is still scheduled, but no config is
                    // fetched and no immediate push is shown.
                    checkPushAndSchedule(context);
                } else {
                    // 网络连接改变，回调此代码
                    long now = System.currentTimeMillis() / 1000;
                    // Both values are in seconds. For example, now = 1000 and a stored time of 400
                    // give diff = 600. With updateInterval 3600, the config is fetched only if
                    // respectUpdateInterval is false.
                    long diff = now - PreferenceStore.getInstance().getLong("update_date_time");
                    AdLog.debug("update time diff = " + diff);
                    AdLog.debug("update push time = " + AdPolicy.getInstance().updateInterval);
                    if (diff >= AdPolicy.getInstance().updateInterval || AppConfig.respectUpdateInterval == false) {
                        AdManager.fetchConfig();
                    }
                    // 开关检测
                    boolean hasAvailablePush = checkPushAndSchedule(context);
                    // Same as !(isOptEnabled && hasAvailablePush). With opt enabled, an immediate
                    // push is shown only when none was scheduled. With opt disabled, it is shown
                    // whenever push is enabled and canShow allows it.
                    if ((PushSwitch.getInstance().isOptEnabled() && !hasAvailablePush) || !PushSwitch.getInstance().isOptEnabled()) {
                        if (AppConfig.pushEnabled && PushSwitch.getInstance().canShow()) {
                            AdLog.debug("opt push action show");
                            PushManager.getInstance().showPush(context);
                        }
                    }
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                reloadPackageList();
            }
        } catch (Exception e) {
            AdLog.error("onReceive error", e);
        }
    }

    private static boolean isExportedTarget(Context context, Intent target) {
        if (target == null) {
            return false;
        }
        // These are the four URI grant flags; clearing them keeps the launched intent from passing
        // read, write, persistable or prefix URI access.
        int grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
        // Changes the caller's intent in place, so the intent later started by onSelfAdClick also
        // has the grant flags removed.
        target.setFlags(target.getFlags() & ~grantFlags);
        ActivityInfo info = target.resolveActivityInfo(context.getPackageManager(), 0);
        // True only if the intent resolves to an activity that is exported.
        return info != null && info.exported;
    }

    private static void reloadPackageList() {
        // Clear followed by addAll makes the list match the current package list after an add,
        // remove or replace.
        AppConfig.installedPackages.clear();
        AppConfig.installedPackages.addAll(SettingsConfig.getPackageList(AppInitializer.appContext));
    }

    private static boolean checkPushAndSchedule(Context context) {
        // 是否需要推送
        boolean hasAvailablePush = PushConfig.getInstance().shouldPush();
        AdLog.debug("push action hasPush=" + hasAvailablePush);
        AdLog.debug("push action pushEnable=" + AppConfig.pushEnabled);
        // 配置的控制总开关
        if (AppConfig.pushEnabled && hasAvailablePush) {
            randomImageUrl = PushConfig.getInstance().randomImageUrl();
            if (!TextUtils.isEmpty(randomImageUrl)) {
                // Ids from the config become full URLs on serverDomain and are preloaded, so the
                // images can come from the cache when the notification is built.
                randomImageUrl = AppConfig.buildResourceUrl(AppConfig.serverDomain, randomImageUrl);
                ImageLoader.getInstance().preload(randomImageUrl);
            }
            if (!TextUtils.isEmpty(AdPolicy.getInstance().pushImageId)) {
                pushImageKey = AppConfig.buildResourceUrl(AppConfig.serverDomain, AdPolicy.getInstance().pushImageId);
                ImageLoader.getInstance().preload(pushImageKey);
            }
            // randomDelay is in seconds; for example, 5 posts PushRunnable 5000 ms later on the
            // main handler.
            AdManager.mainHandler.postDelayed(new PushRunnable(context), PushConfig.getInstance().randomDelay() * 1000);
        }
        // True exactly when a push was scheduled above.
        return AppConfig.pushEnabled && hasAvailablePush;
    }

    /**
     * 安装回调
     */
    private static void handleInstall(Context context, String packageName) {
        // An install broadcast for this app's own package is ignored.
        if (!context.getPackageName().equals(packageName)) {
            AdLog.debug("install action init");
            TaskAdData data = TaskAdManager.takeTaskAd(packageName);
            // hasInstall keeps a task ad already marked as installed from being tracked or
            // rewarded again.
            if (data != null && !data.hasInstall) {
                AdLog.debug("install action event");
                // 2.tracker
                EventTracker.getInstance().track(null, data.type, "install", data.adData);
                // 3.reward-> taskActiveListener
                if (AdManager2.taskListener != null && data.adData != null) {
                    // Only TYPE_OFFER ads pay a reward and get hasInstall set. Other types are
                    // tracked, but the data is neither marked nor put back here.
                    if (AdType.TYPE_OFFER.equals(data.type)) {
                        AdLog.debug("install action reward start");
                        // The reward is coins scaled by rewardRatio and truncated. For example, 10
                        // * 1.5 = 15, and 3 * 0.5 = 1.5 gives 1.
                        AdManager2.taskListener.onReward(context, (int) (data.adData.coins * AppConfig.rewardRatio));
                        AdLog.debug("install action reward end");
                        // 4.避免重复回调
                        data.hasInstall = true;
                        // The ad is put back with hasInstall set, so if it is taken again the
                        // check above skips it.
                        TaskAdManager.addTaskAd(data);
                    }
                }
            }
        }
    }

    /**
     * 通知栏显示
     */
    static void showPushNotification(Context context, Bitmap icon) {
        PackageManager pm = context.getPackageManager();
        // Clicking opens this app's launch activity with "push_intent_click" set; SINGLE_TOP
        // reuses the activity when it is already on top.
        Intent myIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        myIntent.putExtra("push_intent_click", true);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 100 and flags 0 are the same as in showPushNotificationPlain, so both
        // notifications build the same PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 100, myIntent, 0);

        PushConfig.PushMessage pushInfo = PushConfig.getInstance().randomMessage();
        if (pushInfo == null) {
            AdLog.debug("push action pushInfo=null");
            return;
        }
        // Rule 0 turns on sound and vibration, 1 sound only, 2 neither, and 3 vibration only; any
        // other value leaves both off.
        int rule = PushConfig.getInstance().rule;
        // 1.title text icon sound vibrate
        int iconResId = iconResIds[new Random().nextInt(iconResIds.length)];
        String contentTitle = pushInfo.title;
        String contentText = pushInfo.desc;
        boolean showSound = false;
        boolean showVibrate = false;
        switch (rule) {
            case 0:// 同时开
                showVibrate = true;
                showSound = true;
                break;
            case 1:// 铃声
                showVibrate = false;
                showSound = true;
                break;
            case 2:// 都不开
                showVibrate = false;
                showSound = false;
                break;
            case 3:// 震动
                showVibrate = true;
                showSound = false;
                break;
        }
        PushNotifier notifier = new PushNotifier(context);
        // The passed bitmap is the big picture, getAppIcon supplies the large icon, and the first
        // text argument is empty.
        notifier.showBigNotification(pi, iconResId, getAppIcon(context), icon, "", contentTitle, contentText, showSound, showVibrate, false);
    }

    /**
     * 普通样式 通知栏显示
     */
    static void  showPushNotificationPlain(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent myIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        myIntent.putExtra("push_intent_click", true);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 100, myIntent, 0);

        PushConfig.PushMessage pushInfo = PushConfig.getInstance().randomMessage();
        if (pushInfo == null) {
            AdLog.debug("push action pushInfo=null");
            return;
        }
        int rule = PushConfig.getInstance().rule;
        // 1.title text icon sound vibrate
        int iconResId = iconResIds[new Random().nextInt(iconResIds.length)];
        String contentTitle = pushInfo.title;
        String contentText = pushInfo.desc;
        boolean showSound = false;
        boolean showVibrate = false;
        switch (rule) {
            case 0:// 同时开
                showVibrate = true;
                showSound = true;
                break;
            case 1:// 铃声
                showVibrate = false;
                showSound = true;
                break;
            case 2:// 都不开
                showVibrate = false;
                showSound = false;
                break;
            case 3:// 震动
                showVibrate = true;
                showSound = false;
                break;
        }
        PushNotifier notifier = new PushNotifier(context);
        notifier.showNotification(pi, iconResId, getAppIcon(context), "", contentTitle, contentText, showSound, showVibrate, false);
    }

    public static Bitmap getAppIcon(Context context) {
        // A cached custom push image is used first. When no key is set or the image is not cached
        // yet, the app's own icon is used.
        if (!TextUtils.isEmpty(pushImageKey)) {
            Bitmap cachedImage = ImageLoader.getInstance().getCachedBitmap(pushImageKey);
            if (cachedImage != null) {
                return cachedImage;
            }
        }

        ApplicationInfo info = null;
        PackageManager pm = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }

        // An adaptive launcher icon (API 26+) is no bitmap: the notification then has no large icon.
        android.graphics.drawable.Drawable appIcon = pm.getApplicationIcon(info);
        return appIcon instanceof BitmapDrawable ? ((BitmapDrawable) appIcon).getBitmap() : null;
    }

    /**
     * 自还点击回调
     */
    public static void onSelfAdClick(Context context, Intent intent, SelfAdData data) {
        // The click is logged and tracked as a TYPE_PUSH event before the target activity starts.
        AdLog.logEvent("self", AdType.TYPE_PUSH, null, "clicked");
        // 1.tracker
        EventTracker.getInstance().track(null, AdType.TYPE_PUSH, "click", data);
        context.startActivity(intent);
    }

}
