package app.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppConfig {
    public static int logLevel = 1;
    public static boolean enableLogging = false;
    public static boolean enableReport = false;
    public static boolean enableAnalytics = false;
    public static boolean enableCrash = false;
    public static boolean enableNetwork = true;
    public static boolean enableRefresh = true;
    public static boolean enableCache = false;
    public static boolean enableDebug = false;

    public static String appKey;
    public static String appSecret;
    public static String channelId;
    public static String userId;
    public static String sessionId;
    public static long sessionStartMillis = 0;
    public static String appVersion;
    public static String packageName;
    public static int screenWidth = 0;
    public static float screenScale = 1.0f;
    public static String deviceId;
    public static String extraParams;
    public static Map<String, String> extraParamsMap = new HashMap<String, String>();
    public static int maxCacheSize = 0;
    public static boolean enableSound = true;
    public static boolean enableVibrate = false;
    public static String clientIp;
    public static String ipFeature;
    public static String networkType;
    public static String carrierName;
    public static String osVersion;
    public static String sdkVersion;
    public static boolean enableUpload = true;
    public static boolean enableRetry = true;
    public static int retryCount=0;
    public static int timeoutSeconds = 22;
    public static boolean enableTest = false;
    public static boolean enableAds = true;
    public static boolean enablePreload = false;
    public static boolean enableSplash = false;
    public static long lastUpdateTime = 0;
    public static long startupTime = 0L;
    public static String rewardedVideoZone = "rewardedVideoZone";
    public static String coinsKey = "coins";
    public static String regionCode;
    public static boolean freshStart = true;
    // native container background (ARGB), transparent by default
    public static int backgroundColor = 0;
    public static String emptyText = "";
    public static String emptyValue = "";
    public static List<String> pendingKeys = new ArrayList<String>();

    public static String buildUrl(String host, String subHost) {
        return "http://" + host + "/" + subHost;
    }

    public static String buildApiUrl(String host, String type, String appKey, String module) {
        return "http://" + host + "/v3/1/" + type + "/" + appKey + "/" + module + "?t=" + getShortTimestamp();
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

    public static long getShortTimestamp() {
        return System.currentTimeMillis() % 10000;
    }


}
