package com.syranix.appexpress.model.webapi;

public class CommentAddRequest {

    private String postId;
    private String text;

    public CommentAddRequest(String postId, String text) {
        this.postId = postId;
        this.text = text;
    }

    public String getPostId() {
        return postId;
    }
    public String getText() { return text; }

}
