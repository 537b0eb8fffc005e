/*
 * One page of comments together with the page size and the total page count.
 */
package com.syranix.appexpress.model.webapi;

public class CommentsListResponse {
    public CommentsListDetails[] comments;
    public int pageSize;
    public int totalPages;
}
