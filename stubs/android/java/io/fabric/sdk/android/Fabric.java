/*
 * Stand-in for Fabric (not served here): starts nothing, logs the kits it is given (Logcat).
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	private static final String TAG = "Fabric";

	private static Fabric sInstance;

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (sInstance == null) {
			sInstance = new Fabric();
			for (Kit kit : kits) {
				Log.i(TAG, "kit " + kit.getClass().getSimpleName());
			}
		}
		return sInstance;
	}
}
