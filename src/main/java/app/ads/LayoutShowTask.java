/*
 * Runnable that takes the next native from NativeAdManager.loadNative, adds its view to the host
 * ViewGroup at the stored index and sizes it to that group; a missing ad or view ends quietly and
 * any exception is logged.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;

import com.norladex.star.plugin.AdType;

/**
 * Puts a ready native into the host's own view, at child index position (-1 puts it on top), fitted
 * to the view's size. Posted to the view, so it runs once the view is laid out.
 */
class LayoutShowTask implements Runnable {
    final ViewGroup parentView;
    final int position;
    final String page;

    LayoutShowTask(ViewGroup parentView, int position, String page) {
        this.parentView = parentView;
        this.position = position;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            BannerAdBase ad = NativeAdManager.getInstance().loadNative();
            if (ad == null || ad.getBannerView() == null) {
                return;
            }
            View view = ad.getBannerView();
            parentView.addView(view, position);
            // Sizing after addView reads the parent's current width and height, which are zero if
            // it has not been laid out yet.
            ad.placeBanner(parentView.getWidth(), parentView.getHeight());
            view.setVisibility(View.VISIBLE);
            AdLog.logShow(ad.getAdName(), AdType.TYPE_NATIVE, page, "native layout show");
        } catch (Exception e) {
            AdLog.logError("layout show e", e);
        }
    }
}
