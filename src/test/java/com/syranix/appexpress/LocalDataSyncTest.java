/*
 * Exercises the app's local collection store end to end against a BackendServer running in the
 * test process. The tests subscribe to and load collections, apply update batches through the
 * content provider, and run the sync adapter through its binder. They also cover the first-run
 * account gate that creates the sync account, and an install referrer that queues a download.
 * Results are read back through the provider and the app's local-collection list, and on the
 * server through its backend's subscriber lists. The sync adapter's static field is cleared before
 * each test, so no adapter carries over between tests.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Process;

import com.google.gson.Gson;
import com.syranix.appexpress.app.OnCollectionSubscriptionListener;
import com.syranix.appexpress.app.OnCollectionUnsubscribeListener;
import com.syranix.appexpress.app.SyncProcessObserver;
import com.syranix.appexpress.auth.AuthenticatorActivity;
import com.syranix.appexpress.backend.BackendServer;
import com.syranix.appexpress.broadcastreceivers.InstallReferrerReceiver;
import com.syranix.appexpress.data.AppExpressDataAccessLayer;
import com.syranix.appexpress.io.AppUpdateSyncHandler;
import com.syranix.appexpress.model.AppDetails;
import com.syranix.appexpress.model.AppDetailsHandler;
import com.syranix.appexpress.model.AppUpdateResponse;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.CreateAccountScreen;
import com.syranix.appexpress.sync.SyncService;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.SyncStates;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;

import java.util.Map;
import java.util.TreeMap;

/** The local database behind the provider, kept up to date by the sync adapter against the backend replacement. */
public class LocalDataSyncTest extends AppTestBase {

	/**
	 * The same authority string goes to applyBatch, startSync and getIsSyncable below.
	 */
	private static final String AUTHORITY = "com.syranix.appexpress";

	/** A new process opens its own database and makes its own sync adapter; none of them outlives the test. */
	/** The sync adapter, like the database (AppTestBase), is a process-wide singleton. */
	@Before
	public void freshSyncAdapter() throws Exception {
		// Clearing sSyncAdapter by reflection means the next bind in sync() does not hand back an
		// adapter left from an earlier test.
		resetStatic(SyncService.class, "sSyncAdapter", null);
	}

	@Test
	public void subscribingToALoadedCollectionStoresItAndItsPostsAndTellsTheServer() throws Exception {
		signIn("twitter", "20002");
		final Collection[] subscribed = new Collection[1];
		// load fetches collection 12 from the server first, so the subscription is given a fully
		// loaded collection; the listener fires later, off this call.
		app().subscribeToCollection(load("12"), new OnCollectionSubscriptionListener() {
			@Override
			public void onSubscription(Collection collection) {
				subscribed[0] = collection;
			}

			@Override
			public void onSubscriptionFailed() {
			}
		});
		// The callback alone is not enough: the local row must also reach synced before its posts
		// and the server's subscriber list are checked.
		waitFor(() -> subscribed[0] != null && local().containsKey("12") && local().get("12").getSyncState() == SyncStates.synced);

		assertEquals("Live Sessions", local().get("12").getTitle());
		assertEquals(3, dal().getCollectionArticles(context(), "12").size());
		// User "2" is the backend id the server gave the twitter account 20002 signed in above.
		assertTrue(server.getBackend().subscribers("12").contains("2"));

		// one post and one contributor by their own address
		try (Cursor post = context().getContentResolver().query(QuotesLibContract.Quotes.buildQuoteUri("121"), new String[] { "contributor_id" }, null, null, null);
				Cursor contributor = context().getContentResolver().query(QuotesLibContract.Quotes.buildContributorUri("4"), new String[] { "nick" }, null, null, null)) {
			assertTrue(post.moveToFirst() && contributor.moveToFirst());
			assertEquals(4, post.getInt(0));
			assertEquals("sofia", contributor.getString(0));
		}
		// wiping the database leaves the shipped one, empty and usable
		context().getContentResolver().delete(QuotesLibContract.BASE_CONTENT_URI, null, null);
		// local() reads through the app's collection list again, so an empty map shows reads still
		// work after the wipe.
		assertTrue(local().isEmpty());
	}

	@Test
	public void anUpdateAnswerWithoutItsCollectionCountsAsAFailedTry() throws Exception {
		subscribe("12");
		AppDetails details = new AppDetails();
		details.applicationId = "12";
		// Two answers that lack collection 12, an empty object and an empty applications list;
		// each is turned into a batch, applied through the provider, and parsed to null.
		for (String answer : new String[] { "{}", "{\"applications\":[]}" }) {
			AppUpdateResponse update = new Gson().fromJson(answer, AppUpdateResponse.class);
			context().getContentResolver().applyBatch(AUTHORITY, new AppUpdateSyncHandler(details).generateBatchList(update, true, false));
			assertNull(new AppDetailsHandler(context(), false).parseAppDetails(answer));
		}
		// An empty body parses to null as well.
		assertNull(new AppDetailsHandler(context(), false).parseAppDetails(""));
		try (Cursor c = context().getContentResolver().query(QuotesLibContract.AppConfigs.buildAppConfigUri("12"), new String[] { "sync_tries" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			// After two failing batches this test expects sync_tries to read 1 for collection 12.
			assertEquals(1, c.getInt(0));
		}
	}

	@Test
	public void aForcedReloadOfAnotherLocalCollectionAsksForThatCollectionsNewPosts() throws Exception {
		subscribe("10");
		subscribe("11");
		load("10");
		// Two new posts go to collection 10 only, so a reload that wrongly fetched 10 would show a
		// different post count.
		server.getBackend().addTextPosts("10", 2);
		// Passing true forces a reload of 11 even though 10 was the last one loaded; the result
		// must be 11 with its own 3 posts.
		Collection reloaded = load("11", true);
		assertEquals("11", reloaded.getId());
		assertEquals(3, reloaded.getArticles().size());
	}

	@Test
	public void aSyncBringsTheServersSubscriptionsDownloadsThemAndCountsNewPosts() throws Exception {
		signIn("facebook", "10001");
		// The one-element array lets the anonymous observer report back; -1 means
		// onProcessFinished has not run yet.
		final int[] ended = { -1 };
		app().registerSyncProcessObserver(new SyncProcessObserver() {
			@Override
			public void onProcessStarted() {
			}

			@Override
			public void onProcessFinished(int countArticles) {
				ended[0] = countArticles;
			}
		});
		sync();

		// The TreeMap orders the ids as strings; 10, 11 and 13 are exactly the subscriptions the
		// server holds for this user.
		assertEquals("[10, 11, 13]", local().keySet().toString());
		assertEquals(SyncStates.synced, local().get("10").getSyncState());
		assertEquals(5, dal().getCollectionArticles(context(), "10").size());
		assertTrue(ended[0] > 0);

		// the user had read up to post 103: posts 101 and 102 are new
		ContentValues lastRead = new ContentValues();
		// Only collection 10 gets a last-read mark, so the next sync counts new posts for 10 and
		// leaves 11 at zero.
		lastRead.put("sync_last_read", 1717100000);
		context().getContentResolver().update(QuotesLibContract.AppConfigs.CONTENT_URI, lastRead, "application_id=?", new String[] { "10" });
		sync();
		assertEquals(2, local().get("10").getSyncNewItems());
		assertEquals(0, local().get("11").getSyncNewItems());
	}

	@Test
	public void anUnsubscribeTheServerDidNotGetIsSentOnTheNextSync() throws Exception {
		signIn("facebook", "10001");
		sync();
		// The port is kept so the restarted server answers at the address the app already uses.
		int port = server.getPort();
		// With the server down, the unsubscribe cannot reach it, so the app reports it as pending
		// and keeps the row marked pendingDelete instead of removing it.
		server.stop();
		final Collection[] pending = new Collection[1];
		app().unsubscribeFromCollection(local().get("10"), new OnCollectionUnsubscribeListener() {
			@Override
			public void onUnsubscribeSucessful(Collection collection) {
			}

			@Override
			public void onUnsubscribePending(Collection collection) {
				pending[0] = collection;
			}
		});
		waitFor(() -> pending[0] != null);
		assertEquals(SyncStates.pendingDelete, local().get("10").getSyncState());

		server = new BackendServer().start(port);
		// The session is opened again against the new server instance before the sync that should
		// send the pending delete.
		signIn("facebook", "10001");
		sync();
		// The sync sent the delete: the row is gone locally and user 1 is no longer among the
		// server's subscribers of 10.
		assertFalse(local().containsKey("10"));
		assertFalse(server.getBackend().subscribers("10").contains("1"));
	}

	@Test
	public void theFirstRunAccountGateEndsOnTheScreenTheUserOpened() throws Exception {
		// With no account yet, opening a collection finishes that screen at once and starts
		// CreateAccountScreen through the gate.
		Activity opened = start(CollectionHomeActivity.class, intentFor(CollectionHomeActivity.class).putExtra("appId", "12"));
		assertTrue(opened.isFinishing());
		Activity createAccount = start(CreateAccountScreen.class, nextStarted(CreateAccountScreen.class));
		// CreateAccountScreen asks for the account screen for a result; the test starts
		// AuthenticatorActivity with that very intent and hands its result back with
		// receiveResult.
		ShadowActivity.IntentForResult addAccount = shadowOf(createAccount).getNextStartedActivityForResult();
		Activity authenticator = start(AuthenticatorActivity.class, addAccount.intent);
		assertTrue(authenticator.isFinishing());
		shadowOf(createAccount).receiveResult(addAccount.intent, shadowOf(authenticator).getResultCode(), shadowOf(authenticator).getResultIntent());
		assertTrue(createAccount.isFinishing());

		// After the gate, CollectionHomeActivity is started again with the original appId, so the
		// user lands on the screen they first opened.
		Activity relaunched = start(CollectionHomeActivity.class, nextStarted(CollectionHomeActivity.class));
		assertFalse(relaunched.isFinishing());
		assertEquals("12", relaunched.getIntent().getStringExtra("appId"));
		Account[] accounts = AccountManager.get(context()).getAccountsByType("com.syranix.appexpress.account");
		assertEquals(1, accounts.length);
		// Exactly one account of the app's type exists, and it is marked syncable (1) for the
		// authority.
		assertEquals(1, ContentResolver.getIsSyncable(accounts[0], AUTHORITY));
	}

	@Test
	public void anInstallReferrerWithDownloadsMakesTheCollectionAppearAfterASync() throws Exception {
		// A percent-encoded referrer carrying a ref value, an app value, and a download of
		// collection 14 with its title.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "ref%3Dmail%26app%3Dinvite%26download%3D14%7CCity%20Walks");
		context().sendBroadcast(referrer);
		waitFor(() -> true);
		assertEquals("mail", InstallReferrerReceiver.getReferredRef(context()));
		// Before any sync, the referred collection already exists locally as incomplete; the sync
		// then moves it to pending and fills in its hashtag and posts.
		assertEquals(SyncStates.incomplete, local().get("14").getSyncState());

		sync();
		assertEquals(SyncStates.pending, local().get("14").getSyncState());
		assertEquals("citywalks", local().get("14").getHashTag());
		assertEquals(3, dal().getCollectionArticles(context(), "14").size());
		// the shipped version-1 database was upgraded to the current schema on first use
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("AppExpress.sqlite.jet").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(14, db.getVersion());
		db.close();
	}

	/** Runs a sync as the sync manager does: through the binder that SyncService hands out, on the adapter's thread. */
	private static void sync() throws Exception {
		// setupService creates the service, and onBind returns the adapter's binder, wrapped here
		// as ISyncAdapter in the form the sync manager uses.
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncService.class)
				.onBind(new Intent("android.content.SyncAdapter")));
		final SyncResult[] result = new SyncResult[1];
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);   // the adapter takes sync requests from the system alone
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult syncResult) {
				result[0] = syncResult;
			}
		}, AUTHORITY, new Account("AppExpress", "com.syranix.appexpress.account"), new Bundle());
		// The calling uid is reset right after startSync, so later binder calls in the test are
		// not seen as coming from the system.
		ShadowBinder.reset();
		// startSync returns before the sync ends; onFinished delivers the result, so the helper
		// waits for it and fails on any sync error.
		waitFor(() -> result[0] != null);
		assertFalse(result[0].hasError());
	}

	/** The next screen of that class started by anyone (Robolectric keeps one list of started screens). */
	private static Intent nextStarted(Class<? extends Activity> screen) {
		// Intents for other classes are taken off the shared list and dropped on the way; the
		// helper returns null when none matches.
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && !next.getComponent().getClassName().equals(screen.getName()));
		return next;
	}

	private static Map<String, Collection> local() {
		// Keyed by id in a TreeMap so lookups and the printed key order are stable; with a
		// duplicate id, the last collection listed wins.
		Map<String, Collection> byId = new TreeMap<>();
		for (Collection c : app().getLocalCollections()) {
			byId.put(c.getId(), c);
		}
		return byId;
	}

	private static AppExpressDataAccessLayer dal() {
		// Cast to the concrete layer for getCollectionArticles, which these tests use to count
		// stored posts.
		return (AppExpressDataAccessLayer) app().getDataAccessLayer();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
