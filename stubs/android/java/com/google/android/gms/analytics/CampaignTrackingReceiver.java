/*
 * Stand-in for Google Analytics' CampaignTrackingReceiver (Google Play Services is not served here):
 * logs the install referrer it gets, nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	private static final String TAG = "CampaignTrackingReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "campaign referrer: " + intent.getStringExtra("referrer"));
	}
}
