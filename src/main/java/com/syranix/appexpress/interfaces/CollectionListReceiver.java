/*
 * Receives a retrieved list of collections in one call.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Collection;

import java.util.List;

public interface CollectionListReceiver
{
	public void setCollections (List<Collection> collection);
}
