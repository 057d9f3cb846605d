/*
 * Carries a manager and a page into a posted Runnable. The ad is read from currentVideoAd when run
 * executes, not when the Runnable is posted.
 */
package app.ads;

/**
 * Shows the video that loadVideo picked, on the main thread.
 */
class VideoShowRunnable implements Runnable {
    final VideoAdManager manager;
    final String page;

    VideoShowRunnable(VideoAdManager manager, String page) {
        this.manager = manager;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            if (manager.currentVideoAd != null) {
                manager.currentVideoAd.showAd(page);
            }
        } catch (Exception e) {
            AdLog.logError("showVideo e", e);
        }
    }
}
