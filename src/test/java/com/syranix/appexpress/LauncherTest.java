/*
 * Drives the launch screen in both of its modes. On a first run, the tutorial pager holds the
 * screen until the user taps done, which clears the first-run flag and leads through the account
 * gate to the collections home. On later runs, with the account flag already set, the splash
 * finishes by itself after its delay. Each test starts the splash, moves the main looper's clock
 * forward with ShadowLooper, then goes to the started screen with follow.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syranix.appexpress.screens.MyCollectionsViewActivity;
import com.syranix.appexpress.screens.SplashScreenAppExpress;
import com.syranix.appexpress.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LauncherTest extends AppTestBase {

	@Test
	public void firstRunShowsTheTutorialThenPassesTheAccountGateToMyCollections() throws Exception {
		Activity splash = start(SplashScreenAppExpress.class, intentFor(SplashScreenAppExpress.class));
		assertNotNull(splash.findViewById(R.id.tutorial_pager));
		// Five seconds of looper time is more than the four that the later-run test needs for the
		// splash to finish, so a screen still open here shows the tutorial is not on a timer.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse("the tutorial waits for the user", splash.isFinishing());

		splash.findViewById(R.id.tutorial_done).performClick();
		assertFalse(app().itsFirstRun());
		Activity home = follow(splash);

		assertTrue(home instanceof MyCollectionsViewActivity);
		// The flag is read back from preferences, so passing the gate stored ACCOUNT_CREATED
		// rather than only moving to the next screen.
		assertEquals("ACCOUNT_CREATED", Utils.getAccountFlagFromPreferences(RuntimeEnvironment.getApplication()));
		assertTrue(home.findViewById(R.id.screen_loading_empty).isShown());
	}

	@Test
	public void laterRunsShowTheSplashAndGoOnAfterItsTime() throws Exception {
		app().setFirstRun(false);
		accountCreated();
		Activity splash = start(SplashScreenAppExpress.class, intentFor(SplashScreenAppExpress.class));
		assertNull(splash.findViewById(R.id.tutorial_pager));

		// Four seconds are enough here, while the first-run test waits five and its screen stays
		// open, so the timed exit applies only when the tutorial pager is absent.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		assertTrue(follow(splash) instanceof MyCollectionsViewActivity);
	}
}
