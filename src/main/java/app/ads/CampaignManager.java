/*
 * Keeps the parsed campaign in a process-wide singleton and builds a flat list of the ads of all
 * offer-type entries.
 */
package app.ads;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The campaign part of the server answer: {"entries": [AdEntry], "groups": [AdGroup]}, the ads
 * being SelfAdData objects. Each parse replaces the lists.
 */
public class CampaignManager {

    private static CampaignManager instance = new CampaignManager();

    public List<AdEntry> entries = new ArrayList<AdEntry>();
    public List<AdGroup> groups = new ArrayList<AdGroup>();
    // The ads of the offer entries.
    public List<SelfAdData> offers = new ArrayList<SelfAdData>();

    private CampaignManager() {
    }

    public static CampaignManager getInstance() {
        return instance;
    }

    /**
     * All three lists are built first and assigned only at the end, so a JSONException partway
     * through leaves the previous lists in place. Missing "entries" or "groups" arrays give empty
     * lists. Two offer entries with 2 and 3 ads give five offers, in entry order.
     */
    public void parseCampaign(String campaign) throws JSONException {
        JSONObject json = new JSONObject(campaign);
        List<AdEntry> newEntries = parseList(json.optJSONArray("entries"), AdEntry.class);
        List<AdGroup> newGroups = parseList(json.optJSONArray("groups"), AdGroup.class);
        List<SelfAdData> newOffers = new ArrayList<SelfAdData>();
        for (AdEntry entry : newEntries) {
            // An offer entry whose ads are null adds nothing.
            if (AdType.TYPE_OFFER.equals(entry.type) && entry.ads != null) {
                newOffers.addAll(entry.ads);
            }
        }
        entries = newEntries;
        groups = newGroups;
        offers = newOffers;
    }

    private static <T> List<T> parseList(JSONArray array, Class<T> cls) throws JSONException {
        // A null array maps to a new empty list rather than null, so the loop in parseCampaign and
        // other readers can iterate without a check.
        return array == null ? new ArrayList<T>() : JsonUtils.fromJsonArray(array, cls);
    }
}
