/*
 * Loads the ad configuration, from the stored copy at startup and from the server on demand.
 * initFromCache fills AppConfig from PreferenceStore and LocaleUtils, then hands the last stored
 * app data to applyAppData. applyAppData sets the version and pubid and passes cfg to AdPolicy and
 * campaign to CampaignManager. syncUpdate and fetchGeo start asynchronous requests whose replies
 * go to ConfigCallback and GeoCallback.
 */
package app.ads;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigLoader {

    /**
     * Restores state from PreferenceStore without network access. "pubid" from the cached cfg
     * overrides the stored one. configLoaded becomes true only after cfg and campaign both parse,
     * and AdManager.waitForConfig polls that flag.
     */
    public static void initFromCache() {
        AppConfig.regionCode = LocaleUtils.getRegionCode();
        AppConfig.clientIp = PreferenceStore.getInstance().getIp();
        AppConfig.ipFeature = PreferenceStore.getInstance().getIpFeature();
        AppConfig.languageCode = LocaleUtils.getLanguageCode();

        String pubId = PreferenceStore.getInstance().getString("pubid");
        if (!TextUtils.isEmpty(pubId)) {
            AppConfig.pubId = pubId;
        }

        int pushSwitch = PreferenceStore.getInstance().getInt("app_push_enable");
        // 0 leaves pushEnabled unchanged, 1 sets it true, and any other positive value sets it
        // false.
        if (pushSwitch > 0) {
            AppConfig.pushEnabled = pushSwitch == 1;
        }

        applyAppData(PreferenceStore.getInstance().getLastAppData());
    }

    // Applies app data (version, cfg, campaign): the cached one, or a server answer (ConfigCallback).
    // True when cfg and campaign both parsed.
    static boolean applyAppData(String appData) {
        if (!TextUtils.isEmpty(appData)) {
            try {
                JSONObject appJson = new JSONObject(appData);
                AppConfig.configVersion = appJson.optString("version");
                String cfgStr = appJson.optString("cfg");
                String campaignStr = appJson.optString("campaign");

                // cfg and campaign are JSON held as strings. A missing cfg becomes an empty string
                // here, which throws, so the method returns false even though configVersion is
                // already set.
                JSONObject jCfg = new JSONObject(cfgStr);
                String cfgPubId = jCfg.optString("pubid");
                if (!TextUtils.isEmpty(cfgPubId)) {
                    AppConfig.pubId = cfgPubId;
                }

                AdPolicy.parseConfig(cfgStr);
                CampaignManager.getInstance().parseCampaign(campaignStr);

                AdLog.log("from cache init cfg end!");
                AppConfig.configLoaded = true;
                return true;
            } catch (Exception e) {
                AdLog.logError("appData error", e);
            }
        }
        return false;
    }

    public static void syncUpdate() {
        long timestamp = System.currentTimeMillis() / 1000;
        // The timestamp is stored before the request and even when offline, so
        // AdManager.checkUpdate waits a full update interval before asking again, whatever the
        // outcome.
        PreferenceStore.getInstance().putLong("update_date_time", timestamp);

        if (AppConfig.networkConnected) {
            HttpHelper.getAsync(new HttpRequest(
                    AppConfig.buildApiUrl(AppConfig.serverDomain, AppConfig.appKey, AppConfig.regionCode,
                            AppConfig.languageCode)), new ConfigCallback());
        }
    }

    static boolean isTestDevice(JSONArray array) {
        String serial = Build.SERIAL;

        if (serial == null) {
            // With no serial a random UUID is used, so testid then differs on every call.
            serial = UUID.randomUUID().toString();
        }

        // testid is the name-based UUID of the serial's bytes, so the same serial always yields
        // the same id. It is logged before the list is checked.
        String testid = UUID.nameUUIDFromBytes(serial.getBytes()).toString();

        Log.i("SDK_3053", "testid = " + testid);

        if (array == null || array.length() == 0) {
            return false;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            int switchValue = obj.optInt("switch");
            String serverid = obj.optString("id");
            // A device counts only when an entry's switch is 1 and its id equals testid.
            if (switchValue == 1 && testid.equals(serverid)) {
                return true;
            }
        }

        return false;
    }

    static void fetchGeo() {
        HttpHelper.getAsync(new HttpRequest(
                AppConfig.buildApiUrl("geo-service.example", AppConfig.appKey, AppConfig.regionCode,
                        AppConfig.languageCode)), new GeoCallback());
    }
}
