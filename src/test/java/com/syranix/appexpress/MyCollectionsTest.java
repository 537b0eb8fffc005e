/*
 * Tests the collections home grid. It checks the grid's title order and trailing discover tile,
 * the sync-in-progress sign, and the new-item badges. It also unsubscribes by long press, with a
 * rotation while the confirm dialog shows, and checks the owner's refusal notice. Every test
 * passes the account gate first, so the home screen stays open. Badge counts are written straight
 * into the provider's sync_new_items column, and row() lays out the grid at a fixed size before it
 * fetches a row's view holder.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syranix.appexpress.dialogs.CantDeleteOwnedAppNoticeDialogFragment;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.DiscoveryViewActivity;
import com.syranix.appexpress.screens.MyCollectionsViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyCollectionsTest extends AppTestBase {

	@Before
	public void passAccountGate() throws Exception {
		// Sets the account flag before each test, so the home screen opens past the gate.
		accountCreated();
	}

	@Test
	public void listsTheLocalCollectionsByTitleThenTheDiscoverTile() throws Exception {
		// Collection 11 is subscribed before 10, yet 10's title comes first in the grid, so rows
		// follow title order and not subscription order.
		subscribe("11");
		subscribe("10");
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		RecyclerView grid = grid(home);

		// Two collections plus the discover tile, which has no title view.
		assertEquals(3, grid.getAdapter().getItemCount());
		assertEquals("Daily Stoic Quotes", title(row(grid, 0)));
		assertEquals("Wanderlust Photos", title(row(grid, 1)));
		assertNull(row(grid, 2).findViewById(R.id.collection_title));
		assertTrue(home.findViewById(R.id.suggest_footer).isShown());
		assertFalse(home.findViewById(R.id.screen_loading_empty).isShown());

		row(grid, 2).performClick();
		assertEquals(DiscoveryViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		row(grid, 1).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CollectionHomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("11", open.getStringExtra("appId"));
		assertEquals("Wanderlust Photos", open.getStringExtra("collectionTitle"));
		// The icon extra is the server's base URL followed by a path for collection 11's image.
		assertEquals(server.getBaseUrl() + "/img/coll11_512x512.png", open.getStringExtra("collectionIcon"));
	}

	@Test
	public void aSyncShowsTheUpdatingSignAndTheNewItemBadges() throws Exception {
		subscribe("10");
		subscribe("11");
		subscribe("12");
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		RecyclerView grid = grid(home);
		View sign = home.findViewById(R.id.loading_sign);
		assertFalse(sign.isShown());
		assertFalse(badge(row(grid, 0)).isShown());

		// The sync start and end notices are sent through the app directly, without running a
		// sync.
		app().syncProcessStarted();
		assertTrue(sign.isShown());
		// By title order, row 0 is collection 10, row 1 is 12 and row 2 is 11.
		setNewItems("10", 3);
		setNewItems("11", 12);
		waitFor(() -> badge(row(grid, 0)).isShown() && badge(row(grid, 2)).isShown());
		app().syncProcessEnded(2);

		assertFalse(sign.isShown());
		assertEquals("3", badge(row(grid, 0)).getText().toString());
		assertFalse(badge(row(grid, 1)).isShown());
		// Collection 11 has 12 new items and shows "+9", while 3 shows as "3", so counts above
		// nine are capped in the badge text.
		assertEquals("+9", badge(row(grid, 2)).getText().toString());
	}

	@Test
	public void unsubscribingThroughTheDialogTellsTheServerAndRemovesTheCollection() throws Exception {
		signIn("twitter", "20002");   // leo, a subscriber of 10, which marta owns
		subscribe("10");
		ActivityController<MyCollectionsViewActivity> screen = Robolectric.buildActivity(MyCollectionsViewActivity.class,
				intentFor(MyCollectionsViewActivity.class)).setup();

		row(grid(screen.get()), 0).performLongClick();
		waitFor(() -> true);
		assertEquals("Unsubscribe from Daily Stoic Quotes?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// the device turns while the dialog shows
		MyCollectionsViewActivity home = screen.recreate().get();
		waitFor(() -> true);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Unsubscribe from Daily Stoic Quotes?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// After the confirm, the grid has no collections left, so the empty view shows and the
		// discover footer hides.
		waitFor(() -> home.findViewById(R.id.screen_loading_empty).isShown());
		assertFalse(server.getBackend().subscribers("10").contains("2"));
		assertFalse(isLocal("10"));
		assertFalse(home.findViewById(R.id.suggest_footer).isShown());
	}

	@Test
	public void theOwnerCannotUnsubscribeFromHisOwnCollection() throws Exception {
		signIn("facebook", "10001");   // marta owns 10
		subscribe("10");
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));

		row(grid(home), 0).performLongClick();
		waitFor(() -> true);
		// The owner gets a notice fragment tagged "dialog" instead of the confirm dialog, and
		// dismissing it changes nothing.
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CantDeleteOwnedAppNoticeDialogFragment);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("You own Daily Stoic Quotes, so you cannot unsubscribe from it.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);

		assertTrue(isLocal("10"));
		assertTrue(server.getBackend().subscribers("10").contains("1"));
		// One collection plus the discover tile.
		assertEquals(2, grid(home).getAdapter().getItemCount());
	}

	private static boolean isLocal(String appId) {
		// A collection counts as local when syncState finds a state for it.
		return syncState(appId) != null;
	}

	/** What the sync's news count writes for a collection. */
	private static void setNewItems(String appId, int count) {
		ContentValues values = new ContentValues();
		values.put("sync_new_items", count);
		// Written through the provider, where the sync would also write it; the test then waits
		// for the open grid to show the count.
		RuntimeEnvironment.getApplication().getContentResolver().update(QuotesLibContract.AppConfigs.CONTENT_URI, values,
				"application_id=?", new String[] { appId });
	}

	private static RecyclerView grid(Activity home) throws Exception {
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
		// The adapter is set only once the screen's data has loaded, so callers wait for it.
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	static View row(RecyclerView list, int position) {
		// A height of 6000 pixels lays out every row these tests use, at most four, so each one
		// has a view holder.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 6000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.collection_title)).getText().toString();
	}

	private static TextView badge(View row) {
		return (TextView) row.findViewById(R.id.collection_new_content_counter);
	}
}
