/*
 * Callback that carries the collection the user selected.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Collection;

public interface CollectionSelectedListener
{
	public void onCollectionSelected (Collection collection);
}
