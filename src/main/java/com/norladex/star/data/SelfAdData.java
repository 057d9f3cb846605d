/*
 * A serializable record of one self-served ad, holding its texts, links, task fields and image
 * list. Each image picker builds a URL from AppConfig.serverDomain and the image's imgurl, then
 * asks ImageLoader whether it is cached. Most pickers collect only cached images and start a
 * preload for the rest, so a later call can find more choices. A uniformly random match is
 * returned, or null when the list is missing, empty or has no match.
 */
package com.norladex.star.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.ads.AppConfig;
import app.ads.ImageLoader;
import app.ads.MarketInfo;

public class SelfAdData implements Serializable {
	private static final long serialVersionUID = -2411396001395229608L;
	public String name;
	public String pkgname;
	public int duration;
	/**
	 * Defaults used when the parsed data gives no value: one coin and weight 1.
	 */
	public int coins = 1;
	public String icon;
	public String weburl;

	public Integer weight = 1;
	public String title;
	public String sdesc;
	public String ldesc;
	public List<SelfImageInfo> img;
	public String uri;
	public String res;

	public String condition;
	public String action;
	public String feature;

	public String socialid;
	public String tasktype;
	public long taskStartTime;
    public String iconurl;
    public MarketInfo market;

    public String pageid;
    public String page;
	
	public boolean isClick;
	public String pub_account;

	public String offer_title;
	public String offer_sdesc;
	public String offer_ldesc;
	
	public boolean isLoaded = false;

	/**
	 * True as soon as any one image is cached; false for a null or empty list. It gives the same
	 * result as isLoad.
	 */
	public boolean isLoadImages(){
		if(img == null || img.size() <= 0){
			return false;
		}else{
			for(SelfImageInfo info : img){
				String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, info.imgurl);
				if(ImageLoader.getInstance().isCached(url)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Keeps every image whose imgtype is not "p", including images with a null imgtype.
	 */
	private List<SelfImageInfo> getNonPortraitImages() {
		List<SelfImageInfo> result = new ArrayList<SelfImageInfo>();

		if (img == null || img.size() == 0) {
			return result;
		}
		for (SelfImageInfo imageInfo : img) {
			if (!"p".equals(imageInfo.imgtype)) {
				result.add(imageInfo);
			}
		}

		return result;
	}

	/**
	 * Does no cache check and no preload, so the chosen image may not be downloaded yet.
	 */
	public SelfImageInfo getRandomOutPortraitImage() {
		List<SelfImageInfo> selfImageInfoList = getNonPortraitImages();
		if (selfImageInfoList.size() == 0) return null;
		return selfImageInfoList.get(new Random().nextInt(selfImageInfoList.size()));
	}

	/* 根据type获取对应的图片 */
	public SelfImageInfo getRandomImageByType(String type) {
		List<SelfImageInfo> selfImageInfoList = new ArrayList<SelfImageInfo>();
		if (img != null&&img.size()>0) {
			for(SelfImageInfo info : img){
				if (type.equals(info.imgtype)) {
					String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, info.imgurl);
					if(ImageLoader.getInstance().isCached(url)) {
						selfImageInfoList.add(info);
					}else {
						ImageLoader.getInstance().preload(url);
					}
				}
			}
		}
		if(selfImageInfoList.size() > 0) {
			return selfImageInfoList.get(new Random().nextInt(selfImageInfoList.size()));
		}
		return null;
	}
	
	/**
	 * Considers images of every type, but only cached ones are eligible.
	 */
	public SelfImageInfo getRandomImage() { 
		List<SelfImageInfo> selfImageInfoList = new ArrayList<SelfImageInfo>();
		if(img != null&&img.size()>0){
			for(SelfImageInfo info : img){
				String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, info.imgurl);
				if(ImageLoader.getInstance().isCached(url)) {
					selfImageInfoList.add(info);
				}else {
					ImageLoader.getInstance().preload(url);
				}
			}
		}
		if(selfImageInfoList.size() > 0) {
			return selfImageInfoList.get(new Random().nextInt(selfImageInfoList.size()));
		}	
		return null;
	}
	
	public boolean isLoad() {
		if(img != null&&img.size()>0){
			for(SelfImageInfo info : img){
				String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, info.imgurl);
				if(ImageLoader.getInstance().isCached(url)) {
					return true;
				}
			}
		}
		return false;
	}
	/* 获取横屏图片 */
	public SelfImageInfo getLandscapeImage() {
		List<SelfImageInfo> selfImageInfoList = new ArrayList<SelfImageInfo>();
		if (img != null&&img.size()>0) {
			for(SelfImageInfo info : img){
				if("l".equals(info.imgtype)) { // 横屏
					String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, info.imgurl);
					if(ImageLoader.getInstance().isCached(url)) {
						selfImageInfoList.add(info);
					}else {
						ImageLoader.getInstance().preload(url);
					}
				}
			}
		}
		if(selfImageInfoList.size() > 0) {
			return selfImageInfoList.get(new Random().nextInt(selfImageInfoList.size()));
		}else {
			return null;
		}
	}

	/**
	 * Unlike getLandscapeImage, an uncached "l" image can be returned; the preload only starts its
	 * download.
	 */
	public SelfImageInfo getRandomImageByNative() {
		List<SelfImageInfo> selfImageInfoList = new ArrayList<SelfImageInfo>();

		if (img != null&&img.size()>0) {
			for(SelfImageInfo info : img){
				if("l".equals(info.imgtype)) { // 横屏
					String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, info.imgurl);
					if(!ImageLoader.getInstance().isCached(url)) {
						ImageLoader.getInstance().preload(url);
					}
					// added even when not cached yet
					selfImageInfoList.add(info);
				}
			}
		}

		if(selfImageInfoList.size() > 0) {
			return selfImageInfoList.get(new Random().nextInt(selfImageInfoList.size()));
		}
		return null;
	}

	/**
	 * Same selection as getRandomImage: images of any type, cached ones only, with an early null
	 * for a missing or empty list.
	 */
	public SelfImageInfo getRandomImageByExit() {
		List<SelfImageInfo> selfImageInfoList = new ArrayList<SelfImageInfo>();
		if(img == null|| img.size() <= 0){
			return null;
		}else{
			for(SelfImageInfo info : img){
				String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, info.imgurl);
				if(ImageLoader.getInstance().isCached(url)) {
					selfImageInfoList.add(info);
				}else {
					ImageLoader.getInstance().preload(url);
				}
			}
		}
		if(selfImageInfoList.size() > 0) {
			return selfImageInfoList.get(new Random().nextInt(selfImageInfoList.size()));
		}
		return null;
	}

    public String getIconUrl() {
        if(!TextUtils.isEmpty(icon)) {
            if((icon.indexOf("http://") == -1) && (icon.indexOf("https://") == -1)) {
                return AppConfig.buildResourceUrl(AppConfig.serverDomain, icon);
            }
            return icon;
        }
        return icon;
    }
	@Override
	public String toString() {
		return "[name]=" + name + " [pkgname]=" + pkgname;
	}
	
}
