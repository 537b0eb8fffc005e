/*
 * Stand-in for MoPub's MoPubInterstitial (ads, not served here). Ads are not available: load() reports
 * NO_FILL to the listener, posted to the main thread, and no interstitial is ever ready to show.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {

	private static final String TAG = "MoPubInterstitial";

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mAdUnitId;
	private InterstitialAdListener mListener;

	private final Runnable mReportNoFill = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
			}
		}
	};

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void load() {
		Log.i(TAG, "load(" + mAdUnitId + "): ads not available, no fill");
		mHandler.post(mReportNoFill);
	}

	/** No interstitial is ever loaded. */
	public boolean isReady() {
		return false;
	}

	public boolean show() {
		Log.i(TAG, "show(): no interstitial loaded");
		return false;
	}

	public void destroy() {
		mHandler.removeCallbacks(mReportNoFill);
		mListener = null;
	}
}
