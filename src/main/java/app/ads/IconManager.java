/*
 * Shows one shared icon ad view inside a transparent overlay that is added to each activity, and
 * handles clicks on that icon. ensureLayout builds the overlay and stores it in a static map keyed
 * by the activity's hashCode. show then takes the icon out of whatever parent holds it and adds it
 * to that activity's overlay. removeLayout detaches the overlay and drops the icon if it was built
 * on that activity. hasIcon is the availability check, and onAdClick either defers a click or
 * opens the ad at once.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;
import com.norladex.star.self.IconClickListener;
import com.norladex.star.self.ads.Icon;

import java.util.HashMap;
import java.util.Map;

/**
 * 图标广告管理者
 */
public final class IconManager {
    /**
     * Built lazily by show and set back to null by removeLayout, so it is null until the first
     * show and after its activity's overlay is removed.
     */
    private Icon icon;
    /**
     * Static and keyed by activity.hashCode(). An entry lives from ensureLayout until removeLayout
     * is called with the same activity.
     */
    private static Map<Integer, RelativeLayout> layouts = new HashMap<Integer, RelativeLayout>();
    private static IconManager instance = new IconManager();

    public static IconManager getInstance() {
        return instance;
    }

    public static void ensureLayout(Activity activity) {
        Integer activityId = activity.hashCode();
        // Repeated calls for an activity that already has an entry do nothing, so each activity
        // gets at most one overlay.
        if (!layouts.containsKey(activityId)) {
            RelativeLayout adLayout = new RelativeLayout(activity);
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            adLayout.setGravity(Gravity.BOTTOM);
            // Both dimensions fill the parent, so the overlay spans the whole content or decor
            // area.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            // AppConfig.overlayInContentView picks the parent: the content view when true, the window's
            // decor view otherwise.
            ViewGroup content = AppConfig.overlayInContentView ?
                    (ViewGroup) activity.findViewById(android.R.id.content) :
                    (ViewGroup) activity.getWindow().getDecorView();
            content.addView(adLayout, params);
            layouts.put(activityId, adLayout);
        }
    }

    public static void removeLayout(Activity activity) {
        Integer activityId = activity.hashCode();
        if (layouts.containsKey(activityId)) {
            RelativeLayout adLayout = layouts.get(activityId);
            // Children are cleared first, so the shared icon no longer has this overlay as its
            // parent and can be added to another one.
            adLayout.removeAllViews();
            // The overlay may already be detached, for example if its parent was torn down first.
            if (adLayout.getParent() != null) {
                ((ViewGroup) adLayout.getParent()).removeView(adLayout);
            }
            layouts.remove(activityId);
        }
        // The shared icon is dropped with its activity's overlay, so the activity is not kept.
        if (instance.icon != null && instance.icon.getContext() == activity) {
            instance.icon = null;
        }
    }

    private static Icon createIcon(Context context) {
        return new Icon(context);
    }

    /**
     * One Icon view is shared by all activities. It is created with the context of the activity
     * it is first shown in, moved between overlays, and made again once that activity pauses.
     * ensureLayout must run for the activity first; otherwise layouts.get returns null, the
     * exception is caught and logged, and the icon stays detached.
     */
    public void show(Activity activity, int left, int top, int width, int height, IconClickListener listener) {
        try {
            AdLog.logAd("self", AdType.TYPE_ICON, null, "show start");


            if (activity != null) {
                // An icon built on an earlier activity is reused. A new one is created only after
                // removeLayout has cleared it.
                if (icon == null) {
                    icon = createIcon(activity);
                }
                AdLog.logAd("self", AdType.TYPE_ICON, null, "showIcon");
                // A View can have only one parent, and addView throws IllegalStateException if the
                // icon still sits in another overlay. That is why it is detached first.
                removeFromParent();
                layouts.get(activity.hashCode()).addView(icon);
                // The icon is placed in the overlay before it gets its bounds and click listener.
                icon.show(left, top, width, height, listener);
            }

            AdLog.logAd("self", AdType.TYPE_ICON, null, "show end");
        } catch (Exception e) {
            AdLog.error("showIcon e", e);
        }
    }


    /**
     * The icon is only detached, not cleared, so the next show reuses the same view.
     */
    public void hide() {
        removeFromParent();
    }

    private void removeFromParent() {
        if (icon != null && icon.getParent() != null) {
            ViewGroup vg = (ViewGroup) icon.getParent();
            if (vg != null) {
                vg.removeView(icon);
            }
        }
    }

    /**
     * Gates in order: network flag, control rule, isSelfAdEnabled, then cached icon data. Any
     * exception gives false.
     */
    public boolean hasIcon() {
        try {
            AdLog.logAd("self", AdType.TYPE_ICON, null, "hasIcon start");

            if (!AppConfig.networkConnected) {
                return false;
            }

            if (AdPolicy.getInstance().getCtrlConfig() != null
                    && AdListUtils.isBlocked(AdPolicy.getInstance().getCtrlConfig(), AdType.TYPE_ICON, null, null)) {
                AdLog.logAd("self", AdType.TYPE_ICON, null, "Ctrl is done!");
                return false;
            }
            if (!AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_ICON, null)) {
                AdLog.logAd("self", AdType.TYPE_ICON, null, "canShowSelfAd");
                return false;
            }
            AdLog.logAd("self", AdType.TYPE_ICON, null, "hasIcon end");
            return hasAdData();

        } catch (Exception e) {
            AdLog.error("hasIcon error", e);
        }

        return false;
    }

    public boolean hasAdData() {
        // Unlike hasIcon, this skips the network, control and enable gates and asks AdSelector
        // directly.
        boolean icons = AdSelector.hasAd(AdType.TYPE_ICON, null);
        AdLog.logAd("self", AdType.TYPE_ICON, null, "self icon hasAdData " + icons);

        return icons;
    }


    public void onAdClick(SelfAdData adData) {
        try {
            // With no ad given, a random icon ad is picked. If none is available, the click is
            // dropped without logging or tracking.
            if (adData == null) {
                adData = AdSelector.randomIconAd(AdType.TYPE_ICON, null);
                if (adData == null) {
                    return;
                }
            }
            AdLog.logAd("self", AdType.TYPE_ICON, null, "clicked");
            // In deferred mode the click becomes an IconClickTask posted to the main handler.
            // Otherwise the ad is opened now and a click event is tracked.
            if (AdListUtils.isClickDeferred(AdPolicy.getInstance().getCtrlConfig())) {
                if (adData != null) {
                    AdManager.mainHandler.post(new IconClickTask(this, adData));
                }
            } else {
                if (adData != null) {
                    // res is set to the icon before opening, the same step PushManager takes
                    // before serialising its ad.
                    adData.res = adData.icon;
                    CoinRewarder.openAd(AdManager.activity, adData, AdType.TYPE_ICON);
                    EventTracker.getInstance().track(null, AdType.TYPE_ICON, "click", adData);
                }
            }
        } catch (Exception e) {
            AdLog.error("IconManager adClick e", e);
        }
    }

}
