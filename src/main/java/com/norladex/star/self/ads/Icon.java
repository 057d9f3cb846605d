/*
 * An ImageView that shows one randomly picked icon ad at a position the host gives. show stores
 * the host's listener and the picked ad, and places the view by left and top margins in its
 * RelativeLayout parent. It then loads the icon image and tracks the show. The static getters let
 * the click listener set in the constructor read the ad and the listener.
 */
package com.norladex.star.self.ads;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norladex.star.R;
import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;
import com.norladex.star.self.IconClickListener;

import app.ads.AdSelector;
import app.ads.EventTracker;
import app.ads.IconViewClickListener;
import app.ads.ImageLoader;

/**
 * Image view of one icon ad, placed by IconManager into the activity overlay at the host's
 * rectangle. Clicks go through IconViewClickListener.
 */
public class Icon extends ImageView {

	private SelfAdData adData;
	private IconClickListener iconListener;

	public Icon(Context context) {
		super(context);
		// A fixed id, so setIgnoreGravity in show can name this view.
		setId(R.id.norladex_iconAd);
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(new IconViewClickListener(this));
	}

	public static SelfAdData getAdData(Icon icon) {
		return icon.adData;
	}

	public static IconClickListener getIconListener(Icon icon) {
		return icon.iconListener;
	}

	/**
	 * Picks an icon ad and shows its image at left/top with the given size (pixels). The icon
	 * must already be in its overlay.
	 */
	public void show(int left, int top, int width, int height, IconClickListener listener) {
		this.iconListener = listener;
		// A new ad is picked on every show. When none is available, adData becomes null: the
		// layout still applies, but nothing is loaded or tracked.
		this.adData = AdSelector.randomIconAd(AdType.TYPE_ICON, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = left;
		params.topMargin = top;
		setLayoutParams(params);
		// the overlay's bottom gravity would move the icon away from the host's rectangle
		if (getParent() instanceof RelativeLayout) {
			((RelativeLayout) getParent()).setIgnoreGravity(R.id.norladex_iconAd);
		}
		if (adData != null) {
			// res records the ad's icon before the show event is tracked.
			adData.res = adData.icon;
			ImageLoader.getInstance().display(adData.iconurl, this);
			EventTracker.getInstance().track(null, AdType.TYPE_ICON, "show", adData);
		}
	}
}
