/*
 * Response wrapper whose results array holds the returned interaction details.
 */
package com.syranix.appexpress.model.webapi;

public class CollectionInteractionsResponse {

    public CollectionInteractionsDetails[] results;

}
