/*
 * Each tick stores a fresh connectivity check in AppConfig and, when an activity is set, hands it
 * to AdManager2.postToUiThread; errors are caught so that the Timer thread keeps running.
 */
package app.ads;

import java.util.TimerTask;

/**
 * Runs on the AppInitializer timer: refreshes the network flag and checks task rewards on the
 * current activity's UI thread.
 */
class PeriodicTask extends TimerTask {

    @Override
    public void run() {
        try {
            AppConfig.networkConnected = SettingsConfig.isNetworkConnected();
            if (AdManager.activity != null) {
                AdManager2.postToUiThread(AdManager.activity);
            }
        } catch (Exception e) {
            AdLog.logError("timer error", e);
        }
    }
}
