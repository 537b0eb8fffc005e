package com.syranix.appexpress.model.webapi;

public class RefreshTokenResponse {

    private String access_token;
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }
    public long getExpires_in() {
        return expires_in;
    }
}
