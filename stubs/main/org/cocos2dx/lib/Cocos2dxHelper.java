package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the engine's helper: string settings kept in the app's SharedPreferences, and the
 * edit box's events handed to the game's native code.
 */
public class Cocos2dxHelper {
	private static SharedPreferences preferences;

	static void init(Context context) {
		preferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	public static String getStringForKey(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public static void setStringForKey(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public static void setEditTextDialogChange(int code, String text) {
		nativeSetEditTextDialogChange(code, text);
	}

	private static native void nativeSetEditTextDialogChange(int code, String text);
}
