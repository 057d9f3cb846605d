/*
 * Handles the config server's answer. A missing body is logged and ignored. Otherwise the body is
 * applied, and it is saved as the last app data only when applying succeeds, so an answer that
 * fails to apply never replaces the saved one.
 */
package app.ads;

import java.io.IOException;

/**
 * The config answer is the app data that initFromCache reads: it is applied the same way and, once
 * it applied, saved for the next start.
 */
class ConfigCallback implements HttpCallback {

    @Override
    public void onSuccess(HttpResponse response) {
        if (response.body == null) {
            AdLog.log("config answer without body, code " + response.code);
            return;
        }
        // Decoded with the platform default charset.
        String appData = new String(response.body);
        if (ConfigLoader.applyAppData(appData)) {
            PreferenceStore.getInstance().saveLastAppData(appData);
        }
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        AdLog.logError("config error", e);
    }
}
