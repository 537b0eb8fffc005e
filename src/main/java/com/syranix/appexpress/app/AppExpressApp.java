/*
 * Keeps one application-wide instance that sets up crash reporting, the social SDKs and image
 * loading, and then acts as the hub for the active collection of articles. That collection is
 * loaded from the local content provider or from the web API, and held in the static
 * activeCollection field inherited from the base class. Loads, subscriptions, deletions and server
 * notices run as background UserTask subclasses or Retrofit callbacks. Each reports back through a
 * single listener field that is cleared after one delivery, so a new call replaces whatever
 * listener was still waiting. The class also tracks sync observers, forwards Google App Invites
 * and Facebook app events, and can show a startup dialog that the server provides.
 */
package com.syranix.appexpress.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.syranix.appexpress.R;
import com.syranix.appexpress.data.AppExpressDataAccessLayer;
import com.syranix.appexpress.io.AppSubscribeHandler;
import com.syranix.appexpress.io.AppUpdateSyncHandler;
import com.syranix.appexpress.model.AppDetails;
import com.syranix.appexpress.model.AppUpdateResponse;
import com.syranix.appexpress.model.webapi.PushNotificationOpenedRequest;
import com.syranix.appexpress.model.webapi.PushNotificationOpenedResponse;
import com.syranix.appexpress.model.webapi.StartupRequest;
import com.syranix.appexpress.model.webapi.StartupResponse;
import com.syranix.appexpress.model.webapi.ToggleFavoriteRequest;
import com.syranix.appexpress.model.webapi.ToggleFavoriteResponse;
import com.syranix.appexpress.model.webapi.ToggleSubscriptionRequest;
import com.syranix.appexpress.model.webapi.ToggleSubscriptionResponse;
import com.syranix.appexpress.model.webapi.UpdateRequest;
import com.syranix.appexpress.model.webapi.UpdateRequestByPost;
import com.syranix.appexpress.model.webapi.UpdateRequestSince;
import com.syranix.appexpress.model.webapi.UpdateRequestWithLimit;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.push.PushRegistrationHelper;
import com.syranix.appexpress.utils.Utils;
import com.syranix.appexpress.webapi.ApiParseResponse;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.SyncStates;
import com.syranix.quotes.shared.model.Tag;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.utils.TrackerHelper;
import com.syranix.quotes.shared.utils.UserTask;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the Google API client callbacks itself, so connection results for App Invites arrive
 * at onConnected, onConnectionFailed and onConnectionSuspended below.
 */
public class AppExpressApp extends QuotesApp implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Tag used by most Log calls in this class; the App Invites logging uses its own
	 * "AppInvitesGoogle" tag.
	 */
	private final static String TAG = "AppExpressApp";
	/**
	 * Assigned in onCreate after super.onCreate() returns; until then getInstance() returns null.
	 */
	private static AppExpressApp myAppExpressApp;

	// Sesión de usuario
	private static UserSession userSession;
	
	// AppInvites
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Cleared after it is sent in onConnected and also when the connection fails, so each cached
	 * id is sent at most once.
	 */
	private String mCachedInvitationId = null; // Usado en caso de que el cliente de Google no esté conectado al recibir la invitación
	
	
	// Estado de sincronización de la app
	private List<SyncProcessObserver> syncProcessObservers = new ArrayList<SyncProcessObserver>();
	/**
	 * Changed only by syncProcessStarted and syncProcessEnded; callers read it through
	 * syncProcessIsRunning().
	 */
	private boolean syncProcessIsRunning = false;
	
	// Handlers
	private OnInformToServer onInformSubscriptionListener;
	/**
	 * Holds the listener only between sendFavToServer and the construction of
	 * InformFavToServerTask, which copies it into its own final field; the subscription listener
	 * above works the same way with InformSubsToServerTask.
	 */
	private OnInformToServer onInformFavListener;
	/**
	 * Single-slot listeners: each is replaced by the next call that sets it and set to null after
	 * it has received one result or error.
	 */
	private OnCollectionSubscriptionListener collectionSubscriptionListener;
	private OnCollectionLoadListener collectionLoadListener;
	private OnMoreArticlesLoadListener moreArticlesLoadListener;
	
	// Async tasks
	private SubscribeToCollectionTask subscribeToCollectionTask;
	/**
	 * References to the most recently started local-load tasks; every new load creates a fresh
	 * task object and overwrites the reference.
	 */
	private LoadCollectionFromLocalStorageTask loadCollectionFromLocalStorageTask;
	private LoadMorePostsFromLocalStorageTask loadMorePostsFromLocalStorageTask;
	
	/**
	 * The Application is constructed by the framework, so this makes the constructing thread's
	 * context class loader the one that loaded this class.
	 */
	public AppExpressApp() {
        super();
        // Fijamos el ClassLoader de esta clase como ClassLoader del hilo actual
        fixClassLoaderIssue();
    }
	
	/**
	 * Returns null if called before onCreate has stored the instance.
	 */
	public static synchronized AppExpressApp getInstance() {
        return myAppExpressApp;
    }
	
	@Override
	public void onCreate() {

	    // Fabric starts before super.onCreate(), so Crashlytics and Twitter are already registered
	    // while the base class's onCreate runs.
	    TwitterAuthConfig authConfig =  new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
	    Fabric.with(this, new Crashlytics(), new Twitter(authConfig));
	    
	    super.onCreate();
	    // Set only after the base onCreate has finished, so any code reached from there that calls
	    // getInstance() gets null.
	    myAppExpressApp = this;


        // Inicializamos Facebook por AppEvents
        FacebookSdk.sdkInitialize(getApplicationContext());


	    // Inicializamos el manejador de imágenes Fresco
	    Fresco.initialize(getApplicationContext());
	}
	
	@Override
	protected void attachBaseContext(Context base) {
	      super.attachBaseContext(base);
	      // MultiDex.install must run here, before any class that lives in a secondary dex file is
	      // loaded.
	      MultiDex.install(this);
	}
    
    @Override
    protected void setDataAccessLayer() {
    	// The casts to AppExpressDataAccessLayer elsewhere in this class depend on this
    	// assignment.
    	myDataAccessLayer = AppExpressDataAccessLayer.getInstance();
    }
    
    /**
     * Defaults to true when the key has never been written, so a fresh install reports a first run
     * until onInit or setFirstRun(false) stores the flag.
     */
    public boolean itsFirstRun() {
		SharedPreferences prefs = getPreferences();
		return prefs.getBoolean("APPEXPRESS_ITS_FIRSTRUN", true);
	}
	
	public void setFirstRun(boolean isFirstRun) {
		SharedPreferences.Editor editSharedPrefs = getPreferences().edit();
		editSharedPrefs.putBoolean("APPEXPRESS_ITS_FIRSTRUN", isFirstRun);
		// commit() writes synchronously and blocks the caller until the value is stored.
		editSharedPrefs.commit();
	}
	
	/**
	 * Only clears the flag, and a second call does nothing because itsFirstRun() then returns
	 * false.
	 */
	public void onInit() {
		if (itsFirstRun()) {
			setFirstRun(false);
		}
	}
	
	public SharedPreferences getPreferences() {

		// Returns the base class's preference store; every key used in this class lives in it.
		return myQuotesAppPrefs;
    }
    
    @Override
	public String getMainAppId() {
		return "YOUR_FACEBOOK_APP_ID"; // Facebook ID de la app
	}
    
	private static void fixClassLoaderIssue() {
	    ClassLoader myClassLoader = AppExpressApp.class.getClassLoader();
	    Thread.currentThread().setContextClassLoader(myClassLoader);
	}
	
	@Override
	public String getAnalyticsLabel() {
		// Joins the selected app id and the title with " - "; an id of "42" with the title
		// "Quotes" gives "42 - Quotes".
		return getAppIdSelected() + " - " + getAppTitle();
	}
	
	public String getAppExpressAnalyticsLabel() {
		// Uses the app_id string resource with the fixed suffix "AppExpress", independent of which
		// collection is selected.
		return getContext().getResources().getString(R.string.app_id) + " - " + "AppExpress";
	}
	
	public int getNotifResIconId() {
		return R.drawable.ic_notif;
	}
	
	public long getPrefSyncLastTime() {
        SharedPreferences prefs = getPreferences();
        // Returns 0 when no sync time has ever been stored.
        return prefs.getLong("APPEXPRESS_SYNC_LASTTIME", 0L);
    }
    
    public boolean setPrefSyncLastTime(long lastTime) {
        SharedPreferences.Editor editSharedPrefs = getPreferences().edit();
        editSharedPrefs.putLong("APPEXPRESS_SYNC_LASTTIME", lastTime);
        // Returns the result of commit(), which is true when the value was written to storage.
        return editSharedPrefs.commit();
    }
	
	@Override
	public String getManifestMetadata(String argKey) {
		// Returns null when the package is not found, when the application has no meta-data bundle
		// (the NullPointerException branch) or when the key is absent; the value is logged in
		// every case.
		String value = null;
		try {
			ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = ai.metaData;
	        value = bundle.getString(argKey);
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.w(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
	    } catch (NullPointerException e) {
	        Log.w(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
	    }
		Log.i(TAG, "ManifestMetadata for " + argKey + " is value: " + value);
	    return value;
	}
	
	@Override
	protected void setTrackerHelper() {
		// The tracker is configured from the tracker_analytics XML resource.
		myTrackerHelper = TrackerHelper.getInstance(getContext(), R.xml.tracker_analytics);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - Cargar colecciones - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	
	@Override
	public Collection getActiveCollection() {
		// Returns the shared field as it is, which is null until a load has succeeded.
		return activeCollection;
	}
    
	/**
	 * Uses the currently selected app id, no post id and no forced reload.
	 */
	public void loadActiveCollection(OnCollectionLoadListener listener) {
		loadActiveCollection(getAppIdSelected(), null, listener, false);
	}
	
    /**
     * Chooses one of three sources: the already loaded collection, the local provider, or the web
     * API. The listener passed in overwrites any listener still waiting from an earlier call, so
     * only the latest caller is notified.
     */
    public void loadActiveCollection(String appId, String postId, OnCollectionLoadListener listener, boolean forceLocalReload) {
		// Llamada con 1 Listener para que ese sea el Ãºnico que reciba la info
		collectionLoadListener = listener; 
		
		// Comprobamos si el postId es de una colecci√≥n local
		if (postId != null && !postId.equals("")) {
			// If the post is stored locally, loading switches to that post's collection and drops
			// postId, so the local branch below loads the whole collection instead of asking the
			// server for one post.
			Article localArticle = ((AppExpressDataAccessLayer)getDataAccessLayer()).getArticle(context, postId);
			if (localArticle != null) {
				// Es local, entonces cargamos esa colecci√≥n
				appId = localArticle.getCollectionId();
				postId = null;
			}
		}
		
		// A cache hit needs the same id and no forced reload; it is delivered with fromCache true,
		// which keeps the current category and theme.
		if (activeCollection != null && activeCollection.getId().equals(appId) && forceLocalReload == false) {
			// It's already loaded
			activeCollectionLoaded(true);
		} else if (appId != null && Utils.appIsLocal(appId, context.getContentResolver()) == true) {
			// Get app from local storage
			Crashlytics.setString("app_id_load_local", appId);
			// With forceLocalReload set, the task loads from local storage and then asks the
			// server for changes through requestActiveCollUpdate.
			loadCollectionFromLocalStorageTask = new LoadCollectionFromLocalStorageTask();
			loadCollectionFromLocalStorageTask.setAppId(appId);
			loadCollectionFromLocalStorageTask.forceUpdateAfterLoad(forceLocalReload);
			loadCollectionFromLocalStorageTask.execute();
		} else {
			// Get app from remote
			Crashlytics.setString("app_id_load_remote", appId);
			Crashlytics.setString("post_id_load_remote", postId);
			// A post id asks the server for the collection around that post; otherwise the first
			// limited page of the collection is requested.
			UpdateRequest request = null;
			if (postId != null && !postId.equals("")) {
				request = new UpdateRequestByPost(postId);
			} else {
				request = new UpdateRequestWithLimit(appId);
			}
	    	
			WebApiHelper.getInstance(getContext()).requestCollectionUpdate("loadActiveCollection", request, new Callback<AppUpdateResponse>() {
	    		@Override
				public void failure(RetrofitError retrofitError) {
					Crashlytics.log("Fallo en requestCollectionUpdate (loadActiveCollection())");
					AppExpressApp.this.activeCollectionLoadError();
				}

				@Override
				public void success(AppUpdateResponse data, Response response) {
					// The field is overwritten before the null check, so a response without a
					// collection leaves activeCollection null as well as reporting the error.
					activeCollection = ApiParseResponse.parseUpdateResponse(data);
					if (activeCollection == null) { // the answer holds no collection
						AppExpressApp.this.activeCollectionLoadError();
						return;
					}
		    		// The local flag comes from the content provider, not from the server
		    		// response.
		    		activeCollection.setIsLocal(Utils.appIsLocal(activeCollection.getId(), context.getContentResolver()));
		    		
		    		AppExpressApp.this.activeCollectionLoaded(false);
				}
	    	});
		}
    }
	
    /**
     * Asks only for changes since the active collection's syncUpdated value and merges them into
     * it. With no active collection no request is made, and the stored listener keeps waiting for
     * a later load to deliver to it.
     */
    public void requestActiveCollUpdate(OnCollectionLoadListener listener) {
		collectionLoadListener = listener; 
		
		if (getActiveCollection() != null) {
			Crashlytics.setString("app_id_load_remote", getActiveCollection().getId());
			
			// The since value is syncUpdated turned into a string, so the server returns only
			// items newer than the last successful update.
			WebApiHelper.getInstance(getContext()).requestCollectionUpdate("requestActiveCollUpdate", new UpdateRequestSince(getActiveCollection().getId(), String.valueOf(getActiveCollection().getSyncUpdated())), 
					new Callback<AppUpdateResponse>() {

						@Override
						public void failure(RetrofitError retrofitError) {
							Crashlytics.log("Fallo en requestCollectionUpdate (requestActiveCollUpdate())");
					    	activeCollectionLoadError();
						}
	
						@Override
						public void success(AppUpdateResponse data,
								Response response) {
							// The active collection can become null between sending the request
							// and receiving the response; in that case the response is dropped and
							// an error is reported.
							if (getActiveCollection() == null) { // Collection has been destroyed in the meantime
								activeCollectionLoadError();
							} else {
					    		Collection mColl = ApiParseResponse.parseUpdateResponse(data);
					    		if (mColl == null) { // the answer holds no collection
					    			activeCollectionLoadError();
					    			return;
					    		}
					    		// New articles go in front of the existing ones; the metadata
					    		// fields are overwritten, and the new-items count is reset to 0
					    		// because those items are now loaded.
					    		activeCollection.addArticlesInFront(mColl.getArticles());
					    		activeCollection.addTags(mColl.getTags());
					    		activeCollection.setIsApproved(mColl.getIsApproved());
					    		activeCollection.setDescription(mColl.getDescription());
					    		activeCollection.setSuggestionGuide(mColl.getSuggestionGuide());
					    		activeCollection.setCollaboratorsCount(mColl.getCollaboratorsCount());
					    		activeCollection.setSubscriptorsCount(mColl.getSubscriptorsCount());
					    		activeCollection.setSyncUpdated(mColl.getSyncUpdated());
					    		activeCollection.setSyncNewItems(0);
					    		
					    		// Only collections the user keeps locally have the server response
					    		// written back to the provider, and that runs in a background
					    		// task.
					    		if (Utils.appIsLocal(getActiveCollection().getId(), context.getContentResolver()) == true) {
					    			// Actualizamos el dato de la colecci√≥n en la base de datos local!
					    			triggerUpdateActiveLocalColl(data);
					    		}
							    
					    		AppExpressApp.this.activeCollectionLoaded(false);
							}
					    }
		    		});
		}
    }
    
    /**
     * A null or empty appId is only logged, and the listener set just before is never called.
     */
    public void loadMorePostsForCollection(String appId, String filterTag, int offset, OnMoreArticlesLoadListener listener) {
    	// Llamada con 1 Listener para que ese sea el Ãºnico que reciba la info 
		moreArticlesLoadListener = listener; 
		
		if (appId != null && !"".equals(appId)) {
			// Check if local. If not -> Remote    
			if (Utils.appIsLocal(appId, context.getContentResolver()) == true) {
				// Get app from local storage
				loadMorePostsFromLocalStorageTask = new LoadMorePostsFromLocalStorageTask();
				loadMorePostsFromLocalStorageTask.setAppId(appId);
				loadMorePostsFromLocalStorageTask.setFilterTag(filterTag);
				loadMorePostsFromLocalStorageTask.setOffset(offset);
				loadMorePostsFromLocalStorageTask.execute();
			} else {
				loadMorePostsForCollectionFromApi(appId, filterTag, offset);
			}
		} else {
			Crashlytics.log("loadMorePostsForCollection con appId vacio!");
		}
	}
    
    public void loadMorePostsForCollectionFromApi(String appId, String filterTag, int offset) {
		// Get app from remote
		UpdateRequest request = new UpdateRequestWithLimit(appId, offset);
		request.setFilterTag(filterTag);
		WebApiHelper.getInstance(getContext()).requestCollectionUpdate("loadMorePostsForCollection", request, new Callback<AppUpdateResponse>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				Crashlytics.log("Fallo en requestCollectionUpdate (loadMorePostsForCollection())");
				// The listener is notified at most once and then cleared; if it is already null
				// because it was replaced or cleared, the result is dropped.
				if (moreArticlesLoadListener != null) {
		    		moreArticlesLoadListener.onMoreArticlesLoadError();
					moreArticlesLoadListener = null;
		    	}
			}

			@Override
			public void success(AppUpdateResponse data, Response response) {
				if (moreArticlesLoadListener != null) {
					Collection col = ApiParseResponse.parseUpdateResponse(data);
		    		if (col == null) { // the answer holds no collection
		    			moreArticlesLoadListener.onMoreArticlesLoadError();
		    		} else {
		    			// The articles are passed on as they are and are not merged into
		    			// activeCollection.
		    			moreArticlesLoadListener.onMoreArticlesLoaded(col.getArticles());
		    		}
					moreArticlesLoadListener = null;
		    	}
			}
		});
    }
    
    /**
     * Clears only when the same instance is still registered, so releasing an old listener never
     * removes a newer one.
     */
    public void releaseCollectionLoadListener(OnCollectionLoadListener listener) {
    	if (collectionLoadListener != null && collectionLoadListener == listener) {
			collectionLoadListener = null;
		}
    }
    
    public void setCollectionLoadListener(OnCollectionLoadListener listener) {
		collectionLoadListener = listener;
	}
    
    /**
     * Records the loaded collection as selected. A fresh load (fromCache false) also resets the
     * category and applies the collection's theme. The listener is notified once and then cleared.
     */
    private void activeCollectionLoaded(boolean fromCache) {
    	Crashlytics.setString("app_id_loaded", activeCollection.getId());
    	// Guardamos el app ID seleccionado
	    setAppIdSelected(activeCollection.getId());
	    if (!fromCache) {
	    	// Removemos la categoria
		    setCategorySelected(null);
		    ThemeFactory.setActiveTheme(context, activeCollection.getTheme());
	    }
	    if (collectionLoadListener != null) {
            collectionLoadListener.onCollectionLoad(activeCollection);	
        }
	    collectionLoadListener = null;
    }
    
    /**
     * Notifies the waiting listener once and clears it; activeCollection is not changed here.
     */
    private void activeCollectionLoadError() {
    	if (collectionLoadListener != null) {
			collectionLoadListener.onCollectionLoadError();
		}
    	collectionLoadListener = null;
    }
    
    public List<Article> getMyCollectionsTopArticles() {
    	return ((AppExpressDataAccessLayer)myDataAccessLayer).getMyCollectionsTopArticles(context);
    }
    
    public List<Collection> getLocalCollections() {
    	return ((AppExpressDataAccessLayer)myDataAccessLayer).getLocalCollections(context);
    }
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - Subscription tasks - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	
	public void subscribeToCollection(Collection col, OnCollectionSubscriptionListener collectionSubscriptionListener) {
    	// The listener overwrites any earlier one; it receives either onSubscription or
    	// onSubscriptionFailed once.
    	this.collectionSubscriptionListener = collectionSubscriptionListener;
    	subscribeToCollectionTask = new SubscribeToCollectionTask();
    	subscribeToCollectionTask.col = col;
    	subscribeToCollectionTask.execute();
    }
	
	/**
	 * Callers pass "1" to subscribe and "0" to unsubscribe. The listener is stored in the field
	 * and then copied by the task's field initializer while the task object is created on this
	 * line.
	 */
	public void informSubsToServer(String appId, String subsFlag, OnInformToServer mListener) {
		onInformSubscriptionListener = mListener;
		new InformSubsToServerTask().execute(appId, subsFlag);
	}
	
	/**
	 * Installs the collection in the local provider, then tells the server when a user session is
	 * active; if the server accepts, the collection's sync state is marked synced.
	 */
	private class SubscribeToCollectionTask extends UserTask<Void, Void, Boolean> {
		public Collection col;
		@Override
		public Boolean doInBackground(Void... nothing) {
			// Instalamos la app para uso local
			AppSubscribeHandler subscribeHandler = new AppSubscribeHandler();
			ContentResolver resolver = getContentResolver();
			ArrayList<ContentProviderOperation> batch = subscribeHandler.generateBatchList(col);			
			try {
				// Provider errors are rethrown as RuntimeException instead of being returned as
				// false.
				resolver.applyBatch(QuotesLibContract.CONTENT_AUTHORITY, batch);
				batch.clear();
				
				// Enviar al servidor el cambio
				if (AppExpressApp.getUserSession().isActive() == true) {
					// Started from the background thread after the local batch has been written,
					// so the server is told only once the local data exists.
					informSubsToServer(col.getId(), "1", new OnInformToServer() {
						@Override
						public void onInformed(boolean success) {
							if (success == true) {
								List<String> collsIds = new ArrayList<String>();
								collsIds.add(col.getId());
								// Colocamos el sync state como synced
								((AppExpressDataAccessLayer)AppExpressApp.getInstance().getDataAccessLayer()).updateCollsSyncState(QuotesApp.getContext(), collsIds, SyncStates.synced);
							}
						}
					});
				}
				
				return true;
			} catch (RemoteException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			} catch (OperationApplicationException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			}
		}
		
		@Override
		public void onPostExecute(Boolean successful) {
			// On success the in-memory collection is marked local before the listener receives it.
			if (successful == true) {
				col.setIsLocal(true);
				if (collectionSubscriptionListener != null) {
					collectionSubscriptionListener.onSubscription(col);
				    collectionSubscriptionListener = null;
		    	}
			} else {
				if (collectionSubscriptionListener != null) {
					collectionSubscriptionListener.onSubscriptionFailed();
				    collectionSubscriptionListener = null;
		    	}
			}
		}
	}
	
	private class InformSubsToServerTask extends UserTask<String, Void, Boolean> {
		/**
		 * Captured when the task is constructed, so a later informSubsToServer call that
		 * overwrites the field does not change which listener this task notifies.
		 */
		private final OnInformToServer listener = onInformSubscriptionListener;
		@Override
		public Boolean doInBackground(String... params) {
			String appId = params[0];
			String subsFlag = params[1];
			return intentInform(appId, subsFlag);
		}
		
		private boolean intentInform(String appId, String subsFlag) {
			ToggleSubscriptionResponse data = null;
			try {
				// A synchronous request on the background thread; any Throwable, including a parse
				// error, counts as failure.
				data = WebApiHelper.getInstance(QuotesApp.getContext()).requestToggleSubscription("InformSubsToServerTask", new ToggleSubscriptionRequest(appId, subsFlag));
			} catch (Throwable e) {
				Crashlytics.log("Fallo en parse de requestToggleSubscription (AppExpressApp.informSubsToServer()). AppId=" + appId + ", subscribe=" + subsFlag);
	    		return false;
			}
			// Success needs a non-null response whose success flag is true; a missing response
			// counts as failure.
			if (data != null && data.getSuccess()) {
				return true;
	    	} else {
	    		// Error
	    		return false;
	    	}
		}

		@Override
		public void onPostExecute(Boolean successful) {
			if (listener != null) {
				listener.onInformed(successful);
				onInformSubscriptionListener = null;
			}
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - Inform methods - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	
	private void triggerUpdateActiveLocalColl(AppUpdateResponse data) {
		// Runs in the background so the provider write does not block the Retrofit callback that
		// calls it.
		new UpdateLocalCollTask().execute(data);
	}
	
	private class UpdateLocalCollTask extends UserTask<AppUpdateResponse, Void, Boolean> {
    	@Override
		public Boolean doInBackground(AppUpdateResponse... params) {
    		AppUpdateResponse data = params[0];
    		ContentResolver resolver = QuotesApp.getContext().getContentResolver();
    		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
    		// Only the first application entry of the response is used to build the handler.
    		AppDetails appDetails = data.applications[0];
    		AppUpdateSyncHandler handler = new AppUpdateSyncHandler(appDetails);
    		if (data != null) {
    			batch.addAll(handler.generateBatchList(data, true, true));
    		} else {
    			batch.addAll(handler.generateOnErrorBatchList());
    		}
    		try {
	    		// Provider failures are rethrown as RuntimeException.
	    		resolver.applyBatch(QuotesLibContract.CONTENT_AUTHORITY, batch);
	    		batch.clear();
	    	} catch (RemoteException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			} catch (OperationApplicationException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			}
    		return true;
    	}
    	/**
    	 * No caller waits for this result.
    	 */
    	@Override
		public void onPostExecute(Boolean successful) {
	    }
    }
	
	public void sendFavToServer(String postId, boolean favOn, OnInformToServer mListener) {
		onInformFavListener = mListener;
		// The boolean is sent as "1" for on and "0" for off.
		new InformFavToServerTask().execute(postId, favOn == true ? "1" : "0");
	}
	
	/**
	 * Informa al servidor que una Push Notification fue pulsada/abierta por el usuario
	 * @param notificationId ID de la Push Notification
	 */
	public void informNotificationOpened(String notificationId) {
		// The server's answer is not passed to any caller.
		new InformNotificationOpenedToServerTask().execute(notificationId);
	}
	
	private class InformFavToServerTask extends UserTask<String, Void, Boolean> {
		/**
		 * Copied at construction for the same reason as in InformSubsToServerTask.
		 */
		private final OnInformToServer listener = onInformFavListener;
		@Override
		public Boolean doInBackground(String... params) {
			String postId = params[0];
			String favOn = params[1];
			return intentInform(postId, favOn);
		}
		
		private boolean intentInform(String postId, String favOn) {
			ToggleFavoriteResponse data = null;
			try {
				data = WebApiHelper.getInstance(QuotesApp.getContext()).requestToggleFavorite("InformFavToServerTask", new ToggleFavoriteRequest(postId, favOn));
			} catch (Throwable e) {
				Crashlytics.log("Fallo en parse de requestToggleFavorite (AppExpressApp.sendFavToServer()). postId=" + postId + ", favOn=" + favOn);
				return false;
	    	}
	    	// true only when a response arrived and its success flag is set.
	    	return data != null && data.getSuccess();
		}

		@Override
		public void onPostExecute(Boolean successful) {
			if (listener != null) {
				listener.onInformed(successful);
				onInformFavListener = null;
			}
		}
	}
	
	private class InformNotificationOpenedToServerTask extends UserTask<String, Void, Boolean> {
		@Override
		public Boolean doInBackground(String... params) {
			String notificationId = params[0];
			PushNotificationOpenedResponse data = null;
			try {
				data = WebApiHelper.getInstance(QuotesApp.getContext()).requestNotificationOpened("InformNotificationOpenedToServerTask", new PushNotificationOpenedRequest(notificationId));
			} catch (Throwable e) {
				Crashlytics.log("Fallo en parse de requestNotificationOpened (InformNotificationOpenedToServerTask). notificationId=" + notificationId);
				return false;
	    	}
			// The result is ignored by onPostExecute, so failures only show up in the Crashlytics
			// log.
			return data != null && data.getSuccess() ? true : false;
		}

		@Override
		public void onPostExecute(Boolean successful) {
			// Do nothing
		}
	}
	
	public void clearNewItemsCountForCollection(Collection col) {
		// Runs as a fire-and-forget background task; no listener is told when it finishes.
		new ClearNewItemsCountForCollectionTask().execute(col);
	}
	
	private class ClearNewItemsCountForCollectionTask extends UserTask<Collection, Void, Boolean> {
		@Override
		public Boolean doInBackground(Collection... params) {
			Collection col = params[0];
			ContentResolver resolver = QuotesApp.getContext().getContentResolver();
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
			
			// Last quote update time
			// La fecha puede venir desde el artículo más nuevo o del current timestamp del dispositivo
			String latestQuoteUpdateTime;
			
			// Uses the first article's update time; requestActiveCollUpdate adds new articles in
			// front, so index 0 holds the newest one loaded.
			if (col.getArticles() != null && !col.getArticles().isEmpty()) {
				latestQuoteUpdateTime = col.getArticles().get(0).getUpdateTime();
			} else {
				// Falls back to device time in seconds: a timestamp of 1,500,000 ms becomes
				// "1500".
				long currentUnix = Utils.getCurrentTimeStamp().getTime() / 1000L;
				latestQuoteUpdateTime = String.valueOf(currentUnix);
			}
			
			// Updates only the AppConfigs row whose application_id matches, storing the last-read
			// time and resetting the new-item count to 0.
			batch.add(ContentProviderOperation.newUpdate(QuotesLibContract.AppConfigs.CONTENT_URI)
				.withValue("sync_last_read", latestQuoteUpdateTime)
				.withValue("sync_new_items", 0)
				.withSelection("application_id = ?", new String[]{ col.getId() })
				.build());
			
			try {
				resolver.applyBatch(QuotesLibContract.CONTENT_AUTHORITY, batch);
	    	} catch (RemoteException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			} catch (OperationApplicationException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			}
			// Logged only after the batch has been applied without an exception.
			Log.d("Sync", "Collection - " + col.getTitle() + " now has 0 new items - cleared");
			return true;
		}
	}
    
	/**
	 * Google App Invites
	 *  - Envía a Google la info de la invitación recibida al instalar
	 *  - Si el cliente aún no está conectado, se guarda la invitationId y se envía en onConnected()
	 */
	 public void sendGoogleAppInvitesInfo(Intent intent) {
	 	// The invitation is sent now if the client is already connected; otherwise the id is
	 	// cached and sent from onConnected.
	 	Log.i("AppInvitesGoogle", "AppExpressApp, sendGoogleAppInvitesInfo()");
    	if (!AppInviteReferral.hasReferral(intent)) {
		  // No AppInvite data.
		  // Error
		  Log.i(TAG, "Error: AppInvites Intent does not contain App Invite data");
		  
		} else {
		  // AppInvites available.
		  String invitationId = AppInviteReferral.getInvitationId(intent);
		  if (invitationId != null && !invitationId.equals("")) {
			  // A new client is built on every call and replaces the previous reference; this
			  // object receives both the success and the failure callbacks.
			  mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(AppInvite.API).build();
			  mGoogleApiClient.connect();
			  
			  // connect() is asynchronous, so the client is usually not connected yet at this
			  // point and the cached-id branch below is the one normally taken.
			  if (mGoogleApiClient.isConnected()) {
			      Log.i("AppInvitesGoogle", "AppExpressApp, sendGoogleAppInvitesInfo(), isConnected()");
			      AppInvite.AppInviteApi.updateInvitationOnInstall(mGoogleApiClient, invitationId);
			      
			  	  if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			  	      mGoogleApiClient.disconnect();
			  	  }
			  } else {
			      Log.i("AppInvitesGoogle", "AppExpressApp, sendGoogleAppInvitesInfo(), NOTConnected()");
			      
			      // Cache the invitation ID para enviarla cuando se conecte el cliente
			      mCachedInvitationId = invitationId;
			  }
		  } else {
			  Log.i(TAG, "Error: AppInvites doesn't have invitationId!");
			  // AppInvites doesn't have invitationId
			  // Error
		  }
		}
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    	// No se pudo conectar con las APIs de Google: descartamos la invitación cacheada
    	Log.i("AppInvitesGoogle", "onConnectionFailed(), " + connectionResult.getErrorCode());
    	// An unavailable API gets an extra warning; every error code then drops the cached id in
    	// the same way.
    	if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // API Unavailable.
            Log.w(TAG, "onConnectionFailed because an API was unavailable");
        }
    	
    	mCachedInvitationId = null;
    	
    	if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
		  mGoogleApiClient.disconnect();
		}
    	
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		Log.i("AppInvitesGoogle", "onConnected()");
		// Runs only when an id was cached in sendGoogleAppInvitesInfo; it is cleared after
		// sending, so a later reconnect does not send it again.
		if (mCachedInvitationId != null && !mCachedInvitationId.equals("")) {
			Log.i("AppInvitesGoogle", "onConnected(), entro por IF");
			AppInvite.AppInviteApi.updateInvitationOnInstall(mGoogleApiClient, mCachedInvitationId);
		      
			mCachedInvitationId = null;
		  	if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
		  	    mGoogleApiClient.disconnect();
		  	}
		}
	}
	
	/**
	 * Reconnects the same client, and onConnected then sends any id still cached.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Log.i("AppInvitesGoogle", "onConnectionSuspended()");
	    // Try to establish the connection again.
	    mGoogleApiClient.connect();
	}
	
	/**
     * Facebook AppEvents
     *  - Log uno: finalización del registro
     *  - Log dos: suscripción a una agenda
     */
	public void sendFacebookAppEvent(Activity source, String event, String[] params) {
		// Debemos inicializar Facebook si aún no está inicializado
	    if (!FacebookSdk.isInitialized()) {
	    	FacebookSdk.sdkInitialize(getApplicationContext());
	    }
	    
	    AppEventsLogger logger = null;
	    // Uses the activity for the logger when one is given, otherwise the application context.
	    if (source != null) {
	    	logger = AppEventsLogger.newLogger(source);
	    } else {
	    	logger = AppEventsLogger.newLogger(this);
	    }
	    
    	// Only two event names are handled: "LOGIN" logs the standard registration-complete event
    	// and "SUBSCRIBE" logs a custom "subscribe" event. Any other name logs nothing. In each
    	// case the first element of params, when present, is added as a parameter.
    	if ("LOGIN".equals(event)) {
    		
	    	if (params != null && params.length > 0) {
	    		Bundle parameters = new Bundle();
	    		parameters.putString("fb_registration_method", params[0]);
	    		
	    		logger.logEvent("fb_mobile_complete_registration", 1, parameters);
	    	} else {
	    		logger.logEvent("fb_mobile_complete_registration", 1);
	    	}
	    }
	    
	    if ("SUBSCRIBE".equals(event)) {
	    	String customEventSubscribe = "subscribe";
	    	if (params != null && params.length > 0) {
	    		Bundle parameters = new Bundle();
	    		parameters.putString("app", params[0]);
	    		
	    		logger.logEvent(customEventSubscribe, 1, parameters);
	    	} else {
	    		logger.logEvent(customEventSubscribe, 1);
	    	}
	    }
    }
	
	/*
	 * Facebook App Lifecycle Events
	 */
	public void sendFacebookAppActivation(Activity source) {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		AppEventsLogger.activateApp(source);
	}
	
	public void sendFacebookAppDeactivation(Activity source) {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		AppEventsLogger.deactivateApp(source);
	}
	
	/**
	 * Estado del proceso de sincronización de la app:
	 */
	public void registerSyncProcessObserver(SyncProcessObserver observer) {
		// Duplicates are found by identity (==), not equals, and a null observer is ignored.
		boolean found = false;
		for (SyncProcessObserver obs : syncProcessObservers) {
			if (obs == observer) {
				found = true;
				break;
			}
		}
		if (found == false && observer != null) {
			syncProcessObservers.add(observer);
		}
	}
	
	public void unregisterSyncProcessObserver(SyncProcessObserver observer) {
		// Removing an observer that was never registered does nothing.
		syncProcessObservers.remove(observer);
	}
	
	public boolean syncProcessIsRunning() {
		return syncProcessIsRunning;
	}
	
	/**
	 * Observers are notified in registration order on the calling thread.
	 */
	public void syncProcessStarted() {
		syncProcessIsRunning = true;
		for (SyncProcessObserver obs : syncProcessObservers) {
			obs.onProcessStarted();
		}
	}
	
	/**
	 * The count of applied batch operations is passed unchanged to every observer.
	 */
	public void syncProcessEnded(int batchOpsApplied) {
		syncProcessIsRunning = false;
		for (SyncProcessObserver obs : syncProcessObservers) {
			obs.onProcessFinished(batchOpsApplied);
		}
	}
	
	/*
	 * Push registration
	 */
	
	public void checkPushRegistrationState() {
		PushRegistrationHelper.checkPushRegistrationState(this, getPreferences());
	}
	
	public void resendPushRegistrationData() {
		PushRegistrationHelper.resendPushRegistrationData(this, getPreferences());
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - Delete and unsubscribe - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	public void unsubscribeFromCollection(final Collection col, final OnCollectionUnsubscribeListener listener) {
		// Dependiendo de si hay sesi√≥n de usuario, tendremos el listener que se avise inmediatamente o cuando el server responda
		
		final OnLocalCollectionDeletedListener physicalDeleteEndsListener = new OnLocalCollectionDeletedListener() {
			@Override
			public void onDeleteFinished(Collection collection) {
				if (listener != null) {
					listener.onUnsubscribeSucessful(collection);
				}
			}
			
		};
		
		if (getUserSession().isActive() == true) {
			
			informSubsToServer(col.getId(), "0", new OnInformToServer() {
				@Override
				public void onInformed(boolean success) {
					if (success == true) {
						// Si informamos al server bien, eliminamos la colección
						deleteLocalCollection(col, physicalDeleteEndsListener);
					} else {
						// Se actualiza el sync state a pending delete
						List<String> collsIds = new ArrayList<String>();
						collsIds.add(col.getId());
						((AppExpressDataAccessLayer)AppExpressApp.this.getDataAccessLayer()).updateCollsSyncState(getApplicationContext(), collsIds, SyncStates.pendingDelete);
						
						if (listener != null) {
							listener.onUnsubscribePending(col);
						}
					}
				}
			});
		} else {
			deleteLocalCollection(col, physicalDeleteEndsListener);
		}
	}
	
	public void deleteLocalCollection(Collection col, OnLocalCollectionDeletedListener listener) {
		// The parameters are passed as Objects in a fixed order: the collection first, then the
		// listener; DeleteLocalCollTask casts them back in that order.
		new DeleteLocalCollTask().execute(col, listener);
	}
	
	private class DeleteLocalCollTask extends UserTask<Object, Void, Boolean> {
		private Collection collectionToDelete;
		private OnLocalCollectionDeletedListener finishListener; 
	    
		@Override
		public Boolean doInBackground(Object... params) {
	    	
			collectionToDelete = (Collection) params[0];
			finishListener = (OnLocalCollectionDeletedListener)params[1];
			
			Collection active = getActiveCollection();
	    	// If the deleted collection is the active one, it stays in memory but is marked as no
	    	// longer local.
	    	if (active != null && active.getId().equals(collectionToDelete.getId())) {
	    		active.setIsLocal(false);
	    	}
	    	ContentResolver cr = getContentResolver();
			// Tags, quotes and the config row are deleted in separate calls, each filtered by the
			// collection id.
			cr.delete(QuotesLibContract.Tags.CONTENT_URI, "application_id=?", new String[]{collectionToDelete.getId()});
			cr.delete(QuotesLibContract.Quotes.CONTENT_URI, "application_id=?", new String[]{collectionToDelete.getId()});
			cr.delete(QuotesLibContract.AppConfigs.CONTENT_URI, "application_id=?", new String[]{collectionToDelete.getId()});
	    	
	    	// The analytics label is "id - title" for the deleted collection.
	    	Event mAnalyticalEvent = new Event(getTrackerHelper().getTracker(), collectionToDelete.getId() + " - " + collectionToDelete.getTitle());
			mAnalyticalEvent.sendDeleteApp();
			
	    	return true;
	    }
		
	    @Override
		public void onPostExecute(Boolean successful) {
	    	if (finishListener != null) {
	    		finishListener.onDeleteFinished(collectionToDelete);
	    	}
	    }
	}
	
	/**
	 * Sends the device locale (for example es_ES), the platform "android", the main app id and the
	 * version name. When the server returns a message, a dialog is shown whose positive button
	 * opens the returned exit URL and whose negative button only closes it; failures are only
	 * logged.
	 */
	@Override
	protected void checkForStartupMessage(final Activity activity) {
		// Obtenemos locale en formato es_ES, en_US
		WebApiHelper.getInstance(getContext()).requestStartup(activity.getClass().getSimpleName(), 
				new StartupRequest(getResources().getConfiguration().locale.toString(), 
									"android", 
									getMainAppId(), 
									getAppVersionName()), 
				new Callback<StartupResponse>() {
				
				@Override
				public void failure(RetrofitError retrofitError) {
					Crashlytics.log("Fallo en StartupRequest (checkForStartupMessage())");
				}
				
				@Override
				public void success(StartupResponse data, Response response) {
					if (data != null && data.getMessage() != null) {
						// Copied into a final local so the click listener can use it after this
						// callback returns.
						final String exitUrl = data.getExiturl();
						
						new AlertDialog.Builder(activity)
						.setTitle(data.getTitle())
						.setMessage(data.getMessage())
						.setNegativeButton(data.getNooption(), null)
						.setPositiveButton(data.getYesoption(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(exitUrl));
								activity.startActivity(i);
							}
						}).show();
					}
				}
			});
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - User session - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	public static synchronized UserSession getUserSession() {
        // Created lazily on first use; the method is synchronized so that concurrent first calls
        // share one instance.
        if (userSession == null) {
        	userSession = new UserSession();
        }
       return userSession;
    }
	
	/**
	 * Builds the collection from the local provider in the background and installs it as the
	 * active collection on completion.
	 */
	private class LoadCollectionFromLocalStorageTask extends UserTask<Void, Void, Boolean> {
    	private Collection col;
    	private String appId;
    	private boolean forceUpdate = false;
    	
    	public void forceUpdateAfterLoad(boolean force) {
    		forceUpdate = force;
		}
    	
    	public void setAppId(String appId) {
    		this.appId = appId;
    	}
    	
    	@Override
	    public Boolean doInBackground(Void... params) {
    		// Loads the collection, its tags and its first 100 articles (offset 0). It then
    		// attaches each article's tags by quote id; tags whose article is not among those 100
    		// are skipped because getArticle returns null.
    		col = myDataAccessLayer.getCollection(context, appId);
    		col.setTags(myDataAccessLayer.getCollectionTags(context, col.getId()));
    		col.setArticles(((AppExpressDataAccessLayer)myDataAccessLayer).getCollectionArticles(context, col.getId(), null, 0, 100));
    		List<Tag> tags = myDataAccessLayer.getTagsByArticle(context, col.getId());
    		for (Tag t : tags) {
    			Article article = col.getArticle(t.getQuoteId());
    			if (article != null) {
    				article.addTag(t);
    			}
    		}
    		col.setActiveTimeVersion();
	    	return true;
	    }
    	
    	@Override
	    public void onPostExecute(Boolean successful) {
    		// On completion the active collection is replaced and marked local. A forced update
    		// then asks the server for changes with the same waiting listener, so the caller
    		// receives the merged result; otherwise the result is delivered as a fresh load.
    		if (successful == true) {
    			AppExpressApp.activeCollection = col;
    			AppExpressApp.activeCollection.setIsLocal(true);
    			if (forceUpdate) {
    				requestActiveCollUpdate(collectionLoadListener);
    			} else {
    				activeCollectionLoaded(false);
    			}
    		}
	    }
    }
	
	/**
	 * Loads the next page of up to 100 articles from local storage, starting at the given offset
	 * and optionally filtered by a tag.
	 */
	private class LoadMorePostsFromLocalStorageTask extends UserTask<Void, Void, Boolean> {
    	private String appId;
    	private String filterTag;
    	private int offset;
    	private List<Article> articles;
    	
    	public void setOffset(int offset) {
			this.offset = offset;
		}
    	
    	public void setAppId(String appId) {
    		this.appId = appId;
    	}
    	
    	public void setFilterTag(String filterTag) {
    		this.filterTag = filterTag;
    	}
    	
    	@Override
	    public Boolean doInBackground(Void... params) {
    		articles = ((AppExpressDataAccessLayer)myDataAccessLayer).getCollectionArticles(context, appId, filterTag, offset, 100);
	    	return true;
	    }
    	
    	@Override
	    public void onPostExecute(Boolean successful) {
    		if (successful == true) {
    			// An empty local page falls back to the server with the same parameters; offset
    			// 200 on a collection with 150 local articles asks the API for that page.
    			if (articles != null && articles.size() > 0) {
    				if (moreArticlesLoadListener != null) {
				    	moreArticlesLoadListener.onMoreArticlesLoaded(articles);
				    }
    			} else {
    				// No hay artículos en local: los pedimos al servidor
    				loadMorePostsForCollectionFromApi(appId, filterTag, offset);
    			}
    		}
	    }
    }
    
}
