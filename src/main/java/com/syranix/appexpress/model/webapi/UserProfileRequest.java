/*
 * Request asking for one user's profile by id.
 */
package com.syranix.appexpress.model.webapi;

public class UserProfileRequest {

    private String id;
    public UserProfileRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
