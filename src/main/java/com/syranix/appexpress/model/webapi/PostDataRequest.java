/*
 * Request identifying a single post by its id.
 */
package com.syranix.appexpress.model.webapi;

public class PostDataRequest {

    private String postId;

    public PostDataRequest(String postId) {

        this.postId = postId;
    }

    public String getPostId() {
        return postId;
    }
}
