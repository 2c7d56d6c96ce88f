package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's set-up: it keeps the app's id and name.
 */
public class FacebookSdk {
	private static String applicationId, applicationName;

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static void setApplicationName(String name) {
		applicationName = name;
	}

	public static void sdkInitialize(Context context) {
		System.out.println("Facebook SDK ready for " + applicationName + " (" + applicationId + ")");
	}
}
