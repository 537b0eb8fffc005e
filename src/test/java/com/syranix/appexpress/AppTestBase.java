package com.syranix.appexpress;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.Cursor;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.OnCollectionLoadListener;
import com.syranix.appexpress.app.OnCollectionSubscriptionListener;
import com.syranix.appexpress.app.UserSession;
import com.syranix.appexpress.backend.BackendServer;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.provider.QuotesLibDatabase;
import com.syranix.appexpress.utils.Utils;
import com.syranix.quotes.shared.model.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh backend replacement on the port that the app's api_endpoint names, with the app's
 * process-wide state (session, active collection) as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		resetStatic(AppExpressApp.class, "userSession", null);
		resetStatic(com.syranix.quotes.shared.app.QuotesApp.class, "activeCollection", null);
		freshDatabase();
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		String endpoint = RuntimeEnvironment.getApplication().getString(R.string.api_endpoint);
		server = new BackendServer().start(android.net.Uri.parse(endpoint).getPort());
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	protected static AppExpressApp app() {
		return AppExpressApp.getInstance();
	}

	/** Lets the main looper run until the condition holds: Retrofit and UserTask answer from other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The device passed the first-run account set-up. */
	protected static void accountCreated() {
		Utils.saveAccountFlagInPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens a backend session as a sign-in through a provider would. */
	protected static void signIn(String loginType, String username) throws Exception {
		final boolean[] done = new boolean[1];
		AppExpressApp.getUserSession().openSession(loginType, username, "token-" + username, new UserSession.UserSessionOpenCallback() {
			@Override
			public void failure(RuntimeException error) {
				done[0] = true;
			}

			@Override
			public void success(com.syranix.appexpress.model.UserProfile user) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		assertTrue(AppExpressApp.getUserSession().isActive());
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Starts the screens that `from` starts, one after another, as Android would; a screen started for a result that
	 * finishes at once hands its result back to its caller. Returns the last screen left running.
	 */
	protected static Activity follow(Activity from) throws Exception {
		Activity current = from;
		while (true) {
			ShadowActivity caller = shadowOf(current);
			ShadowActivity.IntentForResult forResult = caller.getNextStartedActivityForResult();
			Intent next = forResult != null ? forResult.intent : caller.getNextStartedActivity();
			if (next == null) {
				return current;
			}
			Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			waitFor(() -> true);
			if (forResult != null && started.isFinishing()) {
				caller.receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
			} else if (!started.isFinishing() || shadowOf(started).peekNextStartedActivity() != null) {
				current = started;
			}
		}
	}

	/** The database helper is a process-wide singleton that outlives a test's app: each test opens a database of its own. */
	private static void freshDatabase() throws Exception {
		resetStatic(QuotesLibDatabase.class, "instance", null);
		resetStatic(QuotesLibDatabase.class, "sqliteDb", null);
		try (ContentProviderClient provider = RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient(QuotesLibContract.CONTENT_AUTHORITY)) {
			provider.getLocalContentProvider().onCreate();
		}
	}

	protected static Intent intentFor(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	protected static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Collection activeCollection() {
		return app().getActiveCollection();
	}

	/** Loads a collection from the backend as its home screen does. */
	protected static Collection load(String appId) throws Exception {
		return load(appId, false);
	}

	/** Forced, a local collection is then brought up to date from the backend. */
	protected static Collection load(String appId, boolean forceLocalReload) throws Exception {
		final Collection[] loaded = new Collection[1];
		app().loadActiveCollection(appId, null, new OnCollectionLoadListener() {
			@Override
			public void onCollectionLoad(Collection collection) {
				loaded[0] = collection;
			}

			@Override
			public void onCollectionLoadError() {
			}
		}, forceLocalReload);
		waitFor(() -> loaded[0] != null);
		return loaded[0];
	}

	/** Puts a collection in the local DB as subscribing from its home does: load it from the backend, then subscribe. */
	protected static void subscribe(String appId) throws Exception {
		boolean[] done = new boolean[1];
		app().subscribeToCollection(load(appId), new OnCollectionSubscriptionListener() {
			@Override
			public void onSubscription(Collection collection) {
				done[0] = true;
			}

			@Override
			public void onSubscriptionFailed() {
			}
		});
		waitFor(() -> done[0] && (!AppExpressApp.getUserSession().isActive() || "synced".equals(syncState(appId))));
	}

	protected static String syncState(String appId) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(QuotesLibContract.AppConfigs.CONTENT_URI,
				new String[] { "sync_state" }, "application_id=?", new String[] { appId }, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
