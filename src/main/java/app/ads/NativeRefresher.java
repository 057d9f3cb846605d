/*
 * Singleton Handler on the main looper. startRefresh records the shown native and its placement
 * and schedules one delayed message. Each handled message schedules the next before acting, so the
 * chain runs until stopRefresh removes it, the interval reads zero or adMode changes. The refresh
 * itself calls NativeAdManager.showNative with the recorded activity, size, position and page.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.norladex.star.plugin.AdType;

/**
 * Main-thread timer of the shown native: while adMode is 1, once every native refresh interval,
 * the next ready native takes the shown one's place in the same overlay area; when none is ready
 * the shown one stays.
 */
public final class NativeRefresher extends Handler {

    private static final int MSG_REFRESH = 0;

    private static NativeRefresher instance = new NativeRefresher();

    private NativeRefresher() {
        super(Looper.getMainLooper());
    }

    public static NativeRefresher getInstance() {
        return instance;
    }

    private long intervalMillis() {
        // Seconds from AdPolicy become milliseconds, so 30 gives 30000; the 1000L keeps the
        // product a long.
        return AdPolicy.getInstance().getRefreshSeconds(AdType.TYPE_NATIVE) * 1000L;
    }

    // The native just shown and where: the next one is shown the same way.
    private BannerAdBase shown;
    private Activity activity;
    private int width, height, x, y;
    private String page;

    public void startRefresh(BannerAdBase shown, Activity activity, int width, int height, int x, int y, String page) {
        this.shown = shown;
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.page = page;
        // Dropping a pending message first keeps only one timer running per show.
        removeMessages(MSG_REFRESH);
        scheduleNext();
    }

    // No interval configured means no refresh.
    private void scheduleNext() {
        long interval = intervalMillis();
        if (interval > 0) {
            sendEmptyMessageDelayed(MSG_REFRESH, interval);
        }
    }

    // Removes pending messages of this kind; a null token removes them all.
    public void stopRefresh(Object token, int what) {
        removeMessages(what, token);
    }

    @Override
    public void handleMessage(Message msg) {
        // Returning here schedules nothing, so a different adMode ends the chain.
        if (msg.what != MSG_REFRESH || AdPolicy.getInstance().adMode != 1) {
            return;
        }
        // Rescheduled before the refresh, so the next tick is counted from this one and not from
        // the end of the show.
        scheduleNext();
        // shown must have been set by startRefresh before the first message arrives.
        View shownView = shown.bannerLayout;
        // A hidden or closed native is not replaced. A new show restarts the timer with itself.
        if (AdPolicy.getInstance().nativeShown && shownView.getVisibility() == View.VISIBLE) {
            NativeAdManager.getInstance().showNative(activity, width, height, x, y, page);
            // Another platform's native took the place: the old view leaves the overlay.
            if (shown.bannerLayout != shownView && shownView.getParent() != null) {
                ((ViewGroup) shownView.getParent()).removeView(shownView);
            }
        }
    }
}
