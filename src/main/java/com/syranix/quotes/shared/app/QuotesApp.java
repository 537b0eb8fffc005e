/*
 * Application base that keeps process-wide static state: the context, preferences, data access
 * layer, tracker and the cached active collection, and it sets up the image loader. onCreate must
 * run first, because most members read the static context and preferences it assigns, and
 * subclasses supply the data layer and tracker through the abstract setters. The active collection
 * is loaded lazily from the data layer for the app id stored in preferences, its answers and tags
 * are attached to their articles, and its theme is pushed to ThemeFactory. A nested singleton
 * tracks reading position, while preference flags, background detection and an hourly throttled
 * startup-message request round out the class.
 */
package com.syranix.quotes.shared.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syranix.quotes.shared.data.DataAccessLayer;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.Tag;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.utils.TrackerHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QuotesApp extends Application{
	private static final String TAG = "QuotesApp";

    protected static Context context;
    protected static TrackerHelper myTrackerHelper;
	protected static DataAccessLayer myDataAccessLayer;
	protected static SharedPreferences myQuotesAppPrefs;
	protected static NavigationCollHelper mNavigationCollHelper;
	protected static Collection activeCollection;
	protected String activeCategory = null;
	protected boolean firstClickFree = false;

    protected static boolean wasApplicationInBackground = false;
	
	/**
	 * Lazily created singleton holding reading-navigation state; its constructor reads the saved
	 * last-read pointer from myQuotesAppPrefs, so it must not be created before onCreate sets the
	 * preferences.
	 */
	public static class NavigationCollHelper
	{
		private static final String TAG = "NavigationCollHelper";
		private static NavigationCollHelper mInstance = null;	
		private Article activeArticle = null;
		/**
		 * Mode string compared against "nav_to_last_read" in setLastReadPointer; onSelected resets
		 * it to chronological.
		 */
		private String mNavType = "nav_chronological";
		private long mLastReadPointer;
		private long mSelectedPointer;
		private static final String PREFS_POINTER = "PREFS_POINTER";
        private String mSelectedArticleId;
		
		/**
		 * Sentinel meaning no pointer has been saved; it is also the default returned by
		 * readPointer.
		 */
		public static final long COLL_NEVER_READ = -1;
		public static NavigationCollHelper getInstance() {		
			if(mInstance == null)
			{
				mInstance = new NavigationCollHelper();
			}
			return mInstance;
		}
		
		public NavigationCollHelper()
		{
			mLastReadPointer = readPointer();
		}
		
		public long getLastReadPointer()
		{
			return mLastReadPointer;
		}	
		
		/**
		 * In "nav_to_last_read" mode every pointer overwrites the stored one. In any other mode, a
		 * pointer is kept only if nothing was read yet or if it is smaller than the current one:
		 * with 5 stored, 3 replaces it but 8 leaves 5.
		 */
		public void setLastReadPointer(long pointer)
		{	
			if(getNavigationType().equals("nav_to_last_read"))
			{
				mLastReadPointer = pointer;
			}
			else if(!getNavigationType().equals("nav_to_last_read") && getLastReadPointer() == COLL_NEVER_READ)
			{
				mLastReadPointer = pointer;
			}
			else if(!getNavigationType().equals("nav_to_last_read") && (pointer < getLastReadPointer()))
			{
				mLastReadPointer = pointer;
			}
				
		}	
		
		public long getSelectedPointer()
		{
			return mSelectedPointer;
		}	
		
		public void setSelectedPointer(long pointer)
		{	
				mSelectedPointer = pointer;
		}		
		
		/**
		 * Resets the selected pointer to 0 and the mode to chronological, so later
		 * setLastReadPointer calls only keep smaller pointers.
		 */
		public void onSelected()
		{
			setSelectedPointer(0);
			setNavigationType("nav_chronological");
		}
		
		private long readPointer() 
	    {	    	
			SharedPreferences storage = myQuotesAppPrefs;
	        // Read saved last read pointer
	    	return storage.getLong(PREFS_POINTER, COLL_NEVER_READ);
	    }
		
		/**
		 * Persists only the in-memory last-read pointer; commit writes synchronously and returns
		 * whether it succeeded. Changes made by setLastReadPointer are lost when the process ends
		 * unless this is called.
		 */
		public boolean saveLastReadPointer()
		{
			SharedPreferences storage = myQuotesAppPrefs;
			SharedPreferences.Editor editor = storage.edit();
	        // Store updated last read pointer
	        editor.putLong(PREFS_POINTER, getLastReadPointer());
			return editor.commit();
		}
		
		public String getNavigationType() {
			return mNavType;
		}
		
		public void setNavigationType(String navType) {
			mNavType = navType;
		}

		public Article getActiveArticle() {
			return activeArticle;
		}

		public void setActiveArticle(Article mArticle) {
			this.activeArticle = mArticle;
		}
		
		public void setSelectedArticleId(String articleId)
		{
			this.mSelectedArticleId = articleId;
		}
		
		public String getSelectedArticleId()
		{
			return mSelectedArticleId;
		}
	}
	
	protected abstract void setTrackerHelper();
	protected abstract void setDataAccessLayer();
	public abstract String getManifestMetadata(String metaDataName);
	public abstract String getAnalyticsLabel();

	/**
	 * Order matters: context is assigned first because initImageLoader and the helper read it
	 * through getContext, and preferences are set before the subclass hooks run.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		setSharedPreferences();
		setDataAccessLayer();
		setTrackerHelper();
		initImageLoader(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "onLowMemory()");
		System.gc();
		Runtime.getRuntime().gc();
	}

	public void loadActiveCollection()
	{
		// Reload when nothing is cached or the cached collection's id no longer matches the id
		// stored in preferences, for example after setAppIdSelected switched apps; otherwise the
		// cached collection is reused.
		boolean loadNewCollection = (activeCollection == null) || (!activeCollection.getId().equals(getAppIdSelected()));
		if (loadNewCollection) {
			activeCollection = myDataAccessLayer.getCollection(context, getAppIdSelected());
			activeCollection.setBackgrounds(myDataAccessLayer.getBackgroundsBySetName(QuotesApp.getContext(), activeCollection.getBackgroundSet()));
			activeCollection.setTags(myDataAccessLayer.getCollectionTags(QuotesApp.getContext(), activeCollection.getId()));
			// Set the collection articles
			activeCollection.setArticles(myDataAccessLayer.getCollectionArticles(QuotesApp.getContext(), activeCollection.getId()));
			// Answers and tags come as flat lists for the whole collection and are attached by
			// article id, so the articles must already be set on the collection before these
			// loops.
			List<Answer> answers = myDataAccessLayer.getCollectionAnswers(QuotesApp.getContext(), activeCollection.getId());
			for (Answer a : answers) {
				Article article = activeCollection.getArticle(a.getArticleId());
				article.addAnswer(a);
				a.setArticle(article);
			}				
			List<Tag> tags = myDataAccessLayer.getTagsByArticle(QuotesApp.getContext(), activeCollection.getId());
			for (Tag t : tags) {
				Article article = activeCollection.getArticle(t.getQuoteId());
				article.addTag(t);
			}
			activeCollection.setActiveTimeVersion();
		}
		// The theme is applied on every call, even when the cached collection is reused.
		loadActiveTheme(activeCollection);
	}


    public void reloadActiveCollection()
    {
        // Clearing the cache forces loadActiveCollection to rebuild from the data layer even when
        // the app id is unchanged.
        activeCollection = null;
        loadActiveCollection();
    }

    public void clearActiveCollection() {
        activeCollection = null;
    }

	public void loadActiveTheme()
	{
		// Fetches the collection again just for its theme, leaving the cached activeCollection
		// untouched.
		Collection currentCollection = myDataAccessLayer.getCollection(QuotesApp.getContext(), getAppIdSelected());
		ThemeFactory.setActiveTheme(context, currentCollection.getTheme());
	}
	
	public void loadActiveTheme(Collection coll)
	{		
		ThemeFactory.setActiveTheme(context, coll.getTheme());
	}
	
	
	// SHARED PREFERENCES
	private void setSharedPreferences() {
		myQuotesAppPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static void initImageLoader(Context context) {	
		
	    // 5 × 1024 × 1024 = 5,242,880 bytes for the in-memory image cache.
	    int cacheSize = 1024 * 1024 * 5;
		
	    // Reads the static context set in onCreate rather than the argument, so this only works
	    // once onCreate has assigned it.
	    int width = getContext().getResources().getDisplayMetrics().widthPixels;
	    int height = getContext().getResources().getDisplayMetrics().heightPixels;
	    
		MemoryCache memoryCache;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new LruMemoryCache(cacheSize);
		}
		else {
			// as a fallback use the limited memory cache
			memoryCache = new LRULimitedMemoryCache(cacheSize);
		}

		// Images are kept in memory at most at screen size and in one size each, disk files get
		// MD5-derived names, and LIFO loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(memoryCache)
				.memoryCacheExtraOptions(width, height)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		ImageLoader.getInstance().init(config);
	}

	public static Context getContext()
	{
		return context;
	}
	
	public String getMainAppId() {
		return getAppIdSelected();
	}

	public boolean itsFirstTimePostView() {
		return myQuotesAppPrefs.getBoolean("ITS_FIRST_TIME_POST", true);
	}
	
	public void setFirstTimePostView(boolean isFirstTime) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putBoolean("ITS_FIRST_TIME_POST", isFirstTime);
		editSharedPrefs.commit();
	}
	
	public String getAppIdSelected() {
		// Returns an empty string when no app has been chosen; loadActiveCollection then looks up
		// that empty id.
		return myQuotesAppPrefs.getString("APP_ID_SELECTED", "");
	}

	public boolean setAppIdSelected(String appId) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putString("APP_ID_SELECTED", appId);
		return editSharedPrefs.commit();
	}
	
	public String getCategorySelected() {
		return myQuotesAppPrefs.getString("CATEGORY_SELECTED", "");
	}

	public boolean setCategorySelected(String category) {
		SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
		editSharedPrefs.putString("CATEGORY_SELECTED", category);
		return editSharedPrefs.commit();
	}
	
	public String getActiveCategory() {
		return activeCategory;
	}
	
	public void setActiveCategory(String newCategory) {
		activeCategory = newCategory;
	}
	
	/*
	 * COLLECTION INFO METHODS
	 */
	public Collection getActiveCollection() {
		// Loads on first access; the info getters below do not load and return "" or an empty set
		// until a collection is cached.
		if (activeCollection == null) {
			loadActiveCollection();
		}
		return activeCollection;
	}
	
	public String getAppTitle() {
		return (activeCollection != null) ? activeCollection.getTitle() : "";
	}
	
	public String getCheckoutText() {
		return (activeCollection != null) ? activeCollection.getCheckoutText() : "";
	}
	public String getHashtag() {
		return (activeCollection != null) ? activeCollection.getHashTag() : "";
	}
	
	public String getBundleDisplay() {
		return (activeCollection != null) ? activeCollection.getBundleDisplay() : "";
	}
	
	public String getFriendlyUrlName() {
		return (activeCollection != null) ? activeCollection.getFriendlyUrlName() : "";
	}
	
	public TreeSet<String> getActiveCollectionTags() {
		return (activeCollection != null) ? activeCollection.getStringTags() : new TreeSet<String>();
	}
	/*
	 * END - COLLECTION INFO METHODS
	 */
	
	public TrackerHelper getTrackerHelper() {
		return myTrackerHelper;
	}

	public DataAccessLayer getDataAccessLayer(){
		return myDataAccessLayer;
	}
	
    public NavigationCollHelper getNavigationCollHelper()
    {
    	// Caches the singleton in a static field; since creating it reads preferences, call this
    	// only after onCreate.
    	if(mNavigationCollHelper == null)
    		mNavigationCollHelper = NavigationCollHelper.getInstance();
    	
    	return mNavigationCollHelper;
    }

	/**
	 * Only ever sets the flag; AppCameFromBackground is what clears it.
	 */
	public void checkIfAppIsGoingToBackground(Context context) {
		if (isApplicationBroughtToBackground(context))
			wasApplicationInBackground = true;

	}

	private boolean isApplicationBroughtToBackground(Context context) {
		
		boolean inBackground = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Since Android 5.0 the running tasks hold only the app's own, so the importance of its own
		// process tells whether any of its screens is still in front.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			// Flags background when this app's process is below foreground importance; if no
			// process matches, the result stays false.
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())
						&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					inBackground = true;
				}
			}
		}

		return inBackground;
	}
	
	/**
	 * Reads and clears the flag, so true is returned once per detected trip to the background.
	 */
	public boolean AppCameFromBackground(){		
		boolean result = false;
		if (wasApplicationInBackground){
			wasApplicationInBackground = false;
			result = true;
		}
		return result;	
	}

	public boolean appInstalled(String packageName) {
	    PackageManager pm = QuotesApp.getContext().getPackageManager();
	    boolean app_installed = false;
	    try {
	        // GET_ACTIVITIES only widens the returned info; a lookup that does not throw is enough
	        // to show the package is installed.
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}

    public boolean isFirstClickFree() {
        return firstClickFree;
    }

    public void setFirstClickFree(boolean firstClickFree) {
        this.firstClickFree = firstClickFree;
    }

    public void onActivityResumed(Activity activity) {
        // Startup messages are skipped while first click free is set.
        if (!isFirstClickFree())
            checkForStartupMessageIfNeeded(activity);
    }

    private void checkForStartupMessageIfNeeded(Activity activity) {

        String lastCheck = myQuotesAppPrefs.getString("STARTUP_MESSAGE_CHECK", "");
        long nowInMilis = System.currentTimeMillis();
        long hoursSinceLastCheck = 12;
        // With no stored time, the default of 12 hours forces a check. Otherwise elapsed
        // milliseconds are divided down to whole hours: 90 minutes is 5,400,000 ms, giving 1 and a
        // check, while 59 minutes gives 0 and no check.
        if ((lastCheck != null) && !lastCheck.equals("")) {
            long checkInMilis = Long.parseLong(lastCheck);
            hoursSinceLastCheck = (nowInMilis - checkInMilis) / 1000 / 60 / 60;

        }

        if (hoursSinceLastCheck >= 1) {
            SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
            // The time is stored before the request is made, so a failed fetch still counts as a
            // check for the next hour.
            editSharedPrefs.putString("STARTUP_MESSAGE_CHECK", String.valueOf(nowInMilis));
            editSharedPrefs.commit();

            checkForStartupMessage(activity);
        }
    }

    protected void checkForStartupMessage(final Activity activity) {
        String url = "https://updates.quotes.example/q/startup.php?app=%@&language=%@&appVersion=%@&os=android&ref=android";
        String locale = activity.getResources().getConfiguration().locale.getLanguage();
        // Each replaceFirst fills the next "%@" in turn with the app id, the language and then the
        // version name, so the call order must match the placeholder order.
        url = url.replaceFirst("%@", getMainAppId()).replaceFirst("%@", locale);
        url = url.replaceFirst("%@", getAppVersionName());

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // All five keys are required; if one is missing, JSONException is thrown and no
                // dialog is shown.
                try {
                    String title = response.getString("title");
                    String message = response.getString("message");
                    String yesText = response.getString("yesoption");
                    String noText = response.getString("nooption");
                    final String exitUrl = response.getString("exiturl");

                    // The negative button has no listener and only dismisses the dialog; the
                    // positive one opens exiturl through an ACTION_VIEW intent.
                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setNegativeButton(noText, null)
                            .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(exitUrl));
                                    activity.startActivity(i);
                                }
                            })
                            .show();
                } catch (JSONException e) {
                    Log.w(TAG, "JSONException, checkForStartupMessage, Exception= " + e.getMessage());
                } catch (Exception e) {
                    // Any other failure while building or showing the dialog is logged rather than
                    // propagated.
                    Log.w(TAG, "AlertDialog, checkForStartupMessage, Exception= " + e.getMessage());
                }
            }
        });
    }


    public String getAppVersionName() {
        // "unknown" is returned if the package lookup fails.
        String versionName = "unknown";
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
