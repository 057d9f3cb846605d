/*
 * Turns a self ad into the intent that opens it, records install tasks so the install can be
 * rewarded later, and pays coins through the host's task listener. createIntent picks the target,
 * using buildReferrer for store links. openAd adds the new-task flag when needed and starts the
 * intent. rewardCoins scales the coins and hands them out.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.data.TaskAdData;
import com.norladex.star.self.WebActivity;

/**
 * Opens self ads (store link or web page) and pays coins to the host's task listener.
 */
public final class CoinRewarder {

    /**
     * Store link of the ad: market.url first, then the market page of pkgname with a utm referrer,
     * else weburl in WebActivity. Null when the ad has none of them.
     */
    public static Intent createIntent(Context context, SelfAdData ad, String type) {
        if (ad == null) {
            return null;
        }
        if (ad.market != null && !TextUtils.isEmpty(ad.market.url)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(ad.market.url));
        }
        if (!TextUtils.isEmpty(ad.pkgname)) {
            // The whole referrer query is encoded once more as a single value, so its own '&' and
            // '=' stay inside the referrer parameter.
            String url = "market://details?id=" + ad.pkgname + "&referrer=" + Uri.encode(buildReferrer(context, ad, type));
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (!TextUtils.isEmpty(ad.weburl)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("ad_url", ad.weburl);
            return intent;
        }
        return null;
    }

    // utm_source=host package, utm_medium=ad type, utm_term=ad name, utm_content=resource,
    // utm_campaign=app key
    private static String buildReferrer(Context context, SelfAdData ad, String type) {
        // values[i] is paired with PushHelper.utmParams[i]: index 0 is the host package, 1 the
        // type, and so on. The two arrays must keep the same order, and utmParams must not have
        // more than five entries.
        String[] values = new String[]{context.getPackageName(), type, ad.name, ad.res, AppConfig.appKey};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PushHelper.utmParams.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            // Null values are sent as empty strings, so every key is present even when the ad has
            // no name or resource.
            sb.append(PushHelper.utmParams[i]).append('=').append(Uri.encode(values[i] == null ? "" : values[i]));
        }
        return sb.toString();
    }

    /**
     * Starts the ad's intent. An install task is remembered so that the package's install can be
     * rewarded later (PushHelper, TaskAdManager.checkRewards).
     */
    public static void openAd(Context context, SelfAdData ad, String type) {
        try {
            Intent intent = createIntent(context, ad, type);
            if (intent == null) {
                return;
            }
            // An activity started from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The task is recorded before startActivity, so an exception from the launch is caught
            // below but the task stays recorded.
            if (TaskType.INSTALL.equals(ad.tasktype) && !TextUtils.isEmpty(ad.pkgname)) {
                TaskAdData data = new TaskAdData();
                data.adData = ad;
                data.type = type;
                TaskAdManager.addTaskAd(data);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            AdLog.error("openAd error", e);
        }
    }

    /**
     * Pays coins scaled by the reward ratio (AppConfig.rewardRatio); false without a listener.
     */
    public static boolean rewardCoins(Context context, SelfAdData ad, int coins) {
        if (AdManager2.taskListener == null) {
            AdLog.debug("no task listener, coins not paid");
            return false;
        }
        // The scaled amount is truncated toward zero: 15 coins at ratio 1.5 pay 22, and at 0.1
        // they pay 1.
        AdManager2.taskListener.onReward(context, (int) (coins * AppConfig.rewardRatio));
        return true;
    }
}
