/*
 * Request naming a post and a favorite flag. favOn is a string rather than a boolean, so the
 * caller decides its exact text.
 */
package com.syranix.appexpress.model.webapi;

public class ToggleFavoriteRequest {

    private String postId;
    private String favOn;

    public ToggleFavoriteRequest(String postId, String favOn) {
        this.postId = postId;
        this.favOn = favOn;
    }

    public String getPostId() {
        return postId;
    }
    public String getFavOn() {
        return favOn;
    }
}
