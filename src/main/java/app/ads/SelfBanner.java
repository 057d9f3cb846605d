/*
 * Singleton banner platform. loadAd picks a random self ad for the banner type and page, builds a
 * white RelativeLayout holding an icon and a title/description column, sets the click handler and
 * marks the banner ready; getBannerView hands that view out. A failed pick clears ready and
 * reports an error instead. Each loadAd replaces bannerView, so only the latest view is handed
 * out.
 */
package app.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;

/**
 * The "self" banner of AdView: icon, title and short text of a campaign banner ad, sized by
 * BannerLayout.applyLayout. Each load draws the next ad into a new view.
 */
public final class SelfBanner extends BannerAd {

    private static SelfBanner instance = new SelfBanner();

    private SelfBanner() {
    }

    public static BannerAd getInstance() {
        return instance;
    }

    private RelativeLayout bannerView;

    @Override
    public void loadAd(AdCandidate ad) {
        // super.loadAd runs first; listener and adData used below come from BannerAd, not from
        // this class.
        super.loadAd(ad);
        listener.onAdStartLoad(ad);
        // A null candidate passes a null page to the selector.
        final SelfAdData selfAd = AdSelector.randomIconAd(AdType.TYPE_BANNER, ad == null ? null : ad.page);
        if (selfAd == null) {
            ready = false;
            listener.onAdError(ad, "no self banner ad", null);
            return;
        }
        Context context = AppInitializer.appContext;
        ImageView icon = new ImageView(context);
        TextView title = new TextView(context);
        TextView desc = new TextView(context);
        title.setText(selfAd.title);
        title.setTextColor(Color.BLACK);
        title.setSingleLine(true);
        desc.setText(selfAd.sdesc);
        desc.setTextColor(Color.DKGRAY);
        desc.setMaxLines(2);

        BannerLayout layout = new BannerLayout();
        // applyLayout receives these zero-sized params with the text views, and the same object is
        // used when the icon is added below.
        layout.iconLayoutParams = new LinearLayout.LayoutParams(0, 0);
        layout.titleView = title;
        layout.descView = desc;
        BannerLayout.applyLayout(layout);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(title);
        texts.addView(desc);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(icon, layout.iconLayoutParams);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        RelativeLayout view = new RelativeLayout(context);
        view.setBackgroundColor(Color.WHITE);
        view.addView(row, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // bannerLayoutParams is read after applyLayout, so its sizing applies to the whole banner.
        view.setLayoutParams(layout.bannerLayoutParams);
        // res points at the icon before the ad is tracked or opened.
        selfAd.res = selfAd.icon;
        ImageLoader.getInstance().display(selfAd.iconurl, icon);
        // The tag carries the ad so that getBannerView can track its show later.
        view.setTag(selfAd);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(null, AdType.TYPE_BANNER, "click", selfAd);
                CoinRewarder.openAd(v.getContext(), selfAd, AdType.TYPE_BANNER);
                listener.onAdClicked(adData);
            }
        });
        bannerView = view;
        ready = true;
        listener.onAdLoadSucceeded(ad);
    }

    /**
     * A view not yet in a parent is about to be shown, so its show is tracked here. Taking the
     * view clears ready, so the next refresh draws the next ad.
     */
    @Override
    public View getBannerView() {
        ready = false;
        // A view already attached, as when the same view is asked for again, gets no second show
        // event.
        if (bannerView != null && bannerView.getParent() == null) {
            EventTracker.getInstance().track(null, AdType.TYPE_BANNER, "show", (SelfAdData) bannerView.getTag());
        }
        return bannerView;
    }

    @Override
    public String getPlatformName() {
        return "self";
    }
}
