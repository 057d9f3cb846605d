/*
 * Chooses between video and offer ads using a "video:offer" weight string from the policy, and
 * opens the task ad page when an offer can be shown. selectAdSource draws a side with
 * chooseWeightedSlot. If that side is not ready, it falls back to the other side only when that
 * side's weight is positive and it is ready. canShowOfferAd allows the task page only when online,
 * not blocked by the control config, with self ads enabled, with the pages path present and with
 * at least one offer.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;
import com.norladex.star.self.WebActivity;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * 广告展示路由
 * <p>
 * 本类负责：
 * - ⚙️ 按权重在视频广告与 Offer 广告之间选择
 * - 🧭 判断 Offer 广告是否可展示，并打开任务广告页面
 */
public final class AdRouter
{
    private static AdRouter instance = new AdRouter();

    private AdRouter()
    {
    }

    public static AdRouter getInstance()
    {
        return instance;
    }

    /**
     * 显示任务型广告（task_ad）
     */
    public void showTaskAd(Context activeContext)
    {
        //仅在有可展示的 Offer 时打开页面
        if (canShowOfferAd())
        {
            // Passes the task type under the "ad_type" extra to the started activity.
            Intent intent = new Intent(activeContext, WebActivity.class);
            intent.putExtra("ad_type", AdType.TYPE_TASK);
            activeContext.startActivity(intent);
        }
    }

    /**
     * 策略判断选择 video 或 offer 广告
     */
    public static int selectAdSource(String page)
    {
        // Both readiness checks run on every call, whichever side the draw picks.
        boolean videoReady = VideoAdManager.getInstance().isVideoReady(page);
        boolean offerReady = OfferManager.getInstance().hasOffer();

        int weightType = chooseWeightedSlot();  // 0 = video, 1 = offer, -1 = skip

        // With "70:30", a video draw with no ready video falls back to an offer if one exists.
        // With "100:0" the offer fallback is never taken because its weight is 0.
        switch (weightType)
        {
            case 0: // video
                if (videoReady) return 0;
                if (isWeightPositive(1) && offerReady)
                {
                    return 1; // fallback: offer
                }
                break;

            case 1: // offer
                if (offerReady) return 1;
                if (isWeightPositive(0) && videoReady)
                {
                    return 0; // fallback: video
                }
                break;

            case -1: // skip
            default:
                break;
        }

        // Also reached when the drawn side is not ready and the other side has weight 0 or is not
        // ready.
        return -1; // 都没有广告
    }

    /**
     * 判断指定广告源权重是否大于0（是否允许展示）
     * 使用配置：🎯 广告展示权重（视频:Offer）
     * 0 表示视频广告
     * 1 表示Offer广告
     *
     * @param type 0 = 视频广告, 1 = Offer广告
     * @return 是否允许展示，权重 > 0 返回 true
     */
    public static boolean isWeightPositive(int type)
    {
        //获取权重
        String p = AdPolicy.getInstance().adWeight;
        // A null or empty weight means "100:0", video only. Both parts go to Integer.parseInt, so
        // a non-numeric part throws NumberFormatException out of this method.
        p = TextUtils.isEmpty(p) ? "100:0" : p;
        String[] arr = p.split(":");
        if (arr != null && arr.length == 2)
        {
            int weightVideo = Integer.parseInt(arr[0]);
            int weightOffer = Integer.parseInt(arr[1]);
            switch (type)
            {
                case 0: // 视频
                    return weightVideo > 0;
                case 1: // Offer
                    return weightOffer > 0;
            }
        }
        // False for strings that do not split into exactly two parts, and for a type other than 0
        // or 1.
        return false;
    }

    /**
     * 根据权重决定：是显示视频广告，还是显示 Offer 广告，还是都不显示
     * 使用配置：🎯 广告展示权重（视频:Offer）
     *
     * @return 0 = video, 1 = offer, -1 = skip
     */
    public static int chooseWeightedSlot()
    {
        //获取权重
        String p = AdPolicy.getInstance().adWeight;
        p = TextUtils.isEmpty(p) ? "100:0" : p;
        String[] arr = p.split(":");
        if (arr != null && arr.length == 2)
        {
            int weightVideo = Integer.parseInt(arr[0]);
            int weightOffer = Integer.parseInt(arr[1]);

            //两者没有权重，则跳过
            if (weightVideo <= 0 && weightOffer <= 0) return -1;

            //其中一个为负，则走另一个
            if (weightVideo < 0)
                return 1;
            if (weightOffer < 0)
                return 0;

            //两者都有权重，随机
            int total = weightVideo + weightOffer;
            // rand lies in [0, total), and values below weightVideo pick video. For "30:70", 0..29
            // gives 0 and 30..99 gives 1. A zero weight on one side always picks the other side,
            // e.g. "100:0" always returns 0.
            int rand = new Random().nextInt(total);
            if (rand >= weightVideo)
               return 1;
            else
                return 0;
        }
        // A string that does not split into exactly two parts skips both sides.
        return -1;
    }

    /**
     * 判断是否有可展示的 Offer 广告
     * 条件：
     * - 是否启用
     * - 是否被 block
     * - 是否允许展示自有广告
     * - 本地文件是否存在
     * - 是否有 Offer 数据
     */
    public boolean canShowOfferAd()
    {
        try
        {
            if (!AppConfig.networkConnected)
            {
                return false;
            }
            // Blocked only when a control config exists and it blocks the offer type.
            if (AdPolicy.getInstance().getCtrlConfig() != null && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(),AdType.TYPE_OFFER,null, null))
            {
                AdLog.log("self",AdType.TYPE_OFFER,null,"Ctrl is done!");
                return false;
            }
            //是否允许展示自有广告
            if (!AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_OFFER, null))
            {
                AdLog.log("self", AdType.TYPE_OFFER, null, "canShowSelfAd");
                return false;
            }

            // The file at the path held in AppConfig.pagesDir must exist before offers count.
            if (!new File(AppConfig.pagesDir).exists())
            {
                // No offers count while the path named by AppConfig.pagesDir is missing.
                return false;
            }
            // Offers of kind 0 are looked up, and at least one is required.
            List<SelfAdData> list = AdSelector.getOffersByType(0);
            return list != null && list.size() > 0;
        } catch (Exception e)
        {
            // Any exception in these checks is logged and gives false.
            AdLog.error("hasOffer error", e);
        }
        return false;
    }
}
