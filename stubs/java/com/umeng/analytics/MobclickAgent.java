// Stand-in for the Umeng analytics SDK's MobclickAgent: records each call in `calls` so tests can
// see what reached it; sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The config ignores its context and keeps only key and channel, which startWithConfigure writes
 * into the recorded call.
 */
public class MobclickAgent {

    public static final List<String> calls = new ArrayList<String>();

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static void setDebugMode(boolean debug) {
        calls.add("setDebugMode " + debug);
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        calls.add("startWithConfigure " + config.appKey + " " + config.channelId);
    }

    public static void onResume(Context context) {
        calls.add("onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
    }

    public static void onKillProcess(Context context) {
        calls.add("onKillProcess");
    }
}
