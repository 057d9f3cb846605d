/*
 * Shows one Facebook native ad as a scaled banner. loadAd always passes the request to
 * FacebookNativeAdsLoader. The first allowed call also builds and loads this class's own NativeAd,
 * while later calls swap in an ad from the loader and reset adChoicesView. showBanner inflates a
 * fresh layout, fills it from the current nativeAd and installs it in bannerLayout; both
 * placeBanner overloads call showBanner first and then scale and shift the views. ready is raised
 * by onAdLoaded or by a swap and cleared by getBannerView, and the ad listener also writes the
 * loader's loading and loaded flags.
 */
package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.norladex.star.R;
import com.norladex.star.plugin.AdSize;
import com.norladex.star.plugin.AdType;

/**
 * Singleton native banner for the "facebook" platform. One NativeAd is created on the first
 * successful loadAd; later loads take FacebookNativeAdsLoader's next ad. showBanner rebuilds the
 * view around the current ad.
 */
public final class FacebookNativeAd extends BannerAdBase{

	/**
	 * Eager singleton; every caller shares the same nativeAd, views and flags.
	 */
	private static FacebookNativeAd instance = new FacebookNativeAd();

	private FacebookNativeAd() {
	}

	public static BannerAdBase getInstance() {
		return instance;
	}

	/**
	 * Inflated anew by each showBanner call; placeBanner scales this view rather than
	 * bannerLayout.
	 */
	private ViewGroup nativeAdView;
	private NativeAd nativeAd;
	/**
	 * Built lazily in showBanner for the current nativeAd and nulled when loadAd swaps ads, so
	 * each ad gets its own AdChoices view.
	 */
	private AdChoicesView adChoicesView;
	private LinearLayout adTagContainer;
	private RelativeLayout adContainer;
	private RelativeLayout adChoicesContainer;
	@Override
	public void loadAd(AdCandidate adData){
		super.loadAd(adData);
		// Below API 15 nothing is created, so nativeAd stays null and showBanner returns early.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)return;
		//把广告数据和监听器交给FacebookNativeAdsLoader加载
		FacebookNativeAdsLoader.getInstance().load(adData,listener);
		//已经初始化的情况下，不能重复初始化，改为取FacebookNativeAdsLoader的下一条广告
		if(initialized){
			// nextAd may return null when the loader has nothing cached; the current ad and the
			// ready flag then stay as they are.
			NativeAd next = FacebookNativeAdsLoader.getInstance().nextAd();
			// ready is raised at once, without waiting for a load callback, and the swapped-in ad
			// gets a fresh listener so its clicks reach this class.
			if(next != null){nativeAd = next;nativeAd.setAdListener(createAdListener());adChoicesView = null;ready = true;}
			return;
		}
		// Reached only while no NativeAd has been set up yet.
		if(adData == null){
			listener.onAdError(new AdCandidate(getPlatformName(),AdType.TYPE_NATIVE),"addata is null!",null);return;
		}
		if(!canLoad())return;
		try{
			// The test device is registered before the NativeAd is created, so it is in place
			// before the first request.
			if(!TextUtils.isEmpty(AppConfig.facebookTestDevice)){
				AdSettings.addTestDevice(AppConfig.facebookTestDevice);
			}
			// initialized is set before nativeAd.loadAd(), so an exception thrown by loadAd()
			// still blocks any later attempt here (later loads only take the loader's next ad). Only a
			// throw from the constructor or setAdListener leaves it false.
			nativeAd = new NativeAd(AppInitializer.appContext, adData.adId);
			//把监听器设置给Native Banner Ad
			nativeAd.setAdListener(createAdListener());
			//设置为非重复初始化
			initialized = true;
			nativeAd.loadAd();
		}catch(Exception e){
			listener.onAdError(adData, "init facebook native ads manager error!", e);
		}
	}

	@Override
	public void showBanner(String page) {
		try {
			// placeBanner calls pass null here, which overwrites any page set earlier.
			adData.page = page;
			// Without an ad (nothing loaded yet, or API below 15) the banner currently in
			// bannerLayout is left untouched.
			if(nativeAd==null){
				return;
			}

			//获得布局器
			LayoutInflater inflater = (LayoutInflater) AppInitializer.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//加载Facebook Ad布局
			nativeAdView = (ViewGroup)inflater.inflate(R.layout.norladex_native_2,null);
			// The view keeps the unscaled banner size here. The placeBanner methods scale it
			// afterwards.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.bannerWidth,bannerHeight);
			//居中显示
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Inflating with a null parent drops the root's XML layout params, so explicit params
			// are set here.
			nativeAdView.setLayoutParams(layoutParams);
			// adChoicesView is built once per nativeAd and reused on its later shows. If
			// creation throws, the error is reported and the ad is still bound without it.
			if (adChoicesView == null) {
				try {
					adChoicesView = new AdChoicesView(AppInitializer.appContext, nativeAd, true);
				} catch (Exception e) {
					listener.onAdError(adData, "add adChoicesView error!", e);
				}
			}
			// adContainer is the view later registered for interaction; adChoicesContainer and
			// adTagContainer are filled below.
			adContainer = nativeAdView.findViewById(R.id.norladex_adLayout);
			//添加标签
			adChoicesContainer = nativeAdView.findViewById(R.id.norladex_adChoicesLayout);
			adTagContainer = nativeAdView.findViewById(R.id.norladex_adTagLayout);

			if (adChoicesView != null) {
				// A reused AdChoicesView is still attached to the previously inflated layout, and
				// Android rejects adding a view that already has a parent, so it is detached
				// first.
				if(adChoicesView.getParent() != null){
					((ViewGroup)adChoicesView.getParent()).removeView(adChoicesView);
				}
				// 52 dp wide, converted to pixels by the screen density, e.g. 104 px at density 2.
				RelativeLayout.LayoutParams lpR = new RelativeLayout.LayoutParams((int)(52 * AdSize.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpR.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adChoicesContainer.addView(adChoicesView,lpR);
			}

			ImageView nativeAdIcon = nativeAdView.findViewById(R.id.norladex_nativeAdIcon);
			TextView nativeAdTitle = nativeAdView.findViewById(R.id.norladex_nativeAdTitle);
			TextView nativeAdDesc = nativeAdView.findViewById(R.id.norladex_nativeAdDesc);
			ImageView nativeAdMedia = nativeAdView.findViewById(R.id.norladex_nativeAdMedia);
			TextView	nativeAdCallToAction = nativeAdView.findViewById(R.id.norladex_nativeAdCallToAction);

			String cta = nativeAd.getAdCallToAction();
			String title = nativeAd.getAdTitle();
			String subtitle = nativeAd.getAdSubtitle();
			final NativeAd.Image adIcon = nativeAd.getAdIcon();
			NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

			// A null call to action, title or subtitle shows as empty text.
			nativeAdCallToAction.setText(cta);
			nativeAdTitle.setText(title);
			nativeAdDesc.setText(subtitle);

			//添加Ad标签
			TextView adTag = new TextView(AdManager.activity);
			adTag.setTextSize(12);
			adTag.setText(R.string.norladex_adTag);
			// Returning false leaves the touch unconsumed, here and on the call-to-action button,
			// so normal click handling still runs.
			adTag.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			nativeAdCallToAction.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			adTagContainer.addView(adTag);
			NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
			NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdMedia);
			// Any earlier banner view is removed first, so bannerLayout holds only the current ad.
			if(bannerLayout != null && nativeAdView != null){
				bannerLayout.removeAllViews();
				bannerLayout.addView(nativeAdView);
			}
			if (bannerLayout != null) {
				// Registering adContainer makes it the ad's clickable area; clicks come back
				// through onAdClicked in createAdListener.
				nativeAd.registerViewForInteraction(adContainer);
			}
			bannerLayout.setBackgroundColor(Color.TRANSPARENT);
		}catch(Exception e){
			// A failure while binding is reported once and leaves the banner in whatever state it
			// reached.
			listener.onAdError(adData, "bindView error!", e);
		}
	}

	/**
	 * Fits the banner into width by height pixels keeping its aspect ratio, and in landscape
	 * shifts it down. The ad is rebound first, so nativeAdView is the view just inflated.
	 */
	@Override
	public void placeBanner(int width,int height){
		showBanner(null);
		//-1 表示使用屏幕宽度
		if(width == -1){
			width = AdSize.getWidthPixels();
		}
		//-1 表示使用屏幕高度
		if(height == -1){
			height = AdSize.getHeightPixels();
		}

		//如果高度超过屏幕的最大高度，重置为最大高度
		if (height > AdSize.getHeightPixels()) {
			height = AdSize.getHeightPixels();
		}
		//如果宽度超过屏幕的最大宽度，重置为最大宽度
		if (width > AdSize.getWidthPixels()) {
			width = AdSize.getWidthPixels();
		}

		// The layout params are changed in place and start at the unscaled size; they are enlarged
		// below only when scaling up.
		ViewGroup.LayoutParams lp = bannerLayout.getLayoutParams();
		lp.width = bannerWidth;
		lp.height = this.bannerHeight;

		float scaleX;
		float scaleY;
		//决定放大的方向，总是按固定比例放大
		if(bannerWidth * 1.0f / (this.bannerHeight * 1.0f)<( width * 1.0f) / ( height * 1.0f)){
			scaleY = height * 1.0f / ( this.bannerHeight * 1.0f);
			scaleX = scaleY;
		}else{
			scaleX = width*1.0f/(bannerWidth * 1.0f);
			scaleY = scaleX;
		}

		ViewTransforms.setScaleX(nativeAdView,scaleX);
		ViewTransforms.setScaleY(nativeAdView, scaleX);

		// bannerLayout's own scale, X translation and rotation are reset so transforms from
		// earlier placements do not add up.
		ViewTransforms.setScaleX(this.bannerLayout, 1);
		ViewTransforms.setScaleY(this.bannerLayout, 1);

		// Integer division happens before the float conversion: height 200 gives 22/2 = 11. Scaled
		// down by 0.5 with bannerHeight 50, (25 - 50)/2 = -12.5 is added, giving -1.5.
		float trY = (height/9) / 2;
		//缩小的时候，需要offset长和宽的差值，才能居中
		if(scaleX < 1){
			trY  = trY +((this.bannerHeight * scaleX - this.bannerHeight)/2);
		}
		// In portrait the banner gets no vertical offset.
		if(AppInitializer.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			trY = 0;
		}

		ViewTransforms.setTranslationX(this.bannerLayout, 0);
		ViewTransforms.setTranslationY(this.bannerLayout, trY);

		ViewTransforms.setRotation(this.bannerLayout, 0);

		//当缩放尺寸大于1的时候，重置层的尺寸，用于在父层中占用充足的空间
		if(scaleX>1){
			ViewGroup.LayoutParams lp2 = bannerLayout.getLayoutParams();
			lp2.width = (int)(bannerWidth*scaleX);
			lp2.height = (int)(this.bannerHeight*scaleX);
		}
	}

	/**
	 * Same fitting as placeBanner(width, height), but in landscape the banner is centred between
	 * the status bar and the bottom bar and scoreView and plusViews are shifted to match; in
	 * portrait nothing is offset.
	 */
	@Override
	public void placeBanner(
			int width,
			int height,
			int statusBarHeight,
			int bottomBarHeight,
			TextView scoreView,
			ViewGroup plusViews
	) {
		showBanner(null);
		//-1 表示使用屏幕宽度
		if(width == -1){
			width = AdSize.getWidthPixels();
		}
		//-1 表示使用屏幕高度
		if(height == -1){
			height = AdSize.getHeightPixels();
		}

		if (height > AdSize.getHeightPixels()) {
			height = AdSize.getHeightPixels();
		}
		if (width > AdSize.getWidthPixels()) {
			width = AdSize.getWidthPixels();
		}

		ViewGroup.LayoutParams lp = bannerLayout.getLayoutParams();
		lp.width = bannerWidth;
		lp.height = this.bannerHeight;

		float scaleX;
		float scaleY;
		//决定放大的方向，总是按固定比例放大
		if(bannerWidth * 1.0f / (this.bannerHeight * 1.0f)<( width * 1.0f) / ( height * 1.0f)){
			scaleY = height * 1.0f / ( this.bannerHeight * 1.0f);
			scaleX = scaleY;
		}else{
			scaleX = width*1.0f/(bannerWidth * 1.0f);
			scaleY = scaleX;
		}

		ViewTransforms.setScaleX(nativeAdView, scaleX);
		ViewTransforms.setScaleY(nativeAdView, scaleX);

		float trY = 0;
		if(AppInitializer.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

		}else if(AppInitializer.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			//如果有虚拟按键，则banner的垂直居中位置，是在顶部和分数上方之间居中，需要考虑虚拟按键高度
			if(SettingsConfig.hasNavigationBar()){
				// The navigation bar height is added back to the screen height. scoreOffsetY is
				// half the banner's offset: screen 1080 + nav 120 - bottom 100 - status 60 gives
				// 520, minus 50*2/2 = 470, so the score moves down 235 px and plusViews up 70.5
				// px.
				int scoreOffsetY = (int) (((AdSize.getHeightPixels()+AdSize.getNavigationBarHeight()-bottomBarHeight-statusBarHeight)/2-this.bannerHeight*scaleX/2)/2);
				ViewTransforms.setTranslationY(scoreView, scoreOffsetY);
				ViewTransforms.setTranslationY(plusViews, -0.3f * scoreOffsetY);
				trY = (AdSize.getHeightPixels()+AdSize.getNavigationBarHeight()-bottomBarHeight-statusBarHeight)/2-this.bannerHeight*scaleX/2;
			}else{
				// Example: (1080 - 100 - 60)/2 = 460 by integer division, minus 50 for a banner
				// 100 px tall after scaling, gives 410.
				trY = (AdSize.getHeightPixels()-bottomBarHeight-statusBarHeight)/2-this.bannerHeight*scaleX/2;
			}

		}

		ViewTransforms.setTranslationX(this.bannerLayout, 0);
		ViewTransforms.setTranslationY(this.bannerLayout, trY);

		ViewTransforms.setRotation(this.bannerLayout, 0);

		//当缩放尺寸大于1的时候，重置层的尺寸，用于在父层中占用充足的空间
		if(scaleX>1){
			ViewGroup.LayoutParams lp2 = bannerLayout.getLayoutParams();
			lp2.width = (int)(bannerWidth*scaleX);
			lp2.height = (int)(this.bannerHeight*scaleX);
		}
	}

	/**
	 * Each NativeAd gets its own listener instance. Both load callbacks mark the shared loader as
	 * loaded and not loading, so a result for this class's ad also sets the loader's guard.
	 */
	private AdListener createAdListener() {
		return new AdListener(){
			@Override
			public void onError(Ad ad, AdError adError) {
				FacebookNativeAdsLoader.getInstance().loaded = true;
				FacebookNativeAdsLoader.getInstance().loading = false;
				if(adError != null)
					listener.onAdError(new AdCandidate(getPlatformName(),AdType.TYPE_NATIVE),adError.getErrorMessage(), null);
				else
					listener.onAdError(new AdCandidate(getPlatformName(),AdType.TYPE_NATIVE),"load banner ad error!",null);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				FacebookNativeAdsLoader.getInstance().loaded = true;
				FacebookNativeAdsLoader.getInstance().loading = false;
				ready = true;
				// Init, start-load and success are reported together only on a successful load,
				// all with the current adData.
				listener.onAdInit(adData, adData.adId);
				listener.onAdStartLoad(adData);
				listener.onAdLoadSucceeded(adData);
			}

			@Override
			public void onAdClicked(Ad ad) {
				listener.onAdClicked(adData);
			}
		};
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public String getPlatformName() {
		return "facebook";
	}


	@Override
	public View getBannerView() {
		// Fetching the view consumes readiness: isReady stays false until a new ad loads or loadAd
		// swaps one in.
		ready = false;
		return bannerLayout;
	}
}
