/*
 * Declares the Retrofit 1 HTTP interface for the backend, and every call in it is a POST. Each
 * path is resolved against the endpoint of the RestAdapter that builds the implementation. The API
 * key goes in the Referer header, and the adapter's converter serializes any @Body object. Methods
 * that take a trailing Callback run asynchronously and report success or failure through that
 * callback. Methods that return a response type block the calling thread and return the parsed
 * body, so they must run off the Android main thread.
 */
package com.syranix.appexpress.interfaces;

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
import com.syranix.appexpress.model.webapi.DiscoveryResponse;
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
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface ApiSyranixService
{	
	/**
	 * Login and token refresh share the /oauth path; on the client side they differ only in
	 * request body and response type.
	 */
	@POST("/oauth")
	public void requestLogin (@Header("Referer") String apiKey,
							  @Body LoginRequest request,
							  Callback<LoginResponse> callback);
	
	@POST("/oauth")
	public void requestRefreshToken (@Header("Referer") String apiKey,
									 @Body RefreshTokenRequest request,
									 Callback<RefreshTokenResponse> callback);
	
	/**
	 * This path ends with a slash, and Retrofit sends paths exactly as written, so keep the slash
	 * when editing.
	 */
	@POST("/v2/startup/")
	public void requestStartup (@Header("Referer") String apiKey,
							    @Body StartupRequest request,
							    Callback<StartupResponse> callback);
	
	@POST("/v2/collections/discovery")
	public void requestDiscovery (@Header("Referer") String apiKey,
								  @Body DiscoveryRequest request,
								  Callback<DiscoveryResponse> callback);

	/**
	 * Uses the same path and request type as requestDiscovery; only the response class differs, so
	 * the same reply is parsed into DiscoveryByCollectionsResponse instead.
	 */
	@POST("/v2/collections/discovery")
	public void requestDiscoveryByCollections (@Header("Referer") String apiKey,
											   @Body DiscoveryRequest request,
											   Callback<DiscoveryByCollectionsResponse> callback);
	
	@POST("/v2/collections/by-category")
	public void requestDiscoveryCategoryContents(@Header("Referer") String apiKey,
												 @Body DiscoveryCategoryContentsRequest request,
												 Callback<DiscoveryCategoryContentsResponse> callback);

	/**
	 * Asynchronous twin of the blocking requestUpdate below, with the same path, body type and
	 * parsed response type.
	 */
	@POST("/v2/collections/update")
	public void requestUpdate(@Header("Referer") String apiKey,
												 @Body UpdateRequest request,
												 Callback<AppUpdateResponse> callback);


	/**
	 * Blocking overload that returns the parsed AppUpdateResponse or throws, so callers must catch
	 * Throwable and call it from a worker thread.
	 */
	@POST("/v2/collections/update")
	public AppUpdateResponse requestUpdate(@Header("Referer") String apiKey,
						@Body UpdateRequest request) throws Throwable;
	
	/**
	 * Blocking call; the throws Throwable clause forces callers to handle failures, including the
	 * RetrofitError that Retrofit raises for network or HTTP errors.
	 */
	@POST("/v2/user/toggleFavorite")
	public ToggleFavoriteResponse requestToggleFavorite(@Header("Referer") String apiKey,
			 	 										@Body ToggleFavoriteRequest request) throws Throwable;
	
	
	/**
	 * The request body picks which comments to fetch, and the result arrives only through the
	 * callback.
	 */
	@POST("/v2/comments/list")
	public void requestCommentsList(@Header("Referer") String apiKey,
			 						@Body CommentsListRequest request,
			 						Callback<CommentsListResponse> callback);
	
	/**
	 * Blocking, like requestToggleFavorite: it returns the parsed response directly or throws.
	 */
	@POST("/v2/user/toggleSubscription")
	public ToggleSubscriptionResponse requestToggleSubscription(@Header("Referer") String apiKey,
			 	 								  		    	@Body ToggleSubscriptionRequest request) throws Throwable;
	
	@POST("/v2/user/profile")
	public void requestUserProfile(@Header("Referer") String apiKey,
			 					   @Body UserProfileRequest request,
			 					   Callback<UserProfileResponse> callback);
	
	/**
	 * Reuses UserProfileRequest as its body, so one request object can drive both this call and
	 * requestUserProfile.
	 */
	@POST("/v2/user/public/subscriptions")
	public void requestUserPublicSubscriptions(@Header("Referer") String apiKey,
			 								   @Body UserProfileRequest request,
			 								   Callback<UserPublicSubscriptionsResponse> callback);
	
	/**
	 * Blocking and without a body, so the Referer key is the only caller-supplied value sent.
	 */
	@POST("/v2/user/subscriptions")
	public UserSubscriptionsResponse requestUserSubscriptions(@Header("Referer") String apiKey) throws Throwable;
	
	@POST("/v2/collections/interactions")
	public void requestCollectionInteractions(@Header("Referer") String apiKey,
											  @Body CollectionInteractionsRequest request,
			 								  Callback<CollectionInteractionsResponse> callback);
	
	/**
	 * Blocking, but with no throws clause, so failures surface as Retrofit's unchecked
	 * RetrofitError.
	 */
	@POST("/v2/collections/checkNew")
	public CollectionsNewsCountsResponse requestCollectionsNewsCounts(@Header("Referer") String apiKey,
																	  @Body CollectionsNewsCountsRequest request);
	
	/**
	 * Asynchronous, so the new comment's result is known only once the callback fires.
	 */
	@POST("/v2/comments/add")
	public void requestCommentAdd(@Header("Referer") String apiKey,
			 					  @Body CommentAddRequest request,
			 					  Callback<CommentAddResponse> callback);
	
	@POST("/v2/collections/search")
	public void requestSearch(@Header("Referer") String apiKey,
			 	  @Body SearchRequest request,
			 	  Callback<SearchResponse> callback);
	
	@POST("/v2/notifications/list")
	public void requestNotifsList(@Header("Referer") String apiKey,
								  @Body NotifsListRequest request,
			 					  Callback<NotifsListResponse> callback);
	
	/**
	 * Sends no body; only the key header is supplied, and the count comes back through the
	 * callback.
	 */
	@POST("/v2/notifications/count")
	public void requestNotifsCount(@Header("Referer") String apiKey,
			 					   Callback<NotifsCountResponse> callback);
	
	/**
	 * This path also ends with a slash, which must stay as written.
	 */
	@POST("/v2/pushRegistration/")
	public void requestPushRegistration(@Header("Referer") String apiKey,
										@Body PushRegistrationRequest request,
										Callback<PushRegistrationResponse> callback);

	@POST("/v2/collections/post")
	public void requestPostData (@Header("Referer") String apiKey,
								 @Body PostDataRequest request,
								 Callback<PostDataResponse> callback);

	/**
	 * Blocking like requestCollectionsNewsCounts, so it must not run on the main thread, and
	 * failures arrive as unchecked RetrofitError.
	 */
	@POST("/v2/notifications/push-opened")
	public PushNotificationOpenedResponse requestNotificationOpened (@Header("Referer") String apiKey,
																	 @Body PushNotificationOpenedRequest request);

}
