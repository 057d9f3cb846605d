/*
 * Builds and posts notifications through the system NotificationManager. Both show methods share
 * createBuilder. On API 26+ it ties the notification to a channel from createChannel; on older
 * systems it sets sound and vibration as builder defaults. notify then posts the result under a
 * fresh id. Each instance holds its own context and manager, while the id counter is static and
 * shared by all instances.
 */
package app.ads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Posts push notifications. On API 26+ they go to a channel made for the sound/vibration pair.
 */
public class PushNotifier {

    /**
     * Incremented on every post, so each notification gets a new id and none replaces an earlier
     * one in this process.
     */
    private static int nextId = 1;

    private Context context;
    private NotificationManager manager;

    public PushNotifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(PendingIntent pi, int smallIcon, Bitmap largeIcon, String ticker,
                                 String title, String text, boolean sound, boolean vibrate, boolean ongoing) {
        Notification.Builder builder = createBuilder(pi, smallIcon, largeIcon, ticker, title, text, sound, vibrate, ongoing);
        notify(builder);
    }

    public void showBigNotification(PendingIntent pi, int smallIcon, Bitmap largeIcon, Bitmap bigPicture, String ticker,
                                    String title, String text, boolean sound, boolean vibrate, boolean ongoing) {
        Notification.Builder builder = createBuilder(pi, smallIcon, largeIcon, ticker, title, text, sound, vibrate, ongoing);
        // Big picture style exists from API 16; older devices get the plain notification.
        if (bigPicture != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigPictureStyle()
                    .bigPicture(bigPicture)
                    .setBigContentTitle(title)
                    .setSummaryText(text));
        }
        notify(builder);
    }

    private Notification.Builder createBuilder(PendingIntent pi, int smallIcon, Bitmap largeIcon, String ticker,
                                               String title, String text, boolean sound, boolean vibrate, boolean ongoing) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the channel decides sound and vibration, so no defaults are set on this
            // branch.
            builder = new Notification.Builder(context, createChannel(sound, vibrate));
        } else {
            builder = new Notification.Builder(context);
            // Lights are always on; sound false and vibrate true gives DEFAULT_LIGHTS |
            // DEFAULT_VIBRATE.
            int defaults = Notification.DEFAULT_LIGHTS;
            if (sound) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (vibrate) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
        }
        // An ongoing notification is not auto-cancelled by a tap, while a normal one is removed
        // when tapped.
        builder.setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setWhen(System.currentTimeMillis());
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder;
    }

    // A channel's sound and vibration are fixed once made, so each pair gets its own channel.
    private String createChannel(boolean sound, boolean vibrate) {
        // The id names the pair: sound with vibration gives "norladex_push_sv", and neither gives
        // "norladex_push_".
        String id = "norladex_push_" + (sound ? "s" : "") + (vibrate ? "v" : "");
        if (manager.getNotificationChannel(id) == null) {
            // The channel takes the app's label as the name users see in settings.
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                // A new channel has a default sound unless it is cleared, so silence needs this
                // explicit null.
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }
        return id;
    }

    private void notify(Notification.Builder builder) {
        // build exists from API 16; earlier versions use getNotification.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
        manager.notify(nextId++, notification);
    }
}
