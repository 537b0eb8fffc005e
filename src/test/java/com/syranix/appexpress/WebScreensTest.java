/*
 * Checks the web view screens: the form each posts with the session token, the page shown once
 * loading ends, loading dialogs, blank links, load errors, login for shared text, file choosers,
 * and the sync asked for on leaving. A shadow WebView registered for the whole class keeps the
 * last POST, since Robolectric loads nothing; page events are therefore fired by calling the
 * screen's own WebViewClient and WebChromeClient directly. Results come back through activity
 * results the test delivers and through the page's JavaScript interface.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.screens.ChangeSuggAppExpress;
import com.syranix.appexpress.screens.ConfigCollAppExpress;
import com.syranix.appexpress.screens.InfoAppExpress;
import com.syranix.appexpress.screens.LoginAppExpress;
import com.syranix.appexpress.screens.ModerateSuggAppExpress;
import com.syranix.appexpress.screens.NewCollAppExpress;
import com.syranix.appexpress.screens.SuggestionsFormAppExpress;
import com.syranix.appexpress.screens.UserProfileActivity;
import com.syranix.appexpress.screens.WebViewActivity;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Registers the posting shadow for every WebView created in these tests.
 */
@Config(shadows = WebScreensTest.ShadowPostingWebView.class)
public class WebScreensTest extends AppTestBase {

	/** Robolectric's WebView keeps no POST: this one keeps the last URL and body a screen posted. */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		/**
		 * Both stay null until a screen posts, which the login test relies on.
		 */
		String postedUrl;
		String postedBody;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// Decoded with the platform charset; bodies in these tests are plain ASCII.
			postedBody = new String(postData);
		}
	}

	private static WebView webView(Activity screen) {
		return (WebView) screen.findViewById(R.id.mWebView);
	}

	private static ShadowPostingWebView posted(Activity screen) {
		// Returns the class's registered shadow, which holds what the screen last posted.
		return Shadow.extract(webView(screen));
	}

	@Test
	public void eachScreenPostsItsFormWithTheSessionTokenAndShowsThePageWhenItFinishes() throws Exception {
		accountCreated();
		signIn("facebook", "10001");
		String token = AppExpressApp.getUserSession().getAccessToken();
		int sdk = Build.VERSION.SDK_INT;
		// Each row holds a screen class, the URL it must post to, and the body it must send.
		Object[][] screens = {
				{ ModerateSuggAppExpress.class, "https://webviews.example/webview/moderation.php", "app=10&token=" + token },
				{ ConfigCollAppExpress.class, "https://webviews.example/webview/configuration.php", "app=10&token=" + token + "&versioncode=" + sdk },
				{ ChangeSuggAppExpress.class, "https://webviews.appmaker.example/webview/postWithChanges.php", "quoteId=101&suggestionId=7&token=" + token },
				{ NewCollAppExpress.class, "https://webviews.collections.example/webview/newCollection.php", "token=" + token + "&versioncode=" + sdk },
				{ SuggestionsFormAppExpress.class, "https://webviews.suggestions.example/webview/add.php", "app=10&token=" + token + "&versioncode=" + sdk },
		};
		for (Object[] screen : screens) {
			// Every screen gets the same three extras; each sends only the ones it uses, so the
			// moderation form sends app=10 while the change form sends quoteId=101 and
			// suggestionId=7.
			Intent intent = intentFor((Class<?>) screen[0]).putExtra("appId", "10").putExtra("postId", "101").putExtra("suggestionId", "7");
			Activity web = start(((Class<?>) screen[0]).asSubclass(Activity.class), intent);
			assertEquals(screen[1], posted(web).postedUrl);
			assertEquals(screen[2], posted(web).postedBody);
			// The web view stays hidden behind the loading view until the page finishes.
			assertFalse(webView(web).isShown());
			// Robolectric loads no page, so the screen's own client is told the page finished.
			shadowOf(webView(web)).getWebViewClient().onPageFinished(webView(web), (String) screen[1]);
			assertTrue(webView(web).isShown());
			assertFalse(web.findViewById(R.id.mWebView_loading).isShown());
		}
		Activity odd = start(ConfigCollAppExpress.class, intentFor(ConfigCollAppExpress.class).putExtra("appId", "a+b&c=d"));
		// The app id is URL-encoded in the body: "a+b&c=d" is sent as a%2Bb%26c%3Dd.
		assertEquals("app=a%2Bb%26c%3Dd&token=" + token + "&versioncode=" + sdk, posted(odd).postedBody);

		Activity info = start(InfoAppExpress.class, intentFor(InfoAppExpress.class).putExtra("appId", "10").putExtra("appTitle", "Daily Stoic Quotes"));
		// The info screen builds its web view in code, as the content view's second child, and
		// loads its page by GET with ref and app in the query.
		WebView infoPage = (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(1);
		assertEquals("http://webviews.example/webview/info.php?ref=Android&app=10", shadowOf(infoPage).getLastLoadedUrl());
	}

	@Test
	public void comingBackToTheInfoPageWhileItLoadsLeavesOneLoadingDialog() throws Exception {
		ActivityController<InfoAppExpress> info = Robolectric.buildActivity(InfoAppExpress.class,
				intentFor(InfoAppExpress.class).putExtra("appId", "10").putExtra("appTitle", "Daily Stoic Quotes")).setup();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Going away and coming back while loading dismisses the first dialog and shows a second.
		info.pause().stop().restart().resume();
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		WebView infoPage = (WebView) ((ViewGroup) info.get().findViewById(android.R.id.content)).getChildAt(1);
		shadowOf(infoPage).getWebViewClient().onPageFinished(infoPage, shadowOf(infoPage).getLastLoadedUrl());
		// Finishing the page dismisses the second dialog too, so none is left showing.
		assertFalse(second.isShowing());
	}

	@Test
	public void aBlankLinkLeavesTheWebViewForTheMatchingScreenOrTheBrowser() throws Exception {
		accountCreated();
		signIn("facebook", "10001");
		WebViewActivity config = start(ConfigCollAppExpress.class, intentFor(ConfigCollAppExpress.class).putExtra("appId", "10"));
		WebView page = webView(config);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A blank link to the screen's own page stays in the web view and starts nothing.
		assertFalse(client.shouldOverrideUrlLoading(page, "https://webviews.example/webview/configuration.php?blank=true"));
		assertNull(shadowOf(config).getNextStartedActivity());

		// A blank user link opens the profile screen with the number before the dash as userId,
		// and the web screen finishes.
		assertTrue(client.shouldOverrideUrlLoading(page, "https://collections.example/user/3-quotebot/?blank=true"));
		Intent profile = shadowOf(config).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("userId"));
		assertTrue(config.isFinishing());
		// Any other blank link goes to the browser with blank=true stripped and x=1 kept.
		assertTrue(client.shouldOverrideUrlLoading(page, "https://webviews.example/webview/help.php?blank=true&x=1"));
		Intent browser = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://webviews.example/webview/help.php?x=1", browser.getDataString());
	}

	@Test
	public void aPageLoadErrorShowsConnectingFailedInThePage() throws Exception {
		accountCreated();
		Activity newColl = start(NewCollAppExpress.class, intentFor(NewCollAppExpress.class));
		WebView page = webView(newColl);
		// The new collection page reports the failure inside the web view, which stays shown.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", posted(newColl).postedUrl);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(newColl.getString(R.string.connecting_failed)));
		assertTrue(page.isShown());

		Activity change = start(ChangeSuggAppExpress.class, intentFor(ChangeSuggAppExpress.class).putExtra("postId", "101").putExtra("suggestionId", "7"));
		WebView changePage = webView(change);
		// The change suggestion screen instead hides the web view and shows the error description
		// in an alert.
		shadowOf(changePage).getWebViewClient().onReceivedError(changePage, -2, "net::ERR_NAME_NOT_RESOLVED", "https://webviews.appmaker.example/webview/postWithChanges.php");
		assertFalse(changePage.isShown());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aSharedTextAsksASignedOutUserToLogInThenReachesThePage() throws Exception {
		accountCreated();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Carpe diem.")
				.setClassName(RuntimeEnvironment.getApplication(), SuggestionsFormAppExpress.class.getName());
		// A plain-text share sent straight to the suggestion form while signed out.
		SuggestionsFormAppExpress form = start(SuggestionsFormAppExpress.class, share);
		ShadowActivity.IntentForResult login = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(LoginAppExpress.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(form.getString(R.string.toast_msg_login_suggestion), ShadowToast.getTextOfLatestToast());
		// Nothing is posted until the user has logged in.
		assertNull(posted(form).postedUrl);

		signIn("twitter", "20002");
		// Returning OK from login makes the form post, now with the new token and no app
		// parameter, as the share carried no app id.
		shadowOf(form).receiveResult(login.intent, Activity.RESULT_OK, null);
		waitFor(() -> posted(form).postedUrl != null);
		assertEquals("token=" + AppExpressApp.getUserSession().getAccessToken() + "&versioncode=" + Build.VERSION.SDK_INT, posted(form).postedBody);
		WebViewActivity.AppExpressJSInterface js = (WebViewActivity.AppExpressJSInterface) shadowOf(webView(form)).getJavascriptInterface("AppExpressJSInterface");
		// The shared text reaches the page as JSON through the JavaScript interface.
		assertEquals("{\"postText\":\"Carpe diem.\"}", js.getAdditionalData());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFileChoosersHandThePickedImageOrACancelToThePage() throws Exception {
		accountCreated();
		WebViewActivity web = start(NewCollAppExpress.class, intentFor(NewCollAppExpress.class));
		File photo = new File(web.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40x20 JPEG tagged below as rotated 90 degrees.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Intent picked = new Intent().setData(Uri.fromFile(photo));

		((WebViewActivity.AppExpressJSInterface) shadowOf(webView(web)).getJavascriptInterface("AppExpressJSInterface")).openFileChooser();
		ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		String call = shadowOf(webView(web)).getLastLoadedUrl();
		String prefix = "javascript:ChooseImgResult(";
		assertTrue(call.startsWith(prefix));
		// The call's argument is a JSON array; removing the prefix and the closing bracket leaves
		// it, and the first element's Base64 field holds the image sent.
		byte[] jpeg = Base64.decode(new JsonParser().parse(call.substring(prefix.length(), call.length() - 1))
				.getAsJsonArray().get(0).getAsJsonObject().get("Base64").getAsString(), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// 40x20 halves to 20x10, and the 90 degree turn makes it 10x20.
		assertEquals("halved, then turned upright by its EXIF", "10x20", sent.getWidth() + "x" + sent.getHeight());

		Uri[][] chosen = new Uri[1][];
		// The page's own file chooser path opens a chooser intent and hands the picked URI to the
		// callback.
		shadowOf(webView(web)).getWebChromeClient().onShowFileChooser(webView(web), files -> chosen[0] = files, null);
		ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
		assertEquals(picked.getData(), chosen[0][0]);

		boolean[] answered = new boolean[1];
		shadowOf(webView(web)).getWebChromeClient().onShowFileChooser(webView(web), files -> { answered[0] = true; chosen[0] = files; }, null);
		// Cancelling must still answer the page, with null.
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue("a cancelled chooser answers the page", answered[0]);
		assertNull(chosen[0]);
	}

	@Test
	public void leavingTheNewCollectionPageAsksForASync() throws Exception {
		accountCreated();
		// A nonzero last sync time, so the reset on leaving can be seen.
		app().setPrefSyncLastTime(1717400000L);
		ActivityController<NewCollAppExpress> newColl = Robolectric.buildActivity(NewCollAppExpress.class, intentFor(NewCollAppExpress.class)).setup();
		Account account = new Account("AppExpress", "com.syranix.appexpress.account");
		// Passing true creates the sync status for the account and authority, so the count can be
		// read before any request.
		int before = ShadowContentResolver.getStatus(account, "com.syranix.appexpress", true).syncRequests;
		newColl.pause().stop();
		assertEquals(0L, app().getPrefSyncLastTime());
		// Leaving the page clears the last sync time and asks for one sync.
		assertEquals(before + 1, ShadowContentResolver.getStatus(account, "com.syranix.appexpress").syncRequests);
	}
}
