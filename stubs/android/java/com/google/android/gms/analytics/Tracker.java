/*
 * Stand-in for Google Analytics' Tracker (Google Play Services is not served here): logs each hit with
 * the current screen name (Log.i), nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "Tracker";

	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> params = new HashMap<String, String>(hit);
		if (mScreenName != null) {
			params.put("&cd", mScreenName);
		}
		Log.i(TAG, "hit " + params);
	}
}
