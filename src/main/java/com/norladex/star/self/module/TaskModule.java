/*
 * Bridge handlers for the task detail page. taskData returns the current task for display,
 * startTask starts it, and backToWall goes back to the offer wall. args is never read.
 */
package com.norladex.star.self.module;

import com.norladex.star.self.WebActivity;

import org.json.JSONObject;

/**
 * Bridge module of the task detail page (taskdetail.htm).
 */
public final class TaskModule {

    // The current task ad and the page texts.
    public static JSONObject taskData(WebActivity activity, JSONObject args) {
        return activity.buildCurrentTaskData();
    }

    /**
     * The two action handlers return null, so the page gets no data back.
     */
    public static JSONObject startTask(WebActivity activity, JSONObject args) {
        activity.startCurrentTask();
        return null;
    }

    public static JSONObject backToWall(WebActivity activity, JSONObject args) {
        activity.showOfferWall();
        return null;
    }
}
