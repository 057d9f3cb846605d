/*
 * A Runnable that only calls loadNextAd on the held AdView, so a separate thread can start its
 * first load.
 */
package app.ads;

import com.norladex.star.ads.canvas.view.AdView;

/**
 * First load of an AdView, run on its own thread; loadNextAd hands the work to the main thread.
 */
public class AdLoadRunnable implements Runnable {
    final AdView adView;

    public AdLoadRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.loadNextAd();
    }
}
