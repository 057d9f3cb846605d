/*
 * Starts geo lookups and keeps at most one callback waiting for the answer; GeoCallback takes it
 * once.
 */
package app.ads;

/**
 * Geo requests. The callback of a request runs once its geo answer (or failure) is handled.
 */
public final class GeoUpdater {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static HttpCallback pending;

    public static synchronized void requestUpdate(HttpCallback callback) {
        if (callback != null) {
            // A null callback keeps any earlier waiting one, so a daily update does not drop it; a
            // non-null callback replaces it.
            pending = callback;
        }
        ConfigLoader.fetchGeo();
    }

    // Fetches geo when the last answer is older than a day.
    public static void update() {
        long last = PreferenceStore.getInstance().getGeoLastUpdateTime();
        // DAY_MILLIS is 86,400,000; a last update 25 hours ago triggers a fetch, one 23 hours ago
        // does not.
        if (System.currentTimeMillis() - last >= DAY_MILLIS) {
            requestUpdate(null);
        }
    }

    // The waiting callback, handed out once.
    static synchronized HttpCallback takePending() {
        HttpCallback callback = pending;
        pending = null;
        return callback;
    }
}
