package app.ads;

import java.io.IOException;

/**
 * The config answer is the app data that initFromCache reads: it is saved for the next start and
 * applied the same way.
 */
class ConfigCallback implements HttpCallback {

    @Override
    public void onSuccess(HttpResponse response) {
        if (response.body == null) {
            AdLog.log("config answer without body, code " + response.code);
            return;
        }
        String appData = new String(response.body);
        PreferenceStore.getInstance().saveLastAppData(appData);
        ConfigLoader.applyAppData(appData);
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        AdLog.logError("config error", e);
    }
}
