/*
 * Starts retrieving collections into a given receiver, or cancels that retrieval.
 */
package com.syranix.appexpress.interfaces;

public interface CollectionListProvider
{
	public void startRetrievingCollections (CollectionListReceiver receiver);
	public void cancelRetrieve ();
}
