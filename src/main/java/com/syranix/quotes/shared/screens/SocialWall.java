/*
 * Full-screen activity that shows a remote comments page in a JavaScript-enabled WebView. The URL
 * is built from the selected app id and friendly name, the screen width, and a post count chosen
 * from the screen height. An indeterminate progress dialog covers the view until the first page
 * finishes or an error occurs. Links to a different page that carry "blank=true" open in an
 * external app with that parameter removed. Subclasses must set mQuotesApp in setApplicationClass,
 * because onCreate and onResume use it.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.utils.Utils;

@SuppressWarnings("deprecation")
public abstract class SocialWall extends AppCompatActivity {

	private static final String TAG = "SocialWall";

	/**
	 * Set by the subclass in setApplicationClass. It must not be null by the time armadoUrl runs
	 * in onCreate.
	 */
	protected QuotesApp mQuotesApp;

	private WebView socialWallWebview;

	private ProgressDialog progressBar;

	/**
	 * Captured once in onCreate. The width goes into the URL, and the height decides how many
	 * posts are requested.
	 */
	private int widthScreen = 0;
	private int heightScreen = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancel all code and any pending actions when the activity is killed by
		// the Android OS.
		if (isFinishing()) {
			return;
		}

		getSupportActionBar().setHomeButtonEnabled(true);

		// This must run before armadoUrl and onResume read mQuotesApp.
		setApplicationClass();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthScreen = dm.widthPixels;
		heightScreen = dm.heightPixels;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.social_wall);
		
		getSupportActionBar().setTitle(R.string.menu_social_wall_label);

		socialWallWebview = (WebView) this.findViewById(R.id.socialWallWebview);

		final WebSettings settings = socialWallWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		socialWallWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Shown before loadUrl and dismissed from onPageFinished, onReceivedError or onDestroy.
		progressBar = ProgressDialog.show(this, "", getResources().getString(R.string.message_in_loading_dialog), true);

		socialWallWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean response = false;

				// Comparing page names keeps links to the wall's own page inside the WebView.
				// Returning true stops the WebView from loading the external link itself.
				if (!getPageName(url).equals(getPageName(armadoUrl())) && url.contains("blank=true")) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(Utils.removeParameter(url, "blank=true")));
					startActivity(intent);
					response = true;
				}
				return response;
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The isShowing check makes repeated finish callbacks harmless. The catch covers
				// dismissing a dialog whose window is already detached.
				if ((progressBar != null) && (progressBar.isShowing())) {
					try {
						progressBar.dismiss();
					} catch (IllegalArgumentException e) {
						Log.w(TAG, "onPageFinished, IllegalArgumentException dismiss progressBar: " + e.getMessage());
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				if ( (progressBar != null) && (progressBar.isShowing() ) ) {
					try {
						progressBar.dismiss();
					} catch (IllegalArgumentException e) {
						Log.w(TAG, "onReceivedError, IllegalArgumentException dismiss progressBar: " + e.getMessage());
					}
				}

				// The error dialog is shown only while the activity is not finishing. Otherwise
				// only the progress dialog is cleared.
				if (isFinishing()) {
					return;
				}

				// The WebView is hidden so its error page is not left under the dialog.
				view.setVisibility(View.GONE);

				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				
				try {
					alertDialog.show();
				} catch (WindowManager.BadTokenException e) {
					Log.w(TAG, "onReceivedError, BadTokenException showing alertDialog: " + e.getMessage());
				}
			}
		});

		socialWallWebview.loadUrl(armadoUrl());
	}

	private String armadoUrl() {

		// The placeholders are filled in order: app id, friendly name, width, and then the single
		// remaining one for the post count.
		String url = "https://webviews.example/%@-%@/q/comments.php?ref=android&device=android&width=%@&posts=%@";
		url = url.replaceFirst("%@", mQuotesApp.getAppIdSelected());
		url = url.replaceFirst("%@", mQuotesApp.getFriendlyUrlName());
		url = url.replaceFirst("%@", String.valueOf(widthScreen));

		// Example: a height of 1280 px requests posts=10, and 480 px requests posts=5.
		if (heightScreen >= 800) {
			url = url.replace("%@", "10");
		} else {
			url = url.replace("%@", "5");
		}

		return url;
	}

	private String getPageName(String url) {
		int mBeginArgsSeparator;
		int mLastSeparator;

		mBeginArgsSeparator = url.indexOf("?");
		// URLs without query string end the page name at the end of the URL
		if (mBeginArgsSeparator == -1) {
			mBeginArgsSeparator = url.length();
		}
		// lastIndexOf searches backwards from the query start, so slashes inside the query string
		// are ignored.
		mLastSeparator = url.lastIndexOf("/", mBeginArgsSeparator);

		return url.substring(mLastSeparator + 1, mBeginArgsSeparator);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Home closes the screen, and the item is still passed to super.
		case android.R.id.home:
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mQuotesApp.onActivityResumed(this);
	}

	@Override
	public void onDestroy() {
		if (progressBar != null) {
			progressBar.dismiss();
		}
		super.onDestroy();
	}

	protected abstract void setApplicationClass();
}
