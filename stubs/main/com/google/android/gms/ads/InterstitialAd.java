package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for a full-screen ad: a loaded ad is opened, then closed, when shown.
 */
public class InterstitialAd {
	private final Ad ad = new Ad();

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		ad.listener = listener;
	}

	public void loadAd(AdRequest request) {
		ad.load();
	}

	public boolean isLoaded() {
		return ad.loaded;
	}

	public void show() {
		if (!ad.loaded)
			return;
		ad.loaded = false;
		Ad.main.post(new Runnable() {
			public void run() {
				ad.listener.onAdOpened();
				ad.listener.onAdClosed();
			}
		});
	}
}
