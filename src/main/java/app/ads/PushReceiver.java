/*
 * Keeps no state: onReceive runs on the main thread and hands the context and intent straight on
 * to PushHelper.dispatchAction.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for START_REFERRER, connectivity changes and package add/remove/replace;
 * every broadcast goes to PushHelper.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushHelper.dispatchAction(context, intent);
    }
}
