// Stand-in for the Audience Network SDK's NativeAd: loadAd answers "loaded" later on the main
// looper; the assets are plain text naming the placement (and the ad's number) and images are never fetched (no
// network); a registered view reports clicks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    /**
     * Only ALL exists here; the Audience Network SDK's flag also has NONE and ICON, among others.
     */
    public enum MediaCacheFlag {
        ALL
    }

    /**
     * Empty here; the SDK's Image gives the asset's URL, width and height.
     */
    public static class Image {
    }

    private static int made;
    private final String placementId;
    // tells the ads of one placement apart
    private final int number = ++made;
    private AdListener adListener;
    boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdSubtitle() {
        return loaded ? "Placement " + placementId + " #" + number : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image() : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image() : null;
    }

    // Without network the view keeps what it shows.
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdClicked(NativeAd.this);
            }
        });
    }
}
