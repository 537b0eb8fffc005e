/*
 * Checks the user session against the local backend server: login kept in preferences across
 * simulated restarts, token refresh and when it ends the session, favourite and
 * opened-notification reports, and the startup message dialog. A restart is simulated by clearing
 * the static session in AppExpressApp, so the next getUserSession reads stored preferences again.
 * Preference keys are read directly to show what is stored and, after logout or a rejected
 * refresh, what's removed. Several tests stop and restart the shared server field, so the
 * replacement has to reuse the old port.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.OnInformToServer;
import com.syranix.appexpress.app.UserSession;
import com.syranix.appexpress.backend.BackendServer;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.appexpress.screens.MyCollectionsViewActivity;
import com.syranix.appexpress.webapi.WebApiHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RetrofitError;

/** The user's session with the backend replacement, the calls it authorises, and the startup message. */
public class WebApiSessionTest extends AppTestBase {

	@Test
	public void loginKeepsTheProfileAndTheSessionAcrossRestartsUntilLogout() throws Throwable {
		signIn("facebook", "10001");
		// Login stores the backend user id, 1 for this account.
		assertEquals("1", prefs().getString("SYRANIX_USER_SESSION_USER_ID", null));

		// The next getUserSession call now has to rebuild the session from preferences.
		newProcess();
		UserSession session = AppExpressApp.getUserSession();
		assertTrue(session.isActive());
		assertEquals("marta", session.getUser().nick);
		// The restored token is accepted by the server, which holds three subscriptions for this
		// user.
		assertEquals(3, WebApiHelper.getInstance(app()).requestUserSubscriptions("test").subscriptions.length);

		// A nonzero last sync time, so the reset on logout can be seen.
		app().setPrefSyncLastTime(1717400000L);
		session.clearSession();
		assertFalse(session.isOpened());
		// Clearing the session also resets the last sync time to 0.
		assertEquals(0L, app().getPrefSyncLastTime());
		newProcess();
		assertFalse(AppExpressApp.getUserSession().isOpened());
		try {
			WebApiHelper.getInstance(app()).requestUserSubscriptions("test");
			fail("no token is sent after logout");
		} catch (RetrofitError e) {
			// With no token sent, the server answers 401, which Retrofit raises as a
			// RetrofitError.
			assertEquals(401, e.getResponse().getStatus());
		}
	}

	@Test
	public void anExpiredTokenIsRefreshedAndOnlyARejectedRefreshEndsTheSession() throws Exception {
		signIn("twitter", "20002");
		restore(true);   // an active session has nothing to refresh
		String firstToken = AppExpressApp.getUserSession().getAccessToken();
		// Zeroing the expiry makes the restore refresh the token.
		expireAndRestore(true);
		assertTrue(AppExpressApp.getUserSession().isActive());
		// The refreshed token replaces the stored one.
		assertNotEquals(firstToken, prefs().getString("SYRANIX_USER_SESSION_ACCESS_TOKEN", null));

		// the server can't be reached: the session stays, to be refreshed later
		int port = server.getPort();
		server.stop();
		// The refresh call fails, so the restore reports failure, but the session stays open.
		expireAndRestore(false);
		assertTrue(AppExpressApp.getUserSession().isOpened());

		// a server that doesn't know the refresh token answers 400 invalid_grant
		server = new BackendServer().start(port);
		// The new server holds none of the old refresh tokens, so the refresh is rejected.
		expireAndRestore(false);
		assertFalse(AppExpressApp.getUserSession().isOpened());
		// A rejected refresh closes the session and removes the stored user id.
		assertNull(prefs().getString("SYRANIX_USER_SESSION_USER_ID", null));
		restore(false);   // none to restore
	}

	@Test
	public void favouritesAndOpenedPushNotificationsReachTheServer() throws Exception {
		// This login belongs to backend user 4, whose id appears in the favourite list.
		signIn("googleplus", "30004");
		// Null until the callback answers, so the wait can tell "no answer yet" from false.
		final Boolean[] informed = new Boolean[1];
		app().sendFavToServer("103", true, new OnInformToServer() {
			@Override
			public void onInformed(boolean success) {
				informed[0] = success;
			}
		});
		waitFor(() -> informed[0] != null);
		assertTrue(informed[0]);
		assertTrue(server.getBackend().favourites("103").contains("4"));

		// Reset so the second wait waits for the second answer.
		informed[0] = null;
		app().sendFavToServer("101", false, new OnInformToServer() {
			@Override
			public void onInformed(boolean success) {
				informed[0] = success;
			}
		});
		waitFor(() -> informed[0] != null);
		// Unfavouriting removes user 1 from post 101's list, leaving "[1]".
		assertEquals("[1]", server.getBackend().favourites("101").toString());

		app().informNotificationOpened("302");
		// This report has no callback, so the wait polls the backend instead.
		waitFor(() -> server.getBackend().openedNotifications().contains("302"));
	}

	@Test
	public void theStartupMessageIsShownOnAScreensResumeOnlyWhenTheServerHasOne() throws Exception {
		accountCreated();
		ActivityController<MyCollectionsViewActivity> screen = Robolectric.buildActivity(MyCollectionsViewActivity.class,
				intentFor(MyCollectionsViewActivity.class)).setup();
		settle();
		// With no message on the server, nothing is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.getBackend().setStartupMessage("New version", "Update to get the new collections.", "Update", "Later",
				"market://details?id=com.syranix.appexpress");
		screen.pause().resume();
		settle();
		// The first resume already ran the check, so this resume is too soon for another.
		assertNull("checked at most hourly", ShadowAlertDialog.getLatestAlertDialog());

		// Backdates the last check by 7,200,000 ms, two hours, past the hourly limit.
		prefs().edit().putString("STARTUP_MESSAGE_CHECK", String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000L)).commit();
		screen.pause().resume();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getTitle().toString());
		assertEquals("Update to get the new collections.", shadowOf(dialog).getMessage().toString());
		// The positive button opens the message's link in a VIEW intent.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent update = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("market://details?id=com.syranix.appexpress", update.getDataString());
		// Across every resume, exactly one alert dialog was shown.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
	}

	/** Expires the stored token, starts a new process and restores the session as a screen does. */
	private static void expireAndRestore(boolean expectSuccess) throws Exception {
		// An expiry of 0 is already past, so the next restore has to refresh.
		prefs().edit().putLong("SYRANIX_USER_SESSION_ACCESS_TOKEN_EXP", 0L).commit();
		newProcess();
		restore(expectSuccess);
	}

	/**
	 * Fails the test unless the callback reports the expected outcome; the null slot lets the wait
	 * spot the answer.
	 */
	private static void restore(boolean expectSuccess) throws Exception {
		final Boolean[] ok = new Boolean[1];
		AppExpressApp.getUserSession().restoreSession(new UserSession.UserSessionOpenCallback() {
			@Override
			public void success(UserProfile user) {
				ok[0] = true;
			}

			@Override
			public void failure(RuntimeException error) {
				ok[0] = false;
			}
		});
		waitFor(() -> ok[0] != null);
		assertEquals(expectSuccess, ok[0]);
	}

	private static void newProcess() throws Exception {
		// Only the static session is dropped; preferences and the server stay as they were.
		resetStatic(AppExpressApp.class, "userSession", null);
	}

	/** Gives an answer that shows nothing the time to arrive. */
	private static void settle() throws Exception {
		// Waits 700 ms, giving an answer that would show a dialog time to arrive before the test
		// checks there is none.
		long until = System.currentTimeMillis() + 700;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	private static SharedPreferences prefs() {
		return app().getPreferences();
	}
}
