/*
 * Robolectric tests that run the app against the test base's local backend and check the
 * notifications badge, the paged notifications dialog, push registration and incoming push
 * messages. Most tests sign in, start My Collections and drive the dialog through its footer, list
 * and progress views, waiting on the main loop until each page or failure is shown.
 * addOlderNotifications swaps the shared `server` field for a new backend built from an extended
 * copy of the seed, so it must run before the app is started. The registration test checks when
 * the app resends its token, using the `push_lastSendTimestamp` preference as the sign that the
 * backend answered. pushMessage builds the receive intent that GcmListener handles, and the last
 * test follows the notification it posts through its back stack to the backend's opened report.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syranix.appexpress.backend.BackendServer;
import com.syranix.appexpress.push.GcmListener;
import com.syranix.appexpress.push.RegistrationIntentService;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.MyCollectionsViewActivity;
import com.syranix.appexpress.screens.PostViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NotificationsPushTest extends AppTestBase {

	/** Restarts the backend with twelve older notifications for marta (201-212; 205 of a type the app doesn't know). */
	private void addOlderNotifications() throws Exception {
		// The seed is read by a path relative to the working directory, so the tests must run from
		// the directory that holds stubs/server.
		JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray notifs = seed.getAsJsonArray("notifications");
		// The sixth seeded notification is the template, and each copy is deep so that changing
		// the id or type of one leaves the template and the other copies as they were.
		JsonObject model = notifs.get(5).getAsJsonObject();
		// Ids 201 to 212 add twelve entries; only 205 gets an event type the app does not know, so
		// eleven of them can be listed.
		for (int id = 201; id <= 212; id++) {
			JsonObject n = model.deepCopy();
			n.addProperty("id", String.valueOf(id));
			n.addProperty("eventType", id == 205 ? "SOMETHING_ELSE" : "COLLECTION_NEW_CONTENT");
			notifs.add(n);
		}
		// The extended seed goes to a temporary file because the backend is built from a file
		// path.
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		// The port is read before stopping so the new backend listens where the old one did, and
		// the app keeps reaching it at the same address.
		int port = server.getPort();
		server.stop();
		// Rebinding can fail while the old socket is still closing; each BindException waits 50
		// ms, and the assertion ends the test on the hundredth try, after about five seconds.
		for (int tries = 1; ; tries++) {
			try {
				server = new BackendServer(file).start(port);
				return;
			} catch (java.net.BindException stillClosing) {
				assertTrue(tries < 100);
				Thread.sleep(50);
			}
		}
	}

	@Test
	public void theBadgeOpensTheListInPagesOfTenAndATapOpensTheEventScreen() throws Exception {
		addOlderNotifications();
		accountCreated();
		signIn("facebook", "10001");
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		// The badge view is looked up by waiting, because it only exists once the screen has
		// loaded the count.
		waitFor(() -> home.findViewById(R.id.notifs_count) != null);
		TextView badge = (TextView) home.findViewById(R.id.notifs_count);
		// 18 is the six seeded notifications plus the twelve added ones; the count includes the
		// one with the unknown type.
		assertEquals("18", badge.getText().toString());

		((View) badge.getParent()).performClick();
		// The dialog is found by the tag it is shown with; it is attached only after the click has
		// been handled.
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("notifs_dialog_fragment") != null);
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("notifs_dialog_fragment");
		ListView list = (ListView) dialog.getView().findViewById(R.id.notifsList);
		View foot = dialog.getView().findViewById(R.id.notifsFoot);
		waitFor(() -> list.getCount() > 0);
		// The first page holds ten, so the footer is still needed for the rest.
		assertEquals(10, list.getCount());
		foot.performClick();
		waitFor(() -> list.getCount() > 10);
		// The second page brings the remaining eight, but the unknown type is dropped, so seven
		// rows are added: 10 + 7 = 17.
		assertEquals("the unknown event type is left out", 17, list.getCount());
		// The footer stays enabled after a page that returned entries; only a page with nothing
		// more turns it off.
		assertTrue(foot.isEnabled());
		foot.performClick();
		View progress = dialog.getView().findViewById(R.id.notifsRelProgress);
		// The count does not change on the third page, so the hidden progress view is what shows
		// that the request finished.
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(17, list.getCount());
		assertFalse("no more: the footer is disabled", foot.isEnabled());

		// 303: sofia liked marta's post 101
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getAdapter().getItemId(3));
		// The tap starts the post screen directly, with the collection id, the post id and the
		// flag that opens the post view.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PostViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10", next.getStringExtra("appId"));
		assertEquals("101", next.getStringExtra("articleId"));
		assertEquals("YES", next.getStringExtra("showArticleView"));
		// The condition is already true, so the wait ends at its first check before the dialog's
		// state is read.
		waitFor(() -> true);
		assertTrue(dialog.isDetached());
	}

	/** Opens marta's notifications (six, one page) from the badge of a My Collections screen she opened. */
	private static DialogFragment openList(MyCollectionsViewActivity home) throws Exception {
		// Precondition: the backend holds the default seed, in which the signed-in user has six
		// notifications, so one page fills the list and six is the count to wait for.
		waitFor(() -> home.findViewById(R.id.notifs_count) != null);
		((View) home.findViewById(R.id.notifs_count).getParent()).performClick();
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("notifs_dialog_fragment") != null);
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("notifs_dialog_fragment");
		waitFor(() -> ((ListView) dialog.getView().findViewById(R.id.notifsList)).getCount() == 6);
		return dialog;
	}

	@Test
	public void aPageThatFailsCanBeAskedForAgain() throws Exception {
		accountCreated();
		signIn("facebook", "10001");
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		DialogFragment dialog = openList(home);
		View foot = dialog.getView().findViewById(R.id.notifsFoot);
		View progress = dialog.getView().findViewById(R.id.notifsRelProgress);
		// With the backend stopped, the next page request fails and the dialog must recover by
		// itself.
		server.stop();
		foot.performClick();
		waitFor(() -> home.getString(R.string.connecting_failed).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the spinner is hidden, so the footer is shown again and can be tapped.
		assertEquals(View.GONE, progress.getVisibility());

		foot.performClick();
		// No wait is needed: the spinner becomes visible as soon as the footer is tapped.
		assertEquals(View.VISIBLE, progress.getVisibility());
	}

	@Test
	public void closingTheScreenWhileAPageIsAskedForIsQuiet() throws Exception {
		accountCreated();
		signIn("facebook", "10001");
		// The activity is built through a controller, not start, so the test can take it through
		// pause, stop and destroy itself.
		ActivityController<MyCollectionsViewActivity> screen = Robolectric.buildActivity(MyCollectionsViewActivity.class,
				intentFor(MyCollectionsViewActivity.class)).setup();
		DialogFragment dialog = openList(screen.get());
		// While this thread holds the backend's lock, the page request is sent and the screen is
		// destroyed before the answer can arrive.
		synchronized (server.getBackend()) {   // the backend answers once the screen is gone
			dialog.getView().findViewById(R.id.notifsFoot).performClick();
			screen.pause().stop().destroy();
		}
		// The test passes if the late answer reaches a destroyed screen without an exception.
		settle();
	}

	@Test
	public void signedOutThereIsNoBadge() throws Exception {
		accountCreated();
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		waitFor(() -> true);
		// Without a signed-in user, neither the count view nor the menu item exists.
		assertNull(home.findViewById(R.id.notifs_count));
		assertNull(home.findViewById(R.id.menu_notifs));
	}

	/** Gives a request that shouldn't be made the time to reach the backend. */
	private static void settle() throws Exception {
		// Real time must pass because the backend answers on its own threads; the wait that
		// follows lets the app's main loop handle whatever came back.
		Thread.sleep(500);
		waitFor(() -> true);
	}

	/** Waits for the app to get the backend's answer to a registration sent after the given time. */
	private static void answered(long after) throws Exception {
		// The preference defaults to 0, so answered(0) returns once any send has been recorded.
		waitFor(() -> app().getPreferences().getLong("push_lastSendTimestamp", 0) > after);
	}

	@Test
	public void theRegistrationIsSentOnceAndAgainAfterAChange() throws Exception {
		accountCreated();
		start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		// Robolectric records a started service without running it, so the test takes the intent
		// and runs the service itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
		answered(0);
		JsonObject first = server.getBackend().pushRegistrations().get(0);
		assertEquals("android", first.get("platform").getAsString());
		// The first registration is sent while signed out, so it carries no user.
		assertFalse(first.has("userId"));

		// a later screen: nothing changed, nothing is sent
		start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// The stored entry is still the same object, which shows that no new registration reached
		// the backend.
		assertSame(first, server.getBackend().pushRegistrations().get(0));

		// the user signs in: the same token goes again, now with the user
		signIn("twitter", "20002");
		// The timestamp is taken before the next screen so that the wait below only ends on a
		// newer send.
		long before = app().getPreferences().getLong("push_lastSendTimestamp", 0);
		start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		answered(before);
		JsonObject second = server.getBackend().pushRegistrations().get(0);
		// The backend keeps one entry per token, so the resend replaced the first entry instead of
		// adding one.
		assertEquals(1, server.getBackend().pushRegistrations().size());
		assertEquals(first.get("token"), second.get("token"));
		assertEquals("2", second.get("userId").getAsString());

		// 48 hours after the last send it goes again
		app().getPreferences().edit().putLong("push_lastSendTimestamp", System.currentTimeMillis() - 49 * 3600 * 1000L).commit();
		start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		// The wait ends as soon as the backend holds a new entry object, which can only come from
		// a fresh send.
		waitFor(() -> server.getBackend().pushRegistrations().get(0) != second);
	}

	/**
	 * Builds the intent a push delivery would bring: the event fields as strings under data,
	 * wrapped in a GCM object and serialized into the default extra.
	 */
	private Intent pushMessage(String id, String eventType, String appId, String postId) {
		JsonObject data = new JsonObject();
		// The icon URL points at the test backend so that the notification's large icon can be
		// downloaded.
		String[][] fields = { { "id", id }, { "receiver", "1" }, { "userId", "2" }, { "eventType", eventType },
				{ "applicationId", appId }, { "postId", postId }, { "suggestionId", "" },
				{ "iconUrl", server.getBaseUrl() + "/img/user2.png" }, { "title", "New comment" },
				{ "description", "leo commented on a post in Daily Stoic Quotes" } };
		for (String[] f : fields) {
			data.addProperty(f[0], f[1]);
		}
		JsonObject gcm = new JsonObject();
		gcm.add("data", data);
		JsonObject message = new JsonObject();
		message.add("GCM", gcm);
		// The intent is addressed explicitly to GcmListener because Robolectric builds the service
		// from it instead of resolving the action.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(RuntimeEnvironment.getApplication(), GcmListener.class)
				.putExtra("from", "gcm-sender").putExtra("default", message.toString());
	}

	@Test
	public void aPushMessagePostsANotificationThatOpensTheEventScreenAndIsReportedOpened() throws Exception {
		accountCreated();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		GcmListener unknown = Robolectric.buildService(GcmListener.class, pushMessage("390", "SOMETHING_ELSE", "10", "101"))
				.create().startCommand(0, 1).get();
		// The listener stops itself once it has handled a message, so this wait marks the end of
		// its work on the unknown type.
		waitFor(() -> shadowOf(unknown).isStoppedBySelf());
		assertTrue("an event the app doesn't know shows nothing", shadowOf(nm).getAllNotifications().isEmpty());

		// Start id 2 keeps this command apart from the first one.
		Robolectric.buildService(GcmListener.class, pushMessage("302", "COMMENT_NEW", "10", "101")).create().startCommand(0, 2);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0);
		// The notification is posted under the listener's fixed id.
		Notification notification = shadowOf(nm).getNotification(GcmListener.NOTIFICATION_ID);
		assertEquals("New comment", shadowOf(notification).getContentTitle().toString());
		assertNotNull(notification.getLargeIcon());

		// the event's screen over its parents
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(3, stack.length);
		assertEquals(MyCollectionsViewActivity.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(CollectionHomeActivity.class.getName(), stack[1].getComponent().getClassName());
		Intent open = stack[2];
		assertEquals(PostViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("articleId"));
		// PUSHID tells the post screen which push opened it.
		assertEquals("302", open.getStringExtra("PUSHID"));

		// Before the post screen opens, the notification must not be reported as opened yet.
		assertFalse(server.getBackend().openedNotifications().contains("302"));
		PostViewActivity post = start(PostViewActivity.class, open);
		waitFor(() -> server.getBackend().openedNotifications().contains("302") && post.getSupportActionBar().getTitle() != null);

		// Back: the system creates the parent from its plain intent, and it shows the post's collection
		CollectionHomeActivity home = start(CollectionHomeActivity.class, stack[1]);
		RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		// The wait ends once the collection's items are listed, and the screen has then set the
		// post's collection as the active one.
		waitFor(() -> list.getAdapter().getItemCount() == 7);
		assertEquals("Daily Stoic Quotes", activeCollection().getTitle());
	}
}
