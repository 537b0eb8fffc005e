/*
 * Response listing the matching collections as SearchDetails entries.
 */
package com.syranix.appexpress.model.webapi;

public class DiscoveryCategoryContentsResponse {

    public SearchDetails[] collections;

}
