package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for a banner: a plain placeholder of the ad's size.
 */
public class AdView extends View {
	private final Ad ad = new Ad();
	private AdSize size = AdSize.SMART_BANNER;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 200, 0));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		ad.listener = listener;
	}

	/**
	 * Always reports loaded here, ignoring the request and unit id; the real SDK fetches an ad and
	 * can fail.
	 */
	public void loadAd(AdRequest request) {
		ad.load();
	}

	/** A destroyed ad tells its listener nothing more. */
	public void destroy() {
		ad.listener = new AdListener() {
		};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = size.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (size.width * density);
		setMeasuredDimension(width, (int) (size.height * density));
	}
}
