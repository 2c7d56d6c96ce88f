/*
 * Handles a broadcast by first saving its referrer through ReferrerHelper, then passing the same
 * intent to a new Google Analytics CampaignTrackingReceiver.
 */
package core.global.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import core.local.util.ReferrerHelper;

public class CSigmaReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		ReferrerHelper.storeReferrer(context, intent);
		new CampaignTrackingReceiver()
				.onReceive(context, intent);
	}
}
