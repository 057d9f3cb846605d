/*
 * Banner whose subclasses supply the view to place on screen.
 */
package app.ads;

import android.view.View;

/**
 * Base of the 320x50 banners that AdView holds.
 */
public abstract class BannerAd extends AdPlatformBase {
    public abstract View getBannerView();
}
