package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for campaign tracking: keeps the broadcast's referrer as the install campaign.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		context.getSharedPreferences("campaign", Context.MODE_PRIVATE).edit()
				.putString("referrer", referrer).commit();
		System.out.println("install campaign " + referrer);
	}
}
