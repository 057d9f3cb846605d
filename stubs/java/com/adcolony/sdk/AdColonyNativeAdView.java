// Stand-in for the AdColony SDK's AdColonyNativeAdView: an empty view of the requested size.
package com.adcolony.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdColonyNativeAdView extends FrameLayout {

    AdColonyNativeAdView(Context context, AdColonyAdSize size) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
