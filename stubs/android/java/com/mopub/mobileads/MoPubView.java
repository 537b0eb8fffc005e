/*
 * Stand-in for MoPub's banner MoPubView (ads, not served here): an empty FrameLayout. Ads are not
 * available, so loadAd() reports NO_FILL to the banner listener, posted to the main thread (the listener
 * may be set right after loadAd()).
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	private static final String TAG = "MoPubView";

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BannerAdListener mBannerAdListener;
	private String mAdUnitId;

	private final Runnable mReportNoFill = new Runnable() {
		@Override
		public void run() {
			if (mBannerAdListener != null) {
				mBannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
			}
		}
	};

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd() {
		Log.i(TAG, "loadAd(" + mAdUnitId + "): ads not available, no fill");
		mHandler.post(mReportNoFill);
	}

	public void setBannerAdListener(BannerAdListener listener) {
		mBannerAdListener = listener;
	}

	public void destroy() {
		mHandler.removeCallbacks(mReportNoFill);
		mBannerAdListener = null;
	}
}
