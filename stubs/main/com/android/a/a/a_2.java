package com.android.a.a;

import android.util.Base64;

/**
 * Stand-in for the encoding that the affiliate request sends its content in: Base64.
 */
public class a_2 {
	public static String a(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
