/*
 * Callback that carries the collection content is suggested for.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Collection;

public interface SuggestContentListener
{
	public void onSuggestContent (Collection collection);
}
