/*
 * Drives one scripted session under Robolectric: main starts the ad server, runs the single test
 * through JUnitCore, prints the posted events and any failures, and exits with a status. The test
 * steps the main looper with waitFor until each library effect appears (config, banner,
 * interstitial, offer wall). It passes each outcome to report, which folds it into ok. It throws
 * only after every step has printed, so one missing step does not hide the later ones.
 */
package com.norladex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.norladex.star.R;
import com.norladex.star.ads.canvas.view.AdView;
import com.norladex.star.self.WebActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.ads.AdLog;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.InterstitialAdManager;
import stub.AdServer;

/**
 * Boots the example app and its Activity under Robolectric against the ad server stand-in, plays
 * the game's part (banner, one interstitial, the offer wall) and prints what the library did.
 * Not a test: main() runs it once and exits with 1 when a step did not happen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleRun {

	public static void main(String[] args) {
		// started before the app, so the library's plain-http requests go to it (http.proxyHost)
		AdServer server = AdServer.start();
		System.out.println("ad server stand-in on port " + server.port());
		// JUnitCore catches the test's AssertionError and records it in result instead of throwing
		// here.
		Result result = new JUnitCore().run(ExampleRun.class);
		System.out.println("events posted to the ad server: " + server.events().size());
		server.stop();
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.out.println(result.wasSuccessful() ? "example run: OK" : "example run: FAILED");
		// the library's timers are not daemons
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The first step that fails clears this and nothing sets it back, so the final check sees any
	 * failure.
	 */
	private boolean ok = true;

	@Test
	public void run() throws Exception {
		ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
		report("app started", true, app.getClass().getSimpleName() + ", APP_KEY " + AppConfig.appKey
				+ ", server " + AppConfig.serverDomain);

		final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// the window manager's part: the app's window is shown (AdView rotates banners while visible)
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);

		// The config comes back from the server asynchronously; 30 s of looper time, with real
		// sleeps between rounds, gives its request time to finish.
		boolean config = waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.configLoaded;
			}
		});
		report("config loaded", config, "region " + AdManager.getRegion() + ", value greeting = "
				+ AdManager.getConfigValue("greeting"));

		final AdView adView = activity.findViewById(com.norladex.example.R.id.example_banner);
		// the AdView shows a ready banner on its timer: 5 s after the window is shown, then every
		// refresh interval of the config (30 s), loading the one it picks when that is not ready
		boolean banner = waitFor(80, new Callable<Boolean>() {
			public Boolean call() {
				// Both a picked banner and an attached child view are needed, so a banner that is
				// chosen but not yet added still waits. The 80 s limit covers the first tick at 5
				// s plus two 30 s refreshes.
				return adView.getBanner() != null && adView.getChildCount() > 0;
			}
		});
		report("banner shown", banner, banner ? adView.getBanner().getAdName() : "no banner in the AdView");

		// the player finishes a level: the game asks for an interstitial (again while it loads)
		final View level = activity.findViewById(com.norladex.example.R.id.example_interstitial);
		boolean interstitial = waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				// Clicks only while nothing has been shown, so each poll repeats the request while
				// the ad loads and stops once lastShowTime is set.
				if (InterstitialAdManager.lastShowTime == 0) level.performClick();
				return InterstitialAdManager.lastShowTime != 0;
			}
		});
		// libraryLog gives null when no matching line was logged, and the detail then prints null.
		report("interstitial shown", interstitial, "page " + ExampleActivity.PAGE + ", "
				+ libraryLog("interstitial " + ExampleActivity.PAGE + ": show"));

		// the player taps "free coins": the offer wall opens in the library's WebActivity
		final View offers = activity.findViewById(com.norladex.example.R.id.example_offers);
		final Intent[] started = new Intent[1];
		boolean offerWall = waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				// Clicks on every poll; getNextStartedActivity hands out each started intent once,
				// so a WebActivity intent is caught on the poll that starts it and the loop ends
				// right after.
				offers.performClick();
				Intent intent = shadowOf(activity).getNextStartedActivity();
				if (intent != null && intent.getComponent() != null
						&& WebActivity.class.getName().equals(intent.getComponent().getClassName())) {
					started[0] = intent;
				}
				return started[0] != null;
			}
		});
		String page = "WebActivity not started";
		if (offerWall) {
			// The captured intent is replayed into a real WebActivity so that its WebView's loaded
			// url can be read.
			WebActivity web = Robolectric.buildActivity(WebActivity.class, started[0]).setup().get();
			WebView webView = web.findViewById(R.id.norladex_webView);
			page = "WebActivity loaded " + shadowOf(webView).getLastLoadedUrl();
		}
		report("offer wall opened", offerWall, page);

		if (!ok) throw new AssertionError("a step of the example did not happen");
	}

	/**
	 * Any false step marks the whole run failed, and the output gets a fixed-width tag in front of
	 * the step name.
	 */
	private void report(String what, boolean done, String detail) {
		ok &= done;
		System.out.println((done ? "[yes] " : "[no]  ") + what + ": " + detail);
	}

	/** The library's last log line ending so (APP_DEBUG is on in the manifest). */
	private static String libraryLog(String end) {
		String found = null;
		// found keeps being overwritten, so the last matching line wins; a tag with no lines gives
		// null.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdLog.TAG)) {
			if (item.msg.endsWith(end)) found = item.msg;
		}
		return found;
	}

	/** Runs the main looper (and its clock) until the condition holds, about the given seconds at most. */
	private static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		// seconds * 5 rounds of 200 ms move the looper clock on by the given seconds (30 gives 150
		// rounds). The real sleep lets the library's background threads run between rounds, so
		// wall time is about twice the figure.
		for (int i = 0; i < seconds * 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (condition.call()) return true;
			Thread.sleep(200);
		}
		return false;
	}
}
