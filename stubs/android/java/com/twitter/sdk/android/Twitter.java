/*
 * Stand-in for the Twitter kit's Twitter (not served here). Twitter sign-in is not available, so the
 * session manager never holds a session.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

	private static final SessionManager<TwitterSession> sSessionManager = new SessionManager<TwitterSession>();

	/** The app keys are only needed to sign in, which this stand-in does not do. */
	public Twitter(TwitterAuthConfig authConfig) {
	}

	public static SessionManager<TwitterSession> getSessionManager() {
		return sSessionManager;
	}
}
