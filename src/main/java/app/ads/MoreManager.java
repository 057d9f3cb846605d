/*
 * Opens WebActivity with ad type TYPE_MORE when hasMore finds that the "more" page can be shown.
 * The gates are checked in a fixed order, each returning early, and any exception counts as
 * unavailable.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;
import com.norladex.star.self.WebActivity;

import java.io.File;
import java.util.List;

public final class MoreManager {
    private static MoreManager instance = new MoreManager();

    public static MoreManager getInstance() {
        return instance;
    }

    /**
     * The control rule is checked here and again inside hasMore. This first check logs and returns
     * before any other gate runs.
     */
    public void show(Context context) {
        if (AdPolicy.getInstance().getCtrlConfig() != null
                && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), AdType.TYPE_MORE, null, null)) {
            AdLog.logAd("self", AdType.TYPE_MORE, null, "Ctrl is done!");
            return;
        }
        if (hasMore()) {
            Intent intent = new Intent(context, WebActivity.class);
            // Only the ad type is passed, as the "ad_type" extra.
            intent.putExtra("ad_type", AdType.TYPE_MORE);
            context.startActivity(intent);
        }
    }


    /**
     * False when the network is not connected, a control rule blocks TYPE_MORE, isSelfAdEnabled
     * refuses, no file exists at the path held in AppConfig.pagesDir, or the ad list is null or
     * empty.
     * Exceptions are logged and give false.
     */
    public boolean hasMore() {
        try {
            if (!AppConfig.networkConnected) {
                return false;
            }

            if (AdPolicy.getInstance().getCtrlConfig() != null
                    && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), AdType.TYPE_MORE, null, null)) {
                AdLog.logAd("self", AdType.TYPE_MORE, null, "Ctrl is done!");
                return false;
            }
            if (!AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_MORE, null)) {
                AdLog.logAd("self", AdType.TYPE_MORE, null, "canShowSelfAd");
                return false;
            }
            // The page directory must exist on disk. A missing path gives false even when ads are
            // cached.
            if (!new File(AppConfig.pagesDir).exists()) {
                return false;
            }
            List<SelfAdData> ads = AdSelector.getMoreAds();

            // A null list is treated the same as an empty one.
            return ads != null && ads.size() > 0;
        } catch (Exception e) {
            AdLog.error("hasMore error", e);
        }

        return false;
    }
}
