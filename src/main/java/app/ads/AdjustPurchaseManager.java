/*
 * Reads the Adjust purchase switch and settings, starts the Adjust purchase SDK, and sends Play
 * purchase data to it for verification. The result comes back later through
 * AdjustVerificationListener, so initAdjust must run before verifyPurchase. Both methods work out
 * the static enabled flag again, each from the same meta switch and a check that the library is
 * present. createUniqueId builds a local id from the package, the device and the current time.
 */
package app.ads;

import android.text.TextUtils;

import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.norladex.star.analysis.AdjustPurchaseData;

public class AdjustPurchaseManager {
    /**
     * Written by both initAdjust and verifyPurchase, so it reflects the switch and library check
     * from the most recent of those calls.
     */
    private static boolean adjustEnabled = false;  // adjust is enabled

    public static void initAdjust() {
        try {
            adjustEnabled = SettingsConfig.getMetaBoolean("ADJUST_SWITCH") &&
                    LibraryChecker.isEnabled("com.adjust.sdk.purchase.AdjustPurchase");

            if (adjustEnabled) {
                String appToken = SettingsConfig.getMetaString("ADJUST_APPTOKEN");
                String environment = SettingsConfig.getMetaString("ADJUST_ENVIRONMENT");
                // An empty or missing environment falls back to "sandbox", so production tracking
                // needs the meta value set explicitly.
                if (TextUtils.isEmpty(environment)) {
                    environment = "sandbox";
                }

                // Without an app token the SDK is left uninitialised, and only a log line records
                // it.
                if (!TextUtils.isEmpty(appToken)) {
                    AdLog.i("adjust appToken = " + appToken + "adjust environment = " + environment);
                    ADJPConfig adjPConfig = new ADJPConfig(appToken, environment);
                    AdLog.i("AdjustPurchase start init!");
                    AdjustPurchase.init(adjPConfig);
                } else {
                    AdLog.i("adjust appToken is empty!");
                }
            }
        } catch (Exception e) {
            AdLog.e("AdjustPurchase init error", e);
        }
    }

    /**
     * The google play return data need to verify.
     */
    public static void verifyPurchase(AdjustPurchaseData adjustPurchaseData) {
        // Recomputed here rather than trusting the value from initAdjust, so a disabled switch or
        // missing library skips verification even if init ran earlier.
        adjustEnabled = SettingsConfig.getMetaBoolean("ADJUST_SWITCH") &&
                LibraryChecker.isEnabled("com.adjust.sdk.purchase.AdjustPurchase");

        try {
            if (adjustEnabled) {
                // Verification is asynchronous; the listener keeps the purchase data so the order
                // id and price are still available when the result arrives.
                AdjustPurchase.verifyPurchase(adjustPurchaseData.getItemSku(),
                        adjustPurchaseData.getItemToken(),
                        adjustPurchaseData.getDeveloperPayload(),
                        new AdjustVerificationListener(adjustPurchaseData));
            } else {
                AdLog.i("you has not open adjust purchase analytics or has no adjust purchase library, please confirm！ if you want use adjust purchase analytics,please Turn on the switch!");
            }
        } catch (Exception e) {
            AdLog.e(e);
        }
    }

    /**
     * Create a unique id locally from the package name, device id and current time.
     */
    public static String createUniqueId() {
        // Needs AppInitializer.appContext to be set; two calls in the same millisecond on one
        // device hash the same input and return the same id.
        String packageName = AppInitializer.appContext.getPackageName();
        String deviceId = DeviceInfo.getDeviceId(AppInitializer.appContext);
        long now = System.currentTimeMillis();

        return HashUtil.hash(packageName + deviceId + now);
    }
}
