/*
 * Drives the newer collection home screen, a single list whose row 0 is the collection header,
 * followed by posts and then a load-more row. Each test runs against the per-test backend
 * replacement. open passes the extras that a My Collections grid row carries, then waits until
 * posts are bound. row scrolls to a position and idles the main looper for 50 ms so that its
 * holder exists. Tests change the backend's state through server.getBackend() and then check the
 * screen together with the backend or the local database. pull is also used by the older home
 * screen's tests to fire a refresh without a gesture.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syranix.appexpress.adapters.CollectionHomeRVAdapter;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.ConfigCollAppExpress;
import com.syranix.appexpress.screens.LoginAppExpress;
import com.syranix.appexpress.screens.ModerateSuggAppExpress;
import com.syranix.appexpress.screens.PostViewActivity;
import com.syranix.appexpress.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;

public class CollectionHomeTest extends AppTestBase {

	/**
	 * This is the text of post 101, the first of collection 10's own posts in list order. The
	 * tests use it to check where that post lands after others are added.
	 */
	private static final String POST_101 = "We suffer more often in imagination than in reality.";

	/** Opens a collection with the extras My Collections passes for a row of its grid. */
	private static Activity open(String appId, String title) throws Exception {
		accountCreated();
		// The icon, description and owner extras are null and both counts are zero. Header values
		// such as the '3 ' subscriber count checked below therefore come from the backend load,
		// not from the intent.
		Intent intent = intentFor(CollectionHomeActivity.class).putExtra("appId", appId).putExtra("collectionTitle", title)
				.putExtra("collectionIcon", (String) null).putExtra("collectionParticipantsCount", 0)
				.putExtra("collectionContributorsCount", 0).putExtra("collectionDescription", (String) null)
				.putExtra("collectionOwnerAvatar", (String) null).putExtra("collectionOwnerNick", (String) null);
		Activity home = start(CollectionHomeActivity.class, intent);
		// More than two rows means posts have been bound, not just the header.
		waitFor(() -> list(home).getAdapter().getItemCount() > 2);
		return home;
	}

	private static RecyclerView list(Activity home) {
		return (RecyclerView) home.findViewById(R.id.recycler_view);
	}

	/** The row at an adapter position, scrolled into view and laid out. */
	private static View row(Activity home, int position) {
		list(home).scrollToPosition(position);
		// Idling after the scroll lets the layout pass create the holder. Without it, the lookup
		// can find none for a row that was off screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return list(home).findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheHeaderAndPostsFromTheBackendAndTheCommentButtonOpensThePost() throws Exception {
		Activity home = open("10", "Daily Stoic Quotes");

		View header = row(home, 0);
		assertEquals("Daily Stoic Quotes", text(header, R.id.textCollTitle));
		// The subscriber count is rendered with a trailing space.
		assertEquals("3 ", text(header, R.id.collSubscriptorsCount));
		assertEquals("Send short quotes with their author.", text(header, R.id.collSugGuideText));
		// Seven rows: the header, collection 10's five posts in rows 1 to 5, and the load-more
		// row.
		assertEquals(7, list(home).getAdapter().getItemCount());
		assertEquals("No man is free who is not master of himself.", text(row(home, 5), R.id.article_main_text));
		// Comment counts arrive with the interactions, after the posts, so the test waits for
		// them.
		waitFor(() -> "11 comments".equals(text(row(home, 1), R.id.comments_count)));
		assertEquals(POST_101, text(row(home, 1), R.id.article_main_text));

		// The comment button opens the post screen with both the post's id and the collection's
		// id.
		row(home, 1).findViewById(R.id.comments_btn).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PostViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("articleId"));
		assertEquals("10", next.getStringExtra("appId"));
	}

	@Test
	public void subscribeThenUnsubscribeChangesTheLocalDatabaseTheServerAndTheHeader() throws Exception {
		signIn("googleplus", "30004");
		Activity home = open("11", "Wanderlust Photos");
		TextView button = (TextView) row(home, 0).findViewById(R.id.subscribeButton);
		// Participa is the label shown while the user is not subscribed.
		assertEquals("Participa", button.getText().toString());

		button.performClick();
		waitFor(() -> Utils.appIsLocal("11", RuntimeEnvironment.getApplication().getContentResolver())
				&& server.getBackend().subscribers("11").contains("4"));
		// Once subscribed, the label is empty and the button stays enabled, so the next click
		// unsubscribes.
		assertEquals("", button.getText().toString());
		assertTrue(button.isEnabled());

		button.performClick();
		// Unsubscribing must undo both sides: the local copy and the backend's subscriber entry.
		waitFor(() -> !Utils.appIsLocal("11", RuntimeEnvironment.getApplication().getContentResolver())
				&& !server.getBackend().subscribers("11").contains("4"));
		assertEquals("Participa", button.getText().toString());
	}

	@Test
	public void aFavouriteReachesTheServerAndSignedOutItAsksToLogIn() throws Exception {
		Activity home = open("10", "Daily Stoic Quotes");
		// The extra data line ends with the post's star count, which is 2 before this test adds a
		// favourite.
		waitFor(() -> text(row(home, 1), R.id.contribution_extra_data).endsWith(" · 2 stars"));
		ToggleButton fav = (ToggleButton) row(home, 1).findViewById(R.id.favorite_toggle);

		// When signed out, the click sends the user to the login screen, and the toggle does not
		// stay checked.
		fav.performClick();
		assertEquals(LoginAppExpress.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(fav.isChecked());

		signIn("twitter", "20002");
		// Signed in as the twitter user, the favourite reaches the backend as user 2, and the
		// row's count rises from 2 to 3 stars.
		fav.performClick();
		waitFor(() -> server.getBackend().favourites("101").contains("2"));
		waitFor(() -> text(row(home, 1), R.id.contribution_extra_data).endsWith(" · 3 stars"));
		assertTrue(fav.isChecked());
	}

	@Test
	public void loadMoreAppendsTheOlderPosts() throws Exception {
		// 100 extra posts fill the first page: the 102 rows are the header, 100 posts and the
		// load-more row at 101.
		server.getBackend().addTextPosts("10", 100);
		Activity home = open("10", "Daily Stoic Quotes");
		assertEquals(102, list(home).getAdapter().getItemCount());
		// The added posts come before the collection's own posts, so Post 1 is the last of them,
		// at row 100.
		assertEquals("Post 1", text(row(home, 100), R.id.article_main_text));
		View more = row(home, 101);
		assertEquals(View.VISIBLE, more.findViewById(R.id.load_more).getVisibility());

		// Loading more appends the five older posts after Post 1, giving 1 header + 105 posts + 1
		// footer = 107 rows. POST_101 takes row 101, and the footer at 106 hides its load-more
		// view.
		more.findViewById(R.id.screen_more).performClick();
		waitFor(() -> list(home).getAdapter().getItemCount() == 107);
		assertEquals(POST_101, text(row(home, 101), R.id.article_main_text));
		assertEquals(View.GONE, row(home, 106).findViewById(R.id.load_more).getVisibility());

		((CollectionHomeRVAdapter) list(home).getAdapter()).appendArticles(null);
		assertEquals(107, list(home).getAdapter().getItemCount());
	}

	@Test
	public void scrollingFillsLikesCommentsAndTheOwnFavouriteOfTheNextPage() throws Exception {
		// 40 extra posts put POST_101 at row 41, after the header and the new posts. With the
		// other four posts and the load-more row, that makes 47 rows.
		server.getBackend().addTextPosts("10", 40);
		signIn("facebook", "10001");
		Activity home = open("10", "Daily Stoic Quotes");
		assertEquals(47, list(home).getAdapter().getItemCount());

		// posts 31 on come in the second page of interactions, asked for as the list scrolls there: each try scrolls
		// there again from the top, as a page is asked for on a scroll once the one before has come
		waitFor(() -> row(home, 0) != null && "11 comments".equals(text(row(home, 41), R.id.comments_count)));
		View post101 = row(home, 41);
		assertEquals(POST_101, text(post101, R.id.article_main_text));
		assertTrue(text(post101, R.id.contribution_extra_data).endsWith(" · 2 stars"));
		// The toggle comes back checked because that page of interactions includes the signed-in
		// user's own favourite on post 101.
		assertTrue(((ToggleButton) post101.findViewById(R.id.favorite_toggle)).isChecked());
	}

	@Test
	public void pullToRefreshPutsTheNewPostsInFront() throws Exception {
		Activity home = open("10", "Daily Stoic Quotes");
		// The new post is added on the backend after the screen has loaded, so only a refresh can
		// bring it.
		server.getBackend().addTextPosts("10", 1);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout);
		pull(swipe);
		// Eight rows: the new post goes to row 1, in front of POST_101, which moves to row 2.
		waitFor(() -> list(home).getAdapter().getItemCount() == 8);
		assertEquals("Post 1", text(row(home, 1), R.id.article_main_text));
		assertEquals(POST_101, text(row(home, 2), R.id.article_main_text));
		assertFalse(swipe.isRefreshing());
	}

	/** What a pull-down gesture ends in: the layout calls the screen's refresh listener. */
	static void pull(SwipeRefreshLayout swipe) throws Exception {
		// mListener is SwipeRefreshLayout's private field holding the screen's refresh listener.
		// Reading it lets the test call that listener directly.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// The indicator is set on first, as a gesture would leave it, so callers can check that
		// the screen turned it off.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	@Test
	public void theOwnerOfAnUnapprovedCollectionIsSentToItsConfigurationAndGetsTheOwnersMenu() throws Exception {
		signIn("facebook", "10001");
		// Collection 13 is not approved, and this facebook user is its owner.
		Activity home = open("13", "Poetry Corner");
		row(home, 0).findViewById(R.id.coll_header_bottom_not_approved_warning).performClick();
		Intent config = shadowOf(home).getNextStartedActivity();
		assertEquals(ConfigCollAppExpress.class.getName(), config.getComponent().getClassName());
		assertEquals("13", config.getStringExtra("appId"));

		// Both callbacks run on a detached menu, create and then prepare, in the order the
		// framework uses before showing a menu. The visibility check therefore sees what either
		// callback set.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_config).isVisible());
		// A RoboMenuItem that carries only the id is enough for the screen to start moderation.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_moderate));
		assertEquals(ModerateSuggAppExpress.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
