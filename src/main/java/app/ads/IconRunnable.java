/*
 * Holds an activity, a left/top/width/height rectangle and a click listener, and hands them
 * unchanged to IconManager's show when run, so the show can be posted to the UI thread.
 */
package app.ads;

import android.app.Activity;

import com.norladex.star.self.IconClickListener;

/**
 * Shows the icon ad on the UI thread at the host's rectangle.
 */
public class IconRunnable implements Runnable {

    final Activity activity;
    final int left, top, width, height;
    final IconClickListener listener;

    public IconRunnable(Activity activity, int left, int top, int width, int height, IconClickListener listener) {
        this.activity = activity;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void run() {
        IconManager.getInstance().show(activity, left, top, width, height, listener);
    }
}
