package app.ads;

/**
 * Start flags of the ad SDKs.
 */
public final class SdkFlags {
    // set once HeyzapInitializer has tried to start Heyzap
    public static boolean heyzapStarted = false;
}
