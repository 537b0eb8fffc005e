/*
 * Loads a suggestion form page in the inherited WebView and handles the links and pop-up windows
 * it opens. onCreate sets the title, installs the two clients and loads the URL built by
 * armadoUrl. The chrome client answers window-open requests by stacking a second WebView,
 * mWebviewPop, over the container. The view client drops that pop-up when navigation returns to
 * the form's host, and sends links marked blank=true to an external viewer. Finishing a load and
 * failing one both switch the screen from the loading indicator to the content.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.utils.Utils;

public abstract class SuggestionsForm extends WebViewActivity {
	
	private static final String TAG = "SuggestionsForm";
	
	protected Context mContext;
	protected WebView mWebviewPop;
	
	private static final String TARGET_HOST = "quotes.example";
	
	protected QuotesApp mQuotesApp;
		
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class skips building its views when the activity is finishing, so mWebview
        // would not exist here in that case.
        if (!this.isFinishing()) {   
        	setApplicationClass();
        	// Show the Up button in the action bar.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_suggestions_label);				            
        	
        	mContext = getApplicationContext();
        	mWebview.setWebViewClient(new UriWebViewClient());
            mWebview.setWebChromeClient(new UriChromeClient());                             
            mWebview.loadUrl(armadoUrl());
        }
    }	
	
	protected String armadoUrl(){
		String mUrl = "https://quotes.example/%@-%@/add/?ref=standAloneSug&context=standAlone";
		mUrl = mUrl.replaceFirst("%@", mQuotesApp.getAppIdSelected());
		mUrl = mUrl.replaceFirst("%@", mQuotesApp.getFriendlyUrlName());
		return mUrl;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mQuotesApp.onActivityResumed(this);
	}	
	
	protected abstract void setApplicationClass();
	
	
	class UriWebViewClient  extends WebViewClient {                        
        
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	  
			String host = Uri.parse(url).getHost();
            // Navigating to the form's own host closes any open pop-up, so the main WebView is
            // visible again.
            if (host != null && host.equals(TARGET_HOST)) {
                if (mWebviewPop != null) {
                	mWebviewPop.setVisibility(View.GONE);
                	getLayoutContainer().removeView(mWebviewPop);    
                    mWebviewPop = null;
                }
            }
            
            boolean mLaunchExternalLink = false;
            // The form URL's path ends in a slash, so its page name is empty. A link leaves the
            // app only when its last path segment differs from that and it carries blank=true,
            // which is stripped before the view intent is sent. Returning true keeps the WebView
            // from loading the link itself, while false lets it load in place.
            if ( !getPageName(armadoUrl()).equals(getPageName(url)) && (url.contains("blank=true")) ) {            	
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( Utils.removeParameter( url, "blank=true") ));
        		startActivity(intent);
        		mLaunchExternalLink = true;
            }
            return mLaunchExternalLink;                    
        }
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);	
			setScreenContent();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			view.stopLoading();
			String mOut = getResources().getString(R.string.twitter_conn_error);
			mOut = "<div style='width: 100%;height: 100px;position: absolute;top:0;bottom: 0;left: 0;right: 0;margin: auto;text-align:center;font-size: 1.2em'>" + mOut + "</div>";
			// Replaces the failed page with the connection error text centred in a box, then shows
			// the content so the loading indicator does not stay up.
			view.loadDataWithBaseURL(null, mOut, "text/html", "UTF-8", null);
			setScreenContent();
		}
	}
	
	class UriChromeClient extends WebChromeClient {
		
		@Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, 
        								 Message resultMsg) {
			
			// Builds the pop-up WebView with its own view client and JavaScript, sized to fill the
			// container over the main view, and hands it to the waiting WebViewTransport. Sending
			// resultMsg lets the new window load into it, and returning true reports that the
			// window was created.
			mWebviewPop = new WebView(mContext);
			mWebviewPop.setVerticalScrollBarEnabled(false);
			mWebviewPop.setHorizontalScrollBarEnabled(false);
			mWebviewPop.setWebViewClient(new UriWebViewClient());
			mWebviewPop.getSettings().setJavaScriptEnabled(true);						
			mWebviewPop.getSettings().setSavePassword(false);			
			mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,	FrameLayout.LayoutParams.MATCH_PARENT));
			getLayoutContainer().addView(mWebviewPop);
									  
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(mWebviewPop);
			resultMsg.sendToTarget();
			return true;
		}		

        @Override
        public void onCloseWindow(WebView window) {
        	Log.i(TAG, "onCloseWindow called");
        	getLayoutContainer().removeView(window);
        	// The field is cleared only when the closed window is the tracked pop-up.
        	if (window == mWebviewPop) {
        		mWebviewPop = null;
        	}
        }
	}	
}
