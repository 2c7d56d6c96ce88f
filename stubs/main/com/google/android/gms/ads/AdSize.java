package com.google.android.gms.ads;

/**
 * Stand-in for an ad's size in dp; SMART_BANNER spans the parent's width at 50 dp high.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);
	final int width, height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
