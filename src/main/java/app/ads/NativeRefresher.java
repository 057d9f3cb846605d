package app.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norladex.star.plugin.AdType;

/**
 * Main-thread timer of the shown native: while adMode is 1 it asks NativeAdManager for a refresh
 * once every native refresh interval.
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
        return AdPolicy.getInstance().getRefreshSeconds(AdType.TYPE_NATIVE) * 1000L;
    }

    public void startRefresh() {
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
        if (msg.what != MSG_REFRESH || AdPolicy.getInstance().adMode != 1) {
            return;
        }
        NativeAdManager.getInstance().notifyRefresh();
        scheduleNext();
    }
}
