/*
 * Stand-in for Google Play Services' AppInvite (not served here). App invites are not available: the
 * stand-in GoogleApiClient never connects, so invitation updates are refused as for an unconnected client.
 */
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class AppInvite {

	public static final Api<Api.ApiOptions> API = new Api<Api.ApiOptions>("AppInvite.API");

	public static final InviteApi AppInviteApi = new InviteApi();

	public static final class InviteApi {

		public PendingResult<Void> updateInvitationOnInstall(GoogleApiClient client, String invitationId) {
			throw new IllegalStateException("GoogleApiClient is not connected: app invites are not available");
		}
	}
}
