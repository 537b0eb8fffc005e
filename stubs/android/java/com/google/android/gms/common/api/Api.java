/*
 * Stand-in for Google Play Services' Api (not served here): names an API a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public class Api<O> {

	public interface ApiOptions {
	}

	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
