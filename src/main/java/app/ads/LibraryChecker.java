/*
 * Looks a class up by name without initializing it, first mapping three short names to full class
 * names; any other name is tried as a class name itself.
 */
package app.ads;

/**
 * Tells whether an optional SDK is on the class path. Short names stand for their SDK's main class.
 */
public class LibraryChecker {

    public static boolean isEnabled(String name) {
        String className = name;
        if ("umeng".equals(name)) {
            className = "com.umeng.analytics.MobclickAgent";
        } else if ("adjust".equals(name)) {
            className = "com.adjust.sdk.Adjust";
        } else if ("facebook_analytics".equals(name)) {
            className = "com.facebook.appevents.AppEventsLogger";
        }
        try {
            Class.forName(className, false, LibraryChecker.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            // Catching Throwable makes linkage errors read as absent too.
            return false;
        }
    }
}
