/*
 * Wraps one self-served ad record and its placement for a native ad view. Callers attach the
 * record with setSelfAdData and fetch an image URL, which randomly picks an image of the requested
 * type and remembers it. loadImage then displays that image and tracks a "show". adClick tracks a
 * "click" and opens the ad. The image remembered by the last getImageUrl call is what adClick
 * reports as res, so it reflects the image actually picked.
 */
package com.norladex.star.self;

import android.content.Context;
import android.widget.ImageView;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.data.SelfImageInfo;
import com.norladex.star.plugin.AdType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.ads.AppConfig;
import app.ads.CoinRewarder;
import app.ads.EventTracker;
import app.ads.ImageLoader;

public class NativeAdData {
	private SelfAdData adData;
	private String placement;
	private SelfImageInfo image;

	public float getCoins() {
		// Scales the ad's base coins by the configured reward ratio, for example 10 coins at ratio
		// 1.5 gives 15.0.
		return adData.coins * AppConfig.rewardRatio;
	}
	
	public void adClick(Context context){
		EventTracker.getInstance().track(null, this.placement, "click", adData);
		if(adData != null && this.image != null){
			// Reports the relative imgurl of the last picked image, while loadImage reports the
			// full URL it was given.
			adData.res = this.image.imgurl;
		}
		CoinRewarder.openAd(context, adData, AdType.TYPE_NATIVE);
	}
	
	public void loadImage(ImageView imageView, String imageUrl){
		if(adData != null){
			adData.res = imageUrl;
		}
		EventTracker.getInstance().track(null, this.placement, "show", adData);
		ImageLoader.getInstance().display(imageUrl, imageView);
	}
	
	public String getImageUrl() {
		// Defaults to image type "l".
		return getImageUrl("l");
	}
	
	public String getImageUrl(String imageType) {
		// Each call picks afresh, so repeated calls may return different images and replace the
		// one adClick will report.
		this.image = pickImage(imageType);
		return this.image != null ? AppConfig.buildResourceUrl(AppConfig.serverDomain, this.image.imgurl) : null;
	}

	public String getTitle() {
		return adData != null ? adData.title : null;
	}

	public String getLDesc() {
		return adData != null ? adData.ldesc : null;
	}

	public String getSDesc() {
		return adData != null ? adData.sdesc : null;
	}

	public String getIconUrl() {
		return adData != null ? adData.iconurl : null;
	}
	
	public void setSelfAdData(SelfAdData adData, String placement) {
		this.adData = adData;
		this.placement = placement;
	}

	private SelfImageInfo pickImage(String imageType) {
		if (adData == null) {
			return null;
		}

		List<SelfImageInfo> pickedList = new ArrayList<>();

		if (adData.img != null && adData.img.size() > 0) {
			for (SelfImageInfo img : adData.img) {
				// imageType must not be null. Every matching image that is not cached gets a
				// preload, not only the one that is returned.
				if (imageType.equals(img.imgtype)) {
					String imageUrl = AppConfig.buildResourceUrl(AppConfig.serverDomain, img.imgurl);
					if(!ImageLoader.getInstance().isCached(imageUrl)){//图片不在缓存中
						ImageLoader.getInstance().preload(imageUrl);
					}
					pickedList.add(img);
				}
			}
		}

		if (pickedList.size() > 0) {
			// Picks uniformly among all images of the requested type; null when none match.
			int index = new Random().nextInt(pickedList.size());
			return pickedList.get(index);
		}
		else {
			return null;
		}
	}
}
