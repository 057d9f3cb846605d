/*
 * Routes video ads. loadVideo asks the strategy for a video candidate and fetches a platform ad
 * for it. When that ad is ready, it copies the ad's name onto the candidate and posts a show task
 * to the main handler. isVideoReady reports availability only when online and not blocked by the
 * control config.
 */
package app.ads;

import com.norladex.star.plugin.AdType;

/**
 * 🎬 视频广告桥接类
 * <p>
 * 它的职责是：
 * - 🎯 根据策略选取视频广告，就绪时在主线程展示
 * - 🧲 判断是否有视频广告可展示
 */
public final class VideoAdManager
{
    private static VideoAdManager instance = new VideoAdManager();
    /**
     * Replaced on each loadVideo that gets a candidate, possibly with null.
     */
    RewardedVideoBase currentVideoAd;

    public static VideoAdManager getInstance()
    {
        return instance;
    }

    /**
     * 选取策略中的视频广告，就绪时在主线程展示
     */
    public void loadVideo(String page)
    {
        AdCandidate ad = AdStrategyManager.getInstance().getAd(AdType.TYPE_VIDEO, null);
        if (ad == null) return;

        currentVideoAd = AdProvider.getVideoAd(ad.name, page);
        if (currentVideoAd != null && currentVideoAd.isReady())
        {
            ad.name = currentVideoAd.getAdName();
            AdLog.log(ad.name, ad.type, page, "will show");
            // The runnable receives this manager and the page; the show runs later on the main
            // thread.
            AdManager.mainHandler.post(new VideoShowRunnable(this, page));
        }
    }


    /**
     * 判断是否有视频广告可展示
     */
    public boolean isVideoReady(String page)
    {
        try
        {
            if (!AppConfig.networkConnected) return false;

            //被控制列表屏蔽
            if (isControlBlocked(AdType.TYPE_VIDEO, null))
            {
                return false;
            }
            // Exceptions during these checks are logged and give false.
            return AdProvider.hasVideo(page);
        } catch (Exception e)
        {
            AdLog.error("hasVideo e", e);
        }
        return false;
    }

    //是否被控制列表屏蔽
    public static boolean isControlBlocked(String type, String page)
    {
        if (AdPolicy.getInstance().getCtrlConfig() != null && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), type, page, null))
        {
            AdLog.debug("Ctrl is done!");
            return true;
        }
        return false;
    }
}
