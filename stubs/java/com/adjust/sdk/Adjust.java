// Stand-in for the Adjust SDK's Adjust entry point: records the config it was started with, each
// lifecycle call and each tracked event so tests can see them; sends nothing.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    public static final List<String> calls = new ArrayList<String>();
    public static final List<AdjustEvent> events = new ArrayList<AdjustEvent>();

    public static void onCreate(AdjustConfig config) {
        calls.add("onCreate " + config.appToken + " " + config.environment);
    }

    public static void onResume() {
        calls.add("onResume");
    }

    public static void onPause() {
        calls.add("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        calls.add("trackEvent " + event.token);
        events.add(event);
    }
}
