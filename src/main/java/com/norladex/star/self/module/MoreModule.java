/*
 * Bridge handlers for the more games page. Each takes the calling activity and the page's JSON
 * arguments, delegates to the activity, and returns the page's data, or null when there is none to
 * send back.
 */
package com.norladex.star.self.module;

import com.norladex.star.self.WebActivity;

import org.json.JSONObject;

/**
 * Bridge module of the more games page (morewall.htm).
 */
public final class MoreModule {

    // The more list and the page texts.
    public static JSONObject moreData(WebActivity activity, JSONObject args) {
        return activity.buildMoreData();
    }

    // Opens the item at args.position of the last list.
    public static JSONObject openItem(WebActivity activity, JSONObject args) {
        // optInt gives 0 when position is missing or not a number, so such a call uses position 0.
        activity.openMoreItem(args.optInt("position"));
        return null;
    }
}
