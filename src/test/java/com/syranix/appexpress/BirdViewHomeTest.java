/*
 * Drives the older collection home screen, a header pager above a grid of posts, the way a
 * reminder notification opens it, against the backend replacement that the base class starts for
 * each test. Each test first either puts the collection in the local database through subscribed
 * or signs in. It then opens the screen with the reminder's extras and waits until the grid or the
 * error text exists. Rows are read through grid, which idles the main looper for 50 ms so that
 * pending layout runs before a view holder is looked up. Pulls use the reflective trigger that the
 * newer home screen's test also uses.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.syranix.appexpress.data.AppExpressDataAccessLayer;
import com.syranix.appexpress.screens.CollectionHomeActivityDeprecated;
import com.syranix.appexpress.screens.CollectionInviteActivity;
import com.syranix.appexpress.screens.ConfigCollAppExpress;
import com.syranix.appexpress.screens.InfoAppExpress;
import com.syranix.appexpress.screens.SuggestionsFormAppExpress;
import com.syranix.appexpress.utils.Utils;
import com.syranix.appexpress.views.CirclePageIndicator;
import com.syranix.appexpress.views.CollHomeItemBirdView;
import com.syranix.appexpress.views.ItemBirdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class BirdViewHomeTest extends AppTestBase {

	/** Subscribes to a collection through the app, as My Collections' collections come to the device. */
	private static void subscribed(String appId) throws Exception {
		subscribe(appId);
		// The load inside subscribe leaves this collection active in the process. Clearing it
		// makes the screen fetch the collection again instead of reusing the one already loaded.
		app().clearActiveCollection();
	}

	/** Starts the screen with the intent a reminder notification carries (NotifsAlertReceiver); the collection is still loading. */
	private static Activity starting(String appId, String articleId) {
		accountCreated();
		// PLACE_FIRST with an articleId asks for that post to come first. In the first test, post
		// 103's text is at grid position 1, ahead of post 101's text at position 2.
		Intent intent = intentFor(CollectionHomeActivityDeprecated.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("appId", appId).putExtra("articlePositioning", "PLACE_FIRST").putExtra("articleId", articleId);
		return start(CollectionHomeActivityDeprecated.class, intent);
	}

	/** Opens the screen as a reminder notification does, once the collection is shown. */
	private static Activity open(String appId, String articleId) throws Exception {
		Activity home = starting(appId, articleId);
		// Either view means loading has ended: the grid appears when the collection came, and the
		// error text appears when it could not, as for the unknown collection 99.
		waitFor(() -> home.findViewById(R.id.recyclerview) != null || home.findViewById(R.id.error_text) != null);
		return home;
	}

	private static RecyclerView grid(Activity home) {
		// Idling for 50 ms lets queued layout and adapter updates run, so every caller sees the
		// grid as it stands now. The waitFor conditions call this on every try.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return (RecyclerView) home.findViewById(R.id.recyclerview);
	}

	private static String cell(Activity home, int position) {
		// findViewHolderForAdapterPosition gives no holder for a position that is not laid out.
		// The scroll therefore comes first, and the second grid call idles the looper so the
		// position gets laid out.
		grid(home).scrollToPosition(position);
		View cell = grid(home).findViewHolderForAdapterPosition(position).itemView;
		// The grid holds two item view kinds, and each exposes its own article text view.
		TextView text = cell instanceof CollHomeItemBirdView ? ((CollHomeItemBirdView) cell).getArticleText()
				: ((ItemBirdView) cell).getArticleText();
		return text.getText().toString();
	}

	@Test
	public void theReminderOpensTheCollectionFromTheLocalDatabaseWithItsHeaderAndThePostFirst() throws Exception {
		subscribed("10");
		// With the backend stopped, everything the screen shows must come from the local database
		// that subscribed filled.
		server.stop();
		Activity home = open("10", "103");

		ViewPager pager = (ViewPager) home.findViewById(R.id.collHomeHeaderPager);
		// The header pager has two pages, and the title and description are looked up inside it.
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(home.findViewById(R.id.collHomeHeaderIndicator) instanceof CirclePageIndicator);
		assertEquals("Daily Stoic Quotes", ((TextView) pager.findViewById(R.id.textCollTitle)).getText().toString());
		assertEquals("One line of ancient calm for every morning.",
				((TextView) pager.findViewById(R.id.collDescriptionText)).getText().toString());
		// Position 0 is not a post, and posts start at 1. The refresh test shows the same offset:
		// seven items are shown while six posts are stored.
		assertEquals(6, grid(home).getAdapter().getItemCount());
		assertTrue(cell(home, 1).startsWith("First say to yourself"));
		assertTrue(cell(home, 2).startsWith("We suffer more often"));

		home.findViewById(R.id.coll_header_bottom_invite_friends).performClick();
		Intent invite = shadowOf(home).getNextStartedActivity();
		assertEquals(CollectionInviteActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("10", invite.getStringExtra("appId"));
	}

	@Test
	public void aPostWithoutContributorKeepsItsActionsBelowTheAvatar() throws Exception {
		subscribed("10");
		Activity home = open("10", "105");
		// Position 1 is post 105, placed first, which has no contributor. Its contributor text is
		// therefore gone, and the action box must still start at or below the avatar's bottom
		// edge.
		CollHomeItemBirdView cell = (CollHomeItemBirdView) grid(home).findViewHolderForAdapterPosition(1).itemView;
		assertEquals(View.GONE, cell.getArticleContText().getVisibility());
		assertTrue(cell.getItemActionBoxView().getTop() >= cell.getAvatarContImage().getBottom());
	}

	@Test
	public void theTagFilterNarrowsTheGrid() throws Exception {
		subscribed("10");
		Activity home = open("10", "101");
		Spinner spinner = (Spinner) home.findViewById(R.id.actionbar_spinner);
		assertEquals(7, spinner.getAdapter().getCount());   // All and the six tags

		spinner.setSelection(5);   // mind
		// Choosing the mind tag leaves four items, and the third position holds a mind post.
		// Choosing All again brings back all six.
		assertEquals(4, grid(home).getAdapter().getItemCount());
		assertTrue(cell(home, 3).startsWith("No man is free"));
		spinner.setSelection(0);
		assertEquals(6, grid(home).getAdapter().getItemCount());
	}

	@Test
	public void pullToRefreshBringsTheNewPostsAndStoresThem() throws Exception {
		subscribed("10");
		Activity home = open("10", "101");
		// One new post is added on the backend. The pull must both show it and store it locally.
		server.getBackend().addTextPosts("10", 1);
		CollectionHomeTest.pull((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout));
		// The grid reaches seven items. The new post lands at position 2, after post 101, which
		// this screen placed first at position 1.
		waitFor(() -> grid(home) != null && grid(home).getAdapter() != null && grid(home).getAdapter().getItemCount() == 7);
		assertTrue(cell(home, 2).startsWith("Post 1"));
		// The local database reaches six posts on its own schedule, the five stored by subscribing
		// plus the new one, so this needs a second wait.
		waitFor(() -> ((AppExpressDataAccessLayer) app().getDataAccessLayer())
				.getCollectionArticles(RuntimeEnvironment.getApplication(), "10").size() == 6);
		// the rebuilt tag spinner takes the place of the first one
		Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar_actionbar);
		// Every toolbar child that wraps the spinner counts, so a stale spinner left next to the
		// new one would make this two.
		int spinners = 0;
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			spinners += toolbar.getChildAt(i).findViewById(R.id.actionbar_spinner) != null ? 1 : 0;
		}
		assertEquals(1, spinners);
	}

	@Test
	public void aPullTheScreenCantServeStopsTheIndicator() throws Exception {
		// a collection that could not be loaded has nothing to refresh
		Activity failed = open("99", "991");
		// Collection 99 fails to load, so the pull has nothing to serve and must clear the
		// indicator at once.
		SwipeRefreshLayout failedSwipe = (SwipeRefreshLayout) failed.findViewById(R.id.swipe_refresh_layout);
		CollectionHomeTest.pull(failedSwipe);
		assertFalse(failedSwipe.isRefreshing());
		// nor one whose collection is still loading
		Activity home;
		SwipeRefreshLayout swipe;
		synchronized (server.getBackend()) {   // the backend answers once the pull is done
			home = starting("10", "101");
			swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout);
			CollectionHomeTest.pull(swipe);
		}
		// Once the lock is released, the load completes with six items. By then the screen must
		// have turned off the indicator that the early pull set.
		waitFor(() -> grid(home) != null && grid(home).getAdapter() != null && grid(home).getAdapter().getItemCount() == 6);
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void subscribingFromHereStoresTheCollectionThenTheButtonSuggestsAPost() throws Exception {
		// The session is signed in so that subscribing also registers on the backend, where this
		// user appears as subscriber 4.
		signIn("googleplus", "30004");
		Activity home = open("11", "111");
		View fab = home.findViewById(R.id.fab_image_button);

		// The first click subscribes. The wait covers both the local copy and the backend's
		// subscriber list.
		fab.performClick();
		waitFor(() -> Utils.appIsLocal("11", RuntimeEnvironment.getApplication().getContentResolver())
				&& server.getBackend().subscribers("11").contains("4"));
		// Once subscribed, the same button opens the suggestion form for this collection.
		fab.performClick();
		Intent suggest = shadowOf(home).getNextStartedActivity();
		assertEquals(SuggestionsFormAppExpress.class.getName(), suggest.getComponent().getClassName());
		assertEquals("11", suggest.getStringExtra("appId"));
	}

	@Test
	public void theOwnerGetsConfigurationAndModerationAndEveryoneTheInfo() throws Exception {
		// This facebook user is treated as the owner of collection 13, as the owner-only menu
		// items shown below confirm.
		signIn("facebook", "10001");
		Activity home = open("13", "131");
		// Collection 13 is not approved, so its header shows a warning that leads the owner to the
		// configuration screen.
		home.findViewById(R.id.coll_header_bottom_not_approved_warning).performClick();
		assertEquals(ConfigCollAppExpress.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Menu menu = ((Toolbar) home.findViewById(R.id.toolbar_actionbar)).getMenu();
		assertTrue(menu.findItem(R.id.menu_config).isVisible());
		assertTrue(menu.findItem(R.id.menu_moderate).isVisible());
		// The info item is not limited to the owner, and it passes the collection's title to the
		// info screen.
		home.onOptionsItemSelected(menu.findItem(R.id.menu_info));
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals(InfoAppExpress.class.getName(), info.getComponent().getClassName());
		assertEquals("Poetry Corner", info.getStringExtra("appTitle"));
	}
}
