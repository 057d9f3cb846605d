/*
 * Receives the outcome of an Adjust purchase verification and turns it into an Adjust event. It
 * picks one of four event tokens ("success", "failed", "unknown", "other") from the map shared by
 * the AdPolicy singleton, chosen by the verification state. Only a passed verification carries the
 * order id and revenue; the other states send a bare event with no parameters. A missing token for
 * the state means no event is sent.
 */
package app.ads;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.norladex.star.analysis.AdjustPurchaseData;

import java.util.Map;

final class AdjustVerificationListener implements OnADJPVerificationFinished {
    /**
     * The purchase that was submitted for verification; it is kept so the callback can log it and
     * attach the order id and price.
     */
    final AdjustPurchaseData purchaseData;

    AdjustVerificationListener(AdjustPurchaseData adjustPurchaseData) {
        this.purchaseData = adjustPurchaseData;
    }

    @Override
    public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
        AdLog.i("orderId =" + purchaseData.getOrderId() + "itemSku = " + purchaseData.getItemSku() + ", itemToken = " + purchaseData.getItemToken() + ", developerPayload = " + purchaseData.getDeveloperPayload());
        // Read at callback time, so token changes made on AdPolicy after verification started are
        // still picked up.
        Map<String, String> eventTokens = AdPolicy.getInstance().eventTokens;
        if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
            // Verification passed

            if (eventTokens.containsKey("success")) {
                AdLog.i("success token:" + eventTokens.get("success"));
                AdjustEvent adjustEvent = new AdjustEvent(eventTokens.get("success"));

                // The order id is set on the event and also sent as a callback parameter, so it
                // appears both in the event and in the callback data.
                adjustEvent.setOrderId(purchaseData.getOrderId());
                adjustEvent.addCallbackParameter("orderId", purchaseData.getOrderId());

                // A passed purchase with a zero price or no currency sends no event at all, not
                // even one without revenue.
                if (purchaseData.getPrice() != 0 && !TextUtils.isEmpty(purchaseData.getPriceCurrencyCode())) {

                    // The price is in micro-units, so 990000 becomes 0.99 in the given currency.
                    adjustEvent.setRevenue(purchaseData.getPrice() / 1000000.0, purchaseData.getPriceCurrencyCode());
                    AdLog.i("start trackEvent of success adjust purchase");
                    Adjust.trackEvent(adjustEvent);
                } else {
                    AdLog.i("the price or priceCurrencyCode of this purchase is empty!");
                }
            } else {
                AdLog.i("your adjust success token is not found!");
            }

        } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
            // Verification rejected

            if (eventTokens.containsKey("failed")) {
                AdLog.i("failed token:" + eventTokens.get("failed"));
                // Failed, unknown and other results send the event with only its token; no order
                // id or revenue is attached.
                AdjustEvent adjustEvent = new AdjustEvent(eventTokens.get("failed"));

                AdLog.i("start trackEvent of failed adjust purchase");
                Adjust.trackEvent(adjustEvent);
            } else {
                AdLog.i("your adjust failed token is not found!");
            }

        } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) {
            // Verification unknown

            if (eventTokens.containsKey("unknown")) {
                AdLog.i("unknown token:" + eventTokens.get("unknown"));
                AdjustEvent adjustEvent = new AdjustEvent(eventTokens.get("unknown"));

                AdLog.i("start trackEvent of unknown adjust purchase");
                Adjust.trackEvent(adjustEvent);
            } else {
                AdLog.i("your adjust unknown token is not found!");
            }

        } else {
            // Any other verification state

            if (eventTokens.containsKey("other")) {
                AdLog.i("other token:" + eventTokens.get("other"));
                AdjustEvent adjustEvent = new AdjustEvent(eventTokens.get("other"));

                AdLog.i("start trackEvent of other adjust purchase");
                Adjust.trackEvent(adjustEvent);
            } else {
                AdLog.i("your adjust other token is not found!");
            }
        }
    }
}
