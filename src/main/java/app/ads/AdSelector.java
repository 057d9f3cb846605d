/*
 * Picks self-promoted ads and offers from the campaign data held by CampaignManager. findAd
 * resolves a type/key pair to one entry's ad list through a chain of fallbacks. getFilteredAds
 * then narrows that list by condition, installed packages and publisher account, and most other
 * methods start from it and filter further or make a weighted random draw. Follow offers are also
 * checked against a click history in PreferenceStore: the "social_json" array plus per-feature
 * "lastClickTime_" timestamps in seconds. saveSocialTask and clickFollowTask write this history,
 * and filterByFrequency and the due checks read it. drawAds works on CampaignManager's groups
 * instead and draws several ads without replacement.
 */
package app.ads;

import android.text.TextUtils;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All members are static and the class keeps no fields of its own, so every call reads the current
 * state of CampaignManager, AdPolicy and PreferenceStore.
 */
public final class AdSelector {

    /**
     * True only when getFilteredAds returns a non-empty list, so the same fallbacks and filters as
     * the draws apply.
     */
    public static boolean hasAd(String type, String key) {
        List<SelfAdData> entries = getFilteredAds(type, key);
        return entries != null && entries.size() > 0;
    }

    // Looks up the entry for type/key, falling back step by step to the "default" entries.
    public static List<SelfAdData> findAd(String type, String key) {
        AdEntry adEntry = null;

        // The search runs over a copy of the shared entry list in this order: exact type and key;
        // the type with key "default"; the type when both the requested and stored keys are empty;
        // type "default" with the exact key; and last "default"/"default". The first three steps
        // need a non-empty type and the fourth a non-empty key.
        List<AdEntry> entries = new ArrayList<>();
        entries.addAll(CampaignManager.getInstance().entries);
        boolean isFound = false;
        for (AdEntry entry : entries) {
            if (!TextUtils.isEmpty(type) && type.equals(entry.type) && !TextUtils.isEmpty(key) && key.equals(entry.key)) {
                adEntry = entry;
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            for (AdEntry entry : entries) {
                if (!TextUtils.isEmpty(type) && type.equals(entry.type) && "default".equals(entry.key)) {
                    adEntry = entry;
                    isFound = true;
                    break;
                }
            }
        }

        if (!isFound) {
            for (AdEntry entry : entries) {
                if (!TextUtils.isEmpty(type) && type.equals(entry.type) &&
                        TextUtils.isEmpty(entry.key) && TextUtils.isEmpty(key)) {
                    adEntry = entry;
                    isFound = true;
                    break;
                }
            }
        }

        if (!isFound) {
            for (AdEntry entry : entries) {
                if ("default".equals(entry.type)
                        && !TextUtils.isEmpty(key) && key.equals(entry.key)) {
                    adEntry = entry;
                    isFound = true;
                    break;
                }
            }
        }

        if (!isFound) {
            for (AdEntry entry : entries) {
                if ("default".equals(entry.type) &&
                        "default".equals(entry.key)) {
                    adEntry = entry;
                    break;
                }
            }
        }
        // A matched entry whose ads are null still ends the search, so null comes back without
        // trying a later step; null is also returned when nothing matched.
        if (adEntry != null && adEntry.ads != null) {
            return adEntry.ads;
        }
        return null;
    }

    /**
     * Weighted draw among the filtered ads for type/key after dropping entries without images;
     * returns null when no ads are found or the weights add up to zero or less.
     */
    public static SelfAdData randomAd(String type, String key) {
        List<SelfAdData> entries = getFilteredAds(type, key);
        if (entries == null || entries.size() == 0) {
            return null;
        }
        int total = 0;

        // tmpArray keeps the unfiltered list so it can be restored when the image checks below
        // remove every entry.
        List<SelfAdData> tmpArray = new ArrayList<>();
        tmpArray.addAll(entries);

        try {
            // Native placements other than "exit" need an image of kind "l". entries is the new
            // list built by getFilteredAds, so removing from it leaves the campaign data as it is.
            if ("native".equals(type) && !"exit".equals(key)) {
                // The index only advances when nothing is removed, because a removal shifts the
                // next entry into the current slot.
                for (int index = 0; index < entries.size(); ) {
                    SelfAdData e = entries.get(index);
                    if (e.getRandomImageByType("l") == null) {
                        entries.remove(e);
                    } else {
                        index++;
                    }

                }
            }

            for (int index = 0; index < entries.size(); ) {
                SelfAdData e = entries.get(index);
                if (e == null || e.getRandomImage() == null) {
                    entries.remove(e);
                } else {
                    index++;
                }
            }

            // If every entry was removed, the draw falls back to the original list, images or not.
            if (entries.size() == 0) {
                entries.addAll(tmpArray);
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
        for (SelfAdData a : entries) {
            if (a.weight != -1) {
                total += a.weight;
            }
        }
        if (total <= 0) {
            return null;
        }
        // draw is in [0, total). With weights 3 and 1, total is 4: draws 0-2 return the first
        // entry and draw 3 returns the second.
        int draw = new Random().nextInt(total);

        int cur = 0;
        for (SelfAdData a : entries) {
            // A weight of -1 is left out of total above and never chosen here.
            if (a.weight != -1) {
                cur += a.weight;
                if (draw < cur) {
                    return a;
                }
            }

        }
        return null;
    }

    /**
     * Same weighted draw as randomAd, but only over entries with a non-empty iconurl and with no
     * fallback: if no entry has an icon, total stays 0 and null is returned.
     */
    public static SelfAdData randomIconAd(String type, String key) {
        List<SelfAdData> entries = getFilteredAds(type, key);
        if (entries == null || entries.size() == 0) {
            return null;
        }
        int total = 0;
        for (int index = 0; index < entries.size(); ) {
            SelfAdData e = entries.get(index);
            if (e == null || TextUtils.isEmpty(e.iconurl)) {
                entries.remove(e);
            } else {
                index++;
            }
        }
        for (SelfAdData a : entries) {
            if (a.weight != -1) {
                total += a.weight;
            }
        }
        if (total <= 0) {
            return null;
        }
        int draw = new Random().nextInt(total);

        int cur = 0;
        for (SelfAdData a : entries) {
            if (a.weight != -1) {
                cur += a.weight;
                if (draw < cur) {
                    return a;
                }
            }

        }
        return null;
    }

    /**
     * Keeps only the install tasks among the filtered "more" ads, and returns an empty list rather
     * than null when there are none.
     */
    public static List<SelfAdData> getMoreAds() {
        List<SelfAdData> entries = getFilteredAds(AdType.TYPE_MORE, null);
        List<SelfAdData> realEntries = new ArrayList<>();
        if (entries == null || entries.size() <= 0) {
            return realEntries;
        }
        for (SelfAdData entry : entries) {
            if (TaskType.INSTALL.equals(entry.tasktype)) {
                realEntries.add(entry);
            }
        }
        return realEntries;
    }

    /**
     * type 0, and any value other than 1 or 2, means all offers; 1 keeps install tasks and 2
     * follow tasks. The result always passes through filterByFrequency.
     */
    public static List<SelfAdData> getOffersByType(int type) {
        String tasktype = "all";
        if (type == 0) {
            tasktype = "all";
        } else if (type == 1) {
            tasktype = "install";
        } else if (type == 2) {
            tasktype = "follow";
        }
        List<SelfAdData> entries = getFilteredAds(AdType.TYPE_OFFER, null);
        List<SelfAdData> realEntries = new ArrayList<>();
        if (entries != null && entries.size() > 0) {
            for (SelfAdData entry : entries) {
                if (tasktype.equals("all")) {
                    realEntries.add(entry);
                } else {
                    if (tasktype.equals(entry.tasktype)) {
                        realEntries.add(entry);
                    }
                }
            }
        }

        return filterByFrequency(realEntries);
    }

    /**
     * Keeps every entry except follow offers with a feature. Those are dropped when their socialid
     * and feature already appear in the stored click history or among the entries kept so far, or
     * when they go over the feature's count limit. History that fails to parse is logged and
     * treated as empty.
     */
    public static List<SelfAdData> filterByFrequency(List<SelfAdData> entries) {
        List<SelfAdData> realEntries = new ArrayList<>();
        List<SelfAdData> clickedEntries = new ArrayList<>();
        Map<String, Integer> countMap = new HashMap<>();
        // Seconds, matching the lastClickTime_ values that saveSocialTask and clickFollowTask
        // store.
        long now = System.currentTimeMillis() / 1000;

        String social_json = PreferenceStore.getInstance().getString("social_json");
        if (!TextUtils.isEmpty(social_json)) {
            try {
                JSONArray json_arr = new JSONArray(social_json);
                clickedEntries = JsonUtils.fromJsonArray(json_arr, SelfAdData.class);
            } catch (JSONException e) {
                AdLog.error(e);
            }
        }

        if (entries != null && entries.size() > 0) {
            for (SelfAdData entry : entries) {
                String socialfeature = entry.feature;

                if (TaskType.FOLLOW.equals(entry.tasktype) && !TextUtils.isEmpty(socialfeature)) {
                    boolean toAdd = true;

                    if (clickedEntries != null) {
                        for (SelfAdData clickedEntry : clickedEntries) {
                            if (!TextUtils.isEmpty(clickedEntry.socialid) && clickedEntry.socialid.equals(entry.socialid)
                                    && !TextUtils.isEmpty(clickedEntry.feature) && clickedEntry.feature.equals(entry.feature)) {
                                toAdd = false;
                                break;
                            }
                        }
                    }
                    if (toAdd && realEntries != null) {
                        for (SelfAdData clickedEntry : realEntries) {
                            if (TaskType.FOLLOW.equals(clickedEntry.tasktype) && !TextUtils.isEmpty(clickedEntry.socialid)
                                    && clickedEntry.socialid.equals(entry.socialid) && !TextUtils.isEmpty(clickedEntry.feature)
                                    && clickedEntry.feature.equals(entry.feature)) {
                                toAdd = false;
                                break;
                            }
                        }
                    }

                    if (!toAdd) {
                        continue;
                    }

                    long lastClickTime = PreferenceStore.getInstance().getLong("lastClickTime_" + socialfeature);

                    // Window in seconds: the feature's own entry in timeWindows, else the
                    // "default" entry there, else defaultTimeWindow.
                    int timewindow = 0;
                    if (AdPolicy.getInstance().timeWindows.containsKey(socialfeature)) {
                        timewindow = AdPolicy.getInstance().timeWindows.get(socialfeature);
                    } else if (AdPolicy.getInstance().timeWindows.containsKey("default")) {
                        timewindow = AdPolicy.getInstance().timeWindows.get("default");
                    } else {
                        timewindow = AdPolicy.getInstance().defaultTimeWindow;
                    }

                    // A limit of 0 means no limit. It stays 0 when no positive limit is set for
                    // the feature or for "default", and a feature entry that is not positive does
                    // not fall through to "default".
                    int countlimit = 0;

                    if (AdPolicy.getInstance().countLimits.containsKey(socialfeature)) {
                        if (AdPolicy.getInstance().countLimits.get(socialfeature) > 0) {
                            countlimit = AdPolicy.getInstance().countLimits.get(socialfeature);
                        }
                    } else if (AdPolicy.getInstance().countLimits.containsKey("default")) {
                        if (AdPolicy.getInstance().countLimits.get("default") > 0) {
                            countlimit = AdPolicy.getInstance().countLimits.get("default");
                        }
                    }

                    // count is the number of entries kept for this feature so far plus this one,
                    // with one more added if the feature was clicked within the window. With limit
                    // 3 and a recent click, the first entry gets count 2 and the second 3, both
                    // kept, and the third gets 4 and is dropped.
                    int count = 1;
                    if (countMap.containsKey(socialfeature)) {
                        count = countMap.get(socialfeature) + 1;

                    } else if (now - lastClickTime < timewindow) {
                        count += 1;
                    }

                    if (countlimit > 0 && count > countlimit) {
                        continue;
                    }

                    realEntries.add(entry);
                    // The count is stored only for kept entries, so a dropped entry does not raise
                    // the count of later ones.
                    countMap.put(socialfeature, count);
                } else {
                    realEntries.add(entry);
                }
            }
        }

        return realEntries;
    }

    /**
     * Records a completed follow task. Any stored record with the same socialid and feature is
     * replaced by entry, which is appended at the end, and the feature's click time is set to now
     * in seconds. entry.socialid and entry.feature are dereferenced whenever the stored history is
     * not empty, so they must be set.
     */
    public static void saveSocialTask(SelfAdData entry) {
        try {
            String social_json = PreferenceStore.getInstance().getString("social_json");
            List<SelfAdData> socialtasks = new ArrayList<SelfAdData>();
            if (!TextUtils.isEmpty(social_json)) {
                try {
                    JSONArray json_arr = new JSONArray(social_json);
                    socialtasks = JsonUtils.fromJsonArray(json_arr, SelfAdData.class);
                } catch (JSONException e) {
                    AdLog.error(e);
                }
            }
            // A failed parse leaves the empty list, so the stored history is then rewritten with
            // just this entry.
            if (socialtasks != null) {
                for (int index = 0; index < socialtasks.size(); ) {
                    SelfAdData e = socialtasks.get(index);
                    if (entry.socialid.equals(e.socialid) && entry.feature.equals(e.feature)) {
                        socialtasks.remove(index);
                    } else {
                        index++;
                    }
                }
            } else {
                socialtasks = new ArrayList<SelfAdData>();
            }
            socialtasks.add(entry);

            PreferenceStore.getInstance().putLong("lastClickTime_" + entry.feature, System.currentTimeMillis() / 1000);
            PreferenceStore.getInstance().putString("social_json", JsonUtils.toJson(socialtasks));

        } catch (JSONException e) {
            AdLog.error(e);
        }

    }

    /**
     * True when any follow offer that has a feature was last clicked more than defaultTimeWindow
     * seconds ago. Per-feature windows are not consulted here. Always false without a
     * network connection.
     */
    public static boolean hasAnyDueFollowTask() {
        try {
            if (AppConfig.networkConnected == false) {
                return false;
            }
            List<SelfAdData> entries = getFilteredAds(AdType.TYPE_OFFER, null);
            List<SelfAdData> realEntries = new ArrayList<>();
            if (entries != null && entries.size() > 0) {
                for (SelfAdData entry : entries) {
                    if (TaskType.FOLLOW.equals(entry.tasktype)) {
                        realEntries.add(entry);
                    }
                }
            }
            for (SelfAdData entry : realEntries) {
                String socialfeature = entry.feature;
                if (TextUtils.isEmpty(socialfeature)) {
                    continue;
                }
                long lastClickTime = PreferenceStore.getInstance().getLong("lastClickTime_" + socialfeature);
                // The comparison is strict, so a click exactly defaultTimeWindow seconds ago does
                // not count as due yet.
                if ((System.currentTimeMillis() / 1000 - lastClickTime) > AdPolicy.getInstance().defaultTimeWindow) {
                    return true;
                }
            }
        } catch (Exception e) {
            AdLog.error("hasFollowTask error", e);
        }
        return false;
    }

    /**
     * False while the feature was clicked less than defaultTimeWindow seconds ago; otherwise true
     * only when some filtered follow offer carries this feature. Per-feature windows are not used,
     * and any exception gives false.
     */
    public static boolean hasDueFollowTaskFor(String feature) {
        try {
            if (AppConfig.networkConnected == false) {
                return false;
            }

            long lastClickTime = PreferenceStore.getInstance().getLong("lastClickTime_" + feature);
            if ((System.currentTimeMillis() / 1000 - lastClickTime) < AdPolicy.getInstance().defaultTimeWindow) {
                return false;
            }
            List<SelfAdData> entries = getFilteredAds(AdType.TYPE_OFFER, null);
            List<SelfAdData> realEntries = new ArrayList<>();
            if (entries != null && entries.size() > 0) {
                for (SelfAdData entry : entries) {
                    if (TaskType.FOLLOW.equals(entry.tasktype)) {
                        realEntries.add(entry);
                    }
                }
            }
            for (SelfAdData entry : realEntries) {
                if (feature.equals(entry.feature)) {
                    return true;
                }
            }
        } catch (Exception e) {
            AdLog.error("hasFollowTaskForFeature error", e);
        }
        return false;
    }

    /**
     * Rewards the first follow offer with this feature whose socialid is not already in the click
     * history, paying coins, or the offer's own coins when coins is -1. Only a successful reward
     * is recorded: the offer is appended to social_json, the feature's click time is set to now
     * and the loop stops. After a failed reward the next matching offer is tried.
     */
    public static void clickFollowTask(String feature, int coins) {
        try {
            List<SelfAdData> entries = getFilteredAds(AdType.TYPE_OFFER, null);
            List<SelfAdData> realEntries = new ArrayList<>();
            if (entries != null && entries.size() > 0) {
                for (SelfAdData entry : entries) {
                    if (TaskType.FOLLOW.equals(entry.tasktype)) {
                        realEntries.add(entry);
                    }
                }
            }

            for (SelfAdData entry : realEntries) {
                if (feature.equals(entry.feature)) {

                    String social_json = PreferenceStore.getInstance().getString("social_json");
                    List<SelfAdData> socialtasks = null;
                    if (TextUtils.isEmpty(social_json)) {
                        socialtasks = new ArrayList<SelfAdData>();
                    } else {
                        try {
                            JSONArray json_arr = new JSONArray(social_json);
                            socialtasks = JsonUtils.fromJsonArray(json_arr, SelfAdData.class);
                        } catch (JSONException e) {
                            AdLog.error(e);
                        }
                    }
                    boolean toAdd = true;

                    // Unlike saveSocialTask, this check compares only socialid, and an offer with
                    // an empty socialid is never treated as already done.
                    if (socialtasks != null && socialtasks.size() > 0) {
                        for (SelfAdData clicked : socialtasks) {
                            if (!TextUtils.isEmpty(entry.socialid) && entry.socialid.equals(clicked.socialid)) {
                                toAdd = false;
                                break;
                            }
                        }
                    }

                    if (toAdd) {
                        boolean rewarded = false;
                        if (coins == -1) {
                            rewarded = CoinRewarder.rewardCoins(AppInitializer.appContext, entry, entry.coins);
                        } else {
                            rewarded = CoinRewarder.rewardCoins(AppInitializer.appContext, entry, coins);
                        }
                        if (rewarded) {
                            // socialtasks is still null when the stored history could not be
                            // parsed, so the history then restarts from this entry alone.
                            if (socialtasks == null) {
                                socialtasks = new ArrayList<SelfAdData>();
                            }
                            socialtasks.add(entry);
                            try {
                                PreferenceStore.getInstance().putString("social_json", JsonUtils.toJson(socialtasks));
                            } catch (JSONException e) {
                                AdLog.error(e);
                            }
                            PreferenceStore.getInstance().putLong("lastClickTime_" + feature, System.currentTimeMillis() / 1000);
                            break;
                        }
                    }
                }

            }
        } catch (Exception e) {
            AdLog.error("clickFollowTaskForFeature error", e);
        }
    }

    /**
     * Draws by weight from the follow offers, after frequency filtering. Entries with weight -1
     * are left out of both the total and the walk.
     */
    public static SelfAdData randomFollowOffer() {
        try {
            List<SelfAdData> entries = getOffersByType(2);
            if (entries == null || entries.size() == 0) {
                return null;
            }

            int total = 0;
            for (SelfAdData a : entries) {
                if (a.weight != -1) {
                    total += a.weight;
                }
            }

            if (total <= 0) {
                return null;
            }
            int draw = new Random().nextInt(total);

            int cur = 0;
            for (SelfAdData a : entries) {
                if (a.weight != -1) {
                    cur += a.weight;
                    if (draw < cur) {
                        return a;
                    }
                }

            }
        } catch (Exception e) {
            AdLog.error("getOfferByFollow error", e);
        }
        return null;
    }

    /**
     * Returns null when findAd finds nothing, otherwise a new list, possibly empty, that callers
     * may remove from without touching findAd's list. An ad is kept when its condition matches,
     * its package is not installed and the publisher-account check passes.
     */
    public static List<SelfAdData> getFilteredAds(String type, String key) {
        // Computed once from the publisher-account regions; when false, the account check passes
        // for every ad.
        boolean is_matched = AdListUtils.matchGeo(AdPolicy.getInstance().getPubAccountRegions(), type);

        List<SelfAdData> entries = findAd(type, key);
        if (entries == null || entries.size() <= 0) {
            return null;
        }

        List<SelfAdData> realEntries = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            // The account check passes when geo did not match, no pubAccount is configured, the ad
            // names no pub_account, or the two accounts are equal.
            if (AdListUtils.matchCondition(entries.get(i).condition, type, key, null) && !TaskAdManager.hasInstalled(entries.get(i).pkgname) &&
                    (is_matched == false || TextUtils.isEmpty(AdPolicy.getInstance().pubAccount) || TextUtils.isEmpty(entries.get(i).pub_account) || AdPolicy.getInstance().pubAccount.equals(entries.get(i).pub_account))) {
                realEntries.add(entries.get(i));
            }
        }
        return realEntries;
    }

    /**
     * Draws straight from CampaignManager's offers with none of the filters above. Only positive
     * weights count, so entries with weight 0 or below are never drawn.
     */
    public static SelfAdData randomOffer() {

        List<SelfAdData> entries = CampaignManager.getInstance().offers;

        if (entries != null && entries.size() > 0) {
            int total = 0;
            for (SelfAdData a : entries) {
                if (a.weight > 0) {
                    total += a.weight;
                }
            }

            if (total == 0) {
                return null;
            }
            int draw = new Random().nextInt(total);

            int cur = 0;
            for (SelfAdData a : entries) {
                if (a.weight > 0) {
                    cur += a.weight;
                    if (draw < cur) {
                        return a;
                    }
                }

            }
        }
        return null;

    }

    /**
     * Draws up to count distinct ads by weight from the group whose type equals type, or else from
     * a "default" group. Returns null when no such group exists or it has no ads, and an empty
     * list when there are no groups at all.
     */
    public static List<SelfAdData> drawAds(String type, int count) {
        List<AdGroup> entryGroups = CampaignManager.getInstance().groups;

        List<SelfAdData> realEntries = new ArrayList<>();
        // Null ads and ads of installed packages are removed in place from every group held by
        // CampaignManager, not from a copy.
        if (entryGroups != null && entryGroups.size() > 0) {
            for (int i = 0; i < entryGroups.size(); i++) {
                AdGroup ads = entryGroups.get(i);
                if (ads.ads != null) {
                    for (int j = 0; j < ads.ads.size(); ) {
                        SelfAdData ad = ads.ads.get(j);
                        if (ad == null || TaskAdManager.hasInstalled(ad.pkgname)) {
                            ads.ads.remove(j);
                        } else {
                            j++;
                        }
                    }
                }
            }
            AdGroup toDraw = null;
            // A group of the exact type wins and ends the loop; otherwise the last "default" group
            // seen is used. Its ads are copied so the draws below do not remove ads from the group
            // itself.
            for (AdGroup e : entryGroups) {
                if (e.type == null || !e.type.equals(type)) {
                    if (e.type != null && e.type.equals("default")) {
                        toDraw = new AdGroup();
                        toDraw.type = e.type;
                        if (e.ads != null) {
                            toDraw.ads = new ArrayList<>();
                            toDraw.ads.addAll(e.ads);
                        }
                    }
                } else {
                    toDraw = new AdGroup();
                    toDraw.type = e.type;
                    if (e.ads != null) {
                        toDraw.ads = new ArrayList<>();
                        toDraw.ads.addAll(e.ads);
                    }
                    break;
                }
            }
            if (toDraw != null && toDraw.ads != null && toDraw.ads.size() != 0) {
                // With weights 5, 0 and 2 and count 3, the first round totals 7 and may pick
                // either positive ad. Once that ad is removed, the second round picks the other
                // positive one, and the third round finds a total of 0 and stops with two ads.
                if (count > toDraw.ads.size()) {
                    count = toDraw.ads.size();
                }

                for (int i = 0; i < count; i++) {
                    int total = 0;
                    for (SelfAdData a : toDraw.ads) {
                        if (a.weight > 0) {
                            total += a.weight;
                        }
                    }
                    // Stops with the ads drawn so far once only ads without a positive weight
                    // remain.
                    if (total <= 0) {
                        break;
                    }
                    int draw = new Random().nextInt(total);

                    int cur = 0;
                    for (int index = 0; index < toDraw.ads.size(); ) {
                        SelfAdData b = toDraw.ads.get(index);
                        if (b.weight > 0) {
                            cur += b.weight;
                            if (draw < cur) {
                                realEntries.add(b);
                                // Removing the drawn ad from the copy keeps it from being drawn
                                // twice and lowers the next total by its weight.
                                toDraw.ads.remove(index);
                                break;
                            }
                        }
                        index++;

                    }
                }
                return realEntries;
            } else {
                return null;
            }
        }
        return realEntries;
    }
}
