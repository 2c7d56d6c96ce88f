package com.appsflyer;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Stand-in for the install tracking SDK: b keeps the developer key, a records a launch of the app
 * for that key.
 */
public class AppsFlyerLib {
	private static String key;

	public static void b(String devKey) {
		key = devKey;
	}

	public static void a(Activity activity) {
		SharedPreferences launches = activity.getSharedPreferences("appsflyer", Activity.MODE_PRIVATE);
		int count = launches.getInt(key, 0) + 1;
		launches.edit().putInt(key, count).commit();
		System.out.println("install tracking: launch " + count + " for key " + key);
	}
}
