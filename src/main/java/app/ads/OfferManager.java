/*
 * Opens WebActivity for TYPE_OFFER ads filtered by a task type, but only after hasOfferForTask
 * confirms that offers exist for that type. hasOffer is the same check with task type 0. All
 * gating lives in hasOfferForTask, and show adds a control-rule check of its own before it.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;
import com.norladex.star.self.WebActivity;

import java.io.File;
import java.util.List;

/**
 * 推广广告管理者
 */
public final class OfferManager {
    private static OfferManager instance = new OfferManager();

    public static OfferManager getInstance() {
        return instance;
    }

    /**
     * taskType is used both to check availability and as the "ad_task_type" extra. This way the
     * opened page gets the same filter that was checked.
     */
    public void show(Context context, int taskType) {
        if (AdPolicy.getInstance().getCtrlConfig() != null
                && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), AdType.TYPE_OFFER, null, null)) {
            AdLog.logAd("self", AdType.TYPE_OFFER, null, "Ctrl is done!");
            return;
        }
        // If no offer matches, nothing is started and nothing is logged.
        if (hasOfferForTask(taskType)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("ad_type", AdType.TYPE_OFFER);
            intent.putExtra("ad_task_type", taskType);
            context.startActivity(intent);
        }
    }


    public boolean hasOffer() {
        // Task type 0 is used as the default filter. For example, hasOffer() is the same as
        // hasOfferForTask(0).
        return hasOfferForTask(0);
    }

    /**
     * @return 是否有 type 类型的推广广告可以展示
     */
    public boolean hasOfferForTask(int taskType) {
        // Same gate chain as MoreManager.hasMore: network flag, control rule, isSelfAdEnabled, file
        // at AppConfig.pagesDir, then a non-empty offer list for taskType. Exceptions give
        // false.
        try {
            if (!AppConfig.networkConnected) {
                return false;
            }

            if (AdPolicy.getInstance().getCtrlConfig() != null
                    && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), AdType.TYPE_OFFER, null, null)) {
                AdLog.logAd("self", AdType.TYPE_OFFER, null, "Ctrl is done!");
                return false;
            }
            if (!AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_OFFER, null)) {
                AdLog.logAd("self", AdType.TYPE_OFFER, null, "canShowSelfAd");
                return false;
            }
            if (!new File(AppConfig.pagesDir).exists()) {
                return false;
            }
            // Only offers for this taskType count. An empty list for this type gives false even if
            // other types have offers.
            List<SelfAdData> ads = AdSelector.getOffersByType(taskType);
            return ads != null && ads.size() > 0;
        } catch (Exception e) {
            // Any exception, for example from building the File when pagesDir is null, is logged
            // and gives false.
            AdLog.error("hasOffer error", e);
        }

        return false;
    }


}
