// Stand-in for the Audience Network SDK's AdSettings. Test devices matter only to the real
// service, so nothing is kept.
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
