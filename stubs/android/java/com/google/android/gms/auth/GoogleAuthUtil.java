/*
 * Stand-in for Google Play Services' GoogleAuthUtil (not served here). Google sign-in is not available on
 * this phone, so no token is issued.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		throw new GoogleAuthException("Google sign-in is not available");
	}
}
