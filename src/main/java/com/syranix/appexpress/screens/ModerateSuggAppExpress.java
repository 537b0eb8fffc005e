/*
 * Shows a moderation web page in the WebView supplied by WebViewActivity. It posts the selected
 * app id and, when a session is active, its access token as a form body. The app id is read from
 * the launching intent and read again on each new intent. The page is posted again on new intents
 * and after a session restore. WebView timers pause and resume with the activity, and the app is
 * told of foreground and background changes for analytics.
 */
package com.syranix.appexpress.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.quotes.shared.model.analytics.Event;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.util.EncodingUtils;

public class ModerateSuggAppExpress extends WebViewActivity {

	/**
	 * Stays empty unless the intent carries "appId". An empty id is still posted, as "app=".
	 */
	private String appId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isFinishing()) {

			getIntentParameters();

			// Link handling is left to the base class through handleShouldOverrideUrlLoading.
			mWebview.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					return handleShouldOverrideUrlLoading(view, url);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The screen content is shown once a page finishes and also after an error.
					setScreenContent();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
											String failingUrl) {
					// Loading stops first, so the partial page gives way to a centred failure
					// message.
					view.stopLoading();
					view.loadDataWithBaseURL(null,"<div style='width: 100%;height: 100px;position: absolute;top:0;bottom: 0;" +
							"left: 0;right: 0;margin: auto;text-align:center;font-size: 1.2em'>" +
							getResources().getString(R.string.connecting_failed) +
							"</div>", "text/html", "UTF-8", null);
					setScreenContent();
				}
			});

			// The first post happens only with an open and active session. Otherwise
			// onRestoredSession sends it later.
			if(AppExpressApp.getUserSession().isOpened() && AppExpressApp.getUserSession().isActive()) {
				mWebview.postUrl(armadoUrl(), getPostData());
			}
		}
	}
	
	private void getIntentParameters() {
		
		if(getIntent()!=null) {
			if(getIntent().hasExtra("appId")) {
				appId = getIntent().getStringExtra("appId");
				// The id is also stored app-wide as the selected app.
				AppExpressApp.getInstance().setAppIdSelected(appId);
			} 
		}
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first intent and the new appId would
		// be missed.
		setIntent(intent);
		
		getIntentParameters();
		
		mWebview.postUrl(armadoUrl(), getPostData());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//Google Analytics v4
		AppExpressApp quotesApp = AppExpressApp.getInstance();
		Tracker myTracker = quotesApp.getTrackerHelper().getTracker();
		myTracker.setScreenName("Moderation");
		myTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	protected String armadoUrl(){
    	return "https://webviews.example/webview/moderation.php";
    }
	
	@SuppressWarnings("deprecation")
	private byte[] getPostData() {
		// Values are URL-encoded. For example, appId "a b" becomes "app=a%20b", and "&token=..."
		// is appended only while the session is active.
		String post = "app=" + Uri.encode(appId);
		if(AppExpressApp.getUserSession().isActive()) {
			post = post + "&token=" + Uri.encode(AppExpressApp.getUserSession().getAccessToken());
		}
		return EncodingUtils.getBytes(post, "UTF-8");
	}
	
	public void onResume() {
        super.onResume();
        if (mWebview != null) {
            mWebview.onResume();
            // resumeTimers and pauseTimers act on all WebViews in the process, so they are paired
            // in onResume and onPause.
            mWebview.resumeTimers();
        }
        
      //Google Analytics
    	AppExpressApp app = AppExpressApp.getInstance();
    	
    	app.onActivityResumed(this);
    	// A default event is sent only when the app returns from background, as judged by the app
    	// after onActivityResumed.
    	boolean cameFromBackground = app.AppCameFromBackground();
    	if(cameFromBackground) {
        	Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(),app.getAnalyticsLabel());
            mAnalyticalEvent.sendDefaultEvent();
        }
	}
	
	public void onStop() {
        super.onStop();
    	AppExpressApp.getInstance().checkIfAppIsGoingToBackground(this);
	}
	
	public void onPause() {
        super.onPause();
        if (mWebview != null) {
            mWebview.onPause();
            mWebview.pauseTimers();
        }
	}
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
        	// With no activity below it, Up starts the parent with the same appId so it reopens on
        	// that app.
        	if(isTaskRoot()) {
        		Intent upIntent = NavUtils.getParentActivityIntent(this);
        		upIntent.putExtra("appId", appId);
        		startActivity(upIntent);
        		finish();
	        } else {
	            finish();
	        }
    		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
    		result = true;
    		break;
        default:
        	result = super.onOptionsItemSelected(item);
        	break;
        }
        return result;
    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
	}

	@Override
	protected void onRestoredSession(UserProfile user) {
		super.onRestoredSession(user);
		// The current load stops, and the page is posted again with the restored token.
		mWebview.stopLoading();
		mWebview.postUrl(armadoUrl(), getPostData());
	}

	@Override
	protected void setApplicationClass() {
		// The app instance is set only once.
		if(mQuotesApp == null) {
			mQuotesApp = AppExpressApp.getInstance();
		}
	}
}
