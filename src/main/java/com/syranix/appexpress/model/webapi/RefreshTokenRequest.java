package com.syranix.appexpress.model.webapi;

/**
 * Request holding the three token-refresh values.
 */
public class RefreshTokenRequest {

    private String client_id;
    private String grant_type;
    private String refresh_token;

    /**
     * The constructor takes grant_type before client_id, unlike the field order. Swapping these
     * two string arguments at a call site still compiles silently.
     */
    public RefreshTokenRequest(String grant_type, String client_id, String refresh_token) {
        this.client_id = client_id;
        this.grant_type = grant_type;
        this.refresh_token = refresh_token;
    }

    public String getClient_id() {
        return client_id;
    }
    public String getGrant_type() {
        return grant_type;
    }
    public String getRefresh_token() {
        return refresh_token;
    }
}
