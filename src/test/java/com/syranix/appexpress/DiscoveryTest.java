/*
 * Exercises the discovery screens, the highlighted and category lists, a category's own screen and
 * collection search, against the backend replacement. Every test first marks the account set-up as
 * done. Screens are reached by clicking as a user would, and follow then starts the screen that
 * the click queued. list waits until a list's adapter is set, which is when the backend's answer
 * is shown. Clicks that open a collection are checked through the extras their intent carries for
 * the home screen. With the backend stopped, each screen must show its error panel instead of its
 * content.
 */
package com.syranix.appexpress;

import static com.syranix.appexpress.MyCollectionsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.DiscoveryCategoryViewActivity;
import com.syranix.appexpress.screens.DiscoveryViewActivity;
import com.syranix.appexpress.screens.MyCollectionsViewActivity;
import com.syranix.appexpress.screens.SearchCollectionsViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DiscoveryTest extends AppTestBase {

	@Before
	public void passAccountGate() {
		// Runs before every test so that the screens are reached past the first-run account
		// set-up.
		accountCreated();
	}

	@Test
	public void theSideMenuOpensDiscoveryWithHighlightedCollectionsAndCategories() throws Exception {
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		SideMenuTest.menuRow(home, 2).performClick();
		// follow starts the screen that the side menu click queued and returns the one left
		// running.
		Activity discovery = follow(home);
		assertTrue(discovery instanceof DiscoveryViewActivity);
		RecyclerView list = list(discovery, R.id.rv_discovery);

		// Six rows: three highlighted collections in rows 0 to 2, followed by the Quotes, Travel
		// and Music categories.
		assertEquals(6, list.getAdapter().getItemCount());
		assertEquals("Daily Stoic Quotes", text(row(list, 0), R.id.collection_title));
		assertEquals("Wanderlust Photos", text(row(list, 1), R.id.collection_title));
		assertEquals("Live Sessions", text(row(list, 2), R.id.collection_title));
		View quotes = row(list, 3);
		assertEquals("Quotes", text(quotes, R.id.category_label));
		assertEquals("Daily Stoic Quotes", text(quotes.findViewById(R.id.sample_coll_1), R.id.collection_title));
		assertEquals("Poetry Corner", text(quotes.findViewById(R.id.sample_coll_2), R.id.collection_title));
		// The third sample collection in Quotes shows a dash for its subscriber count.
		assertEquals("-", text(quotes.findViewById(R.id.sample_coll_3), R.id.collection_subscribers_count));
		assertEquals("Music", text(row(list, 5), R.id.category_label));

		// The second sample in Quotes is collection 13, and its title travels with the intent.
		quotes.findViewById(R.id.sample_coll_2).performClick();
		Intent open = shadowOf(discovery).getNextStartedActivity();
		assertEquals(CollectionHomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("13", open.getStringExtra("appId"));
		assertEquals("Poetry Corner", open.getStringExtra("collectionTitle"));
	}

	@Test
	public void aCategoryOpensItsScreenWithItsCollections() throws Exception {
		DiscoveryViewActivity discovery = start(DiscoveryViewActivity.class, intentFor(DiscoveryViewActivity.class));
		row(list(discovery, R.id.rv_discovery), 4).findViewById(R.id.view_more_button).performClick();
		// Peeking leaves the intent queued, so follow can still start the category screen from it.
		Intent intent = shadowOf(discovery).peekNextStartedActivity();
		assertEquals("travel", intent.getStringExtra("categoryKeyword"));
		assertEquals("en_US", intent.getStringExtra("categoryLocale"));

		Activity category = follow(discovery);
		assertTrue(category instanceof DiscoveryCategoryViewActivity);
		assertEquals("Travel", ((AppCompatActivity) category).getSupportActionBar().getTitle());
		RecyclerView cards = list(category, R.id.recycler_view);
		// The Travel category holds two collections, and the second one is collection 14.
		assertEquals(2, cards.getAdapter().getItemCount());
		assertEquals("Wanderlust Photos", text(row(cards, 0), R.id.collection_title));

		row(cards, 1).performClick();
		Intent open = shadowOf(category).getNextStartedActivity();
		assertEquals(CollectionHomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("14", open.getStringExtra("appId"));
		assertEquals("City Walks", open.getStringExtra("collectionTitle"));
		assertEquals("Streets, markets and corners to explore on foot.", open.getStringExtra("collectionDescription"));
		assertEquals(2, open.getIntExtra("collectionParticipantsCount", -1));
		assertEquals(1, open.getIntExtra("collectionContributorsCount", -1));
		// The icon URL is built on the test server's base URL, so it follows whatever port that
		// server runs on.
		assertEquals(server.getBaseUrl() + "/img/coll14_512x512.png", open.getStringExtra("collectionIcon"));

		// keys other than Back are left to the system, so the volume keys still work here
		assertFalse(category.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(category.isFinishing());
	}

	@Test
	public void searchFromDiscoveryShowsTheResultsOrTheKeywordFoundNothing() throws Exception {
		DiscoveryViewActivity discovery = start(DiscoveryViewActivity.class, intentFor(DiscoveryViewActivity.class));
		// The search item reveals the keyword field on this same screen.
		shadowOf(discovery).clickMenuItem(R.id.menu_search);
		EditText field = (EditText) discovery.findViewById(R.id.searchKeywordEditText);
		assertTrue(field.isShown());
		// An empty keyword shows an alert toast and starts nothing.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(discovery.getString(R.string.app_search_enter_keyword_alert), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(discovery).peekNextStartedActivity());

		field.setText("and");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A non-empty search hides the field again and queues the results screen.
		assertFalse(field.isShown());
		Activity search = follow(discovery);
		assertTrue(search instanceof SearchCollectionsViewActivity);
		RecyclerView results = list(search, R.id.recycler_view);
		// The keyword 'and' matches three collections, listed in this order.
		assertEquals(3, results.getAdapter().getItemCount());
		assertEquals("Wanderlust Photos", text(row(results, 0), R.id.collection_title));
		assertEquals("Poetry Corner", text(row(results, 1), R.id.collection_title));
		assertEquals("City Walks", text(row(results, 2), R.id.collection_title));

		shadowOf(search).clickMenuItem(R.id.menu_search);
		EditText again = (EditText) search.findViewById(R.id.searchKeywordEditText);
		// A second search runs from the results screen itself. When nothing matches, its empty
		// panel shows the no-collections title followed by the keyword.
		again.setText("zebra");
		again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> search.findViewById(R.id.screen_loading_empty).isShown());
		assertEquals(search.getString(R.string.no_colls_title) + " zebra", text(search.findViewById(R.id.screen_loading_empty), R.id.empty_text_view));
	}

	@Test
	public void eachScreenShowsItsErrorPanelWhenTheBackendIsUnreachable() throws Exception {
		// The backend is stopped before any screen starts, so every load fails.
		server.stop();
		Activity[] screens = {
				start(DiscoveryViewActivity.class, intentFor(DiscoveryViewActivity.class)),
				start(DiscoveryCategoryViewActivity.class, intentFor(DiscoveryCategoryViewActivity.class).putExtra("categoryKeyword", "travel")),
				start(SearchCollectionsViewActivity.class, intentFor(SearchCollectionsViewActivity.class).putExtra("searchKeyword", "and")) };
		for (Activity screen : screens) {
			// Each screen must show its error panel and hide its main container.
			waitFor(() -> screen.findViewById(R.id.screen_loading_error).isShown());
			assertFalse(screen.findViewById(R.id.main_container).isShown());
		}
	}

	/** The screen's list once the backend's answer is in it. */
	private static RecyclerView list(Activity screen, int id) throws Exception {
		RecyclerView list = (RecyclerView) screen.findViewById(id);
		// A null adapter means the answer has not arrived yet, so the wait keeps idling the main
		// looper.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
