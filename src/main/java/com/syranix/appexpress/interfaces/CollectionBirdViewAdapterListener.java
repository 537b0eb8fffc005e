/*
 * Click callback for a collection item in a bird view adapter.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Collection;

public interface CollectionBirdViewAdapterListener
{
	public void onCollectionItemBirdViewClick (Collection collection);
}
