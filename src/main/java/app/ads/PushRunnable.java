/*
 * Runnable that asks ImageLoader's cache for PushHelper.randomImageUrl at run time and passes the
 * context, with the bitmap when one is found, to one of two PushHelper calls; exceptions are
 * logged, not thrown.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Delayed config push: big-picture style when the random push image is already cached, else the
 * plain style.
 */
public class PushRunnable implements Runnable {

    private Context context;

    public PushRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Bitmap image = ImageLoader.getInstance().getCachedBitmap(PushHelper.randomImageUrl);
            if (image != null) {
                PushHelper.showPushNotification(context, image);
            } else {
                PushHelper.showPushNotificationPlain(context);
            }
        } catch (Exception e) {
            AdLog.error("push run error", e);
        }
    }
}
