/*
 * Base activity for screens built around one WebView: it inflates the shared layout, starts in a
 * loading state and tears the WebView down on destroy. Subclasses supply the page through
 * armadoUrl and call setScreenContent when it is ready. getLayoutContainer gives them the layout
 * holding the WebView so they can add views over it. getPageName extracts the last path segment,
 * used when comparing URLs.
 */
package com.syranix.quotes.shared.screens;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syranix.quotes.shared.R;

public abstract class WebViewActivity extends AppCompatActivity {

	private static final String TAG = "WebViewActivity";	
	
	protected WebView mWebview;
	protected RelativeLayout mContainer;
		
	//Vistas
	protected LinearLayout mWebViewLoading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isFinishing()) {   
        	setViews();
        	// Multiple-window support with automatic window opening lets page scripts open new
        	// windows. These reach a WebChromeClient's onCreateWindow instead of replacing the
        	// current page.
        	mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebview.getSettings().setSupportMultipleWindows(true);        	
        }
    }	
	
	protected void setViews()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
		setContentView(R.layout.webview);

		mContainer = (RelativeLayout)findViewById(R.id.mWebViewLayout);
		mWebview = (WebView)findViewById(R.id.mWebView);
		mWebViewLoading = (LinearLayout)findViewById(R.id.mWebView_loading);
		
		// The WebView starts hidden behind the loading panel until setScreenContent is called.
		setScreenLoading();
	}
	


	protected void setScreenLoading()
	{
		mWebview.setVisibility(View.INVISIBLE);
		mWebViewLoading.setVisibility(View.VISIBLE);		
	}
	
	protected void setScreenContent()
	{
		mWebViewLoading.setVisibility(View.GONE);		
		mWebview.setVisibility(View.VISIBLE);		
	}

	protected ViewGroup getLayoutContainer()
	{
		return mContainer;
	}
	
	/* Retorna el nombre de la página que se ingresa como parametros */ 
	protected String getPageName(String url){
		// If parsing throws NullPointerException, as for a null url, null is returned, and a URL
		// without a path also gives null. Otherwise the result is the text after the last slash:
		// "/12-abc/add/form" gives "form" and "/12-abc/add/" gives "".
		String mPageName = null;
		Uri mUri = null;			
		try{
			mUri=Uri.parse(url);
		}catch( java.lang.NullPointerException e){
			return mPageName;
		}
		
		String path = mUri.getEncodedPath();
		
		if (path != null) {
			int mLastSeparator = path.lastIndexOf("/");
			int mBeginArgsSeparator = path.indexOf("?");
			if (mBeginArgsSeparator==-1) {
				mBeginArgsSeparator = path.length();
			}
			mPageName = path.substring( mLastSeparator + 1, mBeginArgsSeparator);		
		}
		return mPageName;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:	            
	        	finish();
	            // Slides the screen out to the right, the same animation used for a back press.
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }	    
	}
		
	@Override 
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mWebview != null){			
			// Loading a blank page first stops the current page. The WebView is then detached from
			// its parent, its client is cleared and its children are removed before destroy, and
			// the field is nulled so the destroyed view is not reused.
			mWebview.loadUrl("about:blank");
			mWebview.stopLoading();
			mWebview.setWebViewClient(null);
			ViewGroup mParent = (ViewGroup) mWebview.getParent();			
			if (mParent != null){
				mParent.removeView(mWebview);
			}
			mWebview.removeAllViews();
			mWebview.destroy();
			mWebview=null;	 
		}
		
		if (mWebViewLoading != null){
			mWebViewLoading = null;			
		}
		
		if (mContainer != null){
			mContainer=null;	
		}		
	}
	
	protected abstract String armadoUrl();
}
