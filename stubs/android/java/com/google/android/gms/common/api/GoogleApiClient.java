/*
 * Stand-in for Google Play Services' GoogleApiClient (not served here). It answers as a phone without the
 * Google sign-in and app-invite services: connect() never connects and reports
 * onConnectionFailed(API_UNAVAILABLE, no resolution) on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Every client built here fails to connect: connect() posts one attempt to the main looper, which
 * gives each failed listener API_UNAVAILABLE with no resolution, and connection callbacks are
 * dropped. Google Play Services' client, by contrast, can connect and then calls onConnected.
 */
public abstract class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public abstract void connect();

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract boolean isConnecting();

	public static class Builder {

		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<String> mApis = new ArrayList<String>();

		public Builder(Context context) {
		}

		/** The client never connects, so connection callbacks are never called. */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api<?> api) {
			mApis.add(api.toString());
			return this;
		}

		public <O extends Api.ApiOptions> Builder addApi(Api<O> api, O options) {
			mApis.add(api.toString());
			return this;
		}

		public Builder addScope(Scope scope) {
			mApis.add(scope.toString());
			return this;
		}

		public GoogleApiClient build() {
			return new UnavailableClient(mFailedListeners, mApis);
		}
	}

	private static class UnavailableClient extends GoogleApiClient implements Runnable {

		private static final String TAG = "GoogleApiClient";

		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private final List<OnConnectionFailedListener> mFailedListeners;
		private final List<String> mApis;
		private boolean mConnecting;

		UnavailableClient(List<OnConnectionFailedListener> failedListeners, List<String> apis) {
			mFailedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
			mApis = apis;
		}

		@Override
		public void connect() {
			if (!mConnecting) {
				mConnecting = true;
				mHandler.post(this);
			}
		}

		@Override
		public void run() {
			mConnecting = false;
			Log.i(TAG, "Google services not available for " + mApis);
			for (OnConnectionFailedListener listener : mFailedListeners) {
				listener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE, null));
			}
		}

		@Override
		public void disconnect() {
			mConnecting = false;
			mHandler.removeCallbacks(this);
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public boolean isConnecting() {
			return mConnecting;
		}
	}
}
