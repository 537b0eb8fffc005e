/*
 * Stand-in for Crashlytics (crash reporting, not served here): log lines, exceptions and keys go to
 * Logcat, nothing is sent.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	private static final String TAG = "Crashlytics";

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, String.valueOf(msg));
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}

	public static void setString(String key, String value) {
		Log.i(TAG, key + " = " + value);
	}

	public static void setInt(String key, int value) {
		Log.i(TAG, key + " = " + value);
	}
}
