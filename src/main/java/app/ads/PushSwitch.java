/*
 * Singleton whose fields parseConfig overwrites from one JSON object; isOptEnabled reads the
 * switch, and canShow combines it with the time of the last self-ad push kept in PreferenceStore.
 */
package app.ads;

import org.json.JSONObject;

/**
 * Switch of the self-ad push ("opt push") from the cfg push part: on/off, the sound and vibration
 * rule, and the minimum seconds between two self-ad pushes.
 */
public class PushSwitch {

    private static PushSwitch instance = new PushSwitch();

    // Same values as PushConfig.rule: 0 sound and vibration, 1 sound, 2 neither, 3 vibration.
    public int rule;
    private int optSwitch;
    private long interval;

    private PushSwitch() {
    }

    public static PushSwitch getInstance() {
        return instance;
    }

    /**
     * Absent keys give switch off, rule 0 and no interval.
     */
    public static void parseConfig(JSONObject json) {
        // A null object is read like an empty one, so every field falls back to its opt default.
        if (json == null) {
            json = new JSONObject();
        }
        instance.optSwitch = json.optInt("opt");
        instance.rule = json.optInt("optrule");
        instance.interval = json.optLong("optgap");
    }

    public boolean isOptEnabled() {
        return optSwitch == 1;
    }

    /**
     * True when the switch is on and the interval since the last self-ad push has passed. A true
     * result stores "last_opt_push_time", so call this only when a push will follow.
     */
    public boolean canShow() {
        if (!isOptEnabled()) {
            return false;
        }
        long now = System.currentTimeMillis();
        long last = PreferenceStore.getInstance().getLong("last_opt_push_time");
        // The gap is in seconds: with optgap 3600 and the last push 1800 s ago, 1,800,000 ms <
        // 3,600,000 ms, so no push; a stored 0 counts as never pushed.
        if (last > 0 && now - last < interval * 1000) {
            AdLog.debug("opt push interval not passed");
            return false;
        }
        PreferenceStore.getInstance().putLong("last_opt_push_time", now);
        return true;
    }
}
