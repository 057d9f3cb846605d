/*
 * Exercises app start-up, config fetch and cache restore, geo lookup, ad timing switches,
 * condition matching and server-domain choice against the library's shared singletons under
 * Robolectric. setUp writes the meta-data that start-up reads, binds PreferenceStore to the app
 * and empties AdPolicy, CampaignManager and the AppConfig flags, so each test begins without
 * config. Tests that need a server start AdServer, and tearDown stops it. Most tests call
 * AbstractApplication.init first and then read results from static AppConfig fields or from
 * AdManager, AdManager2 and AdListUtils. Background work is waited on by polling with await, not
 * by joining threads.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norladex.star.plugin.AbstractApplication;
import com.norladex.star.plugin.AdType;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AdServer;

/**
 * Config, geo and the ad server: app start, config sync and restart from the cache, geo
 * update, timing and switches; then the condition, control and domain rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {

    /**
     * Cached server answer, saved into PreferenceStore as if an earlier run had stored it. The
     * path is relative, so Java resolves it against the working directory and the tests must run
     * from the module root.
     */
    private static final String APP_DATA = "stubs/server/config/demo_key.json";

    private Application app;
    /**
     * Holds a value only while a test has a server running. tearDown stops it, and the cache test
     * nulls it after stopping it so it is not stopped twice.
     */
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // init reads the key, the debug flag and the target SDK from the application's meta-data,
        // so this bundle replaces whatever the manifest gave.
        Bundle meta = new Bundle();
        meta.putString("APP_KEY", "demo_key");
        meta.putBoolean("APP_DEBUG", true);
        meta.putInt("APP_TV", 23);
        app.getApplicationInfo().metaData = meta;
        // PreferenceStore must be bound to the app before anything below reads or writes
        // preferences.
        PreferenceStore.getInstance().init(app);
        // singletons outlive a test: start from an empty config
        AdPolicy.parseConfig("{}");
        CampaignManager.getInstance().parseCampaign("{}");
        // These static flags survive between tests just as the singletons do, so they are reset
        // here as well.
        AppConfig.configLoaded = false;
        AppConfig.regionCode = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void appStartReadsMetaChoosesDomainMakesStorageRunsTimerRestoresCache() throws Exception {
        // Entries are comma-separated host|weight pairs. An entry with no weight and one with
        // weight 0 are skipped, which leaves ads.example as the only choice.
        PreferenceStore.getInstance().setServerDomain("bad.example,zero.example|0,ads.example|2");
        // A cached answer is saved before init, so init can restore config with no server running.
        PreferenceStore.getInstance().saveLastAppData(appData());
        // Timer threads are counted before init, so the check still holds if an earlier test left
        // timers alive.
        long timers = timerThreads();

        AbstractApplication.init(app);

        assertEquals("demo_key", AppConfig.appKey);
        assertTrue(AdLog.isDebug());
        assertEquals(23, AppConfig.targetSdkVersion);
        assertEquals("ads.example", AppConfig.serverDomain);
        assertTrue(new File(AppConfig.storageDir).isDirectory());
        // The stored start time is written once appStartTime is set, so it cannot be earlier.
        assertTrue(PreferenceStore.getInstance().getLastAppStartTime() >= AppConfig.appStartTime);
        // cache restored
        assertTrue(AppConfig.configLoaded);
        assertEquals("pub_demo", AppConfig.pubId);
        assertEquals("hello", AdManager.getConfigValue("greeting"));
        assertEquals(2, CampaignManager.getInstance().offers.size());
        // init started the timer that refreshes the network flag every 5 s
        assertEquals(timers + 1, timerThreads());
    }

    @Test
    public void configFetchedFromServerCachedAndRestoredWithoutNetwork() throws Exception {
        // The server answers both the config request and the geo request.
        server = AdServer.start();
        AbstractApplication.init(app);
        // init alone does not load config here; the fetch comes from AdManager.init below.
        assertFalse(AppConfig.configLoaded);
        // Clearing AdManager's private static initialized flag by reflection lets AdManager.init
        // below run as it would on a first start.
        Field initialized = AdManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.init(activity);
        // The fetch runs off the test thread. The wait lasts until both the flag and a config
        // value are visible, for at most 5 s.
        await(() -> AppConfig.configLoaded && AdManager.getConfigValue("greeting") != null, 5000);

        assertEquals("us", AdManager.getRegion());
        assertEquals("us-ca", AdManager.getDeviceId());
        assertEquals("hello", AdManager.getConfigValue("greeting"));
        assertTrue(AdManager.isEnabled());
        assertTrue(AdManager.isEnabledFor("check_ctrl"));
        assertFalse(AdManager.isEnabledFor("other"));
        assertEquals(3600, AdPolicy.getInstance().updateInterval);
        // names sorts its result, so the comparison does not depend on pick order.
        assertEquals(Arrays.asList("adcolony", "heyzap"), names(AdType.TYPE_BANNER, "main"));
        assertEquals(Arrays.asList("heyzap"), names(AdType.TYPE_INTERSTITIAL, "home"));
        assertEquals("appdemo", AdStrategyManager.getInstance().adcolonyAppId);
        assertEquals(2, CampaignManager.getInstance().offers.size());
        assertEquals("Come back", PushConfig.getInstance().randomMessage().title);
        assertTrue(PushSwitch.getInstance().isOptEnabled());

        // restart with the server gone: everything comes back from the cache
        server.stop();
        server = null;
        // Emptying the in-memory config mirrors a new process. Only the cache written by the fetch
        // is left for init to read.
        AdPolicy.parseConfig("{}");
        CampaignManager.getInstance().parseCampaign("{}");
        AppConfig.configLoaded = false;
        AbstractApplication.init(app);
        assertTrue(AppConfig.configLoaded);
        assertEquals("hello", AdManager.getConfigValue("greeting"));
        assertEquals(2, CampaignManager.getInstance().offers.size());
        assertEquals("us", AdManager.getRegion());
        assertTrue(AdManager.isEnabled());
    }

    @Test
    public void updateGeoSavesAnswerAndUpdatesRegionAndIp() throws Exception {
        server = AdServer.start();
        AbstractApplication.init(app);
        // Cleared so the check below shows that the geo answer set the region, not init.
        AppConfig.regionCode = null;

        AdManager.updateGeo();
        // The last-update time turns positive only once the answer has been saved.
        await(() -> PreferenceStore.getInstance().getGeoLastUpdateTime() > 0, 5000);

        assertEquals("us", PreferenceStore.getInstance().getGeoCountry());
        assertEquals("us", AppConfig.regionCode);
        assertEquals("client-ip", AppConfig.clientIp);
        assertEquals("home", AppConfig.ipFeature);
        // fetched at most once a day
        PreferenceStore.getInstance().putString("geo_cty", "fr");
        AdManager.updateGeo();
        // When no fetch happens there is no state change to wait on, so a fixed pause gives any
        // stray fetch time to land.
        Thread.sleep(300);
        assertEquals("fr", PreferenceStore.getInstance().getGeoCountry());
    }

    @Test
    public void timingAndSwitchesFollowConfigAndValuesSet() throws Exception {
        // The cached answer is changed so ads wait 60 s after app start.
        PreferenceStore.getInstance().saveLastAppData(appData().replace("\"delay\": 0,", "\"delay\": 60,"));
        AbstractApplication.init(app);
        // Set by hand because the test never waits for the 5 s network timer.
        AppConfig.networkConnected = true;

        assertTrue(AdManager2.isAdDelayed());
        // Moving the start time 61 s back puts the app past the 60 s delay. For a start at t, now
        // minus (t - 61000) exceeds 60000 ms.
        AppConfig.appStartTime -= 61000;
        assertFalse(AdManager2.isAdDelayed());

        // These answers come from the control rules in the cached answer.
        assertTrue(AdManager2.isCtrlBlocked("autodown", null));
        assertFalse(AdManager2.isCtrlBlocked(AdType.TYPE_BANNER, "main"));
        // With no network, every placement counts as blocked, even one the rules allow.
        AppConfig.networkConnected = false;
        assertTrue(AdManager2.isCtrlBlocked(AdType.TYPE_BANNER, "main"));

        AdManager2.setRewardRatio(2.5f);
        assertEquals(2.5f, AdManager2.getRewardRatio(), 0f);
        AdManager2.setUserKey("gems");
        assertEquals("gems", AppConfig.coinName);
        // Set to true first, so the check below shows that resetPendingFlag cleared it.
        AppConfig.showCoinAmounts = true;
        AdManager2.resetPendingFlag();
        assertFalse(AppConfig.showCoinAmounts);
    }

    @Test
    public void conditionsMatchGeoLangPageNegationAndPriority() {
        // matchCondition reads region and language from AppConfig, so both are set before the
        // checks.
        AppConfig.regionCode = "us";
        AppConfig.languageCode = "en";
        // An empty condition matches everything. Clauses are split by ";" and all must hold, "|"
        // separates alternatives, "!=" negates, and a page clause fails when the page is null.
        assertTrue(AdListUtils.matchCondition("", null, null, null));
        assertTrue(AdListUtils.matchCondition("geo=gb|us;lang=en", "banner", null, null));
        assertFalse(AdListUtils.matchCondition("geo=us;lang=de", "banner", null, null));
        assertFalse(AdListUtils.matchCondition("geo!=us", "banner", null, null));
        assertTrue(AdListUtils.matchCondition("page=pause|failed", "banner", "failed", null));
        assertFalse(AdListUtils.matchCondition("page=pause", "banner", null, null));
        assertTrue(AdListUtils.matchCondition("page!=pause", "banner", null, null));
        assertTrue(AdListUtils.matchCondition("type=banner;ver=7", "banner", null, "7"));

        // Each rule is built from (condition, priority, switch). The switch holds the rule's
        // index, so matchIndex's answer names the winning rule.
        List<AdConfigItem> rules = Arrays.asList(rule("", 1, 0), rule("geo=us", 3, 1),
                rule("geo=us;page=home", 2, 2), rule("lang=en", 3, 3), rule("type=native", 9, 4));
        // For us/en on home, rules 1 and 3 both match at priority 3 and the earlier one wins. Rule
        // 4 fails on its type and rule 2 ranks lower.
        assertEquals(1, AdListUtils.matchIndex(rules, "banner", "home", null));
        // Only for native does rule 4 match, and its priority 9 outranks all the others.
        assertEquals(4, AdListUtils.matchIndex(rules, "native", null, null));
        AppConfig.regionCode = "de";
        AppConfig.languageCode = "fr";
        // For de/fr only the empty rule 0 still matches.
        assertEquals(0, AdListUtils.matchIndex(rules, "banner", "home", null));
        // filterRules leaves pages to matchRule, matchRule leaves types to filterRules
        List<AdConfigItem> banner = AdListUtils.filterRules(Arrays.asList(rule("type=banner;page=home", 1, 0),
                rule("type=native", 1, 1), rule("type=banner", 1, 2)), "banner");
        // Type filtering keeps both banner rules whatever their page clause says.
        assertEquals(2, banner.size());
        // On home both banner rules match at priority 1 and the first wins. On main the page
        // clause fails, which leaves the plain banner rule.
        assertEquals(0, AdListUtils.matchRule(banner, "home").switchValue);
        assertEquals(2, AdListUtils.matchRule(banner, "main").switchValue);
    }

    @Test
    public void controlRulesBlockByPriorityAndTurnAdsOff() throws Exception {
        // Three rules: banners blocked at the default priority, banners on home allowed at
        // priority 2, and everything blocked for geo cn at priority 3. "gift" is 0.
        AdPolicy.parseConfig("{\"ctrl\": {\"rules\": ["
                + "{\"condition\": \"type=banner\", \"switch\": 1},"
                + "{\"condition\": \"type=banner;page=home\", \"priority\": 2, \"switch\": 0},"
                + "{\"condition\": \"geo=cn\", \"priority\": 3, \"switch\": 1}], \"gift\": 0}}");
        AppConfig.networkConnected = true;
        AppConfig.regionCode = "us";
        // For banner on main only the first rule matches, and its switch 1 blocks.
        assertTrue(AdManager2.isCtrlBlocked(AdType.TYPE_BANNER, "main"));
        // On home the priority-2 rule with switch 0 outranks the blocking one.
        assertFalse(AdManager2.isCtrlBlocked(AdType.TYPE_BANNER, "home"));
        assertFalse(AdManager2.isCtrlBlocked(AdType.TYPE_NATIVE, "main"));
        assertFalse(AdListUtils.isDisabled());
        // "gift" 0 in the control config hides the gift.
        assertFalse(AdListUtils.isGiftShown(AdPolicy.getInstance().getCtrlConfig()));

        // geo=cn at priority 3 outranks both banner rules. It has no type clause, so it blocks
        // every type and turns ads off as a whole.
        AppConfig.regionCode = "cn";
        assertTrue(AdManager2.isCtrlBlocked(AdType.TYPE_BANNER, "home"));
        assertTrue(AdManager2.isCtrlBlocked(AdType.TYPE_NATIVE, "main"));
        assertTrue(AdListUtils.isDisabled());
    }

    @Test
    public void weightedDomainChoiceSkipsBadAndZeroEntries() {
        // Only a.example (weight 1) and b.example (weight 3) are usable. From 400 draws b is
        // expected about 300 times, so b ahead of a is near certain.
        PreferenceStore.getInstance().setServerDomain("bad.example,a.example|1,zero.example|0,b.example|3");
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < 400; i++) {
            counts.merge(String.valueOf(AppInitializer.chooseDomain()), 1, Integer::sum);
        }
        assertEquals(counts.toString(), 2, counts.size());
        assertTrue(counts.toString(), counts.get("b.example") > counts.get("a.example"));

        PreferenceStore.getInstance().setServerDomain("bad.example,zero.example|0");
        // When no entry is usable, a default host is returned.
        assertEquals("default-domain.example", AppInitializer.chooseDomain());
        PreferenceStore.getInstance().putString("server_domain", null);
        // With the preference removed there is nothing to choose from, so the result is null.
        assertNull(AppInitializer.chooseDomain());
    }

    private static String appData() throws Exception {
        // Reads the whole cached answer file as UTF-8 text.
        return new String(Files.readAllBytes(new File(APP_DATA).toPath()), "UTF-8");
    }

    /**
     * Builds a bare rule with just the three fields the matchers read.
     */
    private static AdConfigItem rule(String condition, int priority, int switchValue) {
        AdConfigItem rule = new AdConfigItem();
        rule.condition = condition;
        rule.priority = priority;
        rule.switchValue = switchValue;
        return rule;
    }

    /**
     * Returns the candidate names sorted, so tests compare the set and not its weighted or random
     * order.
     */
    private static List<String> names(String type, String page) {
        List<String> names = new ArrayList<>();
        for (AdCandidate c : AdStrategyManager.getInstance().getAdList(type, page)) {
            names.add(c.name);
        }
        names.sort(null);
        return names;
    }

    // java.util.Timer threads are named "Timer-<n>"
    private static long timerThreads() {
        // Counts live threads whose name has that prefix; the 5 s network timer adds one.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /**
     * Polls every 50 ms until done holds and fails with "timed out" once the deadline passes. done
     * is read on the test thread, so it must look at state that other threads write.
     */
    private static void await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
