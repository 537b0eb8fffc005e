package com.syranix.appexpress.model.webapi;

public class LoginRequest {

    private String client_id;
    private String grant_type;
    private String username;
    private String password;
    private String loginType;

    public LoginRequest(String client_id, String grant_type, String username, String password, String loginType) {
        this.client_id = client_id;
        this.grant_type = grant_type;
        this.username = username;
        this.password = password;
        this.loginType = loginType;
    }

    public String getClient_id() {
        return client_id;
    }
    public String getGrant_type() {
        return grant_type;
    }
    public String getUsername() {
        return username;
    }
    public String getPassword() {
        return password;
    }
    public String getLoginType() {
        return loginType;
    }
}
