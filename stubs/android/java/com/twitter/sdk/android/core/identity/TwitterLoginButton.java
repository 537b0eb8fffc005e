/*
 * Stand-in for the Twitter kit's TwitterLoginButton (not served here): a plain Button. Twitter sign-in is
 * not available, so a click answers the callback's failure with a TwitterException, then calls the click
 * listener the app set.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

	private static final String TAG = "TwitterLoginButton";

	private Callback<TwitterSession> mCallback;
	private OnClickListener mOnClickListener;

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, "Twitter sign-in is not available");
				if (mCallback != null) {
					mCallback.failure(new TwitterException("Twitter sign-in is not available"));
				}
				if (mOnClickListener != null) {
					mOnClickListener.onClick(view);
				}
			}
		});
	}

	/** The button keeps its own click handling; the app's listener is called after it. */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setCallback(Callback<TwitterSession> callback) {
		mCallback = callback;
	}

	/** No Twitter sign-in screen is ever started, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
