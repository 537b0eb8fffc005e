/*
 * Lets one registered install receiver feed two consumers: the same broadcast goes first to the
 * analytics campaign receiver, then to InstallReferrerReceiver.
 */
package com.syranix.appexpress.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class ManyInstallTrackersReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//aquí procesar los distintos tipos de tracking. EJ: CampaignTrackingReceiver para Google Analytics
		CampaignTrackingReceiver trackingReceiver = new CampaignTrackingReceiver();
		trackingReceiver.onReceive(context, intent);
		
		// A new instance is made for each broadcast, and no state is kept between calls.
		InstallReferrerReceiver referrerReceiver = new InstallReferrerReceiver();
		referrerReceiver.onReceive(context, intent);
		
	}
}
