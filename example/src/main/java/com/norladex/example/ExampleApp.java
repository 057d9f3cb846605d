/*
 * An Application that registers a reward listener adding offer payouts to coins, then lets
 * AbstractApplication start the library.
 */
package com.norladex.example;

import android.content.Context;

import com.norladex.star.listener.TaskActiveListener;
import com.norladex.star.plugin.AbstractApplication;

import app.ads.AdManager2;

// The host's Application: AbstractApplication starts the library (meta-data from the manifest).
public class ExampleApp extends AbstractApplication {

	// the game's coins, paid by the library for finished offers
	static int coins;

	@Override
	public void onCreate() {
		// The listener is set before super.onCreate, so it is in place by the time the library
		// starts.
		AdManager2.taskListener = new TaskActiveListener() {
			@Override
			public void onReward(Context context, int reward) {
				coins += reward;
			}
		};
		super.onCreate();
	}
}
