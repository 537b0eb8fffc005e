/*
 * Stand-in for the Twitter kit's TwitterAuthConfig (not served here): the app's consumer key and secret,
 * which only a real sign-in would use.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
