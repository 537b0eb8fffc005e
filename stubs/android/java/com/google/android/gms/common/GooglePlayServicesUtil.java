/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil (not served here). Push works locally (the
 * app makes its own token, GcmListenerService takes messages), so the check answers SUCCESS and push
 * registration goes on; sign-in and app invites answer API_UNAVAILABLE through GoogleApiClient.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
