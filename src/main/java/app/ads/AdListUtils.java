/*
 * Evaluates condition strings against the current region, language and version and a given type
 * and page, and picks among rules by priority. matches checks one condition clause by clause, with
 * an optional field to skip, and matchIndex keeps the highest priority match. filterRules and
 * matchRule split the type and page checks into two passes. isBlocked and isDisabled apply the
 * result to the control rules.
 */
package app.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain condition strings and the rule checks built on them.
 * A condition is empty (matches everything) or clauses joined by ';', each "field=a|b" or
 * "field!=a|b", over geo (AppConfig.regionCode), lang (AppConfig.languageCode), page, type and ver
 * (version code). A field whose value is unknown (null) fails "=" and passes "!=".
 */
public final class AdListUtils {

    /**
     * ver is the version code to match, null for the app's own.
     */
    public static boolean matchCondition(String cond, String type, String page, String ver) {
        return matches(cond, type, page, ver, null);
    }

    // Index of the highest priority rule that matches, the first one on a tie; -1 if none.
    public static int matchIndex(List<AdConfigItem> rules, String type, String page, String ver) {
        return matchIndex(rules, type, page, ver, null);
    }

    // The rule for the page among rules already filtered by type (type clauses are not checked).
    public static AdConfigItem matchRule(List<AdConfigItem> rules, String page) {
        // Skipping type matters because type is passed as null, and a "type=" clause would
        // otherwise always fail here.
        int index = matchIndex(rules, null, page, null, "type");
        return index == -1 ? null : rules.get(index);
    }

    // The rules that can apply to this type (page clauses are left for matchRule).
    public static List<AdConfigItem> filterRules(List<AdConfigItem> rules, String type) {
        List<AdConfigItem> list = new ArrayList<AdConfigItem>();
        if (rules != null) {
            for (AdConfigItem rule : rules) {
                // page is null here, so without the skip every "page=" rule would be dropped; ver
                // null means the app's own version code.
                if (matches(rule.condition, type, null, null, "page")) {
                    list.add(rule);
                }
            }
        }
        return list;
    }

    // True when the region is in the comma list; type is not part of the list.
    public static boolean matchGeo(String list, String type) {
        // An empty list or an unknown region never matches; entries are trimmed and compared
        // ignoring case, so " us, de" matches region US.
        if (TextUtils.isEmpty(list) || TextUtils.isEmpty(AppConfig.regionCode)) {
            return false;
        }
        for (String geo : list.split(",")) {
            if (geo.trim().equalsIgnoreCase(AppConfig.regionCode)) {
                return true;
            }
        }
        return false;
    }

    // Control: the highest priority matching rule blocks with switch 1 and lets through with 0.
    public static boolean isBlocked(AdPolicy.CtrlConfig ctrl, String type, String page,
                                    String ver) {
        if (ctrl == null) {
            return false;
        }
        int index = matchIndex(ctrl.rules, type, page, ver);
        // A matching rule with switch 0 wins over lower-priority blockers, since only the single
        // top rule counts.
        return index != -1 && ctrl.rules.get(index).switchValue == 1;
    }

    // False when control pays the coins of a self gift interstitial instead of showing it.
    public static boolean isGiftShown(AdPolicy.CtrlConfig ctrl) {
        return ctrl == null || ctrl.giftShow;
    }

    // True when icon clicks are handled later on the main thread.
    public static boolean isClickDeferred(AdPolicy.CtrlConfig ctrl) {
        return ctrl != null && ctrl.clickDeferred;
    }

    // Ads are off as a whole: a control rule without type or page clauses blocks.
    public static boolean isDisabled() {
        // With type and page null, "=" clauses on them fail and "!=" clauses pass, so only rules
        // free of positive type and page clauses can match.
        return isBlocked(AdPolicy.getInstance().getCtrlConfig(), null, null, null);
    }

    // This device is on the test-device list (entries {"id", "switch", "mode"}).
    public static boolean isListed(JSONArray list) {
        return ConfigLoader.isTestDevice(list);
    }

    // Only the entries of this mode count.
    public static boolean isListed(JSONArray list, String mode) {
        JSONArray entries = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                // optString gives an empty string for a missing mode, so entries without one count
                // only when mode is empty; a null mode keeps none.
                if (entry != null && entry.optString("mode").equals(mode)) {
                    entries.put(entry);
                }
            }
        }
        return ConfigLoader.isTestDevice(entries);
    }

    private static int matchIndex(List<AdConfigItem> rules, String type, String page, String ver,
                                  String skip) {
        int index = -1;
        if (rules == null) {
            return index;
        }
        for (int i = 0; i < rules.size(); i++) {
            AdConfigItem rule = rules.get(i);
            // Priority is compared first, so matches runs only for a rule that would win; the
            // strict > keeps the first of equals, so priorities 1, 3, 3, all matching, give index
            // 1.
            if ((index == -1 || rule.priority > rules.get(index).priority)
                    && matches(rule.condition, type, page, ver, skip)) {
                index = i;
            }
        }
        return index;
    }

    // skip names a field whose clauses are not checked.
    private static boolean matches(String cond, String type, String page, String ver, String skip) {
        if (TextUtils.isEmpty(cond)) {
            return true;
        }
        for (String clause : cond.split(";")) {
            clause = clause.trim();
            // Empty clauses, such as one left by a trailing ';', are ignored rather than failing.
            if (clause.length() == 0) {
                continue;
            }
            // "!=" is looked for first because it also contains "="; searching for "=" alone would
            // give the field "page!".
            boolean negate = clause.contains("!=");
            int pos = clause.indexOf(negate ? "!=" : "=");
            // A clause without an operator fails the whole condition, as an unknown field does
            // below.
            if (pos == -1) {
                return false;
            }
            String field = clause.substring(0, pos).trim().toLowerCase();
            if (field.equals(skip)) {
                continue;
            }
            String value;
            if ("geo".equals(field)) {
                value = AppConfig.regionCode;
            } else if ("lang".equals(field)) {
                value = AppConfig.languageCode;
            } else if ("page".equals(field)) {
                value = page;
            } else if ("type".equals(field)) {
                value = type;
            } else if ("ver".equals(field)) {
                value = ver != null ? ver : String.valueOf(SettingsConfig.getVersionCode());
            } else {
                return false;
            }
            boolean found = false;
            if (value != null) {
                // The values after the operator are split on '|' and compared trimmed and ignoring
                // case, so "geo=US|CA" with region "ca" is found.
                for (String v : clause.substring(pos + (negate ? 2 : 1)).split("\\|")) {
                    if (v.trim().equalsIgnoreCase(value)) {
                        found = true;
                        break;
                    }
                }
            }
            // found equal to negate means "=" without a hit or "!=" with one, and either fails;
            // "page!=home" with page "level" passes.
            if (found == negate) {
                return false;
            }
        }
        return true;
    }
}
