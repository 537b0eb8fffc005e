/*
 * Response pairing discovery categories with an array of highlighted collection summaries.
 */
package com.syranix.appexpress.model.webapi;

public class DiscoveryByCollectionsResponse {
    public DiscoveryCategoryDetails[] categories;
    public SearchDetails[] highlightedCollections;
}
