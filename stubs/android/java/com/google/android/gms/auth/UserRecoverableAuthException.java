/*
 * Stand-in for Google Play Services' UserRecoverableAuthException (not served here).
 */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
