/*
 * Stand-in for Google Play Services' Scope (not served here): an OAuth scope a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public class Scope {

	private final String mScopeUri;

	public Scope(String scopeUri) {
		mScopeUri = scopeUri;
	}

	@Override
	public String toString() {
		return mScopeUri;
	}
}
