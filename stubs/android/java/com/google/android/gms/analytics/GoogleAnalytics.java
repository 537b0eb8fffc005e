/*
 * Stand-in for Google Analytics' GoogleAnalytics (Google Play Services is not served here): hands out
 * trackers that log their hits, nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * The config file names the tracking id, which only matters for sending; hits are only logged here.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
