/*
 * Receives a deep link or install referral, works out which app and optionally which article to
 * open, starts the matching screen and finishes at once. It reads the intent URI, rewrites commas
 * in its query into parameter separators, and picks ids according to the scheme. It falls back to
 * the Play Store referrer when no URI matched. An app id with an article opens PostViewActivity,
 * and an app id alone opens CollectionHomeActivity, each in a fresh cleared task.
 */
package com.syranix.appexpress.screens;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.broadcastreceivers.InstallReferrerReceiver;
import com.syranix.appexpress.utils.Utils;

public class SyranixProtocolLanding extends FragmentActivity {

	private static final String TAG = "SyranixProtocolLanding";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processDeepLinks();
		finish();
	}

	private boolean processDeepLinks() {
		boolean mTrigger = false;
		String mAppId = null;
		String mArticleId = null;
		Uri mUri = getIntent().getData();
		if (mUri != null) {
			// Normalises the query first, so that the "id" lookup and the Utils parsers see
			// comma-separated values as separate parameters.
			mUri = processUri(mUri);
			String mScheme = mUri.getScheme();
			if (mScheme.equals("appexpress") || mScheme.equals("AppExpress")) {
				mTrigger = true;
				mAppId = mUri.getQueryParameter("id");
				// Without an "id" parameter, the app and article ids are parsed from the URI
				// itself.
				if (mAppId == null) {
					// Links the app makes: appexpress://?c=<id>, appexpress://open/?c=<id>&p=<id>
					mAppId = Utils.getAppIdFromSchemaUri(mUri);
					mArticleId = Utils.getPostIdFromSchemaUri(mUri);
				}
				AppExpressApp.getInstance().setFirstClickFree(true);
			} else {
				if (mScheme.equals("syranix")) {
					mTrigger = true;
					mAppId = Utils.getAppIdFromSchemaUri(mUri);
					mArticleId = Utils.getPostIdFromSchemaUri(mUri);
					Log.i(TAG, "syranixUri: " + mUri);
					AppExpressApp.getInstance().setFirstClickFree(true);
				}
			}
		}
		// The referrer is only consulted when no URI scheme matched. It gives an app id but never
		// an article id.
		if (!mTrigger) {
			// Check if was referred from Play Store
			mAppId = getReferredApp();
			if (mAppId != null && !mAppId.equals("")) {
				// Stored referral data is deleted once a non-empty id is read, so the same
				// referral does not trigger again on a later launch.
				deleteReferralParams();
				mTrigger = true;
			}
		}
		if (mTrigger) {
			if (mAppId != null && mArticleId != null) {
				triggerAppDirectAccess(mAppId, mArticleId);
			} else if (mAppId != null) {
				triggerAppDirectAccess(mAppId);
			} else {
				// There is not id_app.
				mTrigger = false;
			}
		}
		return mTrigger;
	}

	private Uri processUri(Uri uri) {
		if (uri != null) {
			final String mScheme = uri.getScheme();
			final String mAuthority = uri.getEncodedAuthority();
			final String mPath = uri.getEncodedPath();
			String mQuery = uri.getEncodedQuery();
			final String mFragment = uri.getEncodedFragment();
			if (mQuery != null) {
				// Both raw and encoded commas become "&", so "c=12,p=34" turns into "c=12&p=34".
				mQuery = mQuery.replaceAll(",", "&").replaceAll("%2C", "&");
			}
			// Rebuilds the URI from its encoded parts so that scheme, authority, path and fragment
			// keep their original encoding.
			final Uri.Builder mUriFixed = new Uri.Builder();
			mUriFixed.scheme(mScheme);
			if (mAuthority != null) {
				mUriFixed.encodedAuthority(mAuthority);
			}
			if (mPath != null) {
				mUriFixed.encodedPath(mPath);
			}
			if (mQuery != null) {
				mUriFixed.encodedQuery(mQuery);
			}
			if (mFragment != null) {
				mUriFixed.encodedFragment(mFragment);
			}
			uri = mUriFixed.build();
		}
		return uri;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void triggerAppDirectAccess(String appId) {
		final Intent intent = new Intent(this, CollectionHomeActivity.class);
		intent.putExtra("appId", appId);
		intent.putExtra("shouldAutoupdateCollection", "YES");
		// On Honeycomb and later the target becomes the root of a new task with the old one
		// cleared. Older versions start it without these flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(intent);
		finish();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void triggerAppDirectAccess(String appId, String articleId) {
		final Intent intent = new Intent(getApplicationContext(),
				PostViewActivity.class);
		intent.putExtra("appId", appId);
		intent.putExtra("articleId", articleId);
		intent.putExtra("showArticleView", "YES");
		intent.putExtra("shouldAutoupdateCollection", "YES");
		// The article screen is told not to stay in the back stack, and the collection is asked to
		// auto-update.
		intent.putExtra("shouldStayInStack", "NO");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(intent);
		finish();
	}

	public String getReferredApp() {
		return InstallReferrerReceiver.getReferredApp(getApplicationContext());
	}

	public void deleteReferralParams() {
		InstallReferrerReceiver
				.deleteReferralParams(getApplicationContext());
	}

}
