/*
 * Stand-in for Google Play Services' Plus (Google+ sign-in, not served here). Google sign-in is not
 * available: the stand-in GoogleApiClient never connects, so the people and account calls are refused as
 * for an unconnected client (IllegalStateException).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final People PeopleApi = new People();

	public static final Account AccountApi = new Account();

	public static final class PlusOptions implements Api.ApiOptions {

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {

			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static final class People {

		public Person getCurrentPerson(GoogleApiClient client) {
			throw notConnected();
		}
	}

	public static final class Account {

		public String getAccountName(GoogleApiClient client) {
			throw notConnected();
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			throw notConnected();
		}

		public PendingResult<Void> revokeAccessAndDisconnect(GoogleApiClient client) {
			throw notConnected();
		}
	}

	private static IllegalStateException notConnected() {
		return new IllegalStateException("GoogleApiClient is not connected: Google sign-in is not available");
	}
}
