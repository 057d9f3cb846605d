/*
 * Runnable that loads the next banner candidate into an AdView and swaps in its view. It stores
 * the candidate and the banner on the AdView through static accessors. If the banner is ready and
 * has a view, it renames the candidate after the ad, notifies the listener, and replaces the
 * AdView's children unless that view is already among them. Any exception is logged and ends the
 * run.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;

import com.norladex.star.ads.canvas.view.AdView;
import com.norladex.star.plugin.AdType;

public class NextAdLoader implements Runnable {
    final AdView adView;

    public NextAdLoader(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        try {
            // Clear the banner when the control config says banners are done
            if (AdPolicy.getInstance().getCtrlConfig() != null &&
                    AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), AdType.TYPE_BANNER, null, null)) {
                adView.removeAllViews();
                return;
            }

            // Get the next ad candidate
            AdView.setCandidate(adView, AdStrategyManager.getInstance().getAd(AdType.TYPE_BANNER, null));

            if (AdView.getCandidate(adView) != null) {
                // Create and get the banner ad instance
                AdView.setBanner(adView, AdProvider.getBannerAd(
                        AdView.getCandidate(adView).name,
                        AdView.getCandidate(adView).page));

                // Process the loaded banner
                if (AdView.getBanner(adView) != null && AdView.getBanner(adView).isReady()) {
                    View bannerContent = AdView.getBanner(adView).getBannerView();
                    // A ready banner without a view only requests a refresh and leaves the current
                    // children in place.
                    if (bannerContent == null) {
                        AdProvider.refreshBanner();
                        return;
                    }

                    // Update the candidate with the actual ad name and notify
                    AdView.getCandidate(adView).name = AdView.getBanner(adView).getAdName();
                    AdGate.listener.onAdSelected(AdView.getCandidate(adView));

                    // Check if view is already added
                    boolean alreadyAdded = false;
                    // The scan checks every child by identity and keeps going after a match; the
                    // result is the same.
                    for (int i = 0; i < adView.getChildCount(); i++) {
                        if (bannerContent == adView.getChildAt(i)) {
                            alreadyAdded = true;
                        }
                    }

                    // Add to view hierarchy
                    if (!alreadyAdded) {
                        // The view is detached from its old parent first, because Android rejects
                        // adding a view that already has one.
                        if (bannerContent.getParent() != null) {
                            ((ViewGroup) bannerContent.getParent()).removeView(bannerContent);
                        }
                        adView.removeAllViews();
                        adView.addView(bannerContent);
                        // onAdShow fires only when the view is newly added, while onAdSelected
                        // fires on every ready load with a view.
                        AdGate.listener.onAdShow(AdView.getCandidate(adView));
                    }
                }

                // A refresh is requested whether or not the banner was ready.
                AdProvider.refreshBanner();
            } else {
                adView.removeAllViews();
            }
        } catch (Exception e) {
            AdLog.logError("AdView loadNextAd e", e);
        }
    }
}
