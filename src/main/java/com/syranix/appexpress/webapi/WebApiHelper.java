/*
 * Gives the app one shared Retrofit client for the backend's ApiSyranixService. Every public
 * method logs the caller's tag and the method name, then forwards to the service method with the
 * API key as its first argument. Methods that take a Callback return at once and deliver the
 * result through it; methods without one block and return the response. A request interceptor
 * reads the user session each time a request is sent and adds a bearer token when one is usable.
 * Callers must go through getInstance, since the constructor is private.
 */
package com.syranix.appexpress.webapi;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.UserSession;
import com.syranix.appexpress.interfaces.ApiSyranixService;
import com.syranix.appexpress.model.AppUpdateResponse;
import com.syranix.appexpress.model.webapi.CollectionInteractionsRequest;
import com.syranix.appexpress.model.webapi.CollectionInteractionsResponse;
import com.syranix.appexpress.model.webapi.CollectionsNewsCountsRequest;
import com.syranix.appexpress.model.webapi.CollectionsNewsCountsResponse;
import com.syranix.appexpress.model.webapi.CommentAddRequest;
import com.syranix.appexpress.model.webapi.CommentAddResponse;
import com.syranix.appexpress.model.webapi.CommentsListRequest;
import com.syranix.appexpress.model.webapi.CommentsListResponse;
import com.syranix.appexpress.model.webapi.DiscoveryByCollectionsResponse;
import com.syranix.appexpress.model.webapi.DiscoveryCategoryContentsRequest;
import com.syranix.appexpress.model.webapi.DiscoveryCategoryContentsResponse;
import com.syranix.appexpress.model.webapi.DiscoveryRequest;
import com.syranix.appexpress.model.webapi.LoginRequest;
import com.syranix.appexpress.model.webapi.LoginResponse;
import com.syranix.appexpress.model.webapi.NotifsCountResponse;
import com.syranix.appexpress.model.webapi.NotifsListRequest;
import com.syranix.appexpress.model.webapi.NotifsListResponse;
import com.syranix.appexpress.model.webapi.PostDataRequest;
import com.syranix.appexpress.model.webapi.PostDataResponse;
import com.syranix.appexpress.model.webapi.PushNotificationOpenedRequest;
import com.syranix.appexpress.model.webapi.PushNotificationOpenedResponse;
import com.syranix.appexpress.model.webapi.PushRegistrationRequest;
import com.syranix.appexpress.model.webapi.PushRegistrationResponse;
import com.syranix.appexpress.model.webapi.RefreshTokenRequest;
import com.syranix.appexpress.model.webapi.RefreshTokenResponse;
import com.syranix.appexpress.model.webapi.SearchRequest;
import com.syranix.appexpress.model.webapi.SearchResponse;
import com.syranix.appexpress.model.webapi.StartupRequest;
import com.syranix.appexpress.model.webapi.StartupResponse;
import com.syranix.appexpress.model.webapi.ToggleFavoriteRequest;
import com.syranix.appexpress.model.webapi.ToggleFavoriteResponse;
import com.syranix.appexpress.model.webapi.ToggleSubscriptionRequest;
import com.syranix.appexpress.model.webapi.ToggleSubscriptionResponse;
import com.syranix.appexpress.model.webapi.UpdateRequest;
import com.syranix.appexpress.model.webapi.UserProfileRequest;
import com.syranix.appexpress.model.webapi.UserProfileResponse;
import com.syranix.appexpress.model.webapi.UserPublicSubscriptionsResponse;
import com.syranix.appexpress.model.webapi.UserSubscriptionsResponse;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Punto de acceso al API del backend (ApiSyranixService).
 * El endpoint y la API key (cabecera Referer) salen de los recursos (values/api.xml);
 * mientras la sesión tenga un access token sin caducar, cada petición lo lleva (también la del perfil, que abre la sesión).
 * Los callbacks asíncronos llegan en el hilo principal (executor Android de Retrofit);
 * los métodos síncronos se llaman desde hilos de trabajo.
 */
public class WebApiHelper {

	/**
	 * Log tag of every line written by logCall; the caller's own tag only goes into the message
	 * text.
	 */
	private static final String TAG = "WebApiHelper";

	/**
	 * Static, so every caller in the app shares one RestAdapter and one service proxy once
	 * getInstance has built them.
	 */
	private static WebApiHelper instance;

	/**
	 * Proxy created by Retrofit from the interface; every request method in this class delegates
	 * to it.
	 */
	private final ApiSyranixService mService;
	/**
	 * Read once from resources when the instance is built and passed unchanged as the first
	 * argument of every service call below.
	 */
	private final String mApiKey;

	/**
	 * Builds the client in order: endpoint from resources, a Gson converter for request and
	 * response bodies, AppExpressErrorHandler for failed calls, and the token interceptor.
	 */
	private WebApiHelper(Context context) {
		mApiKey = context.getString(R.string.api_key);

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(context.getString(R.string.api_endpoint))
				.setConverter(new GsonConverter(new Gson()))
				.setErrorHandler(new AppExpressErrorHandler())
				.setRequestInterceptor(new RequestInterceptor() {
					// Runs for each request as it is built, so it uses the session's current token
					// at send time, and a token refreshed later is used without rebuilding the
					// adapter.
					@Override
					public void intercept(RequestFacade request) {
						UserSession session = AppExpressApp.getUserSession();
						// The header is left out when there is no session, no token, or an expired
						// token; for example, with an expired token even requestRefreshToken is
						// sent without an Authorization header.
						if (session != null && session.getAccessToken() != null && !session.accessTokenExpired()) {
							// Header value is the word Bearer, a space, then the raw token.
							request.addHeader("Authorization", "Bearer " + session.getAccessToken());
						}
					}
				})
				.build();
		mService = restAdapter.create(ApiSyranixService.class);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build an adapter; only the first
	 * call's context is used, and later contexts are ignored.
	 */
	public static synchronized WebApiHelper getInstance(Context c) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the static instance
			// holds no Activity alive.
			instance = new WebApiHelper(c.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Writes one info line such as "MainActivity -> requestLogin", which ties each request to the
	 * screen or task that made it.
	 */
	private void logCall(String tag, String method) {
		Log.i(TAG, tag + " -> " + method);
	}

	/**
	 * Asynchronous: returns at once, and the response or error arrives through cb.
	 */
	public void requestLogin(String tag, LoginRequest r, Callback<LoginResponse> cb) {
		logCall(tag, "requestLogin");
		mService.requestLogin(mApiKey, r, cb);
	}

	public void requestRefreshToken(String tag, RefreshTokenRequest r, Callback<RefreshTokenResponse> cb) {
		logCall(tag, "requestRefreshToken");
		mService.requestRefreshToken(mApiKey, r, cb);
	}

	public void requestUserProfile(String tag, UserProfileRequest r, Callback<UserProfileResponse> cb) {
		logCall(tag, "requestUserProfile");
		mService.requestUserProfile(mApiKey, r, cb);
	}

	/**
	 * Asynchronous form; the service method it calls is requestUpdate, not a method named after
	 * collections.
	 */
	public void requestCollectionUpdate(String tag, UpdateRequest r, Callback<AppUpdateResponse> cb) {
		logCall(tag, "requestCollectionUpdate");
		mService.requestUpdate(mApiKey, r, cb);
	}

	/**
	 * Blocking overload of the call above, for worker threads; it returns the parsed response and
	 * lets any failure escape as a Throwable.
	 */
	public AppUpdateResponse requestCollectionUpdate(String tag, UpdateRequest r) throws Throwable {
		logCall(tag, "requestCollectionUpdate");
		return mService.requestUpdate(mApiKey, r);
	}

	/**
	 * Blocking; the response comes back to the caller and a failure is thrown.
	 */
	public ToggleSubscriptionResponse requestToggleSubscription(String tag, ToggleSubscriptionRequest r) throws Throwable {
		logCall(tag, "requestToggleSubscription");
		return mService.requestToggleSubscription(mApiKey, r);
	}

	public ToggleFavoriteResponse requestToggleFavorite(String tag, ToggleFavoriteRequest r) throws Throwable {
		logCall(tag, "requestToggleFavorite");
		return mService.requestToggleFavorite(mApiKey, r);
	}

	/**
	 * Blocking, like the toggle calls, but it declares no checked exception, so callers are not
	 * forced to catch one.
	 */
	public PushNotificationOpenedResponse requestNotificationOpened(String tag, PushNotificationOpenedRequest r) {
		logCall(tag, "requestNotificationOpened");
		return mService.requestNotificationOpened(mApiKey, r);
	}

	/**
	 * Blocking, with no throws clause.
	 */
	public CollectionsNewsCountsResponse requestCollectionsNewsCounts(String tag, CollectionsNewsCountsRequest r) {
		logCall(tag, "requestCollectionsNewsCounts");
		return mService.requestCollectionsNewsCounts(mApiKey, r);
	}

	/**
	 * Blocking and has no request body; only the API key is sent, so which user it concerns is
	 * left to the Authorization header when one is added.
	 */
	public UserSubscriptionsResponse requestUserSubscriptions(String tag) throws Throwable {
		logCall(tag, "requestUserSubscriptions");
		return mService.requestUserSubscriptions(mApiKey);
	}

	public void requestStartup(String tag, StartupRequest r, Callback<StartupResponse> cb) {
		logCall(tag, "requestStartup");
		mService.requestStartup(mApiKey, r, cb);
	}

	public void requestPushRegistration(String tag, PushRegistrationRequest r, Callback<PushRegistrationResponse> cb) {
		logCall(tag, "requestPushRegistration");
		mService.requestPushRegistration(mApiKey, r, cb);
	}

	public void requestNotifsList(String tag, NotifsListRequest r, Callback<NotifsListResponse> cb) {
		logCall(tag, "requestNotifsList");
		mService.requestNotifsList(mApiKey, r, cb);
	}

	/**
	 * Asynchronous and, like requestUserSubscriptions, it sends no request object.
	 */
	public void requestNotifsCount(String tag, Callback<NotifsCountResponse> cb) {
		logCall(tag, "requestNotifsCount");
		mService.requestNotifsCount(mApiKey, cb);
	}

	/**
	 * Forwards to the service's requestSearch.
	 */
	public void requestCollectionSearch(String tag, SearchRequest r, Callback<SearchResponse> cb) {
		logCall(tag, "requestCollectionSearch");
		mService.requestSearch(mApiKey, r, cb);
	}

	/**
	 * Forwards to requestDiscoveryByCollections, whose response groups the discovery results by
	 * collection.
	 */
	public void requestDiscovery(String tag, DiscoveryRequest r, Callback<DiscoveryByCollectionsResponse> cb) {
		logCall(tag, "requestDiscovery");
		mService.requestDiscoveryByCollections(mApiKey, r, cb);
	}

	public void requestDiscoveryCategoryContents(String tag, DiscoveryCategoryContentsRequest r, Callback<DiscoveryCategoryContentsResponse> cb) {
		logCall(tag, "requestDiscoveryCategoryContents");
		mService.requestDiscoveryCategoryContents(mApiKey, r, cb);
	}

	/**
	 * Reuses UserProfileRequest to name whose public subscriptions to fetch.
	 */
	public void requestUserPublicSubscriptions(String tag, UserProfileRequest r, Callback<UserPublicSubscriptionsResponse> cb) {
		logCall(tag, "requestUserPublicSubscriptions");
		mService.requestUserPublicSubscriptions(mApiKey, r, cb);
	}

	public void requestCollectionInteractions(String tag, CollectionInteractionsRequest r, Callback<CollectionInteractionsResponse> cb) {
		logCall(tag, "requestCollectionInteractions");
		mService.requestCollectionInteractions(mApiKey, r, cb);
	}

	public void requestCommentsList(String tag, CommentsListRequest r, Callback<CommentsListResponse> cb) {
		logCall(tag, "requestCommentsList");
		mService.requestCommentsList(mApiKey, r, cb);
	}

	public void requestCommentAdd(String tag, CommentAddRequest r, Callback<CommentAddResponse> cb) {
		logCall(tag, "requestCommentAdd");
		mService.requestCommentAdd(mApiKey, r, cb);
	}

	/**
	 * Asynchronous, like the comment calls above it; the result reaches cb.
	 */
	public void requestPostData(String tag, PostDataRequest r, Callback<PostDataResponse> cb) {
		logCall(tag, "requestPostData");
		mService.requestPostData(mApiKey, r, cb);
	}
}
