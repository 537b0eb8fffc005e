/*
 * Stand-in for MoPub's MoPubErrorCode (ads, not served here).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
