// Stand-in for the AdColony SDK's AdColonyNativeAdViewListener: the fill callback of a native
// view request.
package com.adcolony.sdk;

public abstract class AdColonyNativeAdViewListener {
    public abstract void onRequestFilled(AdColonyNativeAdView view);
}
