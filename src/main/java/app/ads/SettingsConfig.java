/*
 * Reads typed values from the host app's manifest meta-data, plus a few device facts, all through
 * AppInitializer.appContext, which must be set before any call. Every meta getter goes through
 * getMetaValue. getMetaValue re-reads the meta-data Bundle from the PackageManager on each call
 * and yields null when the package or its Bundle is missing. The typed getters then turn that null
 * into null, false or 0.
 */
package app.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the host's manifest meta-data and a few device facts, through AppInitializer.appContext.
 */
public class SettingsConfig {

    private static Bundle getMetaData() {
        try {
            Context context = AppInitializer.appContext;
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.error(e);
            return null;
        }
    }

    private static Object getMetaValue(String name) {
        Bundle metaData = getMetaData();
        return metaData == null ? null : metaData.get(name);
    }

    /**
     * aapt stores a numeric android:value as a number, so any value is turned into its text.
     * Null when the key is missing.
     */
    public static String getMetaString(String name) {
        Object value = getMetaValue(name);
        return value == null ? null : String.valueOf(value);
    }

    // true, "true" or a nonzero number
    public static boolean getMetaBoolean(String name) {
        Object value = getMetaValue(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // A number counts as true when nonzero: 1 is true and 0 is false. A Float 0.5 becomes
            // 0 through intValue and so reads false.
            return ((Number) value).intValue() != 0;
        }
        // Text is trimmed and compared ignoring case, so " TRUE " is true and "yes" is false.
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    // 0 when missing or not a number
    public static int getMetaInt(String name) {
        Object value = getMetaValue(name);
        if (value instanceof Number) {
            // Non-integer numbers are cut toward zero, so 2.9 gives 2.
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // " 42 " parses to 42 after trimming. "4.2" throws, is logged, and falls through
                // to 0.
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                AdLog.error(e);
            }
        }
        return 0;
    }

    public static int getVersionCode() {
        try {
            Context context = AppInitializer.appContext;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns 0 when the package cannot be found, the same value a missing meta int gives.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.error(e);
            return 0;
        }
    }

    /**
     * Requests may go out only while a network is connected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppInitializer.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // screen size bucket large or xlarge (tablets)
    public static boolean isLargeScreen() {
        int size = AppInitializer.appContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size buckets are ordered SMALL 1, NORMAL 2, LARGE 3, XLARGE 4, so >= LARGE covers
        // both tablet buckets. UNDEFINED 0 counts as not large.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // the system's own setting for an on-screen navigation bar
    public static boolean hasNavigationBar() {
        Resources res = AppInitializer.appContext.getResources();
        // Looked up by name because the resource belongs to the system. An id of 0 means it is not
        // defined there, which reads as no navigation bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    /**
     * Package names of the installed apps (what TaskAdManager checks install tasks against).
     */
    public static List<String> getPackageList(Context context) {
        List<String> names = new ArrayList<String>();
        // Flags 0 ask for no extra package details; only the package names are kept.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            names.add(info.packageName);
        }
        return names;
    }
}
