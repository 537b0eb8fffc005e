/*
 * Keeps the local collection database and the web service in step, in both directions. Collections
 * run through sync states: server subscriptions missing locally are inserted as incomplete, and
 * performUpdate downloads their content. After that it marks them synced, or pending when no user
 * session is open. localToServer pushes pending subscribes and pendingDelete unsubscribes to the
 * server, then sets them to synced or deletes them locally. performNewsCountQuery refreshes unread
 * counts that later trigger incremental updates. Timestamps are Unix seconds, compared through
 * moreThanXMinutes.
 */
package com.syranix.appexpress.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.data.AppExpressDataAccessLayer;
import com.syranix.appexpress.io.AppUpdateSyncHandler;
import com.syranix.appexpress.model.AppDetails;
import com.syranix.appexpress.model.AppUpdateResponse;
import com.syranix.appexpress.model.webapi.CollectionsNewsCountsRequest;
import com.syranix.appexpress.model.webapi.CollectionsNewsCountsResponse;
import com.syranix.appexpress.model.webapi.ToggleSubscriptionRequest;
import com.syranix.appexpress.model.webapi.ToggleSubscriptionResponse;
import com.syranix.appexpress.model.webapi.UpdateRequestSince;
import com.syranix.appexpress.model.webapi.UpdateRequestWithLimit;
import com.syranix.appexpress.model.webapi.UserSubscriptionsResponse;
import com.syranix.appexpress.model.webapi.UserSuscriptionsDetails;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.utils.Lists;
import com.syranix.appexpress.utils.UIUtils;
import com.syranix.appexpress.utils.Utils;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.model.SyncStates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Diferents methods to help perform the Sync tasks
 *
 */
public class SyncHelper {
	
	private final String TAG = "SyncHelper";
	
	/**
	 * Supplies the content resolver, the connectivity service and the WebApiHelper instance for
	 * every method.
	 */
	private Context mContext;
	private static final int LOCAL_VERSION_CURRENT = 1;
	
	static {
		// Disable HTTP keep-alive on devices older than Froyo
		if (!UIUtils.hasFroyo()) {
			// Set once when the class loads; the system property applies to every HTTP connection
			// in the process.
			System.setProperty("http.keepAlive", "false");
		}
	}

	private AppExpressApp mAppExpressApp;
	
	/**
	 * Gets the application singleton, through which every data-access-layer state update in this
	 * class goes.
	 */
	public SyncHelper(Context context) {
		mContext = context;
		if (mAppExpressApp==null) mAppExpressApp = AppExpressApp.getInstance();
	}
	
	/**
	 * Consulta al servidor sobre resumen de no leidos. Si hay nuevos los actualiza en la DB local.
	 * @return número de operaciones aplicadas
	 */
	public int performNewsCountQuery(){
		ContentResolver contentResolver = mContext.getContentResolver();
		int batchOpsApplied = 0;
		
		// Only synced collections whose sync_last_read is positive, meaning they have been read at
		// least once, can have their unread count refreshed.
		Cursor mCursor = contentResolver.query(
				QuotesLibContract.AppConfigs.CONTENT_URI, 
				AppsQuery.PROJECTION, 
				"sync_state = ? AND sync_last_read > 0",
				new String[]{SyncStates.synced.toString()}, 
				"applicationTitle COLLATE NOCASE ASC ");
		if (mCursor!=null){
			Map<String,String> collectionsLastReadTimes = new HashMap<String,String>();
			for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
				
				// A collection qualifies once its last read is at least 15 minutes old. The map
				// then sends the server each collection's id with the same timestamp as a string.
				boolean needSync = moreThanXMinutes(15, mCursor.getInt(AppsQuery.SYNC_LAST_READ));
				if (needSync) collectionsLastReadTimes.put(mCursor.getString(AppsQuery.APP_ID), mCursor.getString(AppsQuery.SYNC_LAST_READ));

			}
			mCursor.close();
			
			// With no qualifying collection no request is made and the method returns 0.
			if (collectionsLastReadTimes.size()>0){						
				try {
					// Any failure, including a null response reaching data.news, is caught below,
					// so nothing is written and 0 is returned.
					CollectionsNewsCountsResponse data = WebApiHelper.getInstance(mContext).requestCollectionsNewsCounts("performNewsCountQuery",
							new CollectionsNewsCountsRequest(collectionsLastReadTimes));
					
					ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
					// One update per collection named in the response stores its new-item count in
					// sync_new_items. The later performUpdate uses that count to decide whether to
					// fetch.
					for (String app:data.news.keySet()){						
						String[] args = {app};
						ContentProviderOperation.Builder syncNewItemsBuilder = ContentProviderOperation.newUpdate(QuotesLibContract.AppConfigs.CONTENT_URI)
								.withSelection("application_id=?", args);

						syncNewItemsBuilder.withValue("sync_new_items", data.news.get(app));
						batch.add(syncNewItemsBuilder.build());
					}
					contentResolver.applyBatch(QuotesLibContract.CONTENT_AUTHORITY, batch);
					// Counts the operations built, one per collection in the response.
					batchOpsApplied = batch.size();
				} catch (Throwable t) {
					Crashlytics.log("Fallo en requestCollectionsNewsCounts.");
				}
			}
		}
		return batchOpsApplied;
	}	
	
	/**
	 * Descarga del servidor las actualizaciones de las colecciones y las aplica en la DB local.
	 * @param syncResult
	 * @return número de operaciones aplicadas
	 */
	public int performUpdate(SyncResult syncResult){

		List<String> collectionIdsCompleted = new ArrayList<String>(); 
		ContentResolver contentResolver = mContext.getContentResolver();
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		int batchOpsApplied = 0;

		// pendingDelete collections are excluded, so content is never downloaded for a collection
		// about to be removed.
		Cursor mCursor = contentResolver.query(
				QuotesLibContract.AppConfigs.CONTENT_URI, 
				AppsQuery.PROJECTION, 
				"sync_state = ? OR sync_state = ? OR sync_state = ?",
				new String[]{SyncStates.synced.toString(), SyncStates.pending.toString(), SyncStates.incomplete.toString()}, 
				"applicationTitle COLLATE NOCASE ASC ");
		if (mCursor!=null){

			// Stops as soon as the device goes offline
			for (mCursor.moveToFirst(); isOnline() && !mCursor.isAfterLast(); mCursor.moveToNext()) {	
				// needSync stays false for a synced or pending collection with no new items, or
				// with new items but an update less than 15 minutes old.
				boolean needSync = false;

				// Collection DB data
				String appId = mCursor.getString(AppsQuery.APP_ID);
				SyncStates appSyncState = SyncStates.valueFrom(mCursor.getString(AppsQuery.SYNC_STATE));
				int appSyncTries = mCursor.getInt(AppsQuery.SYNC_TRIES);
				int appSyncUpdated = mCursor.getInt(AppsQuery.SYNC_UPDATED);
				int appSyncNewItems = mCursor.getInt(AppsQuery.SYNC_NEW_ITEMS);
				int appSyncLastRead = mCursor.getInt(AppsQuery.SYNC_LAST_READ);
				
				// Crashlytics
				Crashlytics.setString("app_id_sync", appId);

				AppDetails appDetails = new AppDetails();
				appDetails.applicationId = appId;
				appDetails.syncState = appSyncState;
				appDetails.syncTries = appSyncTries;
				appDetails.syncUpdated = appSyncUpdated;
				appDetails.syncNewItems = appSyncNewItems;
				appDetails.syncLastRead = appSyncLastRead;
				
				// Check if sync is not completed
				if (appDetails.syncState == SyncStates.incomplete) needSync = true;
				
				// Check if the collection was never synced
				else if (appDetails.syncUpdated == QuotesLibContract.UPDATED_NEVER) needSync = true; 
				
				// Check if there are new items and last update was at least 15 minutes ago
				else if (appDetails.syncNewItems>0) needSync = moreThanXMinutes(15, appDetails.syncUpdated);
				
				// Run update if needed
				if (needSync){ 
					// Fetch from server
					batch.addAll(executeGet(appDetails));

					try{
						// Each collection's operations go in their own batch, so one collection's
						// failure doesn't roll back collections already written.
						contentResolver.applyBatch(QuotesLibContract.CONTENT_AUTHORITY, batch);
						
	    	    		// Only a collection in the incomplete state moves to a new state. It is
	    	    		// recorded only after its batch applied without an exception.
	    	    		if (appDetails.syncState == SyncStates.incomplete) {
	    	    			collectionIdsCompleted.add(appDetails.applicationId);
	    	    			
	    	    			// Facebook logging
	    	    			String[] appIdsForFb = new String[1];
	    	    			appIdsForFb[0] = appDetails.applicationId;
	    	    			AppExpressApp.getInstance().sendFacebookAppEvent(null, "SUBSCRIBE", appIdsForFb);
	    	    			
	    	    		}
					} catch (RemoteException e) {
						// The cursor is closed here because the rethrown exception skips the close
						// after the loop.
						mCursor.close();
						throw new RuntimeException("Problem applying batch operation", e);
					} catch (OperationApplicationException e) {
						mCursor.close();
						throw new RuntimeException("Problem applying batch operation", e);
					} finally {
						// Clearing in finally leaves batch empty for the next collection, so each
						// row's operations are applied and counted once.
						batchOpsApplied = batchOpsApplied + batch.size();
						batch.clear();
					}
				}
			}
			mCursor.close();
			// Completed collections become synced when a user session is open. Otherwise they
			// become pending, and pendingTreatment later sends their subscription to the server.
			if (collectionIdsCompleted.size()>0){
				if (AppExpressApp.getUserSession().isOpened()){
					// Cambio valor de SyncState en AppConfig (table)
					((AppExpressDataAccessLayer) mAppExpressApp.getDataAccessLayer()).updateCollsSyncState(mContext, collectionIdsCompleted, SyncStates.synced);
				} else {
					((AppExpressDataAccessLayer) mAppExpressApp.getDataAccessLayer()).updateCollsSyncState(mContext, collectionIdsCompleted, SyncStates.pending);			
				}
			}
		}
		return batchOpsApplied;
	}
	
	/**
	 * Execute REST web call and fill handler to perform application deploy.
	 * @param appDetails Web app parameters
	 * @return ArrayList for batch operation
	 */
	private ArrayList<ContentProviderOperation> executeGet(AppDetails appDetails){
		// Builds the operations for one collection. A first sync gets a limited download and later
		// syncs get changes since sync_updated, both turned into operations by
		// AppUpdateSyncHandler.
		AppUpdateSyncHandler appUpdateSyncHandler = new AppUpdateSyncHandler(appDetails);
		AppUpdateResponse data = null;
		long lastTime = appDetails.syncUpdated;

		// Standard flow
		try {
			// Incomplete or never-updated collections use the limited request. Any other
			// collection sends its sync_updated seconds as the since value, for example
			// "1400000000".
			if (appDetails.syncState == SyncStates.incomplete || lastTime == QuotesLibContract.UPDATED_NEVER){ // Is the first time to sync this app
				data = WebApiHelper.getInstance(mContext).requestCollectionUpdate("performSync",
						new UpdateRequestWithLimit(appDetails.applicationId));

			} else {
				data = WebApiHelper.getInstance(mContext).requestCollectionUpdate("performSync",
						new UpdateRequestSince(appDetails.applicationId, String.valueOf(lastTime)));
			}
		} catch (Throwable t) {
			Crashlytics.log("Fallo en requestCollectionUpdate. SyncHelper.executeGet()");
		}

		// A failed or null response still yields the handler's error batch, so performUpdate
		// always has something to apply. The two flags tell the handler whether the collection was
		// updated before.
		if (data != null) return appUpdateSyncHandler.generateBatchList(data, (lastTime!=QuotesLibContract.UPDATED_NEVER), (lastTime==QuotesLibContract.UPDATED_NEVER));
		else return appUpdateSyncHandler.generateOnErrorBatchList();
	}
	
	/**
	 * Chequeo de las colleciones locales y un pending treatment por cada:
	 * 		-Estado = pending
	 * 		-Estado = pendingDelete
	 */
	public void localToServer(){
		// Subscribes are sent before unsubscribes. Each call reads its own state from the
		// database.
		pendingTreatment();
		pendingDeleteTreatment();
	}

	
	
	/**
	 * Envía al servidor las collecciones que se suscribieron mientras estaba desconectado.
	 * Actualiza el estado de las mismas a -> synced
	 * Sincronización de las 'collections' en estado -> pending. 
	 * -Ejecuta sendToggleSubscription() colleciones 'pending' con .toggleUserSubscription("1").
	 */
	private void pendingTreatment(){
		List<String> collsIds = new ArrayList<String>();
		ContentResolver contentResolver = mContext.getContentResolver();
		
		Cursor mCursor = contentResolver.query(
				QuotesLibContract.AppConfigs.CONTENT_URI, 
				AppsQuery.PROJECTION, 
				"sync_state = ?",
				new String[]{SyncStates.pending.toString()}, 
				"applicationTitle COLLATE NOCASE ASC ");
		if (mCursor!=null){
			for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
	
				// Each pending collection is subscribed on the server with flag "1". Only
				// confirmed ids are collected, so failures stay pending and are retried on the
				// next call.
				if (sendToggleSubscription(mCursor.getString(AppsQuery.APP_ID), "1")){
					collsIds.add(mCursor.getString(AppsQuery.APP_ID));
				}
	
			}
			mCursor.close();
		}
		
		// Confirmed collections become synced in one data-access-layer call.
		if (collsIds.size()>0){
			((AppExpressDataAccessLayer) mAppExpressApp.getDataAccessLayer()).updateCollsSyncState(mContext, collsIds, SyncStates.synced);
		}
	}

	
	/**
	 * Sincronización de las 'collections' en estado -> pendingDelete. 
	 * -Ejecuta sendToggleSubscription() colleciones 'pendingDelete' con .toggleUserSubscription("0").
	 * -Elimina localmente las que el servidor confirma. 
	 */
	private void pendingDeleteTreatment() {
		List<String> collsIds = new ArrayList<String>();
		ContentResolver contentResolver = mContext.getContentResolver();
		
		Cursor mCursor = contentResolver.query(
				QuotesLibContract.AppConfigs.CONTENT_URI, 
				AppsQuery.PROJECTION, 
				"sync_state = ?",
				new String[]{SyncStates.pendingDelete.toString()}, 
				"applicationTitle COLLATE NOCASE ASC ");
		if (mCursor!=null){
			for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
				
				// Each pendingDelete collection is unsubscribed with flag "0". Collections the
				// server doesn't confirm keep that state and are retried later.
				if (sendToggleSubscription(mCursor.getString(AppsQuery.APP_ID), "0")){
					collsIds.add(mCursor.getString(AppsQuery.APP_ID));
				}
	
			}
			mCursor.close();
		}
		
		// Deja formateada la DB local para lanzar el cambio
		if (collsIds.size()>0) localDelete(collsIds);
	}

	/**
	 * Ejecuta el .toggleSubscription REST web call como resultado de una suscripción o des-suscripción del usuario.
	 * @param appId
	 * @param subscribeFlag
	 * @return SuccessFlag
	 */
	private boolean sendToggleSubscription(String appId, String subscribeFlag){
		// Network failures are logged with the id and flag and treated as failure, not rethrown.
		ToggleSubscriptionResponse data = null;
		try {
			data = WebApiHelper.getInstance(mContext).requestToggleSubscription("SyncHelper",
	    			new ToggleSubscriptionRequest(appId, subscribeFlag));
		} catch (Throwable t) {
			Crashlytics.log("Fallo en requestToggleSubscription. SyncHelper.sendToggleSubscription(). AppId=" + appId + ", subscribeFlag=" + subscribeFlag);
		}
		
		// True only for a non-null response reporting success.
		if (data!=null && data.getSuccess()) return true;
		return false;
	}
	
	/**
	 * Elimina 'Tags', 'Quotes' y el App de la DB local.
	 * @param collsIds
	 */
	private boolean localDelete(List<String> collsIds){
		boolean success = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		// Three deletes per collection, in the order Tags, Quotes, AppConfigs; two ids give a
		// batch of six operations.
		for (int i=0; i<collsIds.size(); i++){

			String[] args = {collsIds.get(i)};
			
			// Tags
			batch.add(ContentProviderOperation.newDelete(QuotesLibContract.Tags.CONTENT_URI)
					.withSelection("application_id=?", args)
					.build());

			// Quotes
			batch.add(ContentProviderOperation.newDelete(QuotesLibContract.Quotes.CONTENT_URI)
					.withSelection("application_id=?", args)
					.build());

			// AppConfig
			batch.add(ContentProviderOperation.newDelete(QuotesLibContract.AppConfigs.CONTENT_URI)
					.withSelection("application_id=?", args)
					.build());
		}
		
		try {
			ContentProviderResult[] results = contentResolver.applyBatch(QuotesLibContract.CONTENT_AUTHORITY, batch);
			// success is true only when the provider returns one result per operation.
			if (results.length==batch.size()) success=true;
		} catch (RemoteException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		} finally {
			batch.clear();
		}
		return success;
	}
	
	/**
	 * Sincronización del servidor -> Local
	 * Genera una lista de elementos a ser eliminados o actualizados.
	 */	
	public void serverToLocal(){
		// Runs at most once per 720 minutes since the stored last-sync time. That time is only
		// rewritten after the batch applies without an exception, so an early return or exception
		// lets the next call retry.
		if (moreThanXMinutes(720, 		// Periodo de 12Hrs
				mAppExpressApp.getPrefSyncLastTime())){
	
			ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
			UserSubscriptionsResponse userWebSusc;
			try {
				userWebSusc = WebApiHelper.getInstance(mContext).requestUserSubscriptions("SyncHelper");
			} catch (Throwable t) {
				Crashlytics.log("Fallo en llamda requestUserSubscriptions. SyncHelper.serverToLocal()");
				// A failed request returns before any local change.
				return;
			}
			ContentResolver contentResolver = mContext.getContentResolver();
			// Every local collection is read, whatever its state, and the same cursor is reused by
			// both passes below.
			Cursor mCursorLocals = contentResolver.query(
					QuotesLibContract.AppConfigs.CONTENT_URI, 
					AppsQuery.PROJECTION, 
					null,
					null, 
					"applicationTitle COLLATE NOCASE ASC ");
			
			
			// Chequea AppConfig en sync del servidor contra DB local para agregar el faltante
			if (userWebSusc!=null && userWebSusc.subscriptions!=null){
				// Each server subscription is compared against every local row by application id.
				// This is n×m comparisons, leaving the cursor position undefined for the next
				// pass, which rewinds with moveToFirst.
				for (int i=0; i<userWebSusc.subscriptions.length; i++){					
					boolean isLocal = false;
					
					if (mCursorLocals!=null){
						for (mCursorLocals.moveToFirst(); !mCursorLocals.isAfterLast(); mCursorLocals.moveToNext()){
							if (userWebSusc.subscriptions[i].getApplicationId().equals(mCursorLocals.getString(AppsQuery.APP_ID))){
								isLocal = true;
								break;
							}
						}
					}
					
					if (!isLocal) { //Configuro el insert si falta localmente
						// Missing collections are inserted as never-updated and incomplete, so the
						// next performUpdate downloads them with the limited request.
						batch.add(getAppConfigInsert(userWebSusc.subscriptions[i]));
					}
				}
			}

			// Chequea AppConfig en sync local contra servidor para eliminar el sobrante en DB local
			List<String> collsIdsToPDelete = new ArrayList<String>();
			if (mCursorLocals!=null){
				for (mCursorLocals.moveToFirst(); !mCursorLocals.isAfterLast(); mCursorLocals.moveToNext()){					
					boolean isRemote = false;
					
					// If the response or its subscriptions array is null, no local row finds a
					// match. Every local collection is then queued for deletion.
					if (userWebSusc!=null && userWebSusc.subscriptions!=null){
						for (int i=0; i<userWebSusc.subscriptions.length; i++){
							if (mCursorLocals.getString(AppsQuery.APP_ID).equals(userWebSusc.subscriptions[i].getApplicationId())){
								isRemote = true;
								break;
							}
						}
					}
					
					// Local collections absent from the server get deletes for their AppConfig,
					// Quotes and Tags rows.
					if (!isRemote) { // Si se dejaron de usar las apps de la suscripción
						collsIdsToPDelete.add(mCursorLocals.getString(AppsQuery.APP_ID));
						
						// Delete Quotes has_app, AppConfig and Tags has_app
						String[] args = {mCursorLocals.getString(AppsQuery.APP_ID)};

						batch.add(ContentProviderOperation.newDelete(QuotesLibContract.AppConfigs.CONTENT_URI)
								.withSelection("application_id=?", args)
								.build());

						batch.add(ContentProviderOperation.newDelete(QuotesLibContract.Quotes.CONTENT_URI)
								.withSelection("application_id=?", args)
								.build());
						batch.add(ContentProviderOperation.newDelete(QuotesLibContract.Tags.CONTENT_URI)
								.withSelection("application_id=?", args)
								.build());
					}
				}
				mCursorLocals.close();
			}

			try {
				// The state change to pendingDelete runs before the batch. If applyBatch then
				// throws, those rows remain marked and pendingDeleteTreatment handles them later.
				if (collsIdsToPDelete.size()>0){
					((AppExpressDataAccessLayer) mAppExpressApp.getDataAccessLayer()).updateCollsSyncState(mContext, collsIdsToPDelete, SyncStates.pendingDelete);				
				}
				contentResolver.applyBatch(QuotesLibContract.CONTENT_AUTHORITY, batch);
			} catch (RemoteException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			} catch (OperationApplicationException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			} finally {
				batch.clear();
			}
			
			// Update last sync time
			mAppExpressApp.setPrefSyncLastTime(Utils.getCurrentTimeStamp().getTime() / 1000);


		}
	}
	
	private ContentProviderOperation getAppConfigInsert(UserSuscriptionsDetails userSusc) {
		// The sync-adapter caller parameter is added to the insert URI only. The updates and
		// deletes in this class use the plain URI.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
				QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.AppConfigs.CONTENT_URI));
	    builder.withValue("application_id", userSusc.getApplicationId());
	    builder.withValue("applicationTitle", userSusc.getApplicationTitle());
	    // UPDATED_NEVER with the incomplete state makes performUpdate choose this collection on
	    // its first pass.
	    builder.withValue("sync_updated", QuotesLibContract.UPDATED_NEVER);
	    builder.withValue("sync_state", SyncStates.incomplete.toString());
	    builder.withValue("sync_tries", 0);

		return builder.build();
	}

	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline; connecting counts as online.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	private boolean moreThanXHrs(long minHour, long lastTime){
		long currentUnix = Utils.getCurrentTimeStamp().getTime() / 1000;
		return (((((currentUnix - lastTime) / 60) / 60) >= minHour));
	}
	
	private boolean moreThanXMinutes(long minMinutes, long lastTime){
		long currentUnix = Utils.getCurrentTimeStamp().getTime() / 1000;
		// Integer division truncates. With lastTime 899 seconds ago the result is 14 minutes,
		// false for 15; at 900 seconds it is 15, true.
		return (((currentUnix - lastTime) / 60) >= minMinutes);
	}
	
	
	/**
	 * Column indexes for PROJECTION; every query here uses this projection and reads columns
	 * through these constants.
	 */
	private interface AppsQuery {

		String[] PROJECTION = {
			"applicationTitle",
			"application_id",
			"sync_updated",
			"sync_state",
			"sync_tries",
			"sync_new_items",
			"sync_last_read"
		};

		/**
		 * Each constant must equal its column's position in PROJECTION, so reordering PROJECTION
		 * means renumbering these.
		 */
		int APP_TITLE = 0;
		int APP_ID = 1;
		int SYNC_UPDATED = 2;
		int SYNC_STATE = 3;
		int SYNC_TRIES = 4;
		int SYNC_NEW_ITEMS = 5;
		int SYNC_LAST_READ = 6;
	}
	
	

}
