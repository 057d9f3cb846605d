/*
 * Static screen facts for banner sizing. init must run first: it stores the context that the
 * getters read, and it sets density, adSize and bannerHeight once. The pixel, orientation and
 * navigation bar getters read the live resources on every call.
 */
package com.norladex.star.plugin;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts for banner sizing. init picks the banner size unit from the screen width in dp:
 * 728x90 from 728 dp, 468x60 from 468 dp, else 320x50.
 */
public class AdSize {

	public enum SizeUnit {
		ADSIZE_UNIT_320, ADSIZE_UNIT_468, ADSIZE_UNIT_728
	}

	public static float density = 1.0f;
	public static SizeUnit adSize = SizeUnit.ADSIZE_UNIT_320;
	/** banner height in pixels for adSize */
	public static int bannerHeight = 50;

	private static Context context;

	public static void init(Context ctx) {
		// Prefers the application context, so the static field holds no activity.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		// Example: a 1080 px wide screen at density 3.0 is 360 dp, below 468, so it gets 320x50
		// and bannerHeight 150 px.
		float widthDp = metrics.widthPixels / density;
		int heightDp;
		if (widthDp >= 728) {
			adSize = SizeUnit.ADSIZE_UNIT_728;
			heightDp = 90;
		} else if (widthDp >= 468) {
			adSize = SizeUnit.ADSIZE_UNIT_468;
			heightDp = 60;
		} else {
			adSize = SizeUnit.ADSIZE_UNIT_320;
			heightDp = 50;
		}
		// The cast truncates: 60 dp at density 1.33 is 79.8 and gives 79.
		bannerHeight = (int) (heightDp * density);
	}

	// current size, so a rotation after init is seen
	public static int getWidthPixels() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightPixels() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
	public static int getOrientation() {
		return context.getResources().getConfiguration().orientation;
	}

	// height of the system navigation bar, 0 when the system defines none
	public static int getNavigationBarHeight() {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// An id of 0 means the system defines no such dimension.
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}
}
