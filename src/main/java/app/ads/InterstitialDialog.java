/*
 * Builds a translucent full-screen dialog for one SelfAdData on a given page. The constructor
 * picks an image, looks it up in ImageLoader's cache, inflates the layout, and wires the media
 * click, the close button, and the show and dismiss listeners. canShow tells callers whether a
 * cached bitmap was found; without one the media view stays empty. Tracking calls carry the page
 * string, and the listener is optional and may be set any time before the events fire.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norladex.star.R;
import com.norladex.star.data.SelfAdData;
import com.norladex.star.data.SelfImageInfo;
import com.norladex.star.plugin.AdType;

/**
 * Full-screen dialog with one campaign image. Show, click and close go to the listener and to
 * EventTracker; a click opens the ad and closes the dialog.
 */
public class InterstitialDialog extends Dialog {

    private final SelfAdData adData;
    private final String page;
    private Bitmap bitmap;
    private InterstitialManager.InterstitialListener listener;

    public InterstitialDialog(Context context, SelfAdData adData, String page) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.adData = adData;
        this.page = page;
        // Back press then dismisses, which also runs the dismiss listener and tracks a close.
        setCancelable(true);

        // the orientation's own image type first, any cached image else
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        SelfImageInfo image = landscape ? adData.getLandscapeImage() : adData.getRandomImageByType("p");
        if (image == null) {
            image = adData.getRandomImage();
        }
        if (image != null) {
            // res is set to the chosen image's url even when its bitmap is not cached, so later
            // click and open calls carry this image as res.
            adData.res = image.imgurl;
            // Only the cache is consulted here: an uncached image leaves bitmap null and canShow
            // false.
            bitmap = ImageLoader.getInstance().getCachedBitmap(AppConfig.buildResourceUrl(AppConfig.serverDomain, image.imgurl));
        }

        ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.norladex_interstitial, null);
        setContentView(layout);
        InterstitialAdBase.fitNativeMedia(layout);
        ImageView media = layout.findViewById(R.id.norladex_nativeAdMedia);
        if (bitmap != null) {
            media.setImageBitmap(bitmap);
        }
        media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        layout.findViewById(R.id.norladex_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event and onAdClose come from the dismiss listener, so every way of
                // closing reports them the same way.
                dismiss();
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EventTracker.getInstance().track(InterstitialDialog.this.page, AdType.TYPE_INTERSTITIAL, "show", InterstitialDialog.this.adData);
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventTracker.getInstance().track(InterstitialDialog.this.page, AdType.TYPE_INTERSTITIAL, "close", InterstitialDialog.this.adData);
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
    }

    public void setListener(InterstitialManager.InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Only with a cached image.
     */
    public boolean canShow() {
        return bitmap != null;
    }

    private void onAdClick() {
        // Order: click event and listener first, then the ad opens, then dismiss, which in turn
        // tracks a close and calls onAdClose.
        EventTracker.getInstance().track(page, AdType.TYPE_INTERSTITIAL, "click", adData);
        if (listener != null) {
            listener.onAdClick();
        }
        CoinRewarder.openAd(getContext(), adData, AdType.TYPE_INTERSTITIAL);
        dismiss();
    }
}
