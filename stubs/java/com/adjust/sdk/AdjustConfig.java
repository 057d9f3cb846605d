// Stand-in for the Adjust SDK's AdjustConfig: holds the app token and environment.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public final String appToken;
    public final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }
}
