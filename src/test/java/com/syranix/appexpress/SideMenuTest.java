/*
 * Drives the side menu of the collections screen: the local collection rows it lists and opens,
 * the account row's signed-out sign-in path, and the signed-in logout dialog. Every test starts
 * with an account already created; rows are read by position through the menu list's adapter, and
 * clicks on them are checked by the screen they start or the session state they leave.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.LoginAppExpress;
import com.syranix.appexpress.screens.MyCollectionsViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SideMenuTest extends AppTestBase {

	/**
	 * Runs before each test, so each one starts past the account creation step.
	 */
	@Before
	public void passAccountGate() throws Exception {
		accountCreated();
	}

	@Test
	public void theMenuListsTheLocalCollectionsAndARowOpensItsCollection() throws Exception {
		// Two local collections are subscribed before the screen starts, so the menu can list
		// them.
		subscribe("12");
		subscribe("11");
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		// The home button opens the sliding menu.
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(home.getSlidingMenu().isMenuShowing());

		// Collections are loaded asynchronously; seven rows means both subscribed collections have
		// joined the five rows shown before them.
		waitFor(() -> menu(home).getAdapter().getCount() == 7);
		assertEquals("Live Sessions", title(menuRow(home, 5)));
		assertEquals("Wanderlust Photos", title(menuRow(home, 6)));
		// Row 6 opens collection 11, though 12 was subscribed first, so the rows don't follow
		// subscription order.
		menuRow(home, 6).performClick();

		Activity opened = follow(home);
		assertTrue(opened instanceof CollectionHomeActivity);
		// The active collection is set after the new screen starts, so it's polled for.
		waitFor(() -> activeCollection() != null);
		assertEquals("11", activeCollection().getId());
	}

	@Test
	public void signedOutTheAccountAndNewCollectionRowsAskToSignIn() throws Exception {
		// No sign-in here, so the session is closed.
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		View account = menuRow(home, 0);
		assertEquals("Sign in", title(account));
		// Signed out, the account row's arrow is disabled.
		assertFalse(account.findViewById(R.id.imageViewFlechaItem).isEnabled());

		account.performClick();
		assertEquals(LoginAppExpress.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Row 3, the new collection row, also sends a signed-out user to login and explains why
		// with a toast.
		menuRow(home, 3).performClick();
		assertEquals(LoginAppExpress.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(home.getString(R.string.toast_msg_login_new_coll), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInTheAccountRowShowsTheNickAndLogoutClearsTheSession() throws Exception {
		// This login yields the user whose nick is marta.
		signIn("facebook", "10001");
		MyCollectionsViewActivity home = start(MyCollectionsViewActivity.class, intentFor(MyCollectionsViewActivity.class));
		assertEquals("marta", title(menuRow(home, 0)));

		// The arrow, not the row, brings up the logout dialog.
		menuRow(home, 0).findViewById(R.id.imageViewFlechaItem).performClick();
		waitFor(() -> true);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.dialog_logout_text), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);

		// Once logout is confirmed, the account row goes back to "Sign in".
		assertEquals("Sign in", title(menuRow(home, 0)));
		// Dropping the in-memory session makes the next getUserSession rebuild it from storage,
		// showing the logout cleared that as well.
		resetStatic(AppExpressApp.class, "userSession", null);
		assertFalse("the cleared session is not restored", AppExpressApp.getUserSession().isOpened());
	}

	static ListView menu(Activity screen) {
		return (ListView) screen.findViewById(android.R.id.list);
	}

	/** A row of the side menu as its list shows it. */
	static View menuRow(Activity screen, int position) {
		// Passing a null convert view makes the adapter build a fresh row from its current data;
		// performClick on it runs only listeners the adapter set on that view.
		ListView list = menu(screen);
		return list.getAdapter().getView(position, null, list);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.textTitleItem)).getText().toString();
	}
}
