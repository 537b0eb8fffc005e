/*
 * Covers sign-in and profile screens. It signs in with Facebook through the real SDK and answers
 * the SDK's login screen by hand, makes the backend login fail, and drives Google sign-in through
 * shadowed Plus APIs. It also checks the three ways out of the login screen and the user profile
 * with its subscriptions and external users. Helpers open the side menu by tapping the home item,
 * and lay out a RecyclerView at a fixed size so its view holders exist. Outcomes are read from
 * Robolectric shadows of activities, toasts and the content resolver, and from
 * AppExpressApp.getUserSession.
 */
package com.syranix.appexpress;

import static com.syranix.appexpress.app.AppExpressApp.getUserSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.LoginAppExpress;
import com.syranix.appexpress.screens.MyCollectionsViewActivity;
import com.syranix.appexpress.screens.PostViewActivity;
import com.syranix.appexpress.screens.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

public class LoginProfileTest extends AppTestBase {

	static ListView sideMenu(Activity screen) {
		// Tapping home opens the side menu; idling the main looper lets the menu build before the
		// list is looked up.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(android.R.id.list);
	}

	static RecyclerView laidOut(Activity screen) {
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
		// Measuring and laying out at a fixed 1080 by 4000 pixels binds the rows that fit, so
		// findViewHolderForAdapterPosition returns them instead of null; a row starting beyond
		// 4000 pixels would still have no holder.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list;
	}

	/**
	 * Taps the real SDK's Facebook button, which starts Facebook's login screen; that screen needs the network, so the test
	 * answers for it as it answers a sign-in (the request it was given back with the user's token).
	 */
	private static void signInWithFacebook(LoginAppExpress login, String userId) throws Exception {
		login.findViewById(R.id.facebookButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
		Parcelable request = started.intent.getParcelableExtra("request");
		// The token's user id is the Facebook id; the test then expects app user "1" for Facebook
		// user 10001.
		AccessToken token = new AccessToken("fb-token-" + userId, FacebookSdk.getApplicationId(), userId,
				Arrays.asList("email", "user_friends"), null, null, null, null);
		// createTokenResult is looked up by reflection and made accessible, which builds the
		// result object tied to the exact request the SDK sent.
		Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
		tokenResult.setAccessible(true);
		Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
		// Returning RESULT_OK on the started intent with the result under the login fragment's key
		// lets the SDK go on as if Facebook's screen had answered.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, answer);
	}

	@Test
	public void facebookSignInFromTheSideMenuOpensTheSessionAndTheMenuShowsTheNick() throws Exception {
		accountCreated();
		ActivityController<MyCollectionsViewActivity> home = Robolectric.buildActivity(MyCollectionsViewActivity.class,
				intentFor(MyCollectionsViewActivity.class)).setup();
		// The first side-menu row leads to login while signed out; after sign-in, the same row
		// shows the user's nick.
		sideMenu(home.get()).getChildAt(0).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		// Home is paused and stopped as it would be behind the login screen, and restarted later
		// so it reads the new session.
		home.pause().stop();
		LoginAppExpress login = Robolectric.buildActivity(LoginAppExpress.class, next).setup().get();
		Account account = new Account("AppExpress", "com.syranix.appexpress.account");
		// Sync requests counted before sign-in; a successful sign-in must add exactly one.
		int syncs = ShadowContentResolver.getStatus(account, "com.syranix.appexpress", true).syncRequests;

		signInWithFacebook(login, "10001");
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(getUserSession().isActive());
		assertEquals("1", getUserSession().getUser().id);
		assertEquals(syncs + 1, ShadowContentResolver.getStatus(account, "com.syranix.appexpress").syncRequests);
		home.restart().resume();
		assertEquals("marta", ((TextView) sideMenu(home.get()).getChildAt(0).findViewById(R.id.textTitleItem)).getText().toString());
	}

	@Test
	public void aFailedBackendLoginShowsConnectingFailedAndLeavesTheUserSignedOut() throws Exception {
		LoginAppExpress login = start(LoginAppExpress.class, intentFor(LoginAppExpress.class));
		// The server stops after the login screen starts, so the Facebook step still succeeds but
		// the backend login that follows fails.
		server.stop();
		signInWithFacebook(login, "10001");
		waitFor(() -> login.getString(R.string.connecting_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(getUserSession().isOpened());
		assertFalse(login.isFinishing());
		// After the failure, the progress view is hidden again and the screen stays open for
		// another try.
		assertEquals(View.GONE, login.findViewById(R.id.frenyslogin_progress).getVisibility());
	}

	/** Google sign-in stand-ins refuse every call; these answer as a connected client would. */
	@Implements(className = "com.google.android.gms.plus.Plus$People")
	public static class ShadowPeople {
		/**
		 * Static, so each case sets it before starting the screen; null makes getCurrentPerson
		 * return no profile.
		 */
		static Person person;

		@Implementation
		protected Person getCurrentPerson(GoogleApiClient client) {
			return person;
		}
	}

	@Implements(className = "com.google.android.gms.plus.Plus$Account")
	public static class ShadowPlusAccount {
		@Implementation
		protected String getAccountName(GoogleApiClient client) {
			return "marta@example.com";
		}
	}

	@Test
	@Config(shadows = { ShadowPeople.class, ShadowPlusAccount.class }, instrumentedPackages = "com.google.android.gms.plus")
	public void aGoogleSignInWithoutAProfileOrAGoogleTokenShowsConnectingFailed() throws Exception {
		// Two cases: no current person at all, and a person built from a lambda that returns only
		// "g-1".
		for (Person person : new Person[] { null, () -> "g-1" }) {
			ShadowPeople.person = person;
			// The toast log is cleared so the second case cannot pass on the first case's toast.
			ShadowToast.reset();
			LoginAppExpress login = start(LoginAppExpress.class, intentFor(LoginAppExpress.class));
			// onConnected is called directly, as the Google client would after connecting.
			login.onConnected(null);
			waitFor(() -> login.getString(R.string.connecting_failed).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, login.findViewById(R.id.frenyslogin_progress).getVisibility());
			assertFalse(getUserSession().isOpened());
		}
	}

	@Test
	public void cancelUpAndBackLeaveTheLoginScreen() throws Exception {
		LoginAppExpress login = start(LoginAppExpress.class, intentFor(LoginAppExpress.class));
		login.findViewById(R.id.text_cancel).performClick();
		assertTrue(login.isFinishing());
		// Each exit uses a new screen, because the previous one is already finishing.
		login = start(LoginAppExpress.class, intentFor(LoginAppExpress.class));
		shadowOf(login).clickMenuItem(android.R.id.home);
		assertTrue(login.isFinishing());
		login = start(LoginAppExpress.class, intentFor(LoginAppExpress.class));
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	@Test
	public void aContributorTapOpensTheProfileWithTheUsersSubscriptionsAndOneOpensItsCollection() throws Exception {
		accountCreated();
		PostViewActivity post = start(PostViewActivity.class, intentFor(PostViewActivity.class).putExtra("articleId", "101").putExtra("showArticleView", "YES"));
		// The post list fills in after loading, so its adapter is null until then.
		waitFor(() -> ((RecyclerView) post.findViewById(R.id.recycler_view)).getAdapter() != null);
		// Position 0 holds the post itself; tapping its contributor name opens that user's
		// profile.
		laidOut(post).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contributor_nik).performClick();

		Activity profile = follow(post);
		assertTrue(profile instanceof UserProfileActivity);
		RecyclerView grid = (RecyclerView) profile.findViewById(R.id.recycler_view);
		// More than one item means the header and at least one subscription have loaded.
		waitFor(() -> grid.getAdapter().getItemCount() > 1);
		laidOut(profile);
		// Position 0 is the user header, so collections start at 1 and the loop below gathers
		// their titles in order.
		assertEquals("leo", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_nik)).getText().toString());
		StringBuilder titles = new StringBuilder();
		for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
			titles.append(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.collection_title)).getText()).append('|');
		}
		assertEquals("Daily Stoic Quotes|Wanderlust Photos|City Walks|", titles.toString());

		// Position 2 is the second collection, Wanderlust Photos, which the selected id shows is
		// collection 11.
		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		assertEquals(CollectionHomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertEquals("11", app().getAppIdSelected());
	}

	@Test
	public void anExternalUserOffersTheirOutsideProfileAndThe422AnswerShowsTheUserIsNotOperational() throws Exception {
		accountCreated();
		// User 3 is an outside user, whose profile offers a link to their outside profile instead
		// of a subscription list.
		Activity profile = start(UserProfileActivity.class, intentFor(UserProfileActivity.class).putExtra("userId", "3"));
		waitFor(profile.findViewById(R.id.feedback_action)::isShown);
		assertEquals("quotebot does not use AppExpress yet", ((TextView) profile.findViewById(R.id.feedback_text)).getText().toString());
		profile.findViewById(R.id.feedback_action).performClick();
		Intent outside = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://twitter.com/quotebot", outside.getDataString());

		// User 999 is the case the test name gives as a 422 answer; the screen shows the
		// not-operational message and hides the action button.
		profile = start(UserProfileActivity.class, intentFor(UserProfileActivity.class).putExtra("userId", "999"));
		waitFor(profile.findViewById(R.id.feedback_container)::isShown);
		assertEquals(profile.getString(R.string.error_user_is_not_operational), ((TextView) profile.findViewById(R.id.feedback_text)).getText().toString());
		assertFalse(profile.findViewById(R.id.feedback_action).isShown());
	}
}
