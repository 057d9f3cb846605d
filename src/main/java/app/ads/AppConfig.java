/*
 * Holds process-wide settings as public static fields with defaults that other classes read and
 * write directly. It also provides helpers that build plain-HTTP endpoint URLs from a host string.
 * Values live only for the process and start from these defaults at each launch.
 * PreferenceStore.saveGeoInfo writes regionCode, clientIp and ipFeature here after persisting geo
 * data.
 */
package app.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppConfig {
    public static int logLevel = 1;
    public static boolean overlayInContentView = false;
    public static boolean enableReport = false;
    public static boolean enableAnalytics = false;
    public static boolean enableCrash = false;
    public static boolean respectUpdateInterval = true;
    public static boolean enableRefresh = true;
    public static boolean configLoaded = false;
    public static boolean enableDebug = false;

    public static String facebookTestDevice;
    public static String appSecret;
    public static String languageCode;
    public static String userId;
    public static String sessionId;
    public static long freshStartWindowMillis = 0;
    public static String pubId;
    public static String configVersion;
    public static int screenWidth = 0;
    public static float rewardRatio = 1.0f;
    public static String appKey;
    public static String extraParams;
    public static Map<String, String> vunglePlacementIds = new HashMap<String, String>();
    public static int maxCacheSize = 0;
    public static boolean enableSound = true;
    public static boolean adColonyConfigured = false;
    public static String clientIp;
    public static String ipFeature;
    public static String pagesDir;
    public static String carrierName;
    public static String serverDomain;
    public static String storageDir;
    public static boolean pushEnabled = true;
    public static boolean showCoinAmounts = true;
    public static int bannerRotationMode=0;
    public static int targetSdkVersion = 22;
    public static boolean openedFromPush = false;
    public static boolean applyAdDelay = true;
    public static boolean networkConnected = false;
    public static boolean enableSplash = false;
    public static long appStartTime = 0;
    public static long startupTime = 0L;
    public static String rewardedVideoZone = "rewardedVideoZone";
    public static String coinName = "coins";
    public static String regionCode;
    public static boolean freshStart = true;
    // native container background (ARGB), transparent by default
    public static int backgroundColor = 0;
    public static String emptyText = "";
    public static String vungleAppId = "";
    public static List<String> installedPackages = new ArrayList<String>();

    public static String buildUrl(String host, String subHost) {
        return "http://" + host + "/" + subHost;
    }

    /**
     * The path segments are concatenated without escaping. The t query value comes from
     * getShortTimestamp, so two calls a moment apart usually differ only in that suffix.
     */
    public static String buildApiUrl(String host, String appKey, String region, String language) {
        return "http://" + host + "/v3/1/" + appKey + "/" + region + "/" + language + "?t=" + getShortTimestamp();
    }

    public static String buildResourceUrl(String host, String urlId) {
        return "http://" + host + "/res/1/" + urlId;
    }

    public static String buildGeoUrl(String host) {
        return "http://geo." + host + "/g?t=" + getShortTimestamp();
    }

    public static String buildStatUrl(String host) {
        return "http://g." + host + "/g?t=" + getShortTimestamp();
    }

    public static String buildLogUrl(String host) {
        return "http://log." + host + "/log";
    }

    /**
     * Returns the last four decimal digits of epoch milliseconds, in the range 0 to 9999; for
     * example 1700000012345 gives 2345. The value repeats every ten seconds, so it varies URLs but
     * is not unique.
     */
    public static long getShortTimestamp() {
        return System.currentTimeMillis() % 10000;
    }


}
