/*
 * Robolectric tests of sharing: posts sent to each share target, the About screen's version and
 * support mail, and a collection's invite buttons. Helpers open a collection's home, tap the share
 * button of its newest post and then a row of the chooser dialog, and return what the screen
 * started; `through` runs an app screen started that way and returns what that screen started
 * next, so chooser and wrapper intents can be unwrapped. Image sharing needs the picture in
 * Fresco's disk cache and the external storage permission, both of which the test supplies itself.
 * Target apps count as installed once they are added to the shadow package manager.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.syranix.appexpress.screens.AboutAppExpress;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.CollectionInviteActivity;
import com.syranix.appexpress.sharing.FacebookAppExpressActivity;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.FacebookShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.stream.Collectors;

public class ShareTest extends AppTestBase {

	/**
	 * The text of post 101, used to build each expected share text.
	 */
	private static final String TEXT_101 = "We suffer more often in imagination than in reality.";

	/** A collection's home, with its posts listed. */
	private static Activity home(String appId) throws Exception {
		accountCreated();
		Activity home = start(CollectionHomeActivity.class, intentFor(CollectionHomeActivity.class).putExtra("appId", appId));
		// More than two items means the posts are listed and the newest post's row exists.
		waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 2);
		return home;
	}

	/** Taps the share button of the collection's newest post, then the chooser's row; returns what the screen started. */
	private static Intent share(Activity home, int row) throws Exception {
		// Position 1 is the newest post, after whatever row sits at position 0.
		LoginProfileTest.laidOut(home).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		waitFor(() -> true);
		// Null here means the chosen row started no screen at all.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Runs a sharing screen of the app started with the intent, and returns what it started. */
	private static Intent through(Intent screen) throws Exception {
		// The class is taken from the intent's component so that any of the app's screens can be
		// run; setup takes it through create, start and resume, where these screens start their
		// next one.
		Activity sharing = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
		return shadowOf(sharing).getNextStartedActivity();
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// A package in the shadow package manager is what makes the app treat that target as
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void aTextPostGoesToEachTargetAsTheCodeBuildsIt() throws Exception {
		// Android grants the manifest's INTERNET at install, which Facebook's share dialog checks
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Activity post = home("10");
		// The full share text: the post's text, a blank line, the collection's title and the
		// post's link.
		String message = TEXT_101 + "\n\nDaily Stoic Quotes\nhttp://quotes.example/p/101/";

		// The tweet carries only the text and the collection's hashtag, encoded into the intent's
		// query.
		Intent tweet = through(share(post, 1));
		assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode(TEXT_101 + " #stoic"), tweet.getDataString());

		// With no WhatsApp package installed, the screen shows a toast and starts nothing.
		assertNull(share(post, 2));
		assertEquals("Whatsapp is not installed on this device", ShadowToast.getTextOfLatestToast());

		// The mail row goes through an app screen that starts a chooser, and the mail intent is
		// the one wrapped inside it.
		Intent mail = through(share(post, 3)).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/octet-stream", mail.getType());
		assertEquals("Daily Stoic Quotes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));

		// SMS is started directly, without a screen in between, and its body has the link but no
		// collection title.
		Intent sms = share(post, 4);
		assertEquals("sms:", sms.getDataString());
		assertEquals(TEXT_101 + "\n\nhttp://quotes.example/p/101/", sms.getStringExtra("sms_body"));

		Intent generic = through(share(post, 6)).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", generic.getType());
		assertEquals(message, generic.getStringExtra(Intent.EXTRA_TEXT));

		assertNull(share(post, 0));
		// The Facebook screen is started after the tap has been handled, so the test waits for it
		// to appear.
		waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
		Intent facebook = shadowOf(post).getNextStartedActivity();
		assertEquals(FacebookAppExpressActivity.class.getName(), facebook.getComponent().getClassName());
		// The share data reaches the Facebook screen through a static holder instead of the
		// intent, so it is read from there.
		assertEquals(TEXT_101, ((FacebookShare) Communicator.getObjeto()).getFcShQuote());
		// The app's Facebook screen hands over to the SDK's own activity.
		assertEquals(com.facebook.FacebookActivity.class.getName(), through(facebook).getComponent().getClassName());
	}

	@Test
	public void anImagePostGoesWithItsCachedPictureToTheInstalledApps() throws Exception {
		Activity post = home("11");
		// Fresco caches a shown picture through native memory that the JVM lacks: the host puts it in its disk cache
		String thumb = server.getBaseUrl() + "/img/post111_320x240.png";
		byte[] picture;
		try (InputStream in = new URL(thumb).openStream()) {
			picture = in.readAllBytes();
		}
		ImagePipelineFactory.getInstance().getMainDiskStorageCache()
				.insert(DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(thumb)), out -> out.write(picture));
		install("com.whatsapp");
		install("com.instagram.android");

		// On an image post, row 6 saves the picture, which first asks for storage permission.
		share(post, 6);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, shadowOf(post).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The test grants the permission and delivers the result itself with request code 5.
		post.onRequestPermissionsResult(5, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		waitFor(() -> post.getString(R.string.save_img_gallery_confirm).equals(ShadowToast.getTextOfLatestToast()));
		// The picture is saved under Pictures/QuotesPhotos, named after the article id.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QuotesPhotos/Article_111.jpg").length() > 0);

		Intent whatsapp = share(post, 2);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals("image/*", whatsapp.getType());
		Uri shared = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image goes out as a content URI of the app's file provider, not as a file path.
		assertEquals("com.syranix.appexpress.fileprovider", shared.getAuthority());

		Intent instagram = share(post, 3);
		assertEquals("com.instagram.android", instagram.getPackage());
		// Instagram gets the same URI, so both shares use the one saved file.
		assertEquals(shared, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aboutShowsTheVersionAndItsSupportRowMailsTheLocalRecipientWithTheDeviceBlock() throws Exception {
		accountCreated();
		// The block the app appends to the support mail, built here from the same Build fields so
		// the test holds on any device configuration.
		String device = "\n\n App Version: AppExpress version 1.0\n OS API Level: " + Build.VERSION.SDK_INT + "\n Device: " + Build.DEVICE
				+ "\n Model: " + Build.MODEL + " (" + Build.PRODUCT + ")  " + Build.MANUFACTURER;
		// Each language gets its own support recipient, taken from the resources that the
		// qualifier selects.
		for (String[] language : new String[][] { { "en", "support@appmaker.example" }, { "es", "soporte@appmaker.example" } }) {
			RuntimeEnvironment.setQualifiers(language[0]);
			Activity about = start(AboutAppExpress.class, intentFor(AboutAppExpress.class));
			assertEquals("AppExpress version 1.0", ((TextView) about.findViewById(R.id.version_number_text)).getText().toString());
			about.findViewById(R.id.contact_support_line).performClick();
			// The support row starts a chooser screen; the mail intent is wrapped inside what that
			// screen starts.
			Intent mail = through(shadowOf(about).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_INTENT);
			assertArrayEquals(new String[] { language[1] }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(about.getString(R.string.support_body) + device, mail.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void aCollectionsInviteButtonsGoToFacebookWhatsappAndGoogle() throws Exception {
		accountCreated();
		CollectionInviteActivity invite = start(CollectionInviteActivity.class, intentFor(CollectionInviteActivity.class).putExtra("appId", "10"));
		ViewGroup buttons = (ViewGroup) invite.findViewById(R.id.main_container);
		// The buttons are shown only once the collection has loaded, which also sets the title
		// checked below.
		waitFor(buttons::isShown);
		assertEquals("Invite your friends to Daily Stoic Quotes", invite.getSupportActionBar().getTitle());

		buttons.getChildAt(0).performClick();
		assertEquals(invite.getString(R.string.collection_invites_invite_via_facebook_not_available), ShadowToast.getTextOfLatestToast());

		buttons.getChildAt(1).performClick();
		assertEquals("Whatsapp is not installed on this device", ShadowToast.getTextOfLatestToast());
		install("com.whatsapp");
		buttons.getChildAt(1).performClick();
		Intent whatsapp = shadowOf(invite).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsapp.getPackage());
		// The invite text ends with the collection's link, tagged with the channel it was sent
		// through.
		assertEquals("Join the collection Daily Stoic Quotes: http://collections.example/c/10/?ref=Whatsapp", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

		// Each pass taps the Google invite button and answers it with one of the two results, so
		// the success and the failure paths both run.
		for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			buttons.getChildAt(2).performClick();
			ShadowActivity.IntentForResult google = shadowOf(invite).getNextStartedActivityForResult();
			assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", google.intent.getAction());
			shadowOf(invite).receiveResult(google.intent, result, new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] { "i1" }));
		}
		// Both results are logged under the Tracker tag and joined here into one text to search.
		String hits = ShadowLog.getLogsForTag("Tracker").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
		assertTrue(hits.contains("Success AppInvGoogle"));
		assertTrue(hits.contains("Error AppInvGoogle"));
		// The last pass was cancelled, so the final toast is the send-failed message.
		assertEquals(invite.getString(R.string.collection_invites_invite_via_google_send_failed), ShadowToast.getTextOfLatestToast());
	}
}
