/*
 * Hosts a WebView that shows either a plain ad URL or one of the local pages: offer wall, more
 * wall or task detail. For the local pages it registers JS bridge modules. Public methods build
 * the JSON those pages need and act on item positions. The lists built by buildOfferData and
 * buildMoreData are kept in fields, so selectOffer, openTaskDetail and openMoreItem only act after
 * the matching build call. currentAd links selection, task detail and launch, and is kept across
 * recreation. inWall and taskMode decide whether back returns to the wall or closes.
 */
package com.norladex.star.self;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norladex.star.R;
import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;
import com.norladex.star.self.module.MoreModule;
import com.norladex.star.self.module.OfferModule;
import com.norladex.star.self.module.TaskModule;
import com.norladex.star.utils.jsbridge.JSBridge;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdPolicy;
import app.ads.AdLog;
import app.ads.AdSelector;
import app.ads.AppConfig;
import app.ads.AppInitializer;
import app.ads.ChromeClient;
import app.ads.CoinRewarder;
import app.ads.ConfigItem;
import app.ads.DeviceInfo;
import app.ads.EventTracker;
import app.ads.HashUtil;
import app.ads.ImageLoader;
import app.ads.JsonUtils;
import app.ads.LocaleUtils;
import app.ads.PageClient;

public final class WebActivity extends Activity {
    /**
     * The offer being shown in task detail or launched; saved and restored under the key
     * "taskAdData".
     */
    public SelfAdData currentAd;
    /**
     * True only for ad_type "task": task detail then shows a random follow offer, and back closes
     * the activity.
     */
    public boolean taskMode;
    /**
     * Set when task detail data is built and cleared whenever a wall page loads.
     */
    public boolean inWall;

    private String adType;
    /**
     * Filled only by buildOfferData; the positions passed to selectOffer and openTaskDetail index
     * into it.
     */
    private List<SelfAdData> offerList;
    private List<SelfAdData> moreList;

    private WebView webView;
    private String adUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.norladex_web_activity);
        // Restores the selected ad so a task in progress keeps its data after the activity is
        // recreated.
        if(savedInstanceState != null) {
            SelfAdData taskData = (SelfAdData)savedInstanceState.getSerializable("taskAdData");
            if(taskData != null){
                this.currentAd = taskData;
            }
        }
        this.webView = findViewById(R.id.norladex_webView);

        WebSettings settings = this.webView.getSettings();
        // The local pages need JavaScript and DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        this.webView.setWebChromeClient(new ChromeClient(this));
        this.webView.setWebViewClient(new PageClient(this));

        this.adUrl = this.getIntent().getStringExtra("ad_url");
        // A non-empty ad_url means plain page mode: no bridge is registered and adType stays null,
        // so onResume loads nothing over it.
        if(!TextUtils.isEmpty(this.adUrl)){
        	this.webView.loadUrl(this.adUrl);
        	return;
        }
        
        this.adType = this.getIntent().getStringExtra("ad_type");
        // A missing ad_type falls back to the offer wall.
        this.adType = TextUtils.isEmpty(this.adType) ? "offer" : this.adType;
        switch (this.adType) {
            // Offer and more only register modules here; their wall page is loaded in onResume,
            // which runs after onCreate.
            case "offer":
                EventTracker.getInstance().track(null, AdType.TYPE_OFFER, "show", null);
                JSBridge.getConfig().setProtocol("OfferBridge").registerModule(TaskModule.class, OfferModule.class);
                break;
            case "task":
                this.taskMode = true;
                JSBridge.getConfig().setProtocol("OfferBridge").registerModule(TaskModule.class, OfferModule.class);
                // Task mode loads its page here because onResume has no case for "task".
                this.webView.loadUrl(this.localPageUrl("taskdetail.htm"));
                break;
            case "more":
                EventTracker.getInstance().track(null, AdType.TYPE_MORE, "show", null);
                JSBridge.getConfig().setProtocol("MoreBridge").registerModule(MoreModule.class);
                break;
            default:

                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.currentAd != null){
            outState.putSerializable("taskAdData",this.currentAd);
        }
    }

    public JSONObject buildOfferData() {
        // The offer task type comes from the intent, 0 when absent.
        this.offerList = AdSelector.getOffersByType(getIntent().getIntExtra("ad_task_type", 0));

        String offerTip = getString(R.string.norladex_offer_tip);
        String offerTipFree = getString(R.string.norladex_offer_tip_free);
        String offerTipEarn = getString(R.string.norladex_offer_tip_earn);
        String offerTipComplete = getString(R.string.norladex_offer_complete_action);
        String offerTipTitle = getString(R.string.norladex_offer_tip_title);
        String offerStart = getString(R.string.norladex_offer_start);

        int installCount = AdPolicy.getInstance().getTemplateCount("install");
        int followCount = AdPolicy.getInstance().getTemplateCount("follow");

        JSONObject root = new JSONObject();
        try {
            // showCoinAmounts decides the coin display: numeric coins plus the exchange rate per
            // offer, or the fixed start label and the tip title.
            if(!AppConfig.showCoinAmounts) {
                root.putOpt("offerTipTitle", offerTipTitle);
            }
            root.putOpt("offerCoins", AppConfig.coinName);
            root.putOpt("offerTip", offerTip);
            root.putOpt("offerTipFree", offerTipFree);
            root.putOpt("offerTipEarn", offerTipEarn);
            root.putOpt("offerTipComplete", offerTipComplete);

            root.putOpt("model", DeviceInfo.getModel());
            root.putOpt("osv", "Android " + DeviceInfo.getOsVersion());
            root.putOpt("lang", AppConfig.languageCode);

            root.putOpt("reg", LocaleUtils.getCountryCode());
            root.putOpt("dpi", DeviceInfo.getDpi(AppInitializer.appContext));
            root.putOpt("host", AppConfig.appKey);
            root.putOpt("utype", AppConfig.pubId);

            root.putOpt("template_install", installCount);
            root.putOpt("template_follow", followCount);

            // Each offer is serialized whole, then given "icon" and "coins" keys; if adding them
            // throws, the offer is still added with what it has.
            JSONArray offers = new JSONArray();
            for(SelfAdData adData: this.offerList){
                String tmp = JsonUtils.toJson(adData);
                JSONObject offerData = new JSONObject(tmp);
                try {
                    if(ImageLoader.getInstance().isCached(adData.iconurl)) {
                        String cacheKey = adData.iconurl.substring(adData.iconurl.lastIndexOf("/") == -1 ? 0 : adData.iconurl.lastIndexOf("/")+1);
                        String cachePath = "file:///"+AppConfig.storageDir+HashUtil.hash(cacheKey);
                        offerData.putOpt("icon", cachePath);
                    } else{
                        offerData.putOpt("icon", adData.iconurl);
                    }

                    // Sends the raw coins and the ratio separately, whereas buildCurrentTaskData
                    // sends the already multiplied amount.
                    if(AppConfig.showCoinAmounts) {
                        offerData.putOpt("coins", adData.coins);
                        offerData.putOpt("exchange", AppConfig.rewardRatio);
                    } else {
                        offerData.putOpt("coins", offerStart);
                    }
                } catch (JSONException ex){
                    AdLog.logError(ex);
                }
                offers.put(offerData);
            }
            root.putOpt("list", offers);
        } catch (JSONException ex) {
            AdLog.logError(ex);
        }
        return root;
    }

    public JSONObject buildMoreData(){
        this.moreList = AdSelector.getMoreAds();


        String defaultMoreTitle = getString(R.string.norladex_more_classic_apps);
        // Picks one of two button labels with equal chance on each call.
        String installTitle = new Random().nextInt(2) == 0 ? getString(R.string.norladex_play_now) : getString(R.string.norladex_start_now);
        String freeTip = getString(R.string.norladex_offer_tip_free);

        JSONObject root = new JSONObject();
        ConfigItem configItem = AdPolicy.getInstance().getConfigItem("more");
        // A non-empty title from the "more" config item overrides the default title.
        String moreTitle = configItem == null || TextUtils.isEmpty(configItem.title) ? defaultMoreTitle : configItem.title;

        try {
            root.putOpt("moreTitle", moreTitle);
            root.putOpt("installTitle", installTitle);
            root.putOpt("moreTipFree", freeTip);

            JSONArray items = new JSONArray();
            for (SelfAdData adData : this.moreList) {
                JSONObject itemJson = new JSONObject(JsonUtils.toJson(adData));
                try {
                    if(ImageLoader.getInstance().isCached(adData.iconurl)) {
                        String cacheKey = adData.iconurl.substring(adData.iconurl.lastIndexOf("/") == -1 ? 0 : adData.iconurl.lastIndexOf("/")+1);
                        String cachePath = "file://"+AppConfig.storageDir+HashUtil.hash(cacheKey);
                        itemJson.putOpt("icon", cachePath);
                    } else{
                        itemJson.putOpt("icon", adData.iconurl);
                    }
                } catch (JSONException ex){
                    AdLog.logError(ex);
                }
                items.put(itemJson);
            }
            root.putOpt("list", items);
        } catch (JSONException ex) {
            AdLog.logError(ex);
        }
        return root;
    }

    public void selectOffer(int position){
        // A position beyond the list, or a call before buildOfferData, does nothing.
        if(this.offerList != null && offerList.size() > position){
            this.currentAd = offerList.get(position);
            // res is set to the icon before tracking so the event reports that image.
            this.currentAd.res = this.currentAd.icon;
            EventTracker.getInstance().track(null, AdType.TYPE_OFFER, "show", this.currentAd);
            startCurrentTask();
        }
    }

    public void startCurrentTask() {
        if (this.currentAd != null) {
    		this.currentAd.res = this.currentAd.icon;
    		// Records when the task was launched.
    		this.currentAd.taskStartTime = System.currentTimeMillis();
    		EventTracker.getInstance().track(null, AdType.TYPE_OFFER, "click", this.currentAd);
            // Only "install" and "follow" are handled; any other task type gets the click tracked
            // and nothing else.
            if("install".equals(this.currentAd.tasktype)) {
                AdLog.logInfo("offer gotoMarket install");
                CoinRewarder.openAd(this, this.currentAd, AdType.TYPE_OFFER);
            }
            else if("follow".equals(this.currentAd.tasktype)){
                // A follow task pays its coins right away, without leaving the activity, once per
                // social id: only while the wall's rule still lists it, and it is recorded when paid.
                if(!AdSelector.filterByFrequency(Collections.singletonList(this.currentAd)).isEmpty()
                        && CoinRewarder.rewardCoins(this, this.currentAd, this.currentAd.coins)) {
                    AdSelector.saveSocialTask(this.currentAd);
                }
            }
        }
    }
    
    public void openMoreItem(int position){
    	// Ignored until buildMoreData has filled moreList or when the position is past its end.
    	if(this.moreList != null && this.moreList.size() > position){
    		SelfAdData adData = this.moreList.get(position);
    		adData.res = adData.icon;
    		EventTracker.getInstance().track(null, AdType.TYPE_MORE, "show", adData);
    		// Show and click are tracked together here because the item opens at once.
    		EventTracker.getInstance().track(null, AdType.TYPE_MORE, "click", adData);
    		CoinRewarder.openAd(this, adData, AdType.TYPE_MORE);
    	}
    }
    
    public void showOfferWall(){
    	webView.loadUrl(localPageUrl("offerwall.htm"));
    }

    /**
     * Only sets currentAd and loads the page; the show is tracked later in buildCurrentTaskData.
     */
    public void openTaskDetail(int position) {
        if(this.offerList != null && this.offerList.size() > position){
            this.currentAd = this.offerList.get(position);
            webView.loadUrl(localPageUrl("taskdetail.htm"));
        }
    }

    public JSONObject buildCurrentTaskData() {
        JSONObject root = new JSONObject();
        if(this.taskMode){
            // When no follow offer is available, the restored or previously selected currentAd is
            // kept.
            SelfAdData adData = AdSelector.randomFollowOffer();
            if(adData != null) {
                this.currentAd = adData;
            }
        }

        if (this.currentAd != null) {
            try {
                // Marks task detail as open so back returns to the wall.
                this.inWall = true;

                this.currentAd.res = this.currentAd.icon;
                EventTracker.getInstance().track(null, AdType.TYPE_OFFER, "show", this.currentAd);

                String offerTipEarn = getString(R.string.norladex_offer_tip_earn);
                String offerNext = getString(R.string.norladex_offer_next);

                root.putOpt("showTaskTitle", this.taskMode ? 1 : 0);

                if(AppConfig.showCoinAmounts) {
                    // The amount is coins times ratio truncated to an int, for example 10 coins at
                    // ratio 1.25 gives 12.5, shown as 12.
                    root.putOpt("offerTipEarn", offerTipEarn + " " + ((int) (this.currentAd.coins * AppConfig.rewardRatio)));
                    root.putOpt("offerCoins", AppConfig.coinName);
                }
                else {
                    root.putOpt("offerTipEarn", offerNext);
                    root.putOpt("offerCoins", "");
                }

                if(ImageLoader.getInstance().isCached(this.currentAd.iconurl)) {
                    String cacheKey = this.currentAd.iconurl.substring((this.currentAd.iconurl.lastIndexOf("/") == -1) ? 0 : 1 + this.currentAd.iconurl.lastIndexOf("/"));
                    String cachePath = "file://"+AppConfig.storageDir+HashUtil.hash(cacheKey);
                    root.putOpt("icon", cachePath);
                } else{
                    root.putOpt("icon", this.currentAd.iconurl);
                }

                // Offer-specific texts win over the general ad texts when non-empty, here and for
                // sdesc and title.
                if(!TextUtils.isEmpty(this.currentAd.offer_ldesc)) {
                    root.putOpt("ldesc", this.currentAd.offer_ldesc);
                } else {
                    root.putOpt("ldesc", this.currentAd.ldesc);
                }

                if(!TextUtils.isEmpty(this.currentAd.offer_sdesc)) {
                    root.putOpt("sdesc", this.currentAd.offer_sdesc);
                } else {
                    root.putOpt("sdesc", this.currentAd.sdesc);
                }

                if(!TextUtils.isEmpty(this.currentAd.offer_title)) {
                    root.putOpt("title", this.currentAd.offer_title);
                } else {
                    root.putOpt("title", this.currentAd.title);
                }
            } catch (JSONException ex) {
                AdLog.logError(ex);
            }
        }
        // Stays an empty object when there is no current ad.
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including a return from a launched ad, so the wall reloads and any
        // open task detail is replaced.
        if(this.adType != null){
            switch (this.adType) {
                case "offer":
                    this.inWall = false;
                    webView.loadUrl(localPageUrl("offerwall.htm"));
                    break;
                case "more":
                    this.inWall = false;
                    webView.loadUrl(localPageUrl("morewall.htm"));
                    break;
            }
        }
    }

    private String localPageUrl(String pageName){
        // Builds a file URL to the named page inside pagesDir.
        return "file:///" + AppConfig.pagesDir + File.separator + pageName;
    }

    @Override
    public void onBackPressed() {
        // From a task detail opened inside the offer wall, return to the wall instead of closing
        if (this.inWall && !this.taskMode) {
            this.webView.loadUrl(localPageUrl("offerwall.htm"));
            this.inWall = false;
        } else {
            super.onBackPressed();
        }
    }
}
