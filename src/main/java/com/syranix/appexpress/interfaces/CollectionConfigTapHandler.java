/*
 * Tap callback that carries the collection whose config was tapped.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Collection;

public interface CollectionConfigTapHandler
{
	public void onConfigTap (Collection collection);
}
