/*
 * Shows a server-rendered "new collection" web page inside the activity's WebView. The page is
 * fetched with a POST whose body carries the user's access token, when a session is active, and
 * the device SDK level. The WebViewClient hands link clicks to handleShouldOverrideUrlLoading and
 * calls setScreenContent when a page finishes or fails, replacing a failed page with an inline
 * message. The lifecycle hooks send an analytics screen view on start and a default event on a
 * return from background. On stop they reset the last-sync time, request a data sync, and report
 * to the app that it may be going to background.
 */
package com.syranix.appexpress.screens;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.utils.Utils;
import com.syranix.quotes.shared.model.analytics.Event;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.util.EncodingUtils;

public class NewCollAppExpress extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs only when the base onCreate has not already started finishing the activity.
		if (!isFinishing()){

			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

			getSupportActionBar().setTitle(R.string.new_coll_title);
			
			 // The client is installed before postUrl so that its callbacks also cover the first
			 // load.
			 mWebview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return handleShouldOverrideUrlLoading(view, url);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						setScreenContent();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// Loading stops and a centred message is drawn in place of the failed
						// page, then setScreenContent runs as it would after a normal finish.
						view.stopLoading();
						view.loadDataWithBaseURL(null,
								"<div style='width: 100%;height: 100px;position: absolute;top:0;bottom: 0;left: 0;right: 0;margin: auto;text-align:" +
								"center;font-size: 1.2em'>"
										+ getResources().getString(
												R.string.connecting_failed)
										+ "</div>", "text/html", "UTF-8", null);
						setScreenContent();
					}				
				});
			// postUrl sends the bytes from getPostData as the form body of a POST request.
			mWebview.postUrl(armadoUrl(), getPostData()); //Carga la url del webview

		}
	}

	@Override
	protected String armadoUrl() {
		return "https://webviews.collections.example/webview/newCollection.php";
	}

	private byte[] getPostData(){
		String postData = "";
		if (AppExpressApp.getUserSession().isActive())
			postData = "token="+ Uri.encode(AppExpressApp.getUserSession().getAccessToken());

		postData += "&versioncode="+Build.VERSION.SDK_INT;

		return EncodingUtils.getBytes(postData, "UTF-8");
	}

	@Override
	public void onStart() {
		super.onStart();
		AppExpressApp app = AppExpressApp.getInstance();

		// Get tracker.
		Tracker t = app.getTrackerHelper().getTracker();

		// Set screen name.
		t.setScreenName("New Collection");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	@Override
	public void onResume() {
		super.onResume();
		AppExpressApp app = AppExpressApp.getInstance();
		app.onActivityResumed(this);
		// The default event is sent only when the app reports that it has come back from
		// background, not on every resume.
		if (app.AppCameFromBackground())
		{
			//Elev envento default
			Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(),app.getAnalyticsLabel());
			mAnalyticalEvent.sendDefaultEvent();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// onExit runs before the background check, so the sync request is made while the activity
		// is stopping.
		onExit();		
		AppExpressApp.getInstance().checkIfAppIsGoingToBackground(this);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);				
		super.onBackPressed();
	}
	
	private void onExit(){
		
		// The stored last-sync time is set to 0 before checkForDataSync is called.
		AppExpressApp.getInstance().setPrefSyncLastTime(0L); //Setea para la sync del background
		
		Utils.checkForDataSync();
	}
	
	@Override
	protected void setApplicationClass() {
		if(mQuotesApp == null)
			mQuotesApp = AppExpressApp.getInstance();
	}
}
