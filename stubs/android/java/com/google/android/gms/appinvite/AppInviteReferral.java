/*
 * Stand-in for Google Play Services' AppInviteReferral (not served here): reads the app-invite referral
 * bundle of an install-referrer intent, if it has one.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.os.Bundle;

public class AppInviteReferral {

	private static final String EXTRA_REFERRAL_BUNDLE = "com.google.android.gms.appinvite.REFERRAL_BUNDLE";
	private static final String KEY_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";

	public static boolean hasReferral(Intent intent) {
		return intent != null && intent.getBundleExtra(EXTRA_REFERRAL_BUNDLE) != null;
	}

	public static String getInvitationId(Intent intent) {
		Bundle referral = intent != null ? intent.getBundleExtra(EXTRA_REFERRAL_BUNDLE) : null;
		return referral != null ? referral.getString(KEY_INVITATION_ID) : null;
	}
}
