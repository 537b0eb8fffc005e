/*
 * Response with a single public string field, returnValue.
 */
package com.syranix.appexpress.model.webapi;

public class CommentAddResponse {
    public String returnValue;
}
