/*
 * Response whose applications array holds the matching SearchDetails entries.
 */
package com.syranix.appexpress.model.webapi;

public class SearchResponse {
    public SearchDetails[]  applications;
}
