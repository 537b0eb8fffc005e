/*
 * Drives the example reader, About, wall and suggestion screens under Robolectric and checks what
 * each one shows, records and starts. The reader tests first call openReader, which builds the
 * reader's collection and starts the reader. It stores the controller, the activity and its pager
 * in fields that pageAt, chooser and the assertions then read. pageAt moves the pager and returns
 * the page on screen, and texts flattens a page's visible text so it can be compared as one
 * string. freshNavigation clears QuotesApp's static navigation state before every test, so a
 * pointer left by one test cannot leak into the next.
 */
package com.syranix.quotes.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syranix.appexpress.AppTestBase;
import com.syranix.appexpress.screens.SyranixProtocolLanding;
import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.screens.utils.ArticleViewPager;
import com.syranix.quotes.shared.sharing.SendGenericShare;
import com.syranix.quotes.shared.utils.Utils;
import com.syranix.quotes.shared.views.AnswerView;
import com.syranix.quotes.shared.views.ImageArticleView;
import com.syranix.quotes.shared.views.TextArticleView;
import com.syranix.quotes.shared.views.YoutubeVideoArticleView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the example subclasses of the shared screens over collection 12 of the backend replacement (video 121,
 * text 122, video 123), followed by the picture post 104 of collection 10 as the app's parser built it, with an
 * answer joined to post 122 the way QuotesApp.loadActiveCollection joins answers to their articles.
 */
public class SharedScreensTest extends AppTestBase {

	/**
	 * Set by openReader; the controller lets a test pause, stop and destroy the reader itself.
	 */
	private ActivityController<SharedScreensExample.Reader> controller;
	private SharedScreensExample.Reader reader;
	private ArticleViewPager pager;

	@Before
	public void freshNavigation() throws Exception {
		// Clearing both static references keeps the active article and last-read pointer of an
		// earlier test in the same JVM from carrying over.
		resetStatic(QuotesApp.class, "mNavigationCollHelper", null);
		resetStatic(QuotesApp.NavigationCollHelper.class, "mInstance", null);
	}

	@Test
	public void readerShowsEachArticleTypeAndRecordsTheLastRead() throws Exception {
		openReader();
		assertEquals("Live Sessions", reader.getSupportActionBar().getTitle());
		Dialog swipeHint = ShadowDialog.getLatestDialog();
		assertTrue("the first visit shows the swipe hint", swipeHint.isShowing());
		// The hint goes with the first visit, so once it is shown the app's first-time flag reads
		// false.
		assertFalse(app().itsFirstTimePostView());
		// Opening on page 0 already records the first video as last read.
		assertEquals(pointer("121"), nav().getLastReadPointer());

		View video = pageAt(0);
		assertTrue(video instanceof YoutubeVideoArticleView);
		// Child 1 holds the thumbnail, which loads in the background, so the test waits for a
		// drawable before clicking child 2, which starts a view intent for the video's YouTube
		// URL.
		ImageView thumbnail = (ImageView) ((ViewGroup) video).getChildAt(1);
		waitFor(() -> thumbnail.getDrawable() != null);
		((ViewGroup) video).getChildAt(2).performClick();
		Intent play = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://www.youtube.com/watch?v=abc123XYZ00", play.getDataString());

		View text = pageAt(1);
		assertTrue(text instanceof TextArticleView);
		// Each visible TextView adds its text and a "|", so this is three shown text views, the
		// last being the flip label that 122 gets from the answer openReader joined to it.
		assertEquals("Music gives a soul to the universe. Sayings|Plato|Flip|", texts(text));
		assertEquals("122", nav().getActiveArticle().getId());
		assertEquals(pointer("122"), nav().getLastReadPointer());

		pageAt(0);
		// Paging back to 121 must leave the pointer on 122, the value built from 122's update time
		// and id.
		assertEquals("going back keeps the oldest post read", pointer("122"), nav().getLastReadPointer());

		assertTrue(pageAt(2) instanceof YoutubeVideoArticleView);
		View picture = pageAt(3);
		assertTrue(picture instanceof ImageArticleView);
		assertEquals("Morning light over the Stoa.|", texts(picture));
		// Post 104 came from collection 10 but was appended last, so reaching page 3 moves the
		// pointer to it.
		assertEquals(pointer("104"), nav().getLastReadPointer());
		// a page laid out before it has a height
		picture.layout(0, 0, picture.getWidth(), 0);
		// A false return means the reader does not consume volume-up, even with a zero-height
		// page.
		assertFalse("volume keys go on to the system", reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		controller.pause();
		// The pointer is written to preferences on pause; 0 is only getLong's default if nothing
		// was written.
		assertEquals(pointer("104"), app().getPreferences().getLong("PREFS_POINTER", 0));
		controller.stop().destroy();
	}

	@Test
	public void endOfCollectionPageReturnsToTheFirstArticle() throws Exception {
		openReader();
		pageAt(3);
		// Page 4, one past the four articles, is the end page; it is no article, so the active
		// article stays 104.
		View end = pageAt(4);
		assertEquals("104", nav().getActiveArticle().getId());
		end.findViewById(R.id.button_end_collection).performClick();
		// Lets any work the click posted to the main thread run before the pager is checked.
		ShadowLooper.idleMainLooper();

		assertEquals(0, pager.getCurrentItem());
		assertEquals("121", nav().getActiveArticle().getId());
		assertEquals("the oldest post read stays recorded", pointer("104"), nav().getLastReadPointer());
	}

	@Test
	public void rebuiltArticleFragmentReplacesItsLayoutAndTakesItAwayWhenRemoved() throws Exception {
		openReader();
		ViewGroup content = (ViewGroup) reader.findViewById(android.R.id.content);
		// Child count of content while the article fragment's layout is attached; if the rebuild
		// added its layout beside the old one, the count would be shown + 1.
		int shown = content.getChildCount();
		FragmentManager fragments = reader.getSupportFragmentManager();
		Fragment article = fragments.findFragmentByTag("article_fragment");
		// Detaching then attaching with commitNow destroys the fragment's view and recreates it at
		// once.
		fragments.beginTransaction().detach(article).commitNow();
		fragments.beginTransaction().attach(article).commitNow();
		ShadowLooper.idleMainLooper();
		assertEquals("the rebuilt layout takes the place of the old one", shown, content.getChildCount());
		// The old pager left with the old layout, so the field is refreshed before pageAt uses it.
		pager = (ArticleViewPager) reader.findViewById(R.id.viewpager);
		assertTrue(pageAt(1) instanceof TextArticleView);

		fragments.beginTransaction().remove(article).commitNow();
		// The count drops by one, so the fragment's layout sat directly in content.
		assertEquals("the removed fragment takes its layout with it", shown - 1, content.getChildCount());
		assertNull(reader.findViewById(R.id.viewpager));
	}

	@Test
	public void answerDialogShowsAnAnswerOfTheArticle() throws Exception {
		openReader();
		// "" means page 0 has no visible TextView at all.
		assertEquals("a post without answers has no flip control", "", texts(pageAt(0)));
		View text = pageAt(1);
		// Exact match on the flip string; unlike texts, findText ignores visibility.
		TextView flip = findText(text, reader.getString(R.string.flip));
		Rect banner = new Rect();
		Rect control = new Rect();
		reader.findViewById(R.id.banner_adview).getGlobalVisibleRect(banner);
		flip.getGlobalVisibleRect(control);
		// Compares on-screen rectangles: if they overlapped, the banner ad would cover the flip
		// control.
		assertFalse("the banner leaves the flip control free", Rect.intersects(banner, control));
		flip.performClick();
		ShadowLooper.idleMainLooper();

		// The answer dialog is a DialogFragment found by its tag, with the AnswerView as its root
		// view.
		DialogFragment bSide = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("fragment_b_side");
		assertTrue(bSide.getDialog().isShowing());
		assertTrue(bSide.getView() instanceof AnswerView);
		assertEquals("Music is the movement of sound to reach the soul.|", texts(bSide.getView()));

		bSide.getView().performClick();
		// Tapping the answer view dismisses the dialog; once the looper idles, the tag lookup
		// gives null.
		ShadowLooper.idleMainLooper();
		assertNull(reader.getSupportFragmentManager().findFragmentByTag("fragment_b_side"));
	}

	@Test
	public void shareChooserOffersInstagramExceptForTextPosts() throws Exception {
		openReader();
		Collection coll = app().getActiveCollection();
		reader.triggerShare(coll.getArticle("122"));
		// The text post 122 gets 7 options and the picture post 104 gets 8, with Instagram at
		// index 3.
		assertEquals(7, chooser().getAdapter().getCount());
		reader.triggerShare(coll.getArticle("104"));
		ListView options = chooser();
		assertEquals(8, options.getAdapter().getCount());
		assertEquals(reader.getString(R.string.share_instagram), options.getAdapter().getItem(3));

		// Position 7 is the last of the 8 options, and it starts SendGenericShare.
		options.performItemClick(null, 7, 7);
		assertEquals(SendGenericShare.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void webScreensLoadTheCollectionsPages() throws Exception {
		// No reader is opened here: the web screens read the active collection, whose id and slug
		// appear in their URLs.
		load("12");
		SharedScreensExample.AboutScreen about = start(SharedScreensExample.AboutScreen.class, intentFor(SharedScreensExample.AboutScreen.class));
		// AboutScreen sets its WebView as the only child of content.
		WebView links = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		// The template's two % marks are filled in order: width 320 first, then language en.
		assertEquals("https://apps.example/webViewany/links.php?width=320&lang=en", shadowOf(links).getLastLoadedUrl());
		shadowOf(app()).checkActivities(true);
		shadowOf(app().getPackageManager()).clearIntentFilterForActivity(new ComponentName(app(), SyranixProtocolLanding.class));
		assertFalse("a link to an app that isn't there is left to the page",
				shadowOf(links).getWebViewClient().shouldOverrideUrlLoading(links, "AppExpress://webViewany/11"));

		SharedScreensExample.Wall wall = start(SharedScreensExample.Wall.class, intentFor(SharedScreensExample.Wall.class));
		WebView wallView = (WebView) wall.findViewById(R.id.socialWallWebview);
		assertEquals("https://webviews.example/12-live-sessions/q/comments.php?ref=android&device=android&width=320&posts=5",
				shadowOf(wallView).getLastLoadedUrl());
		assertEquals(wall.getString(R.string.menu_social_wall_label), wall.getSupportActionBar().getTitle());

		SharedScreensExample.Suggestions form = start(SharedScreensExample.Suggestions.class, intentFor(SharedScreensExample.Suggestions.class));
		WebView formView = (WebView) form.findViewById(R.id.mWebView);
		String formUrl = "https://quotes.example/12-live-sessions/add/?ref=standAloneSug&context=standAlone";
		assertEquals(formUrl, shadowOf(formView).getLastLoadedUrl());
		assertTrue("loading until the page is there", form.findViewById(R.id.mWebView_loading).isShown());
		// onPageFinished is called by hand because no page really loads, and it swaps the loading
		// view for the web view.
		shadowOf(formView).getWebViewClient().onPageFinished(formView, formUrl);
		assertTrue(formView.isShown());
		assertFalse(form.findViewById(R.id.mWebView_loading).isShown());
		// False leaves the mailto link to the WebView rather than handling it in the client.
		assertFalse(shadowOf(formView).getWebViewClient().shouldOverrideUrlLoading(formView, "mailto:team@quotes.example"));

		ViewGroup container = (ViewGroup) form.findViewById(R.id.mWebViewLayout);
		WebChromeClient chrome = shadowOf(formView).getWebChromeClient();
		WebView.WebViewTransport transport = formView.new WebViewTransport();
		// The transport travels in a Message on the main looper, as a WebView sends it; the chrome
		// client puts its popup WebView in the transport and appends it as the container's last
		// child.
		chrome.onCreateWindow(formView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
		assertEquals(transport.getWebView(), container.getChildAt(container.getChildCount() - 1));
		chrome.onCloseWindow(transport.getWebView());
		// onCloseWindow takes the popup out of the container, so indexOfChild gives -1.
		assertEquals("a popup that closes itself leaves the form", -1, container.indexOfChild(transport.getWebView()));
	}

	/** Loads the reader's collection from the backend and opens the reader on it. */
	private void openReader() throws Exception {
		Article picture = load("10").getArticle("104");
		Collection coll = load("12");
		// Post 104 is appended to 12 and pointed back at it, so the reader pages 121, 122, 123 and
		// 104, then an end page.
		coll.getArticles().add(picture);
		picture.setCollection(coll);
		Answer answer = new Answer();
		answer.setArticleId("122");
		answer.setText("Music is the movement of sound to reach the soul.");
		Article text = coll.getArticle("122");
		text.addAnswer(answer);
		// The answer is linked both ways, by article id and by object reference.
		answer.setArticle(text);

		// setup() runs create, start, postCreate, resume and visible, and idling then runs what
		// those steps posted.
		controller = Robolectric.buildActivity(SharedScreensExample.Reader.class, intentFor(SharedScreensExample.Reader.class)).setup();
		reader = controller.get();
		ShadowLooper.idleMainLooper();
		// The pager belongs to the article fragment's layout and is looked up only after idling.
		pager = (ArticleViewPager) reader.findViewById(R.id.viewpager);
		assertNotNull("the reader shows its pager", pager);
	}

	/** The page the pager shows once it is moved to the position. */
	private View pageAt(int position) {
		// Without smooth scrolling the pager jumps at once; after idling, the page shown is the
		// child whose left edge equals scrollX (with pages 320 wide and no margin, position 2 sits
		// at left 640 with scrollX 640).
		pager.setCurrentItem(position, false);
		ShadowLooper.idleMainLooper();
		// A child's index need not match its adapter position, so pages are matched by where they
		// sit.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		fail("no page shown at " + position);
		// Unreachable after fail, which throws; the return only satisfies the compiler.
		return null;
	}

	private ListView chooser() {
		// The most recent dialog is the share chooser that triggerShare opened, and its ListView
		// holds the options.
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	private static QuotesApp.NavigationCollHelper nav() {
		return app().getNavigationCollHelper();
	}

	private static long pointer(String articleId) {
		Article article = app().getActiveCollection().getArticle(articleId);
		// Builds the expected pointer with the same Utils call the app uses, so tests compare
		// values without knowing how they are encoded.
		return Utils.fromTwoStringToALong(article.getUpdateTime(), article.getId());
	}

	/** The texts a page shows, each followed by "|". */
	private static String texts(View view) {
		if (view instanceof TextView) {
			// Hidden TextViews give "", so only what is on screen counts; runs of whitespace,
			// newlines included, become single spaces.
			return view.isShown() ? ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim() + "|" : "";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth-first in child order, so a body, author and flip label give
				// "body|author|Flip|".
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	private static TextView findText(View view, String text) {
		// Depth-first; it returns the first TextView whose whole text equals text, or null if none
		// does.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
