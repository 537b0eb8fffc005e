/*
 * Base activity for screens that show a bird-view list of articles inside a BirdViewFragment.
 * onCreate reads the starting article id and positioning from the launching intent, and the
 * fragment side can read them back through the getters. Subclasses call loadBirdViewFragment to
 * add or refresh the fragment, register one ArticleListReceiver, and implement
 * onItemBirdViewSelected. Posting a suggestion goes straight to the form when the user session is
 * active; otherwise it opens login for a result first.
 */
package com.syranix.appexpress.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.fragments.BirdViewFragment;
import com.syranix.appexpress.interfaces.ArticleListProvider;
import com.syranix.appexpress.interfaces.ArticleListReceiver;
import com.syranix.appexpress.interfaces.ItemBirdViewBaseActivity;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.analytics.Event;

public abstract class BirdViewActivity extends BaseSherlockFragmentActivity implements ArticleListProvider, ItemBirdViewBaseActivity
{
	/**
	 * Request code passed to startActivityForResult when login is opened before a suggestion can
	 * be written.
	 */
	protected static final int LOGIN_FOR_SUGG_REQUESTCODE = 3452;
		
	/**
	 * Only one receiver is held; a new registration replaces the previous one.
	 */
	protected ArticleListReceiver articlesReceiver;
	
	protected BirdViewFragment mBirdViewFragment;	
	
	/**
	 * Defaults used when the intent carries no extras: an empty id and the "PLACE_FIRST"
	 * positioning.
	 */
	protected String startArticleId = "";
	protected String articlePositioning = "PLACE_FIRST";

	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getIntentParameters(getIntent());
	}
	
		
	private void getIntentParameters( Intent initialIntent )
	{
		// A null intent keeps both defaults. Each extra is read only when present, so a missing
		// key never overwrites a default with null.
		if( initialIntent != null )
		{			
			if(initialIntent.hasExtra("articleId"))
			{
				startArticleId = initialIntent.getStringExtra("articleId");
			}
			
			if(initialIntent.hasExtra("articlePositioning"))
			{
				articlePositioning = initialIntent.getStringExtra("articlePositioning");
			}			
		}		
	}
	
	
	public abstract void onItemBirdViewSelected(Article article);
	
	
	public String getStartArticleId()
	{
		return startArticleId;
	}
	
	
	public String getArticlePositioning()
	{
		return articlePositioning;
	}

		
	@Override
	protected void setApplicationClass() 
	{
		if( mQuotesApp == null )
		{
			mQuotesApp = AppExpressApp.getInstance();
		}
	}
	

	public void loadBirdViewFragment()
	{		
		mBirdViewFragment = (BirdViewFragment) getSupportFragmentManager().findFragmentByTag("birdview_fragment");
		
		// When the fragment is already attached, detaching and reattaching it in two commits
		// rebuilds its view so it reloads. Otherwise a new fragment is added under the tag.
		if( mBirdViewFragment != null && !mBirdViewFragment.isDetached() )
		{			
			getSupportFragmentManager().beginTransaction().detach(mBirdViewFragment).commit();
			getSupportFragmentManager().beginTransaction().attach(mBirdViewFragment).commit();			
		}
		else
		{
			getSupportFragmentManager()
				.beginTransaction()
					.add(R.id.fragment_birdview_container, mBirdViewFragment = new BirdViewFragment(), "birdview_fragment")
						.commit();			
		}
	}


	public void setArticleListReceiver(ArticleListReceiver receiver) 
	{
		articlesReceiver = receiver;
	}


	public void releaseArticleListReceiver(ArticleListReceiver receiver) 
	{
		// Clears the receiver only if the caller is the one registered, so a stale listener
		// releasing late cannot drop a newer registration.
		if( articlesReceiver != null )
		{
			if( articlesReceiver == receiver )
			{
				articlesReceiver = null;
			}
		} 
	}
	

	protected BirdViewFragment getBirdViewFragment()
	{
		return mBirdViewFragment;
	}
	
	
	@Override
	public void triggerShare(Article article)
	{
		share(article);
	}
	
	
	protected void goToSendSugg(String appIdSelected) 
	{ 
		// Active session: open the form. No session: ask for login first.
		if(AppExpressApp.getUserSession().isActive())
		{
			showSuggForm(appIdSelected);
		}
		else
		{
			showLoginForEventSugg();
		}
	}

	
	@SuppressLint("NewApi")
	protected void showSuggForm( String appIdSelected )
	{
		AppExpressApp app = AppExpressApp.getInstance();
		// A null app id selects the app-wide analytics label; any other id uses the label of the
		// selected app.
		String analyticsLabel=appIdSelected == null ? app.getAppExpressAnalyticsLabel() : app.getAnalyticsLabel();
		
		Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(), analyticsLabel);
		mAnalyticalEvent.sendSuggestPost();

		Intent intent = new Intent(this, SuggestionsFormAppExpress.class);
		// The appId extra may be null when the suggestion is not tied to a specific app.
		intent.putExtra("appId", appIdSelected);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}


	private void showLoginForEventSugg()
	{
		Intent intent = new Intent(this, LoginAppExpress.class);
		startActivityForResult(intent, LOGIN_FOR_SUGG_REQUESTCODE);
		// The toast explaining that login is required appears only when the session is not opened.
		if(!AppExpressApp.getUserSession().isOpened())
		{
			Toast.makeText(getApplicationContext(), getString(R.string.toast_msg_login_suggestion), Toast.LENGTH_SHORT).show();
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) 
		{
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}


	protected Fragment getCurrentFragment()
	{
		// Uses the same tag as loadBirdViewFragment, so this returns null before the first load.
		return (BirdViewFragment) getSupportFragmentManager()
											.findFragmentByTag("birdview_fragment");
	}
	
}
