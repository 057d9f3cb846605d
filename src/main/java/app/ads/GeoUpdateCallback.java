/*
 * Starts the config sync once the geo request ends, whether it succeeded or failed.
 */
package app.ads;

import java.io.IOException;

/**
 * After the first geo request, answered or not, the config is fetched.
 */
class GeoUpdateCallback implements HttpCallback {

    @Override
    public void onSuccess(HttpResponse response) {
        ConfigLoader.syncUpdate();
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        ConfigLoader.syncUpdate();
    }
}
