/*
 * Wraps one SharedPreferences file, named after the package plus "_sdk_opt", behind an eagerly
 * created singleton. It offers typed get/put helpers and accessors for geo data, start times,
 * server domain, first-run and per-version time tracking, and Base64-encoded serialized objects.
 * init must run before any other method, because prefs starts null and every accessor dereferences
 * it. Each put commits synchronously, so the caller waits until the value is written. saveGeoInfo
 * also copies parsed geo values into AppConfig fields.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class PreferenceStore {

    /**
     * The private constructor allows no other instances, so getInstance always returns this
     * object.
     */
    private static PreferenceStore instance = new PreferenceStore();
    protected SharedPreferences prefs = null;

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * Above API level FROYO the file opens in multi-process mode, so values written by another
     * process of the app are picked up when the preferences are fetched again.
     */
    public void init(Context context) {
        int mode = Context.MODE_PRIVATE;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        prefs = context.getSharedPreferences(context.getPackageName() + "_sdk_opt", mode);
    }

    /**
     * A missing key yields 0, which looks the same as a stored 0; getIntWithDefault lets callers
     * tell them apart.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getIntWithDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit persists the change before returning, unlike apply.
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key yields -1, so getGeoLastUpdateTime and getLastAppStartTime return -1 when
     * nothing was ever saved.
     */
    public long getLong(String key) {
        return prefs.getLong(key, -1L);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    // last app data
    public void saveLastAppData(String data) {
        putString("last_app_data", data);
    }

    public String getLastAppData() {
        return getString("last_app_data");
    }

    // geo info
    public void saveGeoInfo(String info){
        // The raw text is stored before parsing, so it is kept even when it isn't valid JSON.
        // Fields missing from the JSON are stored as empty strings through optString; for
        // {"cty":"US"}, geo_cty becomes "US" and geo_areacode, ip and ipfeature become "".
        putString("geo_info", info);
    	try {
            JSONObject json = new JSONObject(info);
            putString("geo_cty", json.optString("cty"));
            putString("geo_areacode", json.optString("code"));
            putString("ip",json.optString("ip"));
            putString("ipfeature", json.optString("ipfeature"));
            // Runs only after the separate keys are committed, so getIp and getIpFeature read back
            // the values just written.
            AppConfig.regionCode = LocaleUtils.getRegionCode();
            AppConfig.clientIp = PreferenceStore.getInstance().getIp();
            AppConfig.ipFeature = PreferenceStore.getInstance().getIpFeature();
        } catch (Exception e) {
            AdLog.logException(e);
        }
    }

    public String getIp(){
    	return  getString("ip");
    }

    public String getIpFeature(){
        return  getString("ipfeature");
    }

    public String getGeoCountry() {
        return getString("geo_cty");
    }

    public String getGeoAreaCode() {
        return getString("geo_areacode");
    }

    public void setGeoLastUpdateTime(long geoTimestamp) {
        putLong("geo_last_update_time", geoTimestamp);
    }

    public long getGeoLastUpdateTime() {
        return getLong("geo_last_update_time");
    }

    // lastStartTime
    public void setLastAppStartTime(long lastAppStartTime) {
        putLong("last_app_start_time", lastAppStartTime);
    }

    public long getLastAppStartTime() {
        return getLong("last_app_start_time");
    }

    // last server domain
    public String getServerDomain() {
        return getString("server_domain");
    }

    public void setServerDomain(String domain) {
        putString("server_domain", domain);
    }


    /**
     * Returns true exactly once per preference file. The first call reads false, stores true and
     * returns true; every later call returns false.
     */
    public boolean isFirstRunningApp(){
        boolean hasRunBefore = getBoolean("first_running_app");
        if (!hasRunBefore) {
            putBoolean("first_running_app", true);
        }
        return !hasRunBefore;
    }

    /**
     *  返回的是當前app版本的時間
     *
     */
    public long getLastVersionTime(){
        String lastVersionTime = getString("last_version_time");
        int appversionCode = SettingsConfig.getVersionCode();//app版本
        long appVersionTime = System.currentTimeMillis() / 1000;
        if(TextUtils.isEmpty(lastVersionTime)){
            putString("last_version_time", appversionCode+"&&"+appVersionTime);
            return appVersionTime;
        }else{
            String[] split = lastVersionTime.split("&&");
            if(split != null && split.length == 2){
                int lastversionCode = Integer.parseInt(split[0]);
                if(appversionCode != lastversionCode){
                    //app版本不一致時，需要更新版本時間
                    putString("last_version_time", appversionCode+"&&"+appVersionTime);
                    return appVersionTime;
                }else{
                    return Long.parseLong(split[1]);
                }
            }else{
                return appVersionTime;
            }
        }
    }


    /**
     * Writes data with Java serialization and stores the bytes as a Base64 string under key. If
     * data is not serializable, the error is logged and nothing is stored.
     */
    public void putObject(String key, Object data) {
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(data);
            byte[] dataBytes = baos.toByteArray();
            putString(key, new String(Base64.encode(dataBytes, Base64.DEFAULT)));
        } catch (Exception e) {
            AdLog.logError("taskAdData set Object error!" + e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Reverses putObject. A missing or empty entry returns null, and a decode or deserialization
     * failure is logged and also returns null, so null means absent or unreadable. Callers must
     * cast the result.
     */
    public Object getObject(String key) {
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        try {
            String dataStr = getString(key);
            if(TextUtils.isEmpty(dataStr)) return null;

            byte[] dataBytes = Base64.decode(dataStr.getBytes(), Base64.DEFAULT);
            bais = new ByteArrayInputStream(dataBytes);
            ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (Exception e) {
            AdLog.logError("taskAdData get Object error!" + e);
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

}
