/*
 * A base Application that stores itself in AppInitializer.appContext and runs
 * AppInitializer.initAll only in the main process, logging any exception instead of crashing.
 */
package com.norladex.star.plugin;

import android.app.Application;

import app.ads.AdLog;
import app.ads.AppInitializer;

public abstract class AbstractApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		AbstractApplication.init(this);
	}

	/**
	 * The static method can be called from any Application's onCreate, even one that does not
	 * extend this class.
	 */
	public static void init(Application application) { // 初始化信息
		AppInitializer.appContext = application;
		// 首先判断是否为主进程
		if (AppInitializer.isMainProcess(application)) {
			try {
				AppInitializer.initAll();
			} catch (Exception e) {
				AdLog.error(e);
			}
		}
	}
}
