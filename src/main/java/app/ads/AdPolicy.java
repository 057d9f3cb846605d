/*
 * A singleton holding the parsed server policy. parseConfig reads one JSON cfg string into the
 * shared instance and overwrites every field, building new maps and rule lists rather than editing
 * the old ones. It then passes the whole cfg to the strategy manager when the cfg has a strategy
 * object, and the push object to the push classes. The getters answer from these values: rule
 * lists through the priority matching of AdListUtils, int maps through a key-then-"default"
 * lookup.
 */
package app.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad policy of the server cfg (its keys are described in stubs/server/README.md). Each
 * parseConfig replaces every cfg value held here (absent keys give the defaults) and hands strategy/id
 * to AdStrategyManager and the push part to PushConfig and PushSwitch.
 */
public class AdPolicy {

    /**
     * Created eagerly and never replaced, so callers can keep the reference; parseConfig changes
     * its fields in place.
     */
    private static AdPolicy instance = new AdPolicy();

    // Control rules and the flags AdListUtils reads.
    public static class CtrlConfig {
        public List<AdConfigItem> rules;
        public boolean giftShow;
        public boolean clickDeferred;
    }

    public int adMode;
    public boolean nativeShown;
    public int bannerSizeMode;
    public String adWeight;
    public long updateInterval;
    public int adDelaySeconds;
    public String pubAccount;
    public String pushImageId;
    public int defaultTimeWindow;
    public Map<String, Integer> timeWindows = new HashMap<String, Integer>();
    public Map<String, Integer> countLimits = new HashMap<String, Integer>();
    public Map<String, String> eventTokens = new HashMap<String, String>();

    /**
     * Null when the cfg has no ctrl object, which AdListUtils reads as no control.
     */
    private CtrlConfig ctrlConfig;
    private JSONArray allowList;
    private List<AdConfigItem> adSwitches = new ArrayList<AdConfigItem>();
    private List<AdConfigItem> selfSwitches = new ArrayList<AdConfigItem>();
    private Map<String, Integer> levels = new HashMap<String, Integer>();
    private Map<String, Integer> gaps = new HashMap<String, Integer>();
    private Map<String, Integer> refreshes = new HashMap<String, Integer>();
    private Map<String, Integer> templates = new HashMap<String, Integer>();
    private Map<String, String> values = new HashMap<String, String>();
    private Map<String, ConfigItem> items = new HashMap<String, ConfigItem>();
    private String pubAccountRegions;

    private AdPolicy() {
    }

    public static AdPolicy getInstance() {
        return instance;
    }

    public static void parseConfig(String cfgString) throws JSONException {
        JSONObject cfg = new JSONObject(cfgString);
        AdPolicy p = instance;

        // optInt and optString give 0 and an empty string for missing keys, so absent values are
        // reset rather than kept from the previous cfg.
        p.adMode = cfg.optInt("mode");
        p.bannerSizeMode = cfg.optInt("size");
        p.adWeight = cfg.optString("weight");
        p.updateInterval = cfg.optLong("update");
        p.adDelaySeconds = cfg.optInt("delay");
        p.pubAccount = cfg.optString("pub");
        p.pubAccountRegions = cfg.optString("channel");
        p.pushImageId = cfg.optString("pushimg");

        JSONObject ctrl = cfg.optJSONObject("ctrl");
        if (ctrl == null) {
            p.ctrlConfig = null;
        } else {
            CtrlConfig c = new CtrlConfig();
            c.rules = parseRules(ctrl.optJSONArray("rules"));
            // gift defaults to 1, so a ctrl without it still shows gift interstitials; click
            // defaults to 0.
            c.giftShow = ctrl.optInt("gift", 1) == 1;
            c.clickDeferred = ctrl.optInt("click") == 1;
            p.ctrlConfig = c;
        }
        p.allowList = cfg.optJSONArray("allow");
        p.adSwitches = parseRules(cfg.optJSONArray("ad"));
        p.selfSwitches = parseRules(cfg.optJSONArray("self"));

        p.levels = intMap(cfg.optJSONObject("level"));
        p.gaps = intMap(cfg.optJSONObject("gap"));
        p.refreshes = intMap(cfg.optJSONObject("refresh"));
        p.templates = intMap(cfg.optJSONObject("template"));
        p.timeWindows = intMap(cfg.optJSONObject("window"));
        // A null key skips straight to the "default" entry, so window {"default": 60} gives 60 and
        // an empty map gives 0.
        p.defaultTimeWindow = lookup(p.timeWindows, null, 0);
        p.countLimits = intMap(cfg.optJSONObject("limit"));

        // These are built in local maps and assigned only once complete, instead of clearing the
        // old ones.
        Map<String, String> tokens = new HashMap<String, String>();
        Map<String, String> vals = new HashMap<String, String>();
        Map<String, ConfigItem> its = new HashMap<String, ConfigItem>();
        JSONObject obj = cfg.optJSONObject("token");
        for (String key : keys(obj)) {
            tokens.put(key, obj.optString(key));
        }
        obj = cfg.optJSONObject("value");
        for (String key : keys(obj)) {
            vals.put(key, obj.optString(key));
        }
        obj = cfg.optJSONObject("item");
        for (String key : keys(obj)) {
            JSONObject value = obj.optJSONObject(key);
            ConfigItem item = new ConfigItem();
            // A key whose value is not an object still gets an item, with an empty title.
            item.title = value == null ? "" : value.optString("title");
            its.put(key, item);
        }
        p.eventTokens = tokens;
        p.values = vals;
        p.items = its;

        if (cfg.optJSONObject("strategy") != null) {
            // The whole cfg is passed, not just the strategy object; without one, the strategy
            // manager is not called at all.
            AdStrategyManager.getInstance().parseConfig(cfg);
        }

        JSONObject push = cfg.optJSONObject("push");
        if (push != null) {
            PushConfig.getInstance().parseConfig(push.toString());
        }
        // Called even when push is null, while PushConfig only gets a non-null object.
        PushSwitch.parseConfig(push);
    }

    public CtrlConfig getCtrlConfig() {
        return ctrlConfig;
    }

    public JSONArray getAllowList() {
        return allowList;
    }

    public String getPubAccountRegions() {
        return pubAccountRegions;
    }

    // Third-party ads for the type and page: the matching "ad" rule's switch (1 on), else on.
    public boolean isAllowed(String type, String page) {
        // No matching rule gives 1, so third-party ads are on by default; a matched rule without a
        // switch key reads 0 and turns them off.
        return switchOf(adSwitches, type, page) == 1;
    }

    // Self ads: the matching "self" rule's switch (0 off, 1 on, 2 only self), else on.
    public boolean isSelfAdEnabled(String type, String page) {
        return switchOf(selfSwitches, type, page) >= 1;
    }

    public boolean useSelfOnly(String type, String page) {
        // Only switch 2 counts; a self switch of 1, or no matched rule, returns false.
        return switchOf(selfSwitches, type, page) == 2;
    }

    // Interstitial level of the page (one show per level calls); 1 when not set.
    public int getLevel(String page) {
        return lookup(levels, page, 1);
    }

    public int getGapSeconds(String type) {
        return lookup(gaps, type, 0);
    }

    public int getRefreshSeconds(String type) {
        return lookup(refreshes, type, 0);
    }

    public int getTemplateCount(String name) {
        return lookup(templates, name, 0);
    }

    public ConfigItem getConfigItem(String name) {
        return items.get(name);
    }

    public String getConfigValue(String key) {
        return values.get(key);
    }

    private static int switchOf(List<AdConfigItem> rules, String type, String page) {
        int index = AdListUtils.matchIndex(rules, type, page, null);
        // -1 from matchIndex, meaning no rule matched, maps to 1 for every caller.
        return index == -1 ? 1 : rules.get(index).switchValue;
    }

    // The key's value, else the "default" key's, else def.
    private static int lookup(Map<String, Integer> map, String key, int def) {
        // The null check lets defaultTimeWindow ask for the default alone; gaps
        // {"interstitial":30,"default":10} give 10 for banner, and 0 when there is no default.
        if (key != null && map.containsKey(key)) {
            return map.get(key);
        }
        return map.containsKey("default") ? map.get("default") : def;
    }

    // Rules {"condition", "priority" (default 1, higher wins), "switch"}.
    private static List<AdConfigItem> parseRules(JSONArray array) {
        List<AdConfigItem> rules = new ArrayList<AdConfigItem>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries that are not objects are dropped.
                if (object == null) {
                    continue;
                }
                AdConfigItem rule = new AdConfigItem();
                rule.condition = object.optString("condition");
                // A rule without a priority gets 1, the same as one written with 1, so the earlier
                // of the two wins a tie.
                rule.priority = object.optInt("priority", 1);
                rule.switchValue = object.optInt("switch");
                rules.add(rule);
            }
        }
        return rules;
    }

    private static Map<String, Integer> intMap(JSONObject obj) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (String key : keys(obj)) {
            // Non-numeric values become 0 through optInt.
            map.put(key, obj.optInt(key));
        }
        return map;
    }

    private static List<String> keys(JSONObject obj) {
        List<String> list = new ArrayList<String>();
        // A missing object gives an empty list, which lets callers loop without null checks.
        if (obj != null) {
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                list.add(it.next());
            }
        }
        return list;
    }
}
