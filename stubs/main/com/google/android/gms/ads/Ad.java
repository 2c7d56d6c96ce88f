package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared by the ad stand-ins: whether an ad is loaded, and events told later on the main thread,
 * as the real SDK does.
 */
class Ad {
	static final Handler main = new Handler(Looper.getMainLooper());
	AdListener listener = new AdListener() {
	};
	boolean loaded;

	void load() {
		main.post(new Runnable() {
			public void run() {
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}
}
