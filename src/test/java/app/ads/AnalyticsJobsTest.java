/*
 * Robolectric tests that drive AnalyticsManager and AdjustPurchaseManager. Each test writes its
 * own manifest meta-data, then checks the calls recorded by MobclickAgent, AppEventsLogger, Adjust
 * and AdjustPurchase. setUp loads a cached config whose token map gives the Adjust tokens for
 * success, failed and level_up, and it clears every recorded list. tearDown puts the purchase
 * answer back to failed and turns enableCrash off, so no state carries into the next test. The
 * tests cover lifecycle and event forwarding, the mapping from verification state to an Adjust
 * event, and that nothing is sent without ADJUST_SWITCH.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.facebook.appevents.AppEventsLogger;
import com.norladex.star.analysis.AdjustPurchaseData;
import com.norladex.star.plugin.AbstractApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Analytics and purchase verification through AnalyticsManager and
 * AdjustPurchaseManager, with the SDK stand-ins on the class path and the host's meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    /**
     * Maps event names to Adjust tokens. trackEvent with a name that is not in the map sends
     * nothing to Adjust.
     */
    private static final String CFG = "{\"token\":{\"success\":\"tk_ok\",\"failed\":\"tk_fail\",\"level_up\":\"tk_level\"}}";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AbstractApplication.init(app);
        // Saves app data as if it had been fetched earlier, and initFromCache parses it, so the
        // tokens exist without any network request.
        PreferenceStore.getInstance().saveLastAppData(new JSONObject().put("version", "1")
                .put("cfg", CFG).put("campaign", "{}").toString());
        ConfigLoader.initFromCache();
        MobclickAgent.calls.clear();
        AppEventsLogger.calls.clear();
        Adjust.calls.clear();
        Adjust.events.clear();
        AdjustPurchase.calls.clear();
    }

    @After
    public void tearDown() {
        AdjustPurchase.setAnswerForTest(ADJPVerificationState.ADJPVerificationStateFailed);
        AppConfig.enableCrash = false;
    }

    // the host manifest's <meta-data>
    private void meta(String key, Object value) throws Exception {
        // Writes into the package info that Robolectric serves. SettingsConfig re-reads
        // getApplicationInfo on every lookup, so the new values are seen at once.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Booleans are stored as Booleans, so getMetaBoolean takes its Boolean branch; everything
        // else is stored as a String.
        if (value instanceof Boolean) {
            info.metaData.putBoolean(key, (Boolean) value);
        } else {
            info.metaData.putString(key, (String) value);
        }
    }

    @Test
    public void lifecycleAndEventsReachUmengAdjustAndFacebook() throws Exception {
        meta("UMENG_APPKEY", "um_key");
        meta("UMENG_CHANNEL", "play");
        meta("ADJUST_SWITCH", true);
        meta("ADJUST_APPTOKEN", "adj_token");
        // nothing in the library sets this Facebook app-events flag; the host does
        AppConfig.enableCrash = true;

        AnalyticsManager.init(app);
        // an activity of the host, resumed and paused, calling the library from its lifecycle
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Follows a host's order: onResume with the resumed activity, then the activity's pause
        // before onPause.
        AnalyticsManager.onResume(activity.get());
        activity.pause();
        AnalyticsManager.onPause(activity.get());
        AnalyticsManager.onExit(app);
        // level_up has a token, so this call gives one Adjust trackEvent with tk_level. no_token
        // has none and adds nothing.
        AnalyticsManager.trackEvent("level_up", "game", "up", "5");
        AnalyticsManager.trackEvent("no_token", "game", "up", "5");

        // setDebugMode false shows that AdLog.isDebug is off in this setup. The channel comes from
        // UMENG_CHANNEL.
        assertEquals(Arrays.asList("setDebugMode false", "startWithConfigure um_key play", "onResume", "onPause",
                "onKillProcess"), MobclickAgent.calls);
        assertEquals(Arrays.asList("activateApp", "deactivateApp"), AppEventsLogger.calls);
        // With no ADJUST_ENVIRONMENT, Adjust is created in sandbox. Only the level_up event shows
        // up here.
        assertEquals(Arrays.asList("onCreate adj_token sandbox", "onResume", "onPause", "trackEvent tk_level"), Adjust.calls);
        // The event's last argument, "5", travels as the callback parameter label.
        assertEquals("5", Adjust.events.get(0).callbackParameters.get("label"));
    }

    @Test
    public void verificationAnswerBecomesAdjustEventOfItsState() throws Exception {
        meta("ADJUST_SWITCH", true);
        meta("ADJUST_APPTOKEN", "adj_token");
        meta("ADJUST_ENVIRONMENT", "production");
        // With the switch on, initAdjust passes the app token and the environment, here
        // production.
        AdjustPurchaseManager.initAdjust();
        assertEquals(Arrays.asList("init adj_token production"), AdjustPurchase.calls);

        AdjustPurchaseData purchase = new AdjustPurchaseData("order1", "sku1", "ptoken", "payload", 4990000L, "USD");
        AdjustPurchaseManager.verifyPurchase(purchase);
        // Runs the work verifyPurchase left on the main looper, before any result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("verifyPurchase sku1 ptoken payload", AdjustPurchase.calls.get(1));
        assertEquals(1, Adjust.events.size());
        // With the failed answer, exactly one event is sent, and it carries the failed token
        // tk_fail.
        assertEquals("tk_fail", Adjust.events.get(0).token);

        AdjustPurchase.setAnswerForTest(ADJPVerificationState.ADJPVerificationStatePassed);
        AdjustPurchaseManager.verifyPurchase(purchase);
        shadowOf(Looper.getMainLooper()).idle();
        AdjustEvent passed = Adjust.events.get(1);
        assertEquals("tk_ok", passed.token);
        // 4990000 micros divided by one million is 4.99. The currency and order id are carried
        // over from the purchase unchanged.
        assertEquals(4.99, passed.revenue, 1e-9);
        assertEquals("USD", passed.currency);
        assertEquals("order1", passed.orderId);
    }

    @Test
    public void withoutAdjustSwitchNothingIsVerifiedOrSent() throws Exception {
        // The token is present but ADJUST_SWITCH is unset, which getMetaBoolean reads as false.
        meta("ADJUST_APPTOKEN", "adj_token");
        AdjustPurchaseManager.initAdjust();
        AdjustPurchaseManager.verifyPurchase(new AdjustPurchaseData("order1", "sku1", "ptoken", "payload", 4990000L, "USD"));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither initAdjust nor verifyPurchase reached AdjustPurchase, and no event was sent.
        assertTrue(AdjustPurchase.calls.isEmpty());
        assertTrue(Adjust.events.isEmpty());
    }
}
