/*
 * Reads the object left in Communicator and finishes at once if it is not a FacebookShare. On a
 * first launch it builds link content from the share and shows Facebook's share dialog. After
 * recreation it only registers a fresh callback. Facebook's reply arrives in onActivityResult and
 * is passed to the CallbackManager. That callback then logs the outcome, sends one of three
 * analytics events and finishes the activity. Subclasses supply the QuotesApp whose tracker and
 * label go into each event.
 */
package com.syranix.quotes.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.FacebookShare;
import com.syranix.quotes.shared.model.analytics.Event;

/**
 * Shares the FacebookShare left in Communicator through Facebook's share
 * dialog, sends the outcome to analytics and finishes.
 */
public abstract class FacebookActivity extends Activity {

	private static final String TAG = "FacebookActivity";

	/**
	 * Created by initCallback; it stays null until then, and onActivityResult finishes the
	 * activity without an event while it is null.
	 */
	private CallbackManager mCallbackManager;

	protected abstract QuotesApp getApplicationClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Object objeto = Communicator.getObjeto();
		if (!(objeto instanceof FacebookShare)) {
			Log.w(TAG, "No FacebookShare to share");
			finish();
			return;
		}
		// The dialog must not be shown a second time, but a new instance has lost the old
		// CallbackManager, so one is registered again; without it, the pending result would only
		// finish the activity and send no analytics event.
		if (savedInstanceState != null) {
			// the dialog is already open; its result comes in onActivityResult
			initCallback();
			return;
		}
		FacebookShare fcShare = (FacebookShare) objeto;

		// a video is shared by its URL, anything else by the post's page
		String contentUrl = fcShare.getFcShVideoUrl();
		if (contentUrl == null || contentUrl.equals("")) {
			contentUrl = "http://share.example/p/%@/".replaceFirst("%@",
					fcShare.getFcShQuoteId());
		}
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
				.setContentTitle(fcShare.getFcShAppTitle())
				.setContentDescription(fcShare.getFcShQuote());
		builder.setContentUrl(Uri.parse(contentUrl));
		// The image is set only for a non-empty background URL; otherwise the link content has no
		// image.
		if (fcShare.getFcShActualBackgUrl() != null
				&& !fcShare.getFcShActualBackgUrl().equals("")) {
			builder.setImageUrl(Uri.parse(fcShare.getFcShActualBackgUrl()));
		}

		initCallback().show(builder.build());
	}

	/**
	 * Initializes the SDK on first use, replaces mCallbackManager and ties a new dialog to it.
	 * Each of the three outcomes ends in finish(), so the activity closes once a result is
	 * handled.
	 */
	private ShareDialog initCallback() {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		mCallbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.i(TAG, "Shared, post id: " + result.getPostId());
				newEvent().sendOkFacebookEvent();
				finish();
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "Share cancelled");
				newEvent().sendCancelFacebookEvent();
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				Log.w(TAG, "Share failed: " + error.getMessage());
				newEvent().sendKoFacebookEvent();
				finish();
			}
		});
		return shareDialog;
	}

	/**
	 * Builds a new Event for each outcome from the app's tracker and analytics label.
	 */
	private Event newEvent() {
		QuotesApp app = getApplicationClass();
		return new Event(app.getTrackerHelper().getTracker(), app.getAnalyticsLabel());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity also closes when a result arrives before any callback exists, or when the
		// manager does not claim the result; neither case sends an analytics event.
		if (mCallbackManager == null || !mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
			finish();
		}
	}
}
