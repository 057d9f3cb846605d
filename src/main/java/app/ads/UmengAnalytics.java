/*
 * A thin wrapper over the Umeng MobclickAgent. init reads the key and channel from meta-data and
 * starts the agent; the other methods forward lifecycle events unchanged.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng analytics: app key and channel from the meta-data UMENG_APPKEY and UMENG_CHANNEL.
 */
public class UmengAnalytics {

    public static void init(Context context) {
        try {
            String appKey = SettingsConfig.getMetaString("UMENG_APPKEY");
            String channel = SettingsConfig.getMetaString("UMENG_CHANNEL");
            // A missing or empty key stops init before the agent is configured. init never throws,
            // since any failure is only logged.
            if (TextUtils.isEmpty(appKey)) {
                AdLog.i("umeng appkey is empty!");
                return;
            }
            AdLog.i("umeng appkey = " + appKey + " channel = " + channel);
            // The agent's debug mode follows the library's own debug flag.
            MobclickAgent.setDebugMode(AdLog.isDebug());
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, channel));
        } catch (Exception e) {
            AdLog.e(e);
        }
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    // Saves the session before the process is killed.
    public static void onExit(Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
