/*
 * Example of an app built on the shared screens (com.syranix.quotes.shared.screens): each screen is a
 * small subclass that names its Application and the few members the library leaves to the app. The
 * reader shows the app's active collection, so the app loads it (AppExpressApp.loadActiveCollection)
 * before starting the reader. An app declares these screens in its manifest with an action-bar theme; under
 * Robolectric they start undeclared, with the application's theme (AppTheme has an action bar).
 */
package com.syranix.quotes.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.analytics.Tracker;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.sharing.FacebookAppExpressActivity;
import com.syranix.quotes.shared.screens.About;
import com.syranix.quotes.shared.screens.RandomQuotes;
import com.syranix.quotes.shared.screens.SocialWall;
import com.syranix.quotes.shared.screens.SuggestionsForm;

public class SharedScreensExample {

	/** The quote reader: pages through the active collection's articles. */
	public static class Reader extends RandomQuotes {
		@Override
		protected void setApplicationClass() {
			mQuotesApp = AppExpressApp.getInstance();
		}

		@Override
		protected Class<? extends Activity> getFacebookImplementClass() {
			return FacebookAppExpressActivity.class;
		}

		@Override
		protected Tracker getTracker() {
			return mQuotesApp.getTrackerHelper().getTracker();
		}
	}

	/** About: a links page sized to the screen (width, then language, fill the template). */
	public static class AboutScreen extends About {
		public static final String LINKS_URL = "https://apps.example/webViewany/links.php?width=%&lang=%";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			webViewLinksApps = new WebView(this);
			setContentView(webViewLinksApps, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (savedInstanceState == null) {
				urlWebView = LINKS_URL;
			}
			armarWebView();
		}

		@Override
		protected void setApplicationClass() {
			mQuotesApp = AppExpressApp.getInstance();
		}
	}

	/** The collection's comments wall. */
	public static class Wall extends SocialWall {
		@Override
		protected void setApplicationClass() {
			mQuotesApp = AppExpressApp.getInstance();
		}
	}

	/** The suggestion form of the collection. */
	public static class Suggestions extends SuggestionsForm {
		@Override
		protected void setApplicationClass() {
			mQuotesApp = AppExpressApp.getInstance();
		}
	}
}
