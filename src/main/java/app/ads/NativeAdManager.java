/*
 * Places native ads into overlay layouts kept per activity and tracks the one ad currently in use.
 * addLayout must run for an activity before showNative can place anything there, because
 * showNative requires that activity's layout in nativeLayouts; removeLayout empties and detaches
 * it. currentNative is static and shared by showNative, loadNative, hideNative and onNativeClose.
 * Each new ready ad has its view detached from any old parent before use. hasNative and checkSkip
 * gate availability on network state and the control config.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norladex.star.plugin.AdSize;
import com.norladex.star.plugin.AdType;

import java.util.HashMap;
import java.util.Map;

public final class NativeAdManager {

    private static NativeAdManager mInstance = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return mInstance;
    }

    /**
     * Keyed by Activity.hashCode, so an activity gets at most one overlay; a second addLayout for
     * the same activity does nothing.
     */
    private static Map<Integer, RelativeLayout> nativeLayouts = new HashMap<>();

    public static void addLayout(Activity activity) {
        int hashCode = activity.hashCode();
        if (!nativeLayouts.containsKey(hashCode)) {
            RelativeLayout layout = new RelativeLayout(activity);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setGravity(Gravity.BOTTOM);
            // MATCH_PARENT in both directions makes the overlay cover its whole parent view.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // With overlayInContentView, the overlay goes into the content view. Otherwise it goes into
            // the window's decor view.
            ViewGroup parentView = AppConfig.overlayInContentView?
                    (ViewGroup)activity.findViewById(android.R.id.content):
                    (ViewGroup)activity.getWindow().getDecorView();
            parentView.addView(layout, params);
            nativeLayouts.put(hashCode, layout);
        }
    }

    public static void removeLayout(Activity activity) {
        int hashCode = activity.hashCode();
        if (nativeLayouts.containsKey(hashCode)) {
            RelativeLayout layout = nativeLayouts.get(hashCode);
            // The ad views are cleared out first, so they no longer have this overlay as their
            // parent and can be added elsewhere later.
            layout.removeAllViews();
            if (layout.getParent() != null) {
                ((ViewGroup)layout.getParent()).removeView(layout);
            }

            nativeLayouts.remove(hashCode);
        }
    }

    /**
     * The task runs on the view's message queue; nothing is posted when the view is null or native
     * ads are blocked for the page.
     */
    public static void postLayoutShow(ViewGroup parentView, int position, String page) {
        if (parentView != null && !AdGate.isBlocked(AdType.TYPE_NATIVE, page)) {
            parentView.post(new LayoutShowTask(parentView, position, page));
        }
    }

    /**
     * Holds the ad most recently returned by the provider in showNative or loadNative, even when
     * it was null or not ready.
     */
    private static BannerAdBase currentNative;

    public void setNativeVisible() {
        if (currentNative != null && currentNative.getBannerView() != null) {
            // Only a view that is already attached to a parent is made visible.
            if (currentNative.getBannerView().getParent() != null) {
                currentNative.getBannerView().setVisibility(View.VISIBLE);
            }
        }
    }

    public void showNative(Activity activity, int width, int height, int x, int y, String page) {
        if (activity != null) {
            // Needs both an available native ad for the page and a registered overlay for this
            // activity; otherwise nothing happens, not even the refresh.
            if (hasNative(page) && nativeLayouts.containsKey(activity.hashCode())) {
                AdCandidate adCandidate = AdStrategyManager.getInstance().getAd(AdType.TYPE_NATIVE, page);
                if (adCandidate != null) {
                    // The page goes to logging and the refresher but not to the provider, which
                    // receives null.
                    currentNative = AdProvider.getNativeAd(adCandidate.name, null);
                    if (currentNative != null && currentNative.isReady()) {
                        adCandidate.name = currentNative.getAdName();
                        AdLog.logShow(adCandidate.name, adCandidate.type, page, "native show");
                        // In adMode 1 the refresher starts with the same placement values, before
                        // the view is attached.
                        if (AdPolicy.getInstance().adMode == 1) {
                            NativeRefresher.getInstance().startRefresh(currentNative, activity, width, height, x, y, page);
                        }

                        // The view is detached first, because Android rejects adding a view that
                        // still has a parent.
                        removeFromParent();
                        View bannerView = currentNative.getBannerView();
                        RelativeLayout parentLayout = nativeLayouts.get(activity.hashCode());
                        parentLayout.addView(bannerView);
                        // Placement happens after addView, once the view is inside the overlay.
                        currentNative.placeBanner(width, height, x, y);
                        currentNative.getBannerView().setVisibility(View.VISIBLE);
                        AdPolicy.getInstance().nativeShown = true;
                    }
                }

                // A refresh is requested whether or not an ad was placed.
                NativeAdManager.getInstance().notifyRefresh();
            }
        }
    }

    /**
     * Returns the ready ad with its view detached, for the caller to place. Returns null when
     * control blocks native ads, no candidate exists, or the ad is missing or not ready.
     */
    public BannerAdBase loadNative() {
        if (AdPolicy.getInstance().getCtrlConfig() != null
                && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), AdType.TYPE_NATIVE, null, null)) {
            return null;
        }

        AdCandidate adCandidate = AdStrategyManager.getInstance().getAd(AdType.TYPE_NATIVE, null);
        if (adCandidate != null) {
            currentNative = AdProvider.getNativeAd(adCandidate.name, null);
            if (currentNative != null && currentNative.isReady()) {
                removeFromParent();
                return currentNative;
            }
        }
        return null;
    }

    /**
     * Resizes the view to 320x250 dp and translates and scales it to fit the target size
     * @param view view to resize and transform
     * @param width target width
     * @param height target height
     */
    public void fitView(View view, int width, int height) {
        // Converts the fixed 320x250 dp base to pixels; at density 2 this gives 640x500. The
        // layout params are only resized when the view already has them.
        int originWidth = (int) (320.0F * AdSize.density);
        int originHeight = (int) (250.0F * AdSize.density);
        if (view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = originWidth;
            params.height = originHeight;
        }

        float originRatio = (float) originWidth / originHeight;
        float targetRatio = (float) width / height;
        float scale;
        // The scale follows the limiting side: a relatively wider target scales by height,
        // otherwise by width. For 640x500 and a 320x250 target, both ratios are 1.28, so scale =
        // 320/640 = 0.5.
        if (originRatio < targetRatio) {
            scale = (float) height / originHeight;
        } else {
            scale = (float) width / originWidth;
        }

        // The translations center the view on the target; for the example, X = -(640-320)/2 = -160
        // and Y = -(500-250)/2 = -125, both computed with integer division.
        float offsetY = (originHeight - height) / 2;
        ViewTransforms.setTranslationX(view, -(originWidth - width) / 2);
        ViewTransforms.setTranslationY(view, -offsetY);
        ViewTransforms.setScaleX(view, scale);
        ViewTransforms.setScaleY(view, scale);
        ViewTransforms.setRotation(view, 0.0F);
        NativeAdManager.getInstance().notifyRefresh();
    }

    public void notifyRefresh() {
        AdProvider.refreshNative();
    }

    public void hideNative() {
        try {
            if (currentNative != null) {
                ViewGroup bannerView = (ViewGroup) currentNative.getBannerView();
                if (bannerView != null) {
                    // The hide runs on the UI thread of AdManager.activity; any failure is only
                    // logged.
                    AdManager.activity.runOnUiThread(new HideNativeTask(this, bannerView));
                }
            }
        } catch (Exception e) {
            AdLog.log("hide native failed");
        }
    }

    public void onNativeClose() {
        try {
            // The flag is cleared first, so it is false even if a later step throws.
            AdPolicy.getInstance().nativeShown = false;
            if (currentNative != null && AdPolicy.getInstance().adMode == 1) {
                NativeRefresher.getInstance().stopRefresh(null, 0);
            }

            removeFromParent();
        } catch (Exception e) {
            AdLog.logError(e);
        }
    }

    private void removeFromParent() {
        if (currentNative != null) {
            ViewGroup adContainer = (ViewGroup) currentNative.getBannerView();
            if (adContainer != null && adContainer.getParent() != null) {
                ((ViewGroup)adContainer.getParent()).removeView(adContainer);
            }
        }
    }

    public boolean hasNative(String page) {
        try {
            // Control is checked for the native type without a page, while availability below uses
            // the page.
            if (checkSkip(AdType.TYPE_NATIVE, null)) {
                return false;
            }

            if (AdProvider.hasNativeAd(page)) {
                return true;
            }
        } catch (Exception e) {
            AdLog.logError("hasNative error", e);
        }

        return false;
    }

    /**
     * True means skip. That happens when the network is not connected or control
     * reports this type and page done.
     */
    public static boolean checkSkip(String type, String page) {
        // The network is checked before control, so an offline device skips without consulting the
        // control config.
        if (!AppConfig.networkConnected) {
            AdLog.log("net not connection!");
            return true;
        } else if (AdPolicy.getInstance().getCtrlConfig() != null && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), type, page, null)) {
            AdLog.log("Ctrl is done!");
            return true;
        } else {
            return false;
        }
    }
}
