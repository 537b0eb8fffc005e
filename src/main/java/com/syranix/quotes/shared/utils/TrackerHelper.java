package com.syranix.quotes.shared.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Implements the Singleton pattern
 * 
 * Helper class to reduce boilerplate code for calling Google Analytics Tracker
 * records
 */
public class TrackerHelper {
    private GoogleAnalytics mGaInstance;
    private Tracker mGaManualTracker;
	private static TrackerHelper mTrackerHelper;

	/**
	 * Only a single instance of this object should be used
	 * 
	 * @param context
	 *            - the activity context in whose scope the call is made
	 * @param configXmlResId
	 *            R.xml.key of the config file so that it can be fetched from
	 *            the res folder
	 * @return
	 */
	public static TrackerHelper getInstance(Context context, int configXmlResId) {
		if (mTrackerHelper == null) {
			mTrackerHelper = new TrackerHelper(context, configXmlResId);
		}

		return mTrackerHelper;
	}

	/**
	 * Normal Constructor
	 * 
	 * @param context
	 *            - the activity context in whose scope the call is made
	 * @param configXmlResId
	 *            - R.xml.key of the config file so that it can be fetched from
	 *            the res folder
	 */
	private TrackerHelper(Context context, int configXmlResId) {
		mGaInstance = GoogleAnalytics.getInstance(context);
		mGaManualTracker = mGaInstance.newTracker(configXmlResId);
	}

	/**
	 * @return the tracker
	 */
	public Tracker getTracker() {
		return this.mGaManualTracker;
	}

	/**
	 * @return the analytics
	 */
	public GoogleAnalytics getAnalytics() {
		return this.mGaInstance;
	}
}
