/*
 * Runs one sync pass on the sync manager's worker thread. When online, it pushes local changes to
 * the server, pulls server data, applies the batch and then refreshes the news counts, in that
 * order. The app is told when the pass starts, and when it ends with the number of batch
 * operations applied.
 */
package com.syranix.appexpress.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.syranix.appexpress.app.AppExpressApp;

/**
 * Sync adapter of the "com.syranix.appexpress" authority: runs the SyncHelper steps.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	private static final String TAG = "SyncAdapter";

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		Log.i(TAG, "onPerformSync, authority= " + authority);
		AppExpressApp.getInstance().syncProcessStarted();
		// Stays 0 when offline, or when a step throws before performUpdate returns.
		int batchOpsApplied = 0;
		try {
			SyncHelper helper = new SyncHelper(getContext());
			if (helper.isOnline()) {
				helper.localToServer();
				helper.serverToLocal();
				batchOpsApplied = helper.performUpdate(syncResult);
				int newsOpsApplied = helper.performNewsCountQuery();
				Log.i(TAG, "news counts updated: " + newsOpsApplied);
			} else {
				Log.i(TAG, "offline, sync skipped");
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "sync failed: " + e.getMessage());
			// The flag tells the sync manager that this pass failed.
			syncResult.databaseError = true;
		} finally {
			Log.i(TAG, "sync ended, batchOpsApplied= " + batchOpsApplied);
			AppExpressApp.getInstance().syncProcessEnded(batchOpsApplied);
		}
	}
}
