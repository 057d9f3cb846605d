/*
 * Sizes a banner's container, icon and text views from the current ad policy and screen metrics.
 * applyLayout replaces bannerLayoutParams with a new object but changes the existing icon params
 * and text views in place, so those three must be set before the call.
 */
package app.ads;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norladex.star.plugin.AdSize;

public class BannerLayout {
	
	public RelativeLayout.LayoutParams bannerLayoutParams;
	public ViewGroup.LayoutParams iconLayoutParams;
	public TextView titleView;
	public TextView descView;

	public static void applyLayout(BannerLayout banner) {
		// Widths and icon sizes are dp multiplied by AdSize.density and truncated to int. For
		// example, density 1.5 turns 320x50 dp into 480x75 px and a 42 dp icon into 63 px. Mode 0
		// ignores the measured banner size.
		if (AdPolicy.getInstance().bannerSizeMode == 0) {
			banner.bannerLayoutParams = new RelativeLayout.LayoutParams(
					(int) (320 * AdSize.density), (int) (50 * AdSize.density));

			banner.iconLayoutParams.height = (int) (42 * AdSize.density);
			banner.iconLayoutParams.width = (int) (42 * AdSize.density);
			banner.titleView.setTextSize(12);
			banner.descView.setTextSize(10);
		} else {
			// Only the 468 and 728 units use the measured bannerHeight. Any other unit falls
			// through to a fixed 50 dp height.
			int height = AdSize.bannerHeight;

			if (AdSize.adSize == AdSize.SizeUnit.ADSIZE_UNIT_468) {
				// In landscape the 468 banner keeps the small 42 dp icon and text, while portrait
				// enlarges the icon to 52 dp and the text by 2 sp.
				if (AdSize.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					banner.bannerLayoutParams = new RelativeLayout.LayoutParams(
							(int) (468 * AdSize.density), height);
					banner.iconLayoutParams.height = (int) (42 * AdSize.density);
					banner.iconLayoutParams.width = (int) (42 * AdSize.density);
					banner.titleView.setTextSize(12);
					banner.descView.setTextSize(10);
				} else {

					banner.bannerLayoutParams = new RelativeLayout.LayoutParams(
							(int) (468 * AdSize.density), height);
					banner.iconLayoutParams.height = (int) (52 * AdSize.density);
					banner.iconLayoutParams.width = (int) (52 * AdSize.density);
					banner.titleView.setTextSize(14);
					banner.descView.setTextSize(12);
				}
			} else if (AdSize.adSize == AdSize.SizeUnit.ADSIZE_UNIT_728) {
				banner.bannerLayoutParams = new RelativeLayout.LayoutParams(
						(int) (728 * AdSize.density), height);

				banner.iconLayoutParams.height = (int) (82 * AdSize.density);
				banner.iconLayoutParams.width = (int) (82 * AdSize.density);
				banner.titleView.setTextSize(16);
				banner.descView.setTextSize(14);
			} else {
				// A nonzero bannerRotationMode gives a fixed 320 dp width. Zero makes the banner match the
				// parent width. Text sizes here are in sp.
				if (AppConfig.bannerRotationMode != 0) {
					banner.bannerLayoutParams = new RelativeLayout.LayoutParams(
							(int) (320 * AdSize.density),
							(int) (50 * AdSize.density));
				} else {
					banner.bannerLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							(int) (50 * AdSize.density));

				}

				banner.iconLayoutParams.height = (int) (42 * AdSize.density);
				banner.iconLayoutParams.width = (int) (42 * AdSize.density);
				banner.titleView.setTextSize(12);
				banner.descView.setTextSize(10);
			}
		}

	}
	
}
