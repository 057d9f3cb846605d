/*
 * Static entry point for the host activity. init stores the activity and, once per process, sizes
 * ads for it and reads the push-click flag from its intent. It then starts a config fetch when the
 * update interval has passed and blocks up to about two seconds for the cached config. The shared
 * state lives in static fields here and in AppConfig, AdPolicy and PreferenceStore. The enabled
 * checks and getters read that state, so they reflect whatever config was last applied.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norladex.star.plugin.AdSize;

public class AdManager {

	public static Activity activity;

	private static boolean initialized = false;

	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public static void init(final Activity act) {
		activity = act;

		try {

			// initialized is set only after every step returns, so an exception in any step leaves
			// it false and the next init call retries the whole sequence.
			if (!initialized) {
				AdSize.init(act);

				readPushIntent(act);

				AdManager.checkUpdate();

				waitForConfig();

				initialized = true;
			}
		} catch (Exception ex) {
			AdLog.logError("onCreate error!", ex);
		}
	}

	public static void checkUpdate() {
		try {
			// Both times are in seconds, since ConfigLoader.syncUpdate stores update_date_time as
			// seconds. With an updateInterval of 3600 and a stored time 1000 s ago, elapsed is
			// 1000 and no fetch starts.
			long now = System.currentTimeMillis() / 1000;
			long elapsed = now
					- PreferenceStore.getInstance().getLong("update_date_time");

			if (elapsed >= AdPolicy.getInstance().updateInterval) {
				fetchConfig();
			}
		} catch (Exception ex) {
			AdLog.logError("init error!", ex);
		}
	}

	private static void readPushIntent(final Activity act) {
		Intent intent = act.getIntent();
		if (intent != null) {
			AppConfig.openedFromPush = intent.getBooleanExtra(
					"push_intent_click", false);
			AdLog.log("from notify = " + AppConfig.openedFromPush);
		}
	}

	public static void fetchConfig() {
		// Without a stored geo country, only the geo request runs and its callback handles what
		// follows. With one, the config sync starts first and the geo refresh runs with no
		// callback.
		if (TextUtils.isEmpty(PreferenceStore.getInstance().getGeoCountry())) {
			GeoUpdater.requestUpdate(new GeoUpdateCallback());
		} else {
			ConfigLoader.syncUpdate();
			GeoUpdater.requestUpdate(null);
		}
	}

	public static void setActivity(final Activity act) {
		activity = act;
	}

	public static boolean isCheckCtrlEnabled() {
		return AdManager.isEnabledFor("check_ctrl");
	}

	public static boolean isEnabledFor(String mode) {
		return AdListUtils.isListed(AdPolicy.getInstance().getAllowList(), mode);
	}

	public static boolean isEnabled() {
		return AdListUtils.isListed(AdPolicy.getInstance().getAllowList());
	}

	// Waits up to about two seconds for the cached config to be loaded.
	private static void waitForConfig() {
		try {
			long now = System.currentTimeMillis();
			long startTime = now;

			// Blocks the calling thread in 200 ms sleeps until configLoaded is true or 2000 ms have
			// passed. An interrupt is logged and the wait continues.
			while (!AppConfig.configLoaded) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					AdLog.logError(e);
				}

				now = System.currentTimeMillis();

				if (now - startTime > 2000) {
					break;
				}
			}

		} catch (Exception ex) {
			AdLog.logError("delay error!", ex);
		}
	}

	public static void onResume(final Activity act) {

	}

	public static void onPause(final Activity act) {

	}

	public static void updateGeo() {
		try {
			GeoUpdater.update();
		} catch (Exception ex) {
			AdLog.logError("updateGeo error", ex);
		}
	}

	public static String getConfigValue(String key) {
		return AdPolicy.getInstance().getConfigValue(key);
	}

	public static String getRegion() {
		return AppConfig.regionCode;
	}

	public static String getDeviceId() {
		return LocaleUtils.getGeoAreaCode();
	}

	public static void setDebug(boolean isDebug) {
		AdLog.setDebug(isDebug);
	}
}
