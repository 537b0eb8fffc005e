/*
 * Base activity for the app's screens: it sends users without a stored account flag to the sign-up
 * screen, and otherwise builds a sliding side menu that holds a MenuFragment. It also offers a
 * share dialog that routes an Article to one handler per channel. Handlers either build an
 * ACTION_SEND intent themselves or hand a data object to another activity through
 * Communicator.setObjeto just before startActivity. One ProgressDialog field is shared by the
 * handlers and the async tasks; task callbacks and onResume dismiss it. For the write-storage
 * permission flow, the pending channel and article are stored before the request and replayed in
 * onRequestPermissionsResult.
 */
package com.syranix.appexpress.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.UserSession;
import com.syranix.appexpress.fragments.MenuFragment;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.appexpress.sharing.FacebookAppExpressActivity;
import com.syranix.appexpress.utils.Utils;
import com.syranix.quotes.shared.adapters.ArrayAdapterWithIcon;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.User;
import com.syranix.quotes.shared.model.EmailIntentData;
import com.syranix.quotes.shared.model.FacebookShare;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.model.TwitterShare;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.quotes.shared.sharing.SendGenericShare;
import com.syranix.quotes.shared.sharing.TwitterActivity;
import com.syranix.quotes.shared.utils.RequestBitmapToExtDir;
import com.syranix.quotes.shared.utils.UserTask;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Subclasses supply setApplicationClass; the getters call it whenever mQuotesApp is still null and
 * then return the field.
 */
public abstract class BaseSherlockFragmentActivity extends SlidingFragmentActivity
{
	private final String TAG = "BaseSherlockFragmentAct";
	/**
	 * Set true in onResume and false in onPause, so it reports whether this screen is in the
	 * foreground.
	 */
	protected boolean isInFront;
	protected QuotesApp mQuotesApp;
	/**
	 * Shared by onConnectTwitter, onSendEmail, onGenericShare and both async tasks; each new show
	 * replaces the reference held here.
	 */
	private ProgressDialog dialog;
	protected SlidingMenu sm;
	protected MenuFragment menuFragment = null;
	/**
	 * Filled only by setAdsIds from manifest metadata; null until that runs.
	 */
	protected String adUnitID;
	protected String adUnitIDTablet;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//check if it has an account
		String account_flag = Utils.getAccountFlagFromPreferences(this);
		// Any flag other than "ACCOUNT_CREATED" sends the user to sign-up, and none of the menu or
		// session setup below runs.
		if(!account_flag.equals("ACCOUNT_CREATED"))
		{
			//open the sign-up window
			Intent loginFlowIntent = new Intent(this, CreateAccountScreen.class);
			loginFlowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The intent that opened this screen travels with the sign-up intent under this extra
			// key.
			loginFlowIntent.putExtra(CreateAccountScreen.EXTRA_FINISH_INTENT, getIntent());
			startActivity(loginFlowIntent);
			// Finishing here keeps the gated screen off the back stack; this activity then ends
			// with sm and menuFragment still unset.
			finish();
		} else {
		
	        // Runs before the menu and session code so that later handlers find mQuotesApp set.
	        setApplicationClass();
	
	        if(this.getSupportActionBar() != null)
	        {
	        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        }
	        
	        Utils.checkForDataSync();
	
	        sm = getSlidingMenu();
	        sm.setBackgroundResource(R.color.menu_bckg);
	
	        //customize the SlidingMenu
	        sm.setShadowWidthRes(R.dimen.shadow_width);
	        sm.setShadowDrawable(R.drawable.sliding_shadow);
	        sm.setFadeDegree(0.35f);
	        // With TOUCHMODE_NONE the menu cannot be swiped open; it opens only through toggle()
	        // from the home icon, the menu key or switchContent.
	        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	        // A scale of 0 keeps the menu still while the content slides over it.
	        sm.setBehindScrollScale(0.0f);
	        
	
	        Screen mScreen = ScreenUtils.getScreen(getActivity()); 

	    	float mDensity = getResources().getDisplayMetrics().density;  
			// Menu width is the screen width minus 60 dp, capped at 300 dp. At 1440 px wide and
			// density 3.5 this gives 1440 − 210 = 1230, which is capped to 1050. At 480 px and
			// density 1.5 it gives 390, under the 450 cap, so 390 is used.
			int widthLeft = (int)(mScreen.getWidth() - 60*mDensity);
	        
			if(widthLeft > 300*mDensity)
				widthLeft = (int)(300*mDensity);
	
	        sm.setBehindWidth(widthLeft);
	
	        menuFragment = new MenuFragment();
	        setBehindContentView(R.layout.menu_frame);
	        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
	        
			// A session that is opened but not active is restored first, and the push check then
			// runs from onRestoredSession on success. A failed restore skips the push check; every
			// other session state checks push registration at once.
			if (AppExpressApp.getUserSession().isOpened() && !AppExpressApp.getUserSession().isActive()) {
				AppExpressApp.getUserSession().restoreSession(new UserSession.UserSessionOpenCallback(){
					@Override
					public void failure(RuntimeException error) {
						// nothing to do in this case
					}

					@Override
					public void success(UserProfile user) {
						onRestoredSession(user);
					}
				});
			} else {
				AppExpressApp.getInstance().checkPushRegistrationState();
			}
			
			// Runs on both session branches, so a push tap is reported whatever the session state.
			checkNotificationOpened();
		}
	}
	
	private void setAdsIds() {
		adUnitID = mQuotesApp.getManifestMetadata("com.mopub.mobileads.AD_UNIT_ID");
		adUnitIDTablet = mQuotesApp.getManifestMetadata("com.mopub.mobileads.AD_UNIT_ID_TABLET");
	}
	
	public String getAppTitle()
	{
		if(mQuotesApp == null)
		{
			setApplicationClass();
		}
		return mQuotesApp.getAppTitle();
	}
	
	public String getAdUnitId()
	{
		return adUnitID;
	}
	
	public String getAdUnitIdTablet()
	{
		return adUnitIDTablet;
	}
	
	
	protected void checkNotificationOpened() {
		Intent intent = this.getIntent();
		// The report is sent only when a PUSHID extra exists and the activity was not relaunched
		// from recents, so reopening the app from history does not count the same notification
		// again.
		if (intent != null && intent.getExtras()!=null && intent.getExtras().containsKey("PUSHID") && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)==0) {
			String notificationId = this.getIntent().getExtras().getString("PUSHID");
			if (notificationId != null && !"".equals(notificationId))
				AppExpressApp.getInstance().informNotificationOpened(notificationId);
		}
	}
	
	
	/**
	 * Builds an icon list dialog whose click index picks the channel. Text articles (type "T") get
	 * seven entries with no Instagram, while other types get eight. From index 3 onward the two
	 * switches therefore map different numbers to the same channel, and the items, imgs and case
	 * numbers must be kept in step.
	 */
	protected void share(final Article article) { 
		if ("T".equals(article.getType())) {
			//for text type, no instagram entry is displayed
	        String[] items = { getString(R.string.share_facebook), getString(R.string.share_twitter), getString(R.string.share_whatsapp), getString(R.string.share_mail), getString(R.string.share_sms), getString(R.string.share_img_gallery), getString(R.string.share_generic)}; 
	        Integer[] imgs = { R.drawable.share_icon_facebook, R.drawable.share_icon_twitter, R.drawable.share_icon_whatsapp, R.drawable.share_icon_mail, R.drawable.share_icon_sms, R.drawable.share_icon_img_gallery, R.drawable.share_icon_more}; 
	         
	        ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), items, imgs); 
	         
	  	    new AlertDialog.Builder(getActivity())
	  	        .setTitle(getString(R.string.share_title))
	  		    .setAdapter(adapter, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int item) {
		            	switch ( item )
		                {
		                    case 0:
		                    	// Only Facebook checks connectivity here; when offline it shows a
		                    	// centred toast and does nothing else.
		                    	if (com.syranix.quotes.shared.utils.Utils.isOnline(getActivity()) == true)
		                    		onConnectFacebook(article);
		                    	else
		                    	{   	    	
		                			Toast toast = Toast.makeText(getActivity(), getString(R.string.twitter_conn_error), Toast.LENGTH_LONG);
		                			toast.setGravity(Gravity.CENTER, 0, 0);
		                			toast.show();
		        	    		}
		                    	break;
		                    case 1:
		                    	onConnectTwitter(article);
		                        break;
		                    case 2:
		                    	onConnectWhatsApp(article);
		                        break;
		                    case 3:
		                    	onSendEmail(article);
		                        break;
		                    case 4:
		                    	onSendSms(article);
		                        break;
		                    case 5:
		                    	SendToImageGallery(article);
		                        break;
		                    case 6:	             
		                    	onGenericShare(article);
		                        break;
		                }
		            }  
		    }).show();
		} else {
	        // Same list as above with Instagram inserted at index 3, which shifts email, SMS,
	        // gallery and generic to 4 through 7.
	        String[] items = { getString(R.string.share_facebook), getString(R.string.share_twitter), getString(R.string.share_whatsapp), getString(R.string.share_instagram), getString(R.string.share_mail), getString(R.string.share_sms), getString(R.string.share_img_gallery), getString(R.string.share_generic)}; 
	        Integer[] imgs = { R.drawable.share_icon_facebook, R.drawable.share_icon_twitter, R.drawable.share_icon_whatsapp, R.drawable.share_icon_instagram, R.drawable.share_icon_mail, R.drawable.share_icon_sms, R.drawable.share_icon_img_gallery, R.drawable.share_icon_more}; 

	        ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), items, imgs); 
	         
	  		new AlertDialog.Builder(getActivity())
	         	.setTitle(getString(R.string.share_title))
	  		    .setAdapter(adapter, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int item) {
		            	switch ( item )
		            	{
		                    case 0:
		                    	if (com.syranix.quotes.shared.utils.Utils.isOnline(getActivity()) == true)
		                    		onConnectFacebook(article);
		                    	else 
		                    	{   	    	
		                			Toast toast = Toast.makeText(getActivity(), getString(R.string.twitter_conn_error), Toast.LENGTH_LONG);
		                			toast.setGravity(Gravity.CENTER, 0, 0);
		                			toast.show();
		        	    		}
		                    	break;
		                    case 1:
		                    	onConnectTwitter(article);
		                        break;
		                    case 2:
		                    	onConnectWhatsApp(article);
		                        break;
		                    case 3:
		                    	onConnectInstagram(article);
		                        break;
		                    case 4:
		                    	onSendEmail(article);
		                        break;
		                    case 5:
		                    	onSendSms(article);
		                        break;
		                    case 6:
		                    	SendToImageGallery(article);
		                        break;
		                    case 7:
		                    	onGenericShare(article);
		                        break;
		                }
		            }  
		    }).show(); 
		}
	}
	
	
	/**
	 * Sends the analytics event, then tries the native composer. If none matches, it shows a
	 * progress dialog and passes a TwitterShare to TwitterActivity; onResume later dismisses that
	 * dialog.
	 */
	protected void onConnectTwitter(Article article)
	{
		if (isFinishing()) { return; }

		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), Utils.getAnalyticsLabel(article));
		mAnalyticalEvent.sendInitTwitterEvent();

    	// When a native composer was found, its task owns the progress dialog and the launch, so
    	// this method stops here.
    	if (onSendToTwitterApp(article)) {
    		return;
    	}
		try {
			// A BadTokenException means the window cannot take a dialog; it is logged and the
			// share goes on without one.
			dialog = ProgressDialog.show(this, "", getString(R.string.message_in_loading_dialog), true);
		} catch (WindowManager.BadTokenException e) {
			Log.w(TAG, "onConnectTwitter, BadTokenException showing ProgressDialog: " + e.getMessage());
		}
    	
		String hashtag = article.getCollection().getHashTag();
		// A null or empty hashtag falls back to the collection's bundle display name. A "#" is
		// always added, so "love" becomes "#love".
		if(hashtag == null || hashtag.equals("")) {
			hashtag = article.getCollection().getBundleDisplay();
		}
			
		
		TwitterShare twShare = new TwitterShare();
		twShare.setTwShQuote(article.getText());
		twShare.setTwShAppId(article.getCollection().getId());
		twShare.setTwShFriendlyUrlName(article.getCollection().getFriendlyUrlName());
		twShare.setTwShQuoteId(article.getId());
		twShare.setTwShHashtag("#"+hashtag);
		twShare.setTwShTipoAlerta(1);
		
		Communicator.setObjeto(twShare);
		Intent intent = new Intent(this, TwitterActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * Share to Twitter natively, via the twitter app, if one was found
	 * 
	 * @param article Article to be shared
	 * @return true if the native twitter app was found and used for sharing, false otherwise
	 */
	protected boolean onSendToTwitterApp(Article article) {
	    boolean didSend = false;
		
		if (isFinishing()) { return didSend; }
	    
	    try {
	    	Intent intent = new Intent(Intent.ACTION_SEND);
	    	intent.putExtra(Intent.EXTRA_TEXT, article.getText());
	    	intent.setType("text/plain");

	    	// Lists every activity that accepts plain-text ACTION_SEND; the loop takes the first
	    	// whose class name is one of the four composer names below.
	    	List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, 0);
	    	for (int i = 0, len = activityList.size(); i < len; i++) {
	        	ResolveInfo app = activityList.get(i);
	        	Log.i("ActivityName",app.activityInfo.name);
	        	if ("com.twitter.android.PostActivity".equals(app.activityInfo.name) || "com.twitter.applib.PostActivity".equals(app.activityInfo.name) ||
	        					"com.twitter.applib.composer.TextFirstComposerActivity".equals(app.activityInfo.name) ||
	        					"com.twitter.android.composer.TextFirstComposerActivity".equals(app.activityInfo.name)
	        					) {
	        		PrepareMessageForTwitterAppTask sendToTwitterAppTask = new PrepareMessageForTwitterAppTask();
	        		
	        		sendToTwitterAppTask.activity = app.activityInfo;
	        		sendToTwitterAppTask.quoteId = article.getId();
	        		sendToTwitterAppTask.quoteText = article.getText();
	        		// The task launches the composer in onPostExecute, so a true result means a
	        		// launch is pending, not that it has happened.
	        		sendToTwitterAppTask.execute();
	        		didSend = true;
	        		break;
	        	}
	        }
	    } catch (ActivityNotFoundException e) {
	        Log.i("ShareDebug", "no twitter native", e);
	    }
	    
	    return didSend;
	}
	
	/**
	 * Async task used to prepare and share the contents of an article to twitter
	 * via the twitter native app
	 */
	private class PrepareMessageForTwitterAppTask extends UserTask<Void, Void, Integer> {
		
		/**
		 * The caller sets activity, quoteId and quoteText before execute(); shortUrl is filled in
		 * doInBackground.
		 */
		public ActivityInfo activity;
		public String quoteId;
		public String quoteText;
		public String shortUrl;
		
		@Override
		public void onPreExecute() {
			if (BaseSherlockFragmentActivity.this.getActivity() != null) {
				// Stores the new dialog in the outer field, replacing any reference already held
				// there.
				dialog = ProgressDialog.show(BaseSherlockFragmentActivity.this.getActivity(), "", getString(R.string.message_in_loading_dialog), true);
			}
		}
	        
		@Override
		public Integer doInBackground(Void...arg0) {
			getShortUrl();
			return 0;
		}
	        
		private void getShortUrl() {
			//the full share url is used, no shortener is called
			String shareUrl = "http://quotes.example/p/%@/";
			// Replaces the first "%@" in the share template with the quote id, so an id of "123"
			// fills that slot with "123".
			shareUrl = shareUrl.replaceFirst("%@",  quoteId);
			this.shortUrl = shareUrl;
		}

		@Override
		public void onCancelled() {
			  // A dismiss can throw IllegalArgumentException once the window is gone; it is
			  // logged, and the field is cleared only when dismiss succeeds.
			  if (dialog != null && dialog.isShowing())
			  {
		    	  try
		    	  {
			    	  dialog.dismiss();
			    	  dialog = null;
		    	  } catch (IllegalArgumentException e)
		    	  {
		    		  Log.w(TAG, "onCancelled, IllegalArgumentException dismiss progressBarOnCreateActivity: " + e.getMessage());
		    	  }
			  }
		}

		@Override
		public void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing())
			{
		    	try
		    	{
			    	dialog.dismiss();
			    	dialog = null;
		    	} catch (IllegalArgumentException e)
		    	{
		    		Log.w(TAG, "onPostExecute, IllegalArgumentException dismiss progressBarOnCreateActivity: " + e.getMessage());
		    	}
			}
			
			// The tweet is the quote text, one space, then the share URL built in the background.
			String twitterMessage = this.quoteText + " " + this.shortUrl;
			
	        // The ComponentName targets the exact composer activity matched earlier, so no chooser
	        // appears.
	        final ComponentName name = new ComponentName(this.activity.applicationInfo.packageName, this.activity.name);
	        final Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        // Adds these task flags and the launcher category to the explicit send intent.
	        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        intent.setComponent(name);
	        //utilizes the extra text to send the tweet contents
	        intent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
	        
	        startActivity(intent);
		}
	        
	};
	
	
	
	/**
	 * Sends the Facebook analytics event, then hands off to SendToFacebookAppTask. The task
	 * resolves the image URL off the main thread and opens FacebookAppExpressActivity.
	 */
	protected void onConnectFacebook(Article article)
	{
		if (isFinishing()) { return; }

		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper()
				.getTracker(), Utils.getAnalyticsLabel(article));
		mAnalyticalEvent.sendInitFacebookEvent();

		new SendToFacebookAppTask().execute(article);
	}
	
	protected void onConnectWhatsApp(Article article)
	{
		// Uses the installed-package check; when it fails, a toast that fills the app name into
		// app_not_installed is the only effect.
		if(mQuotesApp.appInstalled("com.whatsapp"))
		{
			Uri uri = getSharePictureUri(article);
			// Permission is asked only when a cached image file would be attached. The channel and
			// article are stored so onRequestPermissionsResult (code 5) can call this method
			// again; text-only shares skip the request.
			if (article.isImage()  && uri != null && ContextCompat.checkSelfPermission(BaseSherlockFragmentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				mShareMethod = SHARE_WHATSAPP;
				mArticleToShare = article;
				ActivityCompat.requestPermissions(BaseSherlockFragmentActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
			} else {
				Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), Utils.getAnalyticsLabel(article));
				mAnalyticalEvent.sendInitWhatsAppEvent();
				
				Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
				whatsAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
				// The image MIME type and the EXTRA_STREAM below are used only for image articles
				// whose thumbnail is in the disk cache; all other articles go out as text/plain.
				if (article.isImage()  && uri != null) {
					whatsAppIntent.setType("image/*");
				} else {
					whatsAppIntent.setType("text/plain");
				}
				whatsAppIntent.setPackage("com.whatsapp");
				if (article.isImage()  && uri != null) {
					whatsAppIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				String shareUrl = "http://quotes.example/p/%@/";
				shareUrl = shareUrl.replaceFirst("%@",  article.getId());
				// Adds a "?ref=Whatsapp" query to the share URL.
				shareUrl = shareUrl+"?ref=Whatsapp";
				// Message layout: article text, a blank line, collection title, a newline, then
				// the URL.
				whatsAppIntent.putExtra(Intent.EXTRA_TEXT, article.getText()+"\n\n"+article.getCollection().getTitle()+"\n"+shareUrl);
				startActivity(whatsAppIntent);
			}
		} else {
			Toast.makeText(this, String.format(getString(R.string.app_not_installed), "Whatsapp"), Toast.LENGTH_SHORT).show();
		}
	}

	protected void onConnectInstagram(Article article)
	{
		// Instagram needs both the installed app and a cached picture; each missing piece ends in
		// its own toast.
		if (!mQuotesApp.appInstalled("com.instagram.android")) {
			Toast.makeText(this, String.format(getString(R.string.app_not_installed), "Instagram"), Toast.LENGTH_SHORT).show();
		} else {
	        Uri uri = getSharePictureUri(article);
			if (uri == null) {
				Toast.makeText(this, getString(R.string.instagram_no_photo_to_share), Toast.LENGTH_SHORT).show();
			} else {
				Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), Utils.getAnalyticsLabel(article));
				mAnalyticalEvent.sendInitInstagramEvent();
				
				Intent instagramIntent = new Intent(Intent.ACTION_SEND);
				instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
				instagramIntent.setType("image/*");
				instagramIntent.setPackage("com.instagram.android");
				String shareUrl = "http://quotes.example/p/%@/";
				shareUrl = shareUrl.replaceFirst("%@",  article.getId());
				
				instagramIntent.putExtra(Intent.EXTRA_TEXT, article.getText()+"\n\n"+article.getCollection().getTitle()+"\n"+shareUrl);
				instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
				instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							
				startActivity(instagramIntent);
			}
		}
	}
	
	/**
	 * Maps the thumbnail URL to the image pipeline's encoded cache key and looks it up in the main
	 * disk cache. A hit is exposed as a content URI through the FileProvider authority. A missing
	 * thumbnail URL, a null key or a cache miss return null; nothing is downloaded here.
	 */
	protected Uri getSharePictureUri(Article article) {
		
		if(article.getThumbUrl() == null || article.getThumbUrl().equals("")) {
			return null;
		}
		
    	ImageRequest imageRequest = ImageRequest.fromUri(article.getThumbUrl());
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
	        
        if (cacheKey != null) {
        	BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
        	// the image may not be in the disk cache yet
        	if (resource == null) {
        		return null;
        	}
 
        	// Resources from the main disk storage cache are cast to FileBinaryResource to reach
        	// the file on disk.
        	File file = ((FileBinaryResource) resource).getFile();
	         
        	return FileProvider.getUriForFile(this 
                    ,"com.syranix.appexpress.fileprovider"
                    ,file);
        }
        
        return null;
	}

	
	/**
	 * Builds EmailIntentData with no recipients, the collection title as subject and the share
	 * text as body, and passes it to SendEmailActivity. The progress dialog shown here is
	 * dismissed in onResume.
	 */
	protected void onSendEmail(Article article)
	{
		if (isFinishing()) { return; }

		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper()
				.getTracker(), Utils.getAnalyticsLabel(article));
		mAnalyticalEvent.sendInitEmailEvent();

		try {
			dialog = ProgressDialog.show(this, "", getString(R.string.message_in_loading_dialog), true);
		} catch (WindowManager.BadTokenException e) {
			Log.w(TAG, "onSendEmailr, BadTokenException showing ProgressDialog: " + e.getMessage());
		}
		
		String[] mailto = null;
		
		EmailIntentData emailIntentData = new EmailIntentData();
		emailIntentData.setEDataActionTitle(getString(R.string.send_email));
		// Email uses an octet-stream action type, while onGenericShare uses text/plain with the
		// same body.
		emailIntentData.setEDataActionType("application/octet-stream");
		emailIntentData.setEDataExtraEmail(mailto);
		emailIntentData.setEDataExtraSubject(article.getCollection().getTitle());
		String shareUrl = "http://quotes.example/p/%@/";
		shareUrl = shareUrl.replaceFirst("%@",  article.getId());
		emailIntentData.setEDataExtraText(article.getText()+"\n\n"+article.getCollection().getTitle()+"\n"+shareUrl);
		emailIntentData.setEDataExtraStream(null);
		
		Communicator.setObjeto(emailIntentData);
		Intent intent = new Intent(this, SendEmailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Same shape as onSendEmail, but with the share_title action title and text/plain type, and it
	 * opens SendGenericShare instead.
	 */
	protected void onGenericShare(Article article)
	{
		if (isFinishing()) { return; }

		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper()
				.getTracker(), Utils.getAnalyticsLabel(article));
		mAnalyticalEvent.sendInitGenericEvent();

		try {
			dialog = ProgressDialog.show(this, "", getString(R.string.message_in_loading_dialog), true);
		} catch (WindowManager.BadTokenException e) {
			Log.w(TAG, "onGenericShare, BadTokenException showing ProgressDialog: " + e.getMessage());
		}
		
		String[] mailto = null;
		
		EmailIntentData emailIntentData = new EmailIntentData();
		emailIntentData.setEDataActionTitle(getString(R.string.share_title));
		emailIntentData.setEDataActionType("text/plain");
		emailIntentData.setEDataExtraEmail(mailto);
		emailIntentData.setEDataExtraSubject(article.getCollection().getTitle());
		String shareUrl = "http://quotes.example/p/%@/";
		shareUrl = shareUrl.replaceFirst("%@",  article.getId());
		emailIntentData.setEDataExtraText(article.getText()+"\n\n"+article.getCollection().getTitle()+"\n"+shareUrl);
		emailIntentData.setEDataExtraStream(null);
		
		Communicator.setObjeto(emailIntentData);
		Intent intent = new Intent(this, SendGenericShare.class);
		startActivity(intent);
	}
	
	
	/**
	 * Unlike the other handlers, this one has no isFinishing guard and no progress dialog; it
	 * opens any app that handles an "sms:" URI.
	 */
	protected void onSendSms(Article article)
	{
		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), Utils.getAnalyticsLabel(article));
		mAnalyticalEvent.sendInitSmsEvent();
		
		String shareUrl = "http://quotes.example/p/%@/";
		shareUrl = shareUrl.replaceFirst("%@",  article.getId());

		Intent smsIntent = new Intent(Intent.ACTION_VIEW);

		smsIntent.setData(Uri.parse("sms:"));
		// The body holds the text and URL but no collection title.
		smsIntent.putExtra("sms_body", article.getText() + "\n\n" + shareUrl);
		try {
			startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			// ActivityNotFoundException means no app handles SMS; a centred long toast is shown in
			// its place.
			Toast toast = Toast.makeText(this, getResources().getString(R.string.sms_sending_error), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Tags that record which channel was waiting for the write permission.
	 */
	private static final String SHARE_IMG_LOCAL = "SHARE_IMG_LOCAL";
	private static final String SHARE_WHATSAPP = "SHARE_WHATSAPP";
	
	/**
	 * Set together with mArticleToShare just before requesting permission, and read in
	 * onRequestPermissionsResult.
	 */
	protected String mShareMethod = null;
	private Article mArticleToShare = null;
	
	protected void SendToImageGallery(Article article)
	{
		// Both gallery paths write to external storage, so the permission is checked before either
		// runs.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			mShareMethod = SHARE_IMG_LOCAL;
			mArticleToShare = article;
			ActivityCompat.requestPermissions(BaseSherlockFragmentActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
		} else {
			// A non-null picture URI means the thumbnail is already in the disk cache, so it can
			// be saved locally. Otherwise the server-rendered image post is downloaded.
			if(article.isImage() && getSharePictureUri(article) != null) {
				SendToImageGalleryFromImage(article);
			} else {
				SendToImageGalleryFromImagePostUrl(article);
			}
		}
	}
	
	/**
	 * Opens the cached thumbnail file, decodes it into a Bitmap and hands it to
	 * SendToImageGalleryFromBitmap.
	 */
	protected void SendToImageGalleryFromImage(Article article)
	{
        	ImageRequest imageRequest = ImageRequest.fromUri(article.getThumbUrl());
	        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
	           .getEncodedCacheKey(imageRequest);
	        
	        if (cacheKey != null) {
	        	BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
	
				try (InputStream is = ((FileBinaryResource)resource).openStream()) {
					SendToImageGalleryFromBitmap(article, BitmapFactory.decodeStream(is));
				} catch (IOException e) {
					SendToImageGalleryFromImagePostUrl(article);
				}
	        }
	}

	/**
	 * RequestBitmapToExtDir does the writing; its context, article and bitmap fields must be set
	 * before execute().
	 */
	protected void SendToImageGalleryFromBitmap(Article article, Bitmap bitmap)
	{
		RequestBitmapToExtDir requestBit = new RequestBitmapToExtDir();
		requestBit.mContext = this;
		requestBit.mArticle =article;
		requestBit.mBitmap = bitmap;
		requestBit.execute();
	}

	/**
	 * The analytics event differs between online and offline, but the download request is queued
	 * in both cases.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void SendToImageGalleryFromImagePostUrl(Article article) {
		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), Utils.getAnalyticsLabel(article));

		if(!com.syranix.quotes.shared.utils.Utils.isOnline(this)) {
			mAnalyticalEvent.sendInitSaveToImageGalleryOfflineEvent();
		} else {
			mAnalyticalEvent.sendInitSaveToImageGalleryConnectedEvent();
		}

		// Makes sure the QuotePhotos folder exists under external storage before the download
		// targets it.
		File direct = new File(Environment.getExternalStorageDirectory() + "/QuotePhotos");

		if(!direct.exists()) {
			direct.mkdirs();
		}

		DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

		// The URL carries the article id and its update time; the update time acts as a cache
		// value, so an edited article yields a different URL.
		String imagePostUrl = String.format("http://quotes.example/q/imagePost.php?quoteId=%1$s&ref=ImagePost1&cache=%2$s", article.getId(), article.getUpdateTime());

		Uri downloadUri = Uri.parse(imagePostUrl);
		DownloadManager.Request request = new DownloadManager.Request(
				downloadUri);

		// Texts longer than 50 characters are cut to 50 plus "...", so an 80-character quote gives
		// a 53-character description.
		String text = article.getText().length() > 50 ? (article.getText().substring(0, 50) + "...") : article.getText();
		String title = String.format("Article_%1$s.jpg", article.getId());

		// Downloads may use Wi-Fi or mobile data but not roaming, and are saved as
		// Article_<id>.jpg in the public QuotePhotos folder.
		request.setAllowedNetworkTypes(
				DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false).setTitle("Quote Article")
				.setDescription(text)
				.setDestinationInExternalPublicDir("/QuotePhotos", title);
		mgr.enqueue(request);

		// The toast confirms that the download was queued, not that it finished.
		Toast.makeText(getApplicationContext(), getString(R.string.save_img_gallery_confirm), Toast.LENGTH_LONG).show();
	}
	
    /**
     * Shows the shared progress dialog, resolves the image post's redirect in the background when
     * online, then builds a FacebookShare and opens FacebookAppExpressActivity with it through
     * Communicator.
     */
    private class SendToFacebookAppTask extends UserTask<Article, Void, FacebookShare>
    {
        
        @Override
        public void onPreExecute()
        {
        	if (getActivity() != null)
        	{
        		dialog = ProgressDialog.show(getActivity(), "", getString(R.string.message_in_loading_dialog), true);
        	}
        }
        
    	@Override
        public FacebookShare doInBackground(Article... article) 
		{         	
    		String imagePostShortUrl = "";
    		
            FragmentActivity activity = getActivity();            
            if(com.syranix.quotes.shared.utils.Utils.isOnline(activity) == true)
            {
	            com.syranix.quotes.shared.io.Utils mUtils = new com.syranix.quotes.shared.io.Utils(activity);
	            imagePostShortUrl = mUtils.getTheRedirectUrl(com.syranix.quotes.shared.utils.Utils.getImagePostUrl(article[0]));  
            }   
            
	        // Only the first article passed to execute is used. Offline, the URL stays "", so
	        // getFaceShareObj falls back to the media URL.
	        return getFaceShareObj(article[0], imagePostShortUrl);
			
        }
    	
    	/**
    	 * Background image priority is the resolved image-post URL, then the article's media URL,
    	 * then none. A video URL is set only when a video id is present.
    	 */
    	private FacebookShare getFaceShareObj(Article article, String imgPostUrl) {
    		FacebookShare fcShare = new FacebookShare();
    		fcShare.setFcShAppId(article.getCollection().getId());
    		fcShare.setFcShFriendlyUrlName(article.getCollection().getFriendlyUrlName());
    		fcShare.setFcShQuoteId(article.getId());
    		fcShare.setFcShAppTitle(article.getCollection().getTitle());
    		fcShare.setFcShQuote(article.getText());
    		
    		//adiono a imagem no post ao share
    		if (imgPostUrl != null && !imgPostUrl.equals("")) {
    			fcShare.setFcShActualBackgUrl(imgPostUrl);
    		} else if (article.getMediaUrl() != null && !article.getMediaUrl().equals("")) {
    			fcShare.setFcShActualBackgUrl(article.getMediaUrl());
    		}
    		
    		if (article.getYTVideoId() != null && !article.getYTVideoId().equals("")) {
    			// The video id is appended to a fixed prefix.
    			fcShare.setFcShVideoUrl("http://www.youtube.com/v/" + article.getYTVideoId());
    		}
    		
    		return fcShare;
    	}
         
        @Override
        public void onCancelled() {
  		  // Handled the same way as in PrepareMessageForTwitterAppTask, because both tasks share
  		  // the outer dialog field.
  		  if (dialog != null && dialog.isShowing())
  		  {
	    	  try
	    	  {
		    	  dialog.dismiss();
		    	  dialog = null;
	    	  } catch (IllegalArgumentException e)
	    	  {
	    		  Log.w(TAG, "onCancelled, IllegalArgumentException dismiss progressBarOnCreateActivity: " + e.getMessage());
	    	  }
  		  }
		}
        
        @Override
        public void onPostExecute(FacebookShare fcShare)
        {
        
			if (dialog != null && dialog.isShowing())
			{
		    	try
		    	{
			    	dialog.dismiss();
			    	dialog = null;
		    	} catch (IllegalArgumentException e)
		    	{
		    		Log.w(TAG, "onPostExecute, IllegalArgumentException dismiss progressBarOnCreateActivity: " + e.getMessage());
		    	}
			}

			Communicator.setObjeto(fcShare);
			Intent intent = new Intent(getActivity(), FacebookAppExpressActivity.class);
			startActivity(intent);
        }
            
    }
      
      
	/**
	 * Implementations are expected to assign mQuotesApp. onCreate, getAppTitle and
	 * getApplicationClass call it; the latter two only when the field is null.
	 */
	protected abstract void setApplicationClass();
	
	public QuotesApp getApplicationClass()
	{
		if(mQuotesApp == null)
		{
			setApplicationClass();
		}
		return mQuotesApp;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode
			            , String permissions[]
			            , int[] grantResults) {
	    // Code 5 is shared by the WhatsApp and gallery requests, and mShareMethod decides which
	    // one is replayed with the stored article.
	    switch (requestCode) {
	    	case 5: {
	            // An empty grantResults array, as happens when the request is interrupted, is
	            // treated the same as a denial.
	            if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	if (SHARE_IMG_LOCAL.equals(mShareMethod)) {
	            		SendToImageGallery(mArticleToShare);
	            	} else if (SHARE_WHATSAPP.equals(mShareMethod)) {
	            		onConnectWhatsApp(mArticleToShare);
	            	}
	            } else {
	            	// On denial, an alert explains why the write permission is needed; its OK
	            	// button only closes it.
	            	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	            	alertDialog.setTitle(getString(R.string.title_write_no_granted));
	            	alertDialog.setMessage(getString(R.string.text_permission_request_write_external));
	            	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
	            		      new DialogInterface.OnClickListener() {
	            		      @Override
	            			public void onClick(DialogInterface dialog, int which) {
	            		        dialog.dismiss();
	            		      }
	            		   });
	            	alertDialog.show();
	            }
			}
	    }
	}
	
	/**
	 * Hook that runs after a successful session restore in onCreate; subclasses can override it,
	 * and by default it only checks push registration.
	 */
	protected void onRestoredSession(UserProfile user) {
		AppExpressApp.getInstance().checkPushRegistrationState();
	}
	
	@Override
	public void onResume()
	{
		super.onResume(); 
		isInFront = true; 
		// Closes an open menu without animation, so returning to this screen shows the content.
		if(getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent(false);
		}
		
		// Clears a progress dialog left by a share handler that launched another activity; this is
		// the only place the Twitter, email and generic dialogs are dismissed.
		if (dialog != null && dialog.isShowing())
		{
			try
			{
				dialog.dismiss();
				dialog = null;
			}
			catch (IllegalArgumentException e)
			{
				Log.w(TAG, "onResume, IllegalArgumentException dismiss dialog: " + e.getMessage());
			}
		}

		// Paired with the deactivation call in onPause.
		AppExpressApp.getInstance().sendFacebookAppActivation(this);

	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    isInFront = false; 
	    AppExpressApp.getInstance().sendFacebookAppDeactivation(this);
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    
	}

	public boolean isInFront() {
		return isInFront;
	}
	
	/**
	 * Returns this activity; the share code and inner tasks use it as their context.
	 */
	public FragmentActivity getActivity() {
	    return this;
	}
	
	
	 /**
	  * React to the user tapping the Android home icon by flipping the 
	  * sliding menu open or closed.
	  */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon opens or closes the menu, and the item is still passed to super.
		switch (item.getItemId()) {
		
	    	case android.R.id.home:
	    		toggle();
	    		break;
		 }
		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens or closes the sliding menu and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggle();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	public void refreshMenu() {
		// menuFragment is set only on the account branch of onCreate, so this relies on that
		// branch having run.
		menuFragment.refresh();
	}


	/**
	 * Open the ListView selected Activity.
	 */                             

	public void switchContent(Intent newIntent) {
		// A missing activityClassTag becomes "ACTIVITY NULL", which matches no class name, so the
		// intent is started. When the tag equals this class, toggle() only flips the menu and no
		// new activity starts. Both start paths use the slide-in-right and slide-out-left
		// animations.
		Bundle extras = newIntent.getExtras(); 
		if(extras != null) {
			String activityClass = "ACTIVITY NULL";
			if(newIntent.getExtras().getString("activityClassTag")!= null) {
				activityClass = newIntent.getExtras().getString("activityClassTag");
			}
			Log.v(TAG, "activity");
			Log.v(TAG, activityClass);
			
			if(activityClass.equals(this.getClass().getName())) {
				toggle(); // already showing this content
			} else {
				startActivity(newIntent);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} 
			}
		} else {
			startActivity(newIntent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} 
		}
	}
	
	public void appSelected(String appId)
	{
		// Selecting an app also resets the selected category to "".
		mQuotesApp.setAppIdSelected(appId);
		mQuotesApp.setCategorySelected("");
	}


	/**
	 * What an article card's share, contributor and video taps do on every screen that lists articles.
	 */
	public void onArticleShare(Article article) {
		share(article);
	}

	public void onUserTap(User user) {
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.putExtra("userId", user.getId());
		intent.putExtra("userName", user.getNick());
		startActivity(intent);
	}

	public void onArticleVideoPlay(Article article) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(article.getMediaUrl())));
	}
}
