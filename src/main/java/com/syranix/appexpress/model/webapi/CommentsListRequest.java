/*
 * Request for the comments of one post. The page number is held as a string, not an int.
 */
package com.syranix.appexpress.model.webapi;

public class CommentsListRequest {

    private String postId;
    private String page;

    public CommentsListRequest(String postId, String page) {
        this.postId = postId;
        this.page = page;
    }

    public String getPostId() {
        return postId;
    }
    public String getPage() { return page; }

}
