package com.torvivex.client.config;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.baidu.mapapi.BMapManager;

/**
 * The application: gives code without a context the app context, and holds the Baidu map manager.
 */
public class TorvivexApplication extends Application {
	/**
	 * The speech and location SDKs ship 32-bit native code only, so their controls are hidden on a
	 * 64-bit ABI.
	 */
	public static boolean is64BitCpu = Build.CPU_ABI.contains("64");
	private static Context appContext;
	public BMapManager mapManager;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
	}
}
