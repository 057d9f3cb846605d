/*
 * Drives banner, interstitial, gift, video, native and exit placements through their public entry
 * points under Robolectric, checking outcomes through view state and through ShadowLog entries
 * under AdLog.TAG. setUp initialises the application, turns on debug logging, resets the
 * singletons with freshProcess and binds a fresh activity. Each test then writes its config with
 * apply, which saves a whole server answer and reloads it through ConfigLoader.initFromCache.
 * Loads and shows are posted to the main looper, so a check follows idle, idleUntil or idleFor.
 * Later tests check the pick, delay, gift-ratio and level/gap rules directly on AdStrategyManager,
 * DelayConfig and InterstitialAdManager.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norladex.star.R;
import com.norladex.star.ads.canvas.view.AdView;
import com.norladex.star.ads.listener.ExitListener;
import com.norladex.star.plugin.AbstractApplication;
import com.norladex.star.plugin.AdType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Banner, interstitial, gift, video, native and exit placements from their entry points, with
 * the ad SDK stand-ins, then the pick, delay and level/gap rules they rest on. Config is the
 * server's cfg answer put into PreferenceStore and applied by ConfigLoader.initFromCache. Shows,
 * completions and closes are read from the events the library-wide listener logs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementJobsTest {

    // Network ids: adcolony ids are "<app>_<zone>".
    static final String IDS = "'id':{'banner':{'heyzap':'default:hz_b','adcolony':'default:app1_zb'},"
            + "'interstitial':{'heyzap':'default:hz_i','adcolony':'default:app1_zi'},"
            + "'native':{'facebook':'default:fb_n'},'video':{'facebook':'default:fb_v'}}";

    /**
     * Controller of the activity each test runs in. tearDown moves it through pause, stop and
     * destroy.
     */
    ActivityController<Activity> controller;
    Activity activity;

    @Before
    public void setUp() {
        AbstractApplication.init(RuntimeEnvironment.getApplication());
        // Every test has debug logging on, since events() counts entries in the log.
        AdLog.setDebug(true);
        freshProcess();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        AdManager.setActivity(activity);
        // Placements count as blocked without network, so the flag is set by hand rather than left
        // to the network timer.
        AppConfig.networkConnected = true;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    // Singletons keep their state across tests in one sandbox; start each test as a new process would.
    static void freshProcess() {
        AdStrategyManager s = AdStrategyManager.getInstance();
        // Strategies, candidates, the delay config, show counts and gift limits are cleared, so
        // picks and limits start from zero.
        s.strategies.clear();
        s.adCandidates.clear();
        s.delayConfig = null;
        s.showCount = 0;
        s.interstitialLimit = 0;
        s.videoLimit = 0;
        s.videoRatio = null;
        // The interstitial gap and the home-show flag start empty, so no earlier show holds back
        // the first one.
        InterstitialAdManager.lastShowTime = 0;
        InterstitialAdManager.homeShown = false;
        // Load flags of the interstitial and native singletons are cleared, so a test's first call
        // starts a load instead of finding an ad already ready.
        HeyzapInterstitial hz = (HeyzapInterstitial) HeyzapInterstitial.getInstance();
        hz.ready = false;
        hz.loading = false;
        BannerAdBase fb = FacebookNativeAd.getInstance();
        fb.initialized = false;
        fb.ready = false;
        FacebookNativeAdsLoader.getInstance().loaded = false;
        FacebookNativeAdsLoader.getInstance().loading = false;
    }

    // The server's answer with this cfg ('strategy' entries plus other cfg keys), applied as at start.
    static void apply(String strategy, String extra) {
        // Every cfg has mode 1, a self rule with switch 0 and the network ids. The strategy
        // entries are wrapped in their own object, and any extra keys follow.
        String cfg = "{'mode':1,'self':[{'condition':'','switch':0}]," + IDS + ",'strategy':{" + strategy + "}"
                + (extra.isEmpty() ? "" : "," + extra) + "}";
        // Single quotes become double quotes only after the text is put together, so the strings
        // above need no escapes. campaign stays empty.
        PreferenceStore.getInstance().saveLastAppData(("{'version':'1','cfg':" + cfg + ",'campaign':{}}").replace('\'', '"'));
        // Applies the saved answer at once, as happens at app start.
        ConfigLoader.initFromCache();
    }

    static void idle() {
        // Runs all main-looper work that is due now without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs posted work (also work posted from other threads) until done, for up to ms real time.
    static boolean idleUntil(long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            idle();
            // done is checked after each idle, so work posted from other threads is picked up on
            // the next round. A timeout returns false instead of failing.
            if (done.call()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    // Events the library-wide listener logged, e.g. ("heyzap interstitial", ": show").
    static int events(String prefix, String suffix) {
        int n = 0;
        // Counts are cumulative over a test, because the log keeps every earlier entry.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdLog.TAG)) {
            if (item.msg.startsWith(prefix) && item.msg.endsWith(suffix)) n++;
        }
        return n;
    }

    /**
     * Counts ": show" events for a "<network> <type>" prefix.
     */
    static int shows(String nameType) {
        return events(nameType, ": show");
    }

    @Test
    public void bannerAppearsInAdViewAndRotates() throws Exception {
        // the order makes the first load and its refresh fetch one banner of each network
        apply("'banner':{'base':[{'condition':'','weight':'heyzap:1,adcolony:1','order':'heyzap,adcolony'}]}", "'refresh':{'banner':30}");
        // The AdView is placed inside the content view, as it would be in a layout.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final AdView adView = new AdView(activity);
        root.addView(adView);
        // Robolectric keeps the window GONE; tell the view its window shows, as Android does
        adView.dispatchWindowVisibilityChanged(View.VISIBLE);
        try {
            // the timer's first refresh, 5 s after the view became visible, shows one of them
            assertTrue("banner shown by the timer", idleUntil(8000, () -> adView.getChildCount() == 1));
            View first = adView.getChildAt(0);
            // The child is the current banner object's own view.
            assertSame(AdView.getBanner(adView).getBannerView(), first);

            // later refreshes turn to the other network's banner
            for (int i = 0; i < 50 && adView.getChildAt(0) == first; i++) {
                adView.loadNextAd();
                idle();
            }
            assertEquals(1, adView.getChildCount());
            assertNotSame(first, adView.getChildAt(0));
            assertTrue(shows("heyzap banner") >= 1);
            assertTrue(shows("adcolony banner") >= 1);

            // control blocks banners: the slot is emptied
            apply("'banner':{'base':[{'condition':'','weight':'heyzap:1,adcolony:1'}]}",
                    "'ctrl':{'rules':[{'condition':'type=banner','switch':1}]}");
            adView.loadNextAd();
            idle();
            assertEquals(0, adView.getChildCount());
        } finally {
            // stops the refresh timer
            adView.dispatchWindowVisibilityChanged(View.GONE);
        }
    }

    @Test
    public void showPageShowsInterstitialWithLevelGapAndDelay() {
        // "heyzap" is the default pick and "adcolony" the pick for page ac at priority 2. The
        // delay rule draws 0|1 and waits exactly 500 ms. Level 2 with a 60 s interstitial gap.
        apply("'interstitial':{'base':[{'condition':'','weight':'heyzap:1'},{'condition':'page=ac','priority':2,'weight':'adcolony:1'}],"
                + "'delay':[{'condition':'','posweight':'default:0|1','delaytime':'default:500-500','delaytype':'default:2'}]}",
                "'level':{'lv':2},'gap':{'interstitial':60}");
        InterstitialAdManager m = InterstitialAdManager.getInstance();

        // the first call picks heyzap and starts its load; the next one shows it
        m.showPage("lv", 0);
        idle();
        // Nothing is ready after the first call, so no show has happened yet.
        assertEquals(0, shows("heyzap interstitial"));
        m.showPage("lv", 0);
        idle();
        assertEquals(1, shows("heyzap interstitial"));

        // within the 60 s gap (a second after that show), level 2 skips the next call
        InterstitialAdManager.lastShowTime -= 1000;
        m.showPage("lv", 0);
        idle();
        assertEquals(1, shows("heyzap interstitial"));

        // the page rule of "ac" picks adcolony
        m.showPage("ac", 0);
        idle();
        // For ac too, the first call only loads and the second shows.
        m.showPage("ac", 0);
        idle();
        assertEquals(1, shows("adcolony interstitial"));

        // step 1 fails its draw (0|1), so step 2 shows after the configured 500 ms
        m.showWithGapAndDelay(false, 1, 0, "dl", 0);
        idle();
        m.showWithGapAndDelay(false, 2, 0, "dl", 0);
        idle();
        // Still a single show right after step 2, because the show waits out the delay.
        assertEquals(1, shows("heyzap interstitial"));
        // idleFor moves the looper clock forward by the 500 ms that the 500-500 range always
        // gives, which runs the delayed show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, shows("heyzap interstitial"));
        // a passing draw (1|0) shows at step 1, and step 2 then shows nothing
        apply("'interstitial':{'base':[{'condition':'','weight':'heyzap:1'}],"
                + "'delay':[{'condition':'','posweight':'default:1|0','delaytime':'default:500-500','delaytype':'default:2'}]}", "");
        m.showWithGapAndDelay(false, 1, 0, "dl", 0);
        idle();
        assertEquals(3, shows("heyzap interstitial"));
        m.showWithGapAndDelay(false, 2, 0, "dl", 0);
        // A full second passes with no further show, because step 1's show ended the sequence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, shows("heyzap interstitial"));

        // a home show is remembered for 8 s
        m.showPage("home", 0);
        idle();
        assertTrue(InterstitialAdManager.homeShown);
        // Moving the clock 8 s forward runs the posted reset of homeShown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(InterstitialAdManager.homeShown);

        // a fetch that the SDK reports failed does not stop the next load from fetching
        HeyzapInterstitial hz = (HeyzapInterstitial) HeyzapInterstitial.getInstance();
        hz.loadAd(hz.adData);
        // The status listener reports a failed fetch, the way the SDK's callback would.
        new HeyzapInterstitialStatusListener(hz).onFailedToFetch(AdType.TYPE_INTERSTITIAL);
        // Start-load events are counted before the retry. One more afterwards shows the failed
        // fetch did not leave the ad marked as loading.
        int loads = events("heyzap interstitial", ": start load");
        hz.loadAd(hz.adData);
        assertEquals(loads + 1, events("heyzap interstitial", ": start load"));
        idle();
    }

    @Test
    public void destroyingAnOldActivityLeavesTheCurrentActivitysAds() {
        apply("'banner':{'base':[{'condition':'','weight':'adcolony:1'}]},'interstitial':{'base':[{'condition':'','weight':'adcolony:1'}]}", "");
        // Two banner platforms and one interstitial platform. The first two are loaded as banners
        // and the third as an interstitial, with their ids taken from ids.
        AdPlatformBase[] platforms = {HeyzapBanner.getInstance(), AdColonyBannerManager.getInstance(), AdColonyInterstitialManager.getInstance()};
        String[] ids = {"hz_b", "app1_zb", "app1_zi"};
        Activity old = activity;
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        // Each platform loads once for the old activity and once for the current one, so it holds
        // an ad tied to each.
        for (Activity a : new Activity[]{old, current}) {
            AdManager.setActivity(a);
            for (int i = 0; i < platforms.length; i++) {
                AdCandidate ad = new AdCandidate(platforms[i].getPlatformName(), i < 2 ? AdType.TYPE_BANNER : AdType.TYPE_INTERSTITIAL);
                ad.adId = ids[i];
                platforms[i].loadAd(ad);
            }
            idle();
        }
        // These views come from the last loads, the ones made for the current activity.
        View[] views = {((BannerAd) platforms[0]).getBannerView(), ((BannerAd) platforms[1]).getBannerView()};
        assertTrue(platforms[2].isReady());

        // the old activity is destroyed while none is current, then while the new one is
        AdManager.activity = null;
        platforms[2].onActivityDestroyed(old);
        AdManager.setActivity(current);
        platforms[0].onActivityDestroyed(old);
        platforms[1].onActivityDestroyed(old);
        // Banner views looked up under the current activity are unchanged after the old activity's
        // destroy callbacks.
        assertSame(views[0], ((BannerAd) platforms[0]).getBannerView());
        assertSame(views[1], ((BannerAd) platforms[1]).getBannerView());
        assertTrue(platforms[2].isReady());
        // and only its own ads are gone
        AdManager.setActivity(old);
        assertNull(((BannerAd) platforms[0]).getBannerView());
        assertFalse(platforms[2].isReady());
    }

    @Test
    public void giftPicksInterstitialByLimitThenVideoByRatio() {
        // The first gift goes to an interstitial ("before":"interstitial:1"). After that, the
        // "video" ratio 1:-1 decides.
        apply("'interstitial':{'base':[{'condition':'','weight':'heyzap:1'}],'gift':[{'condition':'','before':'interstitial:1','video':'1:-1'}]},"
                + "'video':{'base':[{'condition':'','weight':'facebook:1'}]}", "");
        GiftAdChecker gift = GiftAdChecker.getInstance();
        // asking starts the loads
        assertFalse(GiftAdChecker.hasGift("g"));
        // The loads finish on the looper, so the second ask finds an ad ready.
        idle();
        assertTrue(GiftAdChecker.hasGift("g"));

        // the interstitial limit (1) comes first
        gift.showGift("g");
        idle();
        assertEquals(1, shows("heyzap interstitial"));
        assertEquals(0, shows("facebook video"));
        // then the ratio "1:-1" gives video only
        gift.showGift("g");
        idle();
        assertEquals(1, shows("heyzap interstitial"));
        assertEquals(1, shows("facebook video"));
        // showCount counts gift shows of both types, one interstitial and one video.
        assertEquals(2, AdStrategyManager.getInstance().showCount);
    }

    @Test
    public void videoLoadsShowsAndCompletes() {
        apply("'video':{'base':[{'condition':'','weight':'facebook:1'}]}", "");
        VideoAdManager video = VideoAdManager.getInstance();
        // The first ask finds nothing ready and starts a load.
        assertFalse(video.isVideoReady("v"));
        idle();
        assertTrue(video.isVideoReady("v"));

        // loadVideo posts the show, so none happens until the looper runs.
        video.loadVideo("v");
        assertEquals(0, shows("facebook video"));
        idle();
        assertEquals(1, shows("facebook video"));
        // The callbacks play the video to its end, giving exactly one finished event and one
        // closed event.
        assertEquals(1, events("facebook video", ": finished"));
        assertEquals(1, events("facebook video", ": closed"));
        // a played video is used up; asking again loads the next one
        assertFalse(video.isVideoReady("v"));
        idle();
        assertTrue(video.isVideoReady("v"));
    }

    @Test
    public void nativeShownInOverlayHiddenAndClosed() {
        apply("'native':{'base':[{'condition':'','weight':'facebook:1'}]}", "'refresh':{'native':60}");
        NativeAdManager natives = NativeAdManager.getInstance();
        // Prepares the overlay that showNative places the view in. After the show, the view's
        // parent sits directly in the activity's decor view.
        NativeAdManager.addLayout(activity);
        // the first call starts the load, the second places the loaded native
        natives.showNative(activity, -1, -1, -1, -1, "n8");
        idle();
        natives.showNative(activity, -1, -1, -1, -1, "n8");
        // bannerLayout is the same view object across shows, which the later parent checks rely
        // on.
        View view = FacebookNativeAd.getInstance().bannerLayout;
        ViewGroup overlay = (ViewGroup) view.getParent();
        assertNotNull(overlay);
        assertSame(activity.getWindow().getDecorView(), overlay.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        // The title text carries the ad id fb_n that IDS maps to native.
        assertEquals("Ad fb_n", ((TextView) view.findViewById(R.id.norladex_nativeAdTitle)).getText().toString());
        // AdPolicy tracks whether a native is on screen, and closing clears it.
        assertTrue(AdPolicy.getInstance().nativeShown);

        natives.hideNative();
        // hideNative posts its change, so the visibility is read only after idle. setNativeVisible
        // below takes effect at once.
        idle();
        assertEquals(View.GONE, view.getVisibility());
        natives.setNativeVisible();
        assertEquals(View.VISIBLE, view.getVisibility());

        // Closing detaches the view and clears the shown flag. removeLayout then takes the overlay
        // out of the decor view.
        natives.onNativeClose();
        assertNull(view.getParent());
        assertFalse(AdPolicy.getInstance().nativeShown);
        NativeAdManager.removeLayout(activity);
        assertNull(overlay.getParent());

        // a host's own frame: the posted task places the next native in it
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // postLayoutShow only posts the placement, so the view lands in the frame once the looper
        // runs.
        NativeAdManager.postLayoutShow(frame, -1, "n8");
        idle();
        assertSame(frame, view.getParent());
    }

    @Test
    public void refreshInMode1PlacesTheNextNative() {
        apply("'native':{'base':[{'condition':'','weight':'facebook:1'}]}", "'refresh':{'native':60}");
        NativeAdManager natives = NativeAdManager.getInstance();
        NativeAdManager.addLayout(activity);
        natives.showNative(activity, 600, 400, 0, 0, "n8");
        idle();
        natives.showNative(activity, 600, 400, 0, 0, "n8");
        assertEquals(1, events("facebook native", ": native show"));
        View view = FacebookNativeAd.getInstance().bannerLayout;
        ViewGroup overlay = (ViewGroup) view.getParent();
        // The description text of the first ad, kept to compare with the one the refresh binds.
        String first = desc(view);
        float scale = view.getScaleX();
        // mode 1: 60 s on, the next native takes the shown one's place, in the same area and scale
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // A second show event after 60 s. The same view object is placed back into the same
        // overlay, which still holds one child.
        assertEquals(2, events("facebook native", ": native show"));
        assertSame(overlay, view.getParent());
        assertEquals(1, overlay.getChildCount());
        assertEquals(scale, view.getScaleX(), 0f);
        // A different description shows that another ad's content was bound.
        assertNotEquals(first, desc(view));
        // a hidden native stays as it is
        natives.hideNative();
        String hidden = desc(view);
        // Another 60 s passes while the view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(hidden, desc(view));
        natives.onNativeClose();
    }

    @Test
    public void turnedLayoutsPlaceTheNativeWhereTheUprightOneIs() {
        apply("'native':{'base':[{'condition':'','weight':'facebook:1'}]}", "");
        NativeAdManager natives = NativeAdManager.getInstance();
        NativeAdManager.addLayout(activity);
        natives.showNative(activity, -1, -1, -1, -1, "n8");
        idle();
        BannerAdBase fb = FacebookNativeAd.getInstance();
        // Mode 0's translations are the reference that the turned modes must match within 1 px.
        float uprightX = 0, uprightY = 0;
        try {
            // modes 3 and 5 turn it by 90 and -90 degrees about its centre
            for (int mode : new int[]{0, 3, 5}) {
                // showNative reads the mode each time, so every pass places the view again under
                // the new mode.
                AppConfig.bannerRotationMode = mode;
                natives.showNative(activity, -1, -1, -1, -1, "n8");
                View view = fb.bannerLayout;
                assertEquals(mode == 0 ? 0f : mode == 3 ? 90f : -90f, view.getRotation(), 0f);
                if (mode == 0) {
                    uprightX = view.getTranslationX();
                    uprightY = view.getTranslationY();
                }
                assertEquals("mode " + mode, uprightX, view.getTranslationX(), 1f);
                assertEquals("mode " + mode, uprightY, view.getTranslationY(), 1f);
            }
        } finally {
            // AppConfig is static, so the mode is reset to keep it from leaking into later tests.
            AppConfig.bannerRotationMode = 0;
            natives.onNativeClose();
        }
    }

    @Test
    public void nativeLoaderFetchesAgainOncePerBatch() {
        FacebookNativeAdsLoader loader = FacebookNativeAdsLoader.getInstance();
        AdCandidate ad = new AdCandidate("facebook", AdType.TYPE_NATIVE);
        ad.adId = "fb_n";
        // AdGate.listener receives the loader's callbacks.
        loader.load(ad, AdGate.listener);
        idle();
        // a used-up batch of five starts one fetch, and the next five ads come from it
        for (int taken = 0; loader.isLoaded(); taken++) {
            // A batch never yields more than five ads before isLoaded turns false.
            assertTrue(taken < 5);
            assertNotNull(loader.nextAd());
        }
        // Runs the fetch that started when the batch ran out.
        idle();
        // After four more ads the loader still reports itself loaded, so the new batch holds more
        // than four.
        for (int i = 0; i < 4; i++) {
            assertNotNull(loader.nextAd());
            assertTrue(loader.isLoaded());
        }
    }

    /**
     * Reads an ad's description text, which differs between ads, to tell one native from the next.
     */
    static String desc(View nativeView) {
        return ((TextView) nativeView.findViewById(R.id.norladex_nativeAdDesc)).getText().toString();
    }

    @Test
    public void exitDialogWithNativeThenWithoutReportsExitAndCancel() {
        apply("'native':{'base':[{'condition':'','weight':'facebook:1'}]}", "");
        final List<String> heard = new ArrayList<>();
        ExitListener listener = new ExitListener() {
            @Override
            public void onExit() {
                heard.add("exit");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
        // hasNative starts the native load that the dialog will embed.
        NativeAdManager.getInstance().hasNative("exit");
        idle();

        ExitAdManager.getInstance().show(activity, listener);
        AlertDialog withAd = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(withAd.isShowing());
        // The native view's root is the dialog's decor view, so the ad sits inside the dialog.
        assertSame(withAd.getWindow().getDecorView(), FacebookNativeAd.getInstance().bannerLayout.getRootView());
        assertQuestion(withAd);
        // The positive button reports onExit.
        withAd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("exit"), heard);

        // the config turns the native off now: the dialog comes without an ad
        apply("'native':{'base':[{'condition':'','weight':'facebook:0'}]}", "");
        ExitAdManager.getInstance().show(activity, listener);
        AlertDialog noAd = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(withAd, noAd);
        assertTrue(noAd.isShowing());
        assertQuestion(noAd);
        // This time the native view is not inside the new dialog.
        assertNotSame(noAd.getWindow().getDecorView(), FacebookNativeAd.getInstance().bannerLayout.getRootView());
        // The negative button reports onCancel, which adds to the same list.
        noAd.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("exit", "cancel"), heard);
    }

    // the dialog asks whether to leave the game
    static void assertQuestion(AlertDialog dialog) {
        // The message view must be visible and hold the exit question string.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(dialog.getContext().getString(R.string.norladex_exit_question), message.getText().toString());
    }

    @Test
    public void orderedPicksComeFirstThenWeightedPicks() {
        // "order" supplies the first picks. Once it is used up, the weights 1:3 decide.
        apply("'banner':{'base':[{'condition':'','weight':'heyzap:1,adcolony:3','order':'adcolony,heyzap'}]}", "");
        AdStrategyManager s = AdStrategyManager.getInstance();
        AdCandidate ordered = s.getAd(AdType.TYPE_BANNER, null);
        assertEquals("adcolony", ordered.name);
        // The adId is the part of the IDS entry after "default:".
        assertEquals("app1_zb", ordered.adId);
        assertEquals("heyzap", s.getAd(AdType.TYPE_BANNER, null).name);
        // order used up: weight 1 against 3, about 100 of 400
        int heyzap = 0;
        for (int i = 0; i < 400; i++) {
            if ("heyzap".equals(s.getAd(AdType.TYPE_BANNER, null).name)) heyzap++;
        }
        // The expected count is 100, with variance 400·¼·¾ = 75 (sd about 8.7), so the 60–140
        // bounds lie more than 4 sd out.
        assertTrue("heyzap picks " + heyzap, heyzap > 60 && heyzap < 140);

        // the native pick weighs the same way: 1 against 1, about 200 of 400
        apply("'native':{'base':[{'condition':'','weight':'facebook:1,adnative:1'}]}", "");
        int facebook = 0;
        for (int i = 0; i < 400; i++) {
            if ("facebook".equals(s.getNativeAd(AdType.TYPE_NATIVE, null).name)) facebook++;
        }
        // The expected count is 200 with sd 10, so the bounds lie 6 sd out.
        assertTrue("facebook picks " + facebook, facebook > 140 && facebook < 260);
    }

    @Test
    public void giftRatioDrawsBothTypesOnceLimitsAreUsed() {
        // Gift rule: one video first ("before":"video:1"), then a 1:1 ratio. pickAdType returns 1
        // for interstitial, which the loop below sums.
        apply("'interstitial':{'base':[{'condition':'','weight':'heyzap:1'}],'gift':[{'condition':'','before':'video:1','video':'1:1'}]}", "");
        // With nothing shown yet, the video limit comes first and the result is 0.
        assertEquals(0, AdStrategyManager.pickAdType());
        // showCount 1 marks the limit as used, so each later call draws by the 1:1 ratio and about
        // 200 of 400 come out as interstitial.
        AdStrategyManager.getInstance().showCount = 1;
        int interstitial = 0;
        for (int i = 0; i < 400; i++) {
            interstitial += AdStrategyManager.pickAdType();
        }
        assertTrue("interstitial picks " + interstitial, interstitial > 140 && interstitial < 260);
    }

    @Test
    public void delayConfigSkipsThenDrawsAndPicksDelayByPosition() {
        // For heyzap: delay type 1 with 100–300 ms. For the default: type 3 with 1–1 ms. posweight
        // draws 0|1, and startpos is "before:2".
        apply("'interstitial':{'base':[{'condition':'','weight':'heyzap:1'}],'delay':[{'condition':'',"
                + "'posweight':'default:0|1','delaytime':'heyzap:100-300,default:1-1','delaytype':'heyzap:1,default:3','startpos':'before:2'}]}", "");
        DelayConfig delay = AdStrategyManager.getInstance().delayConfig;
        // "before:2": the first two answers are "before", then the 0|1 draw fails
        assertTrue(delay.shouldPass("heyzap"));
        assertTrue(delay.shouldPass("heyzap"));
        assertFalse(delay.shouldPass("heyzap"));
        for (int i = 0; i < 50; i++) {
            // Every draw falls inside the inclusive 100–300 ms range.
            int ms = delay.getDelayMillis("heyzap");
            assertTrue("delay " + ms, ms >= 100 && ms <= 300);
        }
        // mode 3 of the default: no configured delay, the caller's own is used
        assertEquals(-1, delay.getDelayMillis("adcolony"));
    }

    @Test
    public void levelCountsCallsWithinTheGapOnly() {
        // Level 3 for every page and a 60 s interstitial gap.
        apply("'interstitial':{'base':[{'condition':'','weight':'heyzap:1'}]}", "'level':{'default':3},'gap':{'interstitial':60}");
        InterstitialAdManager m = InterstitialAdManager.getInstance();
        // level 3: two calls skip, the third shows and starts counting again; home never skips
        boolean[] expected = {true, true, false, true, true, false};
        for (boolean skip : expected) {
            assertEquals(skip, m.checkLevel("lc"));
        }
        assertFalse(m.checkLevel("home"));
        // A show 1 s ago falls within the gap, so checkGap reports a skip.
        InterstitialAdManager.lastShowTime = System.currentTimeMillis() - 1000;
        assertTrue(m.checkGap("lc"));
        // outside the gap the level count starts again
        assertTrue(m.checkLevel("lc"));
        // A show 61 s ago is past the 60 s gap. After checkGap reports no gap, the next two calls
        // skip and the third shows, as at the start.
        InterstitialAdManager.lastShowTime = System.currentTimeMillis() - 61000;
        assertFalse(m.checkGap("lc"));
        assertTrue(m.checkLevel("lc"));
        assertTrue(m.checkLevel("lc"));
        assertFalse(m.checkLevel("lc"));
    }
}
