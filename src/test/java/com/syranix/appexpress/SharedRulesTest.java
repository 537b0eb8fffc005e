/*
 * Checks rules of shared model and utility classes: sync state parsing and which states are
 * enabled, the one-time "came from background" flag, dropping a query parameter from a URL,
 * finding a collection's post from a stored pointer, and the threads a UserTask runs on. Each test
 * builds its own inputs and reads the result straight back; the last test also needs the main
 * looper running, as it waits for results delivered there.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.SyncStates;
import com.syranix.quotes.shared.utils.UserTask;
import com.syranix.quotes.shared.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules of the shared classes that the jobs rest on. */
public class SharedRulesTest extends AppTestBase {

	@Test
	public void storedSyncStatesReadBackAndOnlyUsableOnesAreEnabled() {
		for (SyncStates state : SyncStates.values()) {
			// Each constant's string form must parse back to the same constant, so stored states
			// survive a round trip.
			assertSame(state, SyncStates.valueFrom(state.toString()));
		}
		// rows inserted without a state, and rows the old upgrades marked for download, still have to be downloaded
		assertSame(SyncStates.incomplete, SyncStates.valueFrom(null));
		assertSame(SyncStates.incomplete, SyncStates.valueFrom("to_download"));
		// Synced and pending posts are enabled; incomplete and pending-delete ones are not.
		assertTrue(SyncStates.synced.isEnable());
		assertTrue(SyncStates.pending.isEnable());
		assertFalse(SyncStates.incomplete.isEnable());
		assertFalse(SyncStates.pendingDelete.isEnable());
	}

	@Test
	public void theAppComesFromTheBackgroundOnlyWhenNoneOfItsScreensIsInFront() {
		// A process record for this app's own package and pid, which the shadowed ActivityManager
		// then reports as the single running process.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		app().checkIfAppIsGoingToBackground(app());
		// With the process at foreground importance, the check must not set the flag.
		assertFalse("another screen of the app is in front", app().AppCameFromBackground());

		// The same record given to the shadow is changed in place, so the next check sees the
		// cached importance without a new process list.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		app().checkIfAppIsGoingToBackground(app());
		// Reading the flag consumes it: the first read is true and the next is false.
		assertTrue(app().AppCameFromBackground());
		assertFalse("told once", app().AppCameFromBackground());
	}

	@Test
	public void removeParameterDropsOnlyThatParameter() {
		// Cases: a sole parameter goes with its '?'; a middle one goes with one '&' and the
		// fragment stays; the same name with another value stays; the same text in the path, not
		// the query, stays.
		assertEquals("http://h.example/s", Utils.removeParameter("http://h.example/s?blank=true", "blank=true"));
		assertEquals("http://h.example/s?a=1&b=2#top", Utils.removeParameter("http://h.example/s?a=1&blank=true&b=2#top", "blank=true"));
		assertEquals("http://h.example/s?blank=false", Utils.removeParameter("http://h.example/s?blank=false", "blank=true"));
		assertEquals("http://h.example/blank=true", Utils.removeParameter("http://h.example/blank=true", "blank=true"));
	}

	@Test
	public void aPointerFindsItsArticleOrTheNextOlderOne() {
		// newest first, as collections hold their posts; two posts share an update time
		Collection collection = new Collection();
		List<Article> articles = new ArrayList<>();
		// Posts as (update time, id): (1717300000,7), (1717200000,9), (1717200000,5),
		// (1717100000,3).
		articles.add(article("1717300000", "7"));
		articles.add(article("1717200000", "9"));
		articles.add(article("1717200000", "5"));
		articles.add(article("1717100000", "3"));
		collection.setArticles(articles);

		// An exact match returns its own index.
		assertEquals(2, collection.getArticlePointedPosition(Utils.fromTwoStringToALong("1717200000", "5")));
		// Id 6 falls between ids 9 and 5 at the same time, so the next older post, at index 2, is
		// returned; ordering is by time, then id.
		assertEquals(2, collection.getArticlePointedPosition(Utils.fromTwoStringToALong("1717200000", "6")));
		// A time between the first two posts gives index 1, the next older one.
		assertEquals(1, collection.getArticlePointedPosition(Utils.fromTwoStringToALong("1717250000", "1")));
		// A pointer older than every post gives the last index, 3, not one past the end.
		assertEquals(3, collection.getArticlePointedPosition(Utils.fromTwoStringToALong("1717000000", "8")));
		assertEquals("never read", 0, collection.getArticlePointedPosition(0));
	}

	@Test
	public void userTasksWorkOffTheMainThreadAndAnswerOnItFromAnyCaller() throws Exception {
		final Thread main = Looper.getMainLooper().getThread();
		// Slot 0 gets the thread that ran doInBackground, slot 1 the thread that ran
		// onPostExecute.
		final Thread[] fromMain = new Thread[2];
		probe(fromMain).execute();
		// Slot 1 is set last, so once it's filled both slots are ready.
		waitFor(() -> fromMain[1] != null);
		assertNotSame(main, fromMain[0]);
		assertSame(main, fromMain[1]);

		// a task started inside another task's work, as subscribing starts the server notice
		final Thread[] fromWorker = new Thread[2];
		// Executed from a plain thread with no looper, yet the result must still arrive on the
		// main thread.
		Thread worker = new Thread(() -> probe(fromWorker).execute());
		worker.start();
		// Joining makes sure execute has been called before the wait starts.
		worker.join();
		waitFor(() -> fromWorker[1] != null);
		assertNotSame(main, fromWorker[0]);
		assertSame(main, fromWorker[1]);
	}

	/** A task that notes the thread of its work and of its result. */
	private static UserTask<Void, Void, Thread> probe(final Thread[] threads) {
		// Hands the worker's thread over as the result, so onPostExecute can record both threads
		// for comparison.
		return new UserTask<Void, Void, Thread>() {
			@Override
			public Thread doInBackground(Void... nothing) {
				return Thread.currentThread();
			}

			@Override
			public void onPostExecute(Thread worker) {
				threads[0] = worker;
				threads[1] = Thread.currentThread();
			}
		};
	}

	/**
	 * Sets only the update time and id, the two values each pointer in these tests is built from.
	 */
	private static Article article(String updateTime, String id) {
		Article article = new Article();
		article.setUpdateTime(updateTime);
		article.setId(id);
		return article;
	}
}
