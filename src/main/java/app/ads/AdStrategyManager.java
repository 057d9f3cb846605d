/*
 * Holds one shared ad configuration and uses it to choose which ad network entry to show for an ad
 * type and page. parseConfig reads the "id" object and the per-type "strategy" entries, stores the
 * filtered rules in strategies and a candidate list in adCandidates, and for the interstitial type
 * also fills the delay, limit, mutex and click settings. It then persists the network keys that
 * applyAdIds collected while candidates were built. The selection methods rebuild candidates from
 * the stored rules for the requested page. getAd and getAdOrSelf try the order-based pick first,
 * then a weighted random draw, then a self ad, while static helpers choose between interstitial
 * and video from the limits, showCount and the ratio.
 */
package app.ads;

import android.text.TextUtils;

import com.norladex.star.plugin.AdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All configuration lives in public mutable fields of the one instance, so values from one
 * parseConfig call stay until a later call overwrites them.
 */
public class AdStrategyManager {

    /**
     * Created eagerly; with the private constructor this is the only instance, and getInstance
     * hands it out.
     */
    private static AdStrategyManager instance = new AdStrategyManager();

    /**
     * Ad type to the rules that survived AdListUtils.filterRules; a type is added only when at
     * least one rule is left. The selection methods read from it.
     */
    public Map<String, List<AdConfigItem>> strategies = new HashMap<String, List<AdConfigItem>>();
    /**
     * Per ad type, a JSON object mapping each network name to a "level:id,level:id" string, which
     * buildAdList and buildSortedAdList resolve through parseKeyValue.
     */
    public JSONObject adIds = new JSONObject();
    /**
     * Candidates built once per type at parse time; within one type the first rule that gives a
     * network a positive weight decides its entry.
     */
    public Map<String, List<AdCandidate>> adCandidates = new HashMap<String, List<AdCandidate>>();
    /**
     * Created on first use in parseDelayConfig and reused afterwards; its maps change only when a
     * delay rule matches.
     */
    public DelayConfig delayConfig;
    /**
     * Set only while it is still null, so the first click rule that matches stays in effect across
     * later parses.
     */
    public SamplingConfig clickConfig;

    private AdStrategyManager() {
    }

    public static AdStrategyManager getInstance() {
        return instance;
    }

    /**
     * Filled as a side effect of applyAdIds during buildAdList and persisted at the end of
     * parseConfig; nothing here resets them between parses.
     */
    public String duInterstitialId = "";
    public String duNativeIds = "";
    public String mobvistaAppKey = "";
    public String mobvistaAppId = "";
    public String batmobiAppKey = "";
    public String adcolonyAppId = "";
    public String adcolonyZoneId = "";

    public int interstitialLimit; //可配置interstitial广告最大展示数
    public int videoLimit; //可配置video广告最大展示数
    public String videoRatio; //插屏，视频广告展示的比例
    /**
     * Compared against both limits; a type is preferred only while its limit is positive and
     * greater than this count.
     */
    public int showCount;

    /**
     * Taken from the "switch" value of the matched mutex rule; optInt gives 0 when the key is
     * absent.
     */
    public int mutexSwitch = 0;//互斥开关

    /**
     * Expects items to contain a "strategy" object, because keys() is called on it without a null
     * check.
     */
    public void parseConfig(JSONObject items) {
        adIds = items.optJSONObject("id");

        JSONObject strategy = items.optJSONObject("strategy");

        // Each key is an ad type; an exception while handling one type is logged and the loop
        // moves on to the next.
        Iterator<String> it = strategy.keys();
        while (it.hasNext()) {
            String type = it.next();
            try {
                JSONObject object = strategy.optJSONObject(type);
                if (object == null) {
                    continue;
                }

                JSONArray baseArray = object.optJSONArray("base");
                // The side settings are read only from the interstitial entry, and before its base
                // rules, so they still apply even if its base rules filter down to nothing.
                if (type.equals("interstitial")) {
                    parseDelayConfig(object.optJSONArray("delay"));
                    parseGiftConfig(object.optJSONArray("gift"));
                    parseMutexConfig(object.optJSONArray("mutex"));
                    parseClickConfig(object.optJSONArray("click"));
                }
                List<AdConfigItem> rules = parseAdItems(baseArray);

                // When filtering leaves no rules, put is skipped, so any entry stored for this
                // type by an earlier parse stays in place.
                rules = AdListUtils.filterRules(rules, type);
                if (rules.size() == 0) {
                    continue;
                }
                strategies.put(type, rules);
                // buildAdList also runs applyAdIds on each candidate, which is how the network key
                // fields below get their values for every type.
                adCandidates.put(type, buildAdList(rules, type));

            } catch (Exception e) {
                AdLog.logError("Receive opt data Error!!!", e);
            }
        }

        // The logged and persisted values are the accumulated fields, including values left over
        // from earlier calls.
        AdLog.debug("set duInterstitialId = " + duInterstitialId);
        AdLog.debug("set duNativeIds = " + duNativeIds);
        AdLog.debug("set mobvistaAppKey = " + mobvistaAppKey);
        AdLog.debug("set mobvistaAppId = " + mobvistaAppId);
        AdLog.debug("set adcolonyAppId = " + adcolonyAppId);
        AdLog.debug("set adcolonyZoneId = " + adcolonyZoneId);
        AdLog.debug("set batmobiAppKey = " + batmobiAppKey);

        //持久化
        PreferenceStore.getInstance().putString("duInterstitialId", duInterstitialId);
        PreferenceStore.getInstance().putString("duNativeIds", duNativeIds);
        PreferenceStore.getInstance().putString("mobvistaAppKey", mobvistaAppKey);
        PreferenceStore.getInstance().putString("mobvistaAppId", mobvistaAppId);
        PreferenceStore.getInstance().putString("adcolonyAppId", adcolonyAppId);
        PreferenceStore.getInstance().putString("adcolonyZoneId", adcolonyZoneId);
        PreferenceStore.getInstance().putString("batmobiAppKey", batmobiAppKey);
    }

    /**
     * Ids are underscore-separated and each network reads a fixed set of segments. For nvungle,
     * the first segment is only taken while AppConfig.vungleAppId is empty, so the first one seen
     * wins; the second segment overwrites vunglePlacementIds for its type. mobvista needs three segments
     * but uses two: "a_b_c" gives key a and id b. batmobi also needs three and uses only the
     * first.
     */
    private void applyAdIds(AdCandidate ad) {
        if ("nvungle".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            if (AdType.TYPE_INTERSTITIAL.equals(ad.type)) {
                String mIdArray[] = ad.adId.split("_");
                if (mIdArray.length >= 2) {
                    if (TextUtils.isEmpty(AppConfig.vungleAppId)) {
                        AppConfig.vungleAppId = mIdArray[0];
                    }
                    AppConfig.vunglePlacementIds.put(AdType.TYPE_INTERSTITIAL, mIdArray[1]);
                }
            } else if (AdType.TYPE_VIDEO.equals(ad.type)) {
                String mIdArray[] = ad.adId.split("_");
                if (mIdArray.length >= 2) {
                    if (TextUtils.isEmpty(AppConfig.vungleAppId)) {
                        AppConfig.vungleAppId = mIdArray[0];
                    }
                    AppConfig.vunglePlacementIds.put(AdType.TYPE_VIDEO, mIdArray[1]);
                }
            }
        }
        if ("mobvista".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String mIdArray[] = ad.adId.split("_");
            if (mIdArray.length >= 3) {
                mobvistaAppKey = mIdArray[0];
                mobvistaAppId = mIdArray[1];
            }
        }

        if ("batmobi".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String mIdArray[] = ad.adId.split("_");
            if (mIdArray.length >= 3) {
                batmobiAppKey = mIdArray[0];
            }
        }

        if ("adcolony".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String mIdArray[] = ad.adId.split("_");
            if (mIdArray.length >= 2) {
                // The app id is overwritten by each matching entry, so the last one wins, unlike
                // the first-wins rule for the app id above.
                adcolonyAppId = mIdArray[0];
                // Zone ids build up comma-terminated, so "z1" then "z2" gives "z1,z2,". The check
                // matches whole ids only.
                if (!("," + adcolonyZoneId).contains("," + mIdArray[1] + ",")) {
                    adcolonyZoneId += mIdArray[1] + ",";
                }
            }
        }

        // The interstitial id is assigned even when it is empty, so a later entry without an id
        // clears it.
        if ("duapps".equals(ad.name)) {
            if (AdType.TYPE_INTERSTITIAL.equals(ad.type)) {
                duInterstitialId = ad.adId;
            } else if (AdType.TYPE_NATIVE.equals(ad.type) && !TextUtils.isEmpty(ad.adId) && (duNativeIds + ",").indexOf("," + ad.adId + ",") == -1) {
                // Native ids are joined with a leading comma, so "n1" then "n2" gives ",n1,n2".
                // The duplicate check matches whole ids only.
                duNativeIds = duNativeIds + "," + ad.adId;
            }
        }

        // This name shares duNativeIds with the native branch above, so an id seen under both
        // names is added only once.
        if ("dunative".equals(ad.name) && !TextUtils.isEmpty(ad.adId) && (duNativeIds + ",").indexOf("," + ad.adId + ",") == -1) {
            duNativeIds = duNativeIds + "," + ad.adId;
        }

    }

    /**
     * One rule index is chosen by AdListUtils.matchIndex; -1 means no match and leaves delayConfig
     * as it was.
     */
    private void parseDelayConfig(JSONArray delayArray) {
        if (delayConfig == null) {
            delayConfig = new DelayConfig();
        }
        List<AdConfigItem> rules = new ArrayList<AdConfigItem>();

        if (delayArray != null && delayArray.length() > 0) {
            try {
                for (int i = 0; i < delayArray.length(); i++) {
                    // A JSONException ends the loop and keeps the items parsed so far. An element
                    // that is not an object throws ClassCastException instead, which passes up to
                    // the per-type catch in parseConfig.
                    JSONObject object = (JSONObject) delayArray.get(i);
                    DelayItem item = new DelayItem();
                    item.condition = object.optString("condition");
                    item.priority = object.optInt("priority", 1);
                    item.posWeight = object.optString("posweight");
                    item.delayTime = object.optString("delaytime");
                    item.delayType = object.optString("delaytype");
                    item.startPos = object.optString("startpos");

                    rules.add(item);
                }
            } catch (JSONException e) {
                AdLog.logException(e);
            }
        }

        int indx = AdListUtils.matchIndex(rules, null, null, null);
        if (indx != -1) {
            DelayItem item = (DelayItem) rules.get(indx);
            // Each value is a "key:value" list, so "a:30,b:70" gives {a=30, b=70}.
            delayConfig.chanceMap = parseKeyValue(item.posWeight, ",");
            delayConfig.rangeMap = parseKeyValue(item.delayTime, ",");
            delayConfig.modeMap = parseKeyValue(item.delayType, ",");
            // startPos must split into exactly two parts on ":". "before:3" sets defaultResult
            // true and skipCount 3, and "after:2" sets false and 2. A non-numeric count throws up
            // to parseConfig.
            if (!TextUtils.isEmpty(item.startPos)) {
                String removeCountStr[] = item.startPos.split(":");
                if (removeCountStr != null && removeCountStr.length == 2) {
                    delayConfig.defaultResult = item.startPos.contains("before");
                    delayConfig.skipCount = Integer.parseInt(removeCountStr[1]);
                }
            }
        }
    }

    /**
     * Maps clickCtrl to levels, hideClose to sampleRates and action to weights of the new
     * SamplingConfig.
     */
    private void parseClickConfig(JSONArray clickArray) {
        List<AdConfigItem> rules = new ArrayList<AdConfigItem>();

        if (clickArray != null && clickArray.length() > 0) {
            try {
                for (int i = 0; i < clickArray.length(); i++) {
                    JSONObject object = (JSONObject) clickArray.get(i);
                    ClickItem item = new ClickItem();
                    item.condition = object.optString("condition");
                    item.priority = object.optInt("priority", 1);
                    item.hideClose = object.optString("hideclose");
                    item.clickCtrl = object.optString("clickctrl");
                    item.action = object.optString("action");

                    rules.add(item);
                }
            } catch (JSONException e) {
                AdLog.logException(e);
            }
        }

        int indx = AdListUtils.matchIndex(rules, null, null, null);
        // The null check means a later parse with a different matching rule does not replace the
        // stored click settings.
        if (indx != -1 && clickConfig == null) {
            clickConfig = new SamplingConfig();
            ClickItem item = (ClickItem) rules.get(indx);
            clickConfig.levels = parseKeyValue(item.clickCtrl, ",");
            clickConfig.sampleRates = parseKeyValue(item.hideClose, ",");
            clickConfig.weights = parseKeyValue(item.action, ",");
        }
    }

    /**
     * "before" names one limit, so "interstitial:5" sets interstitialLimit to 5 and "video:2" sets
     * videoLimit to 2. The limit not named keeps its old value, and parse errors are ignored.
     */
    private void parseGiftConfig(JSONArray giftArray) {
        List<AdConfigItem> rules;
        rules = parseAdItems(giftArray);

        if (rules != null && rules.size() > 0) {
            int indx = AdListUtils.matchIndex(rules, null, null, null);
            if (indx != -1) {
                AdConfigItem item = rules.get(indx);
                try {
                    if (!TextUtils.isEmpty(item.before)) {
                        String str[] = item.before.split(":");
                        if (str != null && str.length == 2) {
                            if ("interstitial".equals(str[0])) {
                                interstitialLimit = Integer.parseInt(str[1]);
                            } else if ("video".equals(str[0])) {
                                videoLimit = Integer.parseInt(str[1]);
                            }
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }

                // videoRatio is replaced with the matched rule's value even when that value is
                // empty, because optString returns "" for a missing key.
                videoRatio = item.video;
            }
        }
    }

    /**
     * Only the matched rule's switch value is used; with no rules or no match, mutexSwitch keeps
     * its previous value.
     */
    private void parseMutexConfig(JSONArray mutexArray) {
        List<AdConfigItem> rules;
        rules = parseAdItems(mutexArray);

        if (rules != null && rules.size() > 0) {
            int indx = AdListUtils.matchIndex(rules, null, null, null);
            if (indx != -1) {
                AdConfigItem item = rules.get(indx);
                mutexSwitch = item.switchValue;
            }
        }
    }

    // 1: interstitial, 0: video, -1: none
    public static int getPreferredType() {
        // With interstitialLimit 3 and showCount 2 this returns 1; once showCount reaches 3 the
        // video limit is checked instead. Unlike pickAdType, the ratio is never consulted.
        if (getInstance().interstitialLimit > 0 && getInstance().interstitialLimit > getInstance().showCount) {
            return 1;
        }

        if (getInstance().videoLimit > 0 && getInstance().videoLimit > getInstance().showCount) {
            return 0;
        }
        return -1;
    }

    // 1: interstitial, 0: video, -1: none
    public static int pickAdType() {
        // These limit checks match getPreferredType and take precedence over the ratio below.
        if (getInstance().interstitialLimit > 0 && getInstance().interstitialLimit > getInstance().showCount) {
            return 1;
        }

        if (getInstance().videoLimit > 0 && getInstance().videoLimit > getInstance().showCount) {
            return 0;
        }

        // The ratio is read as "video:interstitial". A non-numeric part makes parseInt throw to
        // the caller, and a string that does not split into two parts returns -1.
        if (!TextUtils.isEmpty(getInstance().videoRatio)) {
            String str[] = getInstance().videoRatio.split(":");
            if (str != null && str.length == 2) {
                int video = Integer.parseInt(str[0]);
                int interstitial = Integer.parseInt(str[1]);
                if (video > 0 || interstitial > 0) {
                    // A -1 on one side forces the other type when that side is positive: "-1:2"
                    // returns 1 and "3:-1" returns 0, while "-1:0" fails the check above and
                    // returns -1.
                    if (video == -1) {
                        return 1;
                    }
                    if (interstitial == -1) {
                        return 0;
                    }
                    int rd = new Random().nextInt(interstitial + video);
                    // With "2:3", rd is 0 to 4; 2 to 4 returns interstitial and 0 or 1 returns
                    // video.
                    if (rd >= video) {
                        return 1;
                    } else {
                        return 0;
                    }

                }
            }
        }
        return -1;
    }

    /**
     * Uses the same "video:interstitial" ratio: "2:0" enables video only. Any other type string,
     * or an empty or badly shaped ratio, gives false.
     */
    public static boolean isTypeEnabled(String type) {
        if (!TextUtils.isEmpty(getInstance().videoRatio)) {
            String str[] = getInstance().videoRatio.split(":");
            if (str != null && str.length == 2) {
                int video = Integer.parseInt(str[0]);
                int interstitial = Integer.parseInt(str[1]);
                if ("video".equals(type)) {
                    if (video > 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else if ("interstitial".equals(type)) {
                    if (interstitial > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null array gives an empty list. Missing keys become "" through optString, priority
     * defaults to 1 and switch to 0.
     */
    private List<AdConfigItem> parseAdItems(JSONArray array) {
        List<AdConfigItem> list = new ArrayList<AdConfigItem>();
        if (array == null) {
            return list;
        }

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                AdConfigItem item = new AdConfigItem();
                item.condition = object.optString("condition");
                item.priority = object.optInt("priority", 1);
                item.order = object.optString("order");
                item.weight = object.optString("weight");
                item.ecpmLevel = object.optString("ecpmlevel");
                item.video = object.optString("video");
                item.before = object.optString("before");
                item.switchValue = object.optInt("switch");
                list.add(item);
            }
        } catch (JSONException e) {
            // A JSONException or a failed cast of an element stops parsing; the JSONException is
            // logged and the items read so far are returned, while a cast failure propagates.
            AdLog.logException(e);
        }
        return list;
    }

    /**
     * Splits on the separator, which String.split treats as a regular expression, then splits each
     * piece at its first colon. "a:1,b:,c,d:x:y" gives {a=1, d=x:y}. Pieces with an empty key or
     * value are dropped, and a repeated key keeps its last value.
     */
    private static Map<String, String> parseKeyValue(String str, String piece) {
        String[] split = str.split(piece);

        Map<String, String> map = new HashMap<String, String>();
        for (String s : split) {
            int indexFlag = s.indexOf(":");

            if (indexFlag != -1) {
                String key = s.substring(0, indexFlag);
                String value = s.substring(indexFlag + 1);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Returns an empty list rather than null on every early exit, and keeps only candidates with a
     * positive weight from the sorted list for this page.
     */
    public List<AdCandidate> getAdList(String type, String page) {
        List<AdCandidate> ads = new ArrayList<AdCandidate>();
        if (strategies == null || !strategies.containsKey(type)) {
            return ads;
        }
        List<AdConfigItem> rules = strategies.get(type);
        rules = AdListUtils.filterRules(rules, type);
        if (rules == null) {
            return ads;
        }

        List<AdCandidate> lists = buildSortedAdList(rules, type, page);

        if (lists != null && lists.size() > 0) {
            Iterator<AdCandidate> it = lists.iterator();
            while (it.hasNext()) {
                AdCandidate ad = it.next();
                if (ad.weight > 0) {
                    ads.add(ad);
                }
            }
        }
        return ads;
    }

    /**
     * Walks every rule in order, not just the one for a page. Each network's id is looked up under
     * the level named in the rule's ecpmlevel, or under "default" when the network has no level
     * there.
     */
    private List<AdCandidate> buildAdList(List<AdConfigItem> rules, String type) {
        List<AdCandidate> list = null;
        try {
            list = new ArrayList<AdCandidate>();
            Iterator<AdConfigItem> its = rules.iterator();
            while (its.hasNext()) {
                AdConfigItem adConfigItem = its.next();

                Map<String, String> adIdMap = new HashMap<String, String>();
                Map<String, String> levelMap = parseKeyValue(adConfigItem.ecpmLevel, ",");


                JSONObject obj = adIds.optJSONObject(type);
                if (obj != null) {
                    Iterator it = obj.keys();
                    while (it.hasNext()) {
                        String adname = (String) it.next();
                        Map<String, String> map = parseKeyValue(obj.optString(adname), ",");
                        //广告名字没有配置level时用default
                        String level = levelMap.containsKey(adname) ? levelMap.get(adname) : "default";
                        // With ids "default:A,high:B" and ecpmlevel naming level "high" for this
                        // network, the id is B. With no level it is A, and a missing default
                        // leaves the id null.
                        String adId = map.containsKey(level) ? map.get(level) : map.get("default");
                        adIdMap.put(adname, adId);

                    }
                }

                Map<String, String> weightMap = parseKeyValue(adConfigItem.weight, ",");
                Set<Map.Entry<String, String>> mapSet = weightMap.entrySet();

                for (Map.Entry<String, String> entry : mapSet) {
                    AdCandidate ad = new AdCandidate();
                    // A non-numeric weight throws here, and the catch below then discards the
                    // whole list by returning null.
                    if (Integer.parseInt(entry.getValue()) > 0) {
                        boolean put = false;
                        // A network already added by an earlier rule is skipped, so the first
                        // positive weight for a name is kept.
                        for (AdCandidate adCandidate : list) {
                            if (adCandidate.name.equals(entry.getKey())) {
                                put = true;
                            }
                        }

                        if (put) {
                            continue;
                        }


                        ad.name = entry.getKey();
                        ad.type = type;
                        if (adIdMap.containsKey(ad.name)) {
                            ad.adId = adIdMap.get(ad.name);
                            if (!TextUtils.isEmpty(ad.adId)) {
                                ad.adId = ad.adId.trim();
                            }
                        }
                        ad.weight = Integer.parseInt(entry.getValue());
                        // Runs for every candidate added here, copying parts of its id into the
                        // shared key fields and AppConfig.
                        applyAdIds(ad);
                        list.add(ad);
                    }

                }
            }
        } catch (Exception e) {
            list = null;
            AdLog.logException(e);
        }
        return list;

    }

    /**
     * Uses only the rule matched for page. A non-numeric weight becomes 1 instead of failing, and
     * weights of zero or less are kept for callers to filter. Returns null on any other exception.
     */
    private List<AdCandidate> buildSortedAdList(List<AdConfigItem> rules, String type, String page) {
        List<AdCandidate> list = null;
        try {
            list = new ArrayList<AdCandidate>();
            // Only the rule chosen for the page is used; when none matches, the list is returned
            // empty rather than null.
            AdConfigItem adConfigItem = AdListUtils.matchRule(rules, page);

            if (adConfigItem == null) {
                return list;
            }

            Map<String, String> adIdMap = new HashMap<String, String>();
            Map<String, String> levelMap = parseKeyValue(adConfigItem.ecpmLevel, ",");


            JSONObject obj = adIds.optJSONObject(type);
            if (obj != null) {
                Iterator it = obj.keys();
                while (it.hasNext()) {
                    String adName = (String) it.next();
                    Map<String, String> map = parseKeyValue(obj.optString(adName), ",");
                    //广告名字没有配置level时用default
                    String level = levelMap.containsKey(adName) ? levelMap.get(adName) : "default";
                    String adId = map.containsKey(level) ? map.get(level) : map.get("default");
                    adIdMap.put(adName, adId);

                }
            }

            Map<String, String> weightMap = parseKeyValue(adConfigItem.weight, ",");
            Set<Map.Entry<String, String>> mapSet = weightMap.entrySet();

            for (Map.Entry<String, String> entry : mapSet) {
                AdCandidate ad = new AdCandidate();
                try {
                    ad.name = entry.getKey();
                    ad.type = type;
                    if (adIdMap.containsKey(ad.name)) {
                        ad.adId = adIdMap.get(ad.name);
                        if (!TextUtils.isEmpty(ad.adId)) {
                            ad.adId = ad.adId.trim();
                        }
                    }
                    ad.weight = Integer.parseInt(entry.getValue());
                } catch (Exception e) {
                    ad.weight = 1;
                }
                list.add(ad);
            }

            // The final order comes from AdCandidateComparator, which receives this manager.
            Collections.sort(list, new AdCandidateComparator(this));
        } catch (Exception e) {
            list = null;
            AdLog.logException(e);
        }
        return list;

    }

    //顺序取
    private AdCandidate buildOrderedAd(List<AdConfigItem> rules, String type, String page) {
        // Returns the first name in the matched rule's "order" that also has a weight, then writes
        // the remaining weighted names back into that rule's order. Names with no weight are
        // dropped in the process.
        try {
            AdConfigItem adConfigItem = AdListUtils.matchRule(rules, page);
            if (adConfigItem == null) {
                return null;
            }
            Map<String, String> adIdMap = new HashMap<String, String>();
            for (AdCandidate ad : buildSortedAdList(rules, type, page)) {
                adIdMap.put(ad.name, ad.adId);
            }
            Map<String, String> weightMap = parseKeyValue(adConfigItem.weight, ",");
            // With order "a,b,c" and weights for a and c, the result is a and order becomes "c".
            // The next call on the same rule object returns c, and after that the order is "" and
            // null is returned.
            String orderNames[] = adConfigItem.order.split(",");
            AdCandidate firstAd = null;
            List<String> restNames = new ArrayList<String>();
            boolean first = true;


            for (int i = 0; i < orderNames.length; i++) {
                if (weightMap.containsKey(orderNames[i])) {
                    if (first) {
                        firstAd = new AdCandidate();
                        firstAd.adId = adIdMap.get(orderNames[i]);
                        firstAd.name = orderNames[i];
                        firstAd.type = type;
                        // Zero or negative weights are still returned. A non-numeric weight, or a
                        // null list from buildSortedAdList, ends in the catch and gives null.
                        firstAd.weight = Integer.parseInt(weightMap.get(orderNames[i]));
                        first = false;
                    } else {
                        restNames.add(orderNames[i]);
                    }

                }
            }

            String restOrder = "";
            for (int j = 0; j < restNames.size(); j++) {
                if (j == restNames.size() - 1) {
                    restOrder = restOrder + restNames.get(j);
                } else {
                    restOrder = restOrder + restNames.get(j) + ",";
                }
            }
            adConfigItem.order = restOrder;
            return firstAd;

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }


    /**
     * Checks the network flag, then policy, then whether a strategy exists. Unlike getWeightedAd,
     * it builds from the stored rules without filtering them again.
     */
    public AdCandidate getNativeAd(String adType, String page) {
        if (!AppConfig.networkConnected) {
            return null;
        }
        if (!AdPolicy.getInstance().isAllowed(adType, page)) {
            return null;
        }
        if (strategies == null || !strategies.containsKey(adType)) {
            return null;
        }

        List<AdCandidate> adList = buildSortedAdList(strategies.get(adType), adType, page);

        if (adList == null || adList.size() == 0) {
            return null;
        }


        int total = 0;

        List<AdCandidate> nativeCandidates = new ArrayList<AdCandidate>();

        for (int i = 0; i < adList.size(); i++) {
            AdCandidate ad = adList.get(i);

            if (ad != null) {
                // Only the two names checked here take part in the draw; every other network is
                // ignored.
                if ("adnative".equals(ad.name) || "facebook".equals(ad.name)) {
                    nativeCandidates.add(ad);
                }
            }
        }


        for (AdCandidate item : nativeCandidates) {
            if (item != null && item.weight > 0) {
                total += item.weight;
            }
        }

        int draw = 0;
        // With a total of 0, draw stays 0, but no item passes the weight check, so null is returned.
        if (total > 0) {
            draw = new Random().nextInt(total);
        }

        int sum = 0;
        for (AdCandidate item : nativeCandidates) {
            if (item != null && item.weight > 0) {
                sum += item.weight;
                if (draw < sum) {
                    AdCandidate copy = new AdCandidate();
                    copy.adId = item.adId;
                    copy.type = item.type;
                    copy.name = item.name;
                    copy.weight = item.weight;
                    return copy;
                }
            }

        }
        return null;

    }

    /**
     * Checks run in order: the network flag, then policy, then whether a strategy exists. Returns
     * a copy of the picked entry.
     */
    public AdCandidate getWeightedAd(String adType, String page) {
        if (!AppConfig.networkConnected) {
            return null;
        }
        if (!AdPolicy.getInstance().isAllowed(adType, page)) {
            return null;
        }
        if (strategies == null || !strategies.containsKey(adType)) {
            return null;
        }

        // Rules are filtered again on every call, and a null result ends the lookup.
        List<AdConfigItem> rules = strategies.get(adType);
        rules = AdListUtils.filterRules(rules, adType);
        if (rules == null) {
            return null;
        }

        List<AdCandidate> adList = buildSortedAdList(rules, adType, page);

        if (adList == null || adList.size() == 0) {
            return null;
        }

        int total = 0;

        for (AdCandidate item : adList) {
            if (item.weight > 0) {
                total += item.weight;
            }
        }
        int draw = 0;
        // When every weight is zero or less there is nothing to draw, so null is returned before
        // nextInt could receive 0.
        if (total == 0)
            return null;
        else {
            draw = new Random().nextInt(total);
        }
        int sum = 0;
        for (AdCandidate item : adList) {
            if (item.weight > 0) {
                sum += item.weight;
                // Weights 3 and 5 give a total of 8 and draw 0 to 7; draw 0 to 2 picks the first and 3
                // to 7 the second.
                if (draw < sum) {
                    AdCandidate copy = new AdCandidate();
                    copy.adId = item.adId;
                    copy.type = item.type;
                    copy.name = item.name;
                    copy.weight = item.weight;
                    return copy;
                }
            }

        }
        return null;

    }


    /**
     * Tries the ordered pick only when policy allows. Then either a self ad when policy requires
     * self-only, or a weighted pick with a self ad as fallback.
     */
    public AdCandidate getAd(String adType, String page) {
        AdCandidate ad = null;
        if (AdPolicy.getInstance().isAllowed(adType, page)) {
            ad = getInstance().getOrderedAd(adType, page);
            if (ad != null) {
                return ad;
            }
        }
        // Checked even when isAllowed was false above, so a self-only page can still get a self
        // ad.
        if (AdPolicy.getInstance().useSelfOnly(adType, page)) {
            ad = createSelfAd(adType, page);
        } else {

            // getWeightedAd repeats the network and policy checks, so on a disallowed page this
            // returns null and the self fallback decides.
            ad = getInstance().getWeightedAd(adType, page);
            if (ad != null) {
                //记录
                AdLog.logAdEvent(ad.name, ad.type, page, "id = " + ad.adId);
            }
            if (ad == null) {
                ad = getInstance().getSelfAd(adType, page);
            }

        }
        return ad;
    }

    /**
     * Tries the ordered, weighted and self picks only when policy allows.
     */
    public AdCandidate getAdOrSelf(String adType, String page) {
        AdCandidate ad = null;

        if (AdPolicy.getInstance().isAllowed(adType, page)) {
            ad = getInstance().getOrderedAd(adType, page);
            if (ad != null) {
                return ad;
            }
            ad = getInstance().getWeightedAd(adType, page);
            if (ad != null) {
                //记录
                AdLog.logAdEvent(ad.name, ad.type, page, "id = " + ad.adId);
            }
            if (ad == null) {
                ad = getInstance().getSelfAd(adType, page);
            }
        }

        // Never returns null: with no pick, an empty AdCandidate with no name is returned, so
        // callers must check its fields.
        if (ad == null) {
            ad = new AdCandidate();
        }
        return ad;

    }

    /**
     * Unlike the self-only path in getAd, this goes through isSelfAdEnabled first.
     */
    private AdCandidate getSelfAd(String adType, String page) {
        if (AdPolicy.getInstance().isSelfAdEnabled(adType, page)) {
            return createSelfAd(adType, page);
        } else {
            return null;
        }
    }

    /**
     * The only path shown that sets page on a candidate; adId stays unset, and each call logs an
     * ad event.
     */
    private AdCandidate createSelfAd(String adType, String page) {
        AdCandidate ad = new AdCandidate();
        ad.name = "self";
        ad.type = adType;
        ad.page = page;
        AdLog.logAdEvent(ad.name, ad.type, page, "self native of ad");
        return ad;
    }


    /**
     * Does no network or policy check of its own; getAd and getAdOrSelf call isAllowed before
     * reaching it.
     */
    public AdCandidate getOrderedAd(String adType, String page) {
        if (strategies == null || !strategies.containsKey(adType)) {
            return null;
        }

        List<AdConfigItem> rules = strategies.get(adType);
        rules = AdListUtils.filterRules(rules, adType);
        if (rules == null) {
            return null;
        }

        // Each call advances the matched rule's order, and a result without a name is treated as
        // no ad.
        AdCandidate adItem = buildOrderedAd(rules, adType, page);
        if (adItem != null && !TextUtils.isEmpty(adItem.name)) {
            AdCandidate ad = new AdCandidate();
            ad.adId = adItem.adId;
            ad.type = adItem.type;
            ad.name = adItem.name;
            ad.weight = adItem.weight;
            return ad;
        }
        return null;
    }

    /**
     * Null until a click rule has matched during parseConfig.
     */
    public SamplingConfig getClickConfig() {
        return clickConfig;
    }
}
