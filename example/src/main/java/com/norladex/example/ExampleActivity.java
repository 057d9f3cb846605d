/*
 * Sets up the game screen: it starts the ad library, wires one button to ask for an interstitial
 * on the level page and another to open the default offer wall, and passes the activity's start
 * and pause to AdManager2.
 */
package com.norladex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.ads.AdManager;
import app.ads.AdManager2;
import app.ads.InterstitialAdManager;

// The game's screen: starts the library, shows a banner (AdView in the layout), an interstitial
// when a level is done and the offer wall for free coins.
public class ExampleActivity extends Activity {

	/**
	 * This is the page key the interstitial is requested under; ExampleRun reads it too.
	 */
	static final String PAGE = "level";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setContentView, so the library is started before the layout's views are
		// created.
		AdManager.init(this);
		setContentView(R.layout.example_main);

		findViewById(R.id.example_interstitial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InterstitialAdManager.getInstance().showPage(PAGE, 1);
			}
		});
		findViewById(R.id.example_offers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdManager2.showDefaultOffer(ExampleActivity.this);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager2.onActivityStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdManager2.onActivityPause(this);
	}
}
