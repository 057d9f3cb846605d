/*
 * Robolectric tests of the self-promotion entry points. setUp caches a config and a campaign with
 * native, interstitial, icon and offer entries plus a feed group, loads it through ConfigLoader
 * and TaskAdManager, sets the reward ratio to 2, and records every coin payout in rewards. Images
 * come from the stub AdServer. Loading and tracking finish off the test thread and post back, so
 * cache() and awaitEvent() poll the image cache or the server's recorded events, idling the main
 * looper between polls. Every expected payout is the campaign's coins times 2.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norladex.star.R;
import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AbstractApplication;
import com.norladex.star.plugin.AdType;
import com.norladex.star.self.NativeAdData;
import com.norladex.star.self.WebActivity;
import com.norladex.star.self.ads.Icon;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.AdServer;

/**
 * Self promotion: gift coins, native data, install reward, icon, follow tasks, self
 * interstitial and image cache, each from its host entry point, then the draw, frequency and
 * install rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfPromoJobsTest {

    /**
     * limit.tw caps how many tw follow offers are listed; the follow-offer test relies on the cap
     * of 3.
     */
    private static final String CFG = "{\"window\":{\"default\":3600},\"limit\":{\"tw\":3}}";
    // RES/ is the resource server's base url
    private static final String CAMPAIGN = "{\"entries\":["
            + "{\"type\":\"native\",\"key\":\"default\",\"ads\":["
            + "{\"name\":\"one\",\"title\":\"One\",\"pkgname\":\"com.game.one\",\"img\":[{\"imgurl\":\"selfpromo_land.png\",\"imgtype\":\"l\"}]},"
            + "{\"name\":\"off\",\"title\":\"Off\",\"pkgname\":\"com.game.off\",\"weight\":-1,\"img\":[{\"imgurl\":\"selfpromo_land.png\",\"imgtype\":\"l\"}]}]},"
            + "{\"type\":\"interstitial\",\"key\":\"default\",\"ads\":["
            + "{\"name\":\"inter\",\"pkgname\":\"com.game.inter\",\"coins\":4,\"img\":[{\"imgurl\":\"selfpromo_port.png\",\"imgtype\":\"p\"}]}]},"
            + "{\"type\":\"icon\",\"key\":\"default\",\"ads\":["
            + "{\"name\":\"ico\",\"pkgname\":\"com.game.ico\",\"icon\":\"selfpromo_icon.png\",\"iconurl\":\"RES/selfpromo_icon.png\"}]},"
            + "{\"type\":\"offer\",\"key\":\"default\",\"ads\":["
            + "{\"name\":\"inst\",\"pkgname\":\"com.game.offer\",\"tasktype\":\"install\",\"coins\":10,\"duration\":0},"
            + "{\"name\":\"fb1\",\"tasktype\":\"follow\",\"feature\":\"fb\",\"socialid\":\"s1\",\"coins\":5},"
            + "{\"name\":\"fb2\",\"tasktype\":\"follow\",\"feature\":\"fb\",\"socialid\":\"s2\",\"coins\":5},"
            + "{\"name\":\"tw1\",\"tasktype\":\"follow\",\"feature\":\"tw\",\"socialid\":\"t1\"},"
            + "{\"name\":\"tw2\",\"tasktype\":\"follow\",\"feature\":\"tw\",\"socialid\":\"t2\"},"
            + "{\"name\":\"tw3\",\"tasktype\":\"follow\",\"feature\":\"tw\",\"socialid\":\"t3\"},"
            + "{\"name\":\"tw4\",\"tasktype\":\"follow\",\"feature\":\"tw\",\"socialid\":\"t4\"}]}],"
            + "\"groups\":[{\"type\":\"feed\",\"ads\":["
            + "{\"name\":\"g1\",\"title\":\"G1\",\"pkgname\":\"com.game.g1\"},"
            + "{\"name\":\"g2\",\"title\":\"G2\",\"pkgname\":\"com.game.g2\"},"
            + "{\"name\":\"g3\",\"title\":\"G3\",\"pkgname\":\"com.game.g3\",\"weight\":-1}]}]}";

    private AdServer server;
    private Application app;
    /**
     * Payouts in the order the task listener received them, so a duplicate reward shows up as an
     * extra element.
     */
    private final List<Integer> rewards = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        app = RuntimeEnvironment.getApplication();
        AbstractApplication.init(app);
        // buildResourceUrl with an empty id yields the base that the file names are appended to,
        // so iconurl points at the stub server.
        String campaign = CAMPAIGN.replace("RES/", AppConfig.buildResourceUrl(AppConfig.serverDomain, ""));
        PreferenceStore.getInstance().saveLastAppData(new JSONObject().put("version", "1")
                .put("cfg", CFG).put("campaign", campaign).toString());
        ConfigLoader.initFromCache();
        TaskAdManager.loadTaskAds();
        // Ratio 2 doubles every payout: 4 coins become 8, 5 become 10, and 10 become 20.
        AdManager2.setRewardRatio(2f);
        AdManager2.taskListener = (context, coins) -> rewards.add(coins);
    }

    @After
    public void tearDown() {
        // Cleared so that a later test's payouts are not added to this instance's list.
        AdManager2.taskListener = null;
        server.stop();
    }

    @Test
    public void giftPaysTheSelfInterstitialsCoinsInsteadOfShowingWhenControlSaysSo() throws Exception {
        cache("selfpromo_port.png");
        AdManager.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Replaces only cfg with a gift control and an interstitial strategy drawing self ads.
        // Single quotes keep the literal readable and are turned into double quotes before
        // parsing.
        JSONObject data = new JSONObject(PreferenceStore.getInstance().getLastAppData()).put("cfg", ("{'ctrl':{'gift':0},'id':{},"
                + "'strategy':{'interstitial':{'base':[{'condition':'','weight':'self:1'}],'gift':[{'condition':'','before':'interstitial:1'}]}}}").replace('\'', '"'));
        PreferenceStore.getInstance().saveLastAppData(data.toString());
        ConfigLoader.initFromCache();
        AppConfig.networkConnected = true;
        AdStrategyManager.getInstance().showCount = 0; // left by other tests in this sandbox

        GiftAdChecker.getInstance().showGift("g");
        idle();
        // The interstitial's 4 coins at ratio 2 are paid and no dialog is shown, yet a show event
        // for com.game.inter is still reported.
        assertEquals(Arrays.asList(8), rewards);
        assertNull(ShadowDialog.getLatestDialog());
        awaitEvent("\"action\":\"show\"", "com.game.inter");
    }

    @Test
    public void nativeAdDataAndClickOpensStoreAndTracks() {
        cache("selfpromo_land.png"); // a preload landing mid-draw would change the draw's filter
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdData ad = AdManager2.getNativeAd("main");
        assertEquals("One", ad.getTitle());
        assertEquals(AppConfig.buildResourceUrl(AppConfig.serverDomain, "selfpromo_land.png"), ad.getImageUrl());
        assertEquals(2f, ad.getCoins(), 0f);
        // Asking the feed for 2 gives exactly G1 and G2, because g3 is excluded by its -1 weight.
        assertEquals(new TreeSet<>(Arrays.asList("G1", "G2")), titles(AdManager2.getSelfNativeAds("feed", 2)));

        ad.adClick(activity);
        String store = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(store, store.startsWith("market://details?id=com.game.one&referrer="));
        // The referrer is compared decoded, so the "=" here is a literal rather than %3D.
        assertTrue(store, Uri.parse(store).getQueryParameter("referrer").contains("utm_medium=native"));
        awaitEvent("\"action\":\"click\"", "com.game.one");
    }

    @Test
    public void openedInstallOfferRewardedOnceWhenPackageInstalled() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("ad_type", "offer").putExtra("ad_task_type", 1);
        WebActivity wall = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The offer list is built before selectOffer(0) picks its first entry, the install offer
        // for com.game.offer.
        wall.buildOfferData();
        wall.selectOffer(0);
        assertTrue(shadowOf(wall).getNextStartedActivity().getDataString().startsWith("market://details?id=com.game.offer"));

        install("com.game.offer");
        TaskAdManager.checkRewards();
        // Called twice to show that the 10-coin offer (20 at ratio 2) is paid only once for one
        // install.
        TaskAdManager.checkRewards();
        assertEquals(Arrays.asList(20), rewards);
        awaitEvent("\"action\":\"install\"", "com.game.offer");
    }

    @Test
    public void iconShownInOverlayAndClickOpensAdAndTellsHost() {
        cache("selfpromo_icon.png");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.setActivity(activity);
        AdManager2.onActivityStart(activity);
        final int[] hostClicks = {0};
        // The four numbers are left margin, top margin, width and height, checked against the
        // icon's layout params below, and the callback counts host clicks.
        AdManager2.showIcon(activity, 10, 20, 96, 96, () -> hostClicks[0]++);
        idle();

        // The icon is searched for in the activity's view tree because showIcon gives no handle to
        // it.
        Icon icon = find(activity.getWindow().getDecorView(), Icon.class);
        assertNotNull(icon);
        assertNotNull(icon.getDrawable());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 96, 96), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));

        icon.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.game.ico"));
        assertEquals(1, hostClicks[0]);
    }

    @Test
    public void dueFollowTaskRewardedOncePerSocialId() {
        assertTrue(AdManager2.isSelfAdReady());
        assertTrue(AdManager2.hasSelfAd("fb"));
        // The third show finds no unrewarded fb social id, so it adds nothing to rewards.
        for (int i = 0; i < 3; i++) {
            AdManager2.recordSelfAdShow("fb", -1);
        }
        // s1 and s2 once each, 5 coins at ratio 2
        assertEquals(Arrays.asList(10, 10), rewards);
        assertFalse(AdManager2.hasSelfAd("fb"));
    }

    @Test
    public void selfInterstitialShowsCachedImageAndReportsShowClickClose() {
        cache("selfpromo_port.png");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        InterstitialManager manager = new InterstitialManager();
        manager.setListener(new InterstitialManager.InterstitialListener() {
            public void onAdShow() {
                seen.add("show");
            }

            public void onAdClose() {
                seen.add("close");
            }

            public void onAdClick() {
                seen.add("click");
            }
        });
        manager.show(activity, AdType.PAGE_PASS);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView media = dialog.findViewById(R.id.norladex_nativeAdMedia);
        assertNotNull(media.getDrawable());
        // Clicking the media reports click and then close, dismisses the dialog and opens the
        // store, in that order.
        media.performClick();
        idle();
        assertEquals(Arrays.asList("show", "click", "close"), seen);
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.game.inter"));
        awaitEvent("\"action\":\"show\"", "com.game.inter");
        awaitEvent("\"action\":\"click\"", "com.game.inter");
        awaitEvent("\"action\":\"close\"", "com.game.inter");
    }

    @Test
    public void preloadCachesServerImageWhereThePagesReadIt() {
        String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, "selfpromo_port.png");
        assertFalse(ImageLoader.getInstance().isCached(url));
        cache("selfpromo_port.png");
        Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(url);
        assertEquals(Arrays.asList(10, 20), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
        // The file name is the hash of the image id, not of the full url.
        assertTrue(new File(AppConfig.storageDir + HashUtil.hash("selfpromo_port.png")).isFile());

        // a view rebound to the cached image keeps it when its earlier download ends
        String land = AppConfig.buildResourceUrl(AppConfig.serverDomain, "selfpromo_land.png");
        ImageView view = new ImageView(app);
        ImageLoader.getInstance().display(land, view);
        ImageLoader.getInstance().display(url, view);
        // Waits for the earlier land download to finish, then idles so its late result is
        // delivered. The view must still hold the 10x20 port image.
        await(() -> ImageLoader.getInstance().isCached(land));
        idle();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(Arrays.asList(10, 20), Arrays.asList(shown.getWidth(), shown.getHeight()));
    }

    @Test
    public void weightedDrawsNeverPickWeightMinusOne() {
        cache("selfpromo_land.png");
        // Twenty rounds make it unlikely that a weight -1 ad could slip through by chance. Asking
        // for 3 still yields only two titles.
        for (int i = 0; i < 20; i++) {
            assertEquals("One", AdManager2.getNativeAd("main").getTitle());
            assertEquals(new TreeSet<>(Arrays.asList("G1", "G2")), titles(AdManager2.getSelfNativeAds("feed", 3)));
        }
    }

    @Test
    public void followOffersDropClickedSocialIdsAndKeepTheCountLimit() {
        // Records a click on the tw1 offer, which removes its social id from the list that
        // follows.
        AdSelector.saveSocialTask(offer("tw1"));
        // tw1 clicked; that recent click counts once, so limit 3 leaves two of tw2..tw4
        List<String> names = new ArrayList<>();
        // Only tw offers are collected, in the order returned, so the assertion checks both the
        // cap and which offers remain.
        for (SelfAdData ad : AdSelector.getOffersByType(2)) {
            if ("tw".equals(ad.feature)) {
                names.add(ad.name);
            }
        }
        assertEquals(Arrays.asList("tw2", "tw3"), names);
    }

    @Test
    public void installedPackagesAreFilteredOut() {
        install("com.game.g1");
        // G1's package is installed and g3 has weight -1, so a request for 3 yields G2 alone.
        assertEquals(new TreeSet<>(Arrays.asList("G2")), titles(AdManager2.getSelfNativeAds("feed", 3)));
    }

    // installs the package and tells the library as the package broadcast does
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Sent through PushHelper directly, so the library's install handling runs without a real
        // package broadcast.
        PushHelper.dispatchAction(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    /**
     * Looks up an offer by name in the type-0 offer list and fails the test with that name if it
     * is absent.
     */
    private static SelfAdData offer(String name) {
        for (SelfAdData ad : AdSelector.getOffersByType(0)) {
            if (name.equals(ad.name)) {
                return ad;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * A TreeSet makes the comparison independent of draw order, but it also merges duplicate
     * titles.
     */
    private static TreeSet<String> titles(List<NativeAdData> ads) {
        TreeSet<String> titles = new TreeSet<>();
        for (NativeAdData ad : ads) {
            titles.add(ad.getTitle());
        }
        return titles;
    }

    private static void cache(String id) {
        // The same url that the pages and isCached use, so the poll waits on the exact cache
        // entry.
        final String url = AppConfig.buildResourceUrl(AppConfig.serverDomain, id);
        ImageLoader.getInstance().preload(url);
        await(() -> ImageLoader.getInstance().isCached(url));
    }

    /**
     * Succeeds only when one single recorded event contains every part; parts spread over
     * different events do not count.
     */
    private void awaitEvent(final String... parts) {
        await(() -> {
            for (String event : server.events()) {
                boolean all = true;
                for (String part : parts) {
                    all &= event.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Polls for up to five seconds, idling the main looper and sleeping 20 ms per round. The final
     * assertion re-evaluates the condition, so a condition met at the deadline still passes.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first match in child order, or null when no view in the
     * tree is of that class.
     */
    private static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
