/*
 * A banner container that pins itself to the bottom centre of its RelativeLayout parent, sizes
 * itself from AdPolicy, and starts loading an ad on a background thread as soon as it is
 * constructed. While its window is visible, a Timer fires AdRefreshTask, which calls loadNextAd to
 * post a NextAdLoader to AdManager.mainHandler. The timer is cancelled whenever the window stops
 * being visible. Other classes read and replace the current banner and candidate through the
 * static accessors.
 */
package com.norladex.star.ads.canvas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norladex.star.plugin.AdSize;
import com.norladex.star.plugin.AdType;

import java.util.Timer;
import java.util.TimerTask;

import app.ads.AdCandidate;
import app.ads.AdLoadRunnable;
import app.ads.AdLog;
import app.ads.AdManager;
import app.ads.AdPolicy;
import app.ads.AppConfig;
import app.ads.BannerAd;
import app.ads.NextAdLoader;
import app.ads.ViewTransforms;

public class AdView extends RelativeLayout {

    private BannerAd banner;

    private AdCandidate candidate;

    private Timer timer;
    /**
     * Refresh period in milliseconds; the 20000 default is overwritten each time startTimer
     * creates a timer.
     */
    private int refreshInterval = 20000;

    public static BannerAd setBanner(AdView view, BannerAd banner) {
        view.banner = banner;
        return banner;
    }

    public static AdCandidate getCandidate(AdView view) {
        return view.candidate;
    }

    public static AdCandidate setCandidate(AdView view, AdCandidate candidate) {
        view.candidate = candidate;
        return candidate;
    }

    public static BannerAd getBanner(AdView view) {
        return view.banner;
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared to let
     * startTimer build a fresh one.
     */
    private void stopTimer() {
        if (timer == null) return;
        timer.cancel();
        timer = null;
    }

    private void startTimer() {
        // The null check stops repeated VISIBLE events from stacking several timers on the same
        // view.
        if (timer == null) {
            timer = new Timer();
            //广告轮播间隔时间
            refreshInterval = AdPolicy.getInstance().getRefreshSeconds(AdType.TYPE_BANNER) * 1000;

            // Floor of 20 s: a policy of 15 s gives 15000 and is raised to 20000, a policy of 30 s
            // stays 30000, and zero or negative values also become 20000.
            if(refreshInterval <= 20000){
                refreshInterval = 20000;
            }

            AdRefreshTask task = new AdRefreshTask(this);
            // The first refresh runs 5 s after the window becomes visible, then once per
            // refreshInterval at a fixed rate.
            timer.scheduleAtFixedRate(task, 5000, refreshInterval);
        }
    }

    /**
     * 广告刷新定时任务
     */
    class AdRefreshTask extends TimerTask {

        private final AdView adView;

        public AdRefreshTask(AdView adView) {
            this.adView = adView;
        }

        /**
         * Runs on the Timer's own thread; catching here keeps one failure from ending that thread
         * and stopping all later refreshes.
         */
        @Override
        public void run() {
            try {
                adView.loadNextAd();
            } catch (Exception e) {
                AdLog.error(e);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        try {
        	if (visibility == View.VISIBLE) {
        		startTimer();
        	} else {
        		stopTimer();
        	}
		} catch (Exception e) {
			AdLog.error(e);
		}
    }

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final int width;//宽
        final int height;//高

        // In mode 0 the size is 320x50 scaled by density, for example density 2 gives 640x100
        // pixels.
        if(AdPolicy.getInstance().bannerSizeMode == 0){
            width =  (int) (320 * AdSize.density);
            height =  (int) (50 * AdSize.density);
        }else{
            // The width is the screen width only when AppConfig.bannerRotationMode is 0, otherwise the
            // screen height in pixels.
            width = AppConfig.bannerRotationMode == 0 ? AdSize.getWidthPixels() : AdSize.getHeightPixels();
            height = AdSize.bannerHeight;
        }

        LayoutParams params = new LayoutParams(width, height);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        setLayoutParams(params);
        loadAd();
    }

    /**
     * Picks the smaller scale so the view fits inside dw x dh. For a 640x100 view and a 320x100
     * target, 6.4 < 3.2 is false, so scale = 320/640 = 0.5, xOffset = -160 and yOffset = 0. The
     * offsets use integer division before becoming floats, and the view must already have layout
     * params.
     */
    public void scaleToFit(int dw, int dh) {
        ViewGroup.LayoutParams vlp = this.getLayoutParams();
        int height = vlp.height;
        int width = vlp.width;
        float scale;
        if (width * 1.0f / (height * 1.0f) < (dw * 1.0f) / (dh * 1.0f)) {
            scale = (dh * 1.0f) / height;
        } else {
            scale = (dw * 1.0f) / width;
        }

        float xOffset = - (width - dw) / 2;
        float yOffset = - (height - dh) / 2;
        ViewTransforms.setTranslationX(this, xOffset);
        ViewTransforms.setTranslationY(this, yOffset);
        ViewTransforms.setScaleX(this, scale);
        ViewTransforms.setScaleY(this, scale);
        ViewTransforms.setPivotX(this, 0.f);
    }

    /**
     * 广告加载
     */
    public void loadAd() {
      // Starts a new thread on every call, so repeated calls run loads in parallel.
      new Thread(new AdLoadRunnable(this)).start();
    }

    /**
     * 获取当前的广告图片和相关数据
     */
    public BannerAd getBanner() {
        return this.banner;
    }

    public void loadNextAd() {
        try {
            // loadNextAd is called from the timer thread, so the work is handed to mainHandler
            // rather than run in place.
            AdManager.mainHandler.post(new NextAdLoader(this));
        } catch (Throwable e) {
            AdLog.error("loadNextAd e", e);
        }
    }
}
