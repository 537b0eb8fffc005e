/*
 * Response combining one post's details with a page of its comments.
 */
package com.syranix.appexpress.model.webapi;

public class PostDataResponse {
    public PostDetails post;
    public CommentsListResponse comments;
}
