/*
 * Builds an exit-confirmation dialog that can carry one ad above its buttons. The constructor
 * picks the content. A given network banner supplies its view; a config alone gives a cached
 * campaign native image; otherwise the dialog shows only the question. show displays the dialog
 * and reports the impression to whichever source supplied the content.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norladex.star.R;
import com.norladex.star.ads.listener.ExitListener;
import com.norladex.star.data.SelfAdData;
import com.norladex.star.data.SelfImageInfo;
import com.norladex.star.plugin.AdType;

/**
 * Exit dialog: the question, then a network native, a self ad (config "self" without an ad) or no
 * ad above the exit and cancel buttons. The listener hears exit or cancel; backing out counts as
 * cancel.
 */
public class ExitAdView {

    /**
     * Built in full by the constructor; show only displays it.
     */
    private final AlertDialog dialog;
    /**
     * Set only when a network banner view was actually attached, so show reports that impression.
     */
    private AdCandidate nativeConfig;
    /**
     * Set only when createSelfView built an image; show checks it before nativeConfig.
     */
    private SelfAdData selfAd;

    // No ad, only the question.
    public ExitAdView(Context context, ExitListener listener) {
        this(context, null, null, listener);
    }

    public ExitAdView(final Context context, AdCandidate config, BannerAdBase ad, final ExitListener listener) {
        View content = null;
        // When a banner is passed, the config is never used for a self ad, so a banner without a
        // view leaves only the question.
        if (ad != null) {
            content = ad.getBannerView();
            if (content != null) {
                // A view can have only one parent, and adding one that still has a parent throws,
                // so it is detached from its old container first.
                if (content.getParent() != null) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                // Tells the banner it is shown on the exit page before the dialog exists.
                ad.showBanner(AdType.PAGE_EXIT);
                nativeConfig = config;
            }
        } else if (config != null) {
            content = createSelfView(context);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.norladex_exit_question)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Back or an outside touch cancels the dialog and reports cancel, the same
                        // as the negative button.
                        listener.onCancel();
                    }
                });
        if (content != null) {
            builder.setView(content);
        }
        dialog = builder.create();
    }

    // A campaign native for the exit page with a cached image, or null.
    private View createSelfView(final Context context) {
        // Each step can return null: no native ad for the exit page, no exit image, or the bitmap
        // not yet in the cache. Nothing is downloaded here.
        final SelfAdData entry = AdSelector.randomAd(AdType.TYPE_NATIVE, AdType.PAGE_EXIT);
        if (entry == null) {
            return null;
        }
        SelfImageInfo image = entry.getRandomImageByExit();
        if (image == null) {
            return null;
        }
        Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(AppConfig.buildResourceUrl(AppConfig.serverDomain, image.imgurl));
        if (bitmap == null) {
            return null;
        }
        // Records the image shown, so the show and click events and the store referrer carry this
        // resource.
        entry.res = image.imgurl;
        selfAd = entry;
        ImageView view = new ImageView(context);
        view.setAdjustViewBounds(true);
        view.setImageBitmap(bitmap);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before the ad is opened, so it counts even when openAd
                // fails and logs the error.
                EventTracker.getInstance().track(AdType.PAGE_EXIT, AdType.TYPE_NATIVE, "click", entry);
                CoinRewarder.openAd(context, entry, AdType.TYPE_NATIVE);
            }
        });
        return view;
    }

    public void show() {
        dialog.show();
        // A self ad sends a show event to the stat server, and a network native is reported
        // through the AdGate listener. With neither, nothing is reported.
        if (selfAd != null) {
            EventTracker.getInstance().track(AdType.PAGE_EXIT, AdType.TYPE_NATIVE, "show", selfAd);
        } else if (nativeConfig != null) {
            AdGate.listener.onAdShow(nativeConfig);
        }
    }
}
