/*
 * Web view screen that posts a quote id, a suggestion id and, with an active session, an access
 * token to a fixed page showing a post with suggested changes. onCreate reads both ids from the
 * intent and closes at once if either is missing. Otherwise it installs a WebViewClient that hands
 * link handling to the base class and calls setScreenContent when the page finishes or fails, and
 * it posts only while the session is active. onNewIntent and onRestoredSession post again with
 * current data. Up navigation restarts the parent when this is the task root and otherwise just
 * finishes.
 */
package com.syranix.appexpress.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.quotes.shared.model.analytics.Event;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.util.EncodingUtils;

public class ChangeSuggAppExpress extends WebViewActivity
{
	private static final String TAG="ChangeSuggAppExpress";
	
	/**
	 * An empty string marks an id that was not supplied; hasAllData relies on this.
	 */
	private String postId="";
	private String suggestionId="";
	
	@Override
	public  void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
    	
		if(!isFinishing())
		{
			getIntentParameters();
			
			// If either id is missing, the screen closes with a slide-back animation and no
			// WebViewClient is installed.
			if(!hasAllData()) 
	    	{
	    		finish();
	    		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	    	}
	    	else
	    	{
    			//CARGA LA PAGINA WEB EN EL WEB_VIEW
	    		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
    	    	
	    		mWebview.setWebViewClient(new WebViewClient() 
	    		{
	    			@Override
	    			public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    			{					
	    				// Link handling is delegated to the base class.
	    				return handleShouldOverrideUrlLoading(view, url);
	    			}
	    	    
	    			@Override
	    			public void onPageFinished(WebView view, String url)
	    			{
	    				super.onPageFinished(view, url);
	    				// setScreenContent runs both on finish and on error, so the screen content
	    				// is set whether or not the page loads.
	    				setScreenContent();
	    			}
	    	    
	    			@Override			    
	    			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    			{					
	    				setScreenContent();					
	    				if(!isFinishing())
	    				{
		    				view.setVisibility(View.GONE);				    
		    				mAlertDialog.setTitle("Error");
		    				mAlertDialog.setMessage(description);
		    				mAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() 
					    		{
					               public void onClick(DialogInterface dialog, int which) 
					               {
					            	   
					               }
					    		});
		    				// Showing the dialog after the window is gone raises
		    				// BadTokenException; it is logged here instead of crashing the screen.
		    				try
		    				{
		    					mAlertDialog.show();
		    				}
		    				catch(WindowManager.BadTokenException e)
		    				{
		    					Log.w(ChangeSuggAppExpress.TAG, "onReceivedError, BadTokenException showing alertDialog: " + e.getMessage());
		    				}
	    				}
	    			}
	    		});
	    		
	    		// Without an active session nothing is posted; onRestoredSession posts once the
	    		// session is back.
	    		if(AppExpressApp.getUserSession().isActive())
				{
	    			mWebview.postUrl(armadoUrl(), getPostData());
				}
	    	}
		}
	}
	
	
	private void getIntentParameters()
	{
		// Extras are read only when present, so a new intent that lacks one keeps the value from
		// the previous intent.
		if(getIntent()!=null)
		{
			if(getIntent().hasExtra("postId"))
			{
				postId = getIntent().getStringExtra("postId");
			}
			
			if(getIntent().hasExtra("suggestionId"))
			{
				suggestionId = getIntent().getStringExtra("suggestionId");
			}
		}
	}
		
	
	@Override
	protected void onStart() 
	{
	    super.onStart();
	    Tracker t = AppExpressApp.getInstance().getTrackerHelper().getTracker();
	    t.setScreenName("PostWithChanges");
	    t.send(new HitBuilders.AppViewBuilder().build());
	}

	
	@Override
	protected String armadoUrl()
	{
		return "https://webviews.appmaker.example/webview/postWithChanges.php";
	}
	
	
	private byte[] getPostData()
	{
		// Form body: for example, ids "12" and "7" give "quoteId=12&suggestionId=7". The token
		// pair is appended only with an active session.
		String postData ="quoteId="+Uri.encode(postId);
		postData+="&suggestionId="+Uri.encode(suggestionId);
		if(AppExpressApp.getUserSession().isActive())
		{
			postData+="&token="+Uri.encode(AppExpressApp.getUserSession().getAccessToken());
		}
		return EncodingUtils.getBytes(postData, "UTF-8");
	}
	
	
	private boolean hasAllData() 
	{		
		// True only when both ids are non-empty.
		return !(postId.equals("")) && !(suggestionId.equals(""));
	}

	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent lets getIntentParameters read the ids from the new one.
		setIntent(intent);
		if(!isFinishing())
		{
			getIntentParameters();
			mWebview.postUrl(armadoUrl(), getPostData());
		}
	}
	
	@Override
	protected void onRestoredSession(UserProfile user)
	{
		super.onRestoredSession(user);
		// Stops any load already in progress so it cannot finish over the new post.
		mWebview.stopLoading();
		mWebview.postUrl(armadoUrl(), getPostData());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		AppExpressApp app = AppExpressApp.getInstance();
		app.onActivityResumed(this);
				
		// A default event with the selected app's analytics label is sent only when the app has
		// come back from background.
		if(app.AppCameFromBackground())
		{
			 Event mAnalyticalEvent = new Event( app.getTrackerHelper().getTracker(),
					 							 app.getAnalyticsLabel() );
			 mAnalyticalEvent.sendDefaultEvent();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean procesado= true;
		switch(item.getItemId())
		{		
			case android.R.id.home:
			{
				// Si es la raíz, entonces vamos a subir hacia arriba pero con un back (en vez de meter otro en la pista)
				if (isTaskRoot()) 
				{
					// Tenemos que ir a niveles superiores y por como esta armada la app, la lista es la raiz
					Intent upIntent = NavUtils.getParentActivityIntent(this);
					startActivity(upIntent);
					finish(); // siempre la lista creadora de esta actividad, la puedo destruir
				}
				else
				{
					// Como no somos una tarea que inicie un action esta se comporta como atras
					finish();
				}			
				// The slide-back animation plays in both branches.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						
				break;
			}
			default:
				// Other items go to the base class, and its result is returned.
				procesado = super.onOptionsItemSelected(item);
		}
		return procesado;
	}
	
	
	@Override
	public void onStop() 
	{
		super.onStop();
		
		// Pairs with onActivityResumed so the application can detect that the whole app has gone
		// to background.
		AppExpressApp.getInstance().checkIfAppIsGoingToBackground(this);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void setApplicationClass() 
	{
		// Assigns only when the field is still null.
		if( mQuotesApp == null )
		{
			mQuotesApp = AppExpressApp.getInstance();
		}
	}
	
}
