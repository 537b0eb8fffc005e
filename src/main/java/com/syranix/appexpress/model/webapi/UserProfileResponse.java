/*
 * Read-only profile reply with a user's id, nick and picture URL; unset values stay null.
 */
package com.syranix.appexpress.model.webapi;

public class UserProfileResponse {

    private String id;
    private String nick;
    private String pictureUrl;

    public String getId() {
        return id;
    }
    public String getNick() {
        return nick;
    }
    public String getPictureUrl() {
        return pictureUrl;
    }
}
