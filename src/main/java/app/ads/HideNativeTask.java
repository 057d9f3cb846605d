/*
 * Runnable that sets a native ad container to GONE.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hides the native view on the UI thread; it stays attached, so setNativeVisible can show it
 * again.
 */
class HideNativeTask implements Runnable {
    final ViewGroup nativeView;

    HideNativeTask(NativeAdManager manager, ViewGroup nativeView) {
        this.nativeView = nativeView;
    }

    @Override
    public void run() {
        // GONE also gives up the view's layout space, unlike INVISIBLE.
        nativeView.setVisibility(View.GONE);
    }
}
