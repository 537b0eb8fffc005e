/*
 * Base activity for the random-quote screen. It hosts one article fragment and opens a share
 * chooser whose choices each send an analytics event and then call an onConnect/onSend hook. Image
 * saving takes one of three routes: a bundled drawable, the image loader, or a DownloadManager
 * request for the rendered post image. It also shows and hides the B-side dialog fragment, tagged
 * "fragment_b_side". MoPub interstitials are throttled by a minimum gap between shows, a random
 * draw, and a retry delay on load failures that grows with each failure. The timestamps and
 * counters behind that throttling are the only state shared across calls.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.adapters.ArrayAdapterWithIcon;
import com.syranix.quotes.shared.interfaces.AnswerBaseActivity;
import com.syranix.quotes.shared.interfaces.ArticleBaseActivity;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.RequestBitmapToExtDir;
import com.syranix.quotes.shared.utils.Utils;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Random;

@SuppressLint("NewApi")
public abstract class RandomQuotes extends BaseSherlockFragmentActivity implements ArticleBaseActivity, AnswerBaseActivity, MoPubInterstitial.InterstitialAdListener{
	private final String TAG = "RandomQuotes";

	/**
	 * Assigned inside the add call in loadArticleFragment, so it holds the fragment tagged
	 * "article_fragment" from that moment on.
	 */
	protected ArticleFragment mArticleFragment;	

	/**
	 * Read from the application in onCreate and again in every onResume. A null or empty value
	 * makes onCreate finish the activity before any layout is set.
	 */
	protected String app_id = "";

	protected MoPubInterstitial mInterstitial;
	/**
	 * Minimum time between shown interstitials, in minutes, because showInterstitialChance
	 * multiplies it by 60 000 ms. It stays -1 when the manifest entry is absent, and then no ad
	 * object is created.
	 */
	protected int interstitialsFrequency = -1;
	/**
	 * Time of the last load request, in milliseconds since the epoch, or -1 if none yet. The retry
	 * delay is measured from here, not from when the load ends.
	 */
	protected long lastInterstitialLoadAttempt = -1;
	/**
	 * Consecutive load failures. Each one adds 10 seconds to the retry delay, and a successful
	 * load resets it to 0.
	 */
	protected int interstitialsLoadFails = 0;
	/**
	 * Time the last interstitial was shown, or -1 before the first one, which lets the first ready
	 * ad pass the time check straight away.
	 */
	protected long lastInterstitialShow = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cancel all code and any pending actions when the activity is killed by
		// the Android OS.
		if (isFinishing()) {
			return;
		}

		app_id = mQuotesApp.getAppIdSelected();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// With no selected app there is nothing to show, so the activity finishes and no fragment
		// is added.
		if (app_id == null || app_id.equals("")) {
			finish();
		}else{
			getSupportActionBar().setHomeButtonEnabled(true);
			setContentView(R.layout.activity_randomquotes);
			loadArticleFragment();
		}
	}
	
	public void loadArticleFragment() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_randomquotes_container,
						mArticleFragment = new ArticleFragment(),
						"article_fragment").commit();
	}
	
	public void onSetTitle() {
		String category = mQuotesApp.getCategorySelected();
		// An empty category means none is selected, so the app title is used instead.
		if (category.equals("")) {
			getSupportActionBar().setTitle(getAppTitle());
		} else {
			getSupportActionBar().setTitle(category);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back are handled here; every other key goes on to the default handling.
		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			break;

		case KeyEvent.KEYCODE_BACK:
			// Back goes through Salida so the closing slide animation is applied.
			Salida();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@SuppressLint("NewApi")
	protected void Salida() {
		finish();
		// overridePendingTransition has to follow finish() directly to replace the default exit
		// animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming re-binds the application object, then re-reads the app id and active category,
		// which another screen may have changed.
		setApplicationClass();
		mQuotesApp.onActivityResumed(this);
		app_id = mQuotesApp.getAppIdSelected();
		mQuotesApp.setActiveCategory(mQuotesApp.getCategorySelected());
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		
		// The last-read position is saved on every pause, so it survives if the process is later
		// killed.
		mQuotesApp.getNavigationCollHelper().saveLastReadPointer();
	}
		
	@Override
	public void onDestroy() {
		// The ad object is released together with the activity it was created with.
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
		
		super.onDestroy();
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The B-side dialog is resized on rotation so it fits the new screen.
		BSideFragment dialog = (BSideFragment) getSupportFragmentManager().findFragmentByTag("fragment_b_side");
		if (dialog != null) {
			dialog.calculateSelfSize();
		}
	}

	public void ConnectTwitter(String argQuoteText, String argAppId, String argQuoteId) {
		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());	
		mAnalyticalEvent.sendInitTwitterEvent();
				
		// First try to send to twitter app
		if (!onSendToTwitterApp(argQuoteText, argAppId, argQuoteId)) {
			onConnectTwitter(argQuoteText, argAppId, argQuoteId);
		}
	}

	public void ConnectFacebook(final Article article) {
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());	
		mAnalyticalEvent.sendInitFacebookEvent();
		
		onConnectFacebook(article);
	}

	public void ConnectWhatsApp(Article article) {
		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());	
		mAnalyticalEvent.sendInitWhatsAppEvent();
				
		onConnectWhatsApp(article);
	}
	
	public void ConnectInstagram(Article article) {
		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());	
		mAnalyticalEvent.sendInitInstagramEvent();
				
		onConnectInstagram(article);
	}

	public void SendEmail(String argQuote, String argAppId, String argQuoteId, String argImageUrl) {
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());	
		mAnalyticalEvent.sendInitEmailEvent();
		
		onSendEmail(argQuote, argAppId, argQuoteId, argImageUrl);
	}

	public void GenericShare(Article article) {
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());	
		mAnalyticalEvent.sendInitGenericEvent();
		
		onGenericShare(article);
	}

	public void SendSms(final String argQuote, String argAppId, String argQuoteId) {
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());	
		mAnalyticalEvent.sendInitSmsEvent();
		
		onSendSms(argQuote, argAppId, argQuoteId);
	}
	
	public void SendToImageGallery(final Article article) {
		// A picture article with a share URI is saved from its actual image. Everything else,
		// including text quotes, is saved as the rendered post image downloaded from the server.
		if (article.isImage() && getSharePictureUri(article) != null) {
			SendToImageGalleryFromImage(article);
		}else{
			SendToImageGalleryFromImagePostUrl(article);
		}
	}
	
	public void SendToImageGalleryFromImage(final Article article) {
		// getIdentifier returns 0 when the collection's bundle package has no drawable with that
		// name, so the image is fetched from its media URL instead.
		int localResId = getResources().getIdentifier(article.getMediaResourceName(), "drawable", article.getCollection().getBundleId());
	    if (localResId != 0) {
	    	SendToImageGalleryFromBitmap(article, BitmapFactory.decodeResource(getResources(), localResId));
	    }else{
	    	// Loading is asynchronous. On failure or cancel nothing is saved and no message is
	    	// shown.
	    	ImageDisplayer.getInstance().getImageLoader().loadImage(article.getMediaUrl(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}	
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					SendToImageGalleryFromBitmap(article, loadedImage);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
	    }
	}
	
	/**
	 * The task reads its context, article and bitmap from these fields, so all three must be set
	 * before execute().
	 */
	private void SendToImageGalleryFromBitmap(final Article article, final Bitmap bitmap) {
		RequestBitmapToExtDir requestBit = new RequestBitmapToExtDir();
    	requestBit.mContext = RandomQuotes.this;
    	requestBit.mArticle = article;
    	requestBit.mBitmap = bitmap;
    	
    	requestBit.execute();
	}

	public void SendToImageGalleryFromImagePostUrl(final Article article) {
		// Only the analytics event depends on connectivity. The download is enqueued either way,
		// and DownloadManager starts it when an allowed network is available.
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		
		if (!Utils.isOnline(RandomQuotes.this)) {
			mAnalyticalEvent.sendInitSaveToImageGalleryOfflineEvent();
		} else {
			mAnalyticalEvent.sendInitSaveToImageGalleryConnectedEvent();
		}
		
	   	// Verificamos si existe el directorio QuotesPhotos, sino lo creo
		File direct = new File(Environment.getExternalStorageDirectory() + "/QuotesPhotos");
		if (!direct.exists()) {
			direct.mkdirs();
		}
		
		DownloadManager mgr = (DownloadManager) getActivity().getSystemService(DOWNLOAD_SERVICE);
		
		String imagePostUrl = Utils.getImagePostUrl(article);
		
		Uri downloadUri = Uri.parse(imagePostUrl);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		
		String descrip;
		// Example: a 120-character text becomes its first 50 characters plus "...". A text of
		// exactly 50 characters is kept as is.
		if (article.getText().length() > 50) {
			descrip = article.getText().substring(0, 50) + "...";
		}else{
			descrip = article.getText();
		}
				
		// Example: article id "42" gives the file name "Article_42.jpg" in the public QuotesPhotos
		// folder.
		String fileName = String.format("Article_%1$s.jpg", article.getId());
			
		// The confirmation toast is shown only after enqueue succeeds. A failure while setting up
		// the request in this block shows a short error toast instead, and nothing is queued.
		try {
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
			.setAllowedOverRoaming(false).setTitle("Quotes Article")
			.setDescription(descrip)
			.setDestinationInExternalPublicDir("/QuotesPhotos", fileName);
			
			mgr.enqueue(request);
			Toast.makeText(getApplicationContext(), getString(R.string.save_img_gallery_confirm), Toast.LENGTH_LONG).show();
		} catch (IllegalStateException ex) {
			Log.w(TAG, "SendToImageGallery, IllegalStateException by setDestinationInExternalPublicDir: " + ex.getMessage());
			Toast.makeText(getApplicationContext(), getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "SendToImageGallery, IllegalArgumentException: " + ex.getMessage());
			Toast.makeText(getApplicationContext(), getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void showBSide(Article article) {
		// Only the article id is passed in the arguments. The tag must match the one used by
		// hideBSide and onConfigurationChanged.
		BSideFragment bSide = new BSideFragment();
		
		final Bundle args = new Bundle();
        args.putString("articleId", article.getId());
        bSide.setArguments(args);
		
		FragmentManager fm = getSupportFragmentManager();
		bSide.show(fm, "fragment_b_side");
	}
	
	@Override
	public void triggerShare(final Article article) {
		// Type "T" articles get seven options without Instagram, and all others get eight. In each
		// branch the positions of items and icons must match the switch cases, so inserting an
		// option means renumbering every later case.
		if ("T".equals(article.getType())) {
			String[] items = { getString(R.string.share_facebook), getString(R.string.share_twitter), getString(R.string.share_whatsapp),
								getString(R.string.share_mail), getString(R.string.share_sms), 
								getString(R.string.share_img_gallery), getString(R.string.share_generic) };
			Integer[] icons = { R.drawable.share_icon_facebook, R.drawable.share_icon_twitter, R.drawable.share_icon_whatsapp, R.drawable.share_icon_mail, R.drawable.share_icon_sms, R.drawable.share_icon_img_gallery, R.drawable.share_icon_transparent };
			ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), items, icons);
			
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.BottomSheetDialogStyle))
				   .setTitle(getString(R.string.share_title))
				   .setAdapter(adapter, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int item) {
				           switch (item) {
			        	   case 0: // FACEBOOK
			        		   	// Facebook is the only option checked for connectivity here. When
			        		   	// offline, a centred long toast is shown and nothing is shared.
			        		   	if (Utils.isOnline(getActivity())) {
			        		   		ConnectFacebook(article);
			        		   	} else {
				        			Toast toast = Toast.makeText(getActivity(), getString(R.string.twitter_conn_error), Toast.LENGTH_LONG);
				        			toast.setGravity(Gravity.CENTER, 0, 0);
				        			toast.show();
			        		   	}
			        		   	
			        		   	break;
			        	   case 1: // TWITTER
			        		   	ConnectTwitter(article.getText(), article.getCollection().getId(), article.getId());
			        		   	break;
			        	   case 2: // WHATSAPP
			        		   	ConnectWhatsApp(article);
			        		   	break;
			        	   case 3: // MAIL
			        		   	SendEmail(article.getText(), article.getCollection().getId(), article.getId(), article.getMediaUrl());
			        		   	break;
			        	   case 4: // SMS
			        		   	SendSms(article.getText(), article.getCollection().getId(), article.getId());
			        		   	break;
			        	   case 5: // IMG
			        		   	SendToImageGallery(article);
			        		   	break;
				           case 6: // GENERIC
			        		   	GenericShare(article);
			        		   	break;
				           }
				       }
				}).show();
		} else {
			// Same layout as above with Instagram at position 3, which shifts mail, SMS, gallery
			// and generic share to 4–7.
			String[] items = { getString(R.string.share_facebook), getString(R.string.share_twitter), getString(R.string.share_whatsapp),
					getString(R.string.share_instagram), getString(R.string.share_mail), getString(R.string.share_sms), 
					getString(R.string.share_img_gallery), getString(R.string.share_generic) };
			Integer[] icons = { R.drawable.share_icon_facebook, R.drawable.share_icon_twitter, R.drawable.share_icon_whatsapp, 
								R.drawable.share_icon_instagram, R.drawable.share_icon_mail, R.drawable.share_icon_sms, 
								R.drawable.share_icon_img_gallery, R.drawable.share_icon_transparent };
			ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), items, icons);
		
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.BottomSheetDialogStyle))
				   .setTitle(getString(R.string.share_title))
				   .setAdapter(adapter, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int item) {
				           switch (item) {
			        	   case 0: // FACEBOOK
			        		   	if (Utils.isOnline(getActivity())) {
			        		   		ConnectFacebook(article);
			        		   	} else {
				        			Toast toast = Toast.makeText(getActivity(), getString(R.string.twitter_conn_error), Toast.LENGTH_LONG);
				        			toast.setGravity(Gravity.CENTER, 0, 0);
				        			toast.show();
			        		   	}
			        		   	break;
			        	   case 1: // TWITTER
			        		   	ConnectTwitter(article.getText(), article.getCollection().getId(), article.getId());
			        		   	break;
			        	   case 2: // WHATSAPP
			        		   	ConnectWhatsApp(article);
			        		   	break;
			        	   case 3: // INSTAGRAM
			        		   	ConnectInstagram(article);
			        		   	break;
			        	   case 4: // MAIL
			        		   	SendEmail(article.getText(), article.getCollection().getId(), article.getId(), article.getMediaUrl());
			        		   	break;
			        	   case 5: // SMS
			        		   	SendSms(article.getText(), article.getCollection().getId(), article.getId());
			        		   	break;
			        	   case 6: // IMG
			        		   	SendToImageGallery(article);
			        		   	break;
				           case 7: // GENERIC
			        		   	GenericShare(article);
			        		   	break;
				           }
				       }
				}).show();
		}
	}
	
	@Override
	public void hideBSide() {
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("fragment_b_side");
		// isAdded guards against dismissing a dialog that was found by its tag but is no longer
		// attached.
		if (dialog != null && dialog.isAdded()) {
			dialog.dismiss();
		}
	}
	
	/* BEGIN: Interstitials */
	public void initInterstitialsForPhone() {
		String freqString = mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_FREQUENCY");
		
		// Integer.parseInt throws NumberFormatException if the manifest value is not a whole
		// number. A missing value gives -1, which turns interstitials off.
		interstitialsFrequency = (freqString != null ? Integer.parseInt(freqString) : -1);
		
		if (interstitialsFrequency != -1) {
			// The old instance is destroyed before it is replaced, so calling init again never
			// leaves two ad objects alive.
			if (mInterstitial != null) {
				mInterstitial.destroy();
			}
			
			mInterstitial = new MoPubInterstitial(RandomQuotes.this, mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_UNIT_ID"));
			mInterstitial.setInterstitialAdListener(this);
	
			attemptToLoadInterstitial();
		}
	}
	
	/**
	 * Same as the phone version except that the unit id comes from the tablet manifest key.
	 */
	public void initInterstitialsForTablet() {
		String freqString = mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_FREQUENCY");
		
		interstitialsFrequency = (freqString != null ? Integer.parseInt(freqString) : -1);
		
		if (interstitialsFrequency != -1) {
			if (mInterstitial != null) {
				mInterstitial.destroy();
			}
			
			mInterstitial = new MoPubInterstitial(RandomQuotes.this, mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_UNIT_ID_TABLET"));
			mInterstitial.setInterstitialAdListener(this);
	
			attemptToLoadInterstitial();
		}
	}
	
	private void attemptToLoadInterstitial() {
		Log.d("MoPub", "Load Interstitial attempt");
	    mInterstitial.load();
	    // The timestamp is taken when the request is made, so the retry delay counts from the
	    // request and not from the failure.
	    lastInterstitialLoadAttempt = System.currentTimeMillis(); 
	}
	
	public void showInterstitialChance() {
		long nowInMilis = System.currentTimeMillis();
		// Example: with a frequency of 3, more than 180 000 ms must have passed since the last
		// show.
		boolean timeOk = ((lastInterstitialShow == -1) || ((nowInMilis - lastInterstitialShow) > (interstitialsFrequency * 60 * 1000))); 

		if ((mInterstitial != null) && mInterstitial.isReady() && timeOk) {
			Random r = new Random();
	        // nextInt(13) gives 0–12 evenly, so a ready ad that passes the time check is shown on
	        // about 1 in 13 calls.
	        int randomInt = r.nextInt(13);
	        
			if (randomInt == 12) {
				mInterstitial.show();
			}
		}else if ((mInterstitial != null) && (mInterstitial.isReady() == false)) {
			if ((lastInterstitialLoadAttempt == -1) || (((nowInMilis - lastInterstitialLoadAttempt) > ((interstitialsLoadFails + 1) * 10 * 1000)))) {
				attemptToLoadInterstitial();
			}
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		// The show time is recorded from the callback, so the gap is measured from when the ad
		// actually appeared.
		lastInterstitialShow = System.currentTimeMillis();
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// The next ad starts loading right after the current one is closed, so it can be ready for
		// the next chance.
		attemptToLoadInterstitial();
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errCode) {
		Log.d("MoPub", "Load Interstitial error!");
		// Each failure lengthens the wait before showInterstitialChance tries again.
		interstitialsLoadFails++;
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		Log.d("MoPub", "Load Interstitial success!");
		interstitialsLoadFails = 0;
	}
	/* END: Interstitials */

	protected abstract Tracker getTracker();

}
