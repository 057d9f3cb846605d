/*
 * Shows a self-served native ad as the banner. isReady scans the filtered native ads for one that
 * has a landscape image. loadAd reports the start to the listener, and reports success only when
 * that scan passes. showBanner picks a random native ad for the page, inflates the native layout
 * at bannerWidth by bannerHeight, fills it, and swaps it into bannerLayout. Shows and clicks are
 * tracked through EventTracker, and a click also goes to CoinRewarder.openAd. listener, adData,
 * bannerLayout and ready are inherited fields, shared with BannerAdBase.
 */
package app.ads;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norladex.star.R;
import com.norladex.star.data.SelfAdData;
import com.norladex.star.data.SelfImageInfo;
import com.norladex.star.plugin.AdType;

import java.util.List;

/**
 * The "self" native: a campaign native ad drawn into the norladex_native_2 layout inside the
 * 320x250 container of BannerAdBase. Ready once a native ad has a cached landscape image.
 */
public final class SelfBannerAd extends BannerAdBase {

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance that
     * getInstance hands out.
     */
    private static SelfBannerAd instance = new SelfBannerAd();

    private SelfBannerAd() {
    }

    public static BannerAdBase getInstance() {
        return instance;
    }

    @Override
    public void loadAd(AdCandidate ad) {
        super.loadAd(ad);
        listener.onAdStartLoad(ad);
        // Success is reported only when a landscape image already exists. Otherwise only the start
        // is reported from here.
        if (isReady()) {
            listener.onAdLoadSucceeded(ad);
        }
    }

    /**
     * getRandomImageByType also starts the download of the images not cached yet.
     */
    @Override
    public boolean isReady() {
        List<SelfAdData> ads = AdSelector.getFilteredAds(AdType.TYPE_NATIVE, null);
        // ready is reset on every call, so it reflects only the current ad list. The loop does not
        // stop at the first hit, so every entry is asked for its landscape image.
        ready = false;
        if (ads != null) {
            for (SelfAdData entry : ads) {
                if (entry.getRandomImageByType("l") != null) {
                    ready = true;
                }
            }
        }
        return ready;
    }

    @Override
    public void showBanner(String page) {
        try {
            // The page is stored on the current candidate before any ad is picked, even when
            // nothing ends up shown.
            if (adData != null) {
                adData.page = page;
            }
            SelfAdData selfAd = AdSelector.randomAd(AdType.TYPE_NATIVE, page);
            // No ad for the page, or no container yet, ends the call quietly: nothing is drawn and
            // no error reaches the listener.
            if (selfAd == null || bannerLayout == null) {
                return;
            }
            SelfImageInfo image = selfAd.getRandomImageByType("l");
            // Falls back to any image of the ad when it has no landscape one. image can still be
            // null, which only skips the media view.
            if (image == null) {
                image = selfAd.getRandomImage();
            }

            LayoutInflater inflater = LayoutInflater.from(AppInitializer.appContext);
            // Inflated without a parent, so the layout params are set by hand just below.
            ViewGroup nativeView = (ViewGroup) inflater.inflate(R.layout.norladex_native_2, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            nativeView.setLayoutParams(layoutParams);

            ((TextView) nativeView.findViewById(R.id.norladex_nativeAdTitle)).setText(selfAd.title);
            ((TextView) nativeView.findViewById(R.id.norladex_nativeAdDesc)).setText(selfAd.sdesc);
            ((TextView) nativeView.findViewById(R.id.norladex_nativeAdCallToAction)).setText(R.string.norladex_play_now);
            TextView adTag = new TextView(AppInitializer.appContext);
            adTag.setTextSize(12);
            adTag.setText(R.string.norladex_adTag);
            ((LinearLayout) nativeView.findViewById(R.id.norladex_adTagLayout)).addView(adTag);
            ImageLoader.getInstance().display(selfAd.iconurl, nativeView.findViewById(R.id.norladex_nativeAdIcon));
            if (image != null) {
                // res records the resource id of the chosen image before the show event is
                // tracked.
                selfAd.res = image.imgurl;
                ImageLoader.getInstance().display(AppConfig.buildResourceUrl(AppConfig.serverDomain, image.imgurl),
                        nativeView.findViewById(R.id.norladex_nativeAdMedia));
            }

            // Final copy for the anonymous click listener. The click tracks the drawn ad, while
            // onAdClicked receives the placement's adData.
            final SelfAdData shown = selfAd;
            nativeView.findViewById(R.id.norladex_adLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance().track(null, AdType.TYPE_NATIVE, "click", shown);
                    CoinRewarder.openAd(v.getContext(), shown, AdType.TYPE_NATIVE);
                    listener.onAdClicked(adData);
                }
            });

            // Old content is removed first, so the container holds only the newest native view.
            bannerLayout.removeAllViews();
            bannerLayout.addView(nativeView);
            bannerLayout.setBackgroundColor(Color.TRANSPARENT);
            // The show is tracked only after the view is in place. Any exception on the way goes
            // to onAdError instead.
            EventTracker.getInstance().track(null, AdType.TYPE_NATIVE, "show", selfAd);
        } catch (Exception e) {
            listener.onAdError(adData, "self native show error!", e);
        }
    }

    @Override
    public String getPlatformName() {
        return "self";
    }
}
