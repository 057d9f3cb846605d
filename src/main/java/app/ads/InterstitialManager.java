/*
 * Shows one self-promoted interstitial for a page: show picks an ad through AdSelector, wraps it
 * in an InterstitialDialog with the registered listener and displays it on a live Activity, and
 * destroy dismisses the last dialog created.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;

public class InterstitialManager {

    /**
     * Holds only the dialog from the latest show call, which destroy then acts on.
     */
    private InterstitialDialog dialog;
    private InterstitialListener listener;

    public static interface InterstitialListener {
        public abstract void onAdShow();

        public abstract void onAdClose();

        public abstract void onAdClick();
    }

    /**
     * Call this before show: the listener is handed to each dialog when it is created, so a later
     * change does not reach a dialog already shown.
     */
    public void setListener(InterstitialListener l) {
        listener = l;
    }

    public void show(Context context, String page) {
        SelfAdData entry = AdSelector.randomAd(AdType.TYPE_INTERSTITIAL, page);
        // When opened from a push, the first "home" request shows a random offer instead, and
        // openedFromPush is then turned off so this happens only once.
        if (AppConfig.openedFromPush && "home".equals(page)) {
            SelfAdData toplay = AdSelector.randomOffer();
            if (toplay != null) {
                AppConfig.openedFromPush = false;
                entry = toplay;
            }
        }
        if (entry == null) {
            return;
        }

        try {
            // A context that is not an Activity, or an Activity that is finishing, gets no dialog;
            // canShow decides the remaining cases.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog = new InterstitialDialog(context, entry, page);
                if (listener != null) {
                    dialog.setListener(listener);
                }
                if (dialog != null && dialog.canShow()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            AdLog.error("Interstitial show e", e);
        }
    }

    /**
     * Nothing is dismissed when the dialog's Activity is already finishing, and errors are only
     * logged.
     */
    public void destroy() {
        try {
            if (dialog != null) {
                Context con = dialog.getContext();
                if (con != null && con instanceof Activity) {
                    if (((Activity) con).isFinishing()) {
                        return;
                    }
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            AdLog.error("Interstitial destory e", e);
        }
    }

}
