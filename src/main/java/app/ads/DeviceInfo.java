/*
 * Static accessors for the device model, OS release, screen density and Android ID, read from
 * Build, the resources and secure settings on every call.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Density buckets such as 160 or 480, not measured physical dots per inch.
     */
    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    // ANDROID_ID: stable per device, app signing key and user
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
