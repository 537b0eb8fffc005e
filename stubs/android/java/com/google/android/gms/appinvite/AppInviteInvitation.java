/*
 * Stand-in for Google Play Services' AppInviteInvitation (not served here). The invite intent is addressed
 * to the Google Play services package, which this phone lacks, so starting it finds no activity; a result
 * intent is read for the ids of sent invitations.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {

	private static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
	private static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
	private static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
	private static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
	private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

	public static String[] getInvitationIds(int resultCode, Intent data) {
		String[] ids = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			ids = data.getStringArrayExtra(EXTRA_INVITATION_IDS);
		}
		return ids != null ? ids : new String[0];
	}

	public static final class IntentBuilder {

		private final Intent mIntent;

		public IntentBuilder(CharSequence title) {
			mIntent = new Intent(ACTION_APP_INVITE).setPackage(PLAY_SERVICES_PACKAGE);
			mIntent.putExtra(EXTRA_TITLE, title);
		}

		public IntentBuilder setMessage(CharSequence message) {
			mIntent.putExtra(EXTRA_MESSAGE, message);
			return this;
		}

		public IntentBuilder setDeepLink(Uri deepLink) {
			mIntent.putExtra(EXTRA_DEEP_LINK, deepLink);
			return this;
		}

		public Intent build() {
			return new Intent(mIntent);
		}
	}
}
