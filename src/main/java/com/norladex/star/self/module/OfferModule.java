/*
 * Bridge handlers for the offer wall page. Each one delegates to the calling activity: listing the
 * offers, starting one, or opening its detail page by list position.
 */
package com.norladex.star.self.module;

import com.norladex.star.self.WebActivity;

import org.json.JSONObject;

/**
 * Bridge module of the offer wall page (offerwall.htm).
 */
public final class OfferModule {

    // The offer list and the page texts.
    public static JSONObject offerData(WebActivity activity, JSONObject args) {
        return activity.buildOfferData();
    }

    // Starts the offer at args.position of the last list.
    public static JSONObject selectOffer(WebActivity activity, JSONObject args) {
        // optInt gives 0 when position is missing or not a number, so such a call acts on position
        // 0.
        activity.selectOffer(args.optInt("position"));
        return null;
    }

    // Opens the detail page of the offer at args.position.
    public static JSONObject taskDetail(WebActivity activity, JSONObject args) {
        // The same position rule applies here: a missing position means 0.
        activity.openTaskDetail(args.optInt("position"));
        return null;
    }
}
