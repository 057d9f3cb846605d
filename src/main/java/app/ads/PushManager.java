/*
 * Posts a system notification for one randomly chosen push ad. Tapping it sends a broadcast that
 * carries the ad's real launch intent and its JSON data, rather than launching the ad directly.
 * showPush checks the control rule and hasPush, picks an ad, builds the intent, chooses sound and
 * vibration from PushSwitch's rule, then posts the notification and records a show event. Each
 * early exit leaves no notification and no event.
 */
package app.ads;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;

/**
 * 推送广告管理者
 */
public final class PushManager {
    private static PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Holds the ad picked by the latest showPush call and is overwritten on every call that gets
     * past the gates.
     */
    private SelfAdData adData;

    public void showPush(Context context) {
        try {
            // The control rule is checked before hasPush, so a blocked push never reaches
            // isSelfAdEnabled.
            if (AdPolicy.getInstance().getCtrlConfig() != null
                    && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), AdType.TYPE_PUSH, null, null)) {
                AdLog.debug("opt push ctrl");
                return;
            }
            if (!hasPush()) {
                AdLog.debug("opt push not push");
                return;
            }

            adData = AdSelector.randomAd(AdType.TYPE_PUSH, null);
            if (adData == null || context == null)
                return;
            Intent intent = CoinRewarder.createIntent(context, adData, AdType.TYPE_PUSH);
            // If CoinRewarder cannot build an intent for this ad, nothing is shown and no event is
            // tracked.
            if (intent == null)
                return;
            // FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a non-Activity
            // context, as happens when the intent is later taken from the broadcast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String title = adData.title;
            String text = adData.sdesc;
            Bitmap largeIcon = ImageLoader.getInstance().getCachedBitmap(adData.iconurl);

            adData.res = adData.icon;
            // The real intent, the ad as JSON and this app's package name all travel as extras of
            // one broadcast. The receiver therefore gets everything it needs from the tap.
            Intent broadcast = new Intent("com.android.app.START_REFERRER");
            broadcast.putExtra("realIntent", intent);
            broadcast.putExtra("selfAdData", JsonUtils.toJson(adData));
            broadcast.putExtra("packageName", context.getPackageName());
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so the newest ad data wins.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() / 1000, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
            boolean isSound = false;
            boolean isVibrate = false;
            final int rule = PushSwitch.getInstance().rule;
            AdLog.debug("opt push rule = " + rule);
            // Rule 0 gives sound and vibration, 1 sound only, 2 neither, and 3 vibration only. Any
            // other value falls through with both off, the same as 2.
            switch (rule) {
                case 0:
                    isSound = true;
                    isVibrate = true;
                    break;
                case 1:
                    isSound = true;
                    break;
                case 2:
                    break;
                case 3:
                    isVibrate = true;
                    break;
            }

            new PushNotifier(context).showNotification(pendingIntent, android.R.drawable.star_on,
                    largeIcon, "", title, text, isSound, isVibrate, false);

            // The show event is tracked only after showNotification returns without throwing.
            EventTracker.getInstance().track(null, AdType.TYPE_PUSH, "show",adData);

        } catch (Exception e) {
            AdLog.error("onPush error", e);
        }
    }

    /**
     * True unless isSelfAdEnabled refuses. An exception is logged and still returns true.
     */
    public boolean hasPush() {
        try {
            if (!AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_PUSH, null)) {
                return false;
            }
        } catch (Exception e) {
            AdLog.error("hasPush e", e);
        }
        return true;
    }


}
