package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

/**
 * Stand-in for a native ad: a placeholder of its size, in another colour than a banner.
 */
public class NativeExpressAdView extends AdView {
	public NativeExpressAdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0, 160, 255));
	}
}
