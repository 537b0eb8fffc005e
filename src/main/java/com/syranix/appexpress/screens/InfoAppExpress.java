/*
 * Shows an info web page for one app inside a full-screen WebView. onCreate takes the app id and
 * title from the saved state or the launching intent, builds the page URL from the id and attaches
 * the WebView, and every onResume shows a loading dialog and reloads that URL. The WebView client
 * closes the dialog when the page finishes or fails, and on failure it shows a centred error
 * message instead. It sends links marked "blank=true" to an external viewer. onStart reports a
 * screen view to analytics, and onDestroy detaches and destroys the WebView.
 */
package com.syranix.appexpress.screens;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.quotes.shared.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InfoAppExpress extends ActionBarActivity {

	private WebView infoWebView;
	private String appId;
	private String title;
	private String urlWebView;
	private ProgressDialog progressBar;

	private static final String TAG = "InfoAppExpress";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and WebView are only built when the activity is not already finishing.
		if (!isFinishing()) {
			setContentView(R.layout.empty);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.info_title));
			// The id and title are written to the bundle in onSaveInstanceState, so a recreated
			// activity reads them back from there instead of the intent.
			if (savedInstanceState != null) {
				// There is a saved state...
				appId = savedInstanceState.getString("appId");
				title = savedInstanceState.getString("appTitle");
			} else {
				// It is starting fresh...
				appId = getIntent().getExtras().getString("appId");
				title = getIntent().getExtras().getString("appTitle");
			}
			// urlWebView must be set before onResume loads it and before the link check in
			// shouldOverrideUrlLoading compares against it.
			setUrl();
			setWebView();
		}
	}

	private void setUrl() {
		urlWebView = "http://webviews.example/webview/info.php?ref=Android&app=%";
		// Replaces only the first "%" with the URL-encoded id, so an id such as "a b" is inserted
		// as "a%20b".
		urlWebView = urlWebView.replaceFirst("%", Uri.encode(appId));
	}

	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	private void setWebView() {
		final FrameLayout.LayoutParams mFrameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		infoWebView = new WebView(this);
		infoWebView.setVerticalScrollBarEnabled(true);
		infoWebView.setHorizontalScrollBarEnabled(false);
		infoWebView.getSettings().setJavaScriptEnabled(true);
		infoWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link itself. Links to the same page
				// name as the info page always stay inside, and other pages leave only when they
				// carry "blank=true".
				boolean mReturn = false;
				final String thisPage = getPageName(url);
				if (thisPage != null
						&& !thisPage.equals(getPageName(urlWebView))) {
					if (url.contains("blank=true")) {
						// open link clicked at new browser.
						final Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(Utils.removeParameter(url,
										"blank=true")));
						startActivity(i);
						mReturn = true;
					}
				}
				return mReturn;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog may already be gone, for example after onDestroy, so it is checked
				// before dismissing.
				if (progressBar != null && progressBar.isShowing()) {
					try {
						progressBar.dismiss();
					} catch (IllegalArgumentException e) {
						Log.w(TAG,
								"onPageFinished, IllegalArgumentException dismiss progressBar: "
										+ e.getMessage());
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				// Loads inline HTML in place of the failed page, so the WebView shows the message
				// rather than the default error page.
				view.loadDataWithBaseURL(null,
						"<div style='width: 100%;height: 100px;"
								+ "position: absolute;top:0;bottom: 0;left: 0;"
								+ "right: 0;margin: auto;text-align:center;"
								+ "font-size: 1.2em'>"
								+ getResources().getString(
										R.string.connecting_failed) + "</div>",
						"text/html", "UTF-8", null);

				if (progressBar != null && progressBar.isShowing()) {
					try {
						progressBar.dismiss();
					} catch (IllegalArgumentException e) {
						Log.w(TAG,
								"onReceivedError, IllegalArgumentException dismiss progressBar: "
										+ e.getMessage());
					}
				}
			}

		});
		final ViewGroup myView = (ViewGroup) findViewById(android.R.id.content);
		myView.addView(infoWebView, mFrameLayoutParams);
	}

	/**
	 * Returns the last path segment of a URL, or null if parsing throws or there is no encoded
	 * path. For example, "/webview/info.php" gives "info.php".
	 */
	private String getPageName(String url) {
		Uri mUri = null;
		String mPageName = null;

		try {
			mUri = Uri.parse(url);
		} catch (NullPointerException e) {
			return mPageName;
		}

		String mEPath = mUri.getEncodedPath();
		if (mEPath != null) {
			final int mLastSeparator = mEPath.lastIndexOf("/");
			int mBeginArgsSeparator = mEPath.indexOf("?");
			// If there is no "?", the name runs to the end of the path.
			if (mBeginArgsSeparator == -1) {
				mBeginArgsSeparator = mEPath.length();
			}
			mPageName = mEPath.substring(mLastSeparator + 1,
					mBeginArgsSeparator);
		}
		return mPageName;
	}

	@Override
	public void onStart() {
		super.onStart();
		final AppExpressApp app = AppExpressApp.getInstance();
		final Tracker infoAppExpressTracker = app.getTrackerHelper()
				.getTracker();
		// The screen name joins id, title and "Info", such as "42 - News - Info", and a view hit
		// is sent on every start.
		infoAppExpressTracker.setScreenName(appId + " - " + title + " - Info");
		infoAppExpressTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses any dialog left from an earlier resume so that only one is held and shown.
		if (progressBar != null) progressBar.dismiss();
		progressBar = ProgressDialog.show(this, "", getResources().getString(
				R.string.message_in_loading_dialog), true);
		// Clears the old content before each reload so the previous page does not show while the
		// dialog is up.
		infoWebView.clearView();
		infoWebView.loadUrl(urlWebView);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("appId", appId);
		savedInstanceState.putString("appTitle", title);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressBar != null) progressBar.dismiss();
		if (infoWebView != null) {
			((ViewGroup) infoWebView.getParent()).removeView(infoWebView);
			infoWebView.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		// The Up button finishes the activity with the same slide animation as Back, and other
		// items go to the superclass.
		case android.R.id.home:
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

}
