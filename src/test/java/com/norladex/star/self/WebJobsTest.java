package com.norladex.star.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.norladex.star.R;
import com.norladex.star.plugin.AbstractApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.ads.AdManager2;
import app.ads.AdRouter;
import app.ads.ConfigLoader;
import app.ads.PreferenceStore;
import app.ads.TaskAdManager;
import stub.AdServer;

// Offer wall, more games and task ad. Robolectric's WebView runs no script, so each test
// sends the prompt the page's bridge() sends and checks the page holds that call.
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    // Offer wall: an install offer with a store link and a follow offer; one more game.
    private static final String CAMPAIGN = "{\"entries\":["
            + "{\"type\":\"offer\",\"key\":\"default\",\"ads\":["
            + "{\"name\":\"inst\",\"pkgname\":\"com.example.inst\",\"title\":\"Install game\",\"tasktype\":\"install\","
            + "\"coins\":20,\"weight\":3,\"market\":{\"url\":\"market://details?id=com.example.inst\"}},"
            + "{\"name\":\"fol\",\"title\":\"Follow us\",\"tasktype\":\"follow\",\"coins\":10,\"weight\":1,"
            + "\"feature\":\"fb\",\"socialid\":\"page1\",\"weburl\":\"http://example.com/page1\"}]},"
            + "{\"type\":\"more\",\"key\":\"default\",\"ads\":["
            + "{\"name\":\"more1\",\"pkgname\":\"com.example.more\",\"title\":\"More game\",\"tasktype\":\"install\"}]}]}";

    /**
     * The context every entry point starts WebActivity from; open() takes the next intent this
     * activity started.
     */
    private Activity host;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // Started first, so the proxy settings are in place before the library is set up.
        server = AdServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.getInstance().init(app);
        // Weight "0:100" is what makes AdRouter.selectAdSource("main") give 1 in
        // adSourceFollowsWeight.
        PreferenceStore.getInstance().saveLastAppData(appData("0:100"));
        AbstractApplication.init(app);
        // At ratio 1 the follow offer's 10 coins arrive as exactly 10 in
        // offerWallListsSelectsAndPays.
        AdManager2.setRewardRatio(1f);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The listener is static, so a lambda left here would keep counting coins in later tests.
        AdManager2.taskListener = null;
        // Also clears the http.proxyHost and http.proxyPort properties that start() set.
        server.stop();
    }

    /**
     * cfg and campaign are stored as JSON text inside the outer object, not as nested objects:
     * appData("0:100") gives {"version":"1","cfg":"{\"weight\":\"0:100\"}","campaign":"..."}.
     */
    private static String appData(String weight) throws Exception {
        return new JSONObject().put("version", "1").put("cfg", new JSONObject().put("weight", weight).toString())
                .put("campaign", CAMPAIGN).toString();
    }

    // Builds the WebActivity the host started and checks its page (see assertPage).
    private static WebActivity open(Activity from, String page, String protocol, String... calls) throws Exception {
        // Takes the next intent the host started off Robolectric's queue; if none was started, the
        // next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the page has been requested before assertPage
        // reads the last loaded URL.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertPage(web, page, protocol, calls);
        return web;
    }

    // The page last loaded is the copied one; it prompts with the protocol and holds each "Module/method" the test sends.
    private static void assertPage(WebActivity web, String page, String protocol, String... calls) throws Exception {
        // Matching only the file-name ending lets the page sit in any folder the activity copied
        // it to.
        String url = shadowOf(webView(web)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/" + page));
        String html = new String(Files.readAllBytes(new File(url.replaceFirst("^file:/+", "/")).toPath()), "UTF-8");
        assertTrue(protocol, html.contains("prompt(\"" + protocol + "://\""));
        for (String call : calls) {
            // "OfferModule/offerData" is turned into the text bridge("OfferModule", "offerData"
            // before the search.
            assertTrue(call, html.contains("bridge(\"" + call.replace("/", "\", \"") + "\""));
        }
    }

    private static WebView webView(WebActivity web) {
        return web.findViewById(R.id.norladex_webView);
    }

    // What the page's prompt("<Protocol>://<Module>/<method>?<json>") returns.
    private static String prompt(WebActivity web, String message) {
        WebView view = webView(web);
        // The receiver does nothing; the answer is read back from the result object after the
        // client has handled the prompt.
        JsPromptResult result = new JsPromptResult(r -> { });
        // onJsPrompt must return true, which means the client took the prompt. The page URL and
        // the default value passed here are fixed.
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///page", message, "", result));
        return result.getStringResult();
    }

    /**
     * Looks offers up by tasktype, so the tests do not depend on the order the weights 3 and 1
     * produce. An absent type fails with an AssertionError naming it.
     */
    private static int indexOf(JSONArray list, String tasktype) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (tasktype.equals(list.getJSONObject(i).optString("tasktype"))) return i;
        }
        throw new AssertionError(tasktype);
    }

    @Test
    public void offerWallListsSelectsAndPays() throws Exception {
        AdManager2.showOffer(host, 0);
        WebActivity web = open(host, "offerwall.htm", "OfferBridge", "OfferModule/offerData", "OfferModule/selectOffer", "OfferModule/taskDetail");

        // The answer is an object whose "list" holds the two entries of the "offer" campaign, the
        // install offer and the follow offer.
        JSONArray list = new JSONObject(prompt(web, "OfferBridge://OfferModule/offerData?{}")).getJSONArray("list");
        assertEquals(2, list.length());

        // An install offer opens its store link and is remembered for the install reward.
        prompt(web, "OfferBridge://OfferModule/selectOffer?{\"position\":" + indexOf(list, "install") + "}");
        assertEquals("market://details?id=com.example.inst", shadowOf(web).getNextStartedActivity().getDataString());
        // Non-null means the selected install offer was stored under its package name.
        assertNotNull(TaskAdManager.takeTaskAd("com.example.inst"));

        // A follow offer, through its detail page, pays its coins when started.
        int[] paid = {0};
        AdManager2.taskListener = (context, coins) -> paid[0] += coins;
        prompt(web, "OfferBridge://OfferModule/taskDetail?{\"position\":" + indexOf(list, "follow") + "}");
        // taskDetail loads taskdetail.htm in the same WebActivity, which keeps the OfferBridge
        // protocol.
        assertPage(web, "taskdetail.htm", "OfferBridge", "TaskModule/taskData", "TaskModule/startTask");
        assertEquals("Follow us", new JSONObject(prompt(web, "OfferBridge://TaskModule/taskData?{}")).getString("title"));
        prompt(web, "OfferBridge://TaskModule/startTask?{}");
        // 10 coins times ratio 1.
        assertEquals(10, paid[0]);

        // Paid once per social id: selected again from the same list, or started again on the
        // task page, it pays nothing, and a new list no longer holds it.
        prompt(web, "OfferBridge://OfferModule/selectOffer?{\"position\":" + indexOf(list, "follow") + "}");
        prompt(web, "OfferBridge://TaskModule/startTask?{}");
        // Still 10: neither the second selection nor the second start paid anything.
        assertEquals(10, paid[0]);
        list = new JSONObject(prompt(web, "OfferBridge://OfferModule/offerData?{}")).getJSONArray("list");
        // Only the install offer is left; the paid follow offer has dropped out.
        assertEquals(1, list.length());
        assertEquals("install", list.getJSONObject(0).getString("tasktype"));
    }

    @Test
    public void moreGamesOpenItem() throws Exception {
        AdManager2.showMore(host);
        WebActivity web = open(host, "morewall.htm", "MoreBridge", "MoreModule/moreData", "MoreModule/openItem");

        JSONArray list = new JSONObject(prompt(web, "MoreBridge://MoreModule/moreData?{}")).getJSONArray("list");
        assertEquals("More game", list.getJSONObject(0).getString("title"));
        prompt(web, "MoreBridge://MoreModule/openItem?{\"position\":0}");
        String store = shadowOf(web).getNextStartedActivity().getDataString();
        // more1 has no market link in CAMPAIGN, yet the started link carries its pkgname, with
        // more parameters after "&".
        assertTrue(store, store.startsWith("market://details?id=com.example.more&"));
    }

    @Test
    public void taskAdShowsFollowOffer() throws Exception {
        // Opens taskdetail.htm directly, not through the offer wall, and shows the follow offer.
        AdRouter.getInstance().showTaskAd(host);
        WebActivity web = open(host, "taskdetail.htm", "OfferBridge", "TaskModule/taskData");

        JSONObject task = new JSONObject(prompt(web, "OfferBridge://TaskModule/taskData?{}"));
        assertEquals("Follow us", task.getString("title"));
        // The task page opened this way asks for its title to be shown; through the offer wall the
        // test does not check this flag.
        assertEquals(1, task.getInt("showTaskTitle"));
    }

    @Test
    public void adSourceFollowsWeight() throws Exception {
        // Under setUp's weight "0:100" the "main" source is 1.
        assertEquals(1, AdRouter.selectAdSource("main"));
        PreferenceStore.getInstance().saveLastAppData(appData("0:0"));
        // Reloads the config from the cache so that the freshly saved "0:0" weight is the one in
        // use.
        ConfigLoader.initFromCache();
        // With weight "0:0" no source is picked, which gives -1.
        assertEquals(-1, AdRouter.selectAdSource("main"));
    }
}
