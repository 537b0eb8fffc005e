/*
 * Maps an incoming Uri to an Intent for one of the app's screens. getRedirectIntentForURL tries a
 * fixed list of matchers in order and returns the first non-null Intent. Each matcher checks the
 * URL with evalMatch, then processURL takes ids from the path and puts them in the Intent as
 * string extras. Regex matchers test the whole path with matches(), so the path must fit exactly,
 * trailing slash included.
 */
package com.syranix.appexpress.model;

import android.content.Intent;
import android.net.Uri;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.screens.ChangeSuggAppExpress;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.ConfigCollAppExpress;
import com.syranix.appexpress.screens.DiscoveryViewActivity;
import com.syranix.appexpress.screens.ModerateSuggAppExpress;
import com.syranix.appexpress.screens.PostViewActivity;
import com.syranix.appexpress.screens.UserProfileActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowsableURLsHandler {

	/**
	 * Shared instance built on the first getInstance call; the method is synchronized so
	 * concurrent first calls through it build just one.
	 */
	private static BrowsableURLsHandler instance;
	
	public synchronized static BrowsableURLsHandler getInstance() {
		if(instance == null) {
			instance = new BrowsableURLsHandler();
		}
		return instance;
	}
	
	private URLMatcher[] matchers;
	
	public BrowsableURLsHandler() {
		// Matchers are tried first to last and the first to produce an Intent wins, so a matcher
		// placed earlier takes precedence.
		matchers = new URLMatcher[] { new CollectionURLMatcher(), new PostURLMatcher(),
				 new ModerationURLMatcher(), new CollectionConfigURLMatcher(),
				 new PostWithChangesURLMatcher(), new DiscoverURLMatcher(),
				 new UserURLMatcher() };
	}
	
	/**
	 * Returns null when no matcher yields an Intent, e.g. for /about/.
	 */
	public Intent getRedirectIntentForURL(Uri incomingURL) {
		Intent theIntent = null;
		for(URLMatcher matcher : matchers) {
			theIntent = matcher.getIntent(incomingURL);
			if(theIntent != null) {
				break;
			}
		}
		return theIntent;
	}
	
	/**
	 * Base matcher that matches nothing; subclasses override evalMatch and processURL, and
	 * getIntent calls processURL only after evalMatch returns true.
	 */
	class URLMatcher {
		public Intent getIntent(Uri incomingURL) {
			
			return evalMatch(incomingURL) ? processURL(incomingURL) : null;
		}
		
		public boolean evalMatch(Uri incomingURL) {
			return false;
		}
		protected Intent processURL(Uri incomingURL) {
			return null;
		}
		
		/**
		 * Takes the text before the first dash as an id: "15-funny-quotes" gives "15", while null
		 * or text with no dash gives null.
		 */
		protected String getIdFromSeoFriendlyPart(String stringWithSeoText) {
			return (stringWithSeoText == null || stringWithSeoText.indexOf("-") == -1) ?
					null : stringWithSeoText .substring(0, stringWithSeoText.indexOf("-"));
		}
	}
	
	class CollectionURLMatcher extends URLMatcher {
		Matcher matcher;
		Pattern pattern;
		
		private void initPattern() {
			if(pattern == null) {
				// Matches exactly a path like /c/123/, capturing 123 as the collection id; /c/123
				// or /c/123/extra do not match.
				pattern = Pattern.compile("^/c/(\\d+)/", Pattern.CASE_INSENSITIVE);
			}
		}
		public boolean evalMatch(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			return matcher.matches();
		}
		
		protected Intent processURL(Uri incomingURL) {
			initPattern();
			// processURL re-runs the match itself, so it returns null for a non-matching path even
			// if evalMatch was not called.
			matcher = pattern.matcher(incomingURL.getPath());
			Intent intent = null;
			if(matcher.matches()) {
				String collectionId = matcher.group(1);
				intent = new Intent(AppExpressApp.getInstance().getApplicationContext(), CollectionHomeActivity.class);
				intent.putExtra("appId", collectionId);
			}
			return intent;
		}
	}
	
	class DiscoverURLMatcher extends URLMatcher {
		Matcher matcher;
		Pattern pattern;
		
		private void initPattern() {
			if(pattern == null) {
				// Only the exact path /discover/, in any letter case, matches; no ids are passed
				// on.
				pattern = Pattern.compile("^/discover/", Pattern.CASE_INSENSITIVE);
			}
		}
		public boolean evalMatch(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			return matcher.matches();
		}
		
		protected Intent processURL(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			Intent intent = null;
			if(matcher.matches()) {
				intent = new Intent(AppExpressApp.getInstance().getApplicationContext(), DiscoveryViewActivity.class);
			}
			return intent;
		}
	}
	
	class PostURLMatcher extends URLMatcher {
		Matcher matcher;
		Pattern pattern;
		
		private void initPattern() {
			if(pattern == null) {
				// Accepts /p/ or /post/, digits, any text and a closing slash: /post/42-my-title/
				// gives 42 in group 2, since group 1 holds the prefix.
				pattern = Pattern.compile("^/(p|post)/(\\d+).*/", Pattern.CASE_INSENSITIVE);
			}
		}
		
		public boolean evalMatch(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			return matcher.matches();
		}
		
		protected Intent processURL(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			Intent intent = null;
			if(matcher.matches()) {
				String postId = matcher.group(2);
				intent = new Intent(AppExpressApp.getInstance().getApplicationContext(), PostViewActivity.class);
				// These are the same three extras EventTypes.getExtras sets for COMMENT_NEW, which
				// also opens PostViewActivity.
				intent.putExtra("articleId", postId);
				intent.putExtra("showArticleView", "YES");
				intent.putExtra("shouldAutoupdateCollection", "YES");
			}
			return intent;
		}
	}
	
	class ModerationURLMatcher extends URLMatcher {
		public boolean evalMatch(Uri incomingURL) {
			// Tests path segments instead of a regex: a second segment of moderation matches, e.g.
			// /15-funny-quotes/moderation gives appId 15.
			List<String> urlParts = incomingURL.getPathSegments();
			return (urlParts != null && urlParts.size() >= 2 && "moderation".equalsIgnoreCase(urlParts.get(1)));
		}
		
		protected Intent processURL(Uri incomingURL) {
			List<String> urlParts = incomingURL.getPathSegments();
			Intent theIntent = new Intent(AppExpressApp.getInstance().getApplicationContext(), ModerateSuggAppExpress.class);
			// If the first segment has no dash the appId extra is null.
			theIntent.putExtra("appId", getIdFromSeoFriendlyPart(urlParts.get(0)));
			return theIntent;
		}
	}
	
	class CollectionConfigURLMatcher extends URLMatcher {
		public boolean evalMatch(Uri incomingURL) {
			List<String> urlParts = incomingURL.getPathSegments();
			// Same test for a second segment of configuration, e.g. /8-my-coll/configuration gives
			// appId 8; later segments are ignored.
			return (urlParts != null && urlParts.size() >= 2 && "configuration".equalsIgnoreCase(urlParts.get(1)));
		}
		
		protected Intent processURL(Uri incomingURL) {
			List<String> urlParts = incomingURL.getPathSegments();
			Intent theIntent = new Intent(AppExpressApp.getInstance().getApplicationContext(), ConfigCollAppExpress.class);
			theIntent.putExtra("appId", getIdFromSeoFriendlyPart(urlParts.get(0)));
			return theIntent;
		}
	}
	
	class PostWithChangesURLMatcher extends URLMatcher {
		Matcher matcher;
		Pattern pattern;
		
		private void initPattern() {
			if(pattern == null) {
				// Needs two numeric segments and a closing slash: /postWithChanges/42/7/ gives
				// post id 42 and suggestion id 7.
				pattern = Pattern.compile("^/postWithChanges/(\\d+)/(\\d+)/", Pattern.CASE_INSENSITIVE);
			}
		}
		public boolean evalMatch(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			return matcher.matches();
		}
		
		protected Intent processURL(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			Intent intent = null;
			if(matcher.matches()) {
				String postId = matcher.group(1);
				String suggestionId = matcher.group(2);
				intent = new Intent(AppExpressApp.getInstance().getApplicationContext(), ChangeSuggAppExpress.class);
				// Key names match those EventTypes.getExtras uses for SUGGESTION_ACCEPTED_CHANGED,
				// which also targets ChangeSuggAppExpress.
				intent.putExtra("postId", postId);
				intent.putExtra("suggestionId", suggestionId);
			}
			return intent;
		}
	}
	
	class UserURLMatcher extends URLMatcher {
		Matcher matcher;
		Pattern pattern;
		
		private void initPattern() {
			if(pattern == null) {
				// The id is the digits before the first dash and the nick is everything after it
				// up to the final slash: /user/7-ana/ gives 7 and ana.
				pattern = Pattern.compile("^/user/(\\d+)-(.*)/", Pattern.CASE_INSENSITIVE);
			}
		}
		public boolean evalMatch(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			return matcher.matches();
		}
		
		protected Intent processURL(Uri incomingURL) {
			initPattern();
			matcher = pattern.matcher(incomingURL.getPath());
			Intent intent = null;
			if(matcher.matches()) {
				String userId = matcher.group(1);
				String userNick = matcher.group(2);
				intent = new Intent(AppExpressApp.getInstance().getApplicationContext(), UserProfileActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", userNick);
			}
			return intent;
		}
	}

}
