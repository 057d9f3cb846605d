/*
 * Prepares process-wide state at application start, and appContext must be assigned before initAll
 * runs. initAll loads the preference store, records the start time and installed packages, and
 * reads manifest metadata. It then picks the server domain, sets up storage, starts a five-second
 * periodic task and finally restores config from cache. chooseDomain turns a stored weighted
 * domain list into one host through pickWeightedIndex. isMainProcess tells whether the current
 * process is the one named after the package.
 */
package app.ads;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.norladex.star.plugin.AdSize;

import java.io.File;
import java.util.Random;
import java.util.Timer;

public final class AppInitializer {

    public static Application appContext;

    /**
     * Order matters: PreferenceStore must be initialized before any read. chooseDomain sets
     * serverDomain, which syncUpdate later uses. initFromCache runs last.
     */
    public static void initAll() {
        PreferenceStore.getInstance().init(appContext);

        AppConfig.appStartTime = System.currentTimeMillis();
        PreferenceStore.getInstance().setLastAppStartTime(AppConfig.appStartTime);

        AppConfig.installedPackages.clear();
        AppConfig.installedPackages.addAll(SettingsConfig.getPackageList(appContext));

        AppConfig.networkConnected = SettingsConfig.isNetworkConnected();

        AdSize.init(appContext);

        AdLog.setDebug(SettingsConfig.getMetaBoolean("APP_DEBUG"));

        // A positive APP_TV value replaces targetSdkVersion, and zero or less keeps the existing
        // value. initStorage reads it later, so this must run first.
        int targetSdk = SettingsConfig.getMetaInt("APP_TV");
        if (targetSdk > 0)
            AppConfig.targetSdkVersion = targetSdk;

        AppConfig.appKey = SettingsConfig.getMetaString("APP_KEY");
        AdLog.log("appkey : " + AppConfig.appKey);

        AdLog.log("vcode : " + SettingsConfig.getVersionCode());

        AppConfig.serverDomain = chooseDomain();
        // When no domain is stored, or chooseDomain returns empty, the fallback host is used for
        // this run and also stored as the server domain, a single entry that chooseDomain returns
        // unchanged.
        if (TextUtils.isEmpty(AppConfig.serverDomain)) {
            AppConfig.serverDomain = "default-domain.example";
            PreferenceStore.getInstance().setServerDomain("default-domain.example");
        }

        if (AdLog.isDebug())
            initDebugTools();

        initStorage();
        WebPages.install(appContext);

        startTimer();

        ConfigLoader.initFromCache();
    }

    private static void initDebugTools() {
        if (StorageUtil.isExternalAvailable() && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PushAnalytics.getInstance().init(appContext);
        }
    }

    private static void initStorage() {
        // The external files root is used only when targetSdkVersion is at least 23 and the API
        // level is 23 or higher. Otherwise the external dir is used, or the internal files dir if
        // external storage is unavailable.
        if (AppConfig.targetSdkVersion >= 23 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String path = StorageUtil.getExternalFilesRoot(appContext);
            AppConfig.storageDir = path + File.separator + StorageUtil.getAppFolder()
                    + File.separator;
        } else {
            if (StorageUtil.isExternalAvailable()) {
                String path = StorageUtil.getExternalDir().getPath();
                AppConfig.storageDir = path + File.separator + StorageUtil.getAppFolder()
                        + File.separator;
            } else {
                String path = appContext.getFilesDir().getAbsolutePath();
                AppConfig.storageDir = path + File.separator + StorageUtil.getAppFolder()
                        + File.separator;
            }
        }

        // Every branch ends storageDir with a separator, so file names can be appended directly.
        StorageUtil.createDir(AppConfig.storageDir);
    }

    public static boolean isMainProcess(Context context) {
        String processName = null;

        try {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // The running process whose pid matches this one gives the name. If none matches or
            // the lookup throws, processName stays null and the result is false.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager
                    .getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    processName = processInfo.processName;
                    break;
                }
            }
        } catch (Exception ex) {
            AdLog.logError(ex);
        }

        if (processName == null) {
            return false;
        } else {
            if (processName.equals(context.getPackageName())) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static void startTimer() {
        AppConfig.networkConnected = SettingsConfig.isNetworkConnected();

        // Each call starts a new Timer that first runs PeriodicTask after 5 s and then every 5 s.
        // Timers started by earlier calls keep running.
        new Timer().scheduleAtFixedRate(new PeriodicTask(), 5 * 1000, 5 * 1000);
    }

    // Entries are "domain|weight", separated by commas; a single entry is used as it is.
    public static String chooseDomain() {
        String serverDomain = PreferenceStore.getInstance().getServerDomain();
        String domainName = null;

        if (TextUtils.isEmpty(serverDomain))
            return domainName;

        String[] entries = serverDomain.split(",");

        if (entries.length == 1) {
            domainName = serverDomain;
        } else {
            int pipePos;
            int[] weights = new int[entries.length];
            String[] domains = new String[entries.length];

            for (int i = 0; i < entries.length; i++) {
                // An entry without '|' gives -1, so substring throws. The catch leaves weight 0
                // and domain null, and that entry can never be picked.
                pipePos = entries[i].indexOf("|");

                try {
                    domains[i] = entries[i].substring(0, pipePos);
                    weights[i] = Integer.parseInt(entries[i].substring(pipePos + 1));
                } catch (Exception ex) {
                    weights[i] = 0;
                    AdLog.logError("Get Domain Error!!!", ex);
                }
            }

            // For 'a|3,b|1' the weights are [3,1]. If every weight is 0, the fallback host is
            // returned.
            int pos = pickWeightedIndex(weights);
            if (pos != -1) {
                domainName = domains[pos];
            } else {
                domainName = "default-domain.example";
            }
        }

        AdLog.log("Current Domain Name is " + domainName);

        return domainName;
    }

    // Picks an index at random, weighted by the given values; -1 if none is picked.
    public static int pickWeightedIndex(int[] weights) {
        // Example: weights [3,1] give sum 4 and pos in 0..3. Pos 0 to 2 returns 0, and pos 3
        // becomes 0 after subtracting 3 and returns 1. An empty or all-zero array returns -1
        // without drawing.
        int sum = 0;

        for (int w : weights) {
            sum += w;
        }

        if (sum <= 0) {
            return -1;
        }

        int pos = new Random().nextInt(sum);

        for (int i = 0; i < weights.length; i++) {
            if (pos < weights[i]) {
                return i;
            }
            pos -= weights[i];
        }

        return -1;
    }
}
