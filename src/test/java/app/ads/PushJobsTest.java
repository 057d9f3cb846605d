/*
 * Robolectric tests of the push path. Each test first calls config(), which writes cached app data
 * holding a push config and a one-ad push campaign, loads it through ConfigLoader, and marks the
 * config as just synced. The test then fires a connectivity broadcast and idles the main looper,
 * or calls AdManager2.showPush or PushConfig.shouldPush directly. Posted notifications are read
 * back from the shadow NotificationManager and their content intents inspected. setUp registers a
 * launcher activity for the host package and an exported market-scheme activity, so both the
 * config push and the self-ad click have an activity to resolve.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norladex.star.plugin.AbstractApplication;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stub.AdServer;

/**
 * Push: the config push from a connectivity broadcast, the self-ad push and its
 * click, the host's switch, then PushConfig's hour window and silence steps.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * One hour in milliseconds, used to backdate the last app start and push times against the
     * silence steps, which are given in hours.
     */
    private static final long HOUR = 3600 * 1000L;

    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        app = RuntimeEnvironment.getApplication();
        AbstractApplication.init(app);
        // the host's launcher activity (the config push opens it) and a store app (self-ad pushes)
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(app.getPackageName(), "com.host.MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        ActivityInfo storeInfo = pm.addActivityIfNotPresent(store);
        // Exported so that a market: VIEW intent sent from the app can be resolved to this
        // activity.
        storeInfo.exported = true;
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        pm.addIntentFilterForActivity(store, market);
    }

    @After
    public void tearDown() {
        // Turned back on here because the host-switch test turns it off through a static call, and
        // a failed assertion there would leave push disabled for later tests.
        AdManager2.setPushEnabled(true);
        server.stop();
    }

    // cfg push part with the self-ad switch opt, and one push ad in the campaign
    private void config(int opt, String localtime, String silencetime) throws Exception {
        // localtime is the hour window read into PushConfig.localTime ("0-24" covers the whole
        // day), and silencetime lists the silence steps in hours. info gives the config push's
        // title and text, and opt is the self-ad switch option the tests vary.
        JSONObject push = new JSONObject().put("rule", 2).put("localtime", localtime)
                .put("silencetime", silencetime).put("delay", "1-1")
                .put("info", new JSONArray().put(new JSONObject().put("title", "Come back").put("desc", "New levels")))
                .put("opt", opt).put("optrule", 2).put("optgap", 3600);
        JSONObject cfg = new JSONObject().put("update", 3600).put("push", push);
        String campaign = "{\"entries\":[{\"type\":\"push\",\"key\":\"default\",\"ads\":["
                + "{\"name\":\"run\",\"title\":\"Star Run\",\"sdesc\":\"Run now\",\"pkgname\":\"com.game.run\"}]}]}";
        // The cfg is nested as a JSON string inside the app data, as initFromCache reads it, so no
        // network fetch is needed to load it.
        PreferenceStore.getInstance().saveLastAppData(new JSONObject().put("version", "1")
                .put("cfg", cfg.toString()).put("campaign", campaign).toString());
        ConfigLoader.initFromCache();
        // config just synced, so a connectivity change does not fetch it again
        PreferenceStore.getInstance().putLong("update_date_time", System.currentTimeMillis() / 1000);
    }

    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advances the main looper's clock by two seconds so work the receiver posts with a delay
        // runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void connectivityBroadcastPostsConfigPushOncePerThreeMinutes() throws Exception {
        config(0, "0-24", "0,24");
        connectivityChanged();
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Come back", title(n));
        assertEquals("New levels", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.host.MainActivity", open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("push_intent_click", false));

        // The second change comes well within three minutes of the first, so the count must stay
        // at one.
        connectivityChanged();
        assertEquals(1, notifications().size());
    }

    @Test
    public void selfAdPushClickBroadcastOpensTheAd() throws Exception {
        config(0, "0-24", "0,24");
        AdManager2.showPush(app);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Star Run", title(n));

        // Sending the content intent delivers the click broadcast, and idling lets its handler
        // start the store activity. %3D in the referrer is the URL-encoded "=" of utm_medium=push.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getDataString(), started.getDataString().startsWith("market://details?id=com.game.run&referrer="));
        assertTrue(started.getDataString().contains("utm_medium%3Dpush"));
    }

    @Test
    public void pushDisabledByHostStopsBothPushes() throws Exception {
        config(1, "0-24", "0,24");
        AdManager2.setPushEnabled(false);
        connectivityChanged();
        AdManager2.showPush(app);
        assertEquals(0, notifications().size());

        // switched back on, a connectivity change with no config push due shows the self-ad push
        AdManager2.setPushEnabled(true);
        // A push time of now means no config push is due for three minutes, so the connectivity
        // change falls through to the self-ad push.
        PreferenceStore.getInstance().putLong("last_push_time", System.currentTimeMillis());
        connectivityChanged();
        assertEquals(1, notifications().size());
        assertEquals("Star Run", title(notifications().get(0)));
    }

    @Test
    public void pushWindowEndHourIsExclusive() throws Exception {
        config(0, "0-24", "0,24");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PushConfig push = PushConfig.getInstance();
        // At 14h, "0-14" must fail because the end hour is exclusive, and "14-15" must pass. At
        // hour 0 no earlier end hour exists, so "1-24" puts the current hour before the start
        // instead.
        push.localTime = hour == 0 ? "1-24" : "0-" + hour;
        assertFalse(push.shouldPush());
        push.localTime = hour + "-" + (hour + 1);
        assertTrue(push.shouldPush());
    }

    @Test
    public void pushSilenceStepsFireOnceEachAndLastRepeatsAfterItsHours() throws Exception {
        config(0, "0-24", "2,6,24");
        PushConfig push = PushConfig.getInstance();
        PreferenceStore store = PreferenceStore.getInstance();
        long now = System.currentTimeMillis();

        // Steps are hours since the last app start. One hour is below the first step of 2, so no
        // push is due.
        store.setLastAppStartTime(now - HOUR);
        assertFalse(push.shouldPush());
        store.setLastAppStartTime(now - 3 * HOUR);
        assertTrue(push.shouldPush());
        assertFalse("three minutes apart", push.shouldPush());
        // Backdating the last push by four minutes clears the three-minute gap, so the false
        // result that follows comes from step 0 already being used.
        store.putLong("last_push_time", now - 4 * 60 * 1000);
        assertFalse("step 0 only once", push.shouldPush());

        store.setLastAppStartTime(now - 7 * HOUR);
        assertTrue(push.shouldPush());
        store.putLong("last_push_time", now - 4 * 60 * 1000);
        assertFalse("step 1 only once", push.shouldPush());

        // Past 24h only the last step remains. After it fires, it repeats only once 24 hours have
        // passed since last_second_push_time, whatever last_push_time says.
        store.setLastAppStartTime(now - 25 * HOUR);
        assertTrue(push.shouldPush());
        store.putLong("last_push_time", now - 4 * 60 * 1000);
        assertFalse("last step counts from its own push", push.shouldPush());
        store.putLong("last_second_push_time", now - 24 * HOUR);
        assertTrue(push.shouldPush());
    }
}
