/*
 * Callback that carries the collection which received a long tap.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Collection;

public interface CollectionLongTapListener
{
	public void onCollectionLongTap (Collection collection);
}
