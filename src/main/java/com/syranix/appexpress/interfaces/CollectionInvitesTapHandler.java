/*
 * Tap callback that carries the collection whose invites were tapped.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Collection;

public interface CollectionInvitesTapHandler
{
	public void onInvitesTap (Collection collection);
}
