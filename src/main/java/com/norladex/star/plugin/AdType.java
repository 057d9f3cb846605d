/*
 * String keys for ad placement types (TYPE_) and for the screens where ads appear (PAGE_). Most
 * TYPE_ fields are not final and can be reassigned at runtime, while the PAGE_ fields are
 * constants. TYPE_GIFT and PAGE_GIFT share the value "gift", so a comparison by value cannot tell
 * them apart.
 */
package com.norladex.star.plugin;

public class AdType {
	 /**广告位类型*/
	public static String TYPE_OFFER = "offer"; // offer墙广告
	public static final String PAGE_MAIN = "main";// 主界面
	public static final String PAGE_LOADING = "loading";// loading界面
	public static final String PAGE_PASS = "pass";// 过关界面
	public static final String PAGE_FAIL = "failed";// 失败界面
	public static final String PAGE_PAUSE = "pause";// 暂停界面
	public static final String PAGE_SUCCESS = "success";// 成功界面
	public static final String PAGE_EXIT = "exit";// 退出界面
	public static final String PAGE_APPOUT = "appout";// app退出界面
	public static final String PAGE_SWITCHIN = "switchin";// 伪插界面
	public static final String PAGE_GIFT = "gift";// 礼包界面
	public static final String PAGE_HOME = "home";// 首页
	public static final String PAGE_OTHER = "other";// 其他界面
	public static String TYPE_DEFAULT = "default";// 通用
	public static final String TYPE_GIFT = "gift";// 礼包
	/**
	 * AdView reads this key when it asks AdPolicy for the banner refresh interval.
	 */
	public static String TYPE_BANNER = "banner"; // banner广告
	public static String TYPE_INTERSTITIAL = "interstitial"; // 插屏广告
	public static String TYPE_VIDEO = "video"; // 视频广告
	public static String TYPE_TASK = "task"; // 直接任务广告
	public static String TYPE_MORE = "more"; // 更多广告
	public static String TYPE_PUSH = "push"; // push广告
	public static String TYPE_AUTODOWN = "autodown"; // autodown广告
	public static String TYPE_ICON = "icon"; // icon广告
    public static String TYPE_NATIVE = "native"; // native广告
    public static String TYPE_SELFNATIVE = "selfnative"; // 自有的native广告
}
