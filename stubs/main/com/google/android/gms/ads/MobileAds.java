package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for Google's mobile ads SDK entry point; it serves no real ads.
 */
public class MobileAds {
	public static void initialize(Context context, String applicationId) {
		System.out.println("ads ready for " + applicationId);
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}
}
