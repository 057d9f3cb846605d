// Stand-in for the Facebook SDK's app events logger: records each call in `calls` so tests can see
// what reached it; sends nothing.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    public static final List<String> calls = new ArrayList<String>();

    public static void activateApp(Context context) {
        calls.add("activateApp");
    }

    public static void deactivateApp(Context context) {
        calls.add("deactivateApp");
    }
}
