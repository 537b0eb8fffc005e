/*
 * Update request keyed by a post id; the inherited app id is set to an empty string.
 */
package com.syranix.appexpress.model.webapi;

public class UpdateRequestByPost extends UpdateRequest {

    protected String post;

    public UpdateRequestByPost(String postId) {
        super("");

        this.post = postId;
    }

    public String getPostId() {
        return post;
    }
}
