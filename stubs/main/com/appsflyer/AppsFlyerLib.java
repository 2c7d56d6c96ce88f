package com.appsflyer;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Stand-in for the install tracking SDK: setAppsFlyerKey keeps the developer key, sendTracking
 * records a launch of the app for that key.
 */
public class AppsFlyerLib {
	private static String key;

	public static void setAppsFlyerKey(String devKey) {
		key = devKey;
	}

	public static void sendTracking(Activity activity) {
		SharedPreferences launches = activity.getSharedPreferences("appsflyer", Activity.MODE_PRIVATE);
		int count = launches.getInt(key, 0) + 1;
		launches.edit().putInt(key, count).commit();
		System.out.println("install tracking: launch " + count + " for key " + key);
	}
}
