/*
 * Checks that app-scheme links, web links, the install referral and the launcher each reach the
 * right screens. Each link is first resolved through the package manager, which proves that the
 * manifest routes it to the expected landing, and then that landing is run. started collects the
 * intents a finished activity left behind, in start order. screens turns them into a
 * space-separated line of short class names for comparison. Beyond the landing, a test builds the
 * next screen only where it checks what that screen loads.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.syranix.appexpress.screens.BrowsableURLsLanding;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.PostViewActivity;
import com.syranix.appexpress.screens.SplashScreenAppExpress;
import com.syranix.appexpress.screens.SyranixProtocolLanding;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeepLinksTest extends AppTestBase {

	/** The screens the landing for this link started, in order; the landing has finished. */
	private static List<Intent> open(Class<? extends Activity> landing, String link) {
		// The intent carries the browsable category, as links opened from a browser do.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// the system picks the landing through the manifest's intent filters
		assertEquals(landing.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		// The same intent, made explicit, runs the landing. The landing must have finished once
		// setup returns.
		return started(Robolectric.buildActivity(landing, intent.setClass(RuntimeEnvironment.getApplication(), landing))
				.setup().get());
	}

	/** The screens a finished activity started, in order. */
	private static List<Intent> started(Activity activity) {
		assertTrue(activity.isFinishing());
		List<Intent> started = new ArrayList<>();
		// Each call consumes the most recently started intent, so inserting at the front restores
		// the start order.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			started.add(0, next);
		}
		return started;
	}

	private static String screens(List<Intent> intents) {
		StringBuilder sb = new StringBuilder();
		for (Intent i : intents) {
			// The short name is relative to the package, for example '.screens.PostViewActivity',
			// and the replace leaves 'PostViewActivity'.
			sb.append(i.getComponent().getShortClassName().replace(".screens.", "")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void appLinksOpenTheirCollectionOrPost() throws Exception {
		accountCreated();
		List<Intent> started = open(SyranixProtocolLanding.class, "appexpress://?c=10");
		assertEquals("CollectionHomeActivity", screens(started));
		assertEquals("10", started.get(0).getStringExtra("appId"));
		// Building the started screen shows that the link leads to a real load: collection 10
		// becomes active, with its title taken from the backend.
		Robolectric.buildActivity(CollectionHomeActivity.class, started.get(0)).setup();
		waitFor(() -> activeCollection() != null && "10".equals(activeCollection().getId()));
		assertEquals("Daily Stoic Quotes", activeCollection().getTitle());

		started = open(SyranixProtocolLanding.class, "appexpress://open/?c=10&p=101");
		assertEquals("PostViewActivity", screens(started));
		assertEquals("10", started.get(0).getStringExtra("appId"));
		assertEquals("101", started.get(0).getStringExtra("articleId"));
		AppCompatActivity post = Robolectric.buildActivity(PostViewActivity.class, started.get(0)).setup().get();
		// The post screen sets its title once the collection has loaded.
		waitFor(() -> post.getSupportActionBar().getTitle() != null);
		assertEquals("Daily Stoic Quotes", post.getSupportActionBar().getTitle());

		// A scheme written with capitals and the id parameter in place of c also lead to
		// collection 12.
		assertEquals("12", open(SyranixProtocolLanding.class, "AppExpress://?id=12").get(0).getStringExtra("appId"));
		// The syranix scheme is routed to the same landing as appexpress.
		started = open(SyranixProtocolLanding.class, "syranix://open/?c=11&p=111");
		assertEquals("PostViewActivity", screens(started));
		assertEquals("111", started.get(0).getStringExtra("articleId"));
	}

	/** The screens the launcher opens after the splash. */
	private static List<Intent> launch() {
		Activity splash = Robolectric.buildActivity(SplashScreenAppExpress.class, intentFor(SplashScreenAppExpress.class)).setup().get();
		// Four seconds of main-looper time let the splash's posted work run, so it starts its
		// screens and finishes.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return started(splash);
	}

	@Test
	public void fromTheLauncherTheStoredReferralOpensItsCollectionOnce() {
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "ref%3Dmailing%26app%3D12");
		RuntimeEnvironment.getApplication().sendBroadcast(referral);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs_randomquotes", 0);
		assertEquals("12", prefs.getString("app", null));
		// Marking the first run as done makes the launcher take its usual path through My
		// Collections.
		app().setFirstRun(false);

		List<Intent> started = launch();
		// With a collection stored from the referral, the launcher starts the app-link landing
		// above My Collections.
		assertEquals("MyCollectionsViewActivity SyranixProtocolLanding", screens(started));
		started = started(Robolectric.buildActivity(SyranixProtocolLanding.class, started.get(1)).setup().get());
		assertEquals("CollectionHomeActivity", screens(started));
		assertEquals("12", started.get(0).getStringExtra("appId"));
		// Opening the collection clears both stored keys, so the launch below opens only My
		// Collections.
		assertNull(prefs.getString("app", null));
		assertNull(prefs.getString("ref", null));
		assertEquals("MyCollectionsViewActivity", screens(launch()));
	}

	@Test
	public void eachWebLinkOpensItsScreenOnceOverMyCollectionsAndItsParents() {
		String base = "http://collections.example";
		// Each row holds the web path, the expected tail of the screen stack, and an extra to
		// check on the last screen along with its value. Rows with nothing to check have null for
		// the extra and its value.
		String[][] links = {
				{ "/c/10/", "CollectionHomeActivity", "appId", "10" },
				{ "/p/101/", "CollectionHomeActivity PostViewActivity", "articleId", "101" },
				{ "/post/102/a-slug/", "CollectionHomeActivity PostViewActivity", "articleId", "102" },
				{ "/10-daily-stoic/moderation", "CollectionHomeActivity ModerateSuggAppExpress", "appId", "10" },
				{ "/13-poetry/configuration", "CollectionHomeActivity ConfigCollAppExpress", "appId", "13" },
				{ "/postWithChanges/101/502/", "ChangeSuggAppExpress", "suggestionId", "502" },
				{ "/discover/", "DiscoveryViewActivity", null, null },
				{ "/user/2-leo/", "UserProfileActivity", "userName", "leo" },
		};
		for (String[] link : links) {
			List<Intent> started = open(BrowsableURLsLanding.class, base + link[0]);
			String stack = screens(started);
			// The target is the last word of the expected tail, for example 'PostViewActivity' for
			// /p/101/.
			String target = link[1].substring(link[1].lastIndexOf(' ') + 1);
			// My Collections always sits at the bottom of the stack, with the expected parents
			// between it and the target.
			assertTrue(link[0] + ": " + stack, stack.startsWith("MyCollectionsViewActivity ") && stack.endsWith(" " + link[1]));
			// The first and last index are equal only if the target's name occurs once, which
			// shows it was not started twice.
			assertEquals(link[0] + ": " + stack, stack.indexOf(target), stack.lastIndexOf(target));
			if (link[2] != null) {
				assertEquals(link[0], link[3], started.get(started.size() - 1).getStringExtra(link[2]));
			}
		}
		// A path that no row covers, such as /about/, leads to My Collections alone.
		assertEquals("MyCollectionsViewActivity", screens(open(BrowsableURLsLanding.class, base + "/about/")));
	}

	@Test
	public void anAppLinkWithNoCollectionOpensNothing() {
		// Without a collection id, the landing finishes without starting anything, so the line of
		// screens is empty.
		assertEquals("", screens(open(SyranixProtocolLanding.class, "appexpress://open/?p=101")));
		assertEquals("", screens(open(SyranixProtocolLanding.class, "syranix://somewhere")));
	}
}
