/*
 * Saves the geo answer and its time, then passes the outcome to the one callback GeoUpdater is
 * holding, if any. An answer without a body is treated as a failure.
 */
package app.ads;

import java.io.IOException;

/**
 * Saves the geo answer ({"cty", "code", "ip", "ipfeature"}), then runs the request's callback.
 */
class GeoCallback implements HttpCallback {

    @Override
    public void onSuccess(HttpResponse response) {
        if (response.body == null) {
            // The failure goes through onFailure with a null request, so the waiting callback
            // still hears of it.
            onFailure(null, new IOException("geo answer without body, code " + response.code));
            return;
        }
        PreferenceStore.getInstance().saveGeoInfo(new String(response.body));
        PreferenceStore.getInstance().setGeoLastUpdateTime(System.currentTimeMillis());
        AdLog.log("geo = " + AppConfig.regionCode);

        // takePending clears the slot, so each waiting callback runs at most once.
        HttpCallback callback = GeoUpdater.takePending();
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        AdLog.logError("geo error", e);
        HttpCallback callback = GeoUpdater.takePending();
        if (callback != null) {
            callback.onFailure(request, e);
        }
    }
}
