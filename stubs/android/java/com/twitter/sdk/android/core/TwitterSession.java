/*
 * Stand-in for the Twitter kit's TwitterSession (not served here): a signed-in user's token, id and name.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

	private final TwitterAuthToken mAuthToken;
	private final long mUserId;
	private final String mUserName;

	public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
		mAuthToken = authToken;
		mUserId = userId;
		mUserName = userName;
	}

	public TwitterAuthToken getAuthToken() {
		return mAuthToken;
	}

	public long getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}
}
